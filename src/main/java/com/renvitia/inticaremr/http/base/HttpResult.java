package com.renvitia.inticaremr.http.base;

/**
 * Base of every response: code 0 means success, msg explains any other code.
 */
public class HttpResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
