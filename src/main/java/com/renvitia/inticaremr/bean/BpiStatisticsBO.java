package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * Gathers a summary of readings as two counts and five lists of BpiRecordBO, each set and read
 * through plain accessors.
 */
public class BpiStatisticsBO {

    /**
     * total and abnormal are stored apart from the lists, so nothing keeps them equal to any list
     * size; callers that fill the lists must set the counts too.
     */
    private int total;
    private int abnormal;
    /**
     * Each list is null until set, so readers should expect null as well as empty, and one record
     * may appear in more than one list because nothing prevents it.
     */
    private List<BpiRecordBO> hypertension;
    private List<BpiRecordBO> hypotension;
    private List<BpiRecordBO> higher;
    private List<BpiRecordBO> lower;
    private List<BpiRecordBO> normal;
    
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
    public List<BpiRecordBO> getHypertension() {
        return hypertension;
    }
    public void setHypertension(List<BpiRecordBO> hypertension) {
        this.hypertension = hypertension;
    }
    public List<BpiRecordBO> getHypotension() {
        return hypotension;
    }
    public void setHypotension(List<BpiRecordBO> hypotension) {
        this.hypotension = hypotension;
    }
    public List<BpiRecordBO> getHigher() {
        return higher;
    }
    public void setHigher(List<BpiRecordBO> higher) {
        this.higher = higher;
    }
    public List<BpiRecordBO> getLower() {
        return lower;
    }
    public void setLower(List<BpiRecordBO> lower) {
        this.lower = lower;
    }
    public List<BpiRecordBO> getNormal() {
        return normal;
    }
    public void setNormal(List<BpiRecordBO> normal) {
        this.normal = normal;
    }
    
}
