/*
 * Holds per-status device counts. Every count is a string that must be parsed before arithmetic.
 * An instance created empty has result, message and data all null, and that is how it differs from
 * a real reply. Check data for null before reading any count, because a request instance and a
 * failed reply both leave it out.
 */
package com.meltatec.ibms.bean;

/**
 * applist/getListCount reply: device counts per status, as numeric strings. An empty instance is
 * also posted on EventBus to ask for a fresh count.
 */
public class ListCountBean {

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
         * Strings, so a missing key (null) differs from "0". Treat null as unknown rather than as
         * zero.
         */
        private String all;
        private String online;
        private String offline;
        private String expire;
        /**
         * Not-enabled count; the key is spelled "initail".
         */
        private String initail;

        public String getAll() {
            return all;
        }

        public void setAll(String all) {
            this.all = all;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public String getOffline() {
            return offline;
        }

        public void setOffline(String offline) {
            this.offline = offline;
        }

        public String getExpire() {
            return expire;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public String getInitail() {
            return initail;
        }

        public void setInitail(String initail) {
            this.initail = initail;
        }
    }
}
