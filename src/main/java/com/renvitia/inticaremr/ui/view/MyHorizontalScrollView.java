/*
 * Works as a HorizontalScrollView that passes each scroll-position change to one optional
 * OnScrollListener after the superclass has handled it.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private OnScrollListener onScrollListener = null;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l and t are the new scroll offsets and oldl and oldt the previous ones, all in pixels;
        // with no listener set, only the superclass handles the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null)
        {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setOnScrollListener(OnScrollListener listener)
    {
        onScrollListener = listener;
    }


    public interface OnScrollListener
    {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
