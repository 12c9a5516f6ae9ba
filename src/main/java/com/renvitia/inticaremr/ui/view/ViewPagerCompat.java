/*
 * A ViewPager whose swiping can be switched off, and which changes pages without animation
 * whenever the one-argument setCurrentItem is called. When paging is disabled, both touch handlers
 * return false, so the pager neither intercepts nor consumes swipes, while setCurrentItem still
 * changes pages from code.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerCompat extends ViewPager {
    private boolean isPagingEnabled = true;

    public ViewPagerCompat(Context context) {
        super(context);
    }
    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }
    @Override
    public void setCurrentItem(int item) {
        // Passes smoothScroll as false on every one-argument call.
        super.setCurrentItem(item, false);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onTouchEvent(event);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }
    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
