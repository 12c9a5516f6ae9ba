/*
 * Carries two strings, calendar and type, and six int counts, each read and written through its
 * own getter and setter with no checks and no derived values. Unset counts read as 0 and unset
 * strings as null, so a caller cannot tell a real zero from a count that was never filled in.
 */
package com.renvitia.inticaremr.bean;

public class MainBO {
    private String calendar;
    private String type;
    private int planSportDay;
    private int questionCount;
    private int pushInfoCount;
    /**
     * weekSportStandard and sportStandard are stored separately; neither is computed from
     * sportCount or planSportDay, and nothing here keeps them consistent.
     */
    private int weekSportStandard;
    private int sportStandard;
    private int sportCount;

    public int getSportCount() {
        return sportCount;
    }

    public void setSportCount(int sportCount) {
        this.sportCount = sportCount;
    }

    public int getSportStandard() {
        return sportStandard;
    }

    public void setSportStandard(int sportStandard) {
        this.sportStandard = sportStandard;
    }

    public int getWeekSportStandard() {
        return weekSportStandard;
    }

    public void setWeekSportStandard(int weekSportStandard) {
        this.weekSportStandard = weekSportStandard;
    }

    public int getPushInfoCount() {
        return pushInfoCount;
    }

    public void setPushInfoCount(int pushInfoCount) {
        this.pushInfoCount = pushInfoCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPlanSportDay() {
        return planSportDay;
    }

    public void setPlanSportDay(int planSportDay) {
        this.planSportDay = planSportDay;
    }
}
