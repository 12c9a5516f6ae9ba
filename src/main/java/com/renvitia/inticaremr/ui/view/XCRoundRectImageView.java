/*
 * Draws the image as usual, then clears every pixel outside a rounded rectangle over the padded
 * content area, so the picture shows with rounded corners whatever drawable or scale type it has.
 * The paint, path and rectangle are built once and reused on every draw, and onDraw rebuilds only
 * the rectangle and path from the current size and padding.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角矩形图片
 * <p>
 * The image is drawn as usual into a layer and the corners outside a rounded rectangle over the
 * content area are cut away, so any drawable and scale type works.
 */
public class XCRoundRectImageView extends AppCompatImageView {

    private static final int CORNER_RADIUS_DP = 6;

    private Paint maskPaint;
    private final Path maskPath = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The fixed 6 dp radius is converted to pixels once, for the display at construction; at
        // density 2 this gives 12 px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
                context.getResources().getDisplayMetrics());
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT removes the destination wherever this paint draws, leaving it transparent, so
        // the paint needs no colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // When the padding leaves no content area, nothing is drawn at all, not even the unclipped
        // image.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // The offscreen layer keeps DST_OUT to the image's own pixels; without it the corners
        // would also clear what was drawn beneath this view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // An inverse path covers everything outside the rounded rectangle, which DST_OUT clears.
        maskPath.reset();
        maskPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        // Restoring to the saved count composites the masked layer onto the canvas.
        canvas.restoreToCount(save);
    }
}
