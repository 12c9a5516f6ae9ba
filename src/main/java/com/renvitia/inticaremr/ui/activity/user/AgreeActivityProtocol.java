/*
 * Shows one agreement page in a WebView. setupViews sets up the WebView and its progress bar.
 * initialized() reads the "type" extra to pick the title and page path, then loads the page. The
 * back key steps through the page history before leaving, and onDestroy releases the WebView.
 */
package com.renvitia.inticaremr.ui.activity.user;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;

/**
 * 协议页面
 * Shows one agreement page chosen by the int extra "type": 3 the service agreement (MeFragment),
 * 4 the online doctor consultation agreement (AgreeDoctortocolActivity). The pages are the H5
 * agreement pages of Constant (fwxy = 服务协议, zxxy = 咨询协议) on Constant.H5_BASE.
 */
public class AgreeActivityProtocol extends BaseActivity {

    /**
     * Key of the int extra read in initialized(). A missing extra counts as TYPE_SERVICE.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_SERVICE = 3;
    public static final int TYPE_ADVISORY = 4;

    private WebView wv_protocol;
    private ProgressBar pb_protocol;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agree_protocol;
    }

    @Override
    protected void setupViews() {
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pb_protocol = getView(R.id.pb_protocol);
        wv_protocol = getView(R.id.wv_protocol);
        WebSettings webSettings = wv_protocol.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Text zoom is fixed at 100 percent, so the system font size does not rescale the page.
        webSettings.setTextZoom(100);
        wv_protocol.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView instead of going to another app.
                view.loadUrl(url);
                return true;
            }
        });
        wv_protocol.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_protocol.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again while a later page loads.
                pb_protocol.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void initialized() {
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SERVICE);
        String title;
        String path;
        switch (type) {
            case TYPE_ADVISORY:
                title = "大象医生在线咨询协议";
                path = Constant.ADVISORY;
                break;
            case TYPE_SERVICE:
            // Any type other than TYPE_ADVISORY falls through to the service agreement.
            default:
                title = "服务协议";
                path = Constant.RECOVERY;
                break;
        }
        ((TextView) getView(R.id.title_tv)).setText(title);
        wv_protocol.loadUrl(Constant.H5_BASE + path);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and closes the screen only when there is none left.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_protocol.canGoBack()) {
            wv_protocol.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (wv_protocol != null) {
            wv_protocol.destroy();
        }
        super.onDestroy();
    }
}
