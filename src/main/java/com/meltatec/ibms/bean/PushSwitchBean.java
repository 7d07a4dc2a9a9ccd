/*
 * Holds the user/getPushSwitch reply: result and message strings around a DataBean with the one
 * switch value.
 */
package com.meltatec.ibms.bean;

/**
 * user/getPushSwitch reply: data.push_switch is 0 (off) or 1 (on).
 */
public class PushSwitchBean {

    private String result;
    private String message;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * An int, so a reply without push_switch gives 0 and reads as off; values other than 0 and
         * 1 are kept as sent.
         */
        private int push_switch;

        public int getPush_switch() {
            return push_switch;
        }

        public void setPush_switch(int push_switch) {
            this.push_switch = push_switch;
        }
    }
}
