/*
 * Shows a calendar dialog for choosing a day and hands the result back through a callback.
 * setChoseDate stores the callback and builds the dialog. The field date holds the current choice
 * as "yyyy-MM-dd" and is rebuilt after every day click or month change. The year label and the
 * month/day/weekday label are rebuilt from string arrays in the resources. Confirm passes date to
 * the callback only when a real day is selected.
 */
package com.renvitia.inticaremr.lib.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.MonthDateView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ChoseDateUtils {
    private String date = "";
    private getChoseDate choseDate;
    private Context mContext;
    private String[] months;
    private String[] days;
    private String[] weeks;

    public ChoseDateUtils(Context mContext) {
        this.mContext = mContext;
        // The three arrays are indexed by month minus one, day minus one, and weekday with Monday
        // at 0 and Sunday at 6.
        months = mContext.getResources().getStringArray(R.array.Chinese_month);
        days = mContext.getResources().getStringArray(R.array.Chinese_day);
        weeks = mContext.getResources().getStringArray(R.array.Chinese_week);

    }

    /**
     * Returns a new instance on every call, so no dialog state is shared between callers.
     */
    public static ChoseDateUtils getInstance(Context mContext) {
        return new ChoseDateUtils(mContext);
    }

    /**
     * The callback is stored before the dialog is built so that the confirm handler can reach it.
     */
    public void setChoseDate(String date, getChoseDate choseDate) {
        this.choseDate = choseDate;
        getDialog(date);
    }


    private void getDialog(String strDate) {
        CustomDialog dialog = new CustomDialog(mContext, 300, 450, R.layout.dialog_date_chose);
        dialog.show();
        TextView today_tv = dialog.findViewById(R.id.date_now);
        TextView year = dialog.findViewById(R.id.date_year);
        TextView times = dialog.findViewById(R.id.date_times);
        // A null or empty input falls back to the current date. The substrings below assume fixed
        // positions: year at 0–4, month at 5–7, and day from 8 to the end.
        if (TextUtils.isEmpty(strDate)){
            date = Utils.getCurrentDate();
        }else {
            date = strDate;
        }
        year.setText(date.substring(0,4));
        // For example, month "03" selects months[2] and day "05" selects days[4]; the weekday
        // comes from getWeek.
        times.setText(months[Integer.parseInt(date.substring(5,7))-1]+days[Integer.parseInt(date.substring(8))-1] +","+getWeek(date));

        // An empty map is passed, so no days are marked in the calendar.
        HashMap<String, Integer> markDateMap = new HashMap<>();

        MonthDateView monthDateView = (MonthDateView) dialog.findViewById(R.id.monthDateView);
        monthDateView.setDateList(markDateMap);
        monthDateView.setSelectDate(date);

        monthDateView.setTextView(today_tv);
        monthDateView.setDateClick(() -> {
            // The view's month is zero-based, hence the +1. A day of 0 produces a date ending in
            // "-00".
            date =  monthDateView.getmSelYear() + "-" + format(monthDateView.getmSelMonth() + 1) +"-"+ format(monthDateView.getmSelDay())
                    ;
             year.setText(""+monthDateView.getmSelYear());
             // The guard skips the label update when no day is selected, because days[-1] would
             // fail.
             if (monthDateView.getmSelDay()>0){
                 times.setText(months[monthDateView.getmSelMonth()]+days[monthDateView.getmSelDay()-1] +","+getWeek(date));
             }
        });

        dialog.findViewById(R.id.date_month_pre).setOnClickListener(v -> {
            // Moves the view back one month, then rebuilds date and both labels the same way as a
            // day click.
            monthDateView.onLeftClick();
            date =  monthDateView.getmSelYear() + "-" + format(monthDateView.getmSelMonth() + 1) +"-"+ format(monthDateView.getmSelDay())
                    ;
            year.setText(""+monthDateView.getmSelYear());
            times.setText(months[monthDateView.getmSelMonth()]+days[monthDateView.getmSelDay()-1] +","+getWeek(date));
        });
        dialog.findViewById(R.id.date_month_next).setOnClickListener(v -> {
            monthDateView.onRightClick();
            date =  monthDateView.getmSelYear() + "-" + format(monthDateView.getmSelMonth() + 1) +"-"+ format(monthDateView.getmSelDay())
                    ;
            year.setText(""+monthDateView.getmSelYear());
            times.setText(months[monthDateView.getmSelMonth()]+days[monthDateView.getmSelDay()-1] +","+getWeek(date));

        });

        dialog.findViewById(R.id.date_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.date_confirm).setOnClickListener(v -> {
            // A day part of "00" means nothing is selected; in that case the dialog closes without
            // calling the callback.
            if (!date.substring(8).equals("00")) choseDate.getDate(date);
            dialog.dismiss();
        });
    }


    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private String format(int i) {
        if (i < 10)
            return "0" + i;
        else
            return "" + i;
    }

    /**
     * Parses the date and maps Calendar's Sunday-first weekday constants onto the Monday-first
     * weeks array. If parsing fails, the calendar keeps the current time, so today's weekday is
     * returned.
     */
    private String getWeek(String strDate){
        String week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date1 = format.parse(strDate);
            calendar.setTime(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (calendar.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                week = weeks[6];
                break;
            case Calendar.MONDAY:
                week = weeks[0];
                break;
            case Calendar.TUESDAY:
                week = weeks[1];
                break;
            case Calendar.WEDNESDAY:
                week = weeks[2];
                break;
            case Calendar.THURSDAY:
                week = weeks[3];
                break;
            case Calendar.FRIDAY:
                week = weeks[4];
                break;
            case Calendar.SATURDAY:
                week = weeks[5];
                break;
            default:
                break;
        }
        return week;
    }


    public interface getChoseDate {
        void getDate(String date);
    }
}
