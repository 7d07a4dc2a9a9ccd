/*
 * total is kept as a string and is null when absent, so a caller that needs a number must parse it
 * and handle null.
 */
package com.meltatec.ibms.bean;

/**
 * applist/getListExt reply as Web reads it: only data.total, the count of matching devices.
 */
public class ApplistBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String total;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
