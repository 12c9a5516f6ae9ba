/*
 * Starts the six-minute walk test from the doctor flow. A tap on the start button reads the cached
 * IS_FIRST_TEST_SIX flag. While it is true, the consent screen opens. Otherwise the Bluetooth
 * device must be connected, the start status is pushed to the server with the cached family id and
 * the shared upload object's stress test info id, and the test screen replaces this one. The back
 * area just closes the screen.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.ReadSixInformedConsentActivity;
import com.renvitia.inticaremr.ui.activity.sixMinuteTest.SixMinuteTestActivity;

public class DoctorSixActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = DoctorSixActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctorsix;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText("6分钟步行试验");
        getView(R.id.start_sixtest).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.start_sixtest:
                // A missing key reads as true, so a fresh install is sent to the consent screen;
                // this class never writes the flag.
                boolean isFirst = CacheManager.getBoolean("IS_FIRST_TEST_SIX", true);
                if (isFirst) {
                    startActivity(ReadSixInformedConsentActivity.class);
                } else {
                    //判断设备是否被连接
                    if (!BlueManager.instance().isDeviceConnected()) {
                        // Returns without pushing the status or navigating, so the user stays on
                        // this screen until the device is connected.
                        Utils.showToast(mContext, R.string.warning_device_disconnected, Toast.LENGTH_SHORT);
                        return;
                    } else {
                        // The request is fire-and-forget: onSuccess does nothing and the test
                        // screen opens at once, without waiting for the server reply.
                        HttpUtils.getInstance().pushStartStatueToDoctor(new HttpCallBack<HttpResult>() {
                            @Override
                            public void onSuccess(HttpResult bean) {}
                        }, CacheManager.getString("FAMILY_ID", ""),
                            BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getStressTestInfoId());
                        // 已经同意过知情同意则进入，发送开始测试状态
                        startActivity(SixMinuteTestActivity.class);
                        finish();
                    }
                }
                break;
        }
    }
}
