/*
 * Hosts the app's four main tabs in a non-swipeable pager switched by a radio group, and reacts to
 * device, push and scan events. Bluetooth connection, battery, SOS and "new device" messages
 * arrive through handleMsg, which updates the main fragment's status line, speaks and toasts once
 * per change, and tracks connection state that the measurement pages receive as BleConnectState.
 * Push broadcasts are parsed by a receiver registered in initialized and unregistered in
 * onDestroy. Shared state such as login, main-account, contact phone and push alias is read from
 * and written to CacheManager.
 */
package com.renvitia.inticaremr.ui.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.jpush.android.api.JPushInterface;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.eventbus.EventExit;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.DataCleanManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.PermissionUtil;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.UploadUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.service.update.CheckUpdateVersion;
import com.renvitia.inticaremr.ui.activity.bpi.BpiPageActivity;
import com.renvitia.inticaremr.ui.activity.doctor.AgreeDoctortocolActivity;
import com.renvitia.inticaremr.ui.activity.doctor.DoctorDetailActivity;
import com.renvitia.inticaremr.ui.activity.ecg.EcgPageActivity;
import com.renvitia.inticaremr.ui.activity.gis.GisPageActivity;
import com.renvitia.inticaremr.ui.activity.hrv.HrvPageActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.MyQuestionActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceSettingActivity;
import com.renvitia.inticaremr.ui.activity.sport.HeartExerciseActivity;
import com.renvitia.inticaremr.ui.activity.sport.HeartRecoveryActivity;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.fragment.DoctorSixInfoFragment;
import com.renvitia.inticaremr.ui.fragment.MainFragment;
import com.renvitia.inticaremr.ui.fragment.MeFragment;
import com.renvitia.inticaremr.ui.fragment.ShopFragment;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.ViewPagerCompat;
import com.renvitia.inticaremr.ui.view.listener.FragmentToActivityListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class InticareMActivity extends BaseActivity implements FragmentToActivityListener {

    /**
     * Static, so it holds the connection state for the whole process and not just this instance;
     * handleMsg sets it true on connect or power updates and false on failure or disconnect.
     */
    public static boolean isDeviceConnected = false; // APP与设备连接
    private static final String TAG = InticareMActivity.class.getSimpleName();
    private List<Fragment> fragments = new ArrayList<>();
    private RadioGroup radioGroup;
    private MainFragment mainFrag;
    private DoctorSixInfoFragment sixInfoFrag;
    private MeFragment meFrag;
    private ShopFragment shopFrag;
    private ViewPagerCompat viewPager;
    /**
     * Instance copy of the connection state, passed as the BleConnectState extra when the ECG,
     * blood pressure, blood sugar and HRV pages are opened.
     */
    private boolean mConnected = false;
    /**
     * Alternates between connect and disconnect announcements: true means the next connect message
     * is announced and flips it to false, and false means the next disconnect is announced and
     * flips it back, so repeated power updates are not announced again.
     */
    private boolean flag = true;
    /**
     * Once a battery level of 20 or less is announced this becomes false, and nothing in this
     * class sets it back to true, so the low-battery tip is given at most once per activity
     * instance.
     */
    private boolean low_power = true;
    private boolean dialogShow = true;
    private CustomDialog deviceDialog;//发现新设备
    private SpeechUtil speechUtil;
    private Context mContext;
    /**
     * Latest battery text as shown on the main fragment, e.g. "15%" or the charging string, and
     * empty after a disconnect.
     */
    String power;
    /**
     * Connection label string, set to menu_connect or menu_disconnect alongside power.
     */
    String type;
    public int sportType;
    /**
     * Holds the checked radio button's view id, not a page index; the receiver compares it with
     * R.id.view_second to decide whether the message tab is visible.
     */
    private int showPageIndex = 0;//当前选中的标签id
    /**
     * Page index 0 to 3 of the visible tab; onResume restores it and onKeyDown checks for 2, the
     * shop page.
     */
    private int tabIndex = 0;
    private View six_red_point;//信息fragment有新消息时的红点

    /*
     *
     * 关于推送设置
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The JSON in the pushType extra is checked in priority order: a non-empty danger text
            // is spoken, otherwise doctorSix refreshes the message list, otherwise exit shows a
            // toast and posts EventExit. Only the first matching key is handled.
            if ("com.renvitia.inticaremr.REFRSASH.MSG".equals(intent.getAction())) {
                if (null != intent.getExtras()) {
                    try {
                        String extras = intent.getExtras().getString("pushType");
                        if (extras == null) return;
                        JSONObject jsonObject = new JSONObject(extras);
                        String danger = jsonObject.optString("danger");
                        String doctorSix = jsonObject.optString("doctorSix");
                        String exit = jsonObject.optString("exit");
                        if (!TextUtils.isEmpty(danger)) {
                            speechUtil.speaking(danger);

                        } else if (!TextUtils.isEmpty(doctorSix)) {

                            // Example: {"doctorSix":"1"} arriving while the first tab is selected
                            // shows the red dot; on the message tab the dot stays hidden and only
                            // the list refreshes.
                            if (showPageIndex != R.id.view_second) {
                                six_red_point.setVisibility(View.VISIBLE);

                            }
                            sixInfoFrag.refreashMsgList();
                        } else if (!TextUtils.isEmpty(exit)) {
                            Utils.showToast(mContext, exit, 1);
                            EventBus.getDefault().post(new EventExit(true, exit));
                        }
                    } catch (Exception e) {
                        // Malformed JSON in pushType is logged and the broadcast is dropped
                        // without any UI change.
                        Log.e(TAG, "Unexpected: extras is not a valid json", e);
                        return;
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inticare;
    }

    @Override
    protected void setupViews() {
        mContext = this;
        six_red_point = getView(R.id.six_redpoint);

        viewPager = (ViewPagerCompat) findViewById(R.id.viewpager);
        // A limit of 4 keeps every fragment of the four-page adapter alive, so the shop page and
        // the message list keep their state when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);//设置预加载的页数
        // Paging is turned off, so page changes come only from the radio group listener below and
        // from onResume.
        viewPager.setPagingEnabled(false);//禁止左右滑动


        Config.DEBUG = true;
        MobclickAgent.setDebugMode(Constant.IS_DEBUG);// 统计报告设定
        MobclickAgent.openActivityDurationTrack(false);
        mainFrag = new MainFragment();
        sixInfoFrag = new DoctorSixInfoFragment();
        meFrag = new MeFragment();
        shopFrag = new ShopFragment();

        // The list order fixes the page indices used elsewhere: 0 main, 1 messages, 2 shop, 3 me.
        // The radio cases and onKeyDown's check for shop at index 2 depend on it.
        fragments.add(mainFrag);
        fragments.add(sixInfoFrag);
        fragments.add(shopFrag);
        fragments.add(meFrag);
        FragmentPagerAdapter fragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setCurrentItem(0);//设置显示的页面
        tabIndex = 0;
        radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Saving the checked id first lets the push receiver know whether the message tab is
            // on screen.
            showPageIndex = checkedId;
            switch (checkedId) {
                case R.id.view_first:
                    viewPager.setCurrentItem(0);
                    tabIndex = 0;
                    break;
                case R.id.view_second:
                    viewPager.setCurrentItem(1);
                    tabIndex = 1;
                    // Opening the message tab clears the unread dot shown by the push receiver.
                    six_red_point.setVisibility(View.GONE);
                    break;
                case R.id.view_third:
                    viewPager.setCurrentItem(2);
                    tabIndex = 2;
                    break;
                case R.id.view_forth:
                    viewPager.setCurrentItem(3);
                    tabIndex = 3;
                    break;

            }
        });


    }

    /**
     * Binds the logged-in UID as the JPush alias. The ALIAS cache entry holds the sequence number
     * used for alias calls, and its default of 1 means none has been stored yet.
     */
    private void setupPush() {
        String alias = CacheManager.getString("UID", "");
        if (!TextUtils.isEmpty(alias)) {
            int deleteAlias = CacheManager.getInt("ALIAS", 1);
            // On the first run the sequence becomes the current time in seconds, e.g. 5,000,123 ms
            // gives 5000, and it is stored. On later runs the old alias under that stored sequence
            // is deleted before the same sequence is used to set it again.
            if (deleteAlias == 1) {
                deleteAlias = (int) (System.currentTimeMillis() / 1000);
                CacheManager.addCache("ALIAS", Integer.valueOf(deleteAlias));
            } else {
                JPushInterface.deleteAlias(mContext, deleteAlias);
            }

            HiLog.i(TAG, "设置JPush监听：" + deleteAlias + ":" + alias);
            JPushInterface.setAlias(mContext, deleteAlias, alias);
        }
    }

    @Override
    protected void initialized() {
        // Depends on mContext, which setupViews assigns, so it expects setupViews to have run
        // first.
        setupPush();
        //上传文件
        UploadUtil.uploadFile();

        speechUtil = new SpeechUtil();
        //关于推送注册广播
        registerBroadcastReceiver();

        dealForOppo();
        // The version check's callback is empty, so its result is not used here.
        PermissionUtil.checkPermission(this);
        // 版本检测
        new CheckUpdateVersion(mContext, false, true).checkUpdate((eflag, name, note) -> {
        });
        /*
         *
         * 初始化发现设备弹框
         */
        initFindDialog();
        /*
         *
         * 初始化设备
         */
        Global.initDevice();
        /*
         *
         * 启动蓝牙适配器
         */
        BlueManager.instance().open(getApplicationContext());
    }

    /**
     * 弹出提示是否绑定设备弹出框
     */
    private void initFindDialog() {
        // Built once and reused; handleMsg shows it for an unbound device and dismisses it once a
        // device connects.
        deviceDialog = new CustomDialog(this, R.layout.dialog_phone);
        ((TextView) deviceDialog.findViewById(R.id.tv_content)).setText("发现新设备,请绑定");
        deviceDialog.findViewById(R.id.tv_miss).setOnClickListener(v -> deviceDialog.dismiss());
        // Confirming opens device settings to bind the device found.
        deviceDialog.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            startActivity(DeviceSettingActivity.class);
            deviceDialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZXing parses only the results of its own scans; for other request codes scanResult is
        // null and the shop check below still runs.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {//扫码内容包含“sweepQRCode”时末段为医生id
            //跳转到医生详情页面
            String content = scanResult.getContents();
            if (content.contains("sweepQRCode")) {
                Intent intent = new Intent(this, DoctorDetailActivity.class);
                // The doctor id is the text after the last slash, e.g. a scan ending in
                // "sweepQRCode/1234" opens the doctor page with doctorid "1234" and type 1.
                intent.putExtra("doctorid", content.substring(content.lastIndexOf("/") + 1));
                intent.putExtra("type", 1);
                mContext.startActivity(intent);
            } else {
                // Any other scanned content opens ThirdPageActivity.
                startActivity(ThirdPageActivity.class);
            }
        }
        // The shop page's picture requests were started by this activity for the shop fragment.
        if (requestCode == ShopFragment.ALBUM || requestCode == ShopFragment.CROP) {
            // Shop album and crop results are sent to the shop fragment directly.
            shopFrag.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_USER_ALARM:
                Toast.makeText(mContext, "求救", Toast.LENGTH_LONG).show();
                final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern waits 100 ms, vibrates 400 ms, waits 100 ms and vibrates 400 ms
                // again; -1 means it does not repeat.
                if (vibrator != null) vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
                // 点亮屏幕
                Utils.wakeUpAndUnlock(InticareMRApplication.getContext());
                // 发送求救拨打电话
                if (TextUtils.isEmpty(CacheManager.getString("CONTACT_PHONE", ""))) { // 没有紧急联系电话时跳入系统拨号界面
                    // With no contact number stored, the dialer opens with an empty number for the
                    // user to fill in.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Without CALL_PHONE the permission is requested; onRequestPermissionsResult
                    // places the call once it is granted.
                    if (ActivityCompat.checkSelfPermission(InticareMActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 0 is what onRequestPermissionsResult checks before calling
                        // the contact.
                        ActivityCompat.requestPermissions(InticareMActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                        return;
                    }
                    callEmergencyContact();
                }
                break;
            // MSG_DEVICE_CONNECTED_FALIED falls through to MSG_DEVICE_DISCONNECTED, so a
            // disconnect from the module and a local or error disconnect are handled the same way.
            case ID.MSG_DEVICE_CONNECTED_FALIED:
                // 模块发起断开连接
            case ID.MSG_DEVICE_DISCONNECTED:
                // 异常或执行断开连接
                // 断开连接
                mainFrag.setBLE_state_power(-1, "");

                // A disconnect is only announced if the last announcement was a connect, which
                // keeps repeated failure messages quiet.
                if (!flag) {
                    if (!SpeechUtil.isSpeaking()) {
                        speechUtil.speaking(getResources().getString(R.string.menu_disconnect_device));
                    }
                    Utils.showToast(this, R.string.menu_disconnect_device, Toast.LENGTH_SHORT);
                    flag = !flag;

                }
                //关于电量显示
                power = "";
                // Both state fields are reset so the measurement pages opened afterwards get
                // BleConnectState false.
                type = getResources().getString(R.string.menu_disconnect);
                isDeviceConnected = false;
                mConnected = false;
                break;
            // MSG_DEVICE_CONNECTED_SUCCESS falls through to MSG_DEVICE_POWER_CHANGE; both expect
            // msg.obj to be a Bundle with batteryPower and batteryState.
            case ID.MSG_DEVICE_CONNECTED_SUCCESS:
                // 知道设备有电量如果 小于等于20 并且没有播报 就给播报下
            case ID.MSG_DEVICE_POWER_CHANGE:
                // 已连接
                Bundle data = (Bundle) msg.obj;
                // Reads the level as a percent; a missing key gives getInt's default of 0, which
                // would count as low battery.
                int batteryPower = data.getInt("batteryPower");
                int batteryState = data.getInt("batteryState");
                if (batteryPower <= 20 && low_power) {
                    low_power = false;
                    // 电量少于20%，显示
                    if (!SpeechUtil.isSpeaking()) {
                        speechUtil.speaking(getResources().getString(R.string.ecg_battery_tip_low));
                    }
                    Utils.showToast(this, R.string.ecg_battery_tip_low, Toast.LENGTH_SHORT);

                }

                String st;
                // Example: batteryPower 15 with batteryState 0 shows "15%" and triggers the
                // one-time low tip; any non-zero state shows the charging text instead of a
                // percent.
                if (batteryState == 0) {//不在充电状态
                    st = batteryPower + "%";
                } else {
                    st = mContext.getResources().getString(R.string.ecg_battery_charging);//充电状态
                }
                mainFrag.setBLE_state_power(R.string.ecg_connect_tip_connected, st);
                if (flag) {
                    if (!SpeechUtil.isSpeaking()) {
                        speechUtil.speaking(getResources().getString(R.string.menu_connect_device));
                    }
                    Utils.showToast(this, R.string.menu_connect_device, Toast.LENGTH_SHORT);
                    flag = !flag;
                }

                // A connection means the device is in use, so the binding prompt is closed.
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                //关于电量显示
                power = st;
                type = getResources().getString(R.string.menu_connect);
                isDeviceConnected = true;
                mConnected = true;
                break;
            case ID.MSG_FOUND_BLE_NOBIND:
                // dialogShow limits the prompt and its speech to once until onResume sets it true
                // again.
                if (dialogShow) {
                    dialogShow = false;
                    deviceDialog.show();
                    speechUtil.speaking(getResources().getString(R.string.text_find_device));
                    Utils.showToast(this, R.string.text_find_device, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back on the main screen asks for confirmation rather than finishing this activity.
        final CustomDialog dialog = new CustomDialog(this, R.layout.confirm_dialog);
        dialog.show();
        dialog.findViewById(R.id.dialog_confirm_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v -> {
            // Confirming sends the user to the launcher, ends the analytics session and then ends
            // the whole process with System.exit, so onDestroy does not run.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            MobclickAgent.onKillProcess(mContext); // 关闭统计
            System.exit(0);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Returning to the message tab refreshes its list, since pushes may have arrived while
        // another screen was shown.
        if (tabIndex == 1) {
            sixInfoFrag.refreashMsgList();
        }
        // A fragmentId extra of -1 or less means none was supplied, so the tab saved in tabIndex
        // is restored and its radio button re-checked. A supplied fragmentId is applied once,
        // its radio button is checked and the extra is removed.
        if (getIntent().getIntExtra("fragmentId", -1) > -1) { //从别的activity或者通知栏获取到fragment id信息
            // Expects a value of 0 to 3 matching both the adapter position and the radio group's
            // child order, since the same number picks the page and the RadioButton.
            viewPager.setCurrentItem(getIntent().getIntExtra("fragmentId", -1));
            tabIndex = getIntent().getIntExtra("fragmentId", -1);
            getIntent().removeExtra("fragmentId");
            ((RadioButton) radioGroup.getChildAt(tabIndex)).setChecked(true);
        } else {
            // Checking the button also runs the radio listener, which sets showPageIndex and, on
            // tab 1, hides the red dot.
            viewPager.setCurrentItem(tabIndex);
            RadioButton childAt = (RadioButton) radioGroup.getChildAt(tabIndex);
            childAt.setChecked(true);
        }
        // 开始自动连接
        BlueManager.instance().startAutoConn();

        // Re-armed on every resume, so the "new device found" dialog can appear at most once per
        // foreground session (see case MSG_FOUND_BLE_NOBIND).
        dialogShow = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics page duration covers only foreground
        // time.
        MobclickAgent.onPause(this);

    }

    @Override
    public void toEcgPage() {

        // Each measurement entry logs an analytics event, then opens its page when logged in,
        // passing mConnected, or opens login otherwise.
        MobclickAgent.onEvent(mContext, "firstToEcgPage");
        if (CacheManager.getBoolean("IS_LOGIN", false)) {
            // 跳入 ECG 页面
            Intent intent = new Intent(this, EcgPageActivity.class);
            intent.putExtra("BleConnectState", mConnected);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class)); // 跳入登录界面
        }

    }

    @Override
    public void toBpiPage() {

        MobclickAgent.onEvent(mContext, "firstToBloodPressure");
        if (CacheManager.getBoolean("IS_LOGIN", false)) {
            // 跳入血压页面
            Intent intent = new Intent(this, BpiPageActivity.class);
            intent.putExtra("BleConnectState", mConnected);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class)); // 跳入登录界面
        }

    }

    @Override
    public void toGisPage() {

        MobclickAgent.onEvent(mContext, "firstToBloodSugar");
        if (CacheManager.getBoolean("IS_LOGIN", false)) {
            // 跳入血糖页面
            Intent intent = new Intent(this, GisPageActivity.class);
            intent.putExtra("BleConnectState", mConnected);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class)); // 跳入登录界面
        }

    }

    @Override
    public void toAskDoctor() {
        MobclickAgent.onEvent(mContext, "firstToDoctor");
        // Unlike the measurement entries, a user who is not logged in is not sent to login; the
        // call does nothing.
        if (CacheManager.getBoolean("IS_LOGIN", false)) {
            // 跳入问医生页面
            if (CacheManager.getBoolean("IS_MAIN", true)) {
                if (!Utils.isNetworkConnected(mContext)) { // 网络不可用
                    Utils.showToast(mContext, R.string.tip_network_unavailable, Toast.LENGTH_SHORT);
                    return;
                } else {
                    // The key includes the UID, so each account sees the agreement page on its
                    // first entry; the default of true covers accounts with no stored flag.
                    if (CacheManager.getBoolean("first_entry_authorization" + CacheManager.getString("UID", ""), true)) {
                        startActivity(AgreeDoctortocolActivity.class);

                    } else {
                        startActivity(MyQuestionActivity.class);
                    }
                }
            } else {
                Utils.showToast(mContext, R.string.tip_doctor_deny, Toast.LENGTH_SHORT);
            }
        }
    }

    /*
     *
     * 心脏康复锻炼
     */
    @Override
    public void toHeartHealth() {
        healthAlert(HeartRecoveryActivity.class);
    }

    /*
     *
     * 运动保健
     */
    @Override
    public void toSportHealth() {
        healthAlert(HeartExerciseActivity.class);
    }

    /**
     * 已登录、主账号且网络可用时跳转到指定页面
     */
    public void healthAlert(Class camera) {
        // Sub-accounts, where IS_MAIN is false, get a denial toast; without a network a toast is
        // shown and nothing opens; when not logged in nothing happens.
        if (CacheManager.getBoolean("IS_LOGIN", false)) {
            if (CacheManager.getBoolean("IS_MAIN", true)) {
                if (!Utils.isNetworkConnected(mContext)) { // 网络不可用
                    Utils.showToast(mContext, R.string.tip_network_unavailable, Toast.LENGTH_SHORT);
                } else {

                    // Opens the class passed in, here HeartRecoveryActivity or
                    // HeartExerciseActivity.
                    startActivity(camera);
                }
            } else {
                Utils.showToast(mContext, R.string.tip_askdoctor_deny, Toast.LENGTH_SHORT);
            }
        }


    }

    @Override
    public void toHrvPage() {

        MobclickAgent.onEvent(mContext, "firstToHrvPage");
        if (CacheManager.getBoolean("IS_LOGIN", false)) {
            // 跳入 HRV 页面
            Intent intent = new Intent(this, HrvPageActivity.class);
            intent.putExtra("BleConnectState", mConnected);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class)); // 跳入登录界面
        }

    }

    @Override
    protected void onDestroy() {
        // Cached data is cleared before the rest of the teardown.
        DataCleanManager.clearAllCache(mContext);
        super.onDestroy();
        // Pending handler messages are removed before the Bluetooth link is dropped and closed, so
        // no late device message reaches handleMsg after teardown.
        handler.removeSelf(handler);
        BlueManager.instance().disConnect();
        BlueManager.instance().close(getApplicationContext());
        HiLog.i(TAG, "关闭主页，销毁资源");
        try {
            handler.removeCallbacksAndMessages(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Balances the registration made in initialized.
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the following onResume reads a fragmentId from the newest
        // launch, e.g. from a notification.
        setIntent(intent);
    }

    /**
     * 关于推送打开广播
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one checked in the receiver's onReceive exactly.
        intentFilter.addAction("com.renvitia.inticaremr.REFRSASH.MSG");
        // Registered as not exported, so only broadcasts sent from within this app reach the
        // receiver.
        ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * 针对于OPPO手机系统，首次进入时提示应用自启动设置
     */
    private void dealForOppo() {
        // The tip is shown only on OPPO devices from API 23 up, and only while the first-entry
        // flag is unset, because the flag is cleared right after.
        if (Build.MANUFACTURER.equals("OPPO") && Build.VERSION.SDK_INT >= 23 &&
                CacheManager.getBoolean(Constant.KEY_IS_FIRST_ENTRY, true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_app_startup);
            builder.setMessage(R.string.string_app_startup);
            builder.setPositiveButton("知道了", (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            CacheManager.addCache(new String[]{Constant.KEY_IS_FIRST_ENTRY}, new Object[]{Boolean.valueOf(false)});
        }
    }


    /** Calls the emergency contact's number; the caller has checked CALL_PHONE. */
    private void callEmergencyContact() {
        // ACTION_CALL places the call without the dialer, which is why CALL_PHONE is required.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + CacheManager.getString("CONTACT_PHONE", "")));
        startActivity(intent);
    }

    /**
     * @param requestCode  0 获取电话权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every result is first passed to PermissionUtil; code 0 alone belongs to the SOS call
        // started in handleMsg.
        PermissionUtil.dealResult(requestCode, grantResults);
        if (requestCode == 0) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is checked again before ACTION_CALL, since placing the call requires
                // CALL_PHONE.
                if (ActivityCompat.checkSelfPermission(InticareMActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                callEmergencyContact();
            } else {
                // 用户拒绝且不再提示时，引导用户去设置页开启权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {

                    Utils.showToast(this, "点击权限，开启电话权限", Toast.LENGTH_SHORT);

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    // Request code 1 is not handled in onActivityResult beyond the shop codes, so
                    // returning from settings changes nothing by itself.
                    startActivityForResult(intent, 1);
                    return;
                }

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //防止商城跳转空指针
        if (shopFrag != null) {
            // Back on the shop tab first walks back through the shop page's history; only when it
            // cannot go back does the key reach super, which leads to the exit dialog in
            // onBackPressed.
            if (keyCode == KeyEvent.KEYCODE_BACK && tabIndex == 2 && shopFrag.canGoBack()) {
                shopFrag.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
