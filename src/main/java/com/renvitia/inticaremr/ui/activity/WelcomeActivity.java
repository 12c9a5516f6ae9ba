/*
 * Shows a splash screen and, after a delay, routes the user by cached state. The routes are the
 * guide on first launch, profile completion for an incomplete main account, the main screen after
 * a short-token refresh, or the login screen when the refresh fails. Each route starts one
 * activity and finishes this one. setupViews posts the delayed run, while initialized separately
 * asks the push service to drop the stored alias.
 */
package com.renvitia.inticaremr.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.ShortTokenResult;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.user.CompleteUserInfo;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends BaseActivity implements Runnable {

    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupViews() {
        Handler handler = new Handler();
        // When another activity already sits below this one in its task, the splash closes at once
        // and no routing is scheduled.
        if (!isTaskRoot()) {
            finish();
        } else {
            // The Handler is created on the main thread here, so run executes there 2500 ms later.
            handler.postDelayed(this, 2500);
        }
    }

    @Override
    protected void initialized() {
        HiLog.i(TAG,"启动删除JPush");
        // The alias sequence number comes from cache key "ALIAS", falling back to 1.
        JPushInterface.deleteAlias(this, CacheManager.getInt("ALIAS", 1));
    }

    @Override
    public void run() {
        // Is first launch ?
        if (CacheManager.getBoolean("IS_FIRST", true)) {
            HiLog.i(TAG,"首次打开软件");
            // IS_FIRST is cleared before leaving, so the next launch skips this branch.
            CacheManager.addCache(new String[]{"IS_FIRST"}, new Object[]{false});
            startActivity(GuideActivity.class);
            finish();
        } else {
            final String longToken = CacheManager.getString("LONG_TOKEN", "");
            // A session counts only when IS_LOGIN is true and LONG_TOKEN is non-empty.
            if (CacheManager.getBoolean("IS_LOGIN", false) && !TextUtils.isEmpty(longToken)) {
                // For the main account (IS_MAIN, read as true when absent), any empty profile
                // field sends the user to CompleteUserInfo before any token request.
                if (CacheManager.getBoolean("IS_MAIN", true) && (TextUtils.isEmpty(CacheManager.getString("FAMILY_NAME", "")) ||
                        TextUtils.isEmpty(CacheManager.getString("WEIGHT", "0")) ||
                        TextUtils.isEmpty(CacheManager.getString("HEIGHT", "0")) ||
                        TextUtils.isEmpty(CacheManager.getString("SEX", "M")) ||
                        TextUtils.isEmpty(CacheManager.getString("BIRTH", "")))) {
                    HiLog.i(TAG,"主账号已经登录，信息不完整");
                    startActivity(CompleteUserInfo.class);
                    finish();
                } else {
                    HiLog.i(TAG,"检测到用户登陆过，启动刷新Token");
                    // The long token is the request's last argument. Every outcome below finishes
                    // this activity, so one next screen opens.
                    HttpUtils.getInstance().getShortToken(new Callback<ShortTokenResult>() {
                        @Override
                        public void onResponse(Call<ShortTokenResult> call, Response<ShortTokenResult> response) {
                            if (response.code() == 200) {
                                // HTTP 200 alone is not success; the body's own code must also be
                                // 0.
                                if (response.body().getCode() == 0) {
                                    // Get short token ok !
                                    if (response.body().getData() != null) {
                                        // SHORT_TOKEN is only overwritten when data is present,
                                        // but the main screen opens either way.
                                        CacheManager.addCache(new String[]{"SHORT_TOKEN"},
                                                new Object[]{response.body().getData().getShortToken()});
                                    }
                                    HiLog.i(TAG,"读取到短Token");
                                    startActivity(InticareMActivity.class);
                                    finish();
                                } else {
                                    // Get short token failed !
                                    HiLog.e(TAG,"获取Token失败：" + response.body().getMsg());
                                    Utils.showToast(getApplicationContext(), response.body().getMsg()
                                    , Toast.LENGTH_SHORT);
                                    startActivity(LoginActivity.class);
                                    finish();
                                }
                            } else {
                                // Get short token request failed !
                                HiLog.e(TAG,"获取Token接口失败：" + response.code());
                                // A non-200 reply may carry no parsed body, and then the fixed
                                // connection-failure text is shown.
                                if (response.body() == null) {
                                    Utils.showToast(getApplicationContext(), R.string
                                            .tip_mtalk_connect_failed, Toast.LENGTH_SHORT);
                                } else {
                                    Utils.showToast(getApplicationContext(), response.body().getMsg(),
                                            Toast.LENGTH_SHORT);
                                }
                                startActivity(LoginActivity.class);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ShortTokenResult> call, Throwable t) {
                            HiLog.e(TAG,"获取Token接口失败：" + t);
                            Utils.showToast(getApplicationContext(), R.string
                                    .tip_mtalk_connect_failed, Toast.LENGTH_SHORT);
                            startActivity(LoginActivity.class);
                            finish();
                        }
                    }, longToken);
                }
            } else {
                // Never logged in, cleaning the token and go.
                HiLog.i(TAG,"从未登录过:" + longToken);
                // IS_LOGIN is removed too, so a true IS_LOGIN with an empty LONG_TOKEN is also
                // reset here.
                CacheManager.remove("IS_LOGIN");
                CacheManager.remove("SHORT_TOKEN");
                CacheManager.remove("LONG_TOKEN");
                startActivity(InticareMActivity.class);
                finish();
            }
        }
    }
}
