/*
 * Draws a circular progress ring. onDraw fits a track and a progress arc inside the view's smaller
 * half-dimension, converts the stroke widths from dp, and sweeps the progress arc by degree ×
 * progress / max. The setters only store style and geometry values. setProgress also invalidates,
 * which lets joinAnimation drive the field through an ObjectAnimator bound to the "progress"
 * property. Below 360 degrees the ring opens with a gap centred at the bottom; at 360 the progress
 * arc starts from the top.
 */
package com.renvitia.inticaremr.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
public class RoundProgressBar extends View {
    // 画圆环的画笔
    private Paint roundPaint;
    // 画圆环进度的画笔
    private Paint progressPaint;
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
     * Gradient stops for the progress arc when shading is on; onDraw copies them into a new array
     * on each draw and spreads them evenly, because no positions are passed.
     */
    private int[] colorArray = {0xFF1A6CF5, 0xFF11CEFE, 0xFF0ED3FE, 0xFF0FB9FA};

    /**
     * Every constructor ends here: degree starts at 360, a full circle, and the paints are created
     * once so that onDraw only has to update their colour, width and shader.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        degree = 360;
        roundOffset = 0;
        initPaint();
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both stroke paints use round caps and joins, so each arc end is rounded and reaches half a
     * stroke width past its swept angle.
     */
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
        // Widths are stored in dp and converted on every draw, so a new value from setRoundWidth
        // or setProgressWidth shows on the next redraw.
        roundPaint.setStrokeWidth(dp(roundWidth)); //设置圆环的宽度

        progressPaint.setStrokeWidth(dp(progressWidth)); //设置圆环的宽度

        // The gradient runs along the view's diagonal, from the top-left corner to the
        // bottom-right corner, and clamps to the end colours beyond it.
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
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The radius is the smaller half-dimension minus the wider of the two strokes; e.g. a
        // 200×300 px view at density 2 with both widths 3 gives centre (100, 150), dp(3) = 6 and
        // radius 94.
        if (roundWidth > progressWidth) {
            //取半径小的
            radius = (centerX < centerY ? centerX - dp(roundWidth) : centerY - dp(roundWidth));
        } else {
            radius = (centerX < centerY ? centerX - dp(progressWidth) : centerY - dp(progressWidth));
        }
        if (roundIsDisplayable) {
            //算出两端的偏移值：offset = [r - r * cos((360 - degree) / 2)] / 2;
            roundOffset = (radius - (radius * Math.cos((360 - degree) / 2))) / 2;
        }

        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // 用于定义的圆弧的形状和大小的界限
        if (roundIsDisplayable) {
            // Angles run clockwise from 3 o'clock, so 90 is the bottom and the track starts half
            // the gap past it; e.g. degree 270 gives start 135 and a 90° gap centred at the
            // bottom.
            canvas.drawArc(oval, 90 + ((360 - degree) / 2), degree, false, roundPaint);
        }
        // The progress arc shares the track's start when degree is below 360, but for a full
        // circle it starts at the top (-90); e.g. progress 25 of max 100 at degree 360 sweeps 90°,
        // from 12 o'clock to 3 o'clock.
        canvas.drawArc(oval, degree < 360 ? 90 + ((360 - degree) / 2) : -90, degree * (progress / max), false, progressPaint);  //根据进度画圆弧
    }

    /**
     * Converts dp to whole pixels by adding 0.5 before truncating: density 2.75 and d = 3 give
     * 8.25 + 0.5, which truncates to 8.
     */
    private int dp(int d) {
        return (int) (getContext().getResources().getDisplayMetrics().density * d + 0.5f);
    }

    /**
     * Apart from setProgress, the setters in this class only store values. Call invalidate() or complete() to redraw.
     */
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
     * This is also the setter that an ObjectAnimator on "progress" calls on each frame, and
     * invalidate() makes every animated value redraw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The value is stored as given and onDraw divides by it; setNONullPointerProgress is the path
     * that replaces a zero max.
     */
    public void setMax(float max) {
        this.max = max;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /**
     * A zero max becomes 1 so that progress / max in onDraw stays finite; unlike setProgress, this
     * does not invalidate.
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
        // ObjectAnimator reaches setProgress(float) through the "progress" name and calls it on
        // each frame, always starting from 0 whatever the current value is.
        ObjectAnimator x = ObjectAnimator.ofFloat(this, "progress", 0, progresses);
        x.setDuration(1000);
        x.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(x);
        animatorSet.start();
    }

    public void complete() {
        // Replays from 0 up to the value already stored, because progress is read here before the
        // animator begins changing it.
        joinAnimation(progress);
        invalidate();
    }
}
