/*
 * Charts daily average blood-pressure readings over either a week or a month and shows the largest
 * values in the supplied list. TABLE_STYLE (1 week, 0 month) and isLast (previous rather than
 * current period) decide the range. onClick changes them and posts an EcgTableDateEvent carrying
 * both, and setTextStyle stores them and relabels the buttons. initBpiData walks each day of the
 * range, sets the shared field `time` to that day and calls getYlist. getYlist appends one
 * averaged point per day to the shared lists before the chart is redrawn with them.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BpiRecordBO;
import com.renvitia.inticaremr.lib.eventbus.EcgTableDateEvent;
import com.renvitia.inticaremr.ui.view.BpiChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BpiRecordFragment extends Fragment implements View.OnClickListener {
    private View view;
    private BpiChartView bpiValueCurveView;
    /**
     * Per-day average values for the chart; cleared and refilled on each initBpiData call, one
     * entry per x label.
     */
    ArrayList<Double> hightList;
    ArrayList<Double> lowList;
    ArrayList<String> xRawDatas;
    private int TABLE_STYLE = 1;                 //1为星期0为月份
    private boolean isLast = false;          //是否上一次

    private ImageView change_to_more;
    private TextView week_month_bpi_record, date_last_bpi_record, date_now_bpi_record, hr_max_hight_value, hr_max_low_value;
    private int now_week, count;
    private int year, old_month, now_month;
    private int dayCount;
    private String date, time;
    /**
     * maxValue is the chart's y ceiling and grows to fit data; averageValue is the step it is
     * rounded up to; the sums are scratch totals for getYlist.
     */
    private int maxValue = 120, averageValue = 30, sum_hight, sum_low;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bpi_record, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        bpiValueCurveView = view.findViewById(R.id.bpiValueCurveView);
        week_month_bpi_record = view.findViewById(R.id.week_month_bpi_record);
        date_last_bpi_record = view.findViewById(R.id.date_last_bpi_record);
        date_now_bpi_record = view.findViewById(R.id.date_now_bpi_record);
        hr_max_hight_value = view.findViewById(R.id.hr_max_hight_value);
        hr_max_low_value = view.findViewById(R.id.hr_max_low_value);
        change_to_more = view.findViewById(R.id.change_to_more);
        hightList = new ArrayList<Double>();
        lowList = new ArrayList<Double>();

        xRawDatas = new ArrayList<>();


        // Until data arrives, the chart shows seven zero points with blank labels.
        for (int i = 0; i < 7; i++) {
            hightList.add(0.0);
            lowList.add(0.0);
            xRawDatas.add("");
        }
        bpiValueCurveView.setData(hightList, lowList, xRawDatas, maxValue, averageValue);


        week_month_bpi_record.setOnClickListener(this);
        date_last_bpi_record.setOnClickListener(this);
        date_now_bpi_record.setOnClickListener(this);
        change_to_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BpiMoreDataActivity.class));

            }
        });
    }

    /**
     * Rebuilds the labels and per-day averages for the current style and period, then redraws the
     * chart; the ceiling is reset to 120 first so a previous large value does not carry over.
     */
    public void initBpiData(List<BpiRecordBO> BpiRecordBOS) {
        xRawDatas.clear();
        hightList.clear();
        lowList.clear();
        maxValue = 120;
        averageValue = 30;
        int hight_maxValue = 0, low_maxValue = 0;
        for (int j = 0; j < BpiRecordBOS.size(); j++) {
            if (BpiRecordBOS.get(j).getHypertensionValue() > hight_maxValue) {
                hight_maxValue = BpiRecordBOS.get(j).getHypertensionValue();
            }
            if (BpiRecordBOS.get(j).getHypotensionValue() > low_maxValue) {
                low_maxValue = BpiRecordBOS.get(j).getHypotensionValue();
            }
        }
        // The maxima are taken over the whole list passed in, not only over records falling in the
        // charted days; an empty list shows 0 for both.
        if (BpiRecordBOS.size() > 0) {
            hr_max_hight_value.setText(String.valueOf(hight_maxValue));
            hr_max_low_value.setText(String.valueOf(low_maxValue));
        } else {
            hr_max_hight_value.setText(String.valueOf(0));
            hr_max_low_value.setText(String.valueOf(0));
        }
        if (TABLE_STYLE == 0) {
            // Calendar.MONTH is zero-based, so now_month is the current month as 1–12 and
            // old_month, read as 1–12, is the previous month.
            old_month = Calendar.getInstance().get(Calendar.MONTH);
            now_month = old_month + 1;
            year = Calendar.getInstance().get(Calendar.YEAR);
            if (isLast) {
                // An index of 0 means the current month is January, so the previous month becomes
                // December of the prior year.
                if (old_month == 0) {
                    old_month = 12;
                    year = year - 1;
                }
                date = year + "-" + format(old_month);
                dayCount = getDayOfMonth(old_month, year);
            } else {
                date = year + "-" + format(now_month);
                dayCount = getDayOfMonth(now_month, year);
            }

            for (int i = 0; i < dayCount; i++) {
                // Only every seventh day gets a label: 01, 08, 15, 22, and at index 28 the month's
                // last day, for example "/31" for a 31-day month; a 28-day February never reaches
                // index 28.
                if (i % 7 == 0) {
                    if (isLast) {
                        if ((i / 7) == 4) {
                            xRawDatas.add(format(old_month) + "/" + format(dayCount));
                        } else {
                            xRawDatas.add(format(old_month) + "/" + format(i + 1));
                        }
                    } else {
                        if ((i / 7) == 4) {
                            xRawDatas.add(format(now_month) + "/" + format(dayCount));
                        } else {
                            xRawDatas.add(format(now_month) + "/" + format(i + 1));
                        }
                    }
                } else {
                    xRawDatas.add("");
                }
                // getYlist matches records against this field, so it has to be set before each
                // call.
                time = date + "-" + format(i + 1);
                getYlist(BpiRecordBOS);
            }

        } else {
            if (isLast) {
                // getDayOfWeek counts days since Monday; subtracting it plus 7 starts the loop at
                // the previous week's Monday.
                now_week = getDayOfWeek() + 7;
            } else {
                now_week = getDayOfWeek();
            }
            for (int i = 0; i < 7; i++) {

                Calendar instance = Calendar.getInstance();
                // For the current week on a Wednesday, now_week is 2, so offsets run from -2 to
                // +4, covering Monday through Sunday, including days still ahead.
                instance.add(Calendar.DAY_OF_MONTH, i - now_week);
                SimpleDateFormat valueDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
                String instanceString = valueDateFormat.format(instance.getTime());
                xRawDatas.add(instanceString);
                SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                time = timeDateFormat.format(instance.getTime());
                getYlist(BpiRecordBOS);
            }

        }

        bpiValueCurveView.setData(hightList, lowList, xRawDatas, maxValue, averageValue);
    }

    /**
     * 获取当前日期是星期几<br>
     *
     * @return 当前日期是星期几
     */
    private int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        int i = cal.get(Calendar.DAY_OF_WEEK);
        switch (i) {
            case 1:
                i = 7;
                break;
            default:
                i = i - 1;
                break;
        }
        return i - 1;
    }

    /**
     * 获取指定月份有多少天
     *
     * @param month
     * @param year
     * @return 指定月份有多少天
     */
    private int getDayOfMonth(int month, int year) {
        // Month is expected as 1–12; February and any value outside that range fall to the default
        // leap-year rule, so 2024 gives 29 and 1900 gives 28.
        int dayOfMonth = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayOfMonth = 31;
                break;
            default:
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    dayOfMonth = 29;
                } else {
                    dayOfMonth = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayOfMonth = 30;
                break;
        }
        return dayOfMonth;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.date_last_bpi_record) {
            isLast = true;
        } else if (id == R.id.date_now_bpi_record) {
            isLast = false;
        } else if (id == R.id.week_month_bpi_record) {
            if (TABLE_STYLE == 0) {
                TABLE_STYLE = 1;
            } else {
                TABLE_STYLE = 0;
            }
        }
        EventBus.getDefault().post(new EcgTableDateEvent(TABLE_STYLE, isLast));

    }

    /**
     * Stores the style and period flags, relabels the three buttons, and highlights whichever
     * period button is selected.
     */
    public void setTextStyle(int TABLE_STYLE, boolean isLast) {

        this.TABLE_STYLE = TABLE_STYLE;
        this.isLast = isLast;
        if (TABLE_STYLE == 0) {
            // Computes the previous month the same way initBpiData does, showing it as year/MM,
            // for example 2023/12 when the current month is January.
            old_month = Calendar.getInstance().get(Calendar.MONTH);
            year = Calendar.getInstance().get(Calendar.YEAR);
            if (old_month == 0) {
                old_month = 12;
                year = year - 1;
            }
            week_month_bpi_record.setText(R.string.text_month);
            date_now_bpi_record.setText(R.string.text_this_month);
            date_last_bpi_record.setText(year + "/" + format(old_month));
        } else {
            week_month_bpi_record.setText(R.string.text_week);
            date_now_bpi_record.setText(R.string.text_this_week);
            date_last_bpi_record.setText(R.string.text_last_week);
        }
        if (isLast) {
            date_last_bpi_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_now_bpi_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));

        } else {
            date_now_bpi_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_last_bpi_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));

        }
    }

    private String format(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return "" + num;
        }
    }

    /**
     * Averages all records whose date string equals the field `time` and appends one point to each
     * list, or 0.0 when there is none.
     */
    private void getYlist(List<BpiRecordBO> BpiRecordBOS) {
        sum_hight = 0;
        sum_low = 0;
        count = 0;
        for (int j = 0; j < BpiRecordBOS.size(); j++) {
            if (!TextUtils.isEmpty(BpiRecordBOS.get(j).getDate())) {
                if (BpiRecordBOS.get(j).getDate().equals(time)) {
                    count = count + 1;
                    sum_hight = sum_hight + BpiRecordBOS.get(j).getHypertensionValue();
                    sum_low = sum_low + BpiRecordBOS.get(j).getHypotensionValue();
                }
            }
        }

        if (count != 0) {
            // Integer division happens before the conversion, so sums of 251 and 161 over two
            // records give 125.0 and 80.0.
            hightList.add(sum_hight / count * 1.0);
            lowList.add(sum_low / count * 1.0);
            // A daily hypertension average at or above the ceiling lifts it to the next multiple
            // of 30 above that average: 135 gives 150, and an exact 150 gives 180.
            if ((sum_hight / count) >= maxValue) {
                maxValue = averageValue - (sum_hight / count) % averageValue + (sum_hight / count);
            }
        } else {
            hightList.add(0.0);
            lowList.add(0.0);
        }
    }


}
