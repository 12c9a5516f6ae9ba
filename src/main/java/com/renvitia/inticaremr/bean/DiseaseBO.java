package com.renvitia.inticaremr.bean;

/**
 * One disease event found by the ECG algorithm.
 */
public class DiseaseBO {

    private String name;
    private String resultExpand;
    private DiseaseTypeBO type;
    private int position;
    private String time;

    public void setName(String name) {
        this.name = name;
    }

    public void setResultExpand(String resultExpand) {
        this.resultExpand = resultExpand;
    }

    public void setType(DiseaseTypeBO type) {
        this.type = type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
