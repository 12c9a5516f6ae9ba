/*
 * Horizontal scroll view that passes every scroll change to a listener and also reports reaching
 * the right end or returning to the left edge. Both edge events share one timestamp, so together
 * they fire at most once per second.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.renvitia.inticaremr.ui.view.listener.OnScrollChangedListenerListener;

/**
 * 监听水平方向滚动到左端或右端的ScrollView.
 * 用 getWidth() 与 getTotalHorizontalScrollRange() 比较判断是否到达右端.
 */
public class BorderScrollView extends HorizontalScrollView {

    public int mCurrentWidth;
    
    /** 滚动监听listener. */
    private OnScrollChangedListenerListener onScrollChangedListener;

    /**
     * 构造方法.
     * 
     * @param context
     *        上下文
     */
    public BorderScrollView(Context context) {
        super(context);
    }

    /**
     * 构造方法.
     * 
     * @param context
     *        上下文
     * @param attrs
     *        属性
     */
    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法.
     * 
     * @param context
     *        上下文
     * @param attrs
     *        属性
     * @param defStyle
     *        样式
     */
    public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldLeft, int oldt) {
        super.onScrollChanged(l, t, oldLeft, oldt);
        // Without a listener nothing is reported, and the edge timestamp is not updated.
        if (onScrollChangedListener == null){
            return;
        }
        // The time is taken before the listener runs, so the one-second limit is measured from the
        // start of this callback.
        long systime = System.currentTimeMillis();
        onScrollChangedListener.onScrollChanged(l,t,oldLeft,oldt);
        System.out.println("onScrollChanged():"+getWidth()+"  "+l+"  "+getHeight()+"  "+t+"  "+getTotalVerticalScrollRange()+"  "+getTotalHorizontalScrollRange());
        //两次到达边界的回调间隔不小于1秒
        if (systime - millis > 1000) {
            // The match must be exact: with width 1080 and range 3000, only l == 1920 fires.
            if (getWidth() + l == getTotalHorizontalScrollRange()) {
                onScrollChangedListener.onScrollBottom();
                System.out.println("onScrollChanged():从不是底部滚动到底部");
                // Both edge events write the same timestamp, so a left-edge event within one
                // second of a right-end event is skipped.
                millis = systime;
            }
            // Requiring oldLeft != 0 counts only arriving at the left edge, not further callbacks
            // while already there.
            if (oldLeft!=0&&l == 0) {
                //滚动到顶部listener
                onScrollChangedListener.onScrollTop();
                System.out.println("onScrollChanged():从不是顶部滚动到顶部");
                millis = systime;
            }
        }
    }

    /**
     * 获取onScrollChangedListener.
     * 
     * @return onScrollChangedListener 获取onScrollChangedListener
     */
    public OnScrollChangedListenerListener getOnScrollChangedListener() {
        return onScrollChangedListener;
    }

    /**
     * 设置onScrollChangedListener的值.
     * 
     * @param onScrollChangedListener
     *        要设置的 onScrollChangedListener
     */
    public void setOnScrollChangedListener(OnScrollChangedListenerListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    /** 上次触发到达边界回调的时间. */
    private long millis;

    /**
     * 获取竖直方向滚动的范围.
     * 
     * @return 竖直方向滚动的范围
     */
    public int getTotalVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    /**
     * 获取水平方向滚动的范围.
     * 
     * @return 水平方向滚动的范围
     */
    public int getTotalHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    /**
     * Returning 0 stops the view from scrolling on its own to bring a focused or requested child
     * rectangle into view.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
