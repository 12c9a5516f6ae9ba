/*
 * Receives the WeChat payment result through the SDK and republishes it on EventBus, closing
 * itself right after, so the screen never shows content. Both a first start and a later intent go
 * through handleIntent, which calls back onReq or onResp.
 */
package com.renvitia.inticaremr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvitia.inticaremr.lib.define.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat pay callback: WeChat starts this screen with the payment's answer, which is posted on the
 * EventBus for the pay pages (ShopFragment, StoreActivity).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APPID);
        // handleIntent returns false for an intent the SDK does not take, and the screen closes
        // without posting anything.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in line with the one just handled.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are not acted on; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Subscribers for the response's type receive it; the screen closes whether or not any is
        // registered.
        EventBus.getDefault().post(resp);
        finish();
    }
}
