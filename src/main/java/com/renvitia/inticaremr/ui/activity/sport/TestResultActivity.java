/*
 * Shows the result of one exercise session, either parsed from a "resultJson" extra or fetched
 * from the server by "sportId". Both paths end in completeData, which looks up most views and
 * fills them from the shared sportEnty, so those view fields stay null until the data has arrived.
 * isMeasured records which path was taken and changes which panels are shown. Clicks close the
 * screen, open HrSpeedGraphActivity for the same sportId, or open AbnormalActivity. Before opening
 * it, the ECG archive is downloaded and unzipped if needed, and an ElectrocardioBO built from the
 * session is handed over through the BeanDeliverBO singleton.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.SportEntyResult;
import com.renvitia.inticaremr.ui.activity.web.HrSpeedGraphActivity;
import com.renvitia.inticaremr.ui.adapter.HeartTestAdapter;
import com.renvitia.inticaremr.ui.view.HeartRateProgress;
import com.renvitia.inticaremr.ui.view.InScrollGridView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses BaseActivity's template methods: getLayoutId supplies the layout, setupViews binds the
 * views that exist before any data, and initialized decides where the session data comes from.
 */
public class TestResultActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_testresult;
    }

    private ElectrocardioBO electrocardio;
    TextView title_tv, sport_aimheart;
    TextView tv_low_hr_time, tv_high_hr_time;
    TextView testresult_right_tv, testresult_right_aim;
    TextView testresult_left_tv, testresult_left_aim;
    TextView testresult_1, testresult_2, testresult_4, testresult_5, testresult_6, testresult_7, testresult_8, testresult_9,
            testresult_third_doctor;
    LinearLayout doctor_ll, third_doctor_ll;
    View doctor_divide_line;
    TextView sport_begin_time, sport_total_time;
    TextView feedback_tired, feedback_breath;
    TextView doctor_detail;
    TextView third_doctor_detail;
    ImageView doctor_header;
    ImageView third_doctor_header;
    TextView sport_test_mets;
    TextView sport_test_heart;
    TextView sport_test_heart_level;
    TextView test_sport_kcal;
    InScrollGridView my_stopreson;
    /**
     * Starts as an empty list in initialized and is then replaced by the session's ECG disease
     * entries; completeData counts these entries to get the abnormal total.
     */
    private List<EcgDisease> diseaseList;
    String[] tireds;
    String[] breaths;
    HeartTestAdapter testAdapter;
    /**
     * Stays 0 unless the session carries a goal heart ratio; a value of 0 turns off the fallback
     * target range in completeData.
     */
    private int aimHeart;
    List<String> items;
    /**
     * Holds the session being shown; it is null until the JSON is parsed or the network request
     * succeeds, and every click handler that uses it must allow for that.
     */
    SportBO sportEnty;
    Gson gson = new Gson();
    String TAG = TestResultActivity.class.getSimpleName();
    private HeartRateProgress heartRateProgress;
    TextView progress_total_time;
    LinearLayout hr_speed_ll;
    //recordFile 为将要下载的电图文件.path 为解压的文件夹路径
    File seaveFile_1, seaveFile_2, recordFile;
    String path;
    /**
     * Read from the singleton here, but completeData reads the singleton again rather than this
     * field.
     */
    Recipe recipe;
    private String sportId;
    /**
     * 运动详情的状态，true 为之前运行运动测后结果，false为历史记录口进入
     */
    private boolean isMeasured;

    @Override
    protected void setupViews() {
        // Only views needed before the session data exists are bound here; the rest are bound in
        // completeData once sportEnty is set.
        this.title_tv = (TextView) this.getView(R.id.title_tv);
        title_tv.setText(R.string.text_test_result);
        heartRateProgress = (HeartRateProgress) getView(R.id.hr_progress);
        my_stopreson = (InScrollGridView) this.getView(R.id.my_stopreson);
        hr_speed_ll = (LinearLayout) this.getView(R.id.hr_speed_ll);
        testAdapter = new HeartTestAdapter(mContext);
        my_stopreson.setAdapter(testAdapter);
        this.getView(R.id.left_layout).setOnClickListener(this);
        this.getView(R.id.sport_abnormal).setOnClickListener(this);
        hr_speed_ll.setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        diseaseList = new ArrayList<>();
        tireds = this.getResources().getStringArray(R.array.tired_type);
        breaths = this.getResources().getStringArray(R.array.breathe_type);
        recipe = BeanDeliverBO.getInstance().getRecipe();
        Intent intent = getIntent();
        String resultJson = intent.getStringExtra("resultJson");
        sportId = intent.getStringExtra("sportId");
        //如果resulrJson的结果等于空就需要请求网络
        if (TextUtils.isEmpty(resultJson)) {
            isMeasured = false;
            // The network path fills sportEnty asynchronously; completeData runs later from the
            // success callback, not here.
            getData(sportId);
        } else {
            sportEnty = gson.fromJson(resultJson, SportBO.class);
            diseaseList = sportEnty.getEcgDisease();
            // The id inside the parsed JSON overrides the sportId extra, so the graph screen is
            // opened for the session that was actually parsed.
            sportId = sportEnty.getId();
            isMeasured = true;
            completeData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the content view with layout_null after the base class has finished destroying
        // the activity.
        setContentView(R.layout.layout_null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.sport_abnormal:
                // testresult_8 is bound only inside completeData, so both checks keep a click made
                // before the data arrives from doing anything.
                if (sportEnty == null || testresult_8 == null) {
                    break;
                }
                // The abnormal button compares the count text with a zero count before checking
                // for an ECG file path.
                if (testresult_8.getText().toString().equals(0 + getResources().getString(R.string.text_ci))) {
                    Utils.showToast(TestResultActivity.this, R.string.text_abnormal_null, 0);
                    return;
                } else {
                    if (TextUtils.isEmpty(sportEnty.getEcgFilePath())) {
                        Utils.showToast(mContext, R.string.text_file_null, 0);
                    } else {
                        // Only reached when at least one counted abnormal event exists and the
                        // session has a remote ECG file path.
                        downLoadFile();
                    }
                }
                break;
            case R.id.hr_speed_ll:
                // Passes only the session id; the graph screen gets its data on its own.
                Intent intent = new Intent(this, HrSpeedGraphActivity.class);
                intent.putExtra("sportId", sportId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 呼吸状况格式化
     *
     * @param s 原始值
     * @return 格式化后的值
     */
    private String breathFormat(String s) {
        if (s == null) {
            return "";
        }

        // Maps nine exact raw strings onto breaths[0] to breaths[8] in order, for example "11.5"
        // to breaths[1] and "21" to breaths[8]. Any other string, such as "16", is returned
        // unchanged. This relies on the breathe_type array having at least nine entries.
        switch (s) {
            case "11":
                s = breaths[0];
                break;
            case "11.5":
                s = breaths[1];
                break;
            case "12":
                s = breaths[2];
                break;
            case "13":
                s = breaths[3];
                break;
            case "14":
                s = breaths[4];
                break;
            case "15":
                s = breaths[5];
                break;
            case "17":
                s = breaths[6];
                break;
            case "18":
                s = breaths[7];
                break;
            case "21":
                s = breaths[8];
                break;
            default:
                break;
        }

        return s;
    }

    private void completeData() {
        // A new list is built on every call, so the adapter never keeps symptoms from an earlier
        // session.
        items = new ArrayList<>();//创建空的集合
        //是分割异常症状属性，去掉“，”
        if (sportEnty.getSymptom() != null) {
            // Each empty piece becomes the text_chose_body_3 string. For example "a,,b" gives a,
            // that string, b. Java's split drops trailing empty pieces, so "a," gives only a, and
            // a null symptom leaves the grid with an empty list.
            String[] arr = sportEnty.getSymptom().split(",");
            for (String anArr : arr) {
                if (TextUtils.isEmpty(anArr)) {//获取“无”的字符串
                    anArr = getResources().getString(R.string.text_chose_body_3);
                }
                items.add(anArr);
            }
        }
        testAdapter.setData(items);

        // Entered from history, the heart rate speed link is hidden when the server marks the
        // session "F". After a fresh measurement it is hidden only when there is no network,
        // because the graph screen needs the server. getDiscreteFlag must not be null on the
        // history path.
        if (!isMeasured) {
            if (sportEnty.getDiscreteFlag().equals("F")) {
                hr_speed_ll.setVisibility(View.GONE);
            }
        } else {
            if (!Utils.isNetworkConnected(mContext)) {
                hr_speed_ll.setVisibility(View.GONE);
            }
        }

        //时长
        testresult_1 = (TextView) this.getView(R.id.testresult_1);
        if (!TextUtils.isEmpty(sportEnty.getReach())) {
            // Reach must be a whole-number string, because it goes through Integer.parseInt before
            // Utils.secToTime.
            testresult_1.setText(Utils.secToTime(Integer.parseInt(sportEnty.getReach())));
        }

        //时间心率 //范围内
        tv_high_hr_time = (TextView) getView(R.id.tv_high_hr_time);
        tv_low_hr_time = (TextView) getView(R.id.tv_low_hr_time);
        // When both the high and the low heart rate times are empty, the time row and the heart
        // rate progress block are both hidden. Otherwise each time that is present is formatted
        // the same way as reach.
        if (TextUtils.isEmpty(sportEnty.getHighHeartRateTime()) && TextUtils.isEmpty(sportEnty.getLowHeartRateTime())) {
            getView(R.id.high_low_hr_time_ll).setVisibility(View.GONE);
            getView(R.id.progress_ll).setVisibility(View.GONE);
        } else {
            getView(R.id.high_low_hr_time_ll).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(sportEnty.getHighHeartRateTime())) {
                tv_high_hr_time.setText(Utils.secToTime(Integer.parseInt(sportEnty.getHighHeartRateTime())));
            }
            if (!TextUtils.isEmpty(sportEnty.getLowHeartRateTime())) {
                tv_low_hr_time.setText(Utils.secToTime(Integer.parseInt(sportEnty.getLowHeartRateTime())));
            }
        }

        //运动mets
        this.testresult_2 = (TextView) getView(R.id.testresult_2);
        testresult_2.setText(sportEnty.getMets());
        //目标负荷
        this.testresult_9 = (TextView) getView(R.id.testresult_9);
        sport_test_mets = (TextView) this.getView(R.id.sport_test_mets);
        // The target load and its verdict are set only for a positive numeric aim. getMets must
        // then also be numeric, because it is parsed for the comparison.
        if (!TextUtils.isEmpty(sportEnty.getAimMets()) && Double.parseDouble(sportEnty.getAimMets()) > 0) {
            testresult_9.setText(getResources().getString(R.string.text_aim_load, Utils.formatFloat(Float.parseFloat(sportEnty.getAimMets()), 2)));
            // Uses a band of 0.5 around the aim. With aim 5.0, METs of 4.4 fall below 4.5 and
            // count as low, 5.6 exceed 5.5 and count as high, and anything from 4.5 to 5.5 counts
            // as moderate.
            if (Float.parseFloat(sportEnty.getMets()) < Double.parseDouble(sportEnty.getAimMets()) - 0.5) {
                sport_test_mets.setText("运动负荷较低，运动速度偏慢");
            } else if (Float.parseFloat(sportEnty.getMets()) > Double.parseDouble(sportEnty.getAimMets()) + 0.5) {
                sport_test_mets.setText("运动负荷较高, 运动速度偏快");
            } else {
                sport_test_mets.setText("运动负荷适中，运动速度适中");
            }
        }
        //异常次数，不计疑似干扰和正常心电图
        this.testresult_8 = (TextView) this.getView(R.id.testresult_8);
        // Subtracts one for each entry with either of the two excluded names. Five entries, one of
        // each excluded kind, give 3. The first check calls equals on the name, so every entry
        // needs a non-null name, while the second uses TextUtils.equals.
        int num = diseaseList.size();

        for (EcgDisease disease : diseaseList) {
            if (disease.getName().equals("疑似干扰")) {
                num--;
            }
            if (TextUtils.equals(disease.getName(), "正常心电图")) {
                num--;
            }
        }
        // This exact text is what onClick compares against to detect zero abnormal events.
        testresult_8.setText(num + getResources().getString(R.string.text_ci));

        //运动时间，总时长
        sport_begin_time = (TextView) this.getView(R.id.sport_begin_time);
        sport_total_time = (TextView) this.getView(R.id.sport_total_time);

        // The begin time is shown only when a duration exists, because both lines share this one
        // check.
        if (!TextUtils.isEmpty(sportEnty.getDurationTime())) {
            sport_begin_time.setText("运动时间 " + sportEnty.getBeginTime());
            sport_total_time.setText("时长: " + Utils.secToMin(sportEnty.getDurationTime()) + " 分钟");
        }
        //运动距离
        this.testresult_4 = (TextView) getView(R.id.testresult_4);
        if (!TextUtils.isEmpty(sportEnty.getDistance())) {
            // The raw distance is divided by 1000 before it is formatted to three decimals, so
            // "2500" is shown as the formatted value of 2.5.
            testresult_4.setText(Utils.formatFloat(Float.parseFloat(sportEnty.getDistance()) / 1000f, 3) + "");
        }
        //是否服药
        this.testresult_5 = (TextView) getView(R.id.testresult_5);
        // Any druginfo other than the exact text_sportend_6 string, including null, shows
        // text_sportend_9.
        if (getResources().getString(R.string.text_sportend_6).equals(sportEnty.getDruginfo())) {
            testresult_5.setText(R.string.text_sportend_8);
        } else {
            testresult_5.setText(R.string.text_sportend_9);
        }

        //一分钟心率
        this.testresult_6 = (TextView) this.getView(R.id.testresult_6);
        LinearLayout linOneMinute = (LinearLayout) this.getView(R.id.lin_one_minute);
        // The whole one-minute row is hidden, not just emptied, when the server sends no value.
        if (!TextUtils.isEmpty(sportEnty.getOneminute())) {
            linOneMinute.setVisibility(View.VISIBLE);
            testresult_6.setText(sportEnty.getOneminute());
        } else {
            linOneMinute.setVisibility(View.GONE);
        }

        //第三方医生填写意见
        doctor_ll = (LinearLayout) getView(R.id.doctor_ll);
        third_doctor_ll = (LinearLayout) getView(R.id.third_doctor_ll);
        doctor_divide_line = getView(R.id.doctor_divide_line);
        doctor_header = (ImageView) getView(R.id.doctor_header);
        third_doctor_header = (ImageView) getView(R.id.third_doctor_header);
        doctor_detail = (TextView) getView(R.id.doctor_detail);
        third_doctor_detail = (TextView) getView(R.id.third_doctor_detail);
        testresult_7 = (TextView) getView(R.id.testresult_7);
        testresult_third_doctor = (TextView) getView(R.id.testresult_third_doctor);

        //是否需要大白医生回复，true代表需要回复，否代表不需要回复
        //sportEnty.getReplyFlag()  T代表是，F代表否
        //sportEnty.getThirdDoctorSuggestion()  代表第三方医生回复意见
        if (!isMeasured) {
            if (sportEnty.getReplyFlag().equals("T") && !TextUtils.isEmpty(sportEnty.getThirdDoctorSuggestion())) {
                third_doctor_ll.setVisibility(View.VISIBLE);
                doctor_divide_line.setVisibility(View.VISIBLE);
                setDoctorLayout();
                setThirdDoctorLayout();
            } else if (sportEnty.getReplyFlag().equals("T")) {
                setDoctorLayout();
            } else if (!TextUtils.isEmpty(sportEnty.getThirdDoctorSuggestion())) {
                // Only in this branch is the in-house doctor block hidden, since no in-house reply
                // was requested.
                doctor_ll.setVisibility(View.GONE);
                third_doctor_ll.setVisibility(View.VISIBLE);
                setThirdDoctorLayout();
            } else {
                testresult_7.setText(sportEnty.getDoctorSuggestion());
            }
        } else {
            // A freshly measured session never shows the doctor header layouts, only the plain
            // suggestion text.
            testresult_7.setText(sportEnty.getDoctorSuggestion());
        }

        //疲劳程度
        this.feedback_tired = (TextView) getView(R.id.feedback_tired);
        if (!TextUtils.isEmpty(sportEnty.getTired())) {
            try {
                // A raw value of 9 gives index (9 - 7) / 2 = 1. Integer division maps 8 to index 0
                // as well. A non-numeric value, or one whose index falls outside the array, is
                // caught and the raw text is shown instead.
                feedback_tired.setText(tireds[((Integer.parseInt(sportEnty.getTired()) - 7) / 2)]);//从网络返回的数据7对应很轻松，9对应轻松
            } catch (Exception e) {
                feedback_tired.setText(sportEnty.getTired());
            }

        }
        //呼吸状况
        this.feedback_breath = (TextView) getView(R.id.feedback_breath);
        feedback_breath.setText(breathFormat(sportEnty.getBreath()));

        //目标速度
        this.testresult_right_aim = (TextView) getView(R.id.testresult_right_aim);
        if (!TextUtils.isEmpty(sportEnty.getGoalSpeed()) && Double.parseDouble(sportEnty.getGoalSpeed()) > 0) {
            // The goal speed is passed to the format string as a double, so the text_aim_speed
            // resource must take a floating-point argument.
            testresult_right_aim.setText(getResources().getString(R.string.text_aim_speed, Double.parseDouble(sportEnty.getGoalSpeed())));
        }
        //实际速度
        this.testresult_right_tv = (TextView) this.getView(R.id.testresult_right_tv);
        if (!TextUtils.isEmpty(sportEnty.getSpeed())) {
            testresult_right_tv.setText(Utils.formatDouble(Double.parseDouble(sportEnty.getSpeed()), 2) + "");
        }

        //目标/实际心率
        this.testresult_left_tv = (TextView) this.getView(R.id.testresult_left_tv);
        testresult_left_tv.setText(String.valueOf(sportEnty.getHeartRate()));

        this.testresult_left_aim = (TextView) this.getView(R.id.testresult_left_aim);
        // aimHeart keeps its previous value when the ratio is empty, which is 0 on first use.
        if (!TextUtils.isEmpty(sportEnty.getGoalHeartRatio())) {
            aimHeart = Integer.parseInt(sportEnty.getGoalHeartRatio());
        }
        // An explicit range from the server wins when both bounds are non-zero. Otherwise the aim
        // is widened by 5 each way, so an aim of 120 gives 115~125. getHeartRate must be a
        // whole-number string for the verdict.
        if (sportEnty.getHeartRateHigh() != 0 && sportEnty.getHeartRateLow() != 0) {
            testresult_left_aim.setText(sportEnty.getHeartRateLow() + "~" + sportEnty.getHeartRateHigh());
            heartLevel(sportEnty.getHeartRateLow(), sportEnty.getHeartRateHigh(), Integer.parseInt(sportEnty.getHeartRate()));
        } else if (aimHeart > 0) {
            testresult_left_aim.setText((aimHeart - 5) + "~" + (aimHeart + 5));
            heartLevel(aimHeart - 5, aimHeart + 5, Integer.parseInt(sportEnty.getHeartRate()));
        }

        //运动消耗
        this.test_sport_kcal = (TextView) this.getView(R.id.test_sport_kcal);
        test_sport_kcal.setText(String.valueOf(sportEnty.getSportKcal()));

        //心率曲线
        sport_aimheart = (TextView) this.getView(R.id.sport_aimheart);
        if (BeanDeliverBO.getInstance().getRecipe() != null) {
            HiLog.i(TAG, "BeanDeliverBO.getInstance().getRecipe().getDuration():" + BeanDeliverBO.getInstance().getRecipe().getDuration());
        }

        HiLog.i(TAG, "sportEnty.getReachPlanTime():" + sportEnty.getReachPlanTime());

        // Uses 70 percent of the planned time. For example 30 gives 21.0, which Math.round turns
        // into 21 for the text.
        double aimTime = (sportEnty.getReachPlanTime() * 0.7);

        // Falls back to the recipe duration only when the planned time is exactly 0 and a recipe
        // is available. Otherwise a zero plan simply shows 0.
        if (sportEnty.getReachPlanTime() == 0 && BeanDeliverBO.getInstance().getRecipe() != null) {
            HiLog.i(TAG, "BeanDeliverBO.getInstance().getRecipe().getDuration():" + BeanDeliverBO.getInstance().getRecipe().getDuration());
            aimTime = (BeanDeliverBO.getInstance().getRecipe().getDuration() * 0.7);
        }

        //目标区间时间
        sport_aimheart.setText(getResources().getString(R.string.text_heart_rate_aim_time, Math.round(aimTime)));
        //心率进度条
        if (!TextUtils.isEmpty(sportEnty.getRateStatus())) {
            heartRateProgress.refreshData(sportEnty.getRateStatus());
            progress_total_time = (TextView) getView(R.id.progress_total_time);
            // Reuses getDurationTime, which is not checked for emptiness on this path, unlike the
            // begin time line above.
            progress_total_time.setText(Utils.secToMin(sportEnty.getDurationTime()) + "'");
        } else {
            getView(R.id.progress_ll).setVisibility(View.GONE);
        }
        //让ScrollView自动滑到顶部
        sport_begin_time.setFocusable(true);
        sport_begin_time.setFocusableInTouchMode(true);
        sport_begin_time.requestFocus();
        sport_begin_time.requestFocusFromTouch();
    }

    /**
     * Gives the in-house block a fixed header image and label and puts the doctor suggestion into
     * testresult_7.
     */
    private void setDoctorLayout() {
        doctor_header.setBackgroundResource(R.mipmap.ic_renvitia_doctor);
        doctor_detail.setText(R.string.label_doctor_advice);
        testresult_7.setText(sportEnty.getDoctorSuggestion());
    }

    /**
     * Each part of the third-party block is filled only when its value is present. The image is
     * loaded asynchronously by Picasso from the URL the server gave, and the name is placed before
     * the advice label.
     */
    private void setThirdDoctorLayout() {
        if (!TextUtils.isEmpty(sportEnty.getDoctorImg())) {
            Picasso.with(mContext).load(sportEnty.getDoctorImg()).into(third_doctor_header);
        }

        if (!TextUtils.isEmpty(sportEnty.getDoctorName())) {
            String doctorName = sportEnty.getDoctorName();
            String labelThirdDoctorAdvice = getResources().getString(R.string.label_third_doctor_advice);
            third_doctor_detail.setText(doctorName + labelThirdDoctorAdvice);
        }

        if (!TextUtils.isEmpty(sportEnty.getThirdDoctorSuggestion())) {
            testresult_third_doctor.setText(sportEnty.getThirdDoctorSuggestion());
        }
    }

    /**
     * @param start   碎片化起始区间
     * @param end     碎片化结束区间
     * @param average 平均心率
     */
    private void heartLevel(int start, int end, int average) {
        // The verdict views are looked up here instead of in setupViews, because this method is
        // only called from completeData.
        sport_test_heart_level = (TextView) this.getView(R.id.sport_test_heart_level);
        sport_test_heart = (TextView) getView(R.id.sport_test_heart);
        // Both bounds count as moderate. With a range of 115~125, an average of 115 or 125 is
        // moderate, 114 is low and 126 is high.
        if (average < start) {
            sport_test_heart_level.setText("偏低");
            sport_test_heart.setText(R.string.text_sport_result_heart_1);
        } else if (average > end) {
            sport_test_heart_level.setText("偏高");
            sport_test_heart.setText(R.string.text_sport_result_heart_3);
        } else {
            sport_test_heart_level.setText("适中");
            sport_test_heart.setText(R.string.text_sport_result_heart_2);
        }
    }

    //根据sportId获取运动记录Bean
    private void getData(String sportId) {
        // Only the success path is handled here, so if the request fails, the screen keeps its
        // unfilled layout and sportEnty stays null.
        HttpUtils.getInstance().getSportDetail(new HttpCallBack<SportEntyResult>() {
            @Override
            public void onSuccess(SportEntyResult result) {
                sportEnty = result.getData();
                // sportEnty and diseaseList must both be set before completeData runs, because it
                // reads both.
                diseaseList = sportEnty.getEcgDisease();
                completeData();
            }
        }, sportId);
    }

    private void downLoadFile() {
        //将运动详情bean，转为心电详情bean跳转
        electrocardio = new ElectrocardioBO();
        electrocardio.setId(sportEnty.getId());
        electrocardio.setBeginTime(sportEnty.getBeginTime());
        electrocardio.setEndTime(sportEnty.getEndTime());
        electrocardio.setAverageHr(Integer.parseInt(sportEnty.getHeartRate()));
        electrocardio.setDurationTime(Integer.parseInt(sportEnty.getDurationTime()));
        electrocardio.setCardiarCount(sportEnty.getCardiarCount());
        electrocardio.setEcgFilePath(sportEnty.getEcgFilePath());
        electrocardio.setLocationFile(sportEnty.getLocationFile());
        electrocardio.setHeartRateValues(sportEnty.getHeartRateValues());
        electrocardio.setMaxHr(sportEnty.getMaxHr());
        electrocardio.setMinHr(sportEnty.getMinHr());

        // This is the unzip target folder, named after the session's local file name. It is also
        // the cache check that lets a second click skip the download.
        path = Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile();

        File sportFile = new File(path);
        //已解压过的文件直接打开，否则先下载
        if (sportFile.exists() && sportFile.length() != 0) {
            // AbnormalActivity receives the ECG record through the singleton and only the
            // third-party suggestion through the bundle.
            BeanDeliverBO.getInstance().setHealthRecord(electrocardio);
            Bundle bundle = new Bundle();
            bundle.putString("thirdDoctorSuggestion", sportEnty.getThirdDoctorSuggestion());
            startActivity(AbnormalActivity.class, bundle);
        } else {
            showLoadingDialog(R.string.string_download_ecgfile);
            seaveFile_1 = new File(Constant.SOFT_PATH);
            if (!seaveFile_1.exists()) {
                // mkdir creates a single level, so SOFT_PATH is created before
                // HISTORY_LONG_FILE_PATH, which sits under it.
                seaveFile_1.mkdir();
            }
            seaveFile_2 = new File(Constant.HISTORY_LONG_FILE_PATH);
            if (!seaveFile_2.exists()) {
                seaveFile_2.mkdir();
            }

            // The archive is saved beside the unzip folder, with the same name plus ".zip".
            recordFile = new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + sportEnty.getLocationFile() + ".zip");

            //下载文件
            HttpUtils.getFile(responseBodyCallback, sportEnty.getEcgFilePath());
        }
    }

    /**
     * Handles the archive download. It writes the body to recordFile, unzips it into path, and
     * checks that the zip is not empty before it checks whether the unzip worked, so an empty
     * download reports a missing file rather than an unzip failure.
     */
    Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                HiLog.e("main", "下载文件:" + HttpUtils.writeResponseBodyToDisk(response.body(), recordFile));
                //隐藏对话框，
                dismissLoadingDialog();
                boolean flag = true;
                try {
                    flag = FileTool.unzip(Constant.HISTORY_LONG_FILE_PATH + File.separator + sportEnty.getLocationFile() + ".zip", path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An archive of zero length means the server sent no ECG data, so nothing is
                // opened.
                if (new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + sportEnty.getLocationFile() + ".zip").length() == 0) {
                    Utils.showToast(mContext, R.string.healthrecord_no_ecgfile, Toast.LENGTH_SHORT);
                    return;
                }
                if (!flag) {
                    Utils.removeDialog(mContext);
                    Utils.showToast(mContext, R.string.file_unzip_failed, Toast.LENGTH_SHORT);
                    return;
                }
                // Same hand-off as the cached path in downLoadFile, reached only after a
                // successful unzip.
                BeanDeliverBO.getInstance().setHealthRecord(electrocardio);
                Bundle bundle = new Bundle();
                bundle.putString("thirdDoctorSuggestion", sportEnty.getThirdDoctorSuggestion());
                startActivity(AbnormalActivity.class, bundle);

            } else {
                // Any non-2xx response reports a failed download and leaves no archive to unzip.
                dismissLoadingDialog();
                //电图文件下载失败
                Utils.showToast(mContext, getResources().getString(R.string.string_download_failed), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Network errors hide the loading dialog and show the same failure message as an
            // unsuccessful response.
            dismissLoadingDialog();
            //电图文件下载失败
            Utils.showToast(mContext, getResources().getString(R.string.string_download_failed), Toast.LENGTH_SHORT);
        }
    };
}
