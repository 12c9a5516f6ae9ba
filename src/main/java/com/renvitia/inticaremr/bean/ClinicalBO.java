/*
 * Read-only holder for the name of one clinical condition.
 */
package com.renvitia.inticaremr.bean;

/**
 * One clinical condition.
 */
public class ClinicalBO {

    private String name;

    public String getName() {
        return name;
    }
}
