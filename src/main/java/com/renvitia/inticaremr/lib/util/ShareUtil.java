package com.renvitia.inticaremr.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a picture or a web page to WeChat through the UMeng share API, in the same way as the
 * shop page does: an UMImage or an UMWeb with thumbnail, title and description, handed to a
 * ShareAction for one platform. The last argument of every method picks the platform: true shares
 * to WeChat Moments, false to a WeChat chat. Every caller passes its Activity as the context.
 */
public class ShareUtil {

    private static final String TAG = ShareUtil.class.getSimpleName();

    /**
     * Shares the picture at an http(s) URL.
     */
    public static void shareImage(Context context, String imageUrl, boolean toCircle) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        share(context, new UMImage(context, imageUrl), toCircle);
    }

    /**
     * Shares a drawable or mipmap resource of the app.
     */
    public static void shareImage(Context context, int imageRes, boolean toCircle) {
        share(context, new UMImage(context, imageRes), toCircle);
    }

    /**
     * Shares a bitmap, for example a screenshot. A null bitmap (a failed screenshot) is not
     * shared.
     */
    public static void shareImage(Context context, Bitmap bitmap, boolean toCircle) {
        if (bitmap == null) {
            HiLog.e(TAG, "分享图片为空");
            return;
        }
        share(context, new UMImage(context, bitmap), toCircle);
    }

    /**
     * Shares a web page with a resource thumbnail.
     */
    public static void shareWeb(Context context, int thumbRes, String url, String title, String description, boolean toCircle) {
        shareWeb(context, new UMImage(context, thumbRes), url, title, description, toCircle);
    }

    /**
     * Shares a web page with a bitmap thumbnail; a null bitmap (not loaded yet) shares the page
     * without a thumbnail.
     */
    public static void shareWeb(Context context, Bitmap thumb, String url, String title, String description, boolean toCircle) {
        shareWeb(context, thumb != null ? new UMImage(context, thumb) : null, url, title, description, toCircle);
    }

    private static void shareWeb(Context context, UMImage thumb, String url, String title, String description, boolean toCircle) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if (thumb != null) {
            thumb.compressStyle = UMImage.CompressStyle.QUALITY;
            web.setThumb(thumb);
        }
        web.setDescription(description);
        shareAction(context, toCircle).withMedia(web).share();
    }

    private static void share(Context context, UMImage image, boolean toCircle) {
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        shareAction(context, toCircle).withMedia(image).share();
    }

    private static ShareAction shareAction(final Context context, boolean toCircle) {
        return new ShareAction((Activity) context)
                .setPlatform(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        HiLog.i(TAG, "开始分享：" + platform);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        HiLog.i(TAG, "分享完成：" + platform);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        HiLog.e(TAG, "分享失败：" + platform + " " + (t != null ? t.getMessage() : ""));
                        Utils.showToast(context, "分享失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        HiLog.i(TAG, "取消分享：" + platform);
                    }
                });
    }
}
