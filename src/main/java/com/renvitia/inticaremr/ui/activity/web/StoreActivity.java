/*
 * Opens a mall page in BuyActivity's WebView and answers the page's EmBridge calls. setupViews
 * turns the "STORE" extra into a URL before BuyActivity reads it, then installs the Store bridge.
 * Bridge calls start payments, shares, phone calls and picture picks. Results come back by three
 * paths, an Alipay thread, a WeChat EventBus event and onActivityResult, and all reach the page
 * through callJs on the UI thread. The static orderId links a WeChat payment to its later answer.
 */
package com.renvitia.inticaremr.ui.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AlipayBean;
import com.renvitia.inticaremr.bean.VXBean;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商城页面
 * The mall WebView (BuyActivity's screen and layout activity__shop) opened at the page chosen by
 * the int extra "STORE", with the shop page's JS bridge "EmBridge": pay (Alipay / WeChat), share,
 * call, pick pictures and exit.
 */
public class StoreActivity extends BuyActivity {

    private static final String TAG = StoreActivity.class.getSimpleName();

    /**
     * Values of the STORE extra. Unknown values open the shop page.
     */
    public static final String EXTRA_STORE = "STORE";
    public static final int STORE_CART = 1;
    public static final int STORE_ORDER = 2;
    public static final int STORE_WALLET = 3;
    public static final int STORE_SHARE = 4;
    public static final int STORE_ADDRESS = 5;
    public static final int STORE_IDCARD = 6;
    public static final int STORE_SHOP = 7;

    /**
     * Request codes of emGetImg, as in ShopFragment: type 0 picks pictures, other types pick and
     * crop one ID-card side.
     */
    public static final int ALBUM = 4;
    public static final int CROP = 5;

    /**
     * Order of the payment started last from a store page; the WeChat pay answer (BaseResp, also
     * read by ShopFragment) is reported to the page for this order.
     */
    public static String orderId = "";

    private WebView wv_shop;

    @Override
    protected void setupViews() {
        // BuyActivity loads the "url" extra in initialized().
        getIntent().putExtra("url", storeUrl(getIntent().getIntExtra(EXTRA_STORE, STORE_SHOP)));
        super.setupViews();
        wv_shop = getView(R.id.wv_shop);
        WebSettings settings = wv_shop.getSettings();
        settings.setDomStorageEnabled(true);
        // Lets page scripts open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces BuyActivity's bridge of the same name; emExit is inherited from it.
        wv_shop.addJavascriptInterface(new Store(), "EmBridge");
    }

    /**
     * H5 page of a STORE value, with the short token and a time stamp as ShopFragment builds it.
     */
    static String storeUrl(int store) {
        String path;
        switch (store) {
            case STORE_CART:
                path = Constant.CART;
                break;
            case STORE_ORDER:
                path = Constant.ORDER;
                break;
            case STORE_WALLET:
                path = Constant.WALLET;
                break;
            case STORE_SHARE:
                path = Constant.SHARE;
                break;
            case STORE_ADDRESS:
                path = Constant.ADDRESS;
                break;
            case STORE_IDCARD:
                path = Constant.IDCARD;
                break;
            case STORE_SHOP:
            default:
                path = Constant.STORE;
                break;
        }
        // e.g. STORE_CART gives H5_BASE + CART + the short token + "?ts=" + the millisecond clock,
        // so each call builds a different URL.
        return Constant.H5_BASE + path + CacheManager.getString("SHORT_TOKEN", "")
                + "?ts=" + System.currentTimeMillis();
    }

    private void callJs(final String script) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bridge methods and the Alipay thread call in off the UI thread, so the script is
                // posted there. It is dropped once the activity is finishing.
                if (!isFinishing()) {
                    wv_shop.evaluateJavascript(script, null);
                }
            }
        });
    }

    private static String quote(String value) {
        // Escapes a value for a single-quoted JS string. Backslashes go first so the later escapes
        // are not doubled, then quotes and newlines are escaped and carriage returns dropped; null
        // becomes empty.
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "");
    }

    /**
     * Alipay status 9000 is reported as code 0, any other status as it is (ShopFragment.emPayResult).
     */
    private void emPayResult(String id, String code, String msg) {
        // Code "0" also counts as success, which is what onWxPayResult passes when errCode is 0.
        // Any other status, e.g. Alipay "6001", is passed on with its message.
        if ("9000".equals(code) || "0".equals(code)) {
            callJs("emPayResult('" + quote(id) + "', '0', '支付成功')");
        } else {
            callJs("emPayResult('" + quote(id) + "', '" + quote(code) + "', '" + quote(msg) + "')");
        }
    }

    /**
     * WeChat pay answer, posted on the EventBus by the WeChat pay callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResult(BaseResp resp) {
        // The order comes from the static orderId set by the last WeChat emStartPay.
        emPayResult(orderId, String.valueOf(resp.errCode), resp.errStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent sends nothing to the page.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        for (String base64 : pickedImages(this, requestCode, data)) {
            // Base64 text has no quotes or backslashes, so it goes in without quote(). There is
            // one emShowImg call per picture.
            callJs("emShowImg('" + base64 + "')");
        }
    }

    /**
     * The pictures an emGetImg pick (ALBUM: a bundle of paths) or crop (CROP: the data uri) handed
     * back, each as base64 JPEG for the page's emShowImg, scaled down to at most 1080 px.
     */
    public static List<String> pickedImages(Context context, int requestCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (requestCode == ALBUM) {
            Bundle bundle = data.getBundleExtra("ALBUM");
            ArrayList<String> paths = bundle != null ? bundle.getStringArrayList("ALBUM") : null;
            if (paths != null) {
                for (String path : paths) {
                    // Entries containing "://" are parsed as URIs; all others are treated as file
                    // paths.
                    uris.add(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        } else if (requestCode == CROP && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> images = new ArrayList<>();
        for (Uri uri : uris) {
            Bitmap bitmap = decode(context, uri, 1080);
            // A picture that cannot be read is skipped with a toast, and the rest still go to the
            // page.
            if (bitmap == null) {
                Utils.showToast(context, "图片读取失败", 0);
                continue;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compressed at JPEG quality 80. The bitmap is recycled once its bytes are out.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            bitmap.recycle();
            images.add(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        return images;
    }

    private static Bitmap decode(Context context, Uri uri, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "decode " + uri, e);
            return null;
        }
        int sample = 1;
        // Halves until the longer side fits, e.g. 4000x3000 tries 4000 and 2000 before 1000, so
        // sample 4 decodes to about 1000x750. When the first pass read no size the width is
        // negative, so the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The stream is opened again because the first pass consumed it.
        try (InputStream in = open(context, uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "decode " + uri, e);
            return null;
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            // file: URIs are read directly; other schemes go through the content resolver.
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            // A null stream becomes an IOException, so decode treats it like any read failure.
            throw new IOException("no stream for " + uri);
        }
        return in;
    }

    /**
     * JS bridge of the store pages (same methods as ShopFragment.Store); emExit comes from
     * BuyActivity's bridge.
     */
    public class Store extends androidToJs {

        @JavascriptInterface
        public void emShareTo(String target, String url, String imgUrl, String title, String description) {
            UMImage image = new UMImage(StoreActivity.this, imgUrl);
            image.compressStyle = UMImage.CompressStyle.QUALITY;
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(description);
            // Target "0" shares to a WeChat chat and "1" to WeChat Moments. Other values share
            // nothing.
            if ("0".equals(target)) {
                new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).share();
            } else if ("1".equals(target)) {
                new ShareAction(StoreActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).share();
            }
        }

        /**
         * type "0" Alipay (data = {orderId, data}), anything else WeChat (data = the PayReq fields
         * and orderId).
         */
        @JavascriptInterface
        public void emStartPay(String type, String data) {
            if ("0".equals(type)) {
                // orderId is stored before the payment starts. The thread reports the bean's own
                // order, so a later payment changing orderId does not affect this report.
                final AlipayBean alipayBean = new Gson().fromJson(data, AlipayBean.class);
                orderId = alipayBean.getOrderId();
                // PayTask must not run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> result = new PayTask(StoreActivity.this).payV2(alipayBean.getData(), true);
                        // emPayResult goes through callJs, which posts to the UI thread, so
                        // calling it from this background thread is fine.
                        emPayResult(alipayBean.getOrderId(), result.get("resultStatus"), result.get("memo"));
                    }
                }).start();
            } else {
                VXBean vxBean = new Gson().fromJson(data, VXBean.class);
                IWXAPI api = WXAPIFactory.createWXAPI(StoreActivity.this, vxBean.getAppid());
                api.registerApp(vxBean.getAppid());
                PayReq payReq = new PayReq();
                payReq.appId = vxBean.getAppid();
                payReq.partnerId = vxBean.getPartnerid();
                payReq.prepayId = vxBean.getPrepayid();
                payReq.packageValue = vxBean.getPackage();
                payReq.nonceStr = vxBean.getNoncestr();
                payReq.timeStamp = vxBean.getTimestamp();
                payReq.sign = vxBean.getSign();
                // The order is kept in the static field and in the cache under "ORDERID". The
                // payment answer arrives later through onWxPayResult.
                orderId = vxBean.getOrderId();
                CacheManager.addCache("ORDERID", vxBean.getOrderId());
                api.sendReq(payReq);
            }
        }

        @JavascriptInterface
        public void emCall(String telephone) {
            // An empty number is ignored.
            if (!TextUtils.isEmpty(telephone)) {
                Utils.call(StoreActivity.this, telephone);
            }
        }

        /**
         * type 0: up to total pictures from the album; other types: one ID-card side, cropped.
         */
        @JavascriptInterface
        public void emGetImg(int type, int total) {
            Intent intent = new Intent(StoreActivity.this, AlbumActivity.class);
            intent.putExtra("total", total);
            intent.putExtra("type", type);
            // The request code decides how onActivityResult reads the answer: ALBUM as a list of
            // paths, CROP as one URI.
            startActivityForResult(intent, type == 0 ? ALBUM : CROP);
        }
    }
}
