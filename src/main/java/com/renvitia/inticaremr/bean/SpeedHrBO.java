/*
 * Pairs one double key with an array of Integer values; the setter keeps the caller's own array,
 * and elements may be null.
 */
package com.renvitia.inticaremr.bean;

public class SpeedHrBO {
    private double key;
    private Integer[] valueList;

    public double getKey() {
        return key;
    }

    public void setKey(double key) {
        this.key = key;
    }

    public Integer[] getValueList() {
        return valueList;
    }

    public void setValueList(Integer[] valueList) {
        this.valueList = valueList;
    }
}
