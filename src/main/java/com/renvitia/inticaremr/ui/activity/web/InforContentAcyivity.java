/*
 * Shows an article page in a WebView and lets the user share it. The launching intent supplies the
 * title, description, page url and picture url. initialized loads the page and starts a background
 * thread that downloads the picture into bitmap. The share button later passes that bitmap with
 * the text fields to ShareUtil. onDestroy tears down the WebView and interrupts the download
 * thread.
 */
package com.renvitia.inticaremr.ui.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.ShareUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.umeng.socialize.UMShareAPI;

/**
 * 文章详情
 *
 */
public class InforContentAcyivity extends BaseActivity implements View.OnClickListener {
    private WebView information_content;
    private String title;
    private String description;
    private String url;
    private String picUrl;
    /**
     * Written by the download thread and read by ShareWeb; it stays null until the download
     * finishes, so an early share passes null.
     */
    private Bitmap bitmap;
    private TextView title_tv, right_tv;

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title);
        title_tv.setText("心分享");
        right_tv = getView(R.id.right);
        right_tv.setText("分享");
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        information_content = getView(R.id.information_content);
        information_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

        });
        WebSettings webSettings = information_content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

    }

    @Override
    protected void initialized() {
        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        url = getIntent().getStringExtra("url");
        picUrl = getIntent().getStringExtra("picUrl");

        information_content.loadUrl(url);

        // The download runs off the main thread because it is network I/O.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = ImageUtils.downLoadBitmap(picUrl);
            }
        });
        thread.start();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_informationdetail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                this.finish();
                break;
            case R.id.right_layout:
                ShareWeb();
                break;
            default:
                break;
        }

    }

    /**
     * Held so onDestroy can interrupt the download; it is null before initialized and after
     * onDestroy.
     */
    Thread thread ;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and detaching before destroy() ensures no load or child view outlives the
        // activity.
        information_content.stopLoading();
        information_content.removeAllViews();
        information_content.destroy();
        if (thread != null) {
            try {
                // Interrupt only sets the thread's flag, so whether the download stops early
                // depends on ImageUtils.downLoadBitmap.
                thread.interrupt();
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can complete callbacks from the share screens it
        // opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享信息
     */
    private void ShareWeb() {
        // Without a url there is nothing to share, so a toast is shown instead.
        if (!TextUtils.isEmpty(url)) {
            ShareUtil.shareWeb(this, bitmap, url, title, description, false);
        } else {
            Utils.showToast(this, R.string.share_content_null, Toast.LENGTH_SHORT);
        }

    }
}
