/*
 * Binds HomeBottom's five bottom tab containers and their five icons to fields, and sets them back
 * to null on unbind. The single-argument constructor searches the whole window, while the
 * two-argument one searches whatever view it is given.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeBottom_ViewBinding implements Unbinder {
  private HomeBottom target;

  public HomeBottom_ViewBinding(HomeBottom target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be
    // found; the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HomeBottom_ViewBinding(HomeBottom target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or is not of the stated type, so all ten views are
    // required.
    target.llBottom1 = Utils.findRequiredViewAsType(source, R.id.llBottom1, "field 'llBottom1'", LinearLayout.class);
    target.llBottom2 = Utils.findRequiredViewAsType(source, R.id.llBottom2, "field 'llBottom2'", LinearLayout.class);
    target.llBottom3 = Utils.findRequiredViewAsType(source, R.id.llBottom3, "field 'llBottom3'", LinearLayout.class);
    target.llBottom4 = Utils.findRequiredViewAsType(source, R.id.llBottom4, "field 'llBottom4'", LinearLayout.class);
    target.llBottom5 = Utils.findRequiredViewAsType(source, R.id.llBottom5, "field 'llBottom5'", LinearLayout.class);
    target.ivBottom1 = Utils.findRequiredViewAsType(source, R.id.ivBottom1, "field 'ivBottom1'", ImageView.class);
    target.ivBottom2 = Utils.findRequiredViewAsType(source, R.id.ivBottom2, "field 'ivBottom2'", ImageView.class);
    target.ivBottom3 = Utils.findRequiredViewAsType(source, R.id.ivBottom3, "field 'ivBottom3'", ImageView.class);
    target.ivBottom4 = Utils.findRequiredViewAsType(source, R.id.ivBottom4, "field 'ivBottom4'", ImageView.class);
    target.ivBottom5 = Utils.findRequiredViewAsType(source, R.id.ivBottom5, "field 'ivBottom5'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeBottom target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of clearing the fields a second
    // time.
    this.target = null;

    target.llBottom1 = null;
    target.llBottom2 = null;
    target.llBottom3 = null;
    target.llBottom4 = null;
    target.llBottom5 = null;
    target.ivBottom1 = null;
    target.ivBottom2 = null;
    target.ivBottom3 = null;
    target.ivBottom4 = null;
    target.ivBottom5 = null;
  }
}
