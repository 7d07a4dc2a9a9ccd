/*
 * Holds one page of the repairs/index reply: result and message strings and a DataBean whose rows
 * list holds that page's orders. Each ItemBean carries what one list row needs: the order id, a
 * numeric status beside its worded title, the device number and the device type title. Nothing
 * here checks or converts a field, so missing ones stay null, or 0 for status_value.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * repairs/index reply: one page of repair orders in data.rows.
 */
public class RepairsInfoBean {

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
         * Null when the reply leaves rows out; an empty list is a page with no orders.
         */
        private List<ItemBean> rows;

        public List<ItemBean> getRows() {
            return rows;
        }

        public void setRows(List<ItemBean> rows) {
            this.rows = rows;
        }

        /**
         * One order. id is a String since it travels as a String extra to Repair_details;
         * status_value 1..4 picks the row colour.
         */
        public static class ItemBean {

            private String id;
            /**
             * An int, so a row without it reads as 0, which lies outside 1..4.
             */
            private int status_value;
            private String device_no;
            /**
             * The text for the same status that status_value encodes as a number.
             */
            private String status_title;
            private String device_type_title;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getStatus_value() {
                return status_value;
            }

            public void setStatus_value(int status_value) {
                this.status_value = status_value;
            }

            public String getDevice_no() {
                return device_no;
            }

            public void setDevice_no(String device_no) {
                this.device_no = device_no;
            }

            public String getStatus_title() {
                return status_title;
            }

            public void setStatus_title(String status_title) {
                this.status_title = status_title;
            }

            public String getDevice_type_title() {
                return device_type_title;
            }

            public void setDevice_type_title(String device_type_title) {
                this.device_type_title = device_type_title;
            }
        }
    }
}
