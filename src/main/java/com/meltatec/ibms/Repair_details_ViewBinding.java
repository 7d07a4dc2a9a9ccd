/*
 * Wires the six view fields of Repair_details to the views with matching ids and clears them again
 * on unbind; ButterKnife.bind finds this class by its name.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Repair_details_ViewBinding implements Unbinder {
  private Repair_details target;

  public Repair_details_ViewBinding(Repair_details target) {
    // With no source view given, ids are looked up in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public Repair_details_ViewBinding(Repair_details target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // without these ids fails at bind time.
    target.tvDeviceNo = Utils.findRequiredViewAsType(source, R.id.tvDeviceNo, "field 'tvDeviceNo'", TextView.class);
    target.tvIMEI = Utils.findRequiredViewAsType(source, R.id.tvIMEI, "field 'tvIMEI'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.tvConent = Utils.findRequiredViewAsType(source, R.id.tvConent, "field 'tvConent'", TextView.class);
    target.llImages = Utils.findRequiredViewAsType(source, R.id.llImages, "field 'llImages'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Repair_details target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceNo = null;
    target.tvIMEI = null;
    target.tvStatus = null;
    target.tvType = null;
    target.tvConent = null;
    target.llImages = null;
  }
}
