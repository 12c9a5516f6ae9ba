/*
 * Fetches one six-minute test report by the id passed in the intent and fills a read-only screen
 * with it. initialized loads the symptom and Borg string arrays and starts the request.
 * testReportCallback stores the returned record in sixMinuteTestBO and calls initView, which works
 * out the predicted distance, exercise load, stop state, symptom names and one-minute heart-rate
 * recovery. Tapping the ECG row either opens DetailEcgActivity on an ECG file already saved
 * locally, or downloads and unzips it first. The path and recordFile fields carry the target
 * locations from onClick into responseBodyCallback, so a download is handled against the file
 * chosen by the latest tap.
 */
package com.renvitia.inticaremr.ui.activity.sixMinuteTest;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.SixMinuteTestBO;
import com.renvitia.inticaremr.bean.SixMinuteTestStressTestInfoBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.SixMinuteTestReportResult;
import com.renvitia.inticaremr.ui.activity.ecg.DetailEcgActivity;
import com.renvitia.inticaremr.ui.adapter.ShowSymptomAdapter;
import com.renvitia.inticaremr.ui.view.InScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SixMinuteTestReportActivity extends BaseActivity implements View.OnClickListener {

    String TAG = SixMinuteTestReportActivity.class.getSimpleName();
    View toEcgLayout,symptomLayout,remarkLayout,dragLayout,stopReasonLayout;
    TextView tvDistance, tvSporetLoad, tvNormalDistance ,tvAfterBr, tvPreBp, tvAfterBp, tvMaxHr, tvQuiteHr, tvPreBo,tvRemark,tvStopReason, tvIsPause, tvAfterBo, tvResume, tvPreBorg, tvAfterBorg, tvPreBr,tvDragName,tvDragValue;
    private InScrollGridView list_symptoms;
    private ShowSymptomAdapter symptomsAdapter;
    SixMinuteTestBO sixMinuteTestBO;
    SixMinuteTestStressTestInfoBO sixMinuteTestStressTestInfo;
    List<String> symptomList = new ArrayList<>();
    /**
     * Only borgArray gets an empty-array initializer; the other three stay null until initialized
     * fills them, so getSymptomNameByValue must not run before that.
     */
    String[] headerArray, chestArray, foursArray, bodyArray, borgArray = new String[]{};
    /**
     * Set by each ECG tap to the local file for this report, and reused by responseBodyCallback as
     * the unzip destination.
     */
    private String path;
    /**
     * The .zip target chosen in onClick; responseBodyCallback writes the downloaded body into it.
     */
    private File recordFile;
    private File seaveFile_1, seaveFile_2;
    private File downfile;
    TextView title_tv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_six_minute_test_report;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.bar_title);
        title_tv.setText(R.string.six_minute_test);
        tvDistance = (TextView) getView(R.id.tv_distance);
        tvNormalDistance = (TextView) getView(R.id.normal_distance);
        tvSporetLoad = (TextView) getView(R.id.tv_sport_load);
        tvIsPause = (TextView) getView(R.id.tv_is_pause);
        stopReasonLayout=getView(R.id.rl_stop_reason) ;
        tvStopReason = (TextView) getView(R.id.tv_stop_reason);
        //症状
        symptomLayout=getView(R.id.rl_test_symptom) ;
        list_symptoms = (InScrollGridView) getView(R.id.all_symptom_list);

        //备注
        remarkLayout=getView(R.id.rl_remark) ;
        tvRemark = (TextView) getView(R.id.tv_remark);
        tvQuiteHr = (TextView) getView(R.id.tv_quite_hr);
        tvMaxHr = (TextView) getView(R.id.tv_max_hr);
        toEcgLayout = getView(R.id.rl_ecg_view);
        //呼吸频率
        tvPreBr = (TextView) getView(R.id.tv_pre_breath_rate);
        tvAfterBr = (TextView) getView(R.id.tv_after_breath_rate);
        //血压
        tvPreBp = (TextView) getView(R.id.tv_pre_blood_pressure);
        tvAfterBp = (TextView) getView(R.id.tv_after_blood_pressure);
        //血氧
        tvPreBo = (TextView) getView(R.id.tv_pre_blood_oxygen);
        tvAfterBo = (TextView) getView(R.id.tv_after_blood_oxygen);

        tvResume = (TextView) getView(R.id.tv_one_minute_resume);
        //药物
        dragLayout=getView(R.id.ll_drag) ;
        tvDragName = (TextView) getView(R.id.tv_drag_name);
        tvDragValue = (TextView) getView(R.id.tv_drag_value);
        tvPreBorg = (TextView) getView(R.id.tv_pre_borg);
        tvAfterBorg = (TextView) getView(R.id.tv_after_borg);

        getView(R.id.left_layout).setOnClickListener(this);
        toEcgLayout.setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        // 症状
        headerArray = getResources().getStringArray(R.array.header_symptoms);
        chestArray = getResources().getStringArray(R.array.chest_symptoms);
        foursArray = getResources().getStringArray(R.array.fours_symptoms);
        bodyArray = getResources().getStringArray(R.array.body_symptoms);
        // initView looks up Borg labels by index, so the dyspnea values stored in the record are
        // positions in this array.
        borgArray = getResources().getStringArray(R.array.borg_level);
        symptomsAdapter = new ShowSymptomAdapter(this);
        list_symptoms.setAdapter(symptomsAdapter);
        // The report id comes from the "stressTestInfoId" extra; the object taken from
        // BeanDeliverBO stays in sixMinuteTestBO only until a successful response replaces it.
        String id = getIntent().getStringExtra("stressTestInfoId");
        sixMinuteTestBO = BeanDeliverBO.getInstance().getSixMinuteTestBO();
        // The returned instance is not used; the request goes through the static
        // getSixMinuteTestById, which reports back to testReportCallback.
        HttpUtils.getInstance();
        HttpUtils.getSixMinuteTestById(testReportCallback, id);
    }

    HttpCallBack<SixMinuteTestReportResult> testReportCallback = new HttpCallBack<SixMinuteTestReportResult>() {

        @Override
        public void onSuccess(SixMinuteTestReportResult result) {
            // initView runs only after sixMinuteTestBO has been replaced by the returned record; a
            // response with no data shows two toasts and leaves the screen unfilled.
            if (result.getData() != null) {
                sixMinuteTestBO = result.getData();
                HiLog.i(TAG, " onSuccess " + "  sixMinuteTestStressTestInfo:" + sixMinuteTestBO.getStressTestInfo().toString());
                if(sixMinuteTestBO.getStopReason()!=null&&sixMinuteTestBO.getStopReason().getSymptom()!=null){
                    HiLog.i(TAG, " onSuccess " + " sixMinuteTestBO.getStopReason().getSymptom().contains(\"null\"):" + sixMinuteTestBO.getStopReason().getSymptom().contains("null"));
                }
                initView();
            } else {
                Utils.showToast(SixMinuteTestReportActivity.this.getContext(), getResources().getString(R.string.text_nomore), Toast.LENGTH_SHORT);
                HiLog.e(TAG, " 1查询失败");
                Utils.showToast(mContext, R.string.not_find_report, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(Call<SixMinuteTestReportResult> call, Throwable e) {

            // A failed request leaves every view at its layout default; it only produces a log
            // entry and a toast.
            super.onFailure(call, e);
            HiLog.e(TAG, " 2 查询失败");

            Log.i(TAG, "onFailure: " + e.toString());
            Utils.showToast(mContext, R.string.not_find_report, Toast.LENGTH_SHORT);

        }
    };

    /**
     * Distance, height, weight, stop flag, heart rates and dyspnea values arrive as strings and
     * are parsed here, so each value that is present must be numeric.
     */
    private void initView() {
        sixMinuteTestStressTestInfo = sixMinuteTestBO.getStressTestInfo();
        // Distance is shown with two decimals via Utils.formatDouble, while the load step below
        // parses the same string again as a float.
        if (sixMinuteTestStressTestInfo.getDistance() != null) {
            double distance = Double.parseDouble(sixMinuteTestStressTestInfo.getDistance());
            tvDistance.setText(Utils.formatDouble(distance, 2).toString());
        }
        // A missing height or weight counts as 0 in the predicted-distance formulas below.
        float height = 0;
        if (!TextUtils.isEmpty(sixMinuteTestBO.getCustomerFamily().getHeight())) {
            height = Float.parseFloat(sixMinuteTestBO.getCustomerFamily().getHeight());
        }
        float weight = 0;
        if (!TextUtils.isEmpty(sixMinuteTestBO.getCustomerFamily().getWeight())) {
            weight = Float.parseFloat(sixMinuteTestBO.getCustomerFamily().getWeight());
        }
        int age = Utils.sampleCalculateAge(sixMinuteTestBO.getCustomerFamily().getBirthday());
        HiLog.i(TAG, "测量患者信息：" + sixMinuteTestBO.getCustomerFamily().toString() + ",age:" + age);
        double normalDistance;
        // Sex "F" picks the first formula; any other value picks the second, which also subtracts
        // 153 beyond the commented formula. Example, female 160 cm, 60 kg, age 60: 667 + 337.6 -
        // 346.8 - 137.4 - 139 = 381.4, shown as 381 after the int cast. Male 170 cm, 70 kg, age
        // 60: 1286.9 - 301.2 - 123.2 - 309 - 153 = 400.5, shown as 400.
        if (sixMinuteTestBO.getCustomerFamily().getSex().equals("F")) {
            normalDistance = 667 + height * 2.11 - 5.78 * age - 2.29 * weight - 139;
        } else {
            //=7.57*身高-5.02*年龄-1.76*体重-309
            normalDistance = height * 7.57 - 5.02 * age - 1.76 * weight - 309 - 153;
        }
        tvNormalDistance.setText(String.format(getResources().getString(R.string.normal_six_minute_distance), (int) normalDistance));
        //运动负荷（MET） = (0.023×总移动距离（米）+4.948）÷3.5
        if (!TextUtils.isEmpty(sixMinuteTestStressTestInfo.getDistance())) {
            // Example: a distance of 400 gives (9.2 + 4.948) / 3.5 ≈ 4.04, which is then passed to
            // Utils.formatDouble with one decimal.
            double sporetLoad = ((0.023 * Float.parseFloat(sixMinuteTestStressTestInfo.getDistance()) + 4.948) / 3.5);
            tvSporetLoad.setText(Utils.formatDouble(sporetLoad, 1)+"");
        }
        // A missing stop flag counts as 0. The flag indexes stopString, so 0 shows the "no" text
        // and 1 shows the "yes" text.
        int stop_flag = 0;
        if (!TextUtils.isEmpty(sixMinuteTestStressTestInfo.getStopFlag())) {
            stop_flag = Integer.parseInt(sixMinuteTestStressTestInfo.getStopFlag());
        }
        List<String> stopString = new ArrayList<>();
        stopString.add(getResources().getString(R.string.no));
        stopString.add(getResources().getString(R.string.yes));

        tvIsPause.setText(stopString.get(stop_flag));
        //判断是不是非正常停止
        if (stop_flag == 1) {
            // The reason row appears only when the test was stopped and a reason text exists.
            if(sixMinuteTestBO.getStopReason()!=null&&sixMinuteTestBO.getStopReason().getReason()!=null){
                stopReasonLayout.setVisibility(View.VISIBLE);
                tvStopReason.setText(sixMinuteTestBO.getStopReason().getReason()) ;
            }else {
                stopReasonLayout.setVisibility(View.GONE);
            }
        }else {
            stopReasonLayout.setVisibility(View.GONE);
        }
        //停止原因中选中的症状
        if (sixMinuteTestBO.getStopReason() != null&&sixMinuteTestBO.getStopReason().getSymptom() != null) {
            if(!sixMinuteTestBO.getStopReason().getSymptom().contains("null")){
            symptomList.clear();
            String[] symptomSplit = sixMinuteTestBO.getStopReason().getSymptom().split(",");
            if (symptomSplit != null && symptomSplit.length > 0) {//有症状
                getSymptomNameByValue(sixMinuteTestBO.getStopReason().getSymptom());
                symptomLayout.setVisibility(View.VISIBLE);
                symptomsAdapter.setData(symptomList);
            } else {
                symptomLayout.setVisibility(View.GONE);
            }}
             else {
                symptomLayout.setVisibility(View.GONE);
            }
        } else {
            symptomLayout.setVisibility(View.GONE);
        }

        //测试信息中的症状
        if (sixMinuteTestBO.getStressTestInfo() != null&& sixMinuteTestBO.getStressTestInfo().getSymptom() != null ) {
            if(!sixMinuteTestBO.getStressTestInfo().getSymptom().contains("null")){
                symptomList.clear();
                String[] symptomSplit = sixMinuteTestBO.getStressTestInfo().getSymptom().split(",");
                if (symptomSplit != null && symptomSplit.length > 0) {//有症状
                    getSymptomNameByValue(sixMinuteTestBO.getStressTestInfo().getSymptom());
                    symptomLayout.setVisibility(View.VISIBLE);
                    symptomsAdapter.setData(symptomList);
                } else {
                    symptomLayout.setVisibility(symptomList.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }else {
                symptomLayout.setVisibility(symptomList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        } else {
            symptomLayout.setVisibility(symptomList.isEmpty() ? View.GONE : View.VISIBLE);
        }
        //备注
        if (sixMinuteTestStressTestInfo.getRemark() != null) {
            remarkLayout.setVisibility(View.VISIBLE);
            tvRemark.setText(sixMinuteTestStressTestInfo.getRemark());
        }else {
            remarkLayout.setVisibility(View.GONE);
        }

        //药物
        if (sixMinuteTestStressTestInfo.getBeforeDrug() != null) {
            dragLayout.setVisibility(View.VISIBLE);
            tvDragName.setText(sixMinuteTestStressTestInfo.getBeforeDrug());
            // The dose text is set only when present; a drug without a measure leaves tvDragValue
            // at its layout text.
            if (sixMinuteTestStressTestInfo.getBeforeMeasure() != null) {
                tvDragValue.setText(sixMinuteTestStressTestInfo.getBeforeMeasure());
            }
        }else {
            dragLayout.setVisibility(View.GONE);
        }
        // A missing resting heart rate shows "--", while the blood pressure and Borg fields below
        // fall back to an empty string.
        if (TextUtils.isEmpty(sixMinuteTestBO.getStressTestInfo().getBeforeHeartRate())) {
            tvQuiteHr.setText("--");
        } else {
            tvQuiteHr.setText(sixMinuteTestBO.getStressTestInfo().getBeforeHeartRate());
        }
        tvMaxHr.setText(sixMinuteTestStressTestInfo.getMaxHeartRate());
        tvPreBr.setText(sixMinuteTestStressTestInfo.getBeforeBreath());
        tvAfterBr.setText(sixMinuteTestStressTestInfo.getAfterBreath());
        if (TextUtils.isEmpty(sixMinuteTestStressTestInfo.getBeforeBloodPressure())) {
            tvPreBp.setText("");
        } else {
            tvPreBp.setText(sixMinuteTestStressTestInfo.getBeforeBloodPressure());
        }
        if (TextUtils.isEmpty(sixMinuteTestStressTestInfo.getAfterBloodPressure())) {
            tvAfterBp.setText("");
        } else {
            tvAfterBp.setText(sixMinuteTestStressTestInfo.getAfterBloodPressure());
        }

        tvPreBo.setText(sixMinuteTestStressTestInfo.getBeforeBloodOxyge());
        tvAfterBo.setText(sixMinuteTestStressTestInfo.getAfterBloodOxyge());

        // The dyspnea value is an index into borgArray; "-1" marks a missing rating and shows
        // nothing.
        if ((sixMinuteTestStressTestInfo.getBeforeDyspnea() != null)&&!sixMinuteTestStressTestInfo.getBeforeDyspnea().equals("-1")) {
            tvPreBorg.setText(borgArray[Integer.parseInt(sixMinuteTestStressTestInfo.getBeforeDyspnea())]);
        } else {
            tvPreBorg.setText("");
        }
        if (sixMinuteTestStressTestInfo.getAfterDyspnea() != null&&!sixMinuteTestStressTestInfo.getAfterDyspnea().equals("-1")) {
            tvAfterBorg.setText(borgArray[Integer.parseInt(sixMinuteTestStressTestInfo.getAfterDyspnea())]);
        }else {
            tvAfterBorg.setText("");
        }

        // Max heart rate must be a parsable integer when present; without it the one-minute
        // recovery is not evaluated.
        int maxHRValue = TextUtils.isEmpty(sixMinuteTestStressTestInfo.getMaxHeartRate()) ? 0 : Integer.parseInt(sixMinuteTestStressTestInfo.getMaxHeartRate());
        //1分钟恢复情况
        if (sixMinuteTestBO.getStressTestSix() != null && !TextUtils.isEmpty(sixMinuteTestStressTestInfo.getMaxHeartRate())) {
            if (sixMinuteTestBO.getStressTestSix().getOneMinuteHr()!= null) {
                int oneMinuteHRValue = Integer.parseInt(sixMinuteTestBO.getStressTestSix().getOneMinuteHr());
                if (oneMinuteHRValue != 0) {
                    if ((maxHRValue - oneMinuteHRValue) > 12) {
                        tvResume.setText(String.format(getResources().getString(R.string.result_one_minute_normal), oneMinuteHRValue));
                    } else {
                        tvResume.setText(String.format(getResources().getString(R.string.result_one_minute_unnormal), oneMinuteHRValue));
                    }
                } else {
                    tvResume.setText(getResources().getString(R.string.result_one_minute_drop));
                }
            }else {
                tvResume.setText(getResources().getString(R.string.result_one_minute_drop));
            }
        }
    }


    private void initFile() {

        new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + sixMinuteTestBO.getStressTestInfo().getEcgLocationFile());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.rl_ecg_view:
                // The local ECG file sits under HISTORY_LONG_FILE_PATH with the name from
                // getEcgLocationFile. The full path is kept in the field so the download callback
                // unzips to the same place.
                path = Constant.HISTORY_LONG_FILE_PATH + File.separator + sixMinuteTestBO.getStressTestInfo().getEcgLocationFile();
                File savaFile = new File(path);
                // A missing or zero-length local file starts a download. Each directory is created
                // with File.mkdir, which makes one directory and does not create missing parents.
                if (!savaFile.exists() || savaFile.length() == 0) {
                    seaveFile_1 = new File(Constant.SOFT_PATH);
                    if (!seaveFile_1.exists()) {
                        seaveFile_1.mkdir();
                    }
                    seaveFile_2 = new File(Constant.HISTORY_LONG_FILE_PATH);
                    if (!seaveFile_2.exists()) {
                        seaveFile_2.mkdir();
                    }
                    recordFile = new File(Constant.HISTORY_LONG_FILE_PATH + File.separator
                            + sixMinuteTestBO.getStressTestInfo().getEcgLocationFile() + ".zip");
                    // Without a server path there is nothing to download, and a toast reports the
                    // missing ECG file. The loading dialog shown here is dismissed in both
                    // callback methods.
                    if (!TextUtils.isEmpty(sixMinuteTestBO.getStressTestInfo().getEcgFilePath())) {
                        showLoadingDialog(R.string.string_download_ecgfile);
                        HttpUtils.getFile(responseBodyCallback, sixMinuteTestBO.getStressTestInfo().getEcgFilePath());
                    } else {
                        Utils.showToast(mContext, R.string.healthrecord_no_ecgfile, Toast.LENGTH_SHORT);
                    }
                } else {
                    // A saved file opens DetailEcgActivity directly with the file name. average_hr
                    // and duration_time are added only when the six-minute data exists, and the
                    // duration, in seconds, is formatted by Utils.secToTime.
                    Bundle bundle = new Bundle();
                    bundle.putString("filename", sixMinuteTestBO.getStressTestInfo().getEcgLocationFile());
                    if(sixMinuteTestBO.getStressTestSix()!=null){
                    bundle.putInt("average_hr", sixMinuteTestBO.getStressTestSix().getAtRate());}
                    if(sixMinuteTestBO.getStressTestSix()!=null&&!TextUtils.isEmpty(sixMinuteTestBO.getStressTestSix().getDurationTime())){
                    bundle.putString("duration_time", Utils.secToTime(Integer.parseInt(sixMinuteTestBO.getStressTestSix().getDurationTime())));
                    }
                    startActivity(DetailEcgActivity.class, bundle);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Handles the download started in onClick and depends on the path and recordFile values set
     * there, so a second tap before completion changes where this result goes.
     */
    Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            dismissLoadingDialog();
            if (response.isSuccessful()) {
                // The body is written to recordFile, then unzipped from that same .zip path into
                // path, the location onClick checks for a cached file.
                HttpUtils.writeResponseBodyToDisk(response.body(), recordFile);
                boolean unzip = true;
                try {
                    unzip = FileTool.unzip(Constant.HISTORY_LONG_FILE_PATH + File.separator + sixMinuteTestBO.getStressTestInfo().getEcgLocationFile() + ".zip", path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downfile = new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + sixMinuteTestBO.getStressTestInfo().getEcgLocationFile()+ ".zip");
                // File.length returns 0 for a missing or empty archive, and both are reported as
                // no ECG file before the unzip result is considered. Only a non-empty archive that
                // unzipped opens DetailEcgActivity.
                if (downfile.length() == 0) {
                    Utils.showToast(mContext, R.string.healthrecord_no_ecgfile, Toast.LENGTH_SHORT);
                }
                else if (!unzip) {
                    Utils.removeDialog(mContext);
                    Utils.showToast(mContext, R.string.file_unzip_failed, Toast.LENGTH_SHORT);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("filename", sixMinuteTestBO.getStressTestInfo().getEcgLocationFile());
                    if(sixMinuteTestBO.getStressTestSix()!=null){
                    bundle.putInt("average_hr", sixMinuteTestBO.getStressTestSix().getAtRate());}
                    if(sixMinuteTestBO.getStressTestSix()!=null&&!TextUtils.isEmpty(sixMinuteTestBO.getStressTestSix().getDurationTime())){
                    // Like the cached-file path, duration is only passed when present.
                    bundle.putString("duration_time", Utils.secToTime(Integer.parseInt(sixMinuteTestBO.getStressTestSix().getDurationTime())));
                    }
                    startActivity(DetailEcgActivity.class, bundle);
                }
            } else {
                // An unsuccessful HTTP status and a transport failure both end in the same
                // download-failed toast.
                Utils.showToast(mContext, getResources().getString(R.string.string_download_failed), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            dismissLoadingDialog();
            Utils.showToast(mContext, getResources().getString(R.string.string_download_failed), Toast.LENGTH_SHORT);
        }
    };

    //根据symptom的值获取名字
    private void getSymptomNameByValue(String symptomsString){
        // Parses the comma-separated codes into a 50-slot array; the input must hold at most 50
        // integer codes. Unused slots stay 0, which no category matches because every base code is
        // at least 1. Names are appended in category order, not input order, and a repeated code
        // adds its name twice.
        int[] symptoms=new int[50];

        String[] symptom;

        HiLog.i(TAG, "symptomsString:" +symptomsString);
        if (symptomsString != null) {
            symptom = symptomsString.split(",");
            int i = 0;
            for (String s : symptom) {
                symptoms[i] = Integer.parseInt(s);
                i++;
            }
        }

        // Position k in each array maps to code base + k: header from 1, chest from 21, fours from
        // 31 and body from 41. Example: "1,22,41" adds headerArray[0], chestArray[1] and
        // bodyArray[0].
        int header = 1;
        for (String h : headerArray
                ) {
            for (int i = 0; i < symptoms.length; i++) {
                if (symptoms[i] == header) {
                    symptomList.add(h);
                    HiLog.i(TAG, "头部选中了 ："+h+","+ header);
                }
            }
            header++;
        }

        // Chest codes start at 21, so chestArray[0] matches code 21 and each later entry the next
        // code.
        int chest = 21;
        for (String h : chestArray
                ) {
            for (int i = 0; i < symptoms.length; i++) {
                if (symptoms[i] == chest) {
                    symptomList.add(h);
                    HiLog.i(TAG, "胸部选中了 ："+h+","+ chest);
                }
            }
            chest++;
        }

        int fours = 31;
        for (String h : foursArray
                ) {
            for (int i = 0; i < symptoms.length; i++) {
                if (symptoms[i] == fours) {
                    symptomList.add(h);
                    HiLog.i(TAG, "四肢部选中了 ："+h+","+ fours);
                }
            }
            fours++;
        }

        // Body codes start at 41; as with the other categories, every slot of the array is
        // compared against each code.
        int body = 41;
        for (String h : bodyArray
                ) {
            for (int i = 0; i < symptoms.length; i++) {
                if (symptoms[i] == body) {
                    symptomList.add(h);
                    HiLog.i(TAG, "全身选中了 ："+h+","+ body);
                }
            }
            body++;
        }
    }
}
