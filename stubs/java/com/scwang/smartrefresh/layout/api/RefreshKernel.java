package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout 1.0.x RefreshKernel, handed to RefreshFooter.onInitialized; its callers use no member. */
public interface RefreshKernel {
}
