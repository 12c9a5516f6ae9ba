/*
 * Mutable holder for one HRV measurement of a family member. It keeps the device address, begin,
 * end and time text, a duration, the average heart rate and four float scores. Every field has a
 * getter and a setter and none are checked, so callers are responsible for ranges and formats.
 */
package com.renvitia.inticaremr.bean;

/**
 * One HRV measurement.
 */
public class HrvRecordBO {

    private String id;
    private String familyId;
    private String macAddr;
    private String beginTime;
    private String endTime;
    /**
     * A third time string beside beginTime and endTime; nothing here keeps the three consistent.
     */
    private String time;
    /**
     * An int, unlike the string durationTime of SportBO, and it reads as 0 when unset.
     */
    private int durationTime;
    /**
     * All the float measures default to 0.0, so a missing value and a real zero look the same.
     */
    private float averageHr;
    private float mentalStress;
    private float fatigalDegree;
    private float compressiveResistance;
    /**
     * Like the other scores it is a bare float with no bounds; any range must be enforced where it
     * is produced or shown.
     */
    private float autonomicNerve;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public float getAverageHr() {
        return averageHr;
    }

    public void setAverageHr(float averageHr) {
        this.averageHr = averageHr;
    }

    public float getMentalStress() {
        return mentalStress;
    }

    public void setMentalStress(float mentalStress) {
        this.mentalStress = mentalStress;
    }

    public float getFatigalDegree() {
        return fatigalDegree;
    }

    public void setFatigalDegree(float fatigalDegree) {
        this.fatigalDegree = fatigalDegree;
    }

    public float getCompressiveResistance() {
        return compressiveResistance;
    }

    public void setCompressiveResistance(float compressiveResistance) {
        this.compressiveResistance = compressiveResistance;
    }

    public float getAutonomicNerve() {
        return autonomicNerve;
    }

    public void setAutonomicNerve(float autonomicNerve) {
        this.autonomicNerve = autonomicNerve;
    }
}
