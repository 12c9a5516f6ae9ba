/*
 * Shows a fatigue chart with a header of three tappable labels: one switches between a day style
 * and a week style, and the other two pick the previous or the current period. A tap only updates
 * TABLE_STYLE and isLast and posts both as an HrvTableDateEvent on the default EventBus. The
 * labels' text and colors change only when setChartHeardStyle is called. The views and the four
 * y-axis labels are set up in onActivityCreated, so setData and setChartHeardStyle must not be
 * called before it has run.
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
import com.renvitia.inticaremr.ui.view.FatigueChart;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HrvDayFatigueFragment extends Fragment implements View.OnClickListener {

    /**
     * Found in initView; null until onActivityCreated has run.
     */
    private FatigueChart fatigueChart;
    /**
     * Four localized y-axis labels, passed in this order to the chart with every setData call.
     */
    private List<String> arrayY;

    private TextView week_month_fatigue;
    private TextView date_last_fatigue;
    private TextView date_now_fatigue;
    /**
     * 0 means day style; setChartHeardStyle treats any other value as week style.
     */
    private int TABLE_STYLE = 0;
    private boolean isLast = false;

    public View view;

    public HrvDayFatigueFragment(){

    }

    /**
     * Values and timeline go straight to the chart together with arrayY; before onActivityCreated
     * both fields are still null.
     */
    public void setData(List<Double> hrvFatigueDay, List<String>timeline){
        fatigueChart.setData(hrvFatigueDay, arrayY, timeline);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hrv_day_fatigue, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

        arrayY = new ArrayList<>();
        arrayY.add(getContext().getString(R.string.text_jiaoqing));
        arrayY.add(getContext().getString(R.string.text_qingdu));
        arrayY.add(getContext().getString(R.string.text_zhongdu));
        arrayY.add(getContext().getString(R.string.text_jiaozhong));
    }

    private void initView() {

        // view is the root inflated in onCreateView, so these lookups need onCreateView to have
        // returned first.
        fatigueChart = (FatigueChart) view.findViewById(R.id.hrv_chart_1);

        week_month_fatigue = (TextView) view.findViewById(R.id.week_month_fatigue);
        date_last_fatigue = (TextView) view.findViewById(R.id.date_last_fatigue);
        date_now_fatigue = (TextView) view.findViewById(R.id.date_now_fatigue);
        week_month_fatigue.setOnClickListener(this);
        date_last_fatigue.setOnClickListener(this);
        date_now_fatigue.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_month_fatigue:
                // Flips between 0 and 1; a non-zero value other than 1 set through
                // setChartHeardStyle also becomes 0 on the next tap.
                if (TABLE_STYLE == 0){
                    TABLE_STYLE = 1;
                }else TABLE_STYLE = 0;

                break;
            case R.id.date_last_fatigue:
                isLast = true;
                break;
            case R.id.date_now_fatigue:
                isLast = false;
                break;
        }
        // Posted after a click on any of the three header labels, carrying the changed value and
        // the unchanged one. For example, a tap on date_last_fatigue in week style sends (1,
        // true).
        EventBus.getDefault().post(new HrvTableDateEvent(TABLE_STYLE, isLast));
    }

    public void setChartHeardStyle(int TABLE_STYLE, boolean isLast) {
        this.TABLE_STYLE = TABLE_STYLE;
        this.isLast = isLast;
        if (TABLE_STYLE == 0){//日
            week_month_fatigue.setText(R.string.text_ri);
            date_now_fatigue.setText(R.string.text_this_day);
            date_last_fatigue.setText(R.string.text_last_day);
        }else {
            week_month_fatigue.setText(R.string.text_week);
            date_now_fatigue.setText(R.string.text_this_week);
            date_last_fatigue.setText(R.string.text_last_week);
        }
        if (isLast){
            // The selected period label gets ecg_timetxt_color and the other gets
            // ecg_value_normal; getActivity must be non-null, so the fragment has to be attached.
            date_last_fatigue.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_timetxt_color));
            date_now_fatigue.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_value_normal));
        }else {
            date_now_fatigue.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_timetxt_color));
            date_last_fatigue.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_value_normal));
        }
    }
}
