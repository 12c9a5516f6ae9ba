/*
 * Draws a heart-rate line chart with a shaded area under the line, time labels along the bottom, a
 * fixed 0–250 bpm scale on the left, and value bubbles at the first highest and first lowest
 * samples. A caller must run init, which stores the size and data in fields, builds the paints and
 * scaled bitmaps, then requests a redraw. onDraw reads only those fields and returns early until
 * initParams has run. Every sample is mapped to y = upHeight + viewHRHeight − hr·viewHRHeight/250
 * with integer division, and to x = textWidth·4 + i·pointsIntervalWidth. Each heartRates entry
 * must parse as an int, and at least two samples are needed for a finite point spacing.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;

public class HeartRateAnalysisXYView extends View {
    private static final String TAG = "HeartRateAnalysisXYView";
    private Paint hrPaint;
    private Paint rectPaint;
    private Paint xyPaint;
    private Paint textPaintX;
    private Paint textPaintY;
    private Paint hrTextPaint;
    private Bitmap minHRBmp;
    private Bitmap hrValueCenterBpm;
    private Bitmap hrValueLeftBpm;
    private Bitmap hrValueRightBpm;

    private int viewWidth;
    private int viewHeight;
    private String[] heartRates;

    //a quarter of the left margin before the chart area(px)
    private int textWidth;
    private final int xTimeZone = 20;
    private int timeNumber = 4;
    private String timeSum;
    private int timedownHeight;
    private int rightWidth;

    private int upHeight;//the HR value height should reserve of upper
    private int downHeight;//the HR X axis name height should reserve of down
    private int viewHRHeight;//the height of the HR chart area

    private float pointsIntervalWidth;//the interval of points

    private int leftWidth;//the x position of the Y axis labels(px)
    private int minHr;
    private int maxHr;
    private int labelHeight;

    private String label;

    /**
     * Top of the Y scale: a sample of 250 sits on the top gridline and 0 on the baseline, and with
     * ZONE_HR = 5 the gridlines fall every 50 bpm.
     */
    private int MAX_HR = 250;//bpm
    private int ZONE_HR = 5;


    float point_center_x;
    float point_center_y;
    private boolean init_flag = false;
    private Context mContext;
    private Resources res;

    public HeartRateAnalysisXYView(Context context) {
        super(context);
        mContext = context;
        res = mContext.getResources();
        label = res.getString(R.string.y_time_label);
    }

    public HeartRateAnalysisXYView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        res = mContext.getResources();
        label = res.getString(R.string.y_time_label);
    }

    public HeartRateAnalysisXYView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        res = mContext.getResources();
        label = res.getString(R.string.y_time_label);
    }

    /**
     * initParams must come before initPaint, because the gradient in initPaint spans the
     * viewHeight that initParams stores.
     */
    public void init(int viewWidth, int viewHeight, String[] heartRates, int maxHr, int minHr, String timeSum) {
        initParams(viewWidth, viewHeight, heartRates, maxHr, minHr, timeSum);
        initPaint();
        initResource();
        invalidate();
    }

    public void initParams(int viewWidth, int viewHeight, String[] heartRates, int maxHr, int minHr, String timeSum) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.heartRates = heartRates;

        upHeight = dp2px(10);
        downHeight = dp2px(15);
        timedownHeight = dp2px(15);
        // Plot height is what remains after the top, time-label and bottom reserves; e.g.
        // viewHeight 600 px with 30, 45 and 45 px reserved leaves 480 px.
        viewHRHeight = this.viewHeight - this.downHeight - this.timedownHeight - this.upHeight;
        leftWidth = dp2px(0);
        labelHeight = dp2px(8);
        textWidth = dp2px(6);
        rightWidth = dp2px(6);

        this.maxHr = maxHr;
        this.minHr = minHr;
        this.timeSum = timeSum;
        // The plot spans from four textWidths in to rightWidth short of the edge, split into
        // length − 1 gaps; e.g. width 1000, textWidth 18, rightWidth 18 and 11 samples give (1000
        // − 72 − 18) / 10 = 91 px.
        pointsIntervalWidth = (viewWidth - textWidth * 4 - rightWidth) / (1.0f * (heartRates.length - 1));
        init_flag = true;
    }

    private void initPaint() {
        hrPaint = new Paint();
        hrPaint.setColor(Color.parseColor("#54beff"));
        hrPaint.setStrokeWidth(3);
        hrPaint.setAntiAlias(true);

        xyPaint = new Paint();
        xyPaint.setColor(Color.parseColor("#e0e0e0"));
        xyPaint.setStrokeWidth(1);
        xyPaint.setTextSize(sp2px(10));

        textPaintX = new Paint();
        textPaintX.setColor(Color.parseColor("#666666"));
        textPaintX.setStrokeWidth(1);
        textPaintX.setTextSize(sp2px(12));
        textPaintX.setAntiAlias(true);

        textPaintY = new Paint();
        textPaintY.setColor(Color.parseColor("#999999"));
        textPaintY.setAntiAlias(true);
        textPaintY.setStrokeWidth(1);
        textPaintY.setTextSize(sp2px(14));

        hrTextPaint = new Paint();
        hrTextPaint.setColor(Color.parseColor("#FFFFFF"));
        hrTextPaint.setAntiAlias(true);
        hrTextPaint.setStrokeWidth(1);
        hrTextPaint.setTextSize(sp2px(15));

        rectPaint = new Paint();

        // Vertical gradient over the full view height, so the fill under the line shades from top
        // to bottom whatever the segment height.
        Shader mShader = new LinearGradient(0, 0, 0, viewHeight,
                new int[]{0x55BCFC, 0x7C53DBF4, 0xFFFFFFFF},
                new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR);
        rectPaint.setShader(mShader);
    }

    private void initResource() {
        // Bitmaps are scaled to fixed dp sizes; onDraw offsets the bubbles by these same 40×26 and
        // 40×25 dp sizes, so changing one requires changing the other.
        minHRBmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(),
                R.mipmap.icon_heartrate_point), dp2px(6), dp2px(6));
        hrValueCenterBpm = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(),
                R.mipmap.hrxy_value_center), dp2px(40), dp2px(26));
        hrValueLeftBpm = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(),
                R.mipmap.hrxy_value_left), dp2px(40), dp2px(25));
        hrValueRightBpm = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(),
                R.mipmap.hrxy_value_right), dp2px(40), dp2px(25));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        HiLog.i(TAG, "onDraw(canvas)");
        // Without this guard the fields below would still be zero or null before init has been
        // called.
        if (!init_flag) return;

        // Total duration split into four equal parts with integer division; e.g. 3600 s gives
        // labels at 0, 900, 1800, 2700 and 3600 s, while 10 s gives steps of 2 so the last label
        // reads 8 s.
        int timeSec = Utils.timeToSec(timeSum);

        //X Time labels: 5 labels splitting the total time into 4 intervals
        int xTime = timeSec / 4;
        String hrPointName = "";
        timeNumber = 5;
        for (int i = 0; i < timeNumber; i++) {
            hrPointName = Utils.secToTime(i * xTime);
            // Label x steps evenly from the chart's left edge across the width less 6 px and 46
            // dp, all in integer pixels; baseline sits a third of timedownHeight above the view
            // bottom.
            canvas.drawText(hrPointName, textWidth * 4 + ((viewWidth - 6 - dp2px(46) - textWidth * 4) * i) / (timeNumber - 1), viewHeight - timedownHeight / 3, textPaintX);
        }

        //Y Aix labels and dash line;
        for (int j = 0; j <= ZONE_HR; j++) {
            int ylay = 0;
            // j counts up from the baseline: with viewHRHeight 480, j = 2 gives ylay = 480·3/5 =
            // 288 and label 250/5·2 = 100, matching where a 100 bpm sample lands (480 −
            // 100·480/250 = 288).
            ylay = (viewHRHeight * (ZONE_HR - j)) / ZONE_HR;
            String yLabel = MAX_HR / ZONE_HR * j + "";
            canvas.drawText(yLabel, leftWidth, upHeight + ylay + dp2px(4), textPaintY);
            canvas.drawLine(textWidth * 4, upHeight + ylay, viewWidth - rightWidth, upHeight + ylay, xyPaint);
        }

        boolean maxLabelTag = false;
        boolean minLabelTag = false;
        // Each index draws the line to the next sample and a fill polygon, then possibly a marker;
        // the last index repeats the segment from the second-to-last sample.
        for (int i = 0; i < heartRates.length; i++) {
            Path rectPath = new Path();
            if (i < heartRates.length - 1) {
                canvas.drawLine(i * pointsIntervalWidth + textWidth * 4,
                        viewHRHeight + upHeight - (Integer.parseInt(heartRates[i]) * viewHRHeight) / MAX_HR,
                        (i + 1) * pointsIntervalWidth + textWidth * 4,
                        viewHRHeight + upHeight - (Integer.parseInt(heartRates[i + 1]) * viewHRHeight) / MAX_HR, hrPaint);
            } else {
                if (heartRates.length > 1) {

                    canvas.drawLine((heartRates.length - 2) * pointsIntervalWidth + textWidth * 4,
                            viewHRHeight + upHeight - (Integer.parseInt(heartRates[heartRates.length - 2]) * viewHRHeight) / MAX_HR,
                            (heartRates.length - 1) * pointsIntervalWidth + textWidth * 4,
                            viewHRHeight + upHeight - (Integer.parseInt(heartRates[heartRates.length - 1]) * viewHRHeight) / MAX_HR, hrPaint);

                }
            }

            // Polygon goes from sample i to sample i+1, down to the baseline and back, filling the
            // area under one segment; for the last index both x values are equal so it has no
            // width.
            rectPath.moveTo(i * pointsIntervalWidth + textWidth * 4,
                    viewHRHeight + upHeight - (Integer.parseInt(heartRates[i]) * viewHRHeight) / MAX_HR);

            if (i < heartRates.length - 1) {
                rectPath.lineTo((i + 1) * pointsIntervalWidth + textWidth * 4,
                        viewHRHeight + upHeight - (Integer.parseInt(heartRates[i + 1]) * viewHRHeight) / MAX_HR);
                rectPath.lineTo((i + 1) * pointsIntervalWidth + textWidth * 4, viewHRHeight + upHeight);

            } else {
                rectPath.lineTo((heartRates.length - 1) * pointsIntervalWidth + textWidth * 4,
                        viewHRHeight + upHeight - (Integer.parseInt(heartRates[heartRates.length - 1]) * viewHRHeight) / MAX_HR);
                rectPath.lineTo((heartRates.length - 1) * pointsIntervalWidth + textWidth * 4, viewHRHeight + upHeight);

            }

            rectPath.lineTo(i * pointsIntervalWidth + textWidth * 4, viewHRHeight + upHeight);

            rectPath.close();
            canvas.drawPath(rectPath, rectPaint);

            //draw bpm point and bpm Value
            point_center_x = i * pointsIntervalWidth + textWidth * 4;
            // Same mapping as the line; e.g. viewHRHeight 480 and 125 bpm give 480·125/250 = 240,
            // so the point sits at upHeight + 240.
            point_center_y = viewHRHeight + upHeight - (Integer.parseInt(heartRates[i]) * viewHRHeight) / MAX_HR;//Y轴方向坐标点

            // When every sample has the same value, only the first sample gets a marker, and its
            // bubble is anchored left so it starts at the point.
            if (maxHr == minHr) {
                if (i == 0) {
                    canvas.drawBitmap(minHRBmp, point_center_x - dp2px(5) / 2,
                            viewHRHeight + upHeight - (Integer.parseInt(heartRates[i]) * viewHRHeight) / MAX_HR - dp2px(5) / 2, hrPaint);
                    canvas.drawBitmap(hrValueLeftBpm, point_center_x, point_center_y - dp2px(25) - labelHeight, hrPaint);
                    canvas.drawText(heartRates[i], point_center_x + dp2px(40) / 2 - hrTextPaint.measureText(heartRates[i]) / 2, point_center_y - sp2px(17) / 2 - labelHeight, hrTextPaint);
                }
            } else {
                // The flag limits the bubble to the first sample equal to maxHr; later equal
                // samples get neither a marker nor a bubble.
                if (Integer.parseInt(heartRates[i]) == maxHr && !maxLabelTag) {
                    canvas.drawBitmap(minHRBmp, point_center_x - dp2px(5) / 2, viewHRHeight + upHeight - (Integer.parseInt(heartRates[i]) * viewHRHeight) / MAX_HR - dp2px(5) / 2, hrPaint);
                    // A 40 dp bubble is centered on the point when it fits entirely inside the
                    // plot; if its left half would cross the left edge it starts at the point,
                    // otherwise it ends at the point. The text is centered in whichever bubble is
                    // used.
                    if ((point_center_x - dp2px(40) / 2) > textWidth * 4 && (point_center_x + dp2px(40) / 2) < viewWidth - rightWidth) {
                        canvas.drawBitmap(hrValueCenterBpm, point_center_x - dp2px(40) / 2, point_center_y - dp2px(26) - labelHeight, hrPaint);
                        canvas.drawText(heartRates[i], point_center_x - hrTextPaint.measureText(heartRates[i]) / 2, point_center_y - sp2px(17) / 2 - labelHeight, hrTextPaint);
                    } else if (point_center_x - dp2px(40) / 2 < textWidth * 4) {
                        canvas.drawBitmap(hrValueLeftBpm, point_center_x, point_center_y - dp2px(25) - labelHeight, hrPaint);
                        canvas.drawText(heartRates[i], point_center_x + dp2px(40) / 2 - hrTextPaint.measureText(heartRates[i]) / 2, point_center_y - sp2px(17) / 2 - labelHeight, hrTextPaint);
                    } else {
                        canvas.drawBitmap(hrValueRightBpm, point_center_x - dp2px(40), point_center_y - dp2px(25) - labelHeight, hrPaint);
                        canvas.drawText(heartRates[i], point_center_x - dp2px(40) / 2 - hrTextPaint.measureText(heartRates[i]) / 2, point_center_y - sp2px(17) / 2 - labelHeight, hrTextPaint);
                    }
                    maxLabelTag = true;
                }
                // Same placement rules as the maximum, applied to the first sample equal to minHr;
                // a sample matching both would get two bubbles, but that case is handled by the
                // equal-values branch above.
                if (Integer.parseInt(heartRates[i]) == minHr && !minLabelTag) {
                    canvas.drawBitmap(minHRBmp, point_center_x - dp2px(5) / 2, viewHRHeight + upHeight - (Integer.parseInt(heartRates[i]) * viewHRHeight) / MAX_HR - dp2px(5) / 2, hrPaint);
                    if ((point_center_x - dp2px(40) / 2) > textWidth * 4 && (point_center_x + dp2px(40) / 2) < viewWidth - rightWidth) {
                        canvas.drawBitmap(hrValueCenterBpm, point_center_x - dp2px(40) / 2, point_center_y - dp2px(26) - labelHeight, hrPaint);
                        canvas.drawText(heartRates[i], point_center_x - hrTextPaint.measureText(heartRates[i]) / 2, point_center_y - sp2px(17) / 2 - labelHeight, hrTextPaint);
                    } else if (point_center_x - dp2px(40) / 2 < textWidth * 4) {
                        canvas.drawBitmap(hrValueLeftBpm, point_center_x, point_center_y - dp2px(25) - labelHeight, hrPaint);
                        canvas.drawText(heartRates[i], point_center_x + dp2px(40) / 2 - hrTextPaint.measureText(heartRates[i]) / 2, point_center_y - sp2px(17) / 2 - labelHeight, hrTextPaint);

                    } else {
                        canvas.drawBitmap(hrValueRightBpm, point_center_x - dp2px(40), point_center_y - dp2px(25) - labelHeight, hrPaint);
                        canvas.drawText(heartRates[i], point_center_x - dp2px(40) / 2 - hrTextPaint.measureText(heartRates[i]) / 2, point_center_y - sp2px(17) / 2 - labelHeight, hrTextPaint);
                    }
                    minLabelTag = true;

                }
            }
        }
    }

    private int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 6 dp at density 2.75
        // gives (int)(16.5 + 0.5) = 17.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private int sp2px(int sp) {
        return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
    }


}
