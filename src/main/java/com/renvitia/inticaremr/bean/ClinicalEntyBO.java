/*
 * Read-only group of ClinicalBO conditions under one type name; getClinical returns the stored
 * list itself, so edits show through.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * A group of clinical conditions under one type name.
 */
public class ClinicalEntyBO {

    private String typeName;
    private List<ClinicalBO> clinical;

    public String getTypeName() {
        return typeName;
    }

    public List<ClinicalBO> getClinical() {
        return clinical;
    }
}
