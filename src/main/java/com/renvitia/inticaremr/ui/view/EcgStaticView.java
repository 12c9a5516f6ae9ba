/*
 * A DetailEcgView for static strips in lists; it adds only a shorter init and a method that
 * redraws the finished strip.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 静态心电图：列表中的一段心电数据，画满一屏宽即止
 * <p>
 * The same drawing as DetailEcgView; init leaves the gain and paper speed as DetailEcgView last
 * set them (they are static there), so list strips follow the user's display settings.
 */
public class EcgStaticView extends DetailEcgView {

    public EcgStaticView(Context context) {
        super(context);
    }

    public EcgStaticView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcgStaticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(int width, int height, boolean isMultiPages) {
        // The last two arguments of the inherited five-argument init are passed as null.
        init(width, height, isMultiPages, null, null);
    }

    /**
     * Called after the last sample: shows the finished strip.
     */
    public void lastSetImageBitmap() {
        // invalidate schedules onDraw, so the strip is drawn from the data the view already holds.
        invalidate();
    }
}
