/*
 * A GridView that measures to the full height of all its rows rather than a scrollable window, so
 * it can be laid out inside another scrolling container.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class InScrollGridView extends GridView {


    public InScrollGridView(Context context) {
        this(context, null);
    }

    public InScrollGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full content height so it can sit inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec packs its mode into the top two
        // bits, leaving 30 bits for the size; AT_MOST with that bound lets the grid report the
        // total height of every row.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
