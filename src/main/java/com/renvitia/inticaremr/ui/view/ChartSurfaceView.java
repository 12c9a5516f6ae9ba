/*
 * Plots a list of integer readings on a SurfaceView, drawing straight onto the surface canvas in
 * the calling thread rather than in onDraw. setBloodPressure copies the readings and draws at
 * once. The holder callbacks track whether a surface exists and redraw on every size change, so
 * data set before the surface is ready appears with the first surfaceChanged. Each draw derives a
 * rounded axis from the current minimum and maximum, then strokes the grid, the labels and the
 * line.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压数据曲线
 * <p>
 * Draws the readings as one line from left to right, evenly spaced, with the value axis scaled
 * to their range and five labelled grid lines. The chart is drawn whenever the data or the
 * surface changes.
 */
public class ChartSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int COLOR_GRID = 0xFFE5E5E5;
    private static final int COLOR_TEXT = 0xFF999999;
    private static final int COLOR_LINE = 0xFF049EFF;
    private static final int GRID_LINES = 5;

    private final List<Integer> values = new ArrayList<>();
    /**
     * Set between surfaceCreated and surfaceDestroyed; outside that window the canvas is not
     * locked.
     */
    private boolean surfaceReady = false;

    private Paint gridPaint;
    private Paint textPaint;
    private Paint linePaint;
    private final Path path = new Path();

    public ChartSurfaceView(Context context) {
        this(context, null);
    }

    public ChartSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(COLOR_GRID);
        gridPaint.setStrokeWidth(dp(1));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1.5f));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the readings (the list is copied) and redraws.
     */
    public void setBloodPressure(List<Integer> list) {
        values.clear();
        if (list != null) {
            values.addAll(list);
        }
        drawChart();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // No drawing happens here, because surfaceChanged always follows with the size and draws.
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawChart();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void drawChart() {
        if (!surfaceReady) {
            return;
        }
        SurfaceHolder holder = getHolder();
        // lockCanvas can return null when the surface is not usable, and then nothing is drawn.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            drawChart(canvas, getWidth(), getHeight());
        } finally {
            // Unlocking in finally posts the frame even if drawing throws, so the surface is not
            // left locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private void drawChart(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.WHITE);
        // The 40 dp left margin holds the right-aligned axis labels.
        float left = dp(40);
        float right = width - dp(10);
        float top = dp(10);
        float bottom = height - dp(10);
        if (right <= left || bottom <= top) {
            return;
        }

        // With no readings the axis is built around 0..0, which gives a step of 1 and labels 0 to
        // 4.
        int min = 0;
        int max = 0;
        if (!values.isEmpty()) {
            min = Integer.MAX_VALUE;
            max = Integer.MIN_VALUE;
            for (int v : values) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        // The axis is widened to multiples of a round step so the grid labels are whole numbers,
        // e.g. 553..748 becomes 550..750 with a step of 50.
        int step = niceStep(Math.max(1, max - min) / (float) (GRID_LINES - 1));
        int axisMin = (int) Math.floor(min / (float) step) * step;
        // axisMax is at least four steps above axisMin, so range is never zero; with every reading
        // at 120 the step is 1 and the axis runs 120..124.
        int axisMax = Math.max(axisMin + step * (GRID_LINES - 1), (int) Math.ceil(max / (float) step) * step);
        float range = axisMax - axisMin;

        for (int i = 0; i < GRID_LINES; i++) {
            // The five lines split the range into four equal parts from the bottom up, and their
            // labels are rounded to whole numbers.
            float value = axisMin + range * i / (GRID_LINES - 1);
            float y = bottom - (bottom - top) * i / (GRID_LINES - 1);
            canvas.drawLine(left, y, right, y, gridPaint);
            // Labels end 5 dp left of the chart, and the baseline is pushed down a third of the
            // text size so the digits sit roughly on their line.
            canvas.drawText(String.valueOf(Math.round(value)), left - dp(5), y + textPaint.getTextSize() / 3, textPaint);
        }

        if (values.isEmpty()) {
            return;
        }
        path.reset();
        // Readings are spread over the full width; a single reading has dx 0 and sits at the left
        // edge.
        float dx = values.size() > 1 ? (right - left) / (values.size() - 1) : 0;
        for (int i = 0; i < values.size(); i++) {
            float x = left + dx * i;
            // The reading is mapped linearly onto the axis: on 550..750 with 200 px of height, 650
            // lands 100 px above the bottom.
            float y = bottom - (bottom - top) * (values.get(i) - axisMin) / range;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * The smallest of 1, 2, 5 times a power of ten that is at least raw.
     */
    private static int niceStep(float raw) {
        int magnitude = 1;
        // magnitude becomes the largest power of ten not above raw, and at least 1; for 48.75 it
        // is 10, and the loop below then returns 50.
        while (magnitude * 10 <= raw) {
            magnitude *= 10;
        }
        for (int factor : new int[]{1, 2, 5, 10}) {
            if (magnitude * factor >= raw) {
                return magnitude * factor;
            }
        }
        return magnitude * 10;
    }
}
