/*
 * Shows the report for one HRV measurement whose record is held in the shared BeanDeliverBO
 * singleton. setupViews binds the views and the back and share clicks, and initialized posts a
 * handler message that runs initialData 200 ms later. initialData reads the record and builds the
 * share URL. For each of five metrics it writes the value, picks a degree label and analysis text
 * from string arrays by fixed thresholds, and posts paramsInit to that metric's DegreeView.
 * Sharing depends on url and antiPressureDegree, which initialData sets. onDestroy drops pending
 * messages and clears the record in the singleton.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.ShareUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.view.DegreeView;

import java.text.DecimalFormat;

/**
 * HRV 测量报告页面
 */
public class HrvReportActivity extends BaseActivity {

    /**
     * Log tag passed to HiLog when the heart-rate gauge is initialised.
     */
    String TAG = HrvReportActivity.class.getSimpleName();
    //心率已度
    DegreeView degreeview_hr;
    //心理压力已度
    DegreeView degreeview_mental;
    //疲劳已度
    DegreeView degreeview_tired;
    //抗心理压能力
    DegreeView degreeview_antipressure;
    //交感神经
    DegreeView degreeview_nerve;
    TextView title_tv;
    TextView tv_measure_time;
    Context mContext;
    BeanDeliverBO beanDeliver;
    private HrvRecordBO hrvRecord;

    /**
     * Used only for the sympathetic-nerve value, to always show two decimals with at least one
     * integer digit, e.g. 0.1 becomes "0.10" and -0.3 becomes "-0.30".
     */
    DecimalFormat df = new DecimalFormat("###0.00");

    //心率计值
    TextView tv_hr_degree_value;
    //心率已度
    TextView tv_hr_degree;
    //心率状况
    TextView tv_hr_state;


    //心理压力计值
    TextView tv_mental_value;
    //心理压力状况
    TextView tv_mental_state;
    //心理压力已度
    TextView tv_mental_degree;

    //疲劳已度计值
    TextView tv_tired_value;
    //疲劳已度状况
    TextView tv_tired_state;
    //疲劳已度
    TextView tv_tired_degree;

    //抗心理压力已度计值
    TextView tv_antipressure_value;
    //抗心理压力状况
    TextView tv_antipressure_state;

    //抗心理压力分析
    TextView tv_antipressure_degree;
    //交感神经计值
    TextView tv_nerve_value;
    //交感神经分析
    TextView tv_nerve_degree;
    //交感神经状况
    TextView tv_nerve_state;
    LinearLayout left_layout;

