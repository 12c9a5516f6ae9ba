/*
 * Draws a single heart marker along the view's top edge, placed horizontally by a state value read
 * as a percentage of the width. Nothing is drawn until paramsInit has stored the width and state,
 * built the paint and decoded the icon. paramsInit then sets the flag that onDraw checks.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.Utils;

public class ReportHealthStateView extends View {

    private static final String TAG = "ReportHealthStateView";

    private Paint mPaint;
    private int mPosition;
    private Context mContext;

    public ReportHealthStateView(Context context) {
        super(context);
    }

    private int viewWidth, viewHeight;

    public ReportHealthStateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    public ReportHealthStateView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        mContext = context;
    }

    private boolean initFlag = false;

    public void paramsInit(int viewWidth, int viewHeight, int healthState) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.mPosition = healthState;
        initPaint();
        initResource();
        initFlag = true;
    }

    private void initPaint() {
        mPaint = new Paint();
    }

    private Bitmap bitmapBit;

    private void initResource() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_heart);
        // Scales and centre-crops the icon to 18 by 15 dp.
        bitmapBit = ThumbnailUtils.extractThumbnail(bmp, Utils.dp2px(mContext,18), Utils.dp2px(mContext,15));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until paramsInit has supplied the bitmap and the paint.
        if (!initFlag) {
            return;
        }

        // Integer math places the marker at the state's share of viewWidth, then shifts it left by
        // half of 17 dp: a width of 300 and a state of 40 give 120 minus that half.
        canvas.drawBitmap(bitmapBit, viewWidth * mPosition/ 100 - Utils.dp2px(mContext,17)/2, 0f, mPaint);
    }

}
