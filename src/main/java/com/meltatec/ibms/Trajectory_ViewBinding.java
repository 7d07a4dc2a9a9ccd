/*
 * Connects nine view fields of a Trajectory target to views by id and routes their clicks. The
 * play image goes to onPlayClick, while the prev, next, three and custom buttons all go to the
 * single onClick, which receives the clicked view to tell them apart. The five clickable views are
 * kept so that unbind can detach their listeners as well as clear the fields.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Trajectory_ViewBinding implements Unbinder {
  private Trajectory target;

  /**
   * Kept only so unbind can remove the click listeners; unbind nulls them along with the target.
   */
  private View viewPlay;
  private View viewPrev;
  private View viewNext;
  private View viewThree;
  private View viewCustom;

  public Trajectory_ViewBinding(Trajectory target) {
    // Without a source view, ids are searched in the target window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public Trajectory_ViewBinding(final Trajectory target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so a failure message shows what needed
    // the view; findRequiredView throws when the id is absent.
    view = Utils.findRequiredView(source, R.id.imageView26, "field 'iv_play' and method 'onPlayClick'");
    // castView throws if the view found under imageView26 is not an ImageView.
    target.iv_play = Utils.castView(view, R.id.imageView26, "field 'iv_play'", ImageView.class);
    viewPlay = view;
    // DebouncingOnClickListener ignores further clicks after an accepted one until the main
    // thread's next pass, so a rapid double tap runs onPlayClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlayClick(clicked);
      }
    });
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.tv_actual_tips = Utils.findRequiredViewAsType(source, R.id.tv_actual_tips, "field 'tv_actual_tips'", TextView.class);
    // The four buttons below repeat this pattern, and each hands its click to the shared
    // target.onClick.
    view = Utils.findRequiredView(source, R.id.button_prev, "field 'button_prev' and method 'onClick'");
    target.button_prev = Utils.castView(view, R.id.button_prev, "field 'button_prev'", TextView.class);
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'button_next' and method 'onClick'");
    target.button_next = Utils.castView(view, R.id.button_next, "field 'button_next'", TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_three, "field 'button_three' and method 'onClick'");
    target.button_three = Utils.castView(view, R.id.button_three, "field 'button_three'", TextView.class);
    viewThree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_custom, "field 'button_custom' and method 'onClick'");
    target.button_custom = Utils.castView(view, R.id.button_custom, "field 'button_custom'", TextView.class);
    viewCustom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These two text views are bound as fields only and get no listener, so unbind has nothing to
    // detach for them.
    target.tv_total_lic = Utils.findRequiredViewAsType(source, R.id.tv_total_lic, "field 'tv_total_lic'", TextView.class);
    target.tv_date_range = Utils.findRequiredViewAsType(source, R.id.tv_date_range, "field 'tv_date_range'", TextView.class);
  }

  @Override
  public void unbind() {
    Trajectory target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_play = null;
    target.seekBar = null;
    target.tv_actual_tips = null;
    target.button_prev = null;
    target.button_next = null;
    target.button_three = null;
    target.button_custom = null;
    target.tv_total_lic = null;
    target.tv_date_range = null;

    // Listeners are removed so the views no longer hold references back to the target.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewThree.setOnClickListener(null);
    viewThree = null;
    viewCustom.setOnClickListener(null);
    viewCustom = null;
  }
}
