/*
 * Draws a horizontal gauge: the zhuoBiao bitmap is stretched between the side margins, with a
 * marker bitmap and a white value label placed at mPosition's fraction of the range from the first
 * to the last scales entry. One of the paramsInit overloads must run first; it records the
 * caller's sizes, builds the paint and bitmaps, sets initFlag and requests a redraw. When the
 * value lies outside the scale, only the white background and the strip are painted.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;

public class DegreeView extends View {

    /**
     * Only the first and last entries matter. They are the ends of the gauge and must differ,
     * since onDraw divides by their difference.
     */
    private float[] scales;
    private int marginL, marginR, marginBottom;
    private Paint mPaint;
    private float mPosition;
    private Resources res;
    private Bitmap bitmapBit;
    int bitmapW, bitmatH, bitmapH_zb, bitmapH_bz;
    private int viewWidth;
    private int viewHeight;
    private Bitmap zhuoBiao;
    private int res_zhuoBiao=0;
    /**
     * A dp value set only by the six-argument paramsInit. Non-zero sets the strip to that height
     * and lifts the marker 7 dp, and later calls to the other overloads leave it as it is.
     */
    private int high=0;
    private boolean initFlag = false;

    public DegreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        res = context.getResources();
    }

    public DegreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        res = context.getResources();
    }

    public DegreeView(Context context) {
        super(context);
        this.mContext = context;
        res = context.getResources();
    }


    /**
     * Label format: the float overload shows the value with its decimal, e.g. 36.5, while the int
     * overloads show it cast to int.
     */
    boolean isFloat = true;

    public void paramsInit(int width, int height, float[] scales, int res_zhuoBiao,float mPosition) {
        isFloat = true;
        this.res_zhuoBiao=res_zhuoBiao;
        viewWidth = width;
        viewHeight = height;
        this.mPosition = mPosition;
        this.scales = scales;
        // Paint and bitmaps exist before initFlag turns true, so onDraw never draws from null
        // fields. postInvalidate works from any thread.
        initPaint();
        initResource();
        initFlag = true;
        postInvalidate();
    }

    public void paramsInit(int width, int height, float[] scales,int res_zhuoBiao,int position) {
        isFloat = false;
        this.res_zhuoBiao=res_zhuoBiao;
        viewWidth = width;
        viewHeight = height;
        this.mPosition = (float) position;
        this.scales = scales;

        initPaint();
        initResource();
        initFlag = true;
        postInvalidate();
    }

    public void paramsInit(int width, int height, float[] scales,int res_zhuoBiao,int position,int high) {
        this.high=high;
        isFloat = false;
        this.res_zhuoBiao=res_zhuoBiao;
        viewWidth = width;
        viewHeight = height;
        this.mPosition = (float) position;
        this.scales = scales;

        initPaint();
        initResource();
        initFlag = true;
        postInvalidate();
    }

    private int text_margin;

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setAntiAlias(true);
        // 13 sp in pixels replaces the default 35. It serves as the text size and, halved, as the
        // label's lift in float mode.
        scallSize = Utils.sp2px(mContext, 13);
        mPaint.setTextSize(scallSize);
    }

    private void initResource() {
        Bitmap face =BitmapFactory.decodeResource(getResources(), R.mipmap.bg_msg_value);
        marginL = Utils.dp2px(mContext, 16);
        marginR = Utils.dp2px(mContext, 16);
        text_margin = Utils.dp2px(mContext, 0);
        marginBottom = Utils.dp2px(mContext, 16);

        bitmapW = Utils.dp2px(mContext, 33);
        bitmatH = Utils.dp2px(mContext, 20);
        // With high set, e.g. 40, the strip height becomes 40 dp instead of 34 dp.
        bitmapH_zb = Utils.dp2px(mContext, 34);
        if(high!=0){
            bitmapH_zb = Utils.dp2px(mContext, high);
        }
        bitmapBit = ThumbnailUtils.extractThumbnail(face, bitmapW, bitmatH);
        zhuoBiao = BitmapFactory.decodeResource(getResources(),res_zhuoBiao );
        bitmapH_bz = Utils.dp2px(mContext, 40);
        HiLog.i("DegreeView", "DegreeView" + marginR + "," + marginL);
    }

    private int rectfH = 45;
    private int scallSize = 35;
    private Context mContext;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initFlag) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        // Rescaled on every draw to the content width by bitmapH_zb, with its bottom edge
        // marginBottom above the view's bottom.
        canvas.drawBitmap(zoomImg(zhuoBiao, viewWidth - marginL - marginR, bitmapH_zb), marginL, viewHeight - marginBottom - bitmapH_zb, null);
        float scalelen = scales[scales.length - 1] - scales[0];
        // Example: scales 35 to 42 and mPosition 38.5 give position1 0.5, so with 1000 px of
        // content x is 500 past marginL.
        final float position1 = (mPosition - scales[0]) / scalelen;
        float contentLen = viewWidth - marginL - marginR;
        float x = contentLen * position1;

        // With no else branch here, an out-of-range value leaves the marker and label undrawn.
        if (mPosition >= scales[0] && mPosition <= scales[scales.length - 1]) {
            iconhigh = bitmatH;
            if (high != 0) {
                iconhigh = iconhigh + Utils.dp2px(mContext, 7);
            }
            // Half of bitmapW, halved as an int, is subtracted so the marker is centred
            // horizontally on x.
            canvas.drawBitmap(bitmapBit, marginL + x - bitmapW / 2, viewHeight - bitmapH_bz - text_margin - marginBottom - iconhigh, null);
            if (isFloat) {
                canvas.drawText(mPosition + "", marginL + x - mPaint.measureText(mPosition + "") / 2, viewHeight - bitmapH_bz - text_margin - marginBottom - scallSize / 2, mPaint);
            } else {
                iconhigh = scallSize / 2;
                if (high != 0) {
                    iconhigh = bitmatH - Utils.dp2px(mContext, 6);
                }
                // The label is centred on x by subtracting half its measured width.
                canvas.drawText((int) mPosition + "", marginL + x - mPaint.measureText((int) mPosition + "") / 2, viewHeight - bitmapH_bz - text_margin - marginBottom - iconhigh, mPaint);
            }

        }
    }

    int iconhigh = 0;

    //缩放图片
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // postScale stretches width and height independently, so the result takes the requested
        // size even when the aspect ratio changes.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
}
