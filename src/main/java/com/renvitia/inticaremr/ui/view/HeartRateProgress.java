/*
 * Draws a thick horizontal bar split into colored runs that show consecutive heart-rate levels in
 * proportion to their counts. refreshData takes a comma-separated string of level codes and clears
 * the old runs. initProgress merges equal neighboring codes into Item runs whose progress is the
 * run's share of all codes; an empty string gives a single full-width normal run. onMeasure takes
 * the width from the spec and the height from defaultHeight, which onDraw also uses as the stroke
 * width. onDraw first draws rounded end caps in the first and last run colors, then flat segments
 * for each run across the width minus one bar height.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率进度条
 */
public class HeartRateProgress extends View {

    private static final String TAG = HeartRateProgress.class.getSimpleName();
    public static final int TYPE_LOW = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_HIGH = 3;

    // itemType:progress
    private List<Item> pItems = new ArrayList<>();

    /**
     * One run of the bar, kept in drawing order; the progress values of all runs in pItems add up
     * to 1.
     */
    class Item {
        // 类型(type)
        int type;
        // 总进度条长度占比 0-1
        float progress;
    }

    /**
     * Starts at 18 dp and is replaced by the exact spec height in measureHeight; it sets both the
     * view height and the bar thickness.
     */
    private int defaultHeight;

    private int halfHeight;

    private Paint paint;

    private int colorNormal ;
    private int colorLow ;
    private int colorHigh ;

    private int defaultColorNormal ;
    private int defaultColorLow ;
    private int defaultColorHigh ;
    private String heartRateValues;
    private String[] hrValues;

    public HeartRateProgress(Context context) {
        super(context);
        init(context, null);
    }

    public HeartRateProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeartRateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        defaultHeight = Utils.dp2px(context,18);

        Log.i(TAG, "init: defaultHeight = " + defaultHeight + "  " +  getMeasuredWidth());
        defaultColorNormal = ContextCompat.getColor(context, R.color.color_rate_normal);
        defaultColorLow = ContextCompat.getColor(context, R.color.color_rate_low);
        defaultColorHigh = ContextCompat.getColor(context, R.color.color_rate_high);

        colorNormal = defaultColorNormal;
        colorLow = defaultColorLow;
        colorHigh = defaultColorHigh;

        // Attributes, when given, override the resource defaults just assigned; with a null
        // AttributeSet the defaults stay.
        initColorWithAttr(context, attrs);

