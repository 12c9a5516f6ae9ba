/*
 * Read-only banner item: title, subtitle, target URL and picture URL, all strings with no setters.
 */
package com.renvitia.inticaremr.bean;

/**
 * One banner item.
 */
public class WheelBO {

    private String title;
    private String subtitle;
    private String url;
    private String picUrl;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
