/*
 * Holds one exercise session record of a family member. It covers the device and sport type, times
 * and duration, distance and speed, heart-rate statistics with a raw value string, target and
 * reach data, METs and calories, self-reported feelings, doctor feedback, ECG events and file
 * references, and the member's body data. Most measures are strings, while a few counts are ints
 * or doubles. Only some fields have setters, and the rest can change only by reflection.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * One exercise session record.
 */
public class SportBO {

    private String id;
    private String familyId;
    private String macAddr;
    /**
     * sportType has a getter but no setter, so a record built in code keeps it null.
     */
    private String sportType;
    private String beginTime;
    private String endTime;
    /**
     * Duration, distance, speed and heartRate are strings, so callers parse them before arithmetic
     * and must handle null or empty values.
     */
    private String durationTime;
    private String distance;
    private String speed;
    private String heartRate;
    /**
     * maxHr, minHr and cardiarCount are primitive ints, so unset values read as 0, which cannot be
     * told apart from a real zero.
     */
    private int maxHr;
    private int minHr;
    private int cardiarCount;
    /**
     * Holds many heart-rate values in one string; this class neither splits nor checks it.
     */
    private String heartRateValues;
    /**
     * heartRateHigh and heartRateLow are ints, while their matching times, highHeartRateTime and
     * lowHeartRateTime, are kept as text.
     */
    private int heartRateHigh;
    private int heartRateLow;
    private String highHeartRateTime;
    private String lowHeartRateTime;
    /**
     * moreAim is an int that reads as 0 when unset; rateStatus and reach beside it are free
     * strings.
     */
    private int moreAim;
    private String rateStatus;
    private String reach;
    /**
     * reachPlanTime is a double with a getter only, so it stays 0.0 unless set by reflection.
     */
    private double reachPlanTime;
    /**
     * mets and aimMets, and goalSpeed and goalHeartRatio after them, are strings, so comparing
     * actual with target needs parsing first.
     */
    private String mets;
    private String aimMets;
    private String goalSpeed;
    private String goalHeartRatio;
    private String eprescriptionId;
    /**
     * A double, so a missing calorie value reads as 0.0.
     */
    private double sportKcal;
    /**
     * The self-reported fields from tired through oneminute are plain strings with setters and no
     * checks on their content.
     */
    private String tired;
    private String breath;
    private String symptom;
    private String druginfo;
    private String oneminute;
    /**
     * Only doctorSuggestion has a setter; doctorName, doctorImg, replyFlag, thirdDoctorSuggestion,
     * discreteFlag and diseaseRank are read-only.
     */
    private String doctorSuggestion;
    private String doctorName;
    private String doctorImg;
    private String replyFlag;
    private String thirdDoctorSuggestion;
    private String discreteFlag;
    private String diseaseRank;
    /**
     * getEcgDisease returns the stored list itself, so changes made through it alter this record.
     */
    private List<EcgDisease> ecgDisease;
    /**
     * ecgFileId and ecgFilePath are set separately; nothing here keeps the id and path matched.
     */
    private String ecgFileId;
    private String ecgFilePath;
    private String locationFile;
    /**
     * The body data is kept on the record as strings, apart from any FamilyMemberBO, so nothing
     * here updates it when a profile changes.
     */
    private String sex;
    private String birthday;
    private String height;
    private String weight;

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

    public String getSportType() {
        return sportType;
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

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public int getMinHr() {
        return minHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public int getCardiarCount() {
        return cardiarCount;
    }

    public void setCardiarCount(int cardiarCount) {
        this.cardiarCount = cardiarCount;
    }

    public String getHeartRateValues() {
        return heartRateValues;
    }

    public void setHeartRateValues(String heartRateValues) {
        this.heartRateValues = heartRateValues;
    }

    public int getHeartRateHigh() {
        return heartRateHigh;
    }

    public void setHeartRateHigh(int heartRateHigh) {
        this.heartRateHigh = heartRateHigh;
    }

    public int getHeartRateLow() {
        return heartRateLow;
    }

    public void setHeartRateLow(int heartRateLow) {
        this.heartRateLow = heartRateLow;
    }

    public String getHighHeartRateTime() {
        return highHeartRateTime;
    }

    public void setHighHeartRateTime(String highHeartRateTime) {
        this.highHeartRateTime = highHeartRateTime;
    }

    public String getLowHeartRateTime() {
        return lowHeartRateTime;
    }

    public void setLowHeartRateTime(String lowHeartRateTime) {
        this.lowHeartRateTime = lowHeartRateTime;
    }

    public int getMoreAim() {
        return moreAim;
    }

    public void setMoreAim(int moreAim) {
        this.moreAim = moreAim;
    }

    public String getRateStatus() {
        return rateStatus;
    }

    public void setRateStatus(String rateStatus) {
        this.rateStatus = rateStatus;
    }

    public String getReach() {
        return reach;
    }

    public void setReach(String reach) {
        this.reach = reach;
    }

    public double getReachPlanTime() {
        return reachPlanTime;
    }

    public String getMets() {
        return mets;
    }

    public void setMets(String mets) {
        this.mets = mets;
    }

    public String getAimMets() {
        return aimMets;
    }

    public void setAimMets(String aimMets) {
        this.aimMets = aimMets;
    }

    public String getGoalSpeed() {
        return goalSpeed;
    }

    public void setGoalSpeed(String goalSpeed) {
        this.goalSpeed = goalSpeed;
    }

    public String getGoalHeartRatio() {
        return goalHeartRatio;
    }

    public void setGoalHeartRatio(String goalHeartRatio) {
        this.goalHeartRatio = goalHeartRatio;
    }

    public String getEprescriptionId() {
        return eprescriptionId;
    }

    public void setEprescriptionId(String eprescriptionId) {
        this.eprescriptionId = eprescriptionId;
    }

    public double getSportKcal() {
        return sportKcal;
    }

    public void setSportKcal(double sportKcal) {
        this.sportKcal = sportKcal;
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

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getDruginfo() {
        return druginfo;
    }

    public void setDruginfo(String druginfo) {
        this.druginfo = druginfo;
    }

    public String getOneminute() {
        return oneminute;
    }

    public void setOneminute(String oneminute) {
        this.oneminute = oneminute;
    }

    public String getDoctorSuggestion() {
        return doctorSuggestion;
    }

    public void setDoctorSuggestion(String doctorSuggestion) {
        this.doctorSuggestion = doctorSuggestion;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorImg() {
        return doctorImg;
    }

    public String getReplyFlag() {
        return replyFlag;
    }

    public String getThirdDoctorSuggestion() {
        return thirdDoctorSuggestion;
    }

    public String getDiscreteFlag() {
        return discreteFlag;
    }

    public String getDiseaseRank() {
        return diseaseRank;
    }

    public List<EcgDisease> getEcgDisease() {
        return ecgDisease;
    }

    /**
     * Stores the given list reference without copying, and null is accepted.
     */
    public void setEcgDisease(List<EcgDisease> ecgDisease) {
        this.ecgDisease = ecgDisease;
    }

    public String getEcgFileId() {
        return ecgFileId;
    }

    public void setEcgFileId(String ecgFileId) {
        this.ecgFileId = ecgFileId;
    }

    public String getEcgFilePath() {
        return ecgFilePath;
    }

    public void setEcgFilePath(String ecgFilePath) {
        this.ecgFilePath = ecgFilePath;
    }

    public String getLocationFile() {
        return locationFile;
    }

    public void setLocationFile(String locationFile) {
        this.locationFile = locationFile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
