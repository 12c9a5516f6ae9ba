/*
 * Holds one message of a question thread: type, text, date text, an optional picture URL and the
 * answering doctor, plus a bitmap that is only attached locally.
 */
package com.renvitia.inticaremr.bean;

import android.graphics.Bitmap;

/**
 * One message of a question thread; bitmap is a local picture that Gson skips.
 */
public class AskAndAnswersBO {

    private String type;
    private String content;
    private String dateString;
    private String picUrl;
    private DoctorBO doctor;
    /**
     * transient keeps the bitmap out of Java serialization, and Gson skips transient fields by
     * default, so it is never sent or read back.
     */
    private transient Bitmap bitmap;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * picUrl and doctor have no setters, so once built they can change only by reflection.
     */
    public String getPicUrl() {
        return picUrl;
    }

    public DoctorBO getDoctor() {
        return doctor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
