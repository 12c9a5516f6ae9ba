/*
 * Renders an ECG trace into an offscreen bitmap that is shown as this image view's picture. init
 * sizes the grid from the given width and height, creates the paints, draws a fresh grid and reads
 * the amplitude and speed settings. Samples may be fed only after that, through updatePaint or a
 * handler message, and each one draws a segment from the previous point one fixed step to the
 * right. Past the right edge, multi-page mode restarts on a new grid while single-page mode drops
 * samples.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.HiLog;

/**
 * 心电图
 */
public class DetailEcgView  extends AppCompatImageView {

    private static final String TAG = EcgView.class.getSimpleName();
    private Context mContext;

    private int viewWidth;
    private int viewHeight;

    private static final float ECG_POINTS_INTERVAL_UNIT_NUM = 0.1F; // ECG相邻两点间距对应小方格数量
    private static final float ECG_UNIT_VOLTAGE = 0.1F; // ECG电压刻度对应电压大小(mV)
    private static final float ECG_UNIT_TIME = 40F; // ECG时间刻度对应ECG数据点数(点)
    private static final float ECG_POINTS_INTERVAL_TIME = ECG_POINTS_INTERVAL_UNIT_NUM * ECG_UNIT_TIME; // ECG时间轴上一个小方格对应数据点数
    private static final int MAX_Y_UNIT_NUM = 50; // Y轴小方格数量
    private static final int ECG_BASE_LINE = 50; // 基线默认位置，对应Y轴的ECG_BASE_LINE个小方格处
    private int changedEcgValue = 0; // 心电最新改变值
    private static final int VALID_DATA_SIZE = 19;
    public float ecgPointsIntervalWidth; // ECG相邻两点间距
    /**
     * Static, so a value set by init on one view applies to every DetailEcgView. Null or empty
     * settings leave it unchanged.
     */
    private static float zoomFactor = 1.0F; // 幅度缩放比例因子
    public static float basetimeFactor = 1.0F; // 走纸速度缩放因子

    private float ecgUnitSize; // 1个小方格对应屏幕宽高
    private float baseLineY; // Y轴基线
    private float ecgVoltage; // Y轴显示的电压
    private int xUnitNum; // X轴小方格数量
    private int yUnitNum = MAX_Y_UNIT_NUM; // Y轴小方格数量


    //心电图相关的参数
    private int screenHeight = 0;
    private int screenWidth = 0;

    private Canvas canvas = null;
    private Bitmap bitmap = null;

    private Paint paint = null;//画心电图洗线颜色
    private Paint paintGrid = null;//画心电图网格颜色
    private Paint paintBoldGrid = null;
    private Paint paintBaseLine = null;

    private float startX = 0;
    private float startY = 0;
    float stopX = 0;
    float stopY = 0;
    String curTime = null;

    private int orgEcgValue = ECG_BASE_LINE;

    boolean startMoveMonitor = true;//暂时没用
    int monitorCount = 0;//暂时没用
    int parserCount = 0;
    int lastTemperature = 0;
    int unTouchCount;

    int MAX_VOLTAGE = 10000;

