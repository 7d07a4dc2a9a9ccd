/*
 * Holds the common/getAppVersion reply: result, message and a DataBean with the newest version
 * name and the download link. Both are strings, and comparing version with the installed one is
 * left to the caller.
 */
package com.meltatec.ibms.bean;

/**
 * common/getAppVersion reply: the latest version name and the APK URL in data.android.
 */
public class VersionBean {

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

        private String version;
        /**
         * The APK download URL, not a version number; null when the reply leaves it out.
         */
        private String android;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }
    }
}
