/*
 * Mutable holder for one disease event found by the ECG algorithm: its name, type, position, time
 * text and an extra result string.
 */
package com.renvitia.inticaremr.bean;

/**
 * One disease event found by the ECG algorithm.
 */
public class DiseaseBO {

    private String name;
    private String resultExpand;
    /**
     * The type is a DiseaseTypeBO object here, unlike EcgDisease, which keeps it as an int.
     */
    private DiseaseTypeBO type;
    /**
     * A primitive int, so an event that is never given a position reads as 0.
     */
    private int position;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResultExpand(String resultExpand) {
        this.resultExpand = resultExpand;
    }

    public DiseaseTypeBO getType() {
        return type;
    }

    public void setType(DiseaseTypeBO type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
