/*
 * Draws an arc gauge whose track, inner track and progress arc share a fixed 350 px radius instead
 * of sizing to the view. onDraw places the circle's centre near the top of the view and shifts
 * both bounding ovals down. It draws the track and a thinner inner arc when roundIsDisplayable is
 * set, then sweeps the progress arc by degree × progress / max, clamping progress to max. The
 * setters only store values, setProgress included, while joinAnimation redraws through a
 * ValueAnimator listener that writes the progress field directly. With the default degree of 180
 * the arcs form the upper half of the circle.
 */
package com.renvitia.inticaremr.ui.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 圆角风格的进度条
 */
public class RoundView extends View {
    // 画圆环的画笔
    private Paint roundPaint;
    // 画圆环进度的画笔
    private Paint progressPaint;
    //圆环内部圆弧画笔
    private Paint withinPaint;
    private TextPaint progressTP;
    // 画进度百分比的画笔
    private TextPaint countTP;
    // 圆环的颜色
    private int roundColor = 0x66ffffff;
    // 圆环进度的颜色
    private int roundProgressColor = 0xDDFFFFFF;
    // 中间进度百分比的字符串的颜色
    private int textColor;
    // 中间进度百分比的字符串的字体
    private float textSize;
    // 圆环的宽度
    private int roundWidth = 3;
    // 圆环进度的宽度
    private int progressWidth = 3;
    // 最大进度
    private float max = 100;
    // 当前进度
    private float progress = 0;
    // 是否显示中间的进度
    private boolean textIsDisplayable = true;
    // 是否显示圆环
    private boolean roundIsDisplayable = true;
    // 是否显示渐变
    private boolean shadeIsDisplayable = false;
    // 圆心的x坐标
    private int centerX;
    // 圆心的y坐标
    private int centerY;
    // 半径
    private int radius;
    //角度
    private int degree;
    //两端的偏移值
    private double roundOffset;

