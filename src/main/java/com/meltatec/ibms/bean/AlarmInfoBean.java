/*
 * Has no fields, so a reply parsed into it keeps nothing.
 */
package com.meltatec.ibms.bean;

/**
 * Alarm list reply; AlarmAdapter only names the row type, so no fields are read yet.
 */
public class AlarmInfoBean {

    public static class DataBean {

        public static class ItemBean {
        }
    }
}
