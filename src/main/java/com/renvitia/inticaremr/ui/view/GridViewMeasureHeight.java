/*
 * GridView whose wrap_content height is measured to hold every row, instead of only the height the
 * parent offers.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewMeasureHeight extends GridView {
    public GridViewMeasureHeight(Context context) {
        super(context);
    }

    public GridViewMeasureHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewMeasureHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;

        // 高度为wrap_content时展开显示全部内容
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
            // bits; AT_MOST lets the grid take the height of all its rows, up to that bound.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
