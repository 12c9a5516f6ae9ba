/*
 * A custom View that draws a chart: horizontal grid lines labelled with y values, x labels under
 * evenly spaced slots, then the data as a Bezier curve with a gradient fill, as a polyline, or as
 * bars. setData stores the values, labels, scale and style, and invalidate() leads to onDraw.
 * onSizeChanged takes the canvas size only once and derives the plot height bheight from it. In
 * onDraw, drawAllYLine must run before getPoints, because it refills xList with the slot x
 * positions that getPoints reads. Zero values get no point, bar or curve segment, but their labels
 * are still drawn.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.renvitia.inticaremr.R;

import java.util.ArrayList;

public class ChartView extends View {

    private DisplayMetrics dm;
    private static final int HISTORM_STYLE = 1;
    private static final int LINE_STYLE = 0;
    private int Table_style = HISTORM_STYLE;

    private enum Linestyle {
        Line, Curve
    }

    private Linestyle mStyle = Linestyle.Curve;
    private int bheight = 0;//Y轴像素长度
    private boolean isMeasure = true;
    private int canvasHeight;//画布高度
    private int canvasWidth;//画布宽度
    private int maxValue = 120;//y轴最大值   默认为120
    private int averageValue = 30;//y轴平均分割  默认为30
    /**
     * Number of grid intervals, by integer division: 120 / 30 gives 4 intervals and 5 lines.
     * averageValue must not be zero, or this and setData throw ArithmeticException.
     */
    private int spacingHeight = maxValue / averageValue;//X轴y之间间隔数
    /**
     * Field initializers run after super(context, attrs), so dp2px can already reach getContext()
     * here.
     */
    private int marginTop = dp2px(15);//控件顶部间距
    private int marginBottom = dp2px(30);//y轴距离画布底部间距
    private int blwidh;
    int[] colors = {0xaa1ca0ff, 0xaa15b7f4};
    float[] positions = {0.0f, 0.7f};
    private Context mContext;
    private Resources res;
    private Point mPoints[];
    private int histormWidth = dp2px(15);
    private Paint mPaint;
    private Paint pPaint;
    LinearGradient shader;
    Path assistPath;
    Path path;

    private static final int CIRCLE_SIZE = 10;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        res = mContext.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pPaint = new Paint();
        dm = new DisplayMetrics();
        // 获取手机显示信息
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is captured only on the first call, so later resizes keep the first width and
        // plot height. A bheight set through setBheight before layout is kept, not overwritten.
        if (isMeasure) {
            canvasHeight = getHeight();
            canvasWidth = getWidth();
            if (bheight == 0) {
                bheight = canvasHeight - marginBottom;
            }
            blwidh =  dp2px(30);
            isMeasure = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.table_line_color));
        drawAllXLine(canvas);                 //绘制X轴
        drawAllYLine(canvas);                 //绘制y轴

        mPoints = getPoints();
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_action_bar));
        mPaint.setStrokeWidth(dp2px(1));
        mPaint.setStyle(Paint.Style.STROKE);
        // The gradient runs from two interval heights below the top of the plot down to the
        // baseline. With bheight 400 and 4 intervals it spans y = 200 to 400 + marginTop.
        shader = new LinearGradient(0, bheight / spacingHeight * 2, 0, bheight + marginTop, colors, positions, Shader.TileMode.CLAMP);
        pPaint.setShader(shader);
        path = new Path();
        assistPath = new Path();
        if (Table_style == LINE_STYLE) {
            if (mStyle == Linestyle.Curve) {
                drawScrollLine(canvas);         //绘制曲线
            } else {
                drawLine(canvas);               //绘制折线
            }

        } else {
            drawHistogram(canvas);              //绘制柱状图
        }
    }

    private void drawAllXLine(Canvas canvas) {
        for (int i = 0; i < spacingHeight + 1; i++) {
            canvas.drawLine(blwidh, bheight - (bheight / spacingHeight) * i + marginTop, canvasWidth - blwidh, bheight - (bheight / spacingHeight) * i + marginTop, mPaint);
            drawText(String.valueOf(i * averageValue), blwidh / 2, bheight - (bheight / spacingHeight) * i + marginTop, canvas);
        }
    }

    private void drawAllYLine(Canvas canvas) {
        xList.clear();
        // The labels list must hold at least as many entries as the values list, because it is
        // indexed by the same i.
        for (int i = 0; i < yRawData.size(); i++) {
            int dottedLineY;
            // Slot width is (canvasWidth - 2 * blwidh) / n. With width 1080, blwidh 90 and 6
            // values the slots start at 90, 240 … 840. The last one leaves a full slot free before
            // the right margin.
            dottedLineY = blwidh + ((canvasWidth - blwidh * 2) / (yRawData.size())) * i;
            xList.add(dottedLineY);
            drawText(xRawDatas.get(i), blwidh + (canvasWidth - blwidh * 2) / yRawData.size() * i, bheight + dp2px(26), canvas);
        }
    }

    /**
     * 画曲线
     */
    private void drawScrollLine(Canvas canvas) {
        Point startp = new Point();
        Point endp = new Point();
        if (mPoints.length > 1) {
            // assistPath starts on the baseline under the first point, follows the curve, and
            // drops back to the baseline, so pPaint fills the area beneath it.
            assistPath.moveTo(mPoints[0].x, bheight + marginTop);
            for (int i = 0; i < mPoints.length - 1; i++) {
                /**
                 * 初始化起始点和结束点
                 */
                startp = mPoints[i];
                endp = mPoints[i + 1];
                /**
                 * 两个控制点取起止点的中间横坐标
                 */
                int wt = (startp.x + endp.x) / 2;
                Point p3 = new Point();
                Point p4 = new Point();
                p3.y = startp.y;
                p3.x = wt;
                p4.y = endp.y;
                p4.x = wt;
                path.moveTo(startp.x, startp.y);
                assistPath.lineTo(startp.x, startp.y);
                path.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y);
                assistPath.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y);
            }
            canvas.drawPath(path, mPaint);
            assistPath.lineTo(mPoints[mPoints.length - 1].x, bheight + marginTop);
            canvas.drawPath(assistPath, pPaint);
        } else if (mPoints.length == 1) {
            // A single point has no segment, so only a marker bitmap is drawn, with its top-left
            // corner at the point.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.max_point_blue);
            canvas.drawBitmap(bitmap, mPoints[0].x, mPoints[0].y, mPaint);
        }
    }

    /**
     * 画折线
     */
    private void drawLine(Canvas canvas) {
        Point startp = new Point();
        Point endp = new Point();
        for (int i = 0; i < mPoints.length - 1; i++) {
            startp = mPoints[i];
            endp = mPoints[i + 1];
            canvas.drawLine(startp.x, startp.y, endp.x, endp.y, mPaint);
        }
    }

    /**
     * 画柱状图
     */
    private void drawHistogram(Canvas canvas) {
        for (int i = 0; i < mPoints.length; i++) {
            // The bar spans x + 10dp to x + 18dp (histormWidth 15dp plus 3dp), so it is 8dp wide.
            // It runs from the value's y down to 7dp above the baseline.
            canvas.drawRect(mPoints[i].x + dp2px(10), mPoints[i].y, mPoints[i].x + histormWidth + dp2px(3), bheight + marginTop - dp2px(7), pPaint);
        }
    }

    /**
     * 画字
     */
    private void drawText(String text, int x, int y, Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(dp2px(12));
        p.setColor(ContextCompat.getColor(mContext, R.color.about_text));
        p.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y, p);
    }

    /**
     * 此时数据值使用纵坐标值
     */
    private ArrayList<String> xRawDatas;//x轴数据
    private ArrayList<Double> yRawData = new ArrayList<>();
    private ArrayList<Integer> xList = new ArrayList<>();

    /**
     * 获取数据点坐标
     */
    private Point[] getPoints() {
        Point[] points;
        int count = 0;
        for (Double yRawDatum : yRawData) {
            // Zero entries are skipped, so the array can be shorter than xList. Each point still
            // takes the x of its own slot, through index i.
            if (yRawDatum != 0) {
                count++;

            }
        }
        points = new Point[count];
        int j = 0;
        for (int i = 0; i < yRawData.size(); i++) {
            if (yRawData.get(i) != 0) {
                // y = bheight - bheight * value / maxValue + marginTop. For value 60, max 120 and
                // bheight 400 that gives 400 - 200 + 45 = 245. Values above maxValue land above
                // the top grid line.
                points[j] = new Point(xList.get(i), bheight - (int) (bheight * (yRawData.get(i) / (double) maxValue)) + marginTop);
                j++;
            }
        }
        return points;
    }

    /**
     * 填充数据
     *
     * @param rawData      数据
     * @param rawXData     X轴数据
     * @param totalValue   y轴最大值
     * @param averageValue y轴平均分割
     */
    public void setData(ArrayList<Double> rawData, ArrayList<String> rawXData, int totalValue, int averageValue, int Table_styleParam) {
        this.maxValue = totalValue;
        this.averageValue = averageValue;
        // This array is replaced by getPoints on the next draw.
        mPoints = new Point[rawData.size()];
        this.xRawDatas = rawXData;
        this.yRawData = rawData;
        // Recomputed here because the interval count depends on both values set above.
        spacingHeight = maxValue / averageValue;
        this.Table_style = Table_styleParam;
        invalidate();
    }

    /**
     * 设置最大值
     */
    public void setTotalvalue(int value) {
        // Changes only the point scale. The interval count stays as last computed, no redraw is
        // requested, and the next setData overwrites this value.
        this.maxValue = value;
    }

    /**
     * 设置平均分割值
     */
    public void setPjvalue(int value) {
        // The grid labels use this step on the next draw, but the line count is recalculated only
        // by setData.
        this.averageValue = value;
    }

    /**
     * 设置顶部间距
     */
    public void setMargint(int value) {
        this.marginTop = value;
    }

    /**
     * 设置底部距离
     */
    public void setMarginb(int value) {
        this.marginBottom = value;
    }

    /**
     * 设置线条样式
     */
    public void setMstyle(Linestyle value) {
        this.mStyle = value;
    }

    /**
     * 设置Y轴像素高度
     */
    public void setBheight(int value) {
        // This takes effect as the plot height only if set before the first onSizeChanged, which
        // fills bheight only while it is zero.
        this.bheight = value;
    }

    /**
     * dip转换px
     */
    private int dp2px(float dpVal) {
        // Adding 0.5 rounds to the nearest pixel: 15dp at density 3 gives 45.5, which truncates to
        // 45.
        return (int) (getContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }

}
