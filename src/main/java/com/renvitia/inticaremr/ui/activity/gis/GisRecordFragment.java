/*
 * Shows a week of blood glucose readings as a grid of seven date columns by eight reading rows,
 * and colours each value against a range that depends on its station. initDateTime works out the
 * Monday-to-Sunday dates of the current or previous week and writes them into the header cells.
 * initDataValue then reads those header texts back and places each record whose date matches under
 * that column, in the row picked by its time slot and station, so the header must already show a
 * week before data for it is loaded. Tapping either week button posts an EcgTableDateEvent
 * carrying the chosen week, while setTableStyle recolours the buttons and rebuilds the header.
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
import com.renvitia.inticaremr.bean.GisRecordBO;
import com.renvitia.inticaremr.lib.eventbus.EcgTableDateEvent;
import com.renvitia.inticaremr.lib.util.HiLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述: 血糖记录表格
 */

public class GisRecordFragment extends Fragment implements View.OnClickListener {
    // 显示的日期
    private String[] str_date = new String[7];
    // 日期TextView
    TextView tv_data_0_1, tv_data_0_2, tv_data_0_3, tv_data_0_4, tv_data_0_5, tv_data_0_6, tv_data_0_7;
    /**
     * Built while the named fields are still null, so it starts as seven nulls; onCreateView fills
     * the slots directly and the named fields stay unset.
     */
    private TextView[] tv_zu = {tv_data_0_1, tv_data_0_2, tv_data_0_3, tv_data_0_4, tv_data_0_5, tv_data_0_6, tv_data_0_7};
    // 表格起始日期距今天的天数
    private int date_time = 0;
    public String str;

    /**
     * Indexed [row][column]: eight reading rows by seven day columns, the transpose of id_data.
     */
    private TextView[][] tv_data = new TextView[8][7];
    private TextView date_now_gis_record;
    private TextView date_last_gis_record;
    List<GisRecordBO> recordList;

    /**
     * Indexed [column][row], one inner array of eight row ids per day, so lookups swap the
     * indices.
     */
    private int[][] id_data = {
            {R.id.tv_data_1_1, R.id.tv_data_2_1, R.id.tv_data_3_1, R.id.tv_data_4_1, R.id.tv_data_5_1, R.id.tv_data_6_1, R.id.tv_data_7_1, R.id.tv_data_8_1},
            {R.id.tv_data_1_2, R.id.tv_data_2_2, R.id.tv_data_3_2, R.id.tv_data_4_2, R.id.tv_data_5_2, R.id.tv_data_6_2, R.id.tv_data_7_2, R.id.tv_data_8_2},
            {R.id.tv_data_1_3, R.id.tv_data_2_3, R.id.tv_data_3_3, R.id.tv_data_4_3, R.id.tv_data_5_3, R.id.tv_data_6_3, R.id.tv_data_7_3, R.id.tv_data_8_3},
            {R.id.tv_data_1_4, R.id.tv_data_2_4, R.id.tv_data_3_4, R.id.tv_data_4_4, R.id.tv_data_5_4, R.id.tv_data_6_4, R.id.tv_data_7_4, R.id.tv_data_8_4},
            {R.id.tv_data_1_5, R.id.tv_data_2_5, R.id.tv_data_3_5, R.id.tv_data_4_5, R.id.tv_data_5_5, R.id.tv_data_6_5, R.id.tv_data_7_5, R.id.tv_data_8_5},
            {R.id.tv_data_1_6, R.id.tv_data_2_6, R.id.tv_data_3_6, R.id.tv_data_4_6, R.id.tv_data_5_6, R.id.tv_data_6_6, R.id.tv_data_7_6, R.id.tv_data_8_6},
            {R.id.tv_data_1_7, R.id.tv_data_2_7, R.id.tv_data_3_7, R.id.tv_data_4_7, R.id.tv_data_5_7, R.id.tv_data_6_7, R.id.tv_data_7_7, R.id.tv_data_8_7}
    };

