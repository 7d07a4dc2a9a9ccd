package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout 1.0.x SpinnerStyle: Translate moves a header or footer with the content. */
public enum SpinnerStyle {
    /**
     * Only Translate; the library also has Scale, FixedBehind, FixedFront and MatchLayout.
     */
    Translate
}
