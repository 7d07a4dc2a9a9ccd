/*
 * Assigns PasswordChange's three password fields from views found by id under a root view, which
 * defaults to the window's decor view, and clears them on unbind.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PasswordChange_ViewBinding implements Unbinder {
  private PasswordChange target;

  public PasswordChange_ViewBinding(PasswordChange target) {
    this(target, target.getWindow().getDecorView());
  }

  public PasswordChange_ViewBinding(PasswordChange target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or not an EditText, and the quoted string
    // names the field in that error.
    target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.password_change_edit1, "field 'etOldPwd'", EditText.class);
    target.etNewPwd1 = Utils.findRequiredViewAsType(source, R.id.password_change_edit2, "field 'etNewPwd1'", EditText.class);
    target.etNewPwd2 = Utils.findRequiredViewAsType(source, R.id.password_change_edit3, "field 'etNewPwd2'", EditText.class);
  }

  @Override
  public void unbind() {
    PasswordChange target = this.target;
    // Unbinding is one-shot, so a second call throws because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etOldPwd = null;
    target.etNewPwd1 = null;
    target.etNewPwd2 = null;
  }
}
