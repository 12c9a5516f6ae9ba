/*
 * Animates rings that grow from the centre and fade. start records a start time and asks for a
 * frame. Each onDraw works out from the elapsed time which rings are alive, draws them and posts
 * the next frame, so the animation keeps itself going. After stop, the next draw returns early and
 * posts nothing. All rings share one paint, and only its alpha changes per ring.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.renvitia.inticaremr.R;

/**
 * 波纹效果：测量时从中心向外扩散的圆环
 * <p>
 * While started, a new ring leaves the inner radius every RIPPLE_INTERVAL ms and grows to the
 * edge of the view in RIPPLE_DURATION ms, fading out as it goes. stop() lets nothing new start
 * and clears the view.
 */
public class RippleView extends View {

    private static final long RIPPLE_DURATION = 3000;
    private static final long RIPPLE_INTERVAL = 1000;
    private static final int MAX_ALPHA = 160;
    /**
     * Rings start at this share of the radius, around the button that usually sits in the middle.
     */
    private static final float INNER_RATIO = 0.45f;

    private Paint paint;
    private boolean running = false;
    private long startTime;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * Switches the rings from white to the theme colour, for a light background.
     */
    public void setPaintColor() {
        paint.setColor(getResources().getColor(R.color.bg_action_bar));
        invalidate();
    }

    public void start() {
        // A second start would reset startTime and restart the rings from nothing, so it is
        // ignored.
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float minRadius = maxRadius * INNER_RATIO;
        int color = paint.getColor();
        long elapsed = SystemClock.uptimeMillis() - startTime;

        // Ring k started at k * RIPPLE_INTERVAL; the rings still growing are drawn, oldest
        // (largest and faintest) first.
        long newest = elapsed / RIPPLE_INTERVAL;
        // With a duration of three intervals, at most four indices are checked; e.g. at 4500 ms
        // newest is 4 and k runs 1 to 4, but ring 1 has fraction 1.17 and is skipped, leaving
        // three rings.
        for (long k = Math.max(0, newest - RIPPLE_DURATION / RIPPLE_INTERVAL); k <= newest; k++) {
            float fraction = (elapsed - k * RIPPLE_INTERVAL) / (float) RIPPLE_DURATION;
            if (fraction < 0 || fraction >= 1) {
                continue;
            }
            // Example: fraction 0.5 in a view whose smaller half-side is 200 px gives minRadius
            // 90, radius 145 and alpha 80.
            float radius = minRadius + (maxRadius - minRadius) * fraction;
            paint.setAlpha((int) (MAX_ALPHA * (1 - fraction)));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // setAlpha changes the alpha of the paint's colour, so the colour read before the loop is
        // put back; the next frame then starts from the original opacity, not the last ring's.
        paint.setColor(color);
        postInvalidateOnAnimation();
    }
}
