/*
 * Draws an on/off slider from six decoded bitmaps and flips its state according to where the
 * finger is. Touch events store the x position in currentX and raise isSliding. onDraw reads these
 * together with currentState to draw either a thumb that follows the finger or a thumb parked at
 * one end. The view's size comes from the bitmap widths, and half of that same width is the on/off
 * threshold. setToggleState changes the state from code, while a finished drag reports the state
 * to the listener.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.ui.view.listener.OnToggleStateChangeListener;

/**
 * Description : app界面的slide button
 */

public class SlideButton extends View {

    //滑块bitmap
    private Bitmap slideTrueMove;
    private Bitmap slideFalseMove;
    //静止状态滑块
    private Bitmap slideTrueStatic;
    private Bitmap slideFalseStatic;
    //背景图块
    private Bitmap slideFalseBG;
    private Bitmap slideTrueBG;

    //图块背景
    private Bitmap slidingButtonBG;
    //当前X坐标
    private int currentX;
    private boolean currentState = false;

    private boolean isSliding = false;
    private OnToggleStateChangeListener mListener;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    /**
     * Decodes the bitmaps once, at construction; onMeasure, onDraw and onTouchEvent read their
     * sizes directly, so these fields must be set here first.
     */
    private void initBitmap() {
        slideTrueMove = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_true_move);
        slideFalseMove = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_false_move);
        slideTrueStatic = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_true_static);
        slideFalseStatic = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_false_static);
        slideTrueBG = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_true_bg);
        slideFalseBG = BitmapFactory.decodeResource(getResources(), R.mipmap.slide_false_bg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX = (int) event.getX();
                isSliding = true;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                // While dragging, the state follows the finger: it turns true once x reaches half
                // the measured width. With a 100 px background, a 40 px moving thumb and a 30 px
                // resting thumb, the width is 100 + 10 + 60 = 170, so x ≥ 85 means on.
                currentState = currentX >= (slideTrueBG.getWidth() + (slideTrueMove.getWidth() - slideTrueStatic.getWidth()) + slideTrueStatic.getWidth() * 2) / 2;
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                // The final state uses the x stored by the last down or move, not the up event's
                // own position; the listener is called on every release, even when the state does
                // not change.
                boolean newState = currentX >= (slideTrueBG.getWidth() + (slideTrueMove.getWidth() - slideTrueStatic.getWidth()) + slideTrueStatic.getWidth() * 2) / 2;
                if (mListener != null) {
                    //通知调用者状态变化
                    mListener.onToggleStateChange(newState);
                }
                currentState = newState;

                break;
        }
        //根据当前的点重新绘制控件
        invalidate();
        //消费事件
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size ignores the parent's specs. The width is the background, plus the thumb width
        // difference, plus two resting thumbs; the height is the moving thumb's height.
        setMeasuredDimension(slideTrueBG.getWidth() + (slideTrueMove.getWidth() - slideTrueStatic.getWidth()) + slideTrueStatic.getWidth() * 2, slideTrueMove.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //根据滑动事件,控制ImageView当前状态
        //定义一个背景图片，绘制这个图片
        //让滑动块位于背景中间

        if (currentState) {
            // The track is inset from the left by one resting thumb plus half the thumb difference
            // (30 + 5 = 35 in the example) and is centred vertically against the moving thumb.
            canvas.drawBitmap(slideTrueBG, slideTrueStatic.getWidth() + (slideTrueMove.getWidth() - slideTrueStatic.getWidth()) / 2, (slideTrueMove.getHeight() - slideTrueBG.getHeight()) / 2, null);
        } else {
            canvas.drawBitmap(slideFalseBG, slideTrueStatic.getWidth() + (slideTrueMove.getWidth() - slideTrueStatic.getWidth()) / 2, (slideTrueMove.getHeight() - slideTrueBG.getHeight()) / 2, null);
        }

        if (isSliding) {
            //动态绘制slideButton
            int newX = currentX - slideTrueMove.getWidth() / 2;
            if (newX < 0) {
                newX = 0;
            } else if (newX > slideTrueBG.getWidth() + slideTrueStatic.getWidth()) {
                newX = slideTrueBG.getWidth() + slideTrueStatic.getWidth();
            }
            canvas.drawBitmap(slideTrueMove, newX, 0, null);
            if (currentState) {
                canvas.drawBitmap(slideTrueMove, newX, 0, null);
            } else {
                canvas.drawBitmap(slideFalseMove, newX, 0, null);
            }
        } else {
            // At rest the thumb is parked at one end: on places it just right of the track (35 +
            // 100 = 135 in the example), and off places it at half the thumb difference (5).
            if (currentState) {
                //在静止状态绘制图
                canvas.drawBitmap(slideTrueStatic, slideTrueStatic.getWidth() + (slideTrueMove.getWidth() - slideTrueStatic.getWidth()) / 2 + slideTrueBG.getWidth(), (slideTrueMove.getHeight() - slideTrueStatic.getHeight()) / 2, null);
            } else {
                //在静止状态绘制图
                canvas.drawBitmap(slideFalseStatic, (slideTrueMove.getWidth() - slideTrueStatic.getWidth()) / 2, (slideTrueMove.getHeight() - slideTrueStatic.getHeight()) / 2, null);
            }
        }
    }

    /**
     * Sets the state without calling the listener; postInvalidate allows this to be called off the
     * UI thread.
     */
    public void setToggleState(boolean toggleState) {
        currentState = toggleState;
        postInvalidate();
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops notifications.
     */
    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        mListener = listener;
    }
}
