/*
 * Holds the repairs/detail reply: result and message plus a DataBean describing one order by
 * device number, IMEI, status and device-type titles, the reported text and its image URLs. Every
 * field is kept as the reply sent it, and nothing here parses or checks them. A field missing from
 * the reply stays null, the image list included, so callers check before using them.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * repairs/detail reply: one repair order with its report text and image URLs.
 */
public class RepairsDetailBean {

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
         * Device number and IMEI are both text, so leading zeros and long digit strings survive
         * unchanged.
         */
        private String device_no;
        private String device_imei;
        /**
         * Status and type arrive already worded; unlike the list rows in RepairsInfoBean, there is
         * no numeric status here.
         */
        private String status_title;
        private String device_type_title;
        private String report_content;
        /**
         * One URL per image, in the reply's order; null when the reply has no such field, so check
         * before iterating.
         */
        private List<String> report_content_imgs;

        public String getDevice_no() {
            return device_no;
        }

        public void setDevice_no(String device_no) {
            this.device_no = device_no;
        }

        public String getDevice_imei() {
            return device_imei;
        }

        public void setDevice_imei(String device_imei) {
            this.device_imei = device_imei;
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

        public String getReport_content() {
            return report_content;
        }

        public void setReport_content(String report_content) {
            this.report_content = report_content;
        }

        public List<String> getReport_content_imgs() {
            return report_content_imgs;
        }

        public void setReport_content_imgs(List<String> report_content_imgs) {
            this.report_content_imgs = report_content_imgs;
        }
    }
}
