/*
 * Read-only intake slot: time text and an int status that reads as 0 when absent.
 */
package com.renvitia.inticaremr.bean;

/**
 * One scheduled intake of a medication record; status 1 means taken.
 */
public class MedicContentBO {

    private String time;
    private int status;

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
