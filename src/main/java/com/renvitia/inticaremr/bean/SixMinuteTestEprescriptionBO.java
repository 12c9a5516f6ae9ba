/*
 * Holds one exercise prescription linked to a family member and a stress test record. Values sit
 * in plain mutable fields, each with a getter and setter and no checks. Numbers start at zero and
 * strings at null until a caller sets them, and toString prints every field for logging.
 */
package com.renvitia.inticaremr.bean;

public class SixMinuteTestEprescriptionBO {

    private String customerFamilyId;
    /**
     * Kept as a raw long with endDate beside it; nothing here converts either value or checks that
     * endDate is not earlier than date.
     */
    private long date;	//检测日期
    /**
     * Whole seconds in an int, so a full six-minute run is 360.
     */
    private int duration;//时间(S)
    private long endDate;
    /**
     * Float here, while SixMinuteTestUploadBO holds a field of the same name as a double, so
     * copying from there needs a narrowing cast.
     */
    private float exerciseload;//运动负荷
    private int frequency;
    /**
     * Text here but an int in SixMinuteTestUploadBO, so moving the value between the two needs a
     * conversion.
     */
    private String generate;
    /**
     * An int that reads 0 until set, so a missing target cannot be told apart from a target of 0.
     */
    private int goalHeartRate;//目标心率
    private String id;
    private String mode;
    private float speed;//运动速度
    /**
     * A field of the same name appears in SixMinuteTestIdsBO and SixMinuteTestUploadBO, which lets
     * the prescription be matched to those records.
     */
    private String stressTestId;

    public String getCustomerFamilyId() {
        return customerFamilyId;
    }

    public void setCustomerFamilyId(String customerFamilyId) {
        this.customerFamilyId = customerFamilyId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getGenerate() {
        return generate;
    }

    public void setGenerate(String generate) {
        this.generate = generate;
    }

    public int getGoalHeartRate() {
        return goalHeartRate;
    }

    public void setGoalHeartRate(int goalHeartRate) {
        this.goalHeartRate = goalHeartRate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public float getExerciseload() {
        return exerciseload;
    }

    public void setExerciseload(float exerciseload) {
        this.exerciseload = exerciseload;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getStressTestId() {
        return stressTestId;
    }

    public void setStressTestId(String stressTestId) {
        this.stressTestId = stressTestId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are printed bare, so an unset
        // string shows as 'null' inside quotes.
        return "SixMinuteTestEprescriptionBO{" +
                "customerFamilyId='" + customerFamilyId + '\'' +
                ", date=" + date +
                ", duration=" + duration +
                ", endDate=" + endDate +
                ", exerciseload=" + exerciseload +
                ", frequency=" + frequency +
                ", generate='" + generate + '\'' +
                ", goalHeartRate=" + goalHeartRate +
                ", id='" + id + '\'' +
                ", mode='" + mode + '\'' +
                ", speed=" + speed +
                ", stressTestId='" + stressTestId + '\'' +
                '}';
    }
}
