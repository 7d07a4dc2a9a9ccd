/*
 * Holds the repairs/satusCountList reply, whose data is a list of DataBean rather than a single
 * object. Each entry carries strings only, count included, in the reply's order.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * repairs/satusCountList reply: one tab per status. DataBean also serves the device list tabs.
 */
public class SatusCountListBean {

    private String result;
    private String message;
    /**
     * Null when the reply has no data; each entry is one tab.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A tab: title, count (a numeric string) and value, the status code sent back as "status".
     */
    public static class DataBean {

        private String title;
        /**
         * Text, so parse it before adding counts or comparing with zero; null when missing.
         */
        private String count;
        /**
         * Kept as a String even when it holds a number, so it is sent back exactly as received.
         */
        private String value;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
