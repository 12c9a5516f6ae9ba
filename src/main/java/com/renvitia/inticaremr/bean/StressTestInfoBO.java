/*
 * Records one test entry as 23 fields: identifiers for the entry, doctor and family, values taken
 * before and after, stop details, and free text. Every field but createTime is a String that
 * starts null; createTime is a long that starts at 0. Setters store whatever they are given and
 * getters return it unchanged, so no field is parsed, range-checked or cross-checked with another.
 */
package com.renvitia.inticaremr.bean;

public class StressTestInfoBO {
    private String afterBloodOxyge;
    private String afterBloodPressure;
    private String afterBreath;
    private String afterDyspnea;
    private String beforeBloodOxyge;
    private String beforeBloodPressure;
    private String beforeBreath;
    private String beforeDrug;
    private String beforeDyspnea;
    private String beforeHeartRate;
    private String beforeMeasure;
    private String beforeTired;
    private long createTime;
    private String distance;
    private String doctorId;
    private String familyId;
    private String id;
    private String maxHeartRate;
    private String remark;
    private String status;
    private String stopFlag;
    private String stopReasonId;
    private String symptom;

    /**
     * Only four before fields have after counterparts (BloodOxyge, BloodPressure, Breath and
     * Dyspnea); beforeDrug, beforeHeartRate, beforeMeasure and beforeTired stand alone.
     */
    public String getAfterBloodOxyge() {
        return afterBloodOxyge;
    }

    public void setAfterBloodOxyge(String afterBloodOxyge) {
        this.afterBloodOxyge = afterBloodOxyge;
    }

    public String getAfterBloodPressure() {
        return afterBloodPressure;
    }

    public void setAfterBloodPressure(String afterBloodPressure) {
        this.afterBloodPressure = afterBloodPressure;
    }

    public String getAfterBreath() {
        return afterBreath;
    }

    public void setAfterBreath(String afterBreath) {
        this.afterBreath = afterBreath;
    }

    public String getAfterDyspnea() {
        return afterDyspnea;
    }

    public void setAfterDyspnea(String afterDyspnea) {
        this.afterDyspnea = afterDyspnea;
    }

    public String getBeforeBloodOxyge() {
        return beforeBloodOxyge;
    }

    public void setBeforeBloodOxyge(String beforeBloodOxyge) {
        this.beforeBloodOxyge = beforeBloodOxyge;
    }

    public String getBeforeBloodPressure() {
        return beforeBloodPressure;
    }

    /**
     * Blood pressure is a single String here, so whatever combined text the caller passes in is
     * kept as one value and never split.
     */
    public void setBeforeBloodPressure(String beforeBloodPressure) {
        this.beforeBloodPressure = beforeBloodPressure;
    }

    public String getBeforeBreath() {
        return beforeBreath;
    }

    public void setBeforeBreath(String beforeBreath) {
        this.beforeBreath = beforeBreath;
    }

    public String getBeforeDrug() {
        return beforeDrug;
    }

    public void setBeforeDrug(String beforeDrug) {
        this.beforeDrug = beforeDrug;
    }

    public String getBeforeDyspnea() {
        return beforeDyspnea;
    }

    public void setBeforeDyspnea(String beforeDyspnea) {
        this.beforeDyspnea = beforeDyspnea;
    }

    public String getBeforeHeartRate() {
        return beforeHeartRate;
    }

    public void setBeforeHeartRate(String beforeHeartRate) {
        this.beforeHeartRate = beforeHeartRate;
    }

    public String getBeforeMeasure() {
        return beforeMeasure;
    }

    public void setBeforeMeasure(String beforeMeasure) {
        this.beforeMeasure = beforeMeasure;
    }

    public String getBeforeTired() {
        return beforeTired;
    }

    public void setBeforeTired(String beforeTired) {
        this.beforeTired = beforeTired;
    }

    /**
     * createTime is the only long field; a 0 cannot be told apart from a value never set, and no
     * unit is fixed here.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * distance is text, so numeric comparisons need the caller to parse it; a null or non-numeric
     * value passes through untouched.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    /**
     * id is a String, so any match against it needs equals rather than ==.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(String maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * status is kept as free text; no set of allowed values is enforced here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStopFlag() {
        return stopFlag;
    }

    /**
     * stopFlag and stopReasonId are set separately and nothing keeps them consistent, so a reason
     * id may be present whatever stopFlag holds.
     */
    public void setStopFlag(String stopFlag) {
        this.stopFlag = stopFlag;
    }

    public String getStopReasonId() {
        return stopReasonId;
    }

    public void setStopReasonId(String stopReasonId) {
        this.stopReasonId = stopReasonId;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }
}
