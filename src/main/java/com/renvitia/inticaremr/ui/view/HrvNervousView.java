/*
 * Draws a bar chart on a banded scale: horizontal reference lines labelled -0.5 to 0.5, a coloured
 * strip down the left edge, fixed text labels down the right, and one gradient-filled bar per
 * value passed to setData. setData swaps in the value and label lists and calls invalidate. onDraw
 * then recomputes the chart size from the current width and height and draws the scale, the x
 * positions and the bars in turn. The x positions are shared state: drawYline fills xList and
 * getPoints reads it, so that order must hold.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvitia.inticaremr.R;

import java.util.ArrayList;
import java.util.List;

public class HrvNervousView extends View {
    private Paint mPaint;
    private Paint leftPaint;
    private Paint valuePaint;
    private int ScreenX;//绘图区域x轴宽度
    private int ScreenY;//绘图区域Y轴高度
    /**
     * Field initializers run after the View constructor has stored the context, so dp2px can
     * already read the display density here.
     */
    private int paddingTop = dp2px(20);
    private int paddingLeft = dp2px(16);
    private int paddingBottom = dp2px(20);
    private int paddingRight = dp2px(16);
    private int paddingchart = dp2px(24);
    private int chartX;//图表的宽度
    private int chartY;//图表的高度
    private int spaceNuit = 0;//柱体的宽度
    /**
     * Both bar values and tick lines are scaled against this; a value equal to maxValue reaches
     * the top of the chart area.
     */
    private int maxValue = 10;//y轴最大刻度值
    private Point[] mPoints;
    private LinearGradient shader;
    int[] colors = new int[]{0xAA009DFF, 0xAA53DBF4};
    float position[] = new float[]{0f, 0.7f};

    /**
     * Each label is parsed back to a float to place its line, so every entry must stay a numeric
     * string.
     */
    String array[] = new String[]{"-0.5", "-0.2", "-0.1", "0", "0.1", "0.2", "0.5"};
    String arrayY[] = new String[]{"交感", "神经", "亢奋", "活跃", "平衡", "活跃", "副交", "感神", "经亢", "奋"};

    private int arrayColor[] = new int[]{0xFFE3A627, 0xFFFC6721, 0xFFE42318};
    private List<Double> yList = new ArrayList<>();
    private List<Integer> xList = new ArrayList<>();
    List<String> arrayX = new ArrayList<>();

    public HrvNervousView(Context context) {
        this(context, null);
    }

    public HrvNervousView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HrvNervousView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.about_text));
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(dp2px(12));
        mPaint.setStyle(Paint.Style.FILL);

        leftPaint = new Paint();
        leftPaint.setAntiAlias(true);
        leftPaint.setTextSize(dp2px(12));
        leftPaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);

        valuePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScreenX = getWidth();
        ScreenY = getHeight();
        // Each axis subtracts the top or left padding twice, which relies on the bottom and right
        // paddings being equal to them.
        chartX = getWidth() - paddingLeft * 2;
        chartY = getHeight() - paddingTop * 2;

        drawXline(canvas);
        drawYline(canvas);
        // Must run after drawYline, which fills xList with the bar x positions that getPoints
        // reads.
        mPoints = getPoints();
        // The gradient spans from the view top to the bar baseline, so a bar's colour at a given
        // height is the same for every bar, whatever its length.
        shader = new LinearGradient(0, 0, 0, ScreenY - paddingBottom, colors, position, Shader.TileMode.CLAMP);
        valuePaint.setShader(shader);
        drawChart(canvas);

    }

    private void drawXline(Canvas canvas) {
        for (int i = 0; i < array.length; i++) {
            // The 0 tick draws neither a line nor a label.
            if (Float.parseFloat(array[i]) != 0) {
                // A tick value v sits (v*10+5) units up out of maxValue; for -0.2 that is 3 units,
                // so y = paddingTop + chartY - (chartY/10)*3. chartY/maxValue is integer division,
                // so the spacing rounds down.
                canvas.drawLine(paddingLeft, paddingTop + chartY - (chartY / maxValue) * (Float.parseFloat(array[i]) * 10 + 5),
                        ScreenX - paddingRight, paddingTop + chartY - (chartY / maxValue) * (Float.parseFloat(array[i]) * 10 + 5), mPaint);
                canvas.drawText(array[i], paddingLeft + dp2px(10), paddingTop + chartY - (chartY / maxValue) * (Float.parseFloat(array[i]) * 10 + 5), mPaint);
            }

        }
        // Six bands fill the gaps between the seven ticks, each from array[i+1] down to array[i];
        // the outermost bands use arrayColor[2], the next ones arrayColor[1] and the two middle
        // bands arrayColor[0].
        for (int i = 0; i < 6; i++) {
            switch (i) {
                case 0:
                    leftPaint.setColor(arrayColor[2]);
                    break;
                case 1:
                    leftPaint.setColor(arrayColor[1]);
                    break;
                case 2:
                case 3:
                    leftPaint.setColor(arrayColor[0]);
                    break;
                case 4:
                    leftPaint.setColor(arrayColor[1]);
                    break;
                case 5:
                    leftPaint.setColor(arrayColor[2]);
                    break;
            }
            canvas.drawRect(paddingLeft, paddingTop + chartY - (chartY / 10) * (Float.parseFloat(array[i + 1]) * 10 + 5),
                    paddingLeft + dp2px(6), paddingTop + chartY - (chartY / 10) * (Float.parseFloat(array[i]) * 10 + 5), leftPaint);
        }
        // The right-side labels sit at fixed unit heights plus dp2px(10) steps, so they do not
        // follow changes to array or maxValue.
        canvas.drawText(arrayY[0], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 3 + dp2px(
                10), mPaint);
        canvas.drawText(arrayY[1], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 3 + dp2px(
                10) * 3, mPaint);
        canvas.drawText(arrayY[2], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 3 + dp2px(
                10) * 5, mPaint);
        canvas.drawText(arrayY[3], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 4 + dp2px(
                10) * 1, mPaint);
        canvas.drawText(arrayY[4], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 5 + dp2px(
                10) * 1, mPaint);
        canvas.drawText(arrayY[5], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 7 + dp2px(
                10) * 1, mPaint);
        canvas.drawText(arrayY[6], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 10 + dp2px(
                10) * 1, mPaint);
        canvas.drawText(arrayY[7], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 10 + dp2px(
                10) * 3, mPaint);
        canvas.drawText(arrayY[8], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 10 + dp2px(
                10) * 5, mPaint);
        canvas.drawText(arrayY[9], ScreenX - paddingRight - paddingchart, paddingTop + chartY - (chartY / 10) * 10 + dp2px(
                10) * 7, mPaint);

    }

    private void drawYline(Canvas canvas) {
        xList.clear();
        // Each value gets an equal slot across the width between the paddingchart margins; with n
        // values the slot is (chartX - 2*paddingchart)/n, rounded down.
        for (int i = 0; i < yList.size(); i++) {
            xList.add(paddingLeft + paddingchart + (chartX - paddingchart * 2) / yList.size() * i);
            // Labels are drawn only when their count matches the value count; otherwise the
            // positions are still recorded but no text appears.
            if (arrayX.size() == yList.size()) {
                canvas.drawText(arrayX.get(i), paddingLeft + paddingchart + (chartX - paddingchart * 2) / yList.size() * i, paddingTop + chartY + paddingBottom, mPaint);
            }
        }
    }

    private void drawChart(Canvas canvas) {
        if (yList.size() > 0) {
            // A bar is half a slot wide: with 180 px of usable width and 3 values, slots are 60 px
            // and bars 30 px, each starting at its slot's left edge.
            spaceNuit = (chartX - paddingchart * 2) / (yList.size() * 2);
            for (int i = 0; i < mPoints.length; i++) {
                // Bars reach down to ScreenY - paddingBottom, which matches the chart bottom used
                // by getPoints because the top and bottom paddings are equal.
                canvas.drawRect(mPoints[i].x, mPoints[i].y, mPoints[i].x + spaceNuit, ScreenY - paddingBottom, valuePaint);
            }
        }
    }


    private Point[] getPoints() {
        Point[] mPoints = new Point[yList.size()];
        for (int i = 0; i < yList.size(); i++) {
            // Value v is drawn chartY*v/maxValue above the chart bottom, so against the tick scale
            // a value of 5 meets the 0 line and 3 meets -0.2; values above maxValue rise past the
            // chart area and negative ones fall below it.
            mPoints[i] = new Point(xList.get(i), chartY - (int) (chartY * (yList.get(i) / maxValue)) + paddingTop);
        }
        return mPoints;
    }


    public void setData(List<Double> yList, List<String> arrayX) {
        // The lists are kept by reference, so later changes by the caller show up on the next
        // draw.
        this.yList = yList;
        this.arrayX = arrayX;
        invalidate();
    }


    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * scale + 0.5f);
    }
}
