/*
 * Carries only the link state code, which the constructor sets and subscribers read from the
 * public field.
 */
package com.meltatec.ibms.bean;

/**
 * EventBus event on the BLE link state: what 0 = connected (services found), 1 = failed or lost.
 */
public class UpdateBtStateEventBean {

    public int what;

    public UpdateBtStateEventBean(int what) {
        this.what = what;
    }
}
