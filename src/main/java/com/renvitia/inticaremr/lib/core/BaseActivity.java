/*
 * Base class for the app's screens. onCreate sets up a title-less window with a white status bar
 * and dark icons and inflates the subclass layout. It then registers the activity with the
 * application list, EventBus and the shared BaseHandler broadcast list before calling setupViews
 * and initialized. Messages sent to the shared handler arrive in handleMsg, which subclasses
 * override. A logout event clears cached login data and opens LoginActivity, and HTTP errors close
 * the loading dialog. onDestroy undoes the EventBus and handler registrations, and finish removes
 * the activity from the application list.
 */
package com.renvitia.inticaremr.lib.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.eventbus.EventError;
import com.renvitia.inticaremr.lib.eventbus.EventExit;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    public Context mContext;
    private Dialog mLoadingDialog;


    /**
     * Because dispatchMessage itself is replaced, every message, including one posted with a
     * Runnable, goes to handleMsg; handleMessage and the Runnable are not called.
     */
    protected BaseHandler handler = new BaseHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            handleMsg(msg);
        }
    };

    protected void handleMsg(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, which is why this
        // call and initWindow come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWindow();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Making scaledDensity equal to density drops the user's font scale, so sp sizes render
        // like dp sizes.
        dm.scaledDensity = dm.density;

        int id = getLayoutId();
        // A subclass that returns 0 gets no layout and skips everything below: mContext stays null
        // and no application-list, EventBus or handler registration happens, yet onDestroy still
        // runs its unregister steps.
        if (0 == id) {
            return;
        }
        setContentView(id);

        // With the window background removed, the inflated layout must paint its own background.
        getWindow().setBackgroundDrawable(null);

        this.mContext = this;

        InticareMRApplication.getInstance().addActivity(this);

        // preliminary registers with EventBus before setupViews and initialized run, so
        // subscribers are already live while subclasses set up.
        preliminary();

        addSelf();
    }

    /**
     * 修改状态栏样式
     */
    protected void initWindow() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and later the window draws the status bar itself in white, and the final
        // setSystemUiVisibility call asks for dark status-bar icons so they stay visible on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //状态栏黑色字体（目前适用于小米、魅族手机）
        setMiuiStatusBarDarkMode(this, true);
        setMeizuStatusBarDarkIcon(this, true);
    }

    /**
     * （小米手机）设置状态栏字体为黑色
     */
    public static void setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // setExtraFlags takes a value and a mask; with the mask set to darkModeFlag only that
            // bit changes, becoming darkModeFlag when dark and 0 otherwise.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            HiLog.i(TAG, "非MIUI系统");
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initialized();

    protected abstract void setupViews();

    protected void addSelf() {
        // Joining the static BaseHandler list lets a broadcast from any BaseHandler reach this
        // activity's handleMsg.
        handler.addSelf(handler);
    }

    protected void removeSelf() {
        // Pending messages are dropped before unregistering, so none reach handleMsg after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        handler.removeSelf(handler);
    }

    /**
     * （魅族手机）设置状态栏字体为黑色
     */
    public static void setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // getInt(null) reads a static field; the bit is then set or cleared in lp, and the
                // change takes effect only when setAttributes hands lp back to the window.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                HiLog.i(TAG, "非MeiZu系统");
            }
        }
    }

    protected void preliminary() {
        EventBus.getDefault().register(this);

        setupViews();

        initialized();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取控件
     *
     * @param resId
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * startActivity简单封装
     *
     * @param clz 跳转的Class
     */
    public void startActivity(Class<?> clz) {
        // Passes a null Bundle, so the started activity gets no extras.
        startActivity(clz, null);
    }

    /**
     * @param clz 跳转的Class
     * @param b   需要传递的Bundle
     */
    public void startActivity(Class<?> clz, Bundle b) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivity(intent);
        // The slide-in pair is applied right after starting; finish plays the push_right pair for
        // the reverse direction.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 关闭当前Activity
     */
    @Override
    public void finish() {
        super.finish();
        HiLog.i(TAG, "Finish()");
        // Because the application-list removal happens here, finishNormal, which skips it, leaves
        // the activity listed.
        InticareMRApplication.getInstance().deleteActivity(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void finishNormal() {
        // Plain finish with no application-list removal, no log and the default transition.
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HttpError(EventError item) {
        dismissLoadingDialog();
    }

    /**
     * 退出登录
     *
     * @param item
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Exit(EventExit item) {
        // Every registered BaseActivity receives EventExit, so each live one runs this branch.
        if (item.isExit()) {
            // The two arrays line up by index: IS_LOGIN becomes false, IS_MAIN true, and the eight
            // profile keys empty strings, so both arrays must keep the same order and length.
            CacheManager.addCache(new String[]{
                            Constant.KEY_IS_LOGIN, Constant.KEY_IS_MAIN, Constant.KEY_FAMILY_NAME,
                            Constant.KEY_IMAGE_PATH,
                            Constant.KEY_WEIGHT, Constant.KEY_HEIGHT, Constant.KEY_SEX,
                            Constant.KEY_BIRTH, Constant.KEY_UID,
                            Constant.KEY_FAMILY_ID
                    },
                    new Object[]{
                            false, true, "", "",
                            "", "", "", "",
                            "", ""});
            // The alias defaults to 1 when none is cached and is passed as deleteAlias's int
            // argument.
            int alias = CacheManager.getInt(Constant.KEY_ALIAS, 1);
            HiLog.i(TAG,
                    "退出登录：" + item.getError() + " 取消JPush:" + alias);
            JPushInterface.deleteAlias(mContext, alias);
            // finish runs first and removes this activity from the application list, then the
            // login screen is started from this context.
            finish();
            startActivity(LoginActivity.class);
        }
    }

    private Dialog showLoading(Context context, String msg) {

        Dialog dialog = null;

        // A null context yields null, which dismissLoadingDialog tolerates.
        if (context != null) {

            dialog = new Dialog(context, R.style.CommonLoadingShadeDialog);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_progress, null);
            final TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
            // An empty or null msg keeps the layout's default text.
            if (!TextUtils.isEmpty(msg)) {
                loadingText.setText(msg);
            }
            dialog.setContentView(view);
            dialog.show();
        }

        return dialog;
    }

    public void showLoadingDialog() {
        mLoadingDialog = showLoading(this, getResources().getString(R.string.xlistview_header_hint_loading));
    }

    public void showLoadingDialog(int resid) {
        // Skipped once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        mLoadingDialog = showLoading(this, getResources().getString(resid));
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Clearing the reference makes repeat calls no-ops.
            mLoadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiLog.i(TAG, "Base destroy");
        // This matches the register in preliminary; removeSelf then clears queued messages and
        // leaves the shared handler list.
        EventBus.getDefault().unregister(this);
        removeSelf();
    }
}
