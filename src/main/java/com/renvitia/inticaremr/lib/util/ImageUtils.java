package com.renvitia.inticaremr.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.lib.define.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static bitmap helpers: down-sampled decoding of picked photos, scaling before upload, and a
 * local store of named pictures (avatars by family id, upload temp files) under the app's image
 * folder. Failures are logged and turned into null.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Longest side a "small" bitmap is decoded to; the picture is only sub-sampled by powers of
     * two, so the result lies between this and twice this size.
     */
    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    /**
     * Downloads and decodes the picture at url. Blocking: call it off the main thread.
     */
    public static Bitmap downLoadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setDoInput(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                HiLog.e(TAG, "图片下载失败：" + connection.getResponseCode() + " " + url);
                return null;
            }
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            HiLog.e(TAG, "图片下载失败：" + e.getMessage(), e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The picture saved earlier by saveBitmap under the same name, or null when there is none.
     */
    public static Bitmap getBitmap(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(imageDir(), name + ".jpg");
        if (!file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Decodes the picture file sub-sampled to about 480 x 800 and turned upright by its EXIF
     * orientation. Returns null when the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            HiLog.e(TAG, "图片解码失败：" + filePath);
            return null;
        }
        return rotate(bitmap, readPictureDegree(filePath));
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, until it fits into pixelW x pixelH. A
     * bitmap that already fits is returned as it is. Example: 1920 x 1080 with 960, 1080 gives
     * 960 x 540.
     */
    public static Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        float scale = Math.min(pixelW / width, pixelH / height);
        if (scale >= 1f || scale <= 0f) {
            return image;
        }
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
    }

    /**
     * Writes the bitmap as JPEG to the image folder under name (an existing file of that name is
     * replaced) and returns the file's path, or null when nothing could be written.
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(imageDir(), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            HiLog.e(TAG, "图片保存失败：" + e.getMessage(), e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Largest power of two that keeps the decoded picture at least reqWidth x reqHeight.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Rotation in degrees that the EXIF orientation of the file asks for (0 when there is none).
     */
    static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            HiLog.e(TAG, "读取图片方向失败：" + e.getMessage());
            return 0;
        }
    }

    static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The app's own picture folder: external app files when available, else internal files, and
     * the shared inticareMR folder before the application is created.
     */
    private static File imageDir() {
        Context context = InticareMRApplication.getContext();
        File dir;
        if (context != null) {
            dir = context.getExternalFilesDir("image");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "image");
            }
        } else {
            dir = new File(Constant.SOFT_PATH, "image");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            HiLog.e(TAG, "无法创建图片目录：" + dir.getAbsolutePath());
        }
        return dir;
    }
}