    // 收到消息后用 arg1 作为心电值画下一点
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only messages with what ECG_VIEW_VALUE draw, using arg1 as the ECG value.
            if (message.what == Constant.ECG_VIEW_VALUE) {
                updatePaint(message.arg1);
            }
        }
    };

    public DetailEcgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public DetailEcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DetailEcgView(Context context) {
        super(context);
        mContext = context;
    }

    boolean isMultiPages = false;

    public void init(int width, int height, boolean isMultiPages, String rulerZoomSettings, String baseTimeSetings) {
        this.isMultiPages = isMultiPages;
        HiLog.d(TAG, "心电图 init()" + width + "," + height);
        initParams(width, height);
        initPaint();
        paintNewGrid();
        // Settings are matched by prefix in the order shown, and an unmatched value keeps the
        // previous factor. For example, a string starting with 20 sets zoomFactor to 2.
        if (rulerZoomSettings != null && !rulerZoomSettings.equals("")) {
            if (rulerZoomSettings.startsWith("5")) {
                zoomFactor = 0.5f;
            } else if (rulerZoomSettings.startsWith("10")) {
                zoomFactor = 1f;
            } else if (rulerZoomSettings.startsWith("20")) {
                zoomFactor = 2f;
            }
        }
        if (baseTimeSetings != null && !baseTimeSetings.equals("")) {
            if (baseTimeSetings.startsWith("50")) {
                basetimeFactor = 2f;
            } else if (baseTimeSetings.startsWith("25")) {
                basetimeFactor = 1f;
            }
        }
    }

    public void initParams(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        HiLog.d(TAG, "心电图 initParams" + width + "," + height);
        Log.d(TAG, "screensize:" + width + "," + height);


        // Example: height 500 with 50 squares gives 10 px per square. Width 1000 then gives 100
        // columns and a point spacing of 1 px.
        ecgUnitSize = (float) viewHeight / yUnitNum; // 1个小方格长宽
        xUnitNum = Math.round(viewWidth / ecgUnitSize); // X轴方向可以画几个小方格
        ecgPointsIntervalWidth = ecgUnitSize * ECG_POINTS_INTERVAL_UNIT_NUM; // 相邻两点间距

        // viewHeight / 2 is integer division before widening, so a height of 501 puts the base
        // line at 250. startY is reset so the next segment starts from it.
        baseLineY = viewHeight / 2;
        startY = baseLineY;
    }

    /*
    根据传入的宽高,一个屏幕上有多少个点
     */
    public int getPointNumInSize(int width, int height) {
        initParams(width, height);

        // Calls initParams first, so it also replaces the stored size and resets startY. With a
        // 1000 px width and 1 px spacing it returns 1001; basetimeFactor is not applied.
        return (int) (viewWidth / ecgPointsIntervalWidth) + 1;
    }

    public float getPointNumInSizeFloat(int width, int height) {
        initParams(width, height);

        return viewWidth / ecgPointsIntervalWidth;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_ecg_line));
        paint.setStrokeWidth(2);

        paintGrid = new Paint();
        paintGrid.setColor(getResources().getColor(R.color.color_ecg_grid));

        paintBoldGrid = new Paint();
        paintBoldGrid.setColor(getResources().getColor(R.color.color_ecg_big_grid));
        paintBoldGrid.setStrokeWidth(2);

        paintBaseLine = new Paint();
        paintBaseLine.setColor(getResources().getColor(R.color.color_ecg_baseline));
        paintBaseLine.setStrokeWidth(2);
    }

    private void paintNewGrid() {
        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        bitmap.setHasAlpha(true);

        // Only startX returns to the left edge. startY keeps the last sample, so a new page's
        // first segment starts at the previous level.
        startX = 0;
        drawGrid(baseLineY, xUnitNum, yUnitNum, ecgUnitSize);
    }

    /*
     * 画方格子，baseY Y轴基线，xUnitNum X轴小方格数量， yUnitNum Y轴小方格数量，ecgUnitSize 小方格尺寸
     */
    private void drawGrid(float baseY, float xUnitNum, float yUnitNum, float ecgUnitSize) {
        //画基线
        canvas.drawLine(0, baseY, xUnitNum * ecgUnitSize, baseY, paintBoldGrid);
        // Horizontal lines start one square from the bold base line. yUnitNum 50 gives i from 1 to
        // 25, reaching 25 squares on each side.
        int i = 1;

        //画上下方格
        while (i <= yUnitNum / 2F) {
            // 每5格一个粗线条
            Paint paint = i % 5 == 0 ? paintBoldGrid : paintGrid;
            canvas.drawLine(0, baseY - i * ecgUnitSize, xUnitNum * ecgUnitSize, baseY - i * ecgUnitSize, paint);
            canvas.drawLine(0, baseY + i * ecgUnitSize, xUnitNum * ecgUnitSize, baseY + i * ecgUnitSize, paint);
            i++;
        }

        //画左右方格
        i = 0;
        // Vertical lines start at i 0, so the left edge is bold, and stop before xUnitNum. Each
        // spans yUnitNum squares, the full height.
        while (i < xUnitNum) {
            // 每5格一个粗线条
            Paint paint = i % 5 == 0 ? paintBoldGrid : paintGrid;
            canvas.drawLine(i * ecgUnitSize, 0, i * ecgUnitSize, yUnitNum * ecgUnitSize, paint);
            i++;
        }

        setImageBitmap(bitmap);
    }

    /**
     * Example: ecgValue 1000 is 1 mV, ten squares at 0.1 mV each. With 10 px squares, zoom 1 and a
     * base line at 250, stopY is 150, since positive values go up.
     */
    public void updatePaint(int ecgValue) {
        // 心电值除以1000转成电压
        ecgVoltage = ecgValue / 1000.0F;
        // 纵坐标上点的位置(可以理解成Y轴上的第几个格子)
        stopY = baseLineY - (ecgVoltage * ecgUnitSize / ECG_UNIT_VOLTAGE) * zoomFactor; // 此处增加幅值调节因子

        // The check runs before drawing and is strict, so a segment starting at the right edge is
        // still drawn past it. In single-page mode the return leaves startX and startY unchanged.
        if (startX > viewWidth) {
            if (isMultiPages) {
                add2Bitmap();
                paintNewGrid();
            } else {
                return;
            }

        }

        //间隔多长X轴间距。*basetimeFactor仅仅是展示用，不代表画图的真是的数据量。
        stopX = startX + ecgPointsIntervalWidth * basetimeFactor; // 此处增加走纸速度调节因子
        canvas.drawLine(startX, startY, stopX, stopY, paint);

        startX = stopX;
        startY = stopY;
        setImageBitmap(bitmap);

    }


    private void add2Bitmap() {
        canvas.save();
        canvas.restore();
    }

    public void startECG() {
        paintNewGrid();
    }

    public void stopECG() {

    }

    public void zoomIn() {
        // yUnitNum grows by 10 up to 100, and more squares make each square, and so the trace
        // amplitude, smaller. init reruns with null settings, which keeps the static factors and
        // starts a blank grid.
        if (yUnitNum < MAX_Y_UNIT_NUM * 2) {
            yUnitNum += 10;
            init(viewWidth, viewHeight, isMultiPages, null, null);
        }
    }

    public void zoomOut() {
        // yUnitNum shrinks by 10 down to 10, enlarging the squares, and the redraw likewise clears
        // the trace.
        if (yUnitNum > 10) {
            yUnitNum -= 10;
            init(viewWidth, viewHeight, isMultiPages, null, null);
        }
    }

    public void recycle() {
        Log.v(TAG, "EcgView recycle()");
        // Afterwards the view has no bitmap until init or startECG builds one. System.gc only
        // requests a collection.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }
}
