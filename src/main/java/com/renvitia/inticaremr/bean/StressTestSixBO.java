/*
 * Holds the 24 values of one result set, mixing 11 int fields and 13 String fields, with no logic
 * beyond getters and setters. Int fields start at 0 and String fields at null, so an int left
 * unset reads the same as a stored 0. stresstestInfoId is a String, the same type as the id of
 * StressTestInfoBO, and nothing here checks its value.
 */
package com.renvitia.inticaremr.bean;

public class StressTestSixBO {
    private int abnormalCount;
    private String allHr;
    private int atBp;
    private int atMets;
    private int atRate;
    private String breath;
    private String distance;
    private String doctorAdvice;
    private String feedback;
    private String generate;
    private String id;
    private String level;
    private int maxBp;
    private int maxMets;
    private int maxRate;
    private String oneMinuteHr;
    private int quietBp;
    private int quietRate;
    private String speed;
    private int stepNum;
    private String strength;
    private String stresstestInfoId;
    private String tired;
    private int type;

    /**
     * abnormalCount is a plain int; negative or very large values are stored as given.
     */
    public int getAbnormalCount() {
        return abnormalCount;
    }

    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }

    /**
     * allHr and oneMinuteHr are single strings with no format fixed here; nothing splits or parses
     * them, so callers must agree on the layout.
     */
    public String getAllHr() {
        return allHr;
    }

    public void setAllHr(String allHr) {
        this.allHr = allHr;
    }

    /**
     * The at and max int fields (Bp, Mets, Rate) are separate values; nothing requires an at value
     * to stay at or below the matching max value.
     */
    public int getAtBp() {
        return atBp;
    }

    public void setAtBp(int atBp) {
        this.atBp = atBp;
    }

    public int getAtMets() {
        return atMets;
    }

    public void setAtMets(int atMets) {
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

    /**
     * setId accepts any String, including null.
     */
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

    /**
     * quietBp and quietRate are not compared with the at or max fields either; any int is kept.
     */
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

    /**
     * stepNum is an int while distance and speed are Strings, so using them together in arithmetic
     * needs the caller to parse the text first.
     */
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

    /**
     * type is an int with no allowed set defined here; setType stores any value, including 0,
     * which is also the default.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
