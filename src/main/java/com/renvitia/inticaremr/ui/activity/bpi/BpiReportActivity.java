/*
 * Shows one blood-pressure record taken from the shared BeanDeliverBO singleton, where a caller
 * such as BpiReportsActivity stores it before starting this screen. initialized reads the record,
 * then newinitText runs getIllness to fill the two disease labels from the record's two values and
 * picks the matching entry of the bpi_details_bpi_analysis array as detail text. A Handler message
 * 200 ms later runs initialData, which feeds both values to the DegreeBpiView gauges and sets the
 * medication label. onDestroy clears the shared record.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.BpiRecordBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.view.DegreeBpiView;

public class BpiReportActivity extends BaseActivity {
    private TextView title_tv;

    private TextView text_bpi_medi;

    private LinearLayout left_layout;

    DegreeBpiView degreeview_hype;

    DegreeBpiView degreeview_hypo;

    private TextView tv_bpi_disease1;

    private TextView tv_bpi_disease2;

    private TextView tv_bpi_disease1_left;

    private TextView tv_details_bpi_report;

    private TextView tv_time_bpi_report;

    String TAG = BpiReportActivity.class.getSimpleName();
    Context mContext;

    /**
     * The record's values are kept as fields so the Runnables posted in initialData can read them;
     * they are cast back to int for paramsInit.
     */
    float hypertension_value = 0;
    float hypotension_value = 0;

    BeanDeliverBO beanDeliver;

    @Override
    protected void setupViews() {
        mContext = this;
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.text_bpititles);
        text_bpi_medi = (TextView) getView(R.id.text_bpi_medi);
        left_layout = (LinearLayout) getView(R.id.left_layout);
        degreeview_hype = (DegreeBpiView) getView(R.id.degreeview_hype);
        degreeview_hypo = (DegreeBpiView) getView(R.id.degreeview_hypo);
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_bpi_disease1 = (TextView) getView(R.id.tv_bpi_disease1);
        tv_bpi_disease2 = (TextView) getView(R.id.tv_bpi_disease2);
        tv_bpi_disease1_left = (TextView) getView(R.id.tv_bpi_disease1_left);
        tv_details_bpi_report = (TextView) getView(R.id.tv_details_bpi_report);
        tv_time_bpi_report = (TextView) getView(R.id.tv_time_bpi_report);
    }

    @Override
    protected void initialized() {
        beanDeliver = BeanDeliverBO.getInstance();
        bpiRecord = beanDeliver.getBpiRecord();

        // mHandler ignores the message id, so this only delays initialData, while the labels below
        // are filled at once.
        mHandler.sendEmptyMessageDelayed(1001, 200);
        newinitText();
    }

    /**
     * getIllness must run first, because the visibility and detail choices below read back the
     * text it put into the two disease labels.
     */
    private void newinitText() {
        getIllness(bpiRecord);
        String[] strings = getResources().getStringArray(R.array.bpi_details_bpi_analysis);
        // Disease1 has text only if getIllness found the difference below 20 or at least 60; then
        // the label and its left companion are shown, with detail index 3 or 4.
        if (tv_bpi_disease1.getText() != null && tv_bpi_disease1.getText().toString().length() > 0) {
            tv_bpi_disease1.setVisibility(View.VISIBLE);
            tv_bpi_disease1_left.setVisibility(View.VISIBLE);
            if (tv_bpi_disease1.getText().toString().equals(getString(R.string.text_maiyada))) {
                tv_details_bpi_report.setText(strings[3]);
            }else if (tv_bpi_disease1.getText().toString().equals(getString(R.string.text_maiyaxiao))) {
                tv_details_bpi_report.setText(strings[4]);
            }

        } else {
            tv_bpi_disease1.setVisibility(View.GONE);
            tv_bpi_disease1_left.setVisibility(View.GONE);
        }
        // This check runs after disease1, so when both labels have text the disease2 entry wins:
        // 150/135 has difference 15, giving text_maiyaxiao and strings[4], but then text_gaoxueya
        // replaces it with strings[1].
        if (tv_bpi_disease2.getText() != null && tv_bpi_disease2.getText().toString().length() > 0) {
            if (tv_bpi_disease2.getText().toString().equals(getString(R.string.text_zhengchangxueya))) {
                tv_details_bpi_report.setText(strings[0]);
            }else if (tv_bpi_disease2.getText().toString().equals(getString(R.string.text_dixueya))) {
                tv_details_bpi_report.setText(strings[2]);
            }else if (tv_bpi_disease2.getText().toString().equals(getString(R.string.text_gaoxueya))) {
                tv_details_bpi_report.setText(strings[1]);
            }
        } else {
            tv_bpi_disease2.setVisibility(View.GONE);
        }
        tv_time_bpi_report.setText(bpiRecord.getDate());
    }

    /**
     * Set in initialized and read by newinitText, getIllness and initialData; a record must be
     * stored in BeanDeliverBO before this activity starts.
     */
    private BpiRecordBO bpiRecord;

    private void getIllness(BpiRecordBO bpiRecord) {
            int dimien = bpiRecord.getHypotensionValue();//低压
            int maximen = bpiRecord.getHypertensionValue();//高压
            // The difference drives disease1: 60 or more gives text_maiyada, below 20 gives
            // text_maiyaxiao, and 20 to 59 leaves the label untouched.
            int maipuchae = maximen - dimien;
            if (maipuchae >= 60) {
                tv_bpi_disease1.setText(R.string.text_maiyada);
            } else if (maipuchae < 20) {
                tv_bpi_disease1.setText(R.string.text_maiyaxiao);
            }

            // Hypertension at least 140 or hypotension at least 90 gives text_gaoxueya; otherwise
            // hypertension below 90 or hypotension below 60 gives text_dixueya.
            // text_zhengchangxueya also needs a difference strictly between 20 and 60. For
            // example, 100/55 is low, 110/80 is normal, and 100/80 (difference 20) gets no
            // disease2 text, so newinitText hides that label.
            if (maximen < 140 && dimien < 90) {
                if (maximen >= 90 && (dimien >= 60||maximen>=140)) {
                    if (60 <= dimien && dimien < 90 && (maipuchae > 20 && maipuchae<60)) {
                        tv_bpi_disease2.setText(R.string.text_zhengchangxueya);
                    }
                } else {
                    tv_bpi_disease2.setText(R.string.text_dixueya);
                }
            } else {
                tv_bpi_disease2.setText(R.string.text_gaoxueya);
            }

    }


    /**
     * The gauge setup is posted to each view so it runs after layout, when getWidth and getHeight
     * return the measured size.
     */
    protected void initialData() {
        hypertension_value = 0;
        hypertension_value = bpiRecord.getHypertensionValue();

        // Both gauges get the same 0-to-250 scale array and differ only in their background image
        // and value.
        final float[] scales_hype={0,250};
        degreeview_hype.post(new Runnable() {
            @Override
            public void run() {
                HiLog.i(TAG, "DegreeView :degreeview_hr.paramsInit");
                degreeview_hype.paramsInit(degreeview_hype.getWidth(),degreeview_hype.getHeight(), scales_hype,R.mipmap.bg_zuobiao_hype, (int)hypertension_value,0);
            }
        });

        hypotension_value = 0;
        hypotension_value = bpiRecord.getHypotensionValue();

        final float[] scales_hypo={0,250};
        degreeview_hypo.post(new Runnable() {
            @Override
            public void run() {
                HiLog.i(TAG, "DegreeView :degreeview_hr.paramsInit");
                degreeview_hypo.paramsInit(degreeview_hypo.getWidth(),degreeview_hypo.getHeight(), scales_hypo, R.mipmap.bg_zuobiao_hypo,(int)hypotension_value,0);
            }
        });

        // Any status other than "F" selects text_medicationeata.
        if (bpiRecord.getDrugStatus().equals("F")) {
            text_bpi_medi.setText(R.string.text_medicationeatnoa);
        }else {
            text_bpi_medi.setText(R.string.text_medicationeata);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, a new opening of this screen needs a record to be stored again first.
        BeanDeliverBO.getInstance().setBpiRecord(null);
        setContentView(R.layout.layout_null);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bpi_report;
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            initialData();
        }
    };
}
