/*
 * Binds a HomeBottomFragment2 to its layout with ButterKnife by looking up thirteen views into the
 * fragment's fields. No listeners are attached, so unbind only nulls those fields and this
 * binding's own target reference, and a second unbind call throws IllegalStateException.
 */
package com.meltatec.ibms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.meltatec.ibms.widget.DispatchLinearLayout;

public class HomeBottomFragment2_ViewBinding implements Unbinder {
    private com.meltatec.ibms.HomeBottomFragment2 target;

    public HomeBottomFragment2_ViewBinding(com.meltatec.ibms.HomeBottomFragment2 target, View source) {
        this.target = target;

        // The field tvLeftTitle is filled from id text_16_1, not from an id of the same name; the
        // lookup throws IllegalStateException if the id is missing or the view is not a TextView.
        target.tvLeftTitle = Utils.findRequiredViewAsType(source, R.id.text_16_1, "field 'tvLeftTitle'", TextView.class);
        target.titleRV = Utils.findRequiredViewAsType(source, R.id.titleRV, "field 'titleRV'", RecyclerView.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
        // Declared only as ViewGroup, so any container class at rootTreeView satisfies this
        // lookup.
        target.rootTreeView = Utils.findRequiredViewAsType(source, R.id.rootTreeView, "field 'rootTreeView'", ViewGroup.class);
        // mainRoot must be a DispatchLinearLayout or a subclass, or the type check throws.
        target.mainRoot = Utils.findRequiredViewAsType(source, R.id.mainRoot, "field 'mainRoot'", DispatchLinearLayout.class);
        target.nav_view = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'nav_view'", NavigationView.class);
        target.et_nav_search = Utils.findRequiredViewAsType(source, R.id.et_nav_search, "field 'et_nav_search'", EditText.class);
        target.iv_nav_del = Utils.findRequiredViewAsType(source, R.id.iv_nav_del, "field 'iv_nav_del'", ImageView.class);
        target.iv_nav_search = Utils.findRequiredViewAsType(source, R.id.iv_nav_search, "field 'iv_nav_search'", ImageView.class);
        target.btn_fab = Utils.findRequiredViewAsType(source, R.id.btn_fab, "field 'btn_fab'", Button.class);
        target.ivListMore = Utils.findRequiredViewAsType(source, R.id.ivListMore, "field 'ivListMore'", ImageView.class);
        // text_16_2 is bound as a RelativeLayout, unlike text_16_1 above, which is a TextView; the
        // layout must keep each of these types.
        target.text_16_2 = Utils.findRequiredViewAsType(source, R.id.text_16_2, "field 'text_16_2'", RelativeLayout.class);
        target.iv_nav_refresh = Utils.findRequiredViewAsType(source, R.id.iv_nav_refresh, "field 'iv_nav_refresh'", ImageView.class);
    }

    @Override
    public void unbind() {
        com.meltatec.ibms.HomeBottomFragment2 target = this.target;
        // A null target means the fields were already cleared by an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLeftTitle = null;
        target.titleRV = null;
        target.etSearch = null;
        target.rootTreeView = null;
        target.mainRoot = null;
        target.nav_view = null;
        target.et_nav_search = null;
        target.iv_nav_del = null;
        target.iv_nav_search = null;
        target.btn_fab = null;
        target.ivListMore = null;
        target.text_16_2 = null;
        target.iv_nav_refresh = null;
    }
}
