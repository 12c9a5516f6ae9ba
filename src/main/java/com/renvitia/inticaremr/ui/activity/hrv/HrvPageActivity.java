/*
 * Shows heart-rate-variability trends as five charts, one fragment per metric, in a ViewPager that
 * stays in step with a strip of radio buttons. On start, and whenever an HrvTableDateEvent
 * arrives, it turns the chosen view (today or yesterday by hour, this or last week by day) into
 * day offsets. It then fetches records for that range and groups them into 24 hourly or 7 daily
 * buckets, whose averages feed all five charts. The fields tabletype, islast and time are shared
 * between onMessageEvent, setListData and getYlist, so they must be set before bucketing runs. A
 * measure button leads to the measuring screen, through optional settings prompts on one
 * manufacturer's devices.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.eventbus.HrvTableDateEvent;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.HrvRecordResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HrvPageActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager hrv_table_viewpager;
    private RadioGroup hrv_radio_imggroup;
    private TextView title_tv, right_tv;
    private HrvDayFatigueFragment fatigueFragment;//时间表的碎片类
    private HrvResistantFragment resistantFragment;
    private HrvMindFragment mindFragment;
    private HrvNervousFragment nervousFragment;
    private HrvVariationFragment variationFragment;
    private List<Fragment> fragments;// viewPager每个的fragment
    /**
     * Each bucket appends exactly one value to each of these lists, so their sizes always match
     * arrayX.
     */
    private List<Double> list_fatigal_degree, list_resistance, list_mental_stress, list_nerve;
    private ArrayList<Double> list_average_hr;//平均心率
    private String[] dayTime = new String[]{"00:00", "12:00", "24:00"};//显示时间
    private ArrayList<String> arrayX;//显示时间
    private String familyId;//家庭成员ID
    /**
     * Running totals and record count for the bucket getYlist is working on; they are fields, so
     * getYlist resets them at the start of each call.
     */
    private float sum_fatigal_degree, count, sum_resistance, sum_mental_stress, sum_nerve, sum_average_hr;
    private String time;//切割时间
    private int tabletype = 0;//0时间表  1周表
    private boolean islast = false;//true 表示上一天/上一周  false表示今天/这一周
    private int selectStart = 0, selectEnd = 0;//查询的日期偏移，selectStart为开始时间，selectEnd为结束时间

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrvpage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout://健康档案
                startActivity(HrvMoreLuActiv.class);
                break;
            case R.id.tv_start_measure://开始测量
                // Measuring starts only with a connected device; otherwise a toast is the only
                // effect.
                if (BlueManager.instance().isDeviceConnected()) {
                    powerConsumptionDialog();
                } else {
                    Utils.showToast(getApplicationContext(), R.string.warning_device_disconnected, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_hrvactivity_jieshao://心率变异介绍
                Intent intent1 = new Intent(mContext, HrvVariationActivity.class);
                intent1.putExtra("BleConnectState", BlueManager.instance().isDeviceConnected());
                // The same number, 10144, is tested as the result code in onActivityResult, so the
                // intro screen can close this page by returning it.
                startActivityForResult(intent1, 10144);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    private void powerConsumptionDialog() {
        // The power prompt is shown only for the matched manufacturer at API 23 or above;
        // elsewhere this goes straight to startupDialog, which tests the same condition and so
        // also skips its prompt.
        if (Build.MANUFACTURER.equals("OPPO") && Build.VERSION.SDK_INT >= 23) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_app_power);
            builder.setMessage(R.string.string_app_power);
            builder.setPositiveButton(getResources().getText(R.string.btn_dialog_start_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons end in startupDialog; here it is posted one second after the
                    // settings screen opens, so it is waiting when the user comes back.
                    getAppDetailSettingIntent(mContext);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startupDialog();
                        }
                    }, 1000);
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.btn_dialog_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startupDialog();
                }
            });
            builder.create().show();
        } else {
            startupDialog();
        }
    }

    /**
     * Opens the system app-details settings page for this package, started in its own task through
     * the given Context.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    private void startupDialog() {
        if (Build.MANUFACTURER.equals("OPPO") && Build.VERSION.SDK_INT >= 23) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_app_startup);
            builder.setMessage(R.string.string_app_startup);
            // Confirming replaces this page with the measuring screen; the negative button only
            // dismisses, leaving the user here without measuring.
            builder.setPositiveButton(getResources().getText(R.string.btn_dialog_start), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(HrvMeasureActivity.class);
                    HrvPageActivity.this.finish();
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.btn_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            startActivity(HrvMeasureActivity.class);
            finish();
        }
    }

    /**
     * tabletype and islast are stored before the fetch because setListData reads them when the
     * response arrives, and they pick the bucket layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HrvTableDateEvent event) {
        tabletype = event.getTabletype();
        islast = event.isLast();
        fatigueFragment.setChartHeardStyle(event.getTabletype(), event.isLast());
        resistantFragment.setChartHeardStyle(event.getTabletype(), event.isLast());
        mindFragment.setChartHeardStyle(event.getTabletype(), event.isLast());
        nervousFragment.setChartHeardStyle(event.getTabletype(), event.isLast());
        variationFragment.setChartHeardStyle(event.getTabletype(), event.isLast());

        // Offsets are days relative to today, given to Utils.getSpecificDate. For example, on a
        // Wednesday getDayOfWeek returns 2, so this week is -2..0 (Monday to today) and last week
        // is -9..-3 (Monday to Sunday).
        if (event.getTabletype() == 0) {
            if (event.isLast()) {
                selectStart = -1;
                selectEnd = -1;
            } else {
                selectStart = 0;
                selectEnd = 0;
            }
        } else {
            if (event.isLast()) {
                selectStart = -getDayOfWeek() - 7;
                selectEnd = -getDayOfWeek() - 1;
            } else {
                selectStart = -getDayOfWeek();
                selectEnd = 0;
            }
        }
        getData(Utils.getSpecificDate(selectStart), Utils.getSpecificDate(selectEnd));
    }

    /**
     * Returns days since Monday. Calendar numbers Sunday 1 and Saturday 7, so Sunday gives 6,
     * Monday (2) gives 0 and Thursday (5) gives 3.
     */
    private int getDayOfWeek() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            return 7 - 1;
        } else {
            return dayOfWeek - 1 - 1;
        }
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.text_xinlvbianyi);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.healthrecord_title);
        hrv_table_viewpager = (ViewPager) getView(R.id.hrv_table_viewpager);
        hrv_radio_imggroup = (RadioGroup) getView(R.id.hrv_radio_imggroup);
        fragments = new ArrayList<>();
        fatigueFragment = new HrvDayFatigueFragment();
        resistantFragment = new HrvResistantFragment();
        mindFragment = new HrvMindFragment();
        nervousFragment = new HrvNervousFragment();
        variationFragment = new HrvVariationFragment();
        fragments.add(fatigueFragment);
        fragments.add(resistantFragment);
        fragments.add(mindFragment);
        fragments.add(nervousFragment);
        fragments.add(variationFragment);
        // The page order follows the fragments list, which also matches the radio buttons
        // hrv_radio_img_1 to hrv_radio_img_5.
        hrv_table_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        hrv_table_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) hrv_radio_imggroup.getChildAt(position)).setChecked(true);
            }
        });
        hrv_radio_imggroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.hrv_radio_img_1:
                        hrv_table_viewpager.setCurrentItem(0);
                        break;
                    case R.id.hrv_radio_img_2:
                        hrv_table_viewpager.setCurrentItem(1);
                        break;
                    case R.id.hrv_radio_img_3:
                        hrv_table_viewpager.setCurrentItem(2);
                        break;
                    case R.id.hrv_radio_img_4:
                        hrv_table_viewpager.setCurrentItem(3);
                        break;
                    case R.id.hrv_radio_img_5:
                        hrv_table_viewpager.setCurrentItem(4);
                        break;
                    default:
                        break;
                }
            }
        });
        // A limit of 5 keeps all five pages in memory, so pages not on screen still receive
        // setData.
        hrv_table_viewpager.setOffscreenPageLimit(5);


        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.tv_start_measure).setOnClickListener(this);
        getView(R.id.tv_hrvactivity_jieshao).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        // Defaults to an empty id when none is cached; the value is sent as it stands with each
        // fetch.
        familyId = CacheManager.getString("FAMILY_ID", "");
        // The lists must exist before the first getData, because setListData clears them. The
        // offsets are still 0, so the first load is today by hour.
        list_mental_stress = new ArrayList<>();
        list_average_hr = new ArrayList<>();
        list_fatigal_degree = new ArrayList<>();
        list_resistance = new ArrayList<>();
        list_nerve = new ArrayList<>();
        arrayX = new ArrayList<>();
        getData(Utils.getSpecificDate(selectStart), Utils.getSpecificDate(selectEnd));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the EventBus so HrvTableDateEvent is no longer delivered to
        // it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested; the request code is ignored.
        if (resultCode == 10144) {
            finish();
        }
    }

    /**
     * Clears all lists, then builds one x label and one bucket per hour or per day. Each fragment
     * gets its own metric list together with the shared arrayX; the same list instances are passed
     * on every load.
     */
    private void setListData(List<HrvRecordBO> mData) {
        list_mental_stress.clear();
        list_average_hr.clear();
        list_fatigal_degree.clear();
        list_resistance.clear();
        list_nerve.clear();
        arrayX.clear();
        //一天的数据和对应的x 坐标 y坐标
        if (tabletype == 0) {
            if (islast) {//前一天的数据
                // i % 11 == 0 holds at 0, 11 and 22, so "00:00" labels hour 0, "12:00" labels hour
                // 11 and "24:00" labels hour 22; the other hours get blank labels.
                for (int i = 0; i < 24; i++) {
                    if (i % 11 == 0) {
                        arrayX.add(dayTime[i / 11]);
                    } else {
                        arrayX.add("");
                    }
                    // time becomes the date, a space and the two-digit hour, which is the key
                    // getYlist compares with the first 13 characters of beginTime. It must be set
                    // before getYlist runs.
                    time = Utils.getSpecificDate(-1) + " " + format(i);
                    getYlist(mData);//得到y轴的集合数据
                }
            } else {
                for (int i = 0; i < 24; i++) {
                    if (i % 11 == 0) {
                        arrayX.add(dayTime[i / 11]);
                    } else {
                        arrayX.add("");
                    }
                    time = Utils.getSpecificDate(0) + " " + format(i);
                    getYlist(mData);//得到y轴的集合数据
                }
            }
        } else {//一周的数据  拿到这一周的星期和日期
            if (islast) {
                for (int i = 0; i < 7; i++) {//查看上周的数据
                    // Offsets i - getDayOfWeek() - 7 run from Monday to Sunday of the previous
                    // week. The label takes characters 5 to 9 of the date with dashes turned to
                    // slashes, so a yyyy-MM-dd string becomes MM/dd.
                    time = Utils.getSpecificDate(i - getDayOfWeek() - 7);
                    arrayX.add(time.substring(5, 10).replace("-", "/"));
                    getYlist(mData);//得到y轴的集合数据
                }
            } else {//查看这周的数据
                for (int i = 0; i < 7; i++) {
                    // Covers Monday through Sunday of this week; days after today still get a
                    // bucket, which is 0 when no record matches.
                    time = Utils.getSpecificDate(i - getDayOfWeek());
                    arrayX.add(time.substring(5, 10).replace("-", "/"));
                    getYlist(mData);//得到y轴的集合数据
                }
            }
        }
        //疲劳度
        fatigueFragment.setData(list_fatigal_degree, arrayX);
        //抗压能力
        resistantFragment.setData(list_resistance, arrayX);
        //精神压力
        mindFragment.setData(list_mental_stress, arrayX);
        //自主神经调节 list_nerve
        nervousFragment.setData(list_nerve, arrayX);
        //平均心率
        variationFragment.setData(list_average_hr, arrayX);
        // Here the loading dialog is closed after all five charts have their data.
        dismissLoadingDialog();
    }

    /**
     * 得到y轴对应的值
     */
    private void getYlist(List<HrvRecordBO> mData) {
        // Totals are reset here because the fields carry values over from the previous bucket.
        sum_fatigal_degree = 0;
        sum_resistance = 0;
        sum_mental_stress = 0;
        sum_nerve = 0;
        sum_average_hr = 0;
        count = 0;
        for (int i = 0; i < mData.size(); i++) {
            // Records with an empty beginTime are skipped. The week view matches the first 10
            // characters of beginTime against time; the day view matches the first 13, that is,
            // the date plus the hour.
            if (!TextUtils.isEmpty(mData.get(i).getBeginTime())) {
                if (tabletype == 1 && mData.get(i).getBeginTime().substring(0, 10).equals(time)) {//周时间
                    count++;
                    sum_fatigal_degree += mData.get(i).getFatigalDegree();
                    sum_resistance += mData.get(i).getCompressiveResistance();
                    sum_mental_stress += mData.get(i).getMentalStress();
                    // The nerve value is rescaled as value * 10 + 5 before averaging; for example,
                    // records of 2 and 3 give 25 and 35, an average of 30.
                    sum_nerve = sum_nerve + mData.get(i).getAutonomicNerve() * 10.0f + 5.0f;
                    sum_average_hr += mData.get(i).getAverageHr();
                } else if (tabletype == 0 && mData.get(i).getBeginTime().substring(0, 13).equals(time)) {//一天的时间
                    count++;
                    sum_fatigal_degree += mData.get(i).getFatigalDegree();
                    sum_resistance += mData.get(i).getCompressiveResistance();
                    sum_mental_stress += mData.get(i).getMentalStress();
                    sum_nerve = sum_nerve + mData.get(i).getAutonomicNerve() * 10.0f + 5.0f;
                    sum_average_hr += mData.get(i).getAverageHr();
                }
            }
        }
        // An empty bucket adds 0.0 to all five lists, so each call adds one value per list.
        // Otherwise each value is total divided by count; for example, fatigue values of 40 and 60
        // give 50.0.
        if (count != 0) {
            list_mental_stress.add((double) (sum_mental_stress / count));
            list_average_hr.add((double) (sum_average_hr / count));
            list_fatigal_degree.add((double) (sum_fatigal_degree / count));
            list_resistance.add((double) (sum_resistance / count));
            list_nerve.add((double) (sum_nerve / count));
        } else {
            list_mental_stress.add(0.00);
            list_average_hr.add(0.00);
            list_fatigal_degree.add(0.00);
            list_resistance.add(0.00);
            list_nerve.add(0.00);
        }
        // Hands the partly built fatigue list over after each bucket; setListData passes the full
        // list again once its loop ends.
        fatigueFragment.setData(list_fatigal_degree, arrayX);
    }

    /**
     * Pads hours below 10 to two digits: 7 gives "07" and 15 gives "15".
     */
    private String format(int a) {
        return a < 10 ? "0" + a : "" + a;
    }

    /**
     * Shows the loading dialog; on success it is closed at the end of setListData.
     */
    private void getData(String beginTime, String endTime) {
        showLoadingDialog();
        // With no network the loading dialog is closed at once, since no response will arrive.
        if (Utils.isNetworkAvailable(mContext, true)) {
            HttpUtils.getInstance().getHrvValue(new HttpCallBack<HrvRecordResult>() {
                @Override
                public void onSuccess(HrvRecordResult result) {
                    // The records for the requested range are bucketed and all five charts are
                    // refreshed; only onSuccess is overridden here.
                    setListData(result.getData());
                }
            }, familyId, beginTime, endTime, 0, 0);
        } else {
            dismissLoadingDialog();
        }
    }
}
