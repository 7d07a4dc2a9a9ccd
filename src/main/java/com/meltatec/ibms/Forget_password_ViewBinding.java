/*
 * Binds the views of the Forget_password screen to its fields with ButterKnife and clears them
 * again. The one-argument constructor looks views up from the activity window's decor view, and
 * the two-argument one accepts any root view. Each lookup throws if the id is missing or the view
 * has the wrong type. unbind works once per binding: it nulls target first and throws on any later
 * call.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Forget_password_ViewBinding implements Unbinder {
  private Forget_password target;

  public Forget_password_ViewBinding(Forget_password target) {
    // Uses the whole window as the lookup root, so the activity's content must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public Forget_password_ViewBinding(Forget_password target, View source) {
    this.target = target;

    // Each lookup puts its field name in the error message, so a failure names the field;
    // platformBtn comes from id button2.
    target.platformBtn = Utils.findRequiredViewAsType(source, R.id.button2, "field 'platformBtn'", Button.class);
    target.tvImgCode = Utils.findRequiredViewAsType(source, R.id.tvImgCode, "field 'tvImgCode'", TextView.class);
    target.accountET = Utils.findRequiredViewAsType(source, R.id.forget_password_editText1, "field 'accountET'", EditText.class);
    target.phoneET = Utils.findRequiredViewAsType(source, R.id.forget_password_editText2, "field 'phoneET'", EditText.class);
    target.imgCodeET = Utils.findRequiredViewAsType(source, R.id.forget_password_editText3, "field 'imgCodeET'", EditText.class);
    target.ivShowCode = Utils.findRequiredViewAsType(source, R.id.iv_showCode, "field 'ivShowCode'", ImageView.class);
    target.smsCodeET = Utils.findRequiredViewAsType(source, R.id.forget_password_editText4, "field 'smsCodeET'", EditText.class);
    target.sendSmsTV = Utils.findRequiredViewAsType(source, R.id.messageCode, "field 'sendSmsTV'", TextView.class);
    target.password1 = Utils.findRequiredViewAsType(source, R.id.forget_password_editText5, "field 'password1'", EditText.class);
    target.password2 = Utils.findRequiredViewAsType(source, R.id.forget_password_editText6, "field 'password2'", EditText.class);
  }

  @Override
  public void unbind() {
    Forget_password target = this.target;
    // A second unbind finds target already null and fails here instead of silently nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.platformBtn = null;
    target.tvImgCode = null;
    target.accountET = null;
    target.phoneET = null;
    target.imgCodeET = null;
    target.ivShowCode = null;
    target.smsCodeET = null;
    target.sendSmsTV = null;
    target.password1 = null;
    target.password2 = null;
  }
}
