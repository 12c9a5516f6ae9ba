/*
 * Draws a horizontal ruler inside a scroll view and turns the scroll position into a value.
 * onMeasure makes the ruler the visible width plus one tick spacing per small division, and onDraw
 * puts mark i at halfVisibleWidth + i × tickSpacing, so a scroll of x pixels puts x / tickSpacing
 * divisions under the centre. Scroll callbacks and default values both end in notifyValue, which
 * rounds to a mark, clamps to the scale and reports only changes. A default set before layout
 * waits in pendingDefaultValue until after the next layout.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 刻度尺
 * <p>
 * The ruler is the only child of a MyHorizontalScrollView and is wider than it by the whole
 * scale: half the visible width of empty space on each side lets the first and last marks reach
 * the middle. The value under the middle of the visible part is marked by an indicator line;
 * the scroll view forwards its scroll through setScrollerChanaged, and each new value is sent to
 * onSlide.
 */
public class RuleView extends View {

    public interface onChangedListener {
        /**
         * @param num the value under the indicator, in steps of one small division
         */
        void onSlide(float num);
    }

    private static final int COLOR_SCALE = 0xFF999999;
    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_INDICATOR = 0xFF049EFF;

    private BigDecimal startValue = BigDecimal.ZERO; // 第一个大刻度的值
    private int bigScaleCount = 10; // 大刻度格数
    private int divisions = 10; // 每个大刻度格内的小格数
    private int labelDecimals = 0; // 大刻度数字的小数位数

    private final float tickSpacing; // 小刻度间距(px)
    private final float defaultHeight;
    /**
     * Set in onMeasure; it is both the empty margin before the first mark and the indicator's
     * offset from scrollX.
     */
    private int halfVisibleWidth;

    private MyHorizontalScrollView horizontalScrollView;
    private onChangedListener listener;
    private int scrollX = 0;
    /**
     * NaN never equals a float, so the first notifyValue after construction or setRuleView always
     * calls the listener.
     */
    private float currentValue = Float.NaN;
    /**
     * NaN means no default is waiting; applyDefaultValue resets it after one use.
     */
    private float pendingDefaultValue = Float.NaN;

    private Paint scalePaint;
    private Paint textPaint;
    private Paint indicatorPaint;

    public RuleView(Context context) {
        this(context, null);
    }

    public RuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickSpacing = dp(8);
        defaultHeight = dp(70);

        scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setColor(COLOR_SCALE);
        scalePaint.setStrokeWidth(dp(1));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(COLOR_INDICATOR);
        indicatorPaint.setStrokeWidth(dp(3));
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param startValue    value of the first big mark, e.g. "0"
     * @param bigScaleCount number of big divisions; the last big mark is startValue + bigScaleCount
     * @param divisions     small divisions in each big one, the step of the value is 1 / divisions
     * @param labelDecimals decimal places of the numbers under the big marks
     */
    public void setRuleView(String startValue, int bigScaleCount, int divisions, int labelDecimals) {
        // Parsing the text into a BigDecimal keeps a start such as "0.5" exact; trim drops
        // surrounding spaces, and other non-numeric text throws NumberFormatException.
        this.startValue = new BigDecimal(startValue.trim());
        // Raising counts to at least 1 keeps divisions from being zero in the divide in
        // notifyValue and the modulo in onDraw.
        this.bigScaleCount = Math.max(1, bigScaleCount);
        this.divisions = Math.max(1, divisions);
        this.labelDecimals = Math.max(0, labelDecimals);
        // Cleared so the next notifyValue reports the value under the new scale even if the number
        // is unchanged.
        currentValue = Float.NaN;
        requestLayout();
        invalidate();
    }

    /**
     * Scrolls the ruler so the value sits under the indicator, once it is laid out, and reports it.
     */
    public void setDefaultScaleValue(int value) {
        pendingDefaultValue = value;
        // Applied at once only after a finished layout and with a scroll view set; otherwise
        // onLayout picks the value up.
        if (isLaidOut() && horizontalScrollView != null && !isLayoutRequested()) {
            applyDefaultValue();
        }
    }

    public void setHorizontalScrollView(MyHorizontalScrollView horizontalScrollView) {
        this.horizontalScrollView = horizontalScrollView;
    }

