/*
 * Shows blood-pressure statistics in five rows: normal, hypotension, hypertension, higher and
 * lower. Each row has its count, the total, and a RoundProgressBar showing the count as a
 * percentage of the total. The host calls initDataValue with a BpiStatisticsBO after onCreateView.
 * When a row is tapped, that object supplies the list it hands to BpiReportsActivity through
 * BeanDeliverBO. The week/month toggle and the last/now buttons only change local state and post
 * an EcgTableDateEvent on EventBus, and their labels and colors change only through setTextStyle.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.BpiStatisticsBO;
import com.renvitia.inticaremr.lib.eventbus.EcgTableDateEvent;
import com.renvitia.inticaremr.ui.view.RoundProgressBar;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class BpiSatisticsFragment extends Fragment implements View.OnClickListener {
    /**
     * One ring per row, each updated by its own assess method.
     */
    private RoundProgressBar ig_goto_normalbpi, ig_goto_hypobpi, ig_goto_hypebpi, ig_goto_largebpi, ig_goto_smallbpi;
    public TextView tv_normalbpi_ci, tv_normalbpi_zongci;
    public TextView tv_hypobpi_ci, tv_hypobpi_zongci;
    public TextView tv_hypebpi_ci, tv_hypebpi_zongci;
    public TextView tv_maiyada_ci, tv_maiyada_zongci;
    public TextView tv_maiyaxiao_ci, tv_maiyaxiao_zongci;
    public TextView tv_titletext, tv_yichangcishu;


    private BpiStatisticsBO bpiRecord;

    private RelativeLayout rl_gis_abnormal_item1;
    private RelativeLayout rl_gis_abnormal_item2;
    private RelativeLayout rl_gis_abnormal_item3;
    private RelativeLayout rl_gis_abnormal_item4;
    private RelativeLayout rl_gis_abnormal_item5;

    /**
     * The three period controls: their clicks go to this class's onClick, and their text and
     * colors are set by setTextStyle.
     */
    private TextView week_month_bpi_statistics, date_last_bpi_statistics, date_now_bpi_statistics;

    /**
     * setTextStyle treats 0 as month mode and any other value as week mode, so the fragment starts
     * in week mode with the current period selected.
     */
    private int TABLE_STYLE = 1;
    private boolean isLast = false;
    /**
     * old_month and year are set only in setTextStyle's month branch, to build the previous-month
     * label.
     */
    private int old_month;
    private int year;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bpi_satistics, container, false);
        tv_titletext =(TextView)view.findViewById(R.id.tv_titletext);
        tv_yichangcishu = (TextView) view.findViewById(R.id.tv_yichangcishu);
        tv_normalbpi_ci = (TextView) view.findViewById(R.id.tv_normalbpi_ci);
        tv_normalbpi_zongci = (TextView) view.findViewById(R.id.tv_normalbpi_zongci);
        tv_hypobpi_ci = (TextView) view.findViewById(R.id.tv_hypobpi_ci);
        tv_hypobpi_zongci = (TextView) view.findViewById(R.id.tv_hypobpi_zongci);
        tv_hypebpi_ci = (TextView) view.findViewById(R.id.tv_hypebpi_ci);
        tv_hypebpi_zongci = (TextView) view.findViewById(R.id.tv_hypebpi_zongci);
        tv_maiyada_ci = (TextView) view.findViewById(R.id.tv_maiyada_ci);
        tv_maiyada_zongci = (TextView) view.findViewById(R.id.tv_maiyada_zongci);
        tv_maiyaxiao_ci = (TextView) view.findViewById(R.id.tv_maiyaxiao_ci);
        tv_maiyaxiao_zongci = (TextView) view.findViewById(R.id.tv_maiyaxiao_zongci);

        ig_goto_normalbpi = (RoundProgressBar) view.findViewById(R.id.ig_goto_normalbpi);
        ig_goto_hypobpi = (RoundProgressBar) view.findViewById(R.id.ig_goto_hypobpi);
        ig_goto_hypebpi = (RoundProgressBar) view.findViewById(R.id.ig_goto_hypebpi);
        ig_goto_largebpi = (RoundProgressBar) view.findViewById(R.id.ig_goto_largebpi);
        ig_goto_smallbpi = (RoundProgressBar) view.findViewById(R.id.ig_goto_smallbpi);

        // Row 1 opens hypotension records, 2 hypertension, 3 higher, 4 lower and 5 normal; this
        // order differs from the order of the counts in initDataValue.
        rl_gis_abnormal_item1 = (RelativeLayout) view.findViewById(R.id.rl_bpi_abnormal_item1);
        rl_gis_abnormal_item2 = (RelativeLayout) view.findViewById(R.id.rl_bpi_abnormal_item2);
        rl_gis_abnormal_item3 = (RelativeLayout) view.findViewById(R.id.rl_bpi_abnormal_item3);
        rl_gis_abnormal_item4 = (RelativeLayout) view.findViewById(R.id.rl_bpi_abnormal_item4);
        rl_gis_abnormal_item5 = (RelativeLayout) view.findViewById(R.id.rl_bpi_abnormal_item5);

        week_month_bpi_statistics = (TextView) view.findViewById(R.id.week_month_bpi_statistics);
        date_last_bpi_statistics = (TextView) view.findViewById(R.id.date_last_bpi_statistics);
        date_now_bpi_statistics = (TextView) view.findViewById(R.id.date_now_bpi_statistics);

        week_month_bpi_statistics.setOnClickListener(this);
        date_last_bpi_statistics.setOnClickListener(this);
        date_now_bpi_statistics.setOnClickListener(this);

        rl_gis_abnormal_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These handlers read bpiRecord, which stays null until initDataValue is called,
                // so a tap before that is ignored.
                if (bpiRecord == null) return;
                // The list is stored before the activity starts, because BpiReportsActivity reads
                // it in its initialized.
                BeanDeliverBO.getInstance().setBpiLists(bpiRecord.getHypotension());
                startActivity(new Intent(getActivity(), BpiReportsActivity.class));
            }
        });
        rl_gis_abnormal_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bpiRecord == null) return;
                BeanDeliverBO.getInstance().setBpiLists(bpiRecord.getHypertension());
                startActivity(new Intent(getActivity(), BpiReportsActivity.class));
            }
        });
        rl_gis_abnormal_item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bpiRecord == null) return;
                BeanDeliverBO.getInstance().setBpiLists(bpiRecord.getHigher());
                startActivity(new Intent(getActivity(), BpiReportsActivity.class));
            }
        });
        rl_gis_abnormal_item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bpiRecord == null) return;
                BeanDeliverBO.getInstance().setBpiLists(bpiRecord.getLower());
                startActivity(new Intent(getActivity(), BpiReportsActivity.class));
            }
        });
        rl_gis_abnormal_item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bpiRecord == null) return;
                BeanDeliverBO.getInstance().setBpiLists(bpiRecord.getNormal());
                startActivity(new Intent(getActivity(), BpiReportsActivity.class));
            }
        });
        return view;
    }

    /**
     * Must run after onCreateView, since it writes into the views found there. Each row shows its
     * list size against getTotal and passes both to its assess method; getAbnormal is shown as
     * returned, not derived from the lists here.
     */
    public void initDataValue(BpiStatisticsBO pRecord) {
        this.bpiRecord = pRecord;
        tv_yichangcishu.setText("" + pRecord.getAbnormal());

        tv_normalbpi_ci.setText("" + pRecord.getNormal().size());
        tv_normalbpi_zongci.setText("" + pRecord.getTotal());
        assessnormal(pRecord.getNormal().size(), pRecord.getTotal());

        tv_hypobpi_ci.setText("" + pRecord.getHypotension().size());
        tv_hypobpi_zongci.setText("" + pRecord.getTotal());
        assesshypo(pRecord.getHypotension().size(), pRecord.getTotal());

        tv_hypebpi_ci.setText("" + pRecord.getHypertension().size());
        tv_hypebpi_zongci.setText("" + pRecord.getTotal());
        assesshype(pRecord.getHypertension().size(), pRecord.getTotal());

        tv_maiyada_ci.setText("" + pRecord.getHigher().size());
        tv_maiyada_zongci.setText("" + pRecord.getTotal());
        assesslargebpi(pRecord.getHigher().size(), pRecord.getTotal());

        tv_maiyaxiao_ci.setText("" + pRecord.getLower().size());
        tv_maiyaxiao_zongci.setText("" + pRecord.getTotal());
        assesssmall(pRecord.getLower().size(), pRecord.getTotal());
    }

    private void assessnormal(int a, int b) {
        // Casting to float before dividing keeps the fraction: 3 of 8 gives 37.5, which Math.round
        // turns into 38.
        float result = (float) a / b * 100;
        int max = Math.round(result);
        ig_goto_normalbpi.setProgress(max);
        ig_goto_normalbpi.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_goto_normalbpi.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_goto_normalbpi.setRoundWidth(5);
        ig_goto_normalbpi.setProgressWidth(5);
        // All five rings get the same colors and widths, and invalidate redraws each ring with its
        // new progress.
        ig_goto_normalbpi.invalidate();
    }

    private void assesshypo(int a, int b) {
        float result = (float) a / b * 100;
        int max = Math.round(result);
        ig_goto_hypobpi.setProgress(max);
        ig_goto_hypobpi.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_goto_hypobpi.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_goto_hypobpi.setRoundWidth(5);
        ig_goto_hypobpi.setProgressWidth(5);
        ig_goto_hypobpi.invalidate();
    }

    private void assesslargebpi(int a, int b) {
        float result = (float) a / b * 100;
        int max = Math.round(result);
        ig_goto_largebpi.setProgress(max);
        ig_goto_largebpi.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_goto_largebpi.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_goto_largebpi.setRoundWidth(5);
        ig_goto_largebpi.setProgressWidth(5);
        ig_goto_largebpi.invalidate();
    }

    private void assesssmall(int a, int b) {
        float result = (float) a / b * 100;
        int max = Math.round(result);
        ig_goto_smallbpi.setProgress(max);
        ig_goto_smallbpi.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_goto_smallbpi.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_goto_smallbpi.setRoundWidth(5);
        ig_goto_smallbpi.setProgressWidth(5);
        ig_goto_smallbpi.invalidate();
    }

    private void assesshype(int a, int b) {
        float result = (float) a / b * 100;
        int max = Math.round(result);
        ig_goto_hypebpi.setProgress(max);
        ig_goto_hypebpi.setRoundColor(Color.parseColor("#b1c1d1"));
        ig_goto_hypebpi.setRoundProgressColor(Color.parseColor("#049eff"));
        ig_goto_hypebpi.setRoundWidth(5);
        ig_goto_hypebpi.setProgressWidth(5);
        ig_goto_hypebpi.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The toggle flips TABLE_STYLE between 0 and 1 without touching isLast; the last and now
        // buttons set isLast without touching TABLE_STYLE.
        switch (v.getId()) {
            case R.id.week_month_bpi_statistics:
                if (TABLE_STYLE == 0) {
                    TABLE_STYLE = 1;
                } else {
                    TABLE_STYLE = 0;
                }
                break;
            case R.id.date_last_bpi_statistics:
                isLast = true;

                break;
            case R.id.date_now_bpi_statistics:
                isLast = false;

                break;
        }
        // Posted after each click with the full current state; nothing here relabels the buttons.
        EventBus.getDefault().post(new EcgTableDateEvent(TABLE_STYLE, isLast));
    }

    /**
     * Replaces both state fields, then relabels and recolors the period buttons; getActivity must
     * be non-null for the color lookups.
     */
    public void setTextStyle(int styles, boolean last) {
        TABLE_STYLE = styles;
        isLast = last;

        if (TABLE_STYLE == 0) {
            // The zero-based Calendar.MONTH serves as the previous month's number: in March it is
            // 2, shown as year/02. In January it is 0, so the label becomes 12 of the previous
            // year.
            old_month = Calendar.getInstance().get(Calendar.MONTH);
            year = Calendar.getInstance().get(Calendar.YEAR);

            // Calendar.MONTH is zero-based, so it is already the previous month's 1-based number
            if (old_month == 0) {
                old_month = 12;
                year = year - 1;
            }
            week_month_bpi_statistics.setText(R.string.text_month);
            date_now_bpi_statistics.setText(R.string.text_this_month);
            date_last_bpi_statistics.setText(year + "/" + format(old_month));
        } else {
            week_month_bpi_statistics.setText(R.string.text_week);
            date_now_bpi_statistics.setText(R.string.text_this_week);
            date_last_bpi_statistics.setText(R.string.text_last_week);
        }

        // The selected period button gets ecg_timetxt_color and the other gets ecg_value_normal.
        if (isLast) {
            date_last_bpi_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_now_bpi_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        } else {
            date_now_bpi_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_last_bpi_statistics.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        }
    }

    /**
     * Pads to two digits, so 2 gives "02" and 12 gives "12".
     */
    private String format(int month) {
        if (month < 10) {
            return "0" + month;
        }
        return "" + month;
    }
}
