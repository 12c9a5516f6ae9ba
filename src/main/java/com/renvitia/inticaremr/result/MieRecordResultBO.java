/*
 * Carries one response holding a list of MieRecordBO medication records and a separate progress
 * text string. Both are read through getters, and either can be null when the response lacks the
 * field.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

/**
 * Response with the medication records of a day and the progress text.
 */
public class MieRecordResultBO extends HttpResult {

    private List<MieRecordBO> data;
    private String medicProgress;

    public List<MieRecordBO> getData() {
        return data;
    }

    public String getMedicProgress() {
        return medicProgress;
    }
}
