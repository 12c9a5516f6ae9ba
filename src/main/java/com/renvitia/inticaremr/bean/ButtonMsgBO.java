/*
 * Read-only holder for one assistant button: id, label text, target URL, a payload string and an
 * optional information article.
 */
package com.renvitia.inticaremr.bean;

/**
 * One action button of a health assistant message; data is a JSON string.
 */
public class ButtonMsgBO {

    private String id;
    private String content;
    private String url;
    /**
     * Kept as raw JSON text; callers parse it themselves and must handle null.
     */
    private String data;
    private InformationEntyBO information;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public InformationEntyBO getInformation() {
        return information;
    }
}
