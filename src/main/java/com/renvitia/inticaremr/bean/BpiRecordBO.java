/*
 * Holds one reading as a date string, a time string, two int values, a drug status and a family
 * id, with plain accessors that store exactly what they receive.
 */
package com.renvitia.inticaremr.bean;

public class BpiRecordBO {

    private String date;

    private String time;
    /**
     * Both values are ints that start at 0, and no check keeps one above the other or within any
     * range.
     */
    private int hypertensionValue;
    private int hypotensionValue;
    private String drugStatus;
    /**
     * Capitalized field; setDatafirst assigns it through its bare name, which works because the
     * parameter is the lowercase datafirst.
     */
    private String Datafirst;
    private String familyId;
    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDrugStatus() {
        return drugStatus;
    }

    public void setDrugStatus(String drugStatus) {
        this.drugStatus = drugStatus;
    }

    public int getHypertensionValue() {
        return hypertensionValue;
    }

    public void setHypertensionValue(int hypertensionValue) {
        this.hypertensionValue = hypertensionValue;
    }

    public int getHypotensionValue() {
        return hypotensionValue;
    }

    public void setHypotensionValue(int hypotensionValue) {
        this.hypotensionValue = hypotensionValue;
    }

    public String getDatafirst() {
        return Datafirst;
    }

    public void setDatafirst(String datafirst) {
        Datafirst = datafirst;
    }

}
