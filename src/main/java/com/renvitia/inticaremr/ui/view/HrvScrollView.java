/*
 * A ScrollView that takes over a touch gesture only when its own interception logic agrees and the
 * gesture moves mainly vertically. A GestureDetector passes intercepted events to YScrollDetector,
 * whose onScroll result decides interception; the canScroll flag is shared between them and is
 * reset when a finger lifts.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class HrvScrollView extends ScrollView {
    View.OnTouchListener mGestureListener;

    private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());
    private boolean canScroll = true;

    public HrvScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Re-arms the vertical check for the next gesture.
            canScroll = true;
        }
        // The && short-circuits, so when the parent declines the detector is not fed that event at
        // all.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            // Only keep intercepting while the gesture stays mainly vertical
            if (canScroll) {
                // Once a step moves more sideways than vertically, canScroll latches false until
                // ACTION_UP, leaving the rest of that gesture to the children.
                canScroll = Math.abs(distanceY) >= Math.abs(distanceX);
            }

            return canScroll;
        }
    }
}
