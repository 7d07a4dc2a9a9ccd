/*
 * Finds the textView56 TextView and the flBack FrameLayout in the source view, which is the
 * activity's decor view by default, and stores them in the activity's fields. Construction fails
 * if either view is missing or has the wrong type. unbind nulls both fields and throws if it is
 * called a second time.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MileageStatistics_ViewBinding implements Unbinder {
  private MileageStatistics target;

  public MileageStatistics_ViewBinding(MileageStatistics target) {
    this(target, target.getWindow().getDecorView());
  }

  public MileageStatistics_ViewBinding(MileageStatistics target, View source) {
    this.target = target;

    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.textView56, "field 'totalTextView'", TextView.class);
    target.flBack = Utils.findRequiredViewAsType(source, R.id.flBack, "field 'flBack'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MileageStatistics target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalTextView = null;
    target.flBack = null;
  }
}
