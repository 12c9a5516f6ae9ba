/*
 * Read-only reference to an uploaded file: its id and its path, both as strings.
 */
package com.renvitia.inticaremr.bean;

/**
 * An uploaded file.
 */
public class FileBO {

    private String id;
    private String filePath;

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }
}
