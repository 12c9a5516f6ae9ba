/*
 * Shows a summary of blood glucose readings: an abnormal count plus hypoglycemia, hyperglycemia
 * and HyAbnormal counts, each beside the total and drawn as a ring in a RoundProgressBar.
 * initDataValue takes one GisRecordStatisticsBO and fills the texts and rings, so it depends on
 * the views looked up in onCreateView having been set. The two week buttons post an
 * EcgTableDateEvent with the chosen week, and setTableStyle only recolours those buttons.
 */
package com.renvitia.inticaremr.ui.activity.gis;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.GisRecordStatisticsBO;
import com.renvitia.inticaremr.lib.eventbus.EcgTableDateEvent;
import com.renvitia.inticaremr.ui.view.RoundProgressBar;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述: 血糖报表
 */

public class GisStatisticsFragment extends Fragment implements View.OnClickListener {

    public TextView tv_yichangcishu;
    public TextView tv_dixuetang_ci;
    public TextView tv_dixuetang_zongci;
    public TextView tv_gaoxuetang_ci;
    public TextView tv_gaoxuetang_zongci;
    public TextView tv_naitang_ci;
    public TextView tv_naitang_zongci;
    public TextView tv_titletext;
    RoundProgressBar ig_gotodi;
    RoundProgressBar ig_gotogao;
    RoundProgressBar ig_gotonai;
    private TextView date_last_gis_statistics;
    private TextView date_now_gis_statistics;

    private int num_yichangcishu;           //异常次数
    private int num_zhengchangcishu;    // 正常次数
    private int num_zongcishu;              //总共次数
    private int numberdi;                   //低血糖次数
    private int numbergao;                    //高血糖次数
    private int numbernai;                  //耐糖异常次数


    /**
     * Week selected by the last click: false for the current week, true for the previous one.
     */
    private boolean isLast = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gis_statistics, container, false);
        // 各项控件初始化
        tv_yichangcishu = view.findViewById(R.id.tv_yichangcishu);

        tv_dixuetang_ci = view.findViewById(R.id.tv_dixuetang_ci);
        tv_dixuetang_zongci = view.findViewById(R.id.tv_dixuetang_zongci);
        tv_gaoxuetang_ci = view.findViewById(R.id.tv_gaoxuetang_ci);
        tv_gaoxuetang_zongci = view.findViewById(R.id.tv_gaoxuetang_zongci);
        tv_naitang_ci = view.findViewById(R.id.tv_naitang_ci);
        tv_naitang_zongci = view.findViewById(R.id.tv_naitang_zongci);


        ig_gotodi = view.findViewById(R.id.ig_goto1);
        ig_gotogao = view.findViewById(R.id.ig_goto2);
        ig_gotonai = view.findViewById(R.id.ig_goto3);

        date_last_gis_statistics = view.findViewById(R.id.date_last_gis_statistics);
        date_now_gis_statistics = view.findViewById(R.id.date_now_gis_statistics);
        date_last_gis_statistics.setOnClickListener(this);
        date_now_gis_statistics.setOnClickListener(this);


        // The count fields are not assigned anywhere in this class and still hold zero, so each
        // ring is first set up with zero progress and zero maximum until initDataValue supplies
        // real numbers.
        assessdi(numberdi, num_zongcishu);
        assessgao(numbergao, num_zongcishu);
        assessnai(numbernai, num_zongcishu);
        return view;

    }

    /**
     * Maps Calendar's Sunday 1 to Saturday 7 onto Monday 0 through Sunday 6, one less than the
     * version in GisRecordFragment.
     */
    private int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            return 7 - 1;
        } else {
            return dayOfWeek - 1 - 1;
        }
    }

    /**
     * bo must be non-null and onCreateView must have run. The same total is written under all
     * three categories and used as each ring's maximum; e.g. 2 hypoglycemia readings out of 14
     * give a ring of 2 over 14.
     */
    public void initDataValue(GisRecordStatisticsBO bo) {
        tv_yichangcishu.setText(bo.getAbnormal() + "");
        tv_dixuetang_ci.setText(bo.getHypoglycemia() + "");
        tv_dixuetang_zongci.setText(bo.getTotal() + "");
        assessdi(bo.getHypoglycemia(), bo.getTotal());
        tv_gaoxuetang_ci.setText(bo.getHyperglycemia() + "");
        tv_gaoxuetang_zongci.setText(bo.getTotal() + "");
        assessgao(bo.getHyperglycemia(), bo.getTotal());
        tv_naitang_ci.setText(bo.getHyAbnormal() + "");
        tv_naitang_zongci.setText(bo.getTotal() + "");
        assessnai(bo.getHyAbnormal(), bo.getTotal());

    }

    /**
     * Progress is set before the maximum, then colours and widths, then complete(); the
     * hyperglycemia ring follows the same steps with the same colours.
     */
    private void assessdi(int number1, int num_zongcishu) {

        ig_gotodi.setProgress(number1);
        ig_gotodi.setMax(num_zongcishu);
        ig_gotodi.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_gotodi.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_gotodi.setRoundWidth(2);
        ig_gotodi.setProgressWidth(2);
        ig_gotodi.complete();

    }

    private void assessgao(int number2, int num_zongcishu) {

        ig_gotogao.setProgress(number2);
        ig_gotogao.setMax(num_zongcishu);
        ig_gotogao.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_gotogao.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_gotogao.setRoundWidth(2);
        ig_gotogao.setProgressWidth(2);
        ig_gotogao.complete();
    }

    private void assessnai(int number3, int num_zongcishu) {

        // Passes count and total in one call instead of separate setProgress and setMax calls.
        ig_gotonai.setNONullPointerProgress(number3, num_zongcishu);
        ig_gotonai.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_gotonai.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_gotonai.setRoundWidth(2);
        ig_gotonai.setProgressWidth(2);
        ig_gotonai.complete();
    }

    @Override
    public void onClick(View v) {
        // As in the record table, the event is posted even when isLast is unchanged, and nothing
        // on this screen is redrawn here.
        switch (v.getId()) {
            case R.id.date_last_gis_statistics:
                isLast = true;
                break;
            case R.id.date_now_gis_statistics:
                isLast = false;
                break;
        }
        EventBus.getDefault().post(new EcgTableDateEvent(0, isLast));
    }

    /**
     * Unlike the record table's version, this only recolours the buttons; the parameter shadows
     * the isLast field, which keeps the last clicked value.
     */
    public void setTableStyle(boolean isLast) {
        if (isLast) {
            date_last_gis_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_now_gis_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        } else {
            date_last_gis_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
            date_now_gis_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
        }
    }

}
