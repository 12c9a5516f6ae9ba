/*
 * Holds eleven string fields describing a sport session: ids, start and end times, heart rate,
 * step rate, planned and elapsed durations, and three status flags. It only stores and returns
 * values, so no field is parsed, compared with another or checked against the codes documented
 * below, and any text, including null, is accepted.
 */
package com.renvitia.inticaremr.bean;

public class SportRecoveryBO {
    /**
     * familyId : 医疗机构家庭Id
     * sportId : 运动ID
     * startTime : 开始时间
     * endTime : 结束时间
     * realHeartRate : 当前心率
     * stepRate : 当前运动强度
     * duration : 预计运动时长
     * passDuration : 已运动时长
     * endFlag : 运动总结启动标志   0 未开始   1 开始
     * pauseFlag : 运动暂停标志     0 未暂停   1 暂停
     * rateStatus : -1 心率过低    0 心率在正常范围内   1 心率过高   -2 心率状态未知
     */
    private String familyId;
    /**
     * The field comment above familyId documents every field in this block, not only familyId.
     */
    private String sportId;
    private String startTime;
    private String endTime;
    private String realHeartRate;
    private String stepRate;
    private String duration;
    private String passDuration;
    /**
     * endFlag, pauseFlag and rateStatus keep their codes as text, so a check such as rateStatus
     * being -2 must compare against the string "-2" or parse it first; values outside the listed
     * codes are stored without complaint.
     */
    private String endFlag;
    private String pauseFlag;
    private String rateStatus;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRealHeartRate() {
        return realHeartRate;
    }

    public void setRealHeartRate(String realHeartRate) {
        this.realHeartRate = realHeartRate;
    }

    public String getStepRate() {
        return stepRate;
    }

    public void setStepRate(String stepRate) {
        this.stepRate = stepRate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * passDuration and duration are independent strings; nothing keeps passDuration at or below
     * duration.
     */
    public String getPassDuration() {
        return passDuration;
    }

    public void setPassDuration(String passDuration) {
        this.passDuration = passDuration;
    }

    public String getEndFlag() {
        return endFlag;
    }

    public void setEndFlag(String endFlag) {
        this.endFlag = endFlag;
    }

    public String getPauseFlag() {
        return pauseFlag;
    }

    public void setPauseFlag(String pauseFlag) {
        this.pauseFlag = pauseFlag;
    }

    public String getRateStatus() {
        return rateStatus;
    }

    public void setRateStatus(String rateStatus) {
        this.rateStatus = rateStatus;
    }

}
