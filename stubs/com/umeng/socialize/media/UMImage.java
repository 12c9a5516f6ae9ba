/*
 * Stand-in for com.umeng.socialize.media.UMImage of the UMeng share SDK (not served by any public
 * registry). Written from the app's callers; not the SDK's code.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A picture to share, given by URL, app resource or bitmap.
 */
public class UMImage {

    /**
     * How a too large picture is made smaller: by scaling it down or by lowering its JPEG quality.
     */
    public enum CompressStyle {
        SCALE,
        QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final String url;
    private final int resId;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
        this.bitmap = null;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.resId = 0;
        this.bitmap = bitmap;
    }

    /**
     * The picture's URL, or null for a resource or bitmap picture.
     */
    public String toUrl() {
        return url;
    }

    /**
     * The resource id, or 0 when the picture is not a resource.
     */
    public int getResId() {
        return resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
