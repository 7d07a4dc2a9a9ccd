/*
 * Binds the fragment's two views. The constructor looks up each required view by id in source,
 * checking its type, and assigns it to the fragment's field; unbind sets both fields to null and
 * works only once.
 */
package com.meltatec.ibms;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltatec.ibms.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ListBottomFragment_ViewBinding implements Unbinder {
  private ListBottomFragment target;

  public ListBottomFragment_ViewBinding(ListBottomFragment target, View source) {
    this.target = target;

    target.mAllrecycler = Utils.findRequiredViewAsType(source, R.id.ry_all, "field 'mAllrecycler'", FastScrollRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ListBottomFragment target = this.target;
    // A second unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAllrecycler = null;
    target.refreshLayout = null;
  }
}
