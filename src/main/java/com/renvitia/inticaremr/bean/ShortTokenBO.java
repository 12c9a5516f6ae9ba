/*
 * Holds one short token string with a getter and setter; it is null until set.
 */
package com.renvitia.inticaremr.bean;

public class ShortTokenBO {
    private String shortToken;

    public String getShortToken() {
        return shortToken;
    }

    public void setShortToken(String shortToken) {
        this.shortToken = shortToken;
    }
}
