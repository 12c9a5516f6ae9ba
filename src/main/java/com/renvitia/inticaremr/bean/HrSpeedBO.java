/*
 * Holds heart-rate and speed data as strings, plus two arrays: averageList of SpeedAveHrBO and
 * scatterList of SpeedHrBO. The speed bounds, goal rate bounds and heart rate are kept as text, so
 * a caller must parse them and deal with null or non-numeric values itself. The getters and
 * setters pass each array by reference and never copy it.
 */
package com.renvitia.inticaremr.bean;

public class HrSpeedBO {
    private String heartRate;
    private String speedMax;
    private String speedMin;
    /**
     * A plain array rather than a List; it is null until set, and its length is whatever the
     * setter was given, as with scatterList.
     */
    private SpeedAveHrBO[] averageList;
    private String goalRateMax;
    private String goalRateMin;
    private SpeedHrBO[] scatterList;
    private String sportId;

    public SpeedAveHrBO[] getAverageList() {
        return averageList;
    }

    public void setAverageList(SpeedAveHrBO[] averageList) {
        this.averageList = averageList;
    }

    public String getGoalRateMax() {
        return goalRateMax;
    }

    public void setGoalRateMax(String goalRateMax) {
        this.goalRateMax = goalRateMax;
    }

    public String getGoalRateMin() {
        return goalRateMin;
    }

    public void setGoalRateMin(String goalRateMin) {
        this.goalRateMin = goalRateMin;
    }

    public SpeedHrBO[] getScatterList() {
        return scatterList;
    }

    public void setScatterList(SpeedHrBO[] scatterList) {
        this.scatterList = scatterList;
    }

    public String getSportId() {
        return sportId;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getSpeedMax() {
        return speedMax;
    }

    public void setSpeedMax(String speedMax) {
        this.speedMax = speedMax;
    }

    public String getSpeedMin() {
        return speedMin;
    }

    public void setSpeedMin(String speedMin) {
        this.speedMin = speedMin;
    }
}
