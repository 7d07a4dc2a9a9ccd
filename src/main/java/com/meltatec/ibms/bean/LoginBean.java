/*
 * Holds the login reply: result and message, plus data with the values returned on sign-in. sid
 * and userkey are strings and phone is sent as text. login_identity and company_id are ints, so
 * they read 0 when the reply omits them. A caller should check result before it reads data,
 * because data is null when absent.
 */
package com.meltatec.ibms.bean;

/**
 * login reply (also read for modifyPassword, where only result and message matter).
 */
public class LoginBean {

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
         * Session id; BaseResponse notes that code "-200" means it has expired.
         */
        private String sid;
        private String userkey;
        /**
         * Missing keys leave these ints at 0, so 0 cannot be told apart from an absent value.
         */
        private int login_identity;
        private int company_id;
        private String phone;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getUserkey() {
            return userkey;
        }

        public void setUserkey(String userkey) {
            this.userkey = userkey;
        }

        public int getLogin_identity() {
            return login_identity;
        }

        public void setLogin_identity(int login_identity) {
            this.login_identity = login_identity;
        }

        public int getCompany_id() {
            return company_id;
        }

        public void setCompany_id(int company_id) {
            this.company_id = company_id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
