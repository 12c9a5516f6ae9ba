package com.renvitia.inticaremr.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Loads camera and album photos for upload at a bounded size: sub-sampled so the longer side
 * stays near 1280 px, decoded as RGB_565 (half the memory of ARGB_8888) and turned upright by the
 * EXIF orientation.
 */
public class UploadPhotoUtil {

    private static final String TAG = UploadPhotoUtil.class.getSimpleName();

    /**
     * Longest side aimed at; a 4000 x 3000 photo is sub-sampled by 2 to 2000 x 1500 and then
     * scaled to 1280 x 960.
     */
    private static final int MAX_SIDE = 1280;

    private static UploadPhotoUtil instance;

    private UploadPhotoUtil() {
    }

    public static synchronized UploadPhotoUtil getInstance() {
        if (instance == null) {
            instance = new UploadPhotoUtil();
        }
        return instance;
    }

    /**
     * Decodes the photo file small and upright. Returns null for an empty path or a file that
     * cannot be decoded.
     */
    public Bitmap trasformToZoomBitmapAndLessMemory(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            HiLog.e(TAG, "无法读取图片：" + path);
            return null;
        }
        int sample = 1;
        int longer = Math.max(options.outWidth, options.outHeight);
        while (longer / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            HiLog.e(TAG, "图片解码失败：" + path);
            return null;
        }
        bitmap = ImageUtils.ratio(bitmap, MAX_SIDE, MAX_SIDE);
        return ImageUtils.rotate(bitmap, ImageUtils.readPictureDegree(path));
    }
}