        // 画笔初始化
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(defaultHeight);
        paint.setStrokeWidth(defaultHeight);

    }

    private void initColorWithAttr(Context context, AttributeSet attrs) {

        // 读取 R.styleable.HeartRateProgress 中定义的颜色属性

        if (attrs == null) {
            return;
        }

        // Colors are read by raw index 0, 1 and 2 as high, low and normal, each falling back to
        // its default when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeartRateProgress);
        // 获取自定义属性值，第一个参数为属性索引，第二个参数为获取不到时的默认值
        colorHigh = typedArray.getColor(0, defaultColorHigh);
        colorLow = typedArray.getColor(1, defaultColorLow);
        colorNormal = typedArray.getColor(2, defaultColorNormal);

        // 用完回收以提高重用性
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);

        // 通知ViewGroup 我们子View的尺寸
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Only an EXACTLY spec changes the height; AT_MOST and UNSPECIFIED keep the current
     * defaultHeight, which is 18 dp unless an earlier exact measure replaced it.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            defaultHeight = size;
        }

        return defaultHeight;
    }

    /**
     * Mode is ignored, so an UNSPECIFIED spec of size 0 yields a zero-width bar.
     */
    private int measureWidth(int measureSpec) {
        // 直接使用测量宽度
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i(TAG, "onDraw: defaultHeight = " + defaultHeight);
        // Example: 300×18 px gives pathWidth 282 and halfHeight 9, so runs of 1/4, 2/4 and 1/4
        // span x 9–79.5, 79.5–220.5 and 220.5–291.
        paint.setStrokeWidth(defaultHeight);

        // 进度条长度
        int pathWidth = getMeasuredWidth() - defaultHeight;
        /* arc center */
        halfHeight = defaultHeight / 2;

        // 进度条两端圆点
        drawCorner(canvas, pathWidth);
        // 进度矩形
        drawProgress(canvas, pathWidth);
    }

    /**
     * With round caps of radius halfHeight, the left stub from 9 to 18 reaches back to x 0 and the
     * right stub from 282 to 291 reaches to 300, rounding both ends of the bar.
     */
    private void drawCorner(Canvas canvas, int pathWidth) {
        if (pItems.isEmpty()) {
            return;
        }
        setPaintColor(pItems.get(0).type);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(halfHeight, halfHeight, defaultHeight, halfHeight, paint);

        setPaintColor(pItems.get(pItems.size() - 1).type);
        canvas.drawLine(pathWidth, halfHeight, pathWidth + halfHeight, halfHeight, paint);
    }

    /**
     * 绘制进度矩形
     *
     * @param canvas
     * @param pathWidth
     */
    private void drawProgress(Canvas canvas, int pathWidth) {
        if (pItems.isEmpty()) {
            return;
        }

        // The rectangles start at halfHeight so they begin where the left cap's center sits, and
        // the final run ends at pathWidth + halfHeight.
        float left = halfHeight;
        paint.setStrokeCap(Paint.Cap.BUTT);
        for (int i = 0; i < pItems.size(); i++) {
            // 设置类型颜色
            setPaintColor(pItems.get(i).type);
            // 画线 (起点x坐标，起点y坐标，终点x坐标，终点y坐标，画笔)
            float right = left + pathWidth * pItems.get(i).progress;
            canvas.drawLine(left, halfHeight, right, halfHeight, paint);
            left = right;
        }
    }

    /**
     * An unknown type leaves the paint at its previous color.
     */
    private void setPaintColor(int type) {
        switch (type) {
            case TYPE_LOW:
                paint.setColor(colorLow);
                break;
            case TYPE_NORMAL:
                paint.setColor(colorNormal);
                break;
            case TYPE_HIGH:
                paint.setColor(colorHigh);
                break;
        }
    }

    /**
     * Clearing first is required because setHeartRateValues only appends runs.
     */
    public void refreshData(String results) {
        pItems.clear();
        setHeartRateValues(results);
    }

    public String getHeartRateValues() {
        return heartRateValues;
    }

    private void setHeartRateValues(String heartRateValues) {
        this.heartRateValues = heartRateValues;

        // Null or empty input still draws a bar: one normal run over the full width.
        if(TextUtils.isEmpty(heartRateValues)){
            Item item = new Item();
            item.type = TYPE_NORMAL;
            item.progress = 1;
            pItems.add(item);
            invalidate();
        }else {
            initProgress(heartRateValues);
            invalidate();
        }
    }

    private void initProgress(String results){
        hrValues = results.split(",");
        Item item = new Item();
            int itemCount = 0;
            // Level 0 means no run yet; since no type equals 0, the first code never closes a run.
            int itemLevel = 0;
            // hrValues=[1, 2, 2, 3]
            // levelValue 1:high 2:low other:normal
            for (String levelValue : hrValues) {
                // Each code must be an integer; a blank or non-numeric entry such as a trailing
                // comma throws NumberFormatException.
                int level = Integer.valueOf(levelValue);
                int heartRateLevelType = TYPE_NORMAL;

                if(level == 1){
                    heartRateLevelType = TYPE_HIGH;
                }else if(level == 2){
                    heartRateLevelType = TYPE_LOW;
                }

                // At a level change the closing run keeps its own count, and the new run starts
                // with the value that changed. So [1, 2, 2, 3] gives high 1/4, low 2/4, then a
                // normal run of 1/4. The counts still add up to the total, so the widths sum to 1.
                if (heartRateLevelType != itemLevel && itemLevel != 0) {
                    item.progress = itemCount / (float)hrValues.length;

                    item.type = itemLevel;
                    pItems.add(item);

                    item = new Item();
                    itemCount = 1;
                } else {
                    itemCount++;
                }
                itemLevel = heartRateLevelType;
            }

            // The last open run is closed after the loop; e.g. for "2,2" it gets type low and
            // progress 2/2 = 1.
            item.progress = itemCount / (float)hrValues.length;
            item.type = itemLevel;
            pItems.add(item);
    }
}
