/*
 * Opens an online consultation site in a WebView and identifies the user with details read from
 * CacheManager. setupViews installs a WebViewClient that routes links and sets up the WebView, and
 * initialized builds the signed query and loads it. Payment-app schemes are handed to other apps.
 * One payment host is loaded with an extra Referer header, and every other link stays in this
 * WebView.
 */
package com.renvitia.inticaremr.ui.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线问诊页面
 */
public class ConsultingActivity extends BaseActivity implements View.OnClickListener {
    private WebView consulting;
    private TextView title_tv;
    /**
     * Base address only; initialized appends the query string.
     */
    private static final String URL = "https://open.iiyi.com/kw";

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title);
        title_tv.setText(R.string.title_consulting);
        getView(R.id.left_layout).setOnClickListener(this);

        consulting = getView(R.id.consulting);

        consulting.setWebViewClient(new WebViewClient() {
            // Sent as the Referer header only for pages on the payment host checked below.
            String referer = "https://open.iiyi.com/";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // These schemes cannot load in a WebView, so they go out as an ACTION_VIEW
                    // intent. If no installed app accepts it, startActivity throws, and returning
                    // false leaves the WebView to handle the link.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // A substring match, so this host anywhere in the URL, even inside a query
                // parameter, gets the header.
                if (url.contains("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });
        WebSettings webSettings = consulting.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Cached copies are used whenever present, even stale ones; the network is used only on a
        // miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Fixing zoom at 100 stops the system font-size setting from scaling the page text.
        webSettings.setTextZoom(100);
    }

    @Override
    protected void initialized() {
        // Empty when no username is cached, and the query is still built with an empty tel.
        String phone = CacheManager.getString("username", "");
        // sn is the MD5 of the phone followed by a fixed suffix, so it changes whenever the phone
        // does.
        String sn = Utils.getMD5(phone + "SN_SALT_PLACEHOLDER");
        // Only "M" maps to "1"; any other value, including a missing one, becomes "2".
        String sex = CacheManager.getString("SEX", "").equals("M") ? "1" : "2";
        // Values are appended unencoded. For example, phone 13800000000, sex "M" and age 40 give
        // ?f=eleph&tel=13800000000&sn=<md5>&sex=1&age=40.
        String query = "?f=eleph&tel=" + phone + "&sn=" + sn + "&sex=" + sex + "&age=" + Utils.calcAge();
        String url = URL + query;
        consulting.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consulting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and closes the activity only from the first
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (consulting.canGoBack()) {
                consulting.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
