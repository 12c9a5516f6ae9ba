package com.renvitia.inticaremr.bean;

/**
 * One blood glucose reading.
 */
public class GisRecordBO {

    private String familyId;
    private String date;
    private int time;
    private int station;
    private float bloodValue;

    public String getFamilyId() {
        return familyId;
    }

    public String getDate() {
        return date;
    }

    public int getTime() {
        return time;
    }

    public int getStation() {
        return station;
    }

    public float getBloodValue() {
        return bloodValue;
    }
}
