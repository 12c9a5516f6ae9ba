/*
 * Draws a ring gauge in the padded area, fitted as a centred square. First a full 270-degree track
 * is drawn, then a second arc on the same oval whose sweep is ratio × 270. Only the two-argument
 * constructor sets the ratio.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 比例表盘：开口朝下的圆弧，按比例填充
 * <p>
 * A 270-degree track in translucent white with the first ratio of it in white, for pages on a
 * coloured background (SlideShowView puts the value text in the middle).
 */
public class RatioDegree extends View {

    private static final float SWEEP = 270f;
    /**
     * Angles run clockwise from three o'clock, so 90 is straight down: 90 + 45 = 135 starts the
     * arc at the lower left and 135 + 270 ends it at the lower right, which centres the 90-degree
     * gap at the bottom.
     */
    private static final float START_ANGLE = 90f + (360f - SWEEP) / 2; // 开口居中朝下
    private static final int COLOR_TRACK = 0x4DFFFFFF;
    private static final int COLOR_PROGRESS = 0xFFFFFFFF;
    private static final int STROKE_DP = 10;

    private float ratio = 0;
    private Paint trackPaint;
    private Paint progressPaint;
    private final RectF oval = new RectF();

    public RatioDegree(Context context) {
        this(context, null);
    }

    /**
     * @param ratio filled share of the arc, 0 to 1
     */
    public RatioDegree(Context context, float ratio) {
        this(context, null);
        // Clamped, so 1.4 fills the whole track and -0.2 draws no filled arc.
        this.ratio = Math.max(0, Math.min(1, ratio));
    }

    public RatioDegree(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioDegree(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_DP, getResources().getDisplayMetrics());

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(COLOR_TRACK);

        // Copying the track paint gives the filled arc the same stroke width, style and round
        // caps, so it lies exactly on the track.
        progressPaint = new Paint(trackPaint);
        progressPaint.setColor(COLOR_PROGRESS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // If the square is no wider than the stroke, the radius would be zero or negative, so
        // nothing is drawn.
        if (size <= half * 2) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the oval, so the radius is pulled in by half of it to stay
        // inside the square; e.g. a 200 px square with a 30 px stroke gives radius 85.
        float radius = size / 2 - half;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, trackPaint);
        if (ratio > 0) {
            // Example: a ratio of 0.5 sweeps 135 degrees, from the lower left to straight up at
            // 270.
            canvas.drawArc(oval, START_ANGLE, SWEEP * ratio, false, progressPaint);
        }
    }
}
