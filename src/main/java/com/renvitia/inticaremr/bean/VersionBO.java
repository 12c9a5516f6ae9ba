/*
 * Read-only latest-version info: an int code, the version name, a release note, a download URL and
 * a force flag.
 */
package com.renvitia.inticaremr.bean;

/**
 * The latest app version; force 1 means the update is forced.
 */
public class VersionBO {

    /**
     * An int, so it can be compared numerically with the installed version code.
     */
    private int versionCode;
    private String version;
    private String note;
    private String url;
    /**
     * An int that reads as 0 when absent; only 1 marks a forced update.
     */
    private int force;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getUrl() {
        return url;
    }

    public int getForce() {
        return force;
    }
}
