/*
 * Hosts the stress-resistance chart, a FatigueView, under a header of three controls: a day/week
 * toggle, a previous-period button and a current-period button. A click updates the local
 * TABLE_STYLE and isLast fields and posts them as a HrvTableDateEvent on the default EventBus,
 * without changing the header text itself. setChartHeardStyle sets both fields and redraws the
 * header labels and colours, and setData hands a data series and x labels to the chart together
 * with four fixed y labels. The views are inflated in onCreateView and bound in onActivityCreated,
 * so setData and setChartHeardStyle only work after those callbacks.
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
import com.renvitia.inticaremr.ui.view.FatigueView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 心脏抗压能力 图表展示页面
 */
public class HrvResistantFragment extends Fragment implements View.OnClickListener {

    private View view;
    private FatigueView fatigueView;
    /**
     * Four y-axis label strings, in the order added in onActivityCreated; they are reused by every
     * setData call.
     */
    private List<String> arrayY;

    //刷新图表
    public void setData(List<Double> source, List<String> arrayX) {
        // source and arrayX are passed through unchanged; before onActivityCreated fatigueView is
        // null and this throws a NullPointerException.
        fatigueView.setData(source, arrayY, arrayX);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hrv_resistant, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads the view field assigned in onCreateView, which runs before this callback.
        initView();
        arrayY = new ArrayList<>();
        arrayY.add(getContext().getString(R.string.text_henruo));
        arrayY.add(getContext().getString(R.string.text_jiaoruo));
        arrayY.add(getContext().getString(R.string.text_zhengchang));
        arrayY.add(getContext().getString(R.string.text_jiaoqiang));
    }

    private void initView() {
        fatigueView = (FatigueView) view.findViewById(R.id.hrv_chart_2);
        week_month_resistant = (TextView) view.findViewById(R.id.week_month_resistant);
        date_last_resistant = (TextView) view.findViewById(R.id.date_last_resistant);
        date_now_resistant = (TextView) view.findViewById(R.id.date_now_resistant);
        week_month_resistant.setOnClickListener(this);
        date_last_resistant.setOnClickListener(this);
        date_now_resistant.setOnClickListener(this);
    }

    /**
     * These are declared after initView but assigned there, and are null until onActivityCreated.
     */
    private TextView week_month_resistant, date_last_resistant, date_now_resistant;
    // 0: 日视图, 1: 周视图
    private int TABLE_STYLE = 0;
    /**
     * True when the previous period is selected, false for the current one.
     */
    private boolean isLast = false;

    @Override
    public void onClick(View v) {
        // The toggle flips TABLE_STYLE between 0 and 1 and the period buttons set isLast. Unknown
        // ids keep the state but still fall through to the post below.
        switch (v.getId()) {
            case R.id.week_month_resistant:
                if (TABLE_STYLE == 0) {
                    TABLE_STYLE = 1;
                } else {
                    TABLE_STYLE = 0;
                }
                break;
            case R.id.date_last_resistant:
                isLast = true;
                break;
            case R.id.date_now_resistant:
                isLast = false;
                break;
            default:
                break;
        }
        // Posted on every click, even when the same period is tapped again; labels and colours
        // change only through setChartHeardStyle.
        EventBus.getDefault().post(new HrvTableDateEvent(TABLE_STYLE, isLast));
    }

    public void setChartHeardStyle(int TABLE_STYLE, boolean isLast) {
        // Overwriting the fields means the next toggle click flips relative to this state rather
        // than the last click.
        this.TABLE_STYLE = TABLE_STYLE;
        this.isLast = isLast;
        // Only 0 selects day labels; any other value shows week labels.
        if (TABLE_STYLE == 0) {
            week_month_resistant.setText(R.string.text_ri);
            date_now_resistant.setText(R.string.text_this_day);
            date_last_resistant.setText(R.string.text_last_day);
        } else {
            week_month_resistant.setText(R.string.text_week);
            date_now_resistant.setText(R.string.text_this_week);
            date_last_resistant.setText(R.string.text_last_week);
        }
        // The selected period gets ecg_timetxt_color and the other button ecg_value_normal.
        if (this.isLast) {
            date_last_resistant.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_now_resistant.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        } else {
            date_now_resistant.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_last_resistant.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        }
    }

}