    public void onChangedListener(onChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the scroll of the MyHorizontalScrollView around this ruler.
     */
    public void setScrollerChanaged(int x, int y, int oldx, int oldy) {
        scrollX = x;
        notifyValue();
        invalidate();
    }

    private void applyDefaultValue() {
        float value = pendingDefaultValue;
        pendingDefaultValue = Float.NaN;
        // Pixels are steps × spacing: with start 0, 10 divisions and a 16 px spacing, a value of 3
        // gives 3 × 10 × 16 = 480.
        int x = Math.round((value - startValue.floatValue()) * divisions * tickSpacing);
        horizontalScrollView.scrollTo(x, 0);
        // scrollTo clamps the position; reading it back also covers an unchanged scroll, which
        // sends no scroll callback.
        scrollX = horizontalScrollView.getScrollX();
        notifyValue();
        invalidate();
    }

    /**
     * The value is the nearest small mark to the indicator; onSlide is only called when it changes.
     */
    private void notifyValue() {
        // Example with a 16 px spacing: a scroll of 487 px is 30.4 steps, which rounds to 30; with
        // start 0 and 10 divisions that is 3.0.
        int steps = Math.round(scrollX / tickSpacing);
        steps = Math.max(0, Math.min(bigScaleCount * divisions, steps));
        // BigDecimal keeps 12.3 from turning into 12.299999.
        float value = startValue.add(new BigDecimal(steps).divide(new BigDecimal(divisions),
                4, RoundingMode.HALF_UP)).floatValue();
        if (value != currentValue) {
            currentValue = value;
            if (listener != null) {
                listener.onSlide(value);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A HorizontalScrollView measures its child with UNSPECIFIED mode but still passes its own
        // width as the size.
        int visibleWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The size can be 0, so the scroll view's width is tried next and the screen width last.
        if (visibleWidth == 0 && horizontalScrollView != null) {
            visibleWidth = horizontalScrollView.getWidth();
        }
        if (visibleWidth == 0) {
            visibleWidth = getResources().getDisplayMetrics().widthPixels;
        }
        halfVisibleWidth = visibleWidth / 2;
        // e.g. 720 px visible, 10 big divisions of 10 and a 16 px spacing give 720 + 1600 = 2320
        // px, so the scroll range of 1600 covers exactly the scale.
        int width = (int) (visibleWidth + bigScaleCount * divisions * tickSpacing);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) defaultHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!Float.isNaN(pendingDefaultValue) && horizontalScrollView != null) {
            // The scroll view clamps its scroll to the child width, so the scroll waits until its
            // own layout has finished.
            post(() -> {
                // Checked again because a direct setDefaultScaleValue or an earlier posted run may
                // already have used the value.
                if (!Float.isNaN(pendingDefaultValue)) {
                    applyDefaultValue();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float baseY = dp(1);
        canvas.drawLine(0, baseY, getWidth(), baseY, scalePaint);

        int total = bigScaleCount * divisions;
        float textY = height * 0.5f + textPaint.getTextSize() * 1.2f;
        // total + 1 marks, from startValue to startValue + bigScaleCount.
        for (int i = 0; i <= total; i++) {
            float x = halfVisibleWidth + i * tickSpacing;
            float length;
            if (i % divisions == 0) {
                length = height * 0.45f;
                // i is a multiple of divisions here, so the integer division is exact; e.g. start
                // 35, i 20 and 10 divisions give 37, shown as "37.0" with one decimal.
                BigDecimal label = startValue.add(new BigDecimal(i / divisions))
                        .setScale(labelDecimals, RoundingMode.HALF_UP);
                canvas.drawText(label.toPlainString(), x, textY, textPaint);
            } else if (divisions % 2 == 0 && i % (divisions / 2) == 0) {
                length = height * 0.32f;
            } else {
                length = height * 0.2f;
            }
            canvas.drawLine(x, baseY, x, baseY + length, scalePaint);
        }

        // 指示线：可见区域正中
        float indicatorX = scrollX + halfVisibleWidth;
        canvas.drawLine(indicatorX, baseY, indicatorX, height * 0.6f, indicatorPaint);
    }
}
