/*
 * Read-only push message: title, content, date and type strings, a question id and an unread
 * count.
 */
package com.renvitia.inticaremr.bean;

/**
 * One push message.
 */
public class PushBO {

    private String pushTitle;
    private String pushContent;
    private String pushDate;
    private String pushType;
    private String questionId;
    /**
     * A primitive int, so a missing count reads as 0.
     */
    private int unread;

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushDate() {
        return pushDate;
    }

    public String getPushType() {
        return pushType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getUnread() {
        return unread;
    }
}
