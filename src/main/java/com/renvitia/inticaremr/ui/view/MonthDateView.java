/*
 * Draws one month as a 6-row, 7-column grid with Sunday in the first column. It fills a disc
 * behind the selected day, shows today's number in the highlight color, and rings any day found in
 * dateList in a color chosen by its rank. All selection state lives in the mSel* fields: the
 * constructor sets them to today, and taps, the month and year navigation methods, setSelectDate
 * and setTodayToView change them and then invalidate. onDraw rebuilds the daysString grid on every
 * pass, and doClickAction reads that grid to map a tap to a day. dateList must be set before the
 * first draw, because onDraw looks up every day in it.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

import java.util.Calendar;
import java.util.HashMap;

public class MonthDateView extends View {

    /**
     * The callback carries no arguments, so the new selection has to be read through getmSelYear,
     * getmSelMonth and getmSelDay.
     */
    public interface DateClick {
        void onClickOnDate();
    }

    /**
     * 行数
     */
    private static final int NUM_ROWS = 6;
    /**
     * 列数
     */
    private static final int NUM_COLUMNS = 7;
    private Paint mPaint;

    /**
     * 字体大小
     */
    private int mDaySize;

    /**
     * 日期选中半径
     */
    private int mCircleInnerRadius;
    /**
     * Outer radius of the rank ring, multiplied by scaledDensity at draw time; the ring is this
     * disc with a disc one unit smaller painted over it in mDayBgColor.
     */
    private int mCircleOuterRadius;
    /**
     * 日期位置
     */
    private int[][] daysString;

    /**
     * Cell height and width in pixels, recomputed from the view size by initSize at the start of
     * each draw; doClickAction divides tap coordinates by them.
     */
    private int mRowSize;
    private int mColumnSize;

    /**
     * 月天的颜色
     */
    private int mDayColor;
    /**
     * 日期圆环内部背景色
     */
    private int mDayBgColor;
    /**
     * 选中的月天颜色
     */
    private int mSelectDayColor;
    /**
     * 选中天的背景色
     */
    private int mSelectBGColor;


    /**
     * Ring colors for ranks 1, 2 and 3 in dateList.
     */
    private int wellColor;
    private int slightColor;
    private int seriousColor;

    /**
     * Selected date; the month is 0-based as in Calendar, so 0 is January.
     */
    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;

    /**
     * Today's date, captured once in the constructor and not refreshed afterwards.
     */
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;

    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;
    private TextView tv_date;
    private DateClick dateClick;
    private DisplayMetrics mDisplayMetrics;
    /**
     * 1-based row of the selected day, set during onDraw.
     */
    private int weekRow;
    /**
     * Last string passed to setSelectDate, kept as given; other selection changes do not update
     * it.
     */
    private String selectDate;
    /**
     * Maps zero-padded "yyyy-MM-dd" keys to a rank of 1 to 3 that picks the ring color.
     */
    private HashMap<String, Integer> dateList;

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDayColor = getResources().getColor(R.color.calendar_day);
        mDayBgColor = getResources().getColor(R.color.calendar_dayBg);
        mSelectDayColor = getResources().getColor(R.color.white);
        mSelectBGColor = getResources().getColor(R.color.text_display);
        wellColor = getResources().getColor(R.color.recorditem_rank_well);
        slightColor = getResources().getColor(R.color.recorditem_rank_slight);
        seriousColor = getResources().getColor(R.color.recorditem_rank_serious);

        mDaySize = 16;
        mCircleInnerRadius = 12;
        mCircleOuterRadius = 15;
        mDisplayMetrics = getResources().getDisplayMetrics();
        Calendar calendar = Calendar.getInstance();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mCurrYear = calendar.get(Calendar.YEAR);
        mCurrMonth = calendar.get(Calendar.MONTH);
        mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
        setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay); //设置系统当期年月
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // 高度
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Under AT_MOST the view asks for 300 by 200 dp; EXACTLY and UNSPECIFIED keep the size
        // from the spec.
        if (widthMode == MeasureSpec.AT_MOST)
            widthSize = (int) (300 * mDisplayMetrics.density); //TODO 未处理
        if (heightMode == MeasureSpec.AT_MOST)
            heightSize = (int) (200 * mDisplayMetrics.density); //TODO 未处理
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell sizes come from the current width and height, so they follow any resize.
        initSize();
        // A zero marks a cell with no day, and doClickAction ignores taps on such cells.
        daysString = new int[NUM_ROWS][NUM_COLUMNS];
        mPaint.setTextSize(mDaySize * mDisplayMetrics.scaledDensity);

        int daysInMonth = getMonthDays(mSelYear, mSelMonth);
        int weekNumber = getFirstDayWeek(mSelYear, mSelMonth);
        int day = 0;
        while (day < daysInMonth) {
            ++day;
            String dayString = day + "";
            // Converts Calendar's DAY_OF_WEEK (1 = Sunday) into a 0-based cell index. If the month
            // starts on a Wednesday (4), day 1 gets index 3 (row 0, column 3) and day 5 gets index
            // 7 (row 1, column 0). The largest index is day 31 after a Saturday start (7), which
            // gives 36 and row 5, so six rows always suffice.
            int column = (day + weekNumber - 2) % 7;
            int row = (day + weekNumber - 2) / 7;
            daysString[row][column] = day;
            // Centers the number in its cell: x is offset by half the leftover width, and y moves
            // the baseline down by half of (ascent + descent), ascent being negative.
            int x = (int) (column * mColumnSize + (mColumnSize - mPaint.measureText(dayString)) / 2);
            int y = (int) (mRowSize * row + mRowSize / 2 - (mPaint.ascent() + mPaint.descent()) / 2);

            int circleX = column * mColumnSize + mColumnSize / 2;
            int circleY = row * mRowSize + mRowSize / 2;
            //检查迭代是是否包含日期
            String dateText = mSelYear + "-" + format(mSelMonth + 1) + "-" + format(day);
            if (dateList.containsKey(dateText)) {
                int rank = dateList.get(dateText);
                // drawBgCircle fills the full outer disc in the rank color, and this smaller disc
                // covers its middle, leaving a ring one unit wide.
                drawBgCircle(circleX, circleY, mCircleOuterRadius, rank, canvas, mPaint);
                mPaint.setColor(mDayBgColor);
                canvas.drawCircle(circleX, circleY, (mCircleOuterRadius - 1) * mDisplayMetrics.scaledDensity, mPaint);
            }

            // The selected day gets a filled disc drawn over any ring, and its row is recorded in
            // weekRow.
            if (dayString.equals(mSelDay + "")) {
                mPaint.setColor(mSelectBGColor);
                canvas.drawCircle(circleX, circleY, mCircleInnerRadius * mDisplayMetrics.scaledDensity, mPaint);
                weekRow = row + 1;
            }

            // Picks the text color: white on the selected disc; the highlight color for today's
            // number when the shown month index equals today's and today is not selected; the
            // default day color otherwise.
            if (dayString.equals(mSelDay + "")) {
                mPaint.setColor(mSelectDayColor);
            } else if (dayString.equals(mCurrDay + "") && mCurrDay != mSelDay && mCurrMonth == mSelMonth) {
                mPaint.setColor(mSelectBGColor);
            } else {
                mPaint.setColor(mDayColor);
            }
            canvas.drawText(dayString, x, y, mPaint);
            // Writes the header as year年month月, with the month converted to 1-based.
            if (tv_date != null) {
                tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
            }
        }

    }

    /***
     * 取得月第一天是星期几
     */
    private int getFirstDayWeek(int mSelYear, int mSelMonth) {
        // clear() resets every field, so the weekday depends only on the given year, the month and
        // day 1.
        Calendar cal_Left = Calendar.getInstance();
        cal_Left.clear();
        cal_Left.set(mSelYear, mSelMonth, 1);
        return cal_Left.get(Calendar.DAY_OF_WEEK);
    }

    private void drawBgCircle(int x, int y, int radius, int rank, Canvas canvas, Paint mPaint) {
        // A rank other than 1, 2 or 3 keeps whatever color the paint last held.
        switch (rank) {
            case 1:
                mPaint.setColor(wellColor);
                break;
            case 2:
                mPaint.setColor(slightColor);
                break;
            case 3:
                mPaint.setColor(seriousColor);
                break;
        }
        canvas.drawCircle(x, y, radius * mDisplayMetrics.scaledDensity, mPaint);
    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private String format(int n) {
        if (n < 10)
            return "0" + n;
        else
            return "" + n;
    }

    /**
     * Called from onTouchEvent on each tap, so click listeners and accessibility see the tap
     * before the day is chosen.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // A gesture counts as a tap only if the finger moved less than 10 pixels on both
                // axes; the midpoint of down and up picks the cell.
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    performClick();
                    doClickAction((upX + downX) / 2, (upY + downY) / 2);
                }
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the following ACTION_UP
        // coming to this view.
        return true;
    }

    private void initSize() {
        mColumnSize = getWidth() / NUM_COLUMNS;
        mRowSize = getHeight() / NUM_ROWS;
    }

    private void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
    }

    private void doClickAction(int x, int y) {
        // Clamping covers the pixels left over by integer division: with a width of 703, cells are
        // 100 wide, and x = 702 gives column 7, which is clamped to 6.
        int row = Math.min(y / mRowSize, NUM_ROWS - 1);
        int column = Math.min(x / mColumnSize, NUM_COLUMNS - 1);
        int day = daysString[row][column];
        if (day == 0) {
            return;
        }
        // Year and month stay as shown; only the day changes before the redraw and the callback.
        setSelectYearMonth(mSelYear, mSelMonth, day);
        invalidate();
        if (dateClick != null) {
            dateClick.onClickOnDate();
        }
    }

    /**
     * Moves the selection one month back, keeping the day where the earlier month has it and
     * otherwise using that month's last day; from March 31 the selection goes to the last day of
     * February. January wraps to December of the previous year with the day kept.
     */
    public void onLeftClick() {
        int tempYear = mSelYear;
        int tempMonth = mSelMonth;
        int tempDay = mSelDay;
        if (tempMonth == 0) {
            tempMonth = 11;
            tempYear -= 1;
        } else {
            if (getMonthDays(tempYear, tempMonth) == tempDay) {
                tempMonth -= 1;
                tempDay = getMonthDays(tempYear, tempMonth);
            } else {
                tempMonth -= 1;
                tempDay = Math.min(tempDay, getMonthDays(tempYear, tempMonth));
            }
        }
        setSelectYearMonth(tempYear, tempMonth, tempDay);
        invalidate();
    }

    /**
     * clear() leaves the day at 1, so setting the month cannot roll over; getActualMaximum then
     * gives 28 to 31 for that year, for example 29 for February in a leap year.
     */
    private int getMonthDays(int year, int month) { //取得月天数
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Moves one month forward with the same day clamping, so January 30 becomes February 28 or 29.
     * December wraps to January of the next year with the day kept.
     */
    public void onRightClick() {
        int tempYear = mSelYear;
        int tempMonth = mSelMonth;
        int tempDay = mSelDay;
        if (tempMonth == 11) {                      // month 0 to 11
            tempMonth = 0;
            tempYear = mSelYear + 1;
        } else {
            if (getMonthDays(tempYear, tempMonth) == tempDay) {
                tempMonth += 1;
                tempDay = getMonthDays(tempYear, tempMonth);
            } else {
                tempMonth += 1;
                tempDay = Math.min(tempDay, getMonthDays(tempYear, tempMonth));
            }
        }
        setSelectYearMonth(tempYear, tempMonth, tempDay);
        invalidate();
    }

    /**
     * Keeps the month in the next year; February 29 is clamped to 28 when the new year has no leap
     * day.
     */
    public void onYearNextClick() {
        int tempYear = mSelYear + 1;
        int tempMonth = mSelMonth;
        int tempDay = mSelDay;

        tempDay = getMonthDays(tempYear, tempMonth) < tempDay ? getMonthDays(tempYear, tempMonth) : tempDay;
        setSelectYearMonth(tempYear, tempMonth, tempDay);
        invalidate();
    }

    /**
     * Keeps the month in the previous year, clamping the day the same way.
     */
    public void onYearPreClick() {
        int tempYear = mSelYear - 1;
        int tempMonth = mSelMonth;
        int tempDay = mSelDay;

        tempDay = getMonthDays(tempYear, tempMonth) < tempDay ? getMonthDays(tempYear, tempMonth) : tempDay;
        setSelectYearMonth(tempYear, tempMonth, tempDay);
        invalidate();
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /**
     * The color and size setters do not invalidate, so changes take effect on the next redraw.
     */
    public void setmDayColor(int mDayColor) {
        this.mDayColor = mDayColor;
    }

    public void setmSelectDayColor(int mSelectOneDayColor) {
        this.mSelectDayColor = mSelectOneDayColor;
    }

    public void setmSelectBGColor(int mSelectBGColor) {
        this.mSelectBGColor = mSelectBGColor;
    }

    public void setmDaySize(int mDaySize) {
        this.mDaySize = mDaySize;
    }

    /**
     * The label is filled in during onDraw, which is why this setter invalidates.
     */
    public void setTextView(TextView tv_date) {
        this.tv_date = tv_date;
        invalidate();
    }

    public String getSelectDate() {
        return selectDate;
    }

    /**
     * Expects "year-month-day" with a 1-based month; Integer.parseInt throws NumberFormatException
     * on a non-numeric part. A null value is stored but leaves the selection and the display
     * unchanged.
     */
    public void setSelectDate(String selectDate) {
        this.selectDate = selectDate;
        if (selectDate != null) {
            String[] split = selectDate.split("-");
            mSelYear = Integer.parseInt(split[0]);
            mSelMonth = Integer.parseInt(split[1]) - 1;
            mSelDay = Integer.parseInt(split[2]);
            invalidate();
        }
    }

    public void setmCircleInnerRadius(int mCircleRadius) {
        this.mCircleInnerRadius = mCircleRadius;
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /**
     * Returns the selection to the date captured at construction and redraws.
     */
    public void setTodayToView() {
        setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
        invalidate();
    }

    public HashMap<String, Integer> getDateList() {
        return dateList;
    }

    /**
     * Does not invalidate, so new ranks show on the next draw.
     */
    public void setDateList(HashMap<String, Integer> dateList) {
        this.dateList = dateList;
    }
}
