/*
 * Mutable holder for a single boolean flag, false until setBack is called.
 */
package com.meltatec.ibms.bean;

public class AlarmWebBackBean {

    private boolean isBack;


    public boolean isBack() {
        return isBack;
    }

    public void setBack(boolean back) {
        isBack = back;
    }
}
