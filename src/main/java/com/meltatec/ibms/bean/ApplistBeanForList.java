/*
 * Models a page of device rows together with the result and message of the call. Each row
 * describes one device and carries a local selection flag. AppListAdapter binds the rows, and
 * DeviceInfoEvent passes a chosen row on. result, message, data or rows is null when the reply
 * leaves it out.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * applist/getListExt reply for the device lists: one page of rows in data.rows.
 */
public class ApplistBeanForList {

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
         * Null rather than empty when the reply has no rows, so callers must check before
         * iterating.
         */
        private List<RowsData> rows;

        public List<RowsData> getRows() {
            return rows;
        }

        public void setRows(List<RowsData> rows) {
            this.rows = rows;
        }
    }

    /**
     * One device row. The owner ids are "0" when unset; status "8" is a not-enabled device.
     */
    public static class RowsData {

        /**
         * The number AppListAdapter shows for the row; it is shown blank when null.
         */
        private String number;
        /**
         * A code string that AppListAdapter.statusText turns into a label; for example, "3" shows
         * as overdue.
         */
        private String status;
        /**
         * The owner ids are strings, and unset means "0" rather than null, so compare them with
         * equals.
         */
        private String operator_id;
        private String manufacturer_id;
        private String store_id;
        /**
         * Client-side selection mark; the server does not send it.
         */
        private boolean check;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOperator_id() {
            return operator_id;
        }

        public void setOperator_id(String operator_id) {
            this.operator_id = operator_id;
        }

        public String getManufacturer_id() {
            return manufacturer_id;
        }

        public void setManufacturer_id(String manufacturer_id) {
            this.manufacturer_id = manufacturer_id;
        }

        public String getStore_id() {
            return store_id;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public boolean isCheck() {
            return check;
        }

        /**
         * Changes only this object. The list shows the new mark the next time the row is bound.
         */
        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
