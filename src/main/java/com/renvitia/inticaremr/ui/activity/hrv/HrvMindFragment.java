/*
 * Shows the mind chart with a header of three tappable labels: one switches between day style and
 * week style, and the other two choose the previous or the current period. Taps only change
 * TABLE_STYLE and isLast and post them as an HrvTableDateEvent on the default EventBus. Label text
 * and highlight colors are applied only by setChartHeardStyle. The views and the four y-axis
 * labels are created in onActivityCreated, so setData and setChartHeardStyle rely on it having
 * run.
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

public class HrvMindFragment extends Fragment implements View.OnClickListener {

    /**
     * Looked up in initView; stays null until onActivityCreated.
     */
    private FatigueChart fatigueChart;
    /**
     * Four localized y-axis labels, handed to the chart in this order on each setData call.
     */
    private List<String> arrayY;
    private View view;
    private TextView week_month_mind;
    private TextView date_last_mind;
    private TextView date_now_mind;
    /**
     * 0 selects day style; setChartHeardStyle treats every other value as week style.
     */
    private int TABLE_STYLE = 0;
    private boolean isLast = false;

    public HrvMindFragment() {

    }

    /**
     * Forwards the values and timeline to the chart with arrayY; calling it before
     * onActivityCreated finds both fields null.
     */
    public void setData(List<Double> hrvMindDay, List<String>timeline){
        fatigueChart.setData(hrvMindDay, arrayY, timeline);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hrv_mind, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

        arrayY = new ArrayList<>();
        arrayY.add(getContext().getString(R.string.text_henxiao));
        arrayY.add(getContext().getString(R.string.text_jiaoxiao));
        arrayY.add(getContext().getString(R.string.text_shizhong));
        arrayY.add(getContext().getString(R.string.text_jiaoda));
    }


    private void initView() {
       // Searches the root inflated in onCreateView, which must therefore have returned first.
       fatigueChart = (FatigueChart) view.findViewById(R.id.hrv_chart_3);
        week_month_mind = (TextView) view.findViewById(R.id.week_month_mind);
        date_last_mind = (TextView) view.findViewById(R.id.date_last_mind);
        date_now_mind = (TextView) view.findViewById(R.id.date_now_mind);
        week_month_mind.setOnClickListener(this);
        date_last_mind.setOnClickListener(this);
        date_now_mind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_month_mind:
                // Toggles between 0 and 1; a non-zero value other than 1 received through
                // setChartHeardStyle also turns into 0 on the next tap.
                if (TABLE_STYLE == 0){
                    TABLE_STYLE = 1;
                }else TABLE_STYLE = 0;

                break;
            case R.id.date_last_mind:
                isLast = true;
                break;
            case R.id.date_now_mind:
                isLast = false;
                break;
        }
        // Sent for a click on any of the three labels, with the changed value and the unchanged
        // one. For example, tapping date_now_mind in day style posts (0, false).
        EventBus.getDefault().post(new HrvTableDateEvent(TABLE_STYLE, isLast));
    }

    public void setChartHeardStyle(int TABLE_STYLE, boolean isLast) {
        this.TABLE_STYLE = TABLE_STYLE;
        this.isLast = isLast;
        if (TABLE_STYLE == 0){//日
            week_month_mind.setText(R.string.text_ri);
            date_now_mind.setText(R.string.text_this_day);
            date_last_mind.setText(R.string.text_last_day);
        }else {
            week_month_mind.setText(R.string.text_week);
            date_now_mind.setText(R.string.text_this_week);
            date_last_mind.setText(R.string.text_last_week);
        }
        if (isLast){
            // The chosen period label gets ecg_timetxt_color and the other gets ecg_value_normal;
            // colors are resolved through getActivity, so the fragment must be attached.
            date_last_mind.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_timetxt_color));
            date_now_mind.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_value_normal));
        }else {
            date_now_mind.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_timetxt_color));
            date_last_mind.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_value_normal));
        }
    }
}
