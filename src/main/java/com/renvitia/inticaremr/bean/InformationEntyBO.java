/*
 * Read-only information article: title, description, link URL, picture URL and upload time text.
 */
package com.renvitia.inticaremr.bean;

/**
 * An information article.
 */
public class InformationEntyBO {

    private String title;
    private String description;
    private String url;
    private String picUrl;
    private String uploadTime;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    /**
     * Prints every field in a fixed order for logging; null fields print as null and long
     * descriptions are not shortened.
     */
    @Override
    public String toString() {
        return "InformationEntyBO{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                '}';
    }
}
