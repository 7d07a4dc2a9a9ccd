/*
 * Holds the mileage/index reply as plain beans: result and message strings, and a DataBean with
 * the total and a list of ItemBean, one per day, in the reply's order. Nothing here sums the days,
 * so total is whatever the reply sent and need not match them.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * mileage/index reply: data.total as shown text and one entry per day in data.data.
 */
public class MileageBean {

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

        private String total;
        /**
         * Null when the reply has no day list; an empty list means no days.
         */
        private List<ItemBean> data;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<ItemBean> getData() {
            return data;
        }

        public void setData(List<ItemBean> data) {
            this.data = data;
        }

        /**
         * One day: its mileage in km and the day label.
         */
        public static class ItemBean {

            /**
             * A float, so fractions of a km are kept and a day with no value reads 0.0.
             */
            private float todayMileage;
            private String day;

            public float getTodayMileage() {
                return todayMileage;
            }

            public void setTodayMileage(float todayMileage) {
                this.todayMileage = todayMileage;
            }

            public String getDay() {
                return day;
            }

            public void setDay(String day) {
                this.day = day;
            }
        }
    }
}
