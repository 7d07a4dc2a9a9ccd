/*
 * Butter Knife binding that looks up the required qsNoDataView in the activity's decor view (or a
 * given root) and writes it into the target's field; unbind clears that field and the stored
 * target.
 */
package com.meltatec.ibms;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltatec.ibms.widget.QSNotDataNetworkView;

public class ElectronicFence_ViewBinding implements Unbinder {
  private ElectronicFence target;

  public ElectronicFence_ViewBinding(ElectronicFence target) {
    this(target, target.getWindow().getDecorView());
  }

  public ElectronicFence_ViewBinding(ElectronicFence target, View source) {
    this.target = target;

    target.qsNoDataView = Utils.findRequiredViewAsType(source, R.id.qsNoDataView, "field 'qsNoDataView'", QSNotDataNetworkView.class);
  }

  @Override
  public void unbind() {
    ElectronicFence target = this.target;
    // Because target is nulled on the first unbind, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qsNoDataView = null;
  }
}
