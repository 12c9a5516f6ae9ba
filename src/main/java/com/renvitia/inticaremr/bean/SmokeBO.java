/*
 * Holds one answer for a family member: the reply level it belongs to and the option text chosen.
 * All three values are strings that stay null until set, with plain accessors and a toString that
 * puts each value in quotes.
 */
package com.renvitia.inticaremr.bean;

public class SmokeBO {
    private String familyId;
    private String relyLevel;//回答层级
    private String content;//选项内容

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getRelyLevel() {
        return relyLevel;
    }

    public void setRelyLevel(String relyLevel) {
        this.relyLevel = relyLevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SmokeBO{" +
                "familyId='" + familyId + '\'' +
                ", relyLevel='" + relyLevel + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
