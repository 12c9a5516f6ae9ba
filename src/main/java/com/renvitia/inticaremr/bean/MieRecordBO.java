/*
 * Mutable medication plan: the medicine, dose and unit, drug and task time text, a picture URL and
 * the list of MedicContentBO intakes.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * A medication plan with its intakes.
 */
public class MieRecordBO {

    /**
     * id has no setter, so once built it can change only by reflection.
     */
    private String id;
    private MedicineBO drug;
    /**
     * A double, so a fractional dose such as 0.5 is kept exactly as given.
     */
    private double dose;
    /**
     * Kept apart from drug.getUnit(); nothing here keeps the two equal.
     */
    private String drugUnit;
    private String drugTime;
    private String taskTime;
    private String picUrl;
    /**
     * There is no setter, and the getter returns the stored list itself, so it may be null and
     * callers edit it in place.
     */
    private List<MedicContentBO> taskDrugRecords;

    public String getId() {
        return id;
    }

    public MedicineBO getDrug() {
        return drug;
    }

    public void setDrug(MedicineBO drug) {
        this.drug = drug;
    }

    public double getDose() {
        return dose;
    }

    public void setDose(double dose) {
        this.dose = dose;
    }

    public String getDrugUnit() {
        return drugUnit;
    }

    public void setDrugUnit(String drugUnit) {
        this.drugUnit = drugUnit;
    }

    public String getDrugTime() {
        return drugTime;
    }

    public void setDrugTime(String drugTime) {
        this.drugTime = drugTime;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public List<MedicContentBO> getTaskDrugRecords() {
        return taskDrugRecords;
    }
}
