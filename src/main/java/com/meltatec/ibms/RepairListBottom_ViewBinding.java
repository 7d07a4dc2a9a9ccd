/*
 * Sets and clears the activity's title strip field, looking it up by id in the given view or in
 * the window's decor view.
 */
package com.meltatec.ibms;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RepairListBottom_ViewBinding implements Unbinder {
  private RepairListBottom target;

  public RepairListBottom_ViewBinding(RepairListBottom target) {
    // The decor view holds the whole window, so titleRV is found anywhere in the content layout.
    this(target, target.getWindow().getDecorView());
  }

  public RepairListBottom_ViewBinding(RepairListBottom target, View source) {
    this.target = target;

    target.titleRV = Utils.findRequiredViewAsType(source, R.id.titleRV, "field 'titleRV'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RepairListBottom target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleRV = null;
  }
}
