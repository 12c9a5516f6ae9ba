/*
 * Draws a two-series area chart on a View: a horizontal grid with value labels, x-axis labels, and
 * for each series a smoothed curve whose area down to the baseline is filled with a translucent
 * tint. setData stores the two value lists, the labels and the scale, then invalidates.
 * onSizeChanged fixes the plot geometry once, and onDraw rebuilds every path on each pass. Within
 * onDraw the grid and x labels come first because getPoints reads the x positions that
 * drawAllYLine leaves in xList. The yRawData series is drawn before lowData, so the lowData fill
 * paints over it where they overlap.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.PointBO;

import java.util.ArrayList;
import java.util.List;

public class BpiChartView extends View {

    /**
     * Left and right inset of the plot in pixels, set to 30dp on the first size change; grid lines
     * run from blwidh to canvasWidth - blwidh and value labels start at blwidh / 2.
     */
    private int blwidh;
    private Paint mPaint;
    private Context mContext;
    private ArrayList<Double> yRawData;
    private ArrayList<String> xRawDatas;
    private ArrayList<Double> lowData;
    private PointBO[] mPoints;
    private PointBO[] hyPoints;
    private DisplayMetrics dm;
    private int Table_style = HISTORM_STYLE;

    private static final int LINE_STYLE = 0;
    private static final int HISTORM_STYLE = 1;

    private enum Linestyle {Line, Curve}

    private Linestyle mStyle = Linestyle.Curve;
    private Resources res;
    private int canvasHeight;
    private int canvasWidth;
    /**
     * Pixel height of the plot from its top grid line to the baseline; the baseline itself is
     * drawn at bheight + marginTop.
     */
    private int bheight = 0;
    /**
     * Cleared after the first onSizeChanged, so later size changes keep the first canvas size and
     * plot geometry.
     */
    private boolean isMeasure = true;
    // 最大高度
    private int maxValue = 120;
    // 平均值
    private int averageValue = 30;
    // 上边距
    private int marginTop = dp2px(15);
    // 下边距
    private int marginBottom = dp2px(30);
    private Paint assistPaint;
    /**
     * Outline path shared by both series and drawn with mPaint, which onDraw sets to a transparent
     * stroke; what shows of each series is its filled area path.
     */
    Path path;
    Path assistPath;

    //提交数据的x坐标
    private ArrayList<Float> xList = new ArrayList<Float>();

    private static final int CIRCLE_SIZE = 10;

    //间隔数
    private int spacingHeight = maxValue / averageValue;
    private Paint hyPaint;
    Path hyPath;
    //渐变
    LinearGradient shader;
    LinearGradient hyShader;
    //渐变颜色
    int[] colors = new int[]{0x99F9562B, 0x99F9562B};
    int[] hyColors = new int[]{0x99A5C8E9, 0x99A5C8E9};
    //渐变颜色定位
    float[] positions = new float[]{0f, 0.7f};

    public BpiChartView(Context context) {
        this(context, null);
    }


    public BpiChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        yRawData = new ArrayList<>();
        lowData = new ArrayList<>();
        initView();

    }

    private void initView() {
        res = mContext.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        assistPaint = new Paint();
        hyPaint = new Paint();
        dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);


    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isMeasure) {
            canvasHeight = getHeight();
            canvasWidth = getWidth();
            bheight = canvasHeight - marginBottom;
            blwidh = dp2px(30);
            isMeasure = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //画line
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.table_line_color));

        // Must run before getPoints, since drawAllYLine refills xList with the x position of each
        // data index.
        drawAllXLine(canvas);
        drawAllYLine(canvas);

        mPoints = getPoints(lowData);
        hyPoints = getPoints(yRawData);

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.transparent));
        mPaint.setStrokeWidth(dp2px(1));
        mPaint.setStyle(Paint.Style.STROKE);

        // Both gradient colours are equal, so the fill is one translucent tint; the gradient runs
        // from y = 2 * (bheight / spacingHeight) down to the baseline.
        shader = new LinearGradient(0, bheight / spacingHeight * 2, 0, bheight + marginTop, colors, positions, Shader.TileMode.CLAMP);
        assistPaint.setShader(shader);
        path = new Path();
        assistPath = new Path();

        hyShader = new LinearGradient(0, bheight / spacingHeight * 2, 0, bheight + marginTop, hyColors, positions, Shader.TileMode.CLAMP);
        hyPaint.setShader(hyShader);
        hyPath = new Path();

        //画高压曲线
        drawHightLine(canvas, hyPoints);

        //画低压曲线
        drawLowLine(canvas, mPoints);

    }

    private void drawAllXLine(Canvas canvas) {
        // Draws spacingHeight + 1 lines stepping up from the baseline by bheight / spacingHeight,
        // integer-divided. With maxValue 120 and averageValue 30, spacingHeight is 4; with bheight
        // 300 the step is 75, giving five lines labelled 0, 30, 60, 90 and 120.
        for (int i = 0; i < spacingHeight + 1; i++) {
            canvas.drawLine(blwidh, bheight - bheight / spacingHeight * i + marginTop, canvasWidth - blwidh, bheight - bheight / spacingHeight * i + marginTop, mPaint);

            drawText(String.valueOf(averageValue * i), blwidh / 2, bheight - bheight / spacingHeight * i + marginTop, canvas);
        }
    }

    private void drawAllYLine(Canvas canvas) {
        // Each yRawData index gets a slot of width (canvasWidth - 2 * blwidh) / size,
        // integer-divided, so the last x sits one slot short of the right inset. xRawDatas must
        // hold at least as many labels as yRawData holds values.
        xList.clear();
        for (int i = 0; i < yRawData.size(); i++) {
            xList.add(blwidh + (canvasWidth - blwidh * 2) / yRawData.size() * i + 0f);
            // Labels are shifted 16dp left of their slot's x and drawn at y = bheight + 26dp,
            // inside the bottom margin.
            drawText(xRawDatas.get(i), blwidh + (canvasWidth - blwidh * 2) / yRawData.size() * i - dp2px(8 * 2), bheight + dp2px(26), canvas);
        }
    }

    private void drawLowLine(Canvas canvas, PointBO[] mPoints) {
        PointBO fromPoint = new PointBO();
        PointBO toPoint = new PointBO();

        // With two or more points the area path starts on the baseline under the first point,
        // follows the curve, then drops back to the baseline under the last point; assistPaint
        // keeps Paint's default FILL style, which closes and fills it.
        if (mPoints.length > 1) {
            assistPath.moveTo(mPoints[0].x, bheight + marginTop);
            for (int i = 0; i < mPoints.length - 1; i++) {
                fromPoint = mPoints[i];
                toPoint = mPoints[i + 1];
                // Both control points share the midpoint x and keep the y of their own end, so the
                // curve leaves and reaches each point horizontally. From (100, 50) to (200, 150)
                // the controls are (150, 50) and (150, 150).
                float wt = (fromPoint.x + toPoint.x) / 2;
                PointBO point3 = new PointBO();
                PointBO point4 = new PointBO();
                point3.y = fromPoint.y;
                point3.x = wt;
                point4.y = toPoint.y;
                point4.x = wt;
                path.moveTo(fromPoint.x, fromPoint.y);
                assistPath.lineTo(fromPoint.x, fromPoint.y);
                path.cubicTo(point3.x, point3.y, point4.x, point4.y, toPoint.x, toPoint.y);
                assistPath.cubicTo(point3.x, point3.y, point4.x, point4.y, toPoint.x, toPoint.y);
            }
            canvas.drawPath(path, mPaint);
            assistPath.lineTo(mPoints[mPoints.length - 1].x, bheight + marginTop);
            canvas.drawPath(assistPath, assistPaint);
        } else if (mPoints.length == 1) {
            // A single point gives no curve, so a marker bitmap is drawn with its top-left corner
            // at the point.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.max_point_red), mPoints[0].x, mPoints[0].y, hyPaint);
        }
    }

    private void drawHightLine(Canvas canvas, PointBO[] mPoints) {
        PointBO fromPoint = new PointBO();
        PointBO toPoint = new PointBO();

        if (mPoints.length > 1) {
            hyPath.moveTo(mPoints[0].x, bheight + marginTop);
            for (int i = 0; i < mPoints.length - 1; i++) {
                fromPoint = mPoints[i];
                toPoint = mPoints[i + 1];

                float wt = (fromPoint.x + toPoint.x) / 2;
                PointBO point3 = new PointBO();
                PointBO point4 = new PointBO();
                point3.y = fromPoint.y;
                point3.x = wt;
                point4.y = toPoint.y;
                point4.x = wt;
                path.moveTo(fromPoint.x, fromPoint.y);
                hyPath.lineTo(fromPoint.x, fromPoint.y);
                path.cubicTo(point3.x, point3.y, point4.x, point4.y, toPoint.x, toPoint.y);
                hyPath.cubicTo(point3.x, point3.y, point4.x, point4.y, toPoint.x, toPoint.y);
            }
            canvas.drawPath(path, mPaint);
            hyPath.lineTo(mPoints[mPoints.length - 1].x, bheight + marginTop);
            canvas.drawPath(hyPath, hyPaint);
        } else if (mPoints.length == 1) {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.max_point_blue), hyPoints[0].x, hyPoints[0].y, hyPaint);
        }

    }


    private void drawText(String str, int x, int y, Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dp2px(12));
        paint.setColor(ContextCompat.getColor(mContext, R.color.about_text));
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(str, x, y, paint);

    }

    /**
     * A value of 0 counts as missing: the first loop counts non-zero values to size the array, and
     * the second keeps each remaining value at xList's position for its original index, so gaps
     * stay as horizontal space. Values scale linearly, maxValue landing on the top grid line at y
     * = marginTop. Every index of data needs an xList entry, so lowData must not be longer than
     * yRawData.
     */
    private PointBO[] getPoints(List<Double> data) {
        int number = 0;
        for (Double aDouble : data) {
            if (aDouble != 0) {
                number++;
            }
        }
        PointBO[] points = new PointBO[number];
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) != 0) {
                // marginTop is added for every maxValue. For example, with bheight 300 and
                // maxValue 120, the value 60 maps to y = 300 - 60*300/120 + marginTop.
                points[count++] = new PointBO(xList.get(i), (float) (bheight - (data.get(i) * bheight / maxValue)) + marginTop);
            }
        }

        return points;
    }

    /**
     * Replaces both series, the labels and the scale, then schedules a redraw. spacingHeight is
     * recomputed only here as maxValue / averageValue, so an averageValue of 0 throws
     * ArithmeticException.
     */
    public void setData(ArrayList<Double> yRawData, ArrayList<Double> lowData, ArrayList<String> xRawDatas, int maxValue, int averageValue) {
        this.maxValue = maxValue;
        this.averageValue = averageValue;
        this.mPoints = new PointBO[yRawData.size()];
        this.xRawDatas = xRawDatas;
        this.yRawData = yRawData;
        this.lowData = lowData;

        // 间隔数
        spacingHeight = maxValue / averageValue;

        invalidate();
    }

    /**
     * setData overwrites this value and is the only place spacingHeight is recomputed; no redraw
     * is requested here.
     */
    public void setTotalvalue(int totalvalue) {
        this.maxValue = totalvalue;
    }

    public void setPjvalue(int pjvalue) {
        this.averageValue = pjvalue;
    }

    public void setMargint(int margint) {
        this.marginTop = margint;
    }

    /**
     * bheight is derived from marginBottom only in the first onSizeChanged, so a new value changes
     * the layout only if set before the view is first sized.
     */
    public void setMarginb(int marginb) {
        this.marginBottom = marginb;
    }

    public void setMstyle(Linestyle mstyle) {
        this.mStyle = mstyle;
    }


    /**
     * The first onSizeChanged overwrites this value, so it holds only when set after the view is
     * sized.
     */
    public void setBheight(int bheight) {
        this.bheight = bheight;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 26dp gives
        // 71.5 + 0.5 = 72.
        return (int) (dpValue * scale + 0.5f);
    }
}
