/*
 * Home screen fragment that shows the user's weekly sport progress ring and a grid of entry points
 * to health features, with a login flag from CacheManager deciding what each click does.
 * onCreateView inflates the layout and keeps the root, onActivityCreated casts the host to
 * InticareMActivity and binds views in initView, and onStart caches the charging label and calls
 * initData. initData either fetches main info for the cached family id and fills the counters, or
 * shows zero placeholders when logged out. Most clicks delegate to navigation methods on the host
 * activity. The host pushes Bluetooth changes in through setBLE_state_power.
 */
package com.renvitia.inticaremr.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.MainEntyResult;
import com.renvitia.inticaremr.result.SportMyInfoResult;
import com.renvitia.inticaremr.ui.activity.CalendarActivity;
import com.renvitia.inticaremr.ui.activity.doctor.CustomScanActivity;
import com.renvitia.inticaremr.ui.activity.find.DangerActivity;
import com.renvitia.inticaremr.ui.activity.find.EvaluatingActivity;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.medication.MedicineManageActivity;
import com.renvitia.inticaremr.ui.activity.mine.MyFamilyActivity;
import com.renvitia.inticaremr.ui.activity.sport.WeekAssessActivity;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.view.CircleImageView;
import com.renvitia.inticaremr.ui.view.RoundView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView looks up every child view from it, so it must be set
     * before onActivityCreated runs.
     */
    private View view;
    private RoundView progressBar;
    private TextView tv_value;
    private TextView tv_sport_plan;
    private CircleImageView main_mine_ic;
    private TextView tv_sport_plan_week;
    private TextView tv_value_week;
    private ImageView iv_tousercenter;
    private String calendarUrl;
    private Bitmap bitmap;
    private TextView tv_ble_power;
    private TextView tv_ble_state;
    /**
     * Cached text of the charging string resource, compared against the power label in
     * setBLE_state_power.
     */
    private String isPowering;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_first, container, false);
        return view;
    }

    /**
     * Host activity, used for navigation calls and for sharing sportType between the main info
     * response and the progress ring click.
     */
    InticareMActivity context;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        context = (InticareMActivity) getActivity();
        initView();
    }

    private boolean isLogin() {
        // A missing key defaults to false, so a fresh install is treated as logged out.
        return CacheManager.getBoolean("IS_LOGIN", false);
    }

    /**
     * Runs on every onStart, so the counters and avatar are refreshed each time the fragment
     * becomes visible again.
     */
    private void initData() {
        if (isLogin()) {
            iv_tousercenter.setVisibility(View.GONE);
            main_mine_ic.setVisibility(View.VISIBLE);
            HttpUtils.getInstance().getMainInfo(new HttpCallBack<MainEntyResult>() {
                @Override
                public void onSuccess(MainEntyResult result) {

                    // The weekly standard count is the numerator and plan days the denominator,
                    // e.g. 3 and 5 show "3" and "/5" and draw the ring at 3 of 5.
                    tv_value.setText(String.valueOf(result.getData().getWeekSportStandard()));
                    String sportPlanText = "/" + result.getData().getPlanSportDay();
                    tv_sport_plan.setText(sportPlanText);
                    initProgressBar(result.getData().getWeekSportStandard(), result.getData().getPlanSportDay());
                    tv_value_week.setText(String.valueOf(result.getData().getSportStandard()));
                    tv_sport_plan_week.setText(String.valueOf(result.getData().getSportCount()));
                    calendarUrl = result.getData().getCalendar();
                    // parseInt throws NumberFormatException on a non-numeric type; the value is
                    // later sent as the "type" extra when the ring opens WeekAssessActivity.
                    context.sportType = Integer.parseInt(result.getData().getType());
                }
            }, CacheManager.getString("FAMILY_ID", ""));
            // The default header is set first so a placeholder shows while Picasso loads, and
            // Picasso falls back to the same drawable if loading fails.
            main_mine_ic.setHasBorder(true);
            main_mine_ic.setImageResource(R.mipmap.header_default1);
            // Picasso is skipped when no image path is cached, leaving the default header.
            if (!TextUtils.isEmpty(CacheManager.getString("IMAGE_PATH", ""))) {
                Picasso.with(getActivity()).load(CacheManager.getString("IMAGE_PATH", ""))
                        .error(R.mipmap.header_default1)
                        .into(main_mine_ic);
            }
        } else {
            // Logged out: the user-center icon replaces the avatar and the counters show fixed
            // placeholders; the ring itself is left as last drawn.
            iv_tousercenter.setVisibility(View.VISIBLE);
            main_mine_ic.setVisibility(View.GONE);
            tv_value.setText("0");
            tv_sport_plan.setText("/5");
            tv_sport_plan_week.setText("0");
            tv_value_week.setText("0");
        }

    }

    private void initView() {
        iv_tousercenter = view.findViewById(R.id.iv_tousercenter);
        main_mine_ic = view.findViewById(R.id.main_mine_ic);
        tv_sport_plan_week = view.findViewById(R.id.tv_sport_plan_week);
        tv_value_week = view.findViewById(R.id.tv_value_week);
        tv_ble_state = view.findViewById(R.id.tv_ble_state);
        tv_ble_power = view.findViewById(R.id.tv_ble_power);

        progressBar = view.findViewById(R.id.ratiodegree_spday);

        // The lambda parameter shadows the view field but is not used inside.
        progressBar.setOnClickListener(view -> {
            if (isLogin()) {
                // A missing IS_MAIN flag defaults to true; when the flag is false, only a deny
                // toast is shown.
                if (CacheManager.getBoolean("IS_MAIN", true)) {
                    // Checks the network before the request, so no call is made offline.
                    if (!Utils.isNetworkConnected(context)) {
                        Utils.showToast(context, R.string.tip_network_unavailable, Toast.LENGTH_SHORT);
                        return;
                    }

                    HttpUtils.getInstance().sportMyInfo(new HttpCallBack<SportMyInfoResult>() {
                        @Override
                        public void onSuccess(SportMyInfoResult result) {

                            // With no recipe, the type from the last main info response is
                            // forwarded; with a recipe, type 0 is sent instead.
                            if (result.getData().getRecipe() == null) {
                                Intent intent = new Intent(context, WeekAssessActivity.class);
                                intent.putExtra("type", context.sportType);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, WeekAssessActivity.class);
                                intent.putExtra("type", 0);
                                startActivity(intent);
                            }
                        }
                    }, CacheManager.getString("FAMILY_ID", ""), "2");
                } else {
                    Utils.showToast(context, R.string.tip_askdoctor_deny, Toast.LENGTH_SHORT);
                }
            } else {
                // Logged-out users are sent to login instead of the assessment.
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }


        });

        // tv_value must be assigned before the initProgressBar call below, because initProgressBar
        // does nothing while tv_value is null.
        tv_value = view.findViewById(R.id.tv_value);

        tv_sport_plan = view.findViewById(R.id.tv_sport_plan);
        // Draws an empty ring (0 of 100) until initData supplies real values.
        initProgressBar(0, 100);

        // Every tile shares this fragment as listener, and onClick dispatches on the view id.
        view.findViewById(R.id.smoking).setOnClickListener(this);
        view.findViewById(R.id.danger).setOnClickListener(this);
        view.findViewById(R.id.mentality).setOnClickListener(this);
        view.findViewById(R.id.iv_toqrcode).setOnClickListener(this);
        view.findViewById(R.id.ll_toecg).setOnClickListener(this);
        view.findViewById(R.id.ll_tohrv).setOnClickListener(this);
        view.findViewById(R.id.ll_tobloodpressure).setOnClickListener(this);
        view.findViewById(R.id.ll_tobloodglucose).setOnClickListener(this);
        view.findViewById(R.id.ll_askDoctor).setOnClickListener(this);
        view.findViewById(R.id.ll_tosix).setOnClickListener(this);
        view.findViewById(R.id.ll_day).setOnClickListener(this);
        view.findViewById(R.id.ll_tomedicine).setOnClickListener(this);
        view.findViewById(R.id.ll_tosport).setOnClickListener(this);
        iv_tousercenter.setOnClickListener(this);
        main_mine_ic.setOnClickListener(this);

    }

    /**
     * Sets the numeric label and the ring progress, then re-applies the style, widths and
     * background colour before complete() on every call. The tv_value guard skips calls made
     * before initView; progressBar is assumed non-null once tv_value is.
     */
    private void initProgressBar(int value, int maxValue) {
        if (tv_value != null) {
            tv_value.setText(String.valueOf(value));
            progressBar.setProgress(value, maxValue);
            progressBar.setStyle(true);
            progressBar.setRoundWidth(15);
            progressBar.setProgressWidth(15);
            progressBar.setRoundColor(ContextCompat.getColor(context, R.color.main_progress_bg));
            progressBar.complete();
        }

    }

    @Override
    public void onClick(View view) {
        // The login check covers every id routed here. When logged in, iv_tousercenter and any
        // other id without a case do nothing.
        if (!isLogin()) {
            context.startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.smoking:
                //电子烟
                Intent intent = new Intent(context, EvaluatingActivity.class);
                // The toEvaluating extra selects the screen: 1 for the smoking tile, 2 for the
                // mentality tile.
                intent.putExtra("toEvaluating", 1);
                startActivity(intent);
                break;
            case R.id.danger:
                //高危识别
                startActivity(new Intent(context, DangerActivity.class));
                break;
            case R.id.mentality:
                //心理
                Intent intent1 = new Intent(context, EvaluatingActivity.class);
                intent1.putExtra("toEvaluating", 2);
                startActivity(intent1);
                break;
            case R.id.ll_day:
                //日历
                Intent intent2 = new Intent(context, CalendarActivity.class);
                // calendarUrl is still null until a main info response has arrived.
                intent2.putExtra("calendar", calendarUrl);
                startActivity(intent2);
                break;
            case R.id.ll_tosix:
                //六分钟步行
                context.toSportHealth();
                break;
            case R.id.ll_toecg:
                //心电图诊断
                context.toEcgPage();
                break;
            case R.id.ll_tohrv:
                //心理压力分析
                context.toHrvPage();
                break;
            case R.id.ll_tobloodpressure:
                //血压诊断
                context.toBpiPage();
                break;
            case R.id.ll_tobloodglucose:
                //血糖诊断
                context.toGisPage();
                break;
            case R.id.iv_toqrcode:
                //二维码扫描
                MobclickAgent.onEvent(context, "firstToMsg");
                customScan();
                break;
            case R.id.ll_askDoctor:
                //问医生
                context.toAskDoctor();
                break;

            case R.id.ll_tosport:
                //心脏康复
                context.toHeartHealth();
                break;

            case R.id.ll_tomedicine:
                MobclickAgent.onEvent(context,"firstToEditMedicine");
                // getActivity() can be null once the fragment is detached, so the start is skipped
                // then.
                if (getActivity() != null)
                    getActivity().startActivity(new Intent(getActivity(), MedicineManageActivity.class));
                break;
            case R.id.main_mine_ic:
                MobclickAgent.onEvent(context,"firstToUsercenter");
                // 跳转家庭成员
                Intent users = new Intent(context, MyFamilyActivity.class);
                // Opens the family members screen with type 0.
                users.putExtra("type", 0);
                context.startActivity(users);
                break;

        }


    }

    //二维码扫描
    private void customScan() {
        // The integrator is built on the host activity, so the scan result comes back to that
        // activity's onActivityResult, not to this fragment.
        new IntentIntegrator(context)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("将二维码/条码放入框内，即可自动扫描")
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScanActivity.class) // 设置自定义的捕获活动
                .initiateScan(); // 初始化扫描
    }


    /**
     * 蓝牙状态或电量变化时，配置ui
     */
    public void setBLE_state_power(int state, String power) {
        // getResources throws when the fragment is not attached, so the label is refreshed only
        // while added, and any failure keeps the previous value.
        try {
            if (isAdded()) {
                isPowering = getResources().getString(R.string.ecg_battery_charging);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A state of -1 hides both labels and skips the text updates.
        if (state == -1) {
            if (tv_ble_state != null)
                tv_ble_state.setVisibility(View.GONE);
            if (tv_ble_power != null)
                tv_ble_power.setVisibility(View.GONE);
            return;
        } else {
            if (tv_ble_state != null)
                tv_ble_state.setVisibility(View.VISIBLE);
            if (tv_ble_power != null)
                tv_ble_power.setVisibility(View.VISIBLE);
        }

        // While the power text equals the charging label, only the power text is shown.
        if (power.equals(isPowering) && tv_ble_state != null)
            tv_ble_state.setVisibility(View.GONE);
        else if (tv_ble_state != null)
            tv_ble_state.setVisibility(View.VISIBLE);
        // TextView.setText(int) reads state as a string resource id, so any state other than -1
        // must be a valid string resource.
        if (tv_ble_state != null)
            tv_ble_state.setText(state);
        if (tv_ble_power != null)
            tv_ble_power.setText(power);
    }

    @Override
    public void onStart() {
        super.onStart();
            // Cached before initData so setBLE_state_power can compare against it once the
            // fragment has started.
            isPowering = getResources().getString(R.string.ecg_battery_charging);
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles only a live bitmap and clears the reference, so a second recycle cannot happen.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // Asks the runtime for a garbage collection after teardown; the VM may ignore it.
        System.gc();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only passes the hint to the superclass; no data is loaded on visibility changes here.
        super.setUserVisibleHint(isVisibleToUser);
    }


}
