/*
 * Collects in one object everything a six-minute test sends upward. That covers the member and
 * stress test keys, prescription settings, measured rates and loads, ECG file references, and
 * symptoms and feedback. Two local flags track whether the record and its file have been uploaded.
 * Readings use int and double here, while the stored beans keep many of the same values as text or
 * float, so callers convert them when copying. All members are plain accessors with no checks, and
 * toString prints every field.
 */
package com.renvitia.inticaremr.bean;

public class SixMinuteTestUploadBO {
    private String familyId;//用户id
    private String reason;//终止原因
    /**
     * stressTestInfoId and stressTestId carry the same two key names that SixMinuteTestIdsBO
     * holds; both are null until set.
     */
    private String stressTestInfoId;//主表id
    private String stressTestId;//子表id
    /**
     * Doubles here, while SixMinuteTestEprescriptionBO keeps speed and exerciseload as floats, so
     * copying there needs a narrowing cast.
     */
    private double speed;
    private double exerciseload;
    /**
     * An int, while durationTime in SixMinuteTestResultBO is text.
     */
    private int durationTime;
    /**
     * The accessors are getGoalheartrate and setGoalheartrate, so the bean property is
     * goalheartrate rather than goalHeartRate as in SixMinuteTestEprescriptionBO.
     */
    private int goalheartrate;
    /**
     * An int here but text in the prescription and result beans.
     */
    private int generate;
    private int atRate;//运动心率
    private double atMets;//运动负荷
    private int type;//0实测，1预测
    /**
     * Free text; this class fixes no format for it.
     */
    private String testTime;
    private int stepNum;//圈数
    private String ecgLocationFile;
    /**
     * An int code here, while SixMinuteTestStressTestInfoBO keeps the same flag as text.
     */
    private int stopFlag;//1：结束测试；2：终止测试 3：峰值提前
    /**
     * maxHeartRate and minHeartRate are ints that default to 0, so an unset value cannot be told
     * apart from a reading of 0.
     */
    private int maxHeartRate;
    private int minHeartRate;
    /**
     * The heart rate sequence travels as one string, the same form as allHr in
     * SixMinuteTestResultBO.
     */
    private String allHr;
    private int abnormalCount;
    /**
     * An int, while SixMinuteTestResultBO holds oneMinuteHr as text; the two field names also
     * differ.
     */
    private int oneMinteHr;
    private String ecgFilePath;
    private String ecgFileId;

    private String symptom;//测前症状
    private String tired;//测后疲劳
    private String breath;
    private String distance;//实测距离
    /**
     * Text kept beside the measured distance, so the predicted and the actual distance travel
     * together in one object.
     */
    private String predictDistance;//预计距离
    private String feedback;//测后症状
    /**
     * Null until set; nothing in this class generates it.
     */
    private String buttonId;//本次请求的id

    /**
     * Both flags start at 0 on every new instance, and nothing in this class changes them, so a
     * caller must set 1 itself once an upload is done. The two flags are independent, so the
     * record data and the ECG file are marked separately.
     */
    private int isUpload = 0;//0 正常 1 已上传
    private int isFileUpload = 0;//0 正常 1 已上传

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getStressTestInfoId() {
        return stressTestInfoId;
    }

    public void setStressTestInfoId(String stressTestInfoId) {
        this.stressTestInfoId = stressTestInfoId;
    }

    public String getStressTestId() {
        return stressTestId;
    }

    public void setStressTestId(String stressTestId) {
        this.stressTestId = stressTestId;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getExerciseload() {
        return exerciseload;
    }

    public void setExerciseload(double exerciseload) {
        this.exerciseload = exerciseload;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public int getGoalheartrate() {
        return goalheartrate;
    }

    public void setGoalheartrate(int goalheartrate) {
        this.goalheartrate = goalheartrate;
    }

    public int getGenerate() {
        return generate;
    }

    public void setGenerate(int generate) {
        this.generate = generate;
    }

    public int getAtRate() {
        return atRate;
    }

    public void setAtRate(int atRate) {
        this.atRate = atRate;
    }

    public double getAtMets() {
        return atMets;
    }

    public void setAtMets(double atMets) {
        this.atMets = atMets;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public String getEcgLocationFile() {
        return ecgLocationFile;
    }

    public void setEcgLocationFile(String ecgLocationFile) {
        this.ecgLocationFile = ecgLocationFile;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getStopFlag() {
        return stopFlag;
    }

    public void setStopFlag(int stopFlag) {
        this.stopFlag = stopFlag;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public String getAllHr() {
        return allHr;
    }

    public void setAllHr(String allHr) {
        this.allHr = allHr;
    }

    public int getAbnormalCount() {
        return abnormalCount;
    }

    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }

    public int getOneMinteHr() {
        return oneMinteHr;
    }

    public void setOneMinteHr(int oneMinteHr) {
        this.oneMinteHr = oneMinteHr;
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

    public String getPredictDistance() {
        return predictDistance;
    }

    public void setPredictDistance(String predictDistance) {
        this.predictDistance = predictDistance;
    }

    public void setEcgFileId(String ecgFileId) {
        this.ecgFileId = ecgFileId;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getTired() {
        return tired;
    }

    public void setTired(String tired) {
        this.tired = tired;
    }

    public String getBreath() {
        return breath;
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

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getButtonId() {
        return buttonId;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getIsFileUpload() {
        return isFileUpload;
    }

    public void setIsFileUpload(int isFileUpload) {
        this.isFileUpload = isFileUpload;
    }

    @Override
    public String toString() {
        // Prints every field, with the two upload flags last; string values are quoted and numbers
        // are not.
        return "SixMinuteTestUploadBO{" +
                "familyId='" + familyId + '\'' +
                ", reason='" + reason + '\'' +
                ", stressTestInfoId='" + stressTestInfoId + '\'' +
                ", stressTestId='" + stressTestId + '\'' +
                ", speed=" + speed +
                ", exerciseload=" + exerciseload +
                ", durationTime=" + durationTime +
                ", goalheartrate=" + goalheartrate +
                ", generate=" + generate +
                ", atRate=" + atRate +
                ", atMets=" + atMets +
                ", type=" + type +
                ", testTime='" + testTime + '\'' +
                ", stepNum=" + stepNum +
                ", ecgLocationFile='" + ecgLocationFile + '\'' +
                ", stopFlag=" + stopFlag +
                ", maxHeartRate=" + maxHeartRate +
                ", minHeartRate=" + minHeartRate +
                ", allHr='" + allHr + '\'' +
                ", abnormalCount=" + abnormalCount +
                ", oneMinteHr=" + oneMinteHr +
                ", ecgFilePath='" + ecgFilePath + '\'' +
                ", ecgFileId='" + ecgFileId + '\'' +
                ", symptom='" + symptom + '\'' +
                ", tired='" + tired + '\'' +
                ", breath='" + breath + '\'' +
                ", distance='" + distance + '\'' +
                ", predictDistance='" + predictDistance + '\'' +
                ", feedback='" + feedback + '\'' +
                ", buttonId='" + buttonId + '\'' +
                ", isUpload=" + isUpload +
                ", isFileUpload=" + isFileUpload +
                '}';
    }
}
