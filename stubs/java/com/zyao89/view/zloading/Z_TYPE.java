package com.zyao89.view.zloading;

/** Stand-in for ZLoading's Z_TYPE: the style of the spinner (Web's diagram page asks for DOUBLE_CIRCLE). */
public enum Z_TYPE {
    /**
     * Only DOUBLE_CIRCLE; the library's Z_TYPE lists many more styles.
     */
    DOUBLE_CIRCLE
}
