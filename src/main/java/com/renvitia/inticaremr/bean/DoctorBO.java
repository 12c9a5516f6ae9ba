/*
 * Read-only doctor profile: id, name, avatar, hospital, section, job title and main field. All are
 * strings with no setters, so the values can change only by reflection.
 */
package com.renvitia.inticaremr.bean;

/**
 * A doctor profile.
 */
public class DoctorBO {

    private String id;
    private String name;
    private String avatar;
    private String hospital;
    private String section;
    private String jobTitle;
    private String primaryField;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHospital() {
        return hospital;
    }

    public String getSection() {
        return section;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getPrimaryField() {
        return primaryField;
    }
}
