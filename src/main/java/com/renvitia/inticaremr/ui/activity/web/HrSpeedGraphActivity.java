/*
 * Shows a heart-rate and speed graph drawn by a bundled HTML page, fed with data fetched for one
 * sport record. The activity loads the local page and exposes a "cloud" JavaScript object to it.
 * The page asks for the record id through that object and asks native code to run the request. The
 * result is sent back to the page as JSON by calling its getResult function.
 */
package com.renvitia.inticaremr.ui.activity.web;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.result.HrSpeedResult;
import com.google.gson.Gson;

public class HrSpeedGraphActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the page's console output, which is forwarded to logcat.
     */
    private String TAG = HrSpeedGraphActivity.class.getSimpleName();
    private TextView title_tv;
    private WebView webView;

    /**
     * Set in initialized from the "sportId" extra; a page call made before that sees null.
     */
    private String sportId;

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title);
        title_tv.setText(R.string.text_hr_speed);
        webView = getView(R.id.wv_hr_speed);

        getView(R.id.left_layout).setOnClickListener(this);

        webView.requestFocus();
        // Relies on the page defining getResult, which httpReq calls with the response.
        webView.loadUrl("file:///android_asset/HeartStep.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new JsInterface(), "cloud");
    }

    @Override
    protected void initialized () {
        Intent intent = getIntent();
        sportId = intent.getStringExtra("sportId");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Only logs the page's console output; the message still goes to the default
                // handling.
                Log.d(TAG, cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return super.onConsoleMessage(cm);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hr_speed_graph;
    }

    /**
     * Exposed to the page as window.cloud; its methods are called from page script, not from
     * native code.
     */
    public class JsInterface {

        @JavascriptInterface
        public String getSportId() {
            return  sportId;
        }

        @JavascriptInterface
        public void httpReq() {
            // The request is keyed by the current sportId, so a null id is passed through as is.
            HttpUtils.getInstance(mContext).hrSpeedGraph(new HttpCallBack<HrSpeedResult>() {
                @Override
                public void onSuccess(HrSpeedResult result) {
                    String resultStr = new Gson().toJson(result);
                    // The Gson output is a JSON object literal, so it serves directly as the
                    // argument of getResult.
                    webView.loadUrl("javascript:getResult(" + resultStr + ")");
                }
            }, sportId);
        }

    }
}
