/*
 * Holds an exercise prescription: speed and exercise load as doubles, durations, frequency and
 * several heart-rate bounds as ints, and an id and date as strings. Getters and setters copy
 * values straight through. Nothing checks that heartrateLow stays below heartrateHight, or that
 * goalHeartRate lies between goalHeartRateMin and goalHeartRateMax.
 */
package com.renvitia.inticaremr.bean;

public class Recipe {
    private String id;//主键id
    private int mode;//模式（url）
    private double speed;//速度
    private int generate;//产生日期（url）
    private int type;//单识标识
    private int duration;//持续时长
    private int frequency;//频率
    private double exerciseload;//运动量
    /**
     * goalHeartRate is stored alongside two separate pairs of bounds, heartrateHight/heartrateLow
     * and goalHeartRateMax/goalHeartRateMin. Each of the five is set on its own, and none is
     * derived from another.
     */
    private int goalHeartRate;//目标心率
    private int heartrateHight;//心率上限
    private int heartrateLow;//心率下限
    /**
     * Kept as text with no format enforced here, so code that parses it must handle null and
     * whatever format the setter was given.
     */
    private String date;//创建时间
    private int goalHeartRateMax;//目标心率上限
    private int goalHeartRateMin;//目标心率下限

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setGenerate(int generate) {
        this.generate = generate;
    }

    public int getGenerate() {
        return generate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public double getExerciseload() {
        return exerciseload;
    }

    public void setExerciseload(double exerciseload) {
        this.exerciseload = exerciseload;
    }

    public int getGoalHeartRate() {
        return goalHeartRate;
    }

    public void setGoalHeartRate(int goalHeartRate) {
        this.goalHeartRate = goalHeartRate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public int getHeartrateHight() {
        return heartrateHight;
    }

    public void setHeartrateHight(int heartrateHight) {
        this.heartrateHight = heartrateHight;
    }

    public int getHeartrateLow() {
        return heartrateLow;
    }

    public void setHeartrateLow(int heartrateLow) {
        this.heartrateLow = heartrateLow;
    }

    public int getGoalHeartRateMax() {
        return goalHeartRateMax;
    }

    public void setGoalHeartRateMax(int goalHeartRateMax) {
        this.goalHeartRateMax = goalHeartRateMax;
    }

    public int getGoalHeartRateMin() {
        return goalHeartRateMin;
    }

    public void setGoalHeartRateMin(int goalHeartRateMin) {
        this.goalHeartRateMin = goalHeartRateMin;
    }

    @Override
    public String toString() {
        // Prints the first twelve fields; goalHeartRateMax and goalHeartRateMin do not appear in
        // the text, and the id and date are the only quoted values.
        return "Recipe{" +
                "id='" + id + '\'' +
                ", mode=" + mode +
                ", speed=" + speed +
                ", generate=" + generate +
                ", type=" + type +
                ", duration=" + duration +
                ", frequency=" + frequency +
                ", exerciseload=" + exerciseload +
                ", goalHeartRate=" + goalHeartRate +
                ", heartrateHight=" + heartrateHight +
                ", heartrateLow=" + heartrateLow +
                ", date='" + date + '\'' +
                '}';
    }
}
