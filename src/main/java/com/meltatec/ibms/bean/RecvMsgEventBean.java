/*
 * Carries four public fields that the constructor sets and subscribers read directly; arg1, arg2
 * and obj have no fixed meaning here.
 */
package com.meltatec.ibms.bean;

/**
 * EventBus event from the classic Bluetooth link, in the manner of a Message: what 5 = send failed.
 */
public class RecvMsgEventBean {

    public int what;
    public int arg1;
    public int arg2;
    public Object obj;

    public RecvMsgEventBean(int what, int arg1, int arg2, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
    }
}
