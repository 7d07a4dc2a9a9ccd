/*
 * Copies four views from the fragment's inflated layout into its annotated fields, and clears them
 * again on unbind.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeBottomFragment5_ViewBinding implements Unbinder {
  private HomeBottomFragment5 target;

  public HomeBottomFragment5_ViewBinding(HomeBottomFragment5 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent or has
    // another type, so the layout must contain all four ids.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.rl_bindPhone = Utils.findRequiredViewAsType(source, R.id.rl_bindPhone, "field 'rl_bindPhone'", RelativeLayout.class);
    target.secureSet = Utils.findRequiredViewAsType(source, R.id.secureSet, "field 'secureSet'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HomeBottomFragment5 target = this.target;
    // A second unbind throws, since the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.tvPhone = null;
    target.rl_bindPhone = null;
    target.secureSet = null;
  }
}
