package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/** Stand-in for SmartRefreshLayout 1.0.x RefreshLayout: the layout as its listeners and footers see it. */
public interface RefreshLayout {

    /**
     * Declares only a few of the many methods of the library's RefreshLayout.
     */
    RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadmore(boolean enabled);

    /** Starts a refresh as a pull at the top does; false when disabled or busy. */
    boolean autoRefresh();

    /** Starts a load-more as a pull at the end does; false when disabled or busy. */
    boolean autoLoadmore();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
