/*
 * ButterKnife binding: it looks up tvAddress and tvEdit under a root view, assigns them to the
 * activity's fields, and clears them on unbind.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ElectronicFenceDetails_ViewBinding implements Unbinder {
  private ElectronicFenceDetails target;

  public ElectronicFenceDetails_ViewBinding(ElectronicFenceDetails target) {
    // With no root given, the window's decor view is used.
    this(target, target.getWindow().getDecorView());
  }

  public ElectronicFenceDetails_ViewBinding(ElectronicFenceDetails target, View source) {
    this.target = target;

    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEdit'", TextView.class);
  }

  @Override
  public void unbind() {
    ElectronicFenceDetails target = this.target;
    // Binding can be cleared once; a second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddress = null;
    target.tvEdit = null;
  }
}