    /**
     * Week shown: false for the current week, true for the one before; set by clicks and sent with
     * the event.
     */
    private boolean isLast = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header and cell views must be looked up before initDateTime runs below, because it
        // writes straight into tv_zu.
        View view = inflater.inflate(R.layout.fragment_gis_record, container, false);
        // 日期控件初始化
        tv_zu[0] = view.findViewById(R.id.tv_data_0_1);
        tv_zu[1] = view.findViewById(R.id.tv_data_0_2);
        tv_zu[2] = view.findViewById(R.id.tv_data_0_3);
        tv_zu[3] = view.findViewById(R.id.tv_data_0_4);
        tv_zu[4] = view.findViewById(R.id.tv_data_0_5);
        tv_zu[5] = view.findViewById(R.id.tv_data_0_6);
        tv_zu[6] = view.findViewById(R.id.tv_data_0_7);

        // 血糖结果控件初始化
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                // Indices are swapped because id_data is column-major and tv_data is row-major,
                // e.g. x=2, y=5 reads id_data[2][5] into tv_data[5][2].
                tv_data[y][x] = view.findViewById(id_data[x][y]);
            }
        }

        //日期时间
        initDateTime(isLast);

        date_now_gis_record = view.findViewById(R.id.date_now_gis_record);
        date_last_gis_record = view.findViewById(R.id.date_last_gis_record);

        // Both week buttons share this fragment's onClick, which tells them apart by view id.
        date_now_gis_record.setOnClickListener(this);
        date_last_gis_record.setOnClickListener(this);



        return view;
    }

    /**
     * 赋值血糖值
     */
    public void initDataValue(List<GisRecordBO> recordList) {
        // Empties the list kept from the previous call, then blanks every cell so days without a
        // matching record show nothing.
        if (this.recordList != null) {
            this.recordList.clear();
        }
        int x;
        int y;
        for (x = 0; x < 7; x++) {
            for (y = 0; y < 8; y++) {
                // findViewById returns null for an id missing from the layout, so such cells are
                // skipped.
                if (tv_data[y][x] != null) {
                    tv_data[y][x].setText("");
                }
            }
        }

        // A null list leaves the grid blank and only logs an error.
        this.recordList = recordList;
        if (this.recordList != null) {
            int i;
            int j;
            int k;
            for (i = 0; i < str_date.length; i++) {
                // Header text is MM-dd from initDateTime, so the header must already show the
                // wanted week.
                String time = tv_zu[i].getText().toString();

                for (j = 0; j < this.recordList.size(); j++) {
                    // 如果当前记录日期时间等于表头上方的日期
                    // 则根据不同的空腹餐前餐后 显示到各自的位置
                    if (this.recordList.get(j).getDate().length() > 1) {
                        if (time.equals(this.recordList.get(j).getDate().substring(5, 10))) {
                            // The time slot picks the row pair: 0 gives rows 0 and 1, 1 gives rows
                            // 2 and 3, 2 gives rows 4 and 5, while 3 and 4 each pass one row (6 or
                            // 7) twice and other values are ignored. Records are scanned in list
                            // order, so a later record for the same cell overwrites an earlier
                            // one.
                            k = this.recordList.get(j).getTime();

                            switch (k) {
                                case 0:
                                    getColor(tv_data[0][i], tv_data[1][i], j);
                                    break;
                                case 1:
                                    getColor(tv_data[2][i], tv_data[3][i], j);
                                    break;
                                case 2:
                                    getColor(tv_data[4][i], tv_data[5][i], j);
                                    break;
                                case 3:
                                    getColor(tv_data[6][i], tv_data[6][i], j);
                                    break;
                                case 4:
                                    getColor(tv_data[7][i], tv_data[7][i], j);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } else {
            HiLog.e("成功", "======失败");
        }
    }

    /**
     * 设置值的颜色
     *
     * @param tv_1 餐前
     * @param tv_2 餐后
     * @param j    记录下标
     */
    private void getColor(TextView tv_1, TextView tv_2, int j) {
        // Station 0 writes to tv_1 with a three-band scale and any other station writes to tv_2.
        // Example: station 0 with 7.0 falls in 6.1 to 8.4 and takes the activty_textgis_f1 colour,
        // while station 1 with 7.0 is below 7.8 and turns red.
        if (recordList.get(j).getStation() == 0) {
            if (this.recordList.get(j).getBloodValue() >= 3.9f && this.recordList.get(j).getBloodValue() < 6.1f) {
                tv_1.setTextColor(Color.parseColor("#269b07"));      //正常为绿色

            } else if (this.recordList.get(j).getBloodValue() >= 6.1f && this.recordList.get(j).getBloodValue() < 8.4f) {
                // getActivity() is non-null only while the fragment is attached, so this must run
                // then.
                tv_1.setTextColor(getActivity().getResources().getColor(R.color.activty_textgis_f1));
            } else if (this.recordList.get(j).getBloodValue() >= 8.4f ||   this.recordList.get(j).getBloodValue() < 3.9f) {
                tv_1.setTextColor(Color.parseColor("#d02626"));            //不正常为红色

            }

            tv_1.setText(String.valueOf(this.recordList.get(j).getBloodValue()));

        } else {
            // Station 1 is green from 7.8 up to but not including 11.1; any other non-zero station
            // is green from 3.9 up to 7.8; values outside those bands are red.
            if (this.recordList.get(j).getStation() == 1) {
                if (this.recordList.get(j).getBloodValue() >= 7.8f && this.recordList.get(j).getBloodValue() < 11.1f) {
                    tv_2.setTextColor(Color.parseColor("#269b07"));  //正常为绿色
                } else if (this.recordList.get(j).getBloodValue() >= 11.1f ||   this.recordList.get(j).getBloodValue() < 7.8f) {
                    tv_2.setTextColor(Color.parseColor("#d02626"));  //不正常为红色
                }
            } else {
                if (this.recordList.get(j).getBloodValue() >= 3.9f && this.recordList.get(j).getBloodValue() < 7.8f) {
                    tv_2.setTextColor(Color.parseColor("#269b07"));  //正常为绿色
                } else if (this.recordList.get(j).getBloodValue() >= 7.8f ||   this.recordList.get(j).getBloodValue() < 3.9f) {
                    tv_2.setTextColor(Color.parseColor("#d02626"));  //不正常为红色
                }
            }
            tv_2.setText(String.valueOf(this.recordList.get(j).getBloodValue()));
        }

    }

    /**
     * 计算日期格式
     *
     * @param isLast 是否显示上周
     */
    public void initDateTime(boolean isLast) {
        // getDayOfWeek gives Monday 1 to Sunday 7, so stepping back that many days lands on the
        // Sunday before this week's Monday, and isLast adds one more week. Example: on a Wednesday
        // the step is 3, or 10 for last week.
        date_time = (isLast == false ? getDayOfWeek() : getDayOfWeek() + 7);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -(date_time));
        // str holds that starting Sunday, the day before the first column.
        str = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(calendar.getTime());
        String str_now_date = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date());
        for (int i = 0; i < str_date.length; i++) {
            // Adding a day before formatting makes column 0 Monday and column 6 Sunday.
            calendar.add(Calendar.DATE, 1);
            str_date[i] = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(calendar.getTime());
        }
        for (int i = 0; i < str_date.length; i++) {
            // Only month and day are compared; the previous-week view covers days three to
            // thirteen days back, so only the current week can highlight a column as today.
            if (str_now_date.equals(str_date[i])) {
                tv_zu[i].setTextColor(getResources().getColor(R.color.text_display));
                tv_zu[i].setText(str_date[i]);
            } else {
                tv_zu[i].setTextColor(getResources().getColor(R.color.ecg_value_normal));
                tv_zu[i].setText(str_date[i]);
            }
        }
    }

    private int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Saturday as 7; this maps Sunday to 7 and Monday to
        // Saturday to 1 to 6, so weeks start on Monday.
        if (dayOfWeek == 1) {
            return 7;
        } else {
            return dayOfWeek - 1;
        }
    }

    @Override
    public void onClick(View v) {
        // The event is posted even if isLast did not change; this fragment's header and button
        // colours change only through setTableStyle.
        switch (v.getId()) {
            case R.id.date_now_gis_record:
                isLast = false;
                break;
            case R.id.date_last_gis_record:
                isLast = true;
                break;
        }
        EventBus.getDefault().post(new EcgTableDateEvent(0, isLast));
    }

    /**
     * Needs onCreateView to have run. The parameter shadows the isLast field, which keeps the last
     * clicked value. Cell values are not reloaded here, so the old week's numbers stay until
     * initDataValue is called for the new week.
     */
    public void setTableStyle(boolean isLast) {
        if (isLast) {
            date_last_gis_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
            date_now_gis_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
        } else {
            date_last_gis_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_value_normal));
            date_now_gis_record.setTextColor(ContextCompat.getColor(getActivity(), R.color.ecg_timetxt_color));
        }
        initDateTime(isLast);
    }
}
