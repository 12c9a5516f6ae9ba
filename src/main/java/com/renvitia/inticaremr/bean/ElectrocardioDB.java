/*
 * Local row pairing a numeric id with the JSON text of one ECG record until it is uploaded.
 */
package com.renvitia.inticaremr.bean;

/**
 * Local row holding an ECG record as JSON until it is uploaded.
 */
public class ElectrocardioDB {

    /**
     * A primitive long, so a new row's id is 0 rather than null.
     */
    private long id;
    private String ecgContent;

    public ElectrocardioDB(long id, String ecgContent) {
        this.id = id;
        this.ecgContent = ecgContent;
    }

    /**
     * The no-argument constructor lets a mapper create an empty row and then fill it through the
     * setters.
     */
    public ElectrocardioDB() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEcgContent() {
        return ecgContent;
    }

    public void setEcgContent(String ecgContent) {
        this.ecgContent = ecgContent;
    }
}
