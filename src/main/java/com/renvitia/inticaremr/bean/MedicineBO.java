/*
 * A medicine name and its dose unit. It is Serializable, so it can be put into an Intent or Bundle
 * as an extra.
 */
package com.renvitia.inticaremr.bean;

import java.io.Serializable;

/**
 * A medicine and its dose unit.
 */
public class MedicineBO implements Serializable {

    private String name;
    private String unit;

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
