/*
 * Pairs one body part name with the list of symptom strings chosen for it; neither field is
 * checked, so backs may be null or empty.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * A body part with the symptoms chosen for it.
 */
public class BodyBO {

    private String body;
    private List<String> backs;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<String> getBacks() {
        return backs;
    }

    public void setBacks(List<String> backs) {
        this.backs = backs;
    }
}
