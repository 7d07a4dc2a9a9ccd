/*
 * Binds a HomeBottomFragment1 to its inflated layout with ButterKnife. The constructor looks up
 * four views into the fragment's fields and attaches a debouncing click listener to ten more, and
 * every one of those listeners forwards to the fragment's single onViewClick. The views that carry
 * listeners are kept in this object's own fields so that unbind can detach them later. unbind may
 * run only once: it clears the fragment's fields, removes each listener set here and drops the
 * target reference.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeBottomFragment1_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, and that null is how a second unbind call
     * is detected.
     */
    private com.meltatec.ibms.HomeBottomFragment1 target;

    /**
     * Each View field below holds one of the clickable views so that unbind can remove its
     * listener; nothing else reads them.
     */
    private View view7f0900d8;

    private View view7f090102;

    private View view7f09010a;

    private View view7f090120;

    private View view7f090126;

    private View view7f0902c6;

    private View view7f090108;

    private View view7f0900e3;

    private View view7f090128;

    private View view7f0900db;

    /**
     * Every id is searched under source; findRequiredView and findRequiredViewAsType throw
     * IllegalStateException, quoting the description string, when an id is absent, so the layout
     * must contain all fourteen ids used here.
     */
    public HomeBottomFragment1_ViewBinding(final com.meltatec.ibms.HomeBottomFragment1 target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also throws when the found view is not of the given class, so
        // each id must keep the type named on its line.
        target.tvDeviceNo = Utils.findRequiredViewAsType(source, R.id.tvDeviceNo, "field 'tvDeviceNo'", TextView.class);
        target.ll_banner = Utils.findRequiredViewAsType(source, R.id.ll_banner, "field 'll_banner'", LinearLayout.class);
        target.tv_banner = Utils.findRequiredViewAsType(source, R.id.tv_banner, "field 'tv_banner'", TextView.class);
        target.iv_banner_close = Utils.findRequiredViewAsType(source, R.id.iv_banner_close, "field 'iv_banner_close'", ImageView.class);
        // All ten clickable views share onViewClick, so the fragment has to tell them apart by the
        // id of the view it receives.
        view = Utils.findRequiredView(source, R.id.ll_bms, "method 'onViewClick'");
        view7f0900d8 = view;
        // DebouncingOnClickListener collapses rapid repeated taps, so a quick double tap normally
        // reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_instructions, "method 'onViewClick'");
        view7f090102 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_navigation, "method 'onViewClick'");
        view7f09010a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_trajectory, "method 'onViewClick'");
        view7f090120 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_fence, "method 'onViewClick'");
        view7f090126 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_orders, "method 'onViewClick'");
        view7f0902c6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_statistics, "method 'onViewClick'");
        view7f090108 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_details, "method 'onViewClick'");
        view7f0900e3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_cancel_defense, "method 'onViewClick'");
        view7f090128 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_defense, "method 'onViewClick'");
        view7f0900db = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        com.meltatec.ibms.HomeBottomFragment1 target = this.target;
        // A null target means unbind already ran and the listener fields below are already null,
        // so this throws instead.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fragment's view fields lets the views be released while the fragment object
        // itself lives on.
        target.tvDeviceNo = null;
        target.ll_banner = null;
        target.tv_banner = null;
        target.iv_banner_close = null;

        // Removing the listener cuts the link from the view back to the fragment, which the
        // anonymous listener holds through target.
        view7f0900d8.setOnClickListener(null);
        view7f0900d8 = null;
        view7f090102.setOnClickListener(null);
        view7f090102 = null;
        view7f09010a.setOnClickListener(null);
        view7f09010a = null;
        view7f090120.setOnClickListener(null);
        view7f090120 = null;
        view7f090126.setOnClickListener(null);
        view7f090126 = null;
        view7f0902c6.setOnClickListener(null);
        view7f0902c6 = null;
        view7f090108.setOnClickListener(null);
        view7f090108 = null;
        view7f0900e3.setOnClickListener(null);
        view7f0900e3 = null;
        view7f090128.setOnClickListener(null);
        view7f090128 = null;
        view7f0900db.setOnClickListener(null);
        view7f0900db = null;
    }
}
