/*
 * Pairs a numeric id with a content string; set both at once through the two-argument constructor
 * or one at a time through the setters.
 */
package com.renvitia.inticaremr.bean;

public class SportDB {
    private long id;//唯一标识
    private String sportContent;//运动项目类型

    public SportDB(long id, String sportContent) {
        this.id = id;
        this.sportContent = sportContent;
    }

    /**
     * Leaves id at 0 and sportContent null until the setters run.
     */
    public SportDB() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSportContent() {
        return sportContent;
    }

    public void setSportContent(String sportContent) {
        this.sportContent = sportContent;
    }
}
