/*
 * Carries a scanned code together with the number of the screen that asked for it.
 */
package com.meltatec.ibms.bean;

/**
 * EventBus event with a scanned code. type names the screen that asked: 1 alarm, 2 list,
 * 3 search list, 4 login.
 */
public class ScanResultBean {

    /**
     * Left unset it is 0, which matches none of the four screens.
     */
    private int type;
    private String result;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
