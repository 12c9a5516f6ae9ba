/*
 * Holds five int counts with plain getters and setters, all 0 until set, and prints them with
 * labels in toString. No count is computed from another, and no check is made on the values.
 */
package com.renvitia.inticaremr.bean;

public class MineBO {
    private int sportAssessCount;
    private int sportTestCount;
    private int sportRecipeCount;
    private int sportHealthCount;
    private int sportMeasureCount;

    public int getSportAssessCount() {
        return sportAssessCount;
    }

    public void setSportAssessCount(int sportAssessCount) {
        this.sportAssessCount = sportAssessCount;
    }

    public int getSportTestCount() {
        return sportTestCount;
    }

    public void setSportTestCount(int sportTestCount) {
        this.sportTestCount = sportTestCount;
    }

    public int getSportRecipeCount() {
        return sportRecipeCount;
    }

    public void setSportRecipeCount(int sportRecipeCount) {
        this.sportRecipeCount = sportRecipeCount;
    }

    public int getSportHealthCount() {
        return sportHealthCount;
    }

    public void setSportHealthCount(int sportHealthCount) {
        this.sportHealthCount = sportHealthCount;
    }

    public int getSportMeasureCount() {
        return sportMeasureCount;
    }

    public void setSportMeasureCount(int sportMeasureCount) {
        this.sportMeasureCount = sportMeasureCount;
    }

    @Override
    public String toString() {
        // Each count is printed after a Chinese label. The first three fall under 心脏 (heart) and
        // the last two under 运动健康 (exercise health), so sportAssessCount and sportHealthCount both
        // read as an exercise assessment, and sportTestCount and sportMeasureCount both read as an
        // exercise test.
        return "MineBO{" +
                "心脏：运动评估sportAssessCount=" + sportAssessCount +
                ",心脏： 运动测试sportTestCount=" + sportTestCount +
                ", 心脏：运动处方:sportRecipeCount=" + sportRecipeCount +
                ", 运动健康:运动评估:sportHealthCount=" + sportHealthCount +
                ", 运动健康:运动测试:sportMeasureCount=" + sportMeasureCount +
                '}';
    }
}
