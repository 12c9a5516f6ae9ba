/*
 * Hosts an HrvNervousView chart under a header of three labels: a day/week toggle, the current
 * period and the previous period. A click only updates the local TABLE_STYLE and isLast and posts
 * an HrvTableDateEvent on the default EventBus. The labels' text and colors change only when
 * setChartHeardStyle is called with the chosen style. setData forwards chart data to the view and
 * works only after onActivityCreated has run initView.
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
import com.renvitia.inticaremr.ui.view.HrvNervousView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HrvNervousFragment extends Fragment implements View.OnClickListener {


    /**
     * Kept from onCreateView so initView can look up the child views.
     */
    private View view;
    private HrvNervousView nervousView;
    private TextView  date_last_nervous;//上一周期
    private TextView date_now_nervous;//当前周期
    private TextView week_month_nervous;//日/周

    private int TABLE_STYLE = 0;//选择时，是日还是周 ，默认为0日，1周
    private boolean isLast = false;//是否显示上一周期,默认不显示
    /**
     * nervousView is null until initView has run, so calling this earlier fails.
     */
    public void setData(List<Double> dura, List<String> y) {
        nervousView.setData(dura,y);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hrv_nervous, container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {

        nervousView = (HrvNervousView) view.findViewById(R.id.hrv_chart_4);
        week_month_nervous = (TextView) view.findViewById(R.id.week_month_nervous);
        date_last_nervous = (TextView) view.findViewById(R.id.date_last_nervous);
        date_now_nervous = (TextView) view.findViewById(R.id.date_now_nervous);
        week_month_nervous.setOnClickListener(this);
        date_last_nervous.setOnClickListener(this);
        date_now_nervous.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.week_month_nervous:
                // Flips between 0 (day) and 1 (week).
                if(TABLE_STYLE ==0){
                    TABLE_STYLE = 1;
                }else {
                    TABLE_STYLE =0;
                }
                break;
            case R.id.date_now_nervous:
                isLast = false;
                break;
            case R.id.date_last_nervous:
                isLast = true;
                break;
        }
        // Every handled click posts the full current state, even when only the period changed,
        // e.g. style 1 with isLast true.
        EventBus.getDefault().post(new HrvTableDateEvent(TABLE_STYLE , isLast));
    }

    /**
     * Style 0 selects the day labels and any other value selects the week labels. The fields are
     * overwritten so the next toggle starts from this state.
     */
    public void setChartHeardStyle(int style, boolean last){
        TABLE_STYLE = style;
        isLast = last;
        if(style ==0){
            week_month_nervous.setText(R.string.text_ri);
            date_now_nervous.setText(R.string.text_this_day);
            date_last_nervous.setText(R.string.text_last_day);
        }else {
            week_month_nervous.setText(R.string.text_week);
            date_now_nervous.setText(R.string.text_this_week);
            date_last_nervous.setText(R.string.text_last_week);
        }

         // The selected period label gets ecg_timetxt_color and the other gets ecg_value_normal.
         // getActivity is used for the color lookup, so the fragment must be attached.
         if(isLast){
            date_last_nervous.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_timetxt_color));
            date_now_nervous.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_value_normal));

        }else {
             date_now_nervous.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_timetxt_color));
             date_last_nervous.setTextColor(ContextCompat.getColor(getActivity(),R.color.ecg_value_normal));
        }

    }
}
