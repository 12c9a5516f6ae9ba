/*
 * Toggle switch drawn from track and thumb bitmaps. Touches store x in currentX and raise
 * isSliding, onDraw draws either a thumb that follows the finger or a parked thumb, and releasing
 * the finger reports the state to the listener. The measured width is the track plus one thumb,
 * and the track is drawn half a thumb in from the left.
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

public class SwitchButton extends View {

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

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    /**
     * The moving and resting thumbs decode the same open and close images, so a dragged thumb
     * looks the same as a parked one.
     */
    private void initBitmap() {
        slideTrueMove = BitmapFactory.decodeResource(getResources(), R.mipmap.track_open_static);
        slideFalseMove = BitmapFactory.decodeResource(getResources(), R.mipmap.track_close_static);
        slideTrueStatic = BitmapFactory.decodeResource(getResources(), R.mipmap.track_open_static);
        slideFalseStatic = BitmapFactory.decodeResource(getResources(), R.mipmap.track_close_static);
        slideTrueBG = BitmapFactory.decodeResource(getResources(), R.mipmap.track_open_bg);
        slideFalseBG = BitmapFactory.decodeResource(getResources(), R.mipmap.track_close_bg);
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
                // The on threshold is (track + 2 × thumb) / 2. With an 80 px track and a 40 px
                // thumb, the view is 120 px wide and x ≥ 80 turns the switch on.
                currentState = currentX >= (slideTrueBG.getWidth() +  slideTrueStatic.getWidth() * 2) / 2;
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                // Uses the x from the last down or move; the listener is called on each release
                // whether or not the state changed.
                boolean newState = currentX >= (slideTrueBG.getWidth() +  slideTrueStatic.getWidth() * 2) / 2;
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
        // The width ignores the parent's specs: it is the track plus one thumb (120 in the
        // example), and the height is the thumb height.
        setMeasuredDimension(slideTrueBG.getWidth() +  slideTrueStatic.getWidth(), slideTrueMove.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //根据滑动事件,控制ImageView当前状态
        //定义一个背景图片，绘制这个图片
        //让滑动块位于背景中间

        if (currentState) {
            // The track starts half a thumb in (20 in the example), so a thumb parked at either
            // end is centred on that end of the track.
            canvas.drawBitmap(slideTrueBG,  slideTrueStatic.getWidth()/2, (slideTrueMove.getHeight() - slideTrueBG.getHeight()) / 2, null);
        } else {
            canvas.drawBitmap(slideFalseBG, slideTrueStatic.getWidth()/2, (slideTrueMove.getHeight() - slideTrueBG.getHeight()) / 2, null);
        }

        if (isSliding) {
            //动态绘制slideButton
            int newX = currentX - slideTrueStatic.getWidth() / 2;
            if (newX < 0) {
                newX = 0;
            } else if (newX > slideTrueBG.getWidth() ) {
                newX = slideTrueBG.getWidth();
            }
            canvas.drawBitmap(slideTrueMove, newX, 0, null);
            if (currentState) {
                canvas.drawBitmap(slideTrueMove, newX, 0, null);
            } else {
                canvas.drawBitmap(slideFalseMove, newX, 0, null);
            }
        } else {
            // A parked thumb sits at x = track width when on (covering 80 .. 120) and at 0 when
            // off.
            if (currentState) {

                //在静止状态绘制图
                canvas.drawBitmap(slideTrueStatic, slideTrueBG.getWidth(), (slideTrueMove.getHeight() - slideTrueStatic.getHeight()) / 2, null);
            } else {
                //在静止状态绘制图
                canvas.drawBitmap(slideFalseStatic, 0, (slideTrueMove.getHeight() - slideTrueStatic.getHeight()) / 2, null);
            }
        }
    }

    /**
     * Changes the state without notifying the listener; postInvalidate allows calls from other
     * threads.
     */
    public void setToggleState(boolean toggleState) {
        currentState = toggleState;
        postInvalidate();
    }

    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        mListener = listener;
    }
}
