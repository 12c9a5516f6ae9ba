/*
 * Carries five int counters, each read and written on its own with no checks. Nothing ties them
 * together, so the class does not ensure that abnormal or any other count stays within total.
 * Every counter reads 0 until it is set.
 */
package com.renvitia.inticaremr.bean;

public class GisRecordStatisticsBO {
    private int total;
    private int abnormal;
    private int hypoglycemia;
    private int hyperglycemia;
    private int hyAbnormal;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAbnormal() {
        return abnormal;
    }

    public void setAbnormal(int abnormal) {
        this.abnormal = abnormal;
    }

    public int getHypoglycemia() {
        return hypoglycemia;
    }

    public void setHypoglycemia(int hypoglycemia) {
        this.hypoglycemia = hypoglycemia;
    }

    public int getHyperglycemia() {
        return hyperglycemia;
    }

    public void setHyperglycemia(int hyperglycemia) {
        this.hyperglycemia = hyperglycemia;
    }

    public int getHyAbnormal() {
        return hyAbnormal;
    }

    public void setHyAbnormal(int hyAbnormal) {
        this.hyAbnormal = hyAbnormal;
    }
}
