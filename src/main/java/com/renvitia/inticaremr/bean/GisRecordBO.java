/*
 * Mutable holder for one blood glucose reading of a family member: date text, int time and station
 * codes, and the value as a float.
 */
package com.renvitia.inticaremr.bean;

/**
 * One blood glucose reading.
 */
public class GisRecordBO {

    private String familyId;
    private String date;
    /**
     * time and station are primitive ints with no range check here, so unset values read as 0.
     */
    private int time;
    private int station;
    /**
     * A float, so an unset reading reads as 0.0 rather than null and looks the same as a zero
     * value.
     */
    private float bloodValue;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStation() {
        return station;
    }

    public void setStation(int station) {
        this.station = station;
    }

    public float getBloodValue() {
        return bloodValue;
    }

    public void setBloodValue(float bloodValue) {
        this.bloodValue = bloodValue;
    }
}
