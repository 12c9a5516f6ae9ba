/*
 * Holds the outcome of one six-minute test, measured or predicted, keyed to its stress test info
 * record. Values sit in mutable fields with getters and setters and no validation. Sequences such
 * as heart rate and speed are kept as single comma-joined strings rather than arrays, so whoever
 * writes them and whoever reads them must agree on the layout. toString prints every field, with
 * string values in quotes.
 */
package com.renvitia.inticaremr.bean;

/**
 * @see SixMinuteTestUploadBO
 */
public class SixMinuteTestResultBO {
    /**
     * An int that reads zero until set; nothing in this class ties it to the abnormal entries
     * appended to allHr.
     */
    private int abnormalCount;//不良体征数量
    /**
     * hr序列 0-60 (异常+2)[最后的异常+2跟前面的序列不需要加逗号]
     */
    private String allHr;//心率数组
    private int atBp;//运动中血压
    /**
     * A float, while maxMets is an int, so a fractional peak load cannot be kept in maxMets.
     */
    private float atMets;//运动负荷
    private int atRate;//运动心率
    private String breath;//中毒后症状选项（咳嗽 哮喘 咯血 喘息 缺氧）
    /**
     * Text rather than a number, the same as distance in SixMinuteTestUploadBO, so unit and format
     * are left to the caller.
     */
    private String distance;//实测距离
    private String doctorAdvice;//测后医生建议（文本）
    private String feedback;//测后症状
    private String generate;
    private String id;//主键
    private String level;//测后症状总体level
    private int maxBp;//最大血压
    private int maxMets;//最大运动负荷
    private int maxRate;//最大心率
    /**
     * Text here, while SixMinuteTestUploadBO carries oneMinteHr as an int under a different name,
     * so copying between them needs a conversion.
     */
    private String oneMinuteHr;
    private int quietBp;//静息血压
    private int quietRate;//静息心率
    /**
     * Text, unlike the numeric speed fields in SixMinuteTestUploadBO and
     * SixMinuteTestEprescriptionBO.
     */
    private String speed;//速度[最后速度的跟前面的序列不需要加逗号]
    private int stepNum;//运动次数
    private String strength;//阻力
    /**
     * The accessors are getStresstestInfoId and setStresstestInfoId, so the bean property is
     * stresstestInfoId, not stressTestInfoId as in SixMinuteTestUploadBO and SixMinuteTestIdsBO.
     */
    private String stresstestInfoId;
    private String tired;//测后疲劳程度
    /**
     * Defaults to 0, so a result whose type is never set reads as measured.
     */
    private int type;//实测0，预测1
    /**
     * sportTime and durationTime are both free text; nothing here relates them to each other or to
     * a count of seconds, unlike the int durationTime in SixMinuteTestUploadBO.
     */
    private String sportTime;//运动持续时间
    private String durationTime;//持续时间

    public int getAbnormalCount() {
        return abnormalCount;
    }

    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }

    public String getAllHr() {
        return allHr;
    }

    public void setAllHr(String allHr) {
        this.allHr = allHr;
    }

    public int getAtBp() {
        return atBp;
    }

    public void setAtBp(int atBp) {
        this.atBp = atBp;
    }

    public float getAtMets() {
        return atMets;
    }

    public void setAtMets(float atMets) {
        this.atMets = atMets;
    }

    public int getAtRate() {
        return atRate;
    }

    public void setAtRate(int atRate) {
        this.atRate = atRate;
    }

    public String getBreath() {
        return breath;
    }

    public String getSportTime() {
        return sportTime;
    }

    public void setSportTime(String sportTime) {
        this.sportTime = sportTime;
    }

    public void setBreath(String breath) {
        this.breath = breath;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getGenerate() {
        return generate;
    }

    public void setGenerate(String generate) {
        this.generate = generate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getMaxBp() {
        return maxBp;
    }

    public void setMaxBp(int maxBp) {
        this.maxBp = maxBp;
    }

    public int getMaxMets() {
        return maxMets;
    }

    public void setMaxMets(int maxMets) {
        this.maxMets = maxMets;
    }

    public int getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(int maxRate) {
        this.maxRate = maxRate;
    }

    public String getOneMinuteHr() {
        return oneMinuteHr;
    }

    public void setOneMinuteHr(String oneMinuteHr) {
        this.oneMinuteHr = oneMinuteHr;
    }

    public int getQuietBp() {
        return quietBp;
    }

    public void setQuietBp(int quietBp) {
        this.quietBp = quietBp;
    }

    public int getQuietRate() {
        return quietRate;
    }

    public void setQuietRate(int quietRate) {
        this.quietRate = quietRate;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public String getStresstestInfoId() {
        return stresstestInfoId;
    }

    public void setStresstestInfoId(String stresstestInfoId) {
        this.stresstestInfoId = stresstestInfoId;
    }

    public String getTired() {
        return tired;
    }

    public void setTired(String tired) {
        this.tired = tired;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, with sportTime and durationTime last; strings are
        // quoted and numbers are not.
        return "SixMinuteTestResultBO{" +
                "abnormalCount=" + abnormalCount +
                ", allHr='" + allHr + '\'' +
                ", atBp=" + atBp +
                ", atMets=" + atMets +
                ", atRate=" + atRate +
                ", breath='" + breath + '\'' +
                ", distance='" + distance + '\'' +
                ", doctorAdvice='" + doctorAdvice + '\'' +
                ", feedback='" + feedback + '\'' +
                ", generate='" + generate + '\'' +
                ", id='" + id + '\'' +
                ", level='" + level + '\'' +
                ", maxBp=" + maxBp +
                ", maxMets=" + maxMets +
                ", maxRate=" + maxRate +
                ", oneMinuteHr='" + oneMinuteHr + '\'' +
                ", quietBp=" + quietBp +
                ", quietRate=" + quietRate +
                ", speed='" + speed + '\'' +
                ", stepNum=" + stepNum +
                ", strength='" + strength + '\'' +
                ", stresstestInfoId='" + stresstestInfoId + '\'' +
                ", tired='" + tired + '\'' +
                ", type=" + type +
                ", sportTime='" + sportTime + '\'' +
                ", durationTime='" + durationTime + '\'' +
                '}';
    }
}
