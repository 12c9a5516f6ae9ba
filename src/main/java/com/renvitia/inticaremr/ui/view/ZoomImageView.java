/*
 * An ImageView that pans its content with one finger and resizes itself with two. Down and move
 * events keep the last touch point in lastX and lastY. Two-finger moves compare the finger
 * distance with lastDistance, where 0 means no pinch is in progress.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
    private float lastX;
    private float lastY;
    private float lastDistance;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:{
                lastX = 0;
                lastY = 0;
                lastDistance = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                if (event.getPointerCount() == 2) {
                    // 获得两个触摸点之间的距离
                    float pow_x = Math.abs(event.getX(0) - event.getX(1));
                    float pow_y = Math.abs(event.getY(0) - event.getY(1));
                    float distance = (float) Math.sqrt(pow_x * pow_x + pow_y * pow_y);

                    // The first two-finger move only records a baseline; later moves scale by the
                    // ratio to the previous distance, so 100 → 120 px gives 1.2.
                    if (lastDistance == 0) {
                        lastDistance = distance;
                    } else {
                        float dis_val = distance / lastDistance;
                        lastDistance = distance;
                        scaleImage(dis_val);
                    }
                } else if (event.getPointerCount() == 1) {
                    float curX = event.getX();
                    float curY = event.getY();
                    int disX = (int) (curX - lastX);
                    int disY = (int) (curY - lastY);
                    if (lastDistance != 0) {
                        // First single-pointer move after a pinch only re-bases the position.
                        lastDistance = 0;
                    } else {
                        // Negated so the content follows the finger: moving 10 px right lowers the
                        // scroll x by 10.
                        scrollBy(-disX, -disY);
                    }
                    lastX = curX;
                    lastY = curY;
                }
            }

        }

        // The ImageView still receives every event, but this view always reports the event as
        // consumed.
        super.onTouchEvent(event);
        return true;
    }


    private void scaleImage(float val) {
        // Resizes from the current size, so ratios compound: a 200 × 300 view scaled by 1.2 gets
        // 240 × 360 in its layout params.
        int scaleHeight = (int) (this.getHeight() * val);
        int scaleWidth = (int) (this.getWidth() * val);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = scaleHeight;
        params.width = scaleWidth;
        this.setLayoutParams(params);
    }
}
