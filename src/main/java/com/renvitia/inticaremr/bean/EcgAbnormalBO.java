/*
 * Read-only count of one abnormal ECG finding; total is kept as a string, not a number.
 */
package com.renvitia.inticaremr.bean;

/**
 * Count of one abnormal ECG finding.
 */
public class EcgAbnormalBO {

    private String name;
    private String total;

    public String getName() {
        return name;
    }

    public String getTotal() {
        return total;
    }
}
