/*
 * Draws a red ring, a hand running from the center toward the rim at startAngle, and a dot at the
 * center. setAngle stores a new angle and triggers a redraw. Size and center are recomputed in
 * every onDraw, so the dial follows the view's current bounds.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class OneMinuteView extends View {

    private int roundPadding = 10;
    private int roundWidth = 5;
    private int roundColor = Color.RED;
    private int radius;
    private int drawX;
    private int drawY;
    private int centerX;
    private int centerY;
    private Paint mPaint;
    private boolean isDrawing = true;
    /**
     * Angle in degrees: 0 points the hand left, 90 points it up (the default) and 180 points it
     * right, so larger angles turn it clockwise.
     */
    private int startAngle = 90;
    private Paint pointer;

    private Thread mThread;
    private TimeOverCallBack timeOverCallBack;

    public OneMinuteView(Context context) {
        this(context, null);
    }

    public OneMinuteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneMinuteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(roundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth((float) dp2px(roundWidth));

        pointer = new Paint();
        pointer.setAntiAlias(true);
        pointer.setColor(roundColor);
        pointer.setStrokeWidth((float) dp2px(3));
    }

    public void setAngle(int start) {
        this.startAngle = start;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawX = getWidth();
        drawY = getHeight();
        centerX = drawX / 2;
        centerY = drawY / 2;
        // The radius is the smaller half-dimension minus roundWidth; for example, a 200 by 300 px
        // view gives 100 - 5 = 95.
        radius = centerX < centerY ? centerX - roundWidth : centerY - roundWidth;
        canvas.drawCircle(centerX, centerY, radius, mPaint);
        // The tip sits at radius minus 10 dp from the center; the minus signs make 90 degrees
        // point up, because screen y grows downward.
        canvas.drawLine(centerX - (radius - (float) dp2px(roundPadding)) * getCos(startAngle),
                centerY - (radius - (float) dp2px(roundPadding)) * getSin(startAngle),
                centerX, centerY, pointer);
        canvas.drawCircle(centerX, centerY, (float) dp2px(5), pointer);
    }

    private int dp2px(int dpValue) {
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75
        // + 0.5, which truncates to 14 px.
        return (int) (dpValue * dm.density + .5f);
    }

    public float getSin(int degree) {
        return (float) Math.sin(degree * Math.PI / 180);
    }

    public float getCos(int degree) {
        return (float) Math.cos(degree * Math.PI / 180);
    }


    public void startOneMinute(int count, TimeOverCallBack timeOverCallBack) {
        this.timeOverCallBack = timeOverCallBack;
    }

    public interface TimeOverCallBack {
        void timeIsOver();
        void getTime(int time);
    }
}
