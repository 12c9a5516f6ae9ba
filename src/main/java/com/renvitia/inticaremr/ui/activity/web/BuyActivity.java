/*
 * Hosts a remote shop page in a WebView, with the address taken from the launching intent's "url"
 * extra. setupViews configures the WebView and registers a JavaScript bridge, and initialized
 * loads the page. The page can close the activity through the bridge, and the hardware back key
 * walks the WebView history before it leaves.
 */
package com.renvitia.inticaremr.ui.activity.web;

import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

/**
 * 商城
 */
public class BuyActivity extends BaseActivity {
    private WebView wv_shop;

    @Override
    protected void setupViews() {
        wv_shop = (WebView) this.getView(R.id.wv_shop);
        WebSettings webSettings = wv_shop.getSettings();
        webSettings.setJavaScriptEnabled(true);//打开JavaScript支持
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        wv_shop.getSettings().setLoadsImagesAutomatically(true);
        String ua = webSettings.getUserAgentString();
        // The marker is appended with no separator, so the page sees the stock agent string
        // followed directly by it.
        webSettings.setUserAgentString( ua + "renvitiaMedicalAndroid");
        // Page script reaches androidToJs as EmBridge; calling EmBridge.emExit() closes this
        // activity.
        wv_shop.addJavascriptInterface(new androidToJs(), "EmBridge");
    }

    @Override
    protected void initialized() {
        String url = this.getIntent().getStringExtra("url");
        wv_shop.loadUrl(url);
        wv_shop.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links keep loading inside this WebView rather than opening another app.
                view.loadUrl(url);
                return true;
            }
        });//设置WebViewClient

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while one exists; only on the first page does it reach
        // the default handling and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_shop.canGoBack()) {
            wv_shop.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity__shop;
    }

    /**
     * 和Js交互的js桥
     */
    public class androidToJs {
        @JavascriptInterface
        public void emExit() {
            finish();
        }

    };
}
