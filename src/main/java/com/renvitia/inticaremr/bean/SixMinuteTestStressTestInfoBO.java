/*
 * Holds the header record of one stress test for a family member. It covers readings taken before
 * and after the test, the doctor, ECG file references, how and why the test stopped, and remarks.
 * Nearly every value is kept as text, including rates, pressures and distance, so callers must
 * format and parse them. Fields have plain getters and setters with no checks, and toString prints
 * all of them.
 */
package com.renvitia.inticaremr.bean;

/**
 * @see SixMinuteTestUploadBO
 */
public class SixMinuteTestStressTestInfoBO {
    /**
     * Each after field has a before twin below, so one record can compare readings from either
     * side of the test; all of them are strings.
     */
    private String afterBloodOxyge;//测后血氧
    private String afterBloodPressure;//测后血压
    private String afterBreath;//测后呼吸
    private String afterDyspnea;//测后呼吸困难程度
    private String beforeBloodOxyge;//测前血氧
    private String beforeBloodPressure;//测前血压
    private String beforeBreath;//测前呼吸
    private String beforeDrug;//测前用药
    private String beforeDyspnea;//测前呼吸困难程度
    /**
     * Text, while SixMinuteTestUploadBO carries heart rates as ints, so values must be converted
     * when copied between them.
     */
    private String beforeHeartRate;//测前心率
    private String beforeMeasure;
    private String beforeTired;//测前疲劳度
    /**
     * The only timestamp in this record: a long that reads zero until set, with no conversion done
     * here.
     */
    private long createTime;
    /**
     * Text, like the distance fields in SixMinuteTestResultBO and SixMinuteTestUploadBO.
     */
    private String distance;
    private String doctorId;
    /**
     * ecgFileId, ecgFilePath and ecgLocationFile are three separate references to ECG data, each
     * null until set; SixMinuteTestUploadBO carries fields with the same three names.
     */
    private String ecgFileId;
    private String ecgFilePath;
    private String ecgLocationFile;
    private String familyId;//家庭用户id
    /**
     * An int rather than a boolean, zero until set; this class defines no other values for it.
     */
    private int haveEp;
    private String id;//主键
    /**
     * Text, while SixMinuteTestUploadBO holds maxHeartRate as an int.
     */
    private String maxHeartRate;//最大心率
    private String remark;//备注
    /**
     * Free text with no listed values in this class.
     */
    private String status;
    /**
     * These are the same codes as the int stopFlag in SixMinuteTestUploadBO, but held as text, so
     * a 2 there becomes "2" here.
     */
    private String stopFlag;//1：结束测试；2：终止测试 3：峰值提前
    /**
     * Holds the id of a stop reason option, while SixMinuteTestUploadBO carries the stop reason as
     * text in its reason field.
     */
    private String stopReasonId;//中止原因选项
    private String symptom;//测前症状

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStopFlag() {
        return stopFlag;
    }

    public String getEcgLocationFile() {
        return ecgLocationFile;
    }

    public void setEcgLocationFile(String ecgLocationFile) {
        this.ecgLocationFile = ecgLocationFile;
    }

    public String getEcgFilePath() {
        return ecgFilePath;
    }

    public void setEcgFilePath(String ecgFilePath) {
        this.ecgFilePath = ecgFilePath;
    }

    public String getEcgFileId() {
        return ecgFileId;
    }

    public void setEcgFileId(String ecgFileId) {
        this.ecgFileId = ecgFileId;
    }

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

    public int getHaveEp() {
        return haveEp;
    }

    public void setHaveEp(int haveEp) {
        this.haveEp = haveEp;
    }

    @Override
    public String toString() {
        // Prints haveEp, the ECG fields and stopFlag after status, an order different from the
        // declarations; strings are quoted and ints are not.
        return "SixMinuteTestStressTestInfoBO{" +
                "afterBloodOxyge='" + afterBloodOxyge + '\'' +
                ", afterBloodPressure='" + afterBloodPressure + '\'' +
                ", afterBreath='" + afterBreath + '\'' +
                ", afterDyspnea='" + afterDyspnea + '\'' +
                ", beforeBloodOxyge='" + beforeBloodOxyge + '\'' +
                ", beforeBloodPressure='" + beforeBloodPressure + '\'' +
                ", beforeBreath='" + beforeBreath + '\'' +
                ", beforeDrug='" + beforeDrug + '\'' +
                ", beforeDyspnea='" + beforeDyspnea + '\'' +
                ", beforeHeartRate='" + beforeHeartRate + '\'' +
                ", beforeMeasure='" + beforeMeasure + '\'' +
                ", beforeTired='" + beforeTired + '\'' +
                ", createTime=" + createTime +
                ", distance='" + distance + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", familyId='" + familyId + '\'' +
                ", id='" + id + '\'' +
                ", maxHeartRate='" + maxHeartRate + '\'' +
                ", remark='" + remark + '\'' +
                ", status='" + status + '\'' +
                ", haveEp=" + haveEp +
                ", ecgLocationFile='" + ecgLocationFile + '\'' +
                ", ecgFilePath='" + ecgFilePath + '\'' +
                ", ecgFileId='" + ecgFileId + '\'' +
                ", stopFlag='" + stopFlag + '\'' +
                ", stopReasonId='" + stopReasonId + '\'' +
                ", symptom='" + symptom + '\'' +
                '}';
    }
}
