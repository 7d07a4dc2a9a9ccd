package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout 1.0.x RefreshState: what the layout is doing. */
public enum RefreshState {
    /**
     * Only three states; the library's enum also has the pull, release and finishing states.
     */
    None, Refreshing, Loading
}
