/*
 * Stand-in for com.umeng.socialize.ShareAction of the UMeng share SDK (not served by any public
 * registry). Written from the app's callers; not the SDK's code. Nothing reaches WeChat and no
 * network work is done: share() records what it would share in a list that can be read back
 * (getShareRecords) and then answers the listener.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One share: a platform and a web page or picture, then share().
 */
public class ShareAction {

    private static final String TAG = "ShareAction";

    private static final List<Record> RECORDS = new ArrayList<>();

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        this.image = null;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        this.web = null;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Records the share and answers the listener with onStart and onResult, or with onError when
     * the platform or the content is missing.
     */
    public void share() {
        if (platform == null || (web == null && image == null)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform == null ? "no platform set" : "nothing to share"));
            }
            return;
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        Record record = web != null
                ? new Record(platform, web.toUrl(), web.getTitle(), web.getDescription())
                : new Record(platform, image.toUrl(), null, null);
        synchronized (RECORDS) {
            RECORDS.add(record);
        }
        Log.d(TAG, "share from " + (activity != null ? activity.getClass().getSimpleName() : "null") + ": " + record);
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    /**
     * Stand-in only: every share of this run, oldest first.
     */
    public static List<Record> getShareRecords() {
        synchronized (RECORDS) {
            return Collections.unmodifiableList(new ArrayList<>(RECORDS));
        }
    }

    /**
     * Stand-in only: forgets the recorded shares.
     */
    public static void clearShareRecords() {
        synchronized (RECORDS) {
            RECORDS.clear();
        }
    }

    /**
     * What one share() would have sent. url is the page's URL, or the picture's URL for a
     * picture (null for a resource or bitmap picture); title and description are null for a
     * picture.
     */
    public static final class Record {
        public final SHARE_MEDIA platform;
        public final String url;
        public final String title;
        public final String description;

        Record(SHARE_MEDIA platform, String url, String title, String description) {
            this.platform = platform;
            this.url = url;
            this.title = title;
            this.description = description;
        }

        @Override
        public String toString() {
            return platform + " " + url + " \"" + title + "\" \"" + description + "\"";
        }
    }
}
