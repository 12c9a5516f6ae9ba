/*
 * Shows the informed-consent page for the six-minute test and, when the user agrees, starts the
 * test. On initialization it clears the cached first-test flag, so the flag is cleared as soon as
 * the page is opened. Agreeing works only with a connected device: it notifies the doctor and
 * opens the test screen; otherwise it shows a warning toast.
 */
package com.renvitia.inticaremr.ui.activity.sixMinuteTest;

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

// 弹出六分钟知情同意书
public class ReadSixInformedConsentActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText(R.string.title_read_informed_consent);
        getView(R.id.tv_agree).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        // The flag is cleared on opening, whether or not the user agrees later.
        CacheManager.addCache(new String[]{"IS_FIRST_TEST_SIX"}, new Object[]{false});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_informed_consent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.tv_agree:
                // 通知医生开始测试，并进入六分钟试验
                if (BlueManager.instance().isDeviceConnected()) {
                    HttpUtils.getInstance().pushStartStatueToDoctor(new HttpCallBack<HttpResult>() {
                        @Override
                        public void onSuccess(HttpResult result) {
                            finish();
                        }
                    }, CacheManager.getString("FAMILY_ID", ""), BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getStressTestInfoId());
                    // The test screen opens at once without waiting for the doctor notification to
                    // finish, and this page closes right after.
                    startActivity(SixMinuteTestActivity.class);
                    finish();
                } else {
                    Utils.showToast(mContext,R.string.warning_device_disconnected, Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
