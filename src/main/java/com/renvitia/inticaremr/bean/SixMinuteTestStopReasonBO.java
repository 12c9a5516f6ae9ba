/*
 * Read-only stop reason text and a symptom string that callers split on commas themselves.
 */
package com.renvitia.inticaremr.bean;

/**
 * Why a six-minute test stopped; symptom is a comma-separated list.
 */
public class SixMinuteTestStopReasonBO {

    private String reason;
    private String symptom;

    public String getReason() {
        return reason;
    }

    public String getSymptom() {
        return symptom;
    }
}
