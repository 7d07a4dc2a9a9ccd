/*
 * Holds the expired-device check reply as a result string and a DataBean; unlike the other replies
 * here, it has no message field.
 */
package com.meltatec.ibms.bean;

/**
 * device/queryDevExpireFlag reply: data.total expired devices, data.popFlag "1" to prompt.
 * Both are numeric strings.
 */
public class OverduInfoBean {

    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Both fields stay text and are null when missing: parse total before comparing it with
         * zero, and compare popFlag as a string.
         */
        private String total;
        private String popFlag;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getPopFlag() {
            return popFlag;
        }

        public void setPopFlag(String popFlag) {
            this.popFlag = popFlag;
        }
    }
}
