/*
 * Read-only ECG event of a record: name, an int disease type, position, time text and a confirm
 * flag.
 */
package com.renvitia.inticaremr.bean;

/**
 * One ECG event of a record; ensure is "1" once confirmed.
 */
public class EcgDisease {

    private String name;
    private int diseaseType;
    private int position;
    private String time;
    /**
     * ensure is a string, so compare it with "1" using equals rather than as a number.
     */
    private String ensure;

    public String getName() {
        return name;
    }

    public int getDiseaseType() {
        return diseaseType;
    }

    public int getPosition() {
        return position;
    }

    public String getTime() {
        return time;
    }

    public String getEnsure() {
        return ensure;
    }
}
