/*
 * A Fragment that shows an HRV variation chart with a day/week toggle and a current/previous
 * period toggle. Clicks on the three header labels change TABLE_STYLE or isLast and post both
 * values in an HrvTableDateEvent. setChartHeardStyle applies a style from outside and updates the
 * labels and colours. setData averages the positive values, grows the chart ceiling and passes
 * everything to ChartView. Both public setters use views found in initView, so they must only be
 * called after onActivityCreated.
 */
package com.renvitia.inticaremr.ui.activity.hrv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.eventbus.HrvTableDateEvent;
import com.renvitia.inticaremr.ui.view.ChartView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class HrvVariationFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ChartView chartView;
    private TextView date_last_variation, week_month_variation, date_now_variation, average_hr_value;

    private ArrayList<Double> yList;
    private ArrayList<String> xList;
    /**
     * Chart ceiling, which setData only ever raises, so a large value keeps the scale high for all
     * later data sets.
     */
    private int maxValue = 120;
    /**
     * Step size used to round the ceiling up to a whole multiple.
     */
    private int averageValue = 30;
    /**
     * 0 means day mode and any other value means week mode, as setChartHeardStyle shows.
     */
    private int TABLE_STYLE = 0;
    /**
     * The compound addition narrows each running total to int, and sum / count is integer
     * division, so the shown average is a whole number.
     */
    private int sum, count;

    private boolean isLast=false;

    public HrvVariationFragment() {
    }

    /***
     * @param yl 数据
     * @param xl 底部标题
     * @description 设置chartview的值
     */
    public void setData(ArrayList<Double> yl, ArrayList<String> xl) {
        sum = 0;
        count = 0;
        for (double x : yl) {
            // Zero and negative entries, such as the placeholder zeros, are left out of the
            // average.
            if (x > 0) {
                count++;
                sum += x;
            }
            if (x >= maxValue) {
                // Rounds up to the next multiple of averageValue above x. For example, x=125 gives
                // 30-5+125=150, and an exact multiple such as x=120 gives 150, a full step higher.
                maxValue = (int) (averageValue - (x % averageValue) + x);
            }
        }
        // A zero count would divide by zero, so 0 is shown instead.
        if (count > 0) {
            average_hr_value.setText(String.valueOf(sum / count));
        } else {
            average_hr_value.setText(String.valueOf(0));
        }
        chartView.setData(yl, xl, maxValue, averageValue, TABLE_STYLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hrv_variation, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because initData draws through chartView.
        initView();
        initData();
    }

    //*************************view************************************
    private void initView() {
        chartView = (ChartView) view.findViewById(R.id.hrv_chart_5);
        week_month_variation = view.findViewById(R.id.week_month_variation);
        date_last_variation = view.findViewById(R.id.date_last_variation);
        date_now_variation = view.findViewById(R.id.date_now_variation);
        average_hr_value = view.findViewById(R.id.average_hr_value);

        week_month_variation.setOnClickListener(this);
        date_last_variation.setOnClickListener(this);
        date_now_variation.setOnClickListener(this);
    }

    private void initData() {
        yList = new ArrayList<>();
        xList = new ArrayList<>();
        // Seven zero points with blank labels, so an empty chart is drawn before real data
        // arrives.
        for (int i = 0; i < 7; i++) {
            yList.add(0.00);
            xList.add("");
        }
        chartView.setData(yList, xList, maxValue, averageValue, TABLE_STYLE);
    }

    //***************************()点击*******************************************
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_month_variation:
                if (TABLE_STYLE == 0) {
                    TABLE_STYLE = 1;
                } else {
                    TABLE_STYLE = 0;
                }
                break;
            case R.id.date_last_variation:
                isLast=true;
                break;
            case R.id.date_now_variation:
                isLast=false;
                break;
        }
        // Only the current state is broadcast here; labels and colours change only when
        // setChartHeardStyle is called.
        EventBus.getDefault().post(new HrvTableDateEvent(TABLE_STYLE,isLast));

    }

    /**
     * Sets the same state as onClick but posts no event.
     */
    public void setChartHeardStyle(int t,boolean isLast) {
        TABLE_STYLE = t;
        this.isLast=isLast;
        if (t == 0) { //day
            week_month_variation.setText(R.string.text_ri);
            date_now_variation.setText(R.string.text_this_day);
            date_last_variation.setText(R.string.text_last_day);
        } else { //week
            week_month_variation.setText(R.string.text_week);
            date_now_variation.setText(R.string.text_this_week);
            date_last_variation.setText(R.string.text_last_week);
        }
        // The chosen period gets ecg_timetxt_color and the other label gets ecg_value_normal.
        if (this.isLast){
            date_last_variation.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_now_variation.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        }else {
            date_now_variation.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_last_variation.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        }
    }
}
