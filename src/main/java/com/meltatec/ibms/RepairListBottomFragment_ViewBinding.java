/*
 * Sets the fragment's refresh layout and empty-state view fields from the given view, and clears
 * them again in unbind. Each field is looked up by id and checked against its type.
 */
package com.meltatec.ibms;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltatec.ibms.widget.QSNotDataNetworkView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RepairListBottomFragment_ViewBinding implements Unbinder {
  private RepairListBottomFragment target;

  public RepairListBottomFragment_ViewBinding(RepairListBottomFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.qsNoDataView = Utils.findRequiredViewAsType(source, R.id.qsNoDataView, "field 'qsNoDataView'", QSNotDataNetworkView.class);
  }

  @Override
  public void unbind() {
    RepairListBottomFragment target = this.target;
    // A second unbind finds target already null and throws, so the fields are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.qsNoDataView = null;
  }
}
