/*
 * Holds one electrocardiogram record as plain fields with getters and setters: times, heart-rate
 * figures, file paths and ids, the device address, patient details, and lists of EcgDisease and
 * EcgMark entries. Only the average heart rate has logic. updateAverageHr keeps a running sum and
 * count so the mean can be built one rate at a time, while setAverageHr overwrites the mean
 * without touching them. The list getters and setters pass the stored list itself, so a caller
 * that edits a list it got or gave edits this record too. toString prints most fields as one line
 * of text.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

public class ElectrocardioBO {
    private long ecgId;
    private String id;
    private String familyId;
    private String beginTime;
    private String endTime;
    /**
     * An int kept apart from beginTime and endTime, which are strings; nothing in this class
     * computes one from the others.
     */
    private int durationTime;
    /**
     * Holds whichever ran last: a value given to setAverageHr, or the mean rebuilt from hrSum and
     * hrCount by updateAverageHr.
     */
    private int averageHr;
    /**
     * maxHr and minHr are not touched by updateAverageHr; they change only through their own
     * setters.
     */
    private int maxHr;
    private int minHr;
    private String opinion;
    private int diseaseRank;
    private int diseaseCount;
    private String locationFile;
    private String onFlagLocationFile;
    private String macAddr;
    private int cardiarCount;
    /**
     * Kept as one String; updateAverageHr never reads it, so the average comes only from the rates
     * passed to that method.
     */
    private String heartRateValues;
    private String ecgFilePath;
    private String ecgFileId;
    private String flag;
    private List<EcgDisease> ecgDisease;
    private List<EcgMark> ecgMark;
    private String sex;
    private String weight;
    private String birthday;
    private String height;
    private String onFlagFilePath;
    private String onFlagFileId;
    /**
     * Has the same element type as ecgDisease but is a separate field, so setting one list leaves
     * the other as it was.
     */
    private List<EcgDisease> suspectList;
    private String nightTimeAfBurden;
    private String dayTimeAfBurden;
    private String longestAf;
    private String afFlag;
    private String replyFlag;
    /**
     * Counts the rates folded in by updateAverageHr, the only code that changes it; getHrCount
     * reads it and there is no matching setter.
     */
    private int hrCount;
    /** Sum of the rates folded in by updateAverageHr; not part of the record that is sent. */
    private transient long hrSum;


    /**
     * Leaves every field at its Java default, null for strings and lists and 0 for numbers, so
     * averageHr reads 0 until a rate is folded in or set.
     */
    public ElectrocardioBO() {
    }

    /**
     * Fills only the device address and the two location files; everything else, including the
     * running heart-rate sum and count, starts at 0 or null.
     */
    public ElectrocardioBO(String macAddr, String locationFile, String onFlagLocationFile) {
        this.macAddr = macAddr;
        this.locationFile = locationFile;
        this.onFlagLocationFile = onFlagLocationFile;
    }

    public long getEcgId() {
        return ecgId;
    }

    public void setEcgId(long ecgId) {
        this.ecgId = ecgId;
    }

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

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public int getAverageHr() {
        return averageHr;
    }
    /**
     * Folds one rate into the running mean: the sum of the rates so far over their count, rounded
     * when it is stored, so no fraction is lost from one step to the next. On the first call the
     * mean becomes the rate itself.
     */
    public void updateAverageHr(int rate){
        // Summing into a long keeps the total from wrapping at the point where an int sum of the
        // same rates would pass Integer.MAX_VALUE.
        hrSum += rate;
        hrCount ++;
        // The float cast makes the division fractional before rounding. For example, rates 70 and
        // 71 give 141 / 2 = 70.5, which Math.round turns into 71; adding 72 gives 213 / 3 = 71.0,
        // stored as 71. Integer division would have stored 70 after the second call. hrCount is at
        // least 1 here, so the divisor is never zero.
        averageHr = Math.round((float) hrSum / hrCount);
    }

    /**
     * Leaves hrCount unchanged. A later updateAverageHr averages the rates that it was given, not
     * this value.
     */
    public void setAverageHr(int averageHr) {
        this.averageHr = averageHr;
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

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public int getDiseaseRank() {
        return diseaseRank;
    }

    public void setDiseaseRank(int diseaseRank) {
        this.diseaseRank = diseaseRank;
    }

    public String getLocationFile() {
        return locationFile;
    }

    public void setLocationFile(String locationFile) {
        this.locationFile = locationFile;
    }

    public String getOnFlagLocationFile() {
        return onFlagLocationFile;
    }

    public void setOnFlagLocationFile(String onFlagLocationFile) {
        this.onFlagLocationFile = onFlagLocationFile;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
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

    public String getEcgFilePath() {
        return ecgFilePath;
    }

    public void setEcgFilePath(String ecgFilePath) {
        this.ecgFilePath = ecgFilePath;
    }

    public List<EcgDisease> getEcgDisease() {
        return ecgDisease;
    }

    /**
     * Stores the caller's list itself, not a copy; setEcgMark and setSuspectList do the same.
     */
    public void setEcgDisease(List<EcgDisease> ecgDisease) {
        this.ecgDisease = ecgDisease;
    }

    public int getDiseaseCount() {
        return diseaseCount;
    }

    public void setDiseaseCount(int diseaseCount) {
        this.diseaseCount = diseaseCount;
    }

    public List<EcgMark> getEcgMark() {
        return ecgMark;
    }

    public void setEcgMark(List<EcgMark> ecgMark) {
        this.ecgMark = ecgMark;
    }

    public String getEcgFileId() {
        return ecgFileId;
    }

    public void setEcgFileId(String ecgFileId) {
        this.ecgFileId = ecgFileId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<EcgDisease> getSuspectList() {
        return suspectList;
    }

    public void setSuspectList(List<EcgDisease> suspectList) {
        this.suspectList = suspectList;
    }

    public String getNightTimeAfBurden() {
        return nightTimeAfBurden;
    }

    public void setNightTimeAfBurden(String nightTimeAfBurden) {
        this.nightTimeAfBurden = nightTimeAfBurden;
    }

    public String getDayTimeAfBurden() {
        return dayTimeAfBurden;
    }

    public void setDayTimeAfBurden(String dayTimeAfBurden) {
        this.dayTimeAfBurden = dayTimeAfBurden;
    }

    public String getLongestAf() {
        return longestAf;
    }

    public void setLongestAf(String longestAf) {
        this.longestAf = longestAf;
    }

    public String getAfFlag() {
        return afFlag;
    }

    public void setAfFlag(String afFlag) {
        this.afFlag = afFlag;
    }

    public String getOnFlagFilePath() {
        return onFlagFilePath;
    }

    public void setOnFlagFilePath(String onFlagFilePath) {
        this.onFlagFilePath = onFlagFilePath;
    }

    public String getOnFlagFileId() {
        return onFlagFileId;
    }

    public void setOnFlagFileId(String onFlagFileId) {
        this.onFlagFileId = onFlagFileId;
    }

    public String getReplyFlag() {
        return replyFlag;
    }

    public void setReplyFlag(String replyFlag) {
        this.replyFlag = replyFlag;
    }

    public int getHrCount() {
        return hrCount;
    }

    @Override
    public String toString() {
        // Puts string fields in single quotes and prints lists through their own toString, with
        // null shown as null; hrCount, hrSum and replyFlag are left out of the text.
        return "ElectrocardioBO{" +
                "ecgId=" + ecgId +
                ", id='" + id + '\'' +
                ", familyId='" + familyId + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", durationTime=" + durationTime +
                ", averageHr=" + averageHr +
                ", maxHr=" + maxHr +
                ", minHr=" + minHr +
                ", opinion='" + opinion + '\'' +
                ", diseaseRank=" + diseaseRank +
                ", locationFile='" + locationFile + '\'' +
                ", onFlagLocationFile='" + onFlagLocationFile + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", cardiarCount=" + cardiarCount +
                ", heartRateValues='" + heartRateValues + '\'' +
                ", ecgFilePath='" + ecgFilePath + '\'' +
                ", ecgFileId='" + ecgFileId + '\'' +
                ", flag='" + flag + '\'' +
                ", ecgDisease=" + ecgDisease +
                ", ecgMark=" + ecgMark +
                ", sex='" + sex + '\'' +
                ", weight='" + weight + '\'' +
                ", birthday='" + birthday + '\'' +
                ", height='" + height + '\'' +
                ", diseaseCount=" + diseaseCount +
                ", onFlagFilePath='" + onFlagFilePath + '\'' +
                ", onFlagFileId='" + onFlagFileId + '\'' +
                ", suspectList=" + suspectList +
                ", nightTimeAfBurden='" + nightTimeAfBurden + '\'' +
                ", dayTimeAfBurden='" + dayTimeAfBurden + '\'' +
                ", longestAf='" + longestAf + '\'' +
                ", afFlag='" + afFlag + '\'' +
                '}';
    }
}
