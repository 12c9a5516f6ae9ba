/*
 * Draws a live ECG trace into an offscreen ARGB bitmap that this ImageView displays, one line
 * segment per sample. init sizes the grid from the view dimensions and yUnitNum, creates the
 * paints and a fresh bitmap, and then sets the static zoomFactor and basetimeFactor from the
 * paper-speed and scale strings. addEcgData posts each sample to handler, whose handleMessage
 * calls updatePaint. updatePaint turns the voltage into a y offset from the mid-height baseline
 * and draws from the previous point. Once x passes the width, it clears the bitmap and restarts at
 * the left edge. zoomIn and zoomOut change yUnitNum and rerun init.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.renvitia.inticaremr.R;

public class EcgView extends ImageView {

    private static final String TAG = EcgView.class.getSimpleName();
    private static final int ECG_BASE_LINE = 50;

    private static final float ECG_UNIT_VOLTAGE = 0.1f;// 0.1mv体表测量

    private float ecgVoltage;
    private int viewWidth;
    private int viewHeight;
    private float baseLineY;

    private static final float BASE_ZOOM_FACTOR = 1.0f;
    /**
     * Static, so a value set by any instance's init applies to every EcgView; null or unmatched
     * strings passed to init keep the previous value.
     */
    private static float zoomFactor = BASE_ZOOM_FACTOR;
    /**
     * Horizontal step multiplier, public and static, so it is shared across instances and can be
     * changed from outside.
     */
    public static float basetimeFactor = 1.0f;

    /**
     * 把originalView.getHeight()总分为几个单元
     */
    private int yUnitNum = 50;
    /**
     * 一个单元的高度
     */
    private float ecgUnitSize;
    /**
     * originalView.getWidth()转化成多少个单元
     */
    private int xUnitNum;

    private Context mContext;
    private int screenHeight = 0;
    private int screenWidth = 0;

    private Canvas canvas = null;
    private Bitmap bitmap = null;
    /**
     * 画笔
     */
    private Paint paint = null;
    private Paint paintLost = null;
    private Paint paintGrid = null;
    private Paint paintBoldGrid = null;
    private Paint paintBaseLine = null;
    private Paint markPaint = null;

    private int bitmapSetFlag;

    private static final float ECG_UNIT_TIME = 40f;// 40ms体表测量，1000/40*60=1500
    private static final float ECG_POINTS_INTERVAL_TIME = 4f;// 4ms
    private static final float ECG_POINTS_INTERVAL_UNIT_NUM = ECG_POINTS_INTERVAL_TIME / ECG_UNIT_TIME;// 时间间隔内占一个格子宽度;

    /**
     * Pixels advanced per sample before basetimeFactor; viewWidth/750 means 750 samples span the
     * width at factor 1.
     */
    public float ecgPointsIntervalWidth;

    private static final int SETCOUNT = 10;
    private static final int MAX_Y_UNIT_NUM = 50;
    private static final int VALID_DATA_SIZE = 19;

    /**
     * End of the previous segment; updatePaint draws from here and then moves it to the new point.
     */
    private float startX = 0, startY = 0;
    float stopX = 0, stopY = 0;

    String curTime = null;

    /**
     * 原始曲线的基线
     */
    private int orgEcgValue = 50;
    private int changedEcgValue;

    boolean startMoveMonitor = true;

    int monitorCount = 0;
    int parserCount = 0;
    int lastTemperature = 0;
    int unTouchCount = 0;

    int MAX_VOLTAGE = 10000;

    public EcgView(Context context) {
        super(context);
        mContext = context;
    }

    public EcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public EcgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void init(int viewWidth, int viewHeight, String paperSpeed, String scale) {
        initParams(viewWidth, viewHeight);
        initPaint();
        paintNewGrid();
        setImageBitmap(bitmap);

        if (paperSpeed != null && !paperSpeed.equals("")) {

            // Checked in this order, so any string starting with "5", including "50", selects 0.5.
            if (paperSpeed.startsWith("5")) {
                zoomFactor = 0.5f;
            } else if (paperSpeed.startsWith("10")) {
                zoomFactor = 1;
            } else if (paperSpeed.startsWith("20")) {
                zoomFactor = 2;
            }
        }

        if (scale != null && !scale.equals("")) {

            if (scale.startsWith("50")) {
                basetimeFactor = 2;
            } else if (scale.startsWith("25")) {
                basetimeFactor = 1.0f;
            }
        }

    }

    public void init(int viewWidth, int viewHeight, String paperSpeed, String scale, int yUnitNum_init) {
        // Set before initParams, which divides the height by yUnitNum; for example, 10 gives 50
        // units.
        this.yUnitNum = yUnitNum_init * 5;
        initParams(viewWidth, viewHeight);
        initPaint();
        paintNewGrid();
        setImageBitmap(bitmap);

        if (paperSpeed != null && !paperSpeed.equals("")) {

            if (paperSpeed.startsWith("5")) {
                zoomFactor = 0.5f;
            } else if (paperSpeed.startsWith("10")) {
                zoomFactor = 1;
            } else if (paperSpeed.startsWith("20")) {
                zoomFactor = 2;
            }
        }

        if (scale != null && !scale.equals("")) {

            if (scale.startsWith("50")) {
                basetimeFactor = 2;
            } else if (scale.startsWith("25")) {
                basetimeFactor = 1.0f;

            }
        }

    }

    /**
     * For example, viewHeight 500 and yUnitNum 50 give ecgUnitSize 10 px, and viewWidth 750 gives
     * xUnitNum 75 and ecgPointsIntervalWidth 1 px.
     */
    public void initParams(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        Log.d(TAG, "screensize:" + viewWidth + "," + viewHeight);
        ecgUnitSize = ((float) this.viewHeight) / yUnitNum;
        xUnitNum = Math.round(((float) this.viewWidth) / ecgUnitSize);
        ecgPointsIntervalWidth = ((float) this.viewWidth) / 750f;

        // 基线在视图高度的一半处
        startY = baseLineY = ((float) this.viewHeight) * 5.0f / 10f;

    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_ecg_line));
        paint.setStrokeWidth(1.0f);

        paint.setAntiAlias(true);

        paintLost = new Paint();
        paintLost.setColor(getResources().getColor(R.color.orange));
        paintLost.setStrokeWidth(2.0f);

        markPaint = new Paint();
        markPaint.setColor(getResources().getColor(R.color.color_ecg_disease));
        markPaint.setTextSize(24f);

        /**
         * 画格子的paint
         */
        paintGrid = new Paint();
        paintGrid.setColor(getResources().getColor(R.color.color_ecg_grid));

        paintBoldGrid = new Paint();
        paintBoldGrid.setColor(getResources().getColor(R.color.color_ecg_big_grid));
        paintBoldGrid.setStrokeWidth(2.0f);

        paintBaseLine = new Paint();
        paintBaseLine.setColor(getResources().getColor(R.color.color_ecg_baseline));
        paintBaseLine.setStrokeWidth(2.0f);

    }

    private void paintNewGrid() {

        // The previous bitmap is released because init and the zoom methods rebuild it; any trace
        // drawn so far is discarded.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        System.gc();
        // Bitmap.createBitmap throws IllegalArgumentException for a non-positive width or height,
        // so init needs a measured size.
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        bitmap.setHasAlpha(true);

        // x方向上的开始点，也是curX
        startX = 0;

    }

    /**
     * Horizontal lines are spaced ecgUnitSize apart, up to yUnitNum/2 units above and below
     * baseLineY. Vertical lines sit at each unit from x = 0, and every fifth line uses the bold
     * paint.
     */
    private void drawGrid(float baseLineY, float xUnitNum, float yUnitNum, float ecgUnitSize) {

        /**
         * 基线
         */
        canvas.drawLine(0, baseLineY, xUnitNum * ecgUnitSize, baseLineY, paintBoldGrid);

        for (int i = 1; i <= yUnitNum / 2; i++) {
            Paint paint = ((i % 5 == 0) ? paintBoldGrid : paintGrid);
            canvas.drawLine(0, baseLineY - i * ecgUnitSize, xUnitNum * ecgUnitSize, baseLineY - i * ecgUnitSize, paint);
            canvas.drawLine(0, baseLineY + i * ecgUnitSize, xUnitNum * ecgUnitSize, baseLineY + i * ecgUnitSize, paint);

        }

        for (int i = 0; i < xUnitNum; i++) {
            Paint paint = ((i % 5 == 0) ? paintBoldGrid : paintGrid);
            canvas.drawLine(i * ecgUnitSize, 0, i * ecgUnitSize, yUnitNum * ecgUnitSize, paint);
        }

    }

    public void updatePaint(int ecgData, int ecgVoltage, int ecgType, int isLost) {
        // For example, with baseline 250, unit size 10 and zoomFactor 1, voltage 1500 becomes 1.5,
        // so stopY = 250 - 1.5*10/0.1 = 100. Positive voltages move up the screen, and zoomFactor
        // 2 would give -50, above the top edge.
        this.ecgVoltage = ((float) ecgVoltage) / 1000f;
        this.stopY = (baseLineY - this.ecgVoltage * ecgUnitSize / ECG_UNIT_VOLTAGE * zoomFactor);

        // 超出宽度时清屏，从头开始画
        if (startX > viewWidth) {
            // This wipes the whole bitmap. startY is kept, so the first segment after the wrap
            // runs from x = 0 at the last y.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            startX = 0;

        }

        stopX = startX + ecgPointsIntervalWidth * basetimeFactor;

        // Any nonzero isLost draws with the thicker orange paintLost.
        if (isLost == 0) {
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        } else {
            canvas.drawLine(startX, startY, stopX, stopY, paintLost);

        }

        /**
         * 画标注
         */
        if (ecgData < 250 && ecgType == 1) {
            if (ecgData != 0) {
                canvas.drawText("" + ecgData, stopX, stopY - 40f, markPaint);
                canvas.drawText("N", stopX, stopY - 80f, markPaint);
            }
        } else if (ecgData < 250 && ecgType == 4) {
            if (ecgData != 0) {
                canvas.drawText("" + ecgData, stopX, stopY - 40f, markPaint);
                canvas.drawText("V", stopX, stopY - 80f, markPaint);
            }
        } else if (ecgData < 250 && ecgType == 5) {
            if (ecgData != 0) {
                canvas.drawText("" + ecgData, stopX, stopY - 40f, markPaint);
                canvas.drawText("S", stopX, stopY - 80f, markPaint);
            }

        } else if (ecgData < 250 && ecgType == 2) {
            // Red is set and then restored inside the branch, so later segments keep the original
            // line colour.
            int colorTemp = paint.getColor();

            paint.setColor(getResources().getColor(R.color.red));
            if (ecgData != 0) {
                canvas.drawText("Dis", stopX, stopY - 40f, markPaint);
            }

            paint.setColor(colorTemp);

        } else if (ecgData < 250 && ecgType == 3) {
            int colorTemp = paint.getColor();

            paint.setColor(getResources().getColor(R.color.red));
            if (ecgData != 0) {
                canvas.drawText("" + ecgData, stopX, stopY - 40f, markPaint);
            }

            paint.setColor(colorTemp);
        }

        startX = stopX;
        startY = stopY;

        // Handing the bitmap to the ImageView again makes it show the new segment.
        setImageBitmap(bitmap);
    }

    public void zoomIn() {
        // Raises yUnitNum by 10 per call while it is below 100, which makes squares and the trace
        // swing smaller. The null strings keep the current factors, and the rebuilt bitmap drops
        // the trace.
        if (yUnitNum < 100) {

            yUnitNum = yUnitNum + 10;

            init(viewWidth, viewHeight, null, null);
        }
    }

    public void zoomOut() {

        // Lowers yUnitNum by 10 per call while it is above 10, which enlarges the squares and the
        // trace swing.
        if (yUnitNum > 10) {
            yUnitNum = yUnitNum - 10;

            init(viewWidth, viewHeight, null, null);
        }
    }

    public void addEcgData(int voltage, int what, int value, int type, int isRPeak, int isSmooth, int isLost, int isPeakVoltagePositive) {

        // lostValue is 0 only for type 0, isRPeak 0, isSmooth 0, isLost 1 and
        // isPeakVoltagePositive 0. Every other combination sends 1, which is drawn with paintLost.
        int lostValue = (type == 0 && isRPeak == 0 && isSmooth == 0 && isLost == 1 && isPeakVoltagePositive == 0) ? 0 : 1;

        if (lostValue == 0) {
            // value travels as arg1 and becomes ecgData; voltage travels as arg2; the boxed 0 or 1
            // in obj becomes isLost.
            handler.obtainMessage(what, value, voltage, 0).sendToTarget();
        } else {
            handler.obtainMessage(what, value, voltage, 1).sendToTarget();

        }

    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the view. addEcgData can
     * be called from other threads, and drawing still happens on this one.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            updatePaint(msg.arg1, msg.arg2, 6, (int) msg.obj);
        }
    };

    /**
     * Frees the bitmap and clears the field; init allocates a new one.
     */
    public void recycle() {
        Log.v(TAG, "EcgView recycle()");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

}
