/*
 * Draws the ImageView's normal output into an offscreen layer, then clears everything outside a
 * circle centred in the padded content area. It can also stroke a white ring just inside the
 * circle's edge. Centre-crop is set in the constructor only when the layout element gives no
 * scaleType, and setHasBorder toggles the ring and redraws.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像
 * <p>
 * The image is drawn as usual into a layer and everything outside the largest circle that fits
 * the content area is cut away, so any drawable and scale type works. Without an
 * android:scaleType in the layout the image is centre-cropped. An optional white ring is drawn
 * on the edge.
 */
public class CircleImageView extends AppCompatImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int BORDER_COLOR = 0xFFFFFFFF;
    private static final int BORDER_WIDTH_DP = 2;

    private boolean hasBorder = false;
    private Paint maskPaint;
    private Paint borderPaint;
    private final Path maskPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute is read straight from the XML element, so a scaleType that comes only from
        // a style is not seen here.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 是否显示白色边框
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // When padding takes up the whole view there is nothing to draw, not even the image.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // The circle fits the shorter side: a 100 x 80 content area with no padding gives radius
        // 40, centred at (50, 40).
        float radius = Math.min(contentWidth, contentHeight) / 2f;

        // The layer limits DST_OUT to the image's own pixels, so whatever is already drawn under
        // the view stays; restoreToCount then composites the cut image back.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // An inverse path covers everything outside the circle, which DST_OUT clears.
        maskPath.reset();
        maskPath.addCircle(cx, cy, radius, Path.Direction.CW);
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(save);

        if (hasBorder) {
            // Insetting by half the stroke keeps the whole ring inside the circle; at 2 dp on a
            // density-2 screen the stroke is 4 px and the inset is 2 px.
            canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        }
    }
}
