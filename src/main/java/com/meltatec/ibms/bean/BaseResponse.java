/*
 * Minimal reply envelope. result is the outcome flag (BindPhone treats "1" as success), message is
 * the text shown otherwise, and code is the status that OkhttpUtil checks.
 */
package com.meltatec.ibms.bean;

/**
 * The envelope every answer shares. OkhttpUtil posts one on EventBus when code is "-200"
 * (the sid has expired).
 */
public class BaseResponse {

    private String code;
    private String result;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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
}
