/*
 * Read-only view of the logged-in customer: account id, the linked family member id and profile
 * fields, phone number and two tokens.
 */
package com.renvitia.inticaremr.bean;

/**
 * The logged-in customer returned by login.
 */
public class CustomerBO {

    private String id;
    private String familyId;
    /**
     * Both tokens are stored as opaque strings; nothing here checks, expires or refreshes them.
     */
    private String shortToken;
    private String longToken;
    private String familyName;
    private String familyImg;
    /**
     * Weight, height, sex and birthday are strings, so callers must parse them into numbers or
     * dates.
     */
    private String weight;
    private String height;
    private String sex;
    private String birthday;
    private String telephone;

    public String getId() {
        return id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getShortToken() {
        return shortToken;
    }

    public String getLongToken() {
        return longToken;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFamilyImg() {
        return familyImg;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getTelephone() {
        return telephone;
    }
}
