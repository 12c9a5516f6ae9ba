/*
 * Mutable pair of a speed key and the average heart rate at that speed; both are doubles that
 * default to 0.0.
 */
package com.renvitia.inticaremr.bean;

/**
 * Average heart rate at one speed.
 */
public class SpeedAveHrBO {
    private double key;
    private double value;

    public double getKey() {
        return key;
    }

    public void setKey(double key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
