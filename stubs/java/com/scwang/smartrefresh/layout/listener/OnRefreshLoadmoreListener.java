package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 1.0.x OnRefreshLoadmoreListener: told of a refresh and of a load-more. */
public interface OnRefreshLoadmoreListener {

    /**
     * Declared directly; the library's interface inherits onRefresh and onLoadmore from
     * OnRefreshListener and OnLoadmoreListener.
     */
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadmore(RefreshLayout refreshLayout);
}