    /**
     * Gradient stops for the progress arc when shading is enabled, spread evenly along the view's
     * diagonal.
     */
    private int[] colorArray = {0xFF1A6CF5, 0xFF11CEFE, 0xFF0ED3FE, 0xFF0FB9FA};

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a half circle is drawn by default.
        degree = 180;
        roundOffset = 0;
        initPaint();
    }

    public RoundView(Context context) {
        this(context, null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initPaint() {
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);  //抗锯齿
        roundPaint.setStyle(Paint.Style.STROKE);//绘制空心圆 或 空心矩形
        roundPaint.setStrokeJoin(Paint.Join.ROUND);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);  //抗锯齿
        progressPaint.setStyle(Paint.Style.STROKE); //绘制空心圆 或 空心矩形
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // A third stroke paint, for the inner arc drawn just inside the track; like the others it
        // uses round caps and joins.
        withinPaint = new Paint();
        withinPaint.setAntiAlias(true);  //抗锯齿
        withinPaint.setStyle(Paint.Style.STROKE); //绘制空心圆 或 空心矩形
        withinPaint.setStrokeJoin(Paint.Join.ROUND);
        withinPaint.setStrokeCap(Paint.Cap.ROUND);

        progressTP = new TextPaint();
        progressTP.setAntiAlias(true);

        countTP = new TextPaint();
        countTP.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制圆环
        roundPaint.setColor(roundColor);  //设置圆环的颜色
        roundPaint.setStrokeWidth(dp(roundWidth)); //设置圆环的宽度

        progressPaint.setStrokeWidth(dp(progressWidth)); //设置圆环的宽度

        withinPaint.setColor(roundColor); //设置内部圆环的颜色
        // The inner arc reuses the track colour with a fixed 4 dp stroke, separate from roundWidth
        // and progressWidth.
        withinPaint.setStrokeWidth(dp(4)); //设置内部圆环的宽度

        if (shadeIsDisplayable) {
            int len = colorArray.length;
            int[] colors = new int[len];
            System.arraycopy(colorArray, 0, colors, 0, len);
            LinearGradient shader = new LinearGradient(0, 0, getWidth(), getHeight(), colors, null, Shader.TileMode.CLAMP);
            progressPaint.setShader(shader);
        } else {
            progressPaint.setColor(roundProgressColor);
        }

        // 定义的圆心 x 坐标
        radius = 350;
        centerX = getWidth() / 2 ;
        // Before the vertical shift below, this puts the circle's top one stroke width above the
        // view's top edge; e.g. density 3 with roundWidth 3 gives dp(3) = 9 and centerY = 341.
        centerY = radius - dp(roundWidth);

        if (roundIsDisplayable) {
            //算出两端的偏移值：offset = [r - r * cos((360 - degree) / 2)] / 2;
            roundOffset = (radius - (radius * Math.cos((360 - degree) / 2))) / 2;
        }

        // Both ovals move down by half the distance between centerX and centerY, using integer
        // division; for a 1080 px wide view at density 3, centerX = 540, the shift is 199 / 2 =
        // 99, and oval spans (190, 90) to (890, 790).
        RectF oval = new RectF(centerX - radius, centerY - radius + Math.abs(centerX - centerY) / 2, centerX + radius, centerY + radius + Math.abs(centerX - centerY) / 2);
        // 用于定义的圆弧的形状和大小的界限

        RectF oval2 = new RectF(centerX - radius + roundWidth + dp(7), centerY - radius + roundWidth + dp(7) + Math.abs(centerX - centerY) / 2,
                centerX + radius - roundWidth - dp(7), centerY + radius - roundWidth - dp(7) + Math.abs(centerX - centerY) / 2);

        if (roundIsDisplayable) {
            // With degree 180 the start is 90 + 90 = 180, which is 9 o'clock, and the clockwise
            // sweep passes 12 o'clock to end at 3 o'clock.
            canvas.drawArc(oval, 90 + ((360 - degree) / 2), degree, false, roundPaint);
            canvas.drawArc(oval2, 90 + ((360 - degree) / 2), degree, false, withinPaint);
        }

        // Progress above max is clamped and written back to the field, so getProgress and a later
        // complete() see the clamped value; e.g. progress 50 of max 100 at degree 180 sweeps 90°,
        // ending at 12 o'clock.
        if (progress > 0) {
            if (progress > max)
                progress = max;
            canvas.drawArc(oval, 90 + ((360 - degree) / 2), degree * (progress / max), false, progressPaint);  //根据进度画圆弧
        } else {
            // For zero or negative progress a sweep of degree / 100 is still drawn (1.8° at 180),
            // so the round caps show a dot at the gauge's start.
            canvas.drawArc(oval, 90 + ((360 - degree) / 2), degree * (1 / 100.f), false, progressPaint);  //根据进度画圆弧
        }
    }

    /**
     * Converts dp to whole pixels by adding 0.5 before truncating; e.g. density 3 with d = 7 gives
     * 21.
     */
    private int dp(int d) {
        return (int) (getContext().getResources().getDisplayMetrics().density * d + 0.5f);
    }

    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public void setRoundProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
    }

    public void setRoundProgressColor(int[] colors) {
        this.colorArray = colors;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Only stores both values; nothing redraws until invalidate(), complete() or another redraw
     * runs.
     */
    public void setProgress(float progress, float max) {
        this.progress = progress;
        this.max = max;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /**
     * A zero max becomes 1 so that the division in onDraw stays finite; no redraw is requested.
     */
    public void setNONullPointerProgress(int progress, int max) {
        this.progress = progress;
        if (max != 0)
            this.max = max;
        else
            this.max = 1;
    }

    /**
     * 设置View的样式
     *
     * @param roundIsDisplayable  是否显示底部圆环，默认显示
     * @param textIsDisplayable   是否显示文字，默认显示
     * @param shadeIsDisplayable  是否显示渐变效果，默认不显示
     */
    public void setStyle(boolean roundIsDisplayable, boolean textIsDisplayable, boolean shadeIsDisplayable) {
        this.roundIsDisplayable = roundIsDisplayable;
        this.textIsDisplayable = textIsDisplayable;
        this.shadeIsDisplayable = shadeIsDisplayable;
    }

    public void setStyle(boolean roundIsDisplayable, boolean shadeIsDisplayable) {
        this.roundIsDisplayable = roundIsDisplayable;
        this.shadeIsDisplayable = shadeIsDisplayable;
    }

    public void setStyle(boolean shadeIsDisplayable) {
        this.shadeIsDisplayable = shadeIsDisplayable;
    }

    /**
     * 动画变化
     *
     * @param progresses 动画结束时的进度
     */
    public void joinAnimation(float progresses) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Each call animates the progress field from 0 to the target over one second, easing
        // in and out.
        ValueAnimator x = ValueAnimator.ofFloat(0, progresses);
        // RoundView has no one-argument setProgress for a property animator, so this listener
        // writes the field and invalidates on each frame.
        x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        x.setDuration(1000);
        x.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(x);
        animatorSet.start();
    }

    public void complete() {
        // Animates from 0 up to the stored progress, which is read before the animator changes it;
        // the extra invalidate() requests a redraw alongside the per-frame ones.
        joinAnimation(progress);
        invalidate();
    }
}
