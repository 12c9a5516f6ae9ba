/*
 * Draws a circular progress ring at a fixed 100 dp size: a full background circle, then an arc
 * running clockwise from twelve o'clock, and two filled half discs that cap the arc's start and
 * end. The arc's sweep is the percent times 360 degrees. init reads the percent, stroke width and
 * colours from XML attributes or from defaults, and builds the three paints that every draw
 * reuses. onMeasure recomputes both rectangles from the stroke width, so onDraw depends on a
 * measure pass having run first. Percent changes arrive through setPercent directly, or through a
 * lazily created SmoothHandler that holds this view as its ISmoothTarget.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;
import cn.dreamtobe.percentsmoothhandler.SmoothHandler;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;

import java.lang.ref.WeakReference;

public class ProgressCircle extends View implements ISmoothTarget {

    int progress_hight;
    int progress_width;
    Context context;
    /**
     * Square with sides of strokeWidth, centred horizontally on the top edge; its two halves are
     * drawn as the caps at the ring's start and end.
     */
    private final RectF rectF = new RectF();
    private SmoothHandler smoothHandler;

    private float percent;

    private int strokeWidth;

    private float[] customPositions;
    private float[] extremePositions;

    private Paint paint;
    private Paint startPaint;
    private Paint percentPaint;

    private int startColor;

    private int defaultColor;

    /**
     * Bounds of the progress arc, inset by half the stroke so the stroke stays inside the 100 dp
     * box.
     */
    private RectF rectf = new RectF();

    public ProgressCircle(Context context) {
        super(context);
        init(context, null);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        this.context = context ;
        // Outside the layout editor the default is -1, so no arc or caps appear until a percent is
        // set; the editor preview shows 60%.
        float defaultPercent = isInEditMode() ? 0.6f : -1f;
        // Converts 18 dp to pixels with rounding: at density 2 this gives (int)(36 + 0.5) = 36.
        int defaultStrokeWidth = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);

        if (context != null && attributeSet != null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressCircle);

                this.percent = array.getFloat(R.styleable.ProgressCircle_pg_percent, defaultPercent);
                this.strokeWidth = (int) array.getDimension(R.styleable.ProgressCircle_pg_stroke_size,
                        defaultStrokeWidth);
                this.startColor = array.getColor(R.styleable.ProgressCircle_pg_start_color,
                        getResources().getColor(R.color.as_theme));
                this.defaultColor = array.getColor(R.styleable.ProgressCircle_pg_default_color,
                        getResources().getColor(R.color.color_circle_progress));

            } finally {
                //noinspection ConstantConditions
                if (array != null) {
                    // Recycling in finally releases the TypedArray even if a colour or dimension
                    // lookup throws.
                    array.recycle();
                }
            }
        } else {
            this.strokeWidth = defaultStrokeWidth;
            this.percent = defaultPercent;
            this.startColor = getResources().getColor(R.color.as_theme);
            this.defaultColor = getResources().getColor(R.color.color_circle_progress);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(defaultColor);
        // Filled paint for the cap half discs, so it needs no stroke width.
        startPaint = new Paint();
        startPaint.setColor(startColor);
        startPaint.setAntiAlias(true);
        startPaint.setStyle(Paint.Style.FILL);
        // Stroke for the progress arc; unlike paint it keeps the default butt cap, and the
        // startPaint half discs supply the rounded ends.
        percentPaint = new Paint();
        percentPaint.setColor(startColor);
        percentPaint.setStyle(Paint.Style.STROKE);
        percentPaint.setStrokeWidth(strokeWidth);


        this.customPositions = new float[4];
        this.customPositions[0] = 0;
        this.customPositions[3] = 1;

        extremePositions = new float[]{0, 1};
    }

    @Override
    public void setPercent(float percent) {
        // Clamps to 0..1, so 1.4 becomes 1 and -0.2 becomes 0; a redraw is requested only when the
        // stored value actually changes.
        percent = Math.max(0f, Math.min(1f, percent));
        if (this.percent != percent) {
            this.percent = percent;
            invalidate();
        }
    }

    @Override
    public void setSmoothPercent(float percent) {
        // Passes the target to the shared handler instead of storing the percent at once.
        getSmoothHandler().loopSmooth(percent);

    }

    @Override
    public void setSmoothPercent(float percent, long speedPercentPerSecond) {
        getSmoothHandler().loopSmooth(percent, speedPercentPerSecond);
    }

    private SmoothHandler getSmoothHandler() {
        // Created on first use and then reused; the handler holds this view only through a
        // WeakReference.
        if (smoothHandler == null)
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        return smoothHandler;
    }

    @Override
    public float getPercent() {
        return percent;
    }

    public void setStrokeWidth(int strokeWidth) {
        // Boxing compares the old and new int by value, so an unchanged width skips the relayout.
        if (!Integer.valueOf(this.strokeWidth).equals(strokeWidth)) {
            this.strokeWidth = strokeWidth;
            // Both the background ring paint and percentPaint get the new width.
            paint.setStrokeWidth(strokeWidth);
            percentPaint.setStrokeWidth(strokeWidth);
            // The relayout makes onMeasure rebuild both rectangles for the new width.
            requestLayout();
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The drawing size is fixed at 100 dp whatever size super.onMeasure chose.
        progress_hight = Utils.dp2px(context,100) ;
        progress_width =  Utils.dp2px(context,100) ;

        HiLog.y("ProgressCircle","w："+progress_width+",h:"+progress_hight+",strokeWidth:"+strokeWidth) ;
        // Uses integer division: for a 200 px width and a 36 px stroke, the cap square spans
        // 82..118 across and 0..36 down.
        rectF.left = progress_width / 2 - strokeWidth / 2;
        rectF.top = 0;
        rectF.right = progress_width / 2 + strokeWidth / 2;
        rectF.bottom = strokeWidth * 1;


        // With the same numbers the arc box runs from 18,18 to 182,182, and its centre line
        // matches the circle of radius 82 drawn in onDraw.
        rectf.left = strokeWidth / 2;
        rectf.top = strokeWidth / 2;
        rectf.right = progress_width - strokeWidth / 2;
        rectf.bottom = progress_hight - strokeWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int saveCount = canvas.save();

        int width = progress_width;
        int height = progress_hight;
        int cx = width / 2;
        int cy = height / 2;
        int radius = width / 2 - strokeWidth / 2;
        float percent = this.percent;

        canvas.save();
        // Rotating by -90 degrees moves angle 0 from three o'clock to twelve o'clock, so the arc
        // grows clockwise from the top.
        canvas.rotate(-90f, cx, cy);
        if (percent < 1 && percent > 0f) {
            customPositions[1] = percent;
            customPositions[2] = percent;
        } else {
            if (percent > 1) {
            } else if (percent == 1) {

            } else {

            }
        }
        // Full background ring in defaultColor, drawn underneath the arc.
        canvas.drawCircle(cx, cy, radius, paint);

        //画进度条
        canvas.drawArc(rectf, 0, Math.max(0f, percent) * 360, false, percentPaint);
        canvas.restore();

        // Caps are drawn only for a positive percent, so the default of -1 and a value of 0 show
        // just the background ring.
        if (percent > 0f) {
            // At exactly 1 the ring is closed, so only the start cap is drawn.
            if (percent < 1f) {
                canvas.save();
                startPaint.setColor(startColor);
                // Turns the right half disc to the arc's end: 0.25 gives floor(90) - 1 = 89
                // degrees, one degree short of the arc end.
                canvas.rotate((int) Math.floor(360 * percent) - 1, cx, cy);
                canvas.drawArc(rectF, -90, 180, true, startPaint);
                canvas.restore();

            }
            canvas.save();
            // The unrotated left half of the top square rounds the arc's starting end.
            canvas.drawArc(rectF, 90, 180, true, startPaint);
            canvas.restore();
        }

        // Returns to the level saved on entry, undoing every save made above.
        canvas.restoreToCount(saveCount);
    }
}
