package com.renvitia.inticaremr.lib.eventbus;

/**
 * Event posted when a request fails, with the business or HTTP code (-1 on no response).
 */
public class EventError {

    private int code;
    private String msg;

    public EventError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
