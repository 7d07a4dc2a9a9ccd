/*
 * Reply holder for the fence list: result and message, plus data with the fence rows, an address
 * of any JSON shape and now_user_id as sent. Any part the reply leaves out stays null, so callers
 * must check data and rows before use. The RowItem fields isapp and user_id are what the deletion
 * rule above relies on.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * elefence/index reply (delElement is read with it too, result and message only).
 */
public class ElectronicFenceBean {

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
         * Null rather than empty when the reply has no rows.
         */
        private List<RowItem> rows;
        /**
         * Any JSON value; callers show its toString().
         */
        private Object address;
        /**
         * A string as sent, null when absent. Compare it with equals, not with ==.
         */
        private String now_user_id;

        public List<RowItem> getRows() {
            return rows;
        }

        public void setRows(List<RowItem> rows) {
            this.rows = rows;
        }

        public Object getAddress() {
            return address;
        }

        public void setAddress(Object address) {
            this.address = address;
        }

        public String getNow_user_id() {
            return now_user_id;
        }

        public void setNow_user_id(String now_user_id) {
            this.now_user_id = now_user_id;
        }

        /**
         * One fence; isapp 1 marks a fence made in the app, deletable by its user_id.
         */
        public static class RowItem {

            private String number;
            /**
             * An int, so a missing key leaves it at 0, which is not the value 1 that marks an
             * app-made fence.
             */
            private int isapp;
            private String user_id;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public int getIsapp() {
                return isapp;
            }

            public void setIsapp(int isapp) {
                this.isapp = isapp;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}
