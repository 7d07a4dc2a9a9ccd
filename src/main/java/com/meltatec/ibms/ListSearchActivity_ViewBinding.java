/*
 * Links ListSearchActivity's annotated fields to views found in a root view and sends clicks on
 * four of them to its onClick. Each view that gets a listener is also kept in a field of its own,
 * so unbind can remove the listener later. unbind clears every bound field and listener; a second
 * call throws.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltatec.ibms.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.meltatec.ibms.widget.QSNotDataNetworkView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ListSearchActivity_ViewBinding implements Unbinder {
    private ListSearchActivity target;

    /**
     * Kept only so unbind can detach the click listeners; fields that get no listener are not
     * stored here.
     */
    private View view7f090178;
    private View view7f09017c;
    private View view7f09017b;
    private View view7f090179;

    public ListSearchActivity_ViewBinding(ListSearchActivity target) {
        // Binding to the activity alone searches its whole window, starting at the decor view.
        this(target, target.getWindow().getDecorView());
    }

    public ListSearchActivity_ViewBinding(final ListSearchActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source; the description string names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.iv_lsf_back, "field 'iv_lsf_back' and method 'onClick'");
        target.iv_lsf_back = Utils.castView(view, R.id.iv_lsf_back, "field 'iv_lsf_back'", ImageView.class);
        view7f090178 = view;
        // ButterKnife's debouncing listener drops a click that comes right after another one, so
        // onClick sees each burst once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views with no click handler are found and cast in one step and are not kept in this
        // class.
        target.et_lsf_search = Utils.findRequiredViewAsType(source, R.id.et_lsf_search, "field 'et_lsf_search'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_lsf_sacn, "field 'iv_lsf_sacn' and method 'onClick'");
        target.iv_lsf_sacn = Utils.castView(view, R.id.iv_lsf_sacn, "field 'iv_lsf_sacn'", ImageView.class);
        view7f09017b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_lsf_del, "field 'iv_lsf_del' and method 'onClick'");
        target.iv_lsf_del = Utils.castView(view, R.id.iv_lsf_del, "field 'iv_lsf_del'", ImageView.class);
        view7f090179 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_lsf_search, "field 'iv_lsf_search' and method 'onClick'");
        target.iv_lsf_search = Utils.castView(view, R.id.iv_lsf_search, "field 'iv_lsf_search'", ImageView.class);
        view7f09017c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.smartRL_lsf = Utils.findRequiredViewAsType(source, R.id.smartRL_lsf, "field 'smartRL_lsf'", SmartRefreshLayout.class);
        target.ry_lsf = Utils.findRequiredViewAsType(source, R.id.ry_lsf, "field 'ry_lsf'", FastScrollRecyclerView.class);
        target.qsNoDataView_lsf = Utils.findRequiredViewAsType(source, R.id.qsNoDataView_lsf, "field 'qsNoDataView_lsf'", QSNotDataNetworkView.class);
        target.iv_lsf_more = Utils.findRequiredViewAsType(source, R.id.iv_lsf_more, "field 'iv_lsf_more'", ImageView.class);
        target.rl_lsf = Utils.findRequiredViewAsType(source, R.id.rl_lsf, "field 'rl_lsf'", RelativeLayout.class);
        target.rl_lsf1 = Utils.findRequiredViewAsType(source, R.id.rl_lsf1, "field 'rl_lsf1'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ListSearchActivity target = this.target;
        // Clearing target first makes a second unbind fail with this exception instead of touching
        // views that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_lsf_back = null;
        target.et_lsf_search = null;
        target.iv_lsf_sacn = null;
        target.iv_lsf_del = null;
        target.iv_lsf_search = null;
        target.smartRL_lsf = null;
        target.ry_lsf = null;
        target.qsNoDataView_lsf = null;
        target.iv_lsf_more = null;
        target.rl_lsf = null;
        target.rl_lsf1 = null;

        // Removing the listeners stops clicks from reaching the activity after it is unbound.
        view7f090178.setOnClickListener(null);
        view7f090178 = null;
        view7f09017b.setOnClickListener(null);
        view7f09017b = null;
        view7f090179.setOnClickListener(null);
        view7f090179 = null;
        view7f09017c.setOnClickListener(null);
        view7f09017c = null;
    }
}
