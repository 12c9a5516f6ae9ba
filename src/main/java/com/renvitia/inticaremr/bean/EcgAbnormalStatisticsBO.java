/*
 * Carries two counts and a list of EcgAbnormalBO through plain accessors.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

public class EcgAbnormalStatisticsBO {


    /**
     * The counts are set apart from the list, so nothing keeps abnormal equal to the list size or
     * at most total.
     */
    private int total;
    private int abnormal;
    private List<EcgAbnormalBO> disease;
    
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
    public List<EcgAbnormalBO> getDisease() {
        return disease;
    }
    public void setDisease(List<EcgAbnormalBO> list) {
        this.disease = list;
    }
}