    ImageView right_img;
    /**
     * Label of the anti-pressure band chosen in initialData and embedded in the share description;
     * it stays null until initialData has run.
     */
    String antiPressureDegree;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrv_report;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_hrv_report);
        mContext = this;
        left_layout = (LinearLayout) getView(R.id.left_layout);
        tv_measure_time = (TextView) getView(R.id.tv_measure_time);
        right_img = (ImageView) getView(R.id.right_img);
        right_img.setImageResource(R.mipmap.share);

        tv_hr_degree_value = (TextView) getView(R.id.tv_hr_degree_value);
        tv_hr_degree = (TextView) getView(R.id.tv_hr_degree);
        tv_hr_state = (TextView) getView(R.id.tv_hr_state);

        tv_mental_degree = (TextView) getView(R.id.tv_mental_degree);
        tv_mental_value = (TextView) getView(R.id.tv_mental_value);
        tv_mental_state = (TextView) getView(R.id.tv_mental_state);

        tv_tired_degree = (TextView) getView(R.id.tv_tired_degree);
        tv_tired_value = (TextView) getView(R.id.tv_tired_value);
        tv_tired_state = (TextView) getView(R.id.tv_tired_state);

        tv_antipressure_degree = (TextView) getView(R.id.tv_antipressure_degree);
        tv_antipressure_value = (TextView) getView(R.id.tv_antipressure_value);
        tv_antipressure_state = (TextView) getView(R.id.tv_antipressure_state);

        tv_nerve_degree = (TextView) getView(R.id.tv_nerve_degree);
        tv_nerve_value = (TextView) getView(R.id.tv_nerve_value);
        tv_nerve_state = (TextView) getView(R.id.tv_nerve_state);

        degreeview_hr = (DegreeView) getView(R.id.degreeview_hr);
        degreeview_mental = (DegreeView) getView(R.id.degreeview_mental);
        degreeview_tired = (DegreeView) getView(R.id.degreeview_tired);
        degreeview_antipressure = (DegreeView) getView(R.id.degreeview_antipressure);

        degreeview_nerve = (DegreeView) getView(R.id.degreeview_nerve);
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener sits on right_layout rather than right_img, so taps anywhere in that area
        // start sharing.
        getView(R.id.right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareWeb();
            }
        });

    }

    @Override
    protected void initialized() {
        beanDeliver = BeanDeliverBO.getInstance();
        // The handler ignores msg.what, so this single delayed message is what triggers
        // initialData.
        mHandler.sendEmptyMessageDelayed(1001, 200);
    }

    /**
     * A Handler built with no Looper argument binds to the thread creating the activity, so
     * initialData runs on the UI thread and may touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initialData();
        }
    };


    //HRV 分享URL
    private String url;

    /**
     * Needs beanDeliver from initialized and a non-null record from getHrvRecord, otherwise
     * hrvRecord.getId() throws a NullPointerException.
     */
    protected void initialData() {
        hrvRecord = beanDeliver.getHrvRecord();
        // Until this line runs, url is null and the share button shows a toast instead of sharing.
        url = Constant.BASE_URL + "share/hrv/" + hrvRecord.getId();
        tv_measure_time.setText(hrvRecord.getBeginTime());
        //心率
        final float[] scales_hr = {0, 55, 110, 200};
        String[] hrDegrees = getResources().getStringArray(R.array.hr_degree);
        String[] hrDegreeAnalyses = getResources().getStringArray(R.array.hr_degree_analyse);
        final float value_hr = hrvRecord.getAverageHr();
        // The cast truncates toward zero, so 72.8 is shown as "72"; the gauge below gets the same
        // truncated number.
        tv_hr_degree_value.setText("" + (int) value_hr);
        // Three bands: below 55 uses index 0, above 110 uses index 2, and 55 to 110 inclusive uses
        // index 1, so 110.0 is middle and 110.5 is high. Both arrays need at least three entries.
        if (value_hr < 55) {
            tv_hr_degree.setText(hrDegrees[0]);
            tv_hr_state.setText(hrDegreeAnalyses[0]);
        } else if (value_hr > 110) {
            tv_hr_degree.setText(hrDegrees[2]);
            tv_hr_state.setText(hrDegreeAnalyses[2]);
        } else {
            tv_hr_degree.setText(hrDegrees[1]);
            tv_hr_state.setText(hrDegreeAnalyses[1]);
        }
        // post defers paramsInit until the view is laid out, so getWidth and getHeight are real
        // sizes rather than 0; the final locals are captured for the Runnable.
        degreeview_hr.post(new Runnable() {
            @Override
            public void run() {
                HiLog.i(TAG, "DegreeView :degreeview_hr.paramsInit");
                degreeview_hr.paramsInit(degreeview_hr.getWidth(), degreeview_hr.getHeight(), scales_hr, R.mipmap.zhuobiao_hr, (int) value_hr);
            }
        });


        //心理压力
        final float[] scales_mental = {0, 1, 2, 3, 4};
        String[] mentalDegrees = getResources().getStringArray(R.array.hrv_mentalpress_degree);

        // The thresholds below compare the formatted value, so the band always agrees with the
        // number shown.
        final float value_mental = Utils.formatFloat(hrvRecord.getMentalStress(), 1);

        tv_mental_value.setText("" + value_mental);
        String[] mentalDegreeAnalyses = getResources().getStringArray(R.array.hrv_mentalpress_degree_analyse);
        // Four bands: below 1 uses index 0, [1,2) index 1, [2,3) index 2, and 3 or more index 3;
        // e.g. 2.0 falls in index 2, and negative values in index 0.
        if (value_mental < 1) {
            tv_mental_degree.setText(mentalDegrees[0]);
            tv_mental_state.setText(mentalDegreeAnalyses[0]);
        } else if (value_mental < 2) {
            tv_mental_degree.setText(mentalDegrees[1]);
            tv_mental_state.setText(mentalDegreeAnalyses[1]);
        } else if (value_mental < 3) {
            tv_mental_degree.setText(mentalDegrees[2]);
            tv_mental_state.setText(mentalDegreeAnalyses[2]);
        } else {
            tv_mental_degree.setText(mentalDegrees[3]);
            tv_mental_state.setText(mentalDegreeAnalyses[3]);
        }

        degreeview_mental.post(new Runnable() {
            @Override
            public void run() {
                // The mental and tired gauges share the same scale image and the 0 to 4 scale.
                degreeview_mental.paramsInit(degreeview_mental.getWidth(), degreeview_mental.getHeight(), scales_mental, R.mipmap.zhuobiao_01234, value_mental);
            }
        });
        //疲劳已度
        final float[] scales_tired = {0, 1, 2, 3, 4}; //疲劳已度
        String[] tiredDegrees = getResources().getStringArray(R.array.hrv_tired_degree);
        String[] tiredDegreeAnalyses = getResources().getStringArray(R.array.hrv_tired_degree_analyse);
        final float value_tired = Utils.formatFloat(hrvRecord.getFatigalDegree(), 1);
        tv_tired_value.setText("" + value_tired);
        // Same banding as mental stress: <1, [1,2), [2,3), and >=3 map to indices 0 to 3.
        if (value_tired < 1) {
            tv_tired_degree.setText(tiredDegrees[0]);
            tv_tired_state.setText(tiredDegreeAnalyses[0]);
        } else if (value_tired < 2) {
            tv_tired_degree.setText(tiredDegrees[1]);
            tv_tired_state.setText(tiredDegreeAnalyses[1]);
        } else if (value_tired < 3) {
            tv_tired_degree.setText(tiredDegrees[2]);
            tv_tired_state.setText(tiredDegreeAnalyses[2]);
        } else {
            tv_tired_degree.setText(tiredDegrees[3]);
            tv_tired_state.setText(tiredDegreeAnalyses[3]);
        }
        degreeview_tired.post(new Runnable() {
            @Override
            public void run() {
                degreeview_tired.paramsInit(degreeview_tired.getWidth(), degreeview_tired.getHeight(), scales_tired, R.mipmap.zhuobiao_01234, value_tired);
            }
        });

        //抗心理压能力
        final float[] scales_antipressure = {0, 10, 50, 100, 200}; //抗压能力已度
        String[] antipressureDegrees = getResources().getStringArray(R.array.heart_antipresee_degree);
        String[] antipressureDegreeAnalyses = getResources().getStringArray(R.array.heart_antipresee_degree_analyse);
        // The scale runs to 200, but the top text band starts at 100 and has no upper limit.
        final float value_antipressure = Utils.formatFloat(hrvRecord.getCompressiveResistance(), 1);
        tv_antipressure_value.setText("" + value_antipressure);
        // Bands are <10, [10,50), [50,100) and >=100; e.g. 50.0 gives index 2. Every branch sets
        // antiPressureDegree, so the share text always gets a label once this runs.
        if (value_antipressure < 10) {
            antiPressureDegree = antipressureDegrees[0];
            tv_antipressure_degree.setText(antipressureDegrees[0]);
            tv_antipressure_state.setText(antipressureDegreeAnalyses[0]);
        } else if (value_antipressure < 50) {
            antiPressureDegree = antipressureDegrees[1];
            tv_antipressure_degree.setText(antipressureDegrees[1]);
            tv_antipressure_state.setText(antipressureDegreeAnalyses[1]);
        } else if (value_antipressure < 100) {
            antiPressureDegree = antipressureDegrees[2];
            tv_antipressure_degree.setText(antipressureDegrees[2]);
            tv_antipressure_state.setText(antipressureDegreeAnalyses[2]);
        } else {
            antiPressureDegree = antipressureDegrees[3];
            tv_antipressure_degree.setText(antipressureDegrees[3]);
            tv_antipressure_state.setText(antipressureDegreeAnalyses[3]);
        }
        degreeview_antipressure.post(new Runnable() {
            @Override
            public void run() {
                degreeview_antipressure.paramsInit(degreeview_antipressure.getWidth(), degreeview_antipressure.getHeight(), scales_antipressure, R.mipmap.zhuobiao_antipressure, value_antipressure);
            }
        });


        //交感神经
        final float[] scales_nervous = {-0.5f, -0.2f, -0.1f, 0.1f, 0.2f, 0.5f};//交感神经

        String[] nerveDegrees = getResources().getStringArray(R.array.sympathetic_nervous_degree);
        String[] nerveDegreeAnalyses = getResources().getStringArray(R.array.sympathetic_nervous_degree_analyse);
        // Formatted with 2 as the argument, while the other ratios use 1.
        final float value_nervous = Utils.formatFloat(hrvRecord.getAutonomicNerve(), 2);
        HiLog.i("value_nervous:", "===value_nervous==" + value_nervous);
        // df pads the value to two decimals for display; the gauge still gets the unpadded float.
        tv_nerve_value.setText("" + df.format(value_nervous));
        // Five bands against a six-point scale: <-0.2 gives index 0, [-0.2,-0.1) index 1,
        // [-0.1,0.1) index 2, [0.1,0.2) index 3, and >=0.2 index 4; e.g. -0.15 gives index 1. The
        // scale ends -0.5 and 0.5 take no part in the banding.
        if (value_nervous < -0.2f) {
            tv_nerve_degree.setText(nerveDegrees[0]);
            tv_nerve_state.setText(nerveDegreeAnalyses[0]);
        } else if (value_nervous < -0.1f) {
            tv_nerve_degree.setText(nerveDegrees[1]);
            tv_nerve_state.setText(nerveDegreeAnalyses[1]);
        } else if (value_nervous < 0.1f) {
            tv_nerve_degree.setText(nerveDegrees[2]);
            tv_nerve_state.setText(nerveDegreeAnalyses[2]);
        } else if (value_nervous < 0.2f) {
            tv_nerve_degree.setText(nerveDegrees[3]);
            tv_nerve_state.setText(nerveDegreeAnalyses[3]);
        } else {
            tv_nerve_degree.setText(nerveDegrees[4]);
            tv_nerve_state.setText(nerveDegreeAnalyses[4]);
        }
        degreeview_nerve.post(new Runnable() {
            @Override
            public void run() {
                degreeview_nerve.paramsInit(degreeview_nerve.getWidth(), degreeview_nerve.getHeight(), scales_nervous, R.mipmap.zhuobiao_nerves, value_nervous);
            }
        });
    }

    /**
     * 分享
     */
    private void ShareWeb() {
        // TextUtils.isEmpty covers both null and "", so a tap before initialData falls through to
        // the toast.
        if (!TextUtils.isEmpty(url)) {
            // Shares the record's web page with a thumbnail, a fixed title, and a description that
            // embeds antiPressureDegree.
            ShareUtil.shareWeb(this, R.mipmap.ic_hrv_share_thumb, url, "我刚刚评估了心脏抗压能力，快来测测你是不是玻璃心？", "我的心脏抗压能力" + antiPressureDegree + "，来看看你的吧！", false);
        } else {
            Utils.showToast(this, R.string.share_content_null, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, so initialData cannot run on a
        // destroyed activity if it is closed within the 200 ms delay.
        mHandler.removeCallbacksAndMessages(null);
        // Clears the record from the shared singleton, so another report needs a record set again
        // before its initialData runs.
        BeanDeliverBO.getInstance().setHrvRecord(null);
        // Replaces the whole view hierarchy with layout_null, detaching the report views.
        setContentView(R.layout.layout_null);
    }
}
