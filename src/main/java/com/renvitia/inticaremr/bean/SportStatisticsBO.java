/*
 * Holds two int counters, both 0 until set; nothing links them, so sportStandard may be set above
 * sportCount.
 */
package com.renvitia.inticaremr.bean;

public class SportStatisticsBO {
    private int sportCount;
    private int sportStandard;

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
}
