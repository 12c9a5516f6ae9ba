/*
 * Carries one sport record as five strings, and toString renders all five on a single line.
 */
package com.renvitia.inticaremr.bean;

public class SportRecordsBO {
    /**
     * 运动ID
     */
    private String sportId;
    /**
     * 运动开始时间
     */
    private String beginTime;
    /**
     * 运动时长
     */
    private String sportDuar;
    /**
     * 运动类型
     */
    private String sportType;
    /**
     * 运动达标情况
     */
    private String standard;

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Returns the duration text exactly as stored; no unit or format is enforced here, so any
     * numeric use needs the caller to parse it first.
     */
    public String getSportDuar() {
        return sportDuar;
    }

    public void setSportDuar(String sportDuar) {
        this.sportDuar = sportDuar;
    }

    public String getSportType() {
        return sportType;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes and prints unset ones as the word null, e.g. with only
        // sportId "7" set the result is SportRecordsBO{sportId='7', beginTime='null',
        // sportDuar='null', sportType='null', standard='null'}.
        return "SportRecordsBO{" +
                "sportId='" + sportId + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", sportDuar='" + sportDuar + '\'' +
                ", sportType='" + sportType + '\'' +
                ", standard='" + standard + '\'' +
                '}';
    }
}
