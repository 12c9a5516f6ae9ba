/*
 * Holds a family member profile: id, name, avatar, sex, birthday, height, weight, telephone and a
 * main flag. Every value is a string. id and mainFlag have no setters, while the rest can be
 * edited in place.
 */
package com.renvitia.inticaremr.bean;

/**
 * A family member profile.
 */
public class FamilyMemberBO {

    private String id;
    private String familyName;
    private String familyImg;
    private String sex;
    private String birthday;
    /**
     * Height and weight are strings, so callers must parse them before doing arithmetic and must
     * handle null or empty values.
     */
    private String height;
    private String weight;
    private String telephone;
    /**
     * mainFlag is a string flag with no setter, so it can change only by reflection.
     */
    private String mainFlag;

    public String getId() {
        return id;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyImg() {
        return familyImg;
    }

    public void setFamilyImg(String familyImg) {
        this.familyImg = familyImg;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMainFlag() {
        return mainFlag;
    }

    /**
     * Lists most fields for logging but leaves out familyImg and telephone; a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "FamilyMemberBO{" +
                "id='" + id + '\'' +
                ", familyName='" + familyName + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", mainFlag='" + mainFlag + '\'' +
                '}';
    }
}
