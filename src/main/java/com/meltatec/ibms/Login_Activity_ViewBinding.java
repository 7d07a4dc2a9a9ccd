/*
 * Fills Login_Activity's six bound view fields by finding each id under the given root view, or
 * under the activity's decor view by default, with a type check on each. unbind sets all six
 * fields back to null.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Login_Activity_ViewBinding implements Unbinder {
  private Login_Activity target;

  public Login_Activity_ViewBinding(Login_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Login_Activity_ViewBinding(Login_Activity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or has another type, and the error
    // text names the field.
    target.account_number = Utils.findRequiredViewAsType(source, R.id.account_number, "field 'account_number'", EditText.class);
    target.password_et = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'password_et'", EditText.class);
    target.ck_remember_pwd = Utils.findRequiredViewAsType(source, R.id.ck_remember_pwd, "field 'ck_remember_pwd'", CheckBox.class);
    target.btn_share = Utils.findRequiredViewAsType(source, R.id.share, "field 'btn_share'", Button.class);
    target.iv_more = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'iv_more'", ImageView.class);
    target.rl_login_user = Utils.findRequiredViewAsType(source, R.id.rl_login_user, "field 'rl_login_user'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Login_Activity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.account_number = null;
    target.password_et = null;
    target.ck_remember_pwd = null;
    target.btn_share = null;
    target.iv_more = null;
    target.rl_login_user = null;
  }
}
