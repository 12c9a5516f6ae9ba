/*
 * Shows a list of strings as a wheel whose selection is the middle one of three visible rows.
 * Items are fixed-height TextViews in one vertical LinearLayout, with OFFSET blank rows at each
 * end, so a scroll of index × itemHeight puts item index in the middle row. Each scroll change
 * recolours the rows and, when no finger is down, restarts a settle timer whose task reports a
 * user's choice and snaps to the nearest row. setSeletion defers its scroll to the next layout and
 * never reports.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器
 * <p>
 * A vertical list of text items in a ScrollView that is exactly DISPLAY_COUNT items tall. The
 * middle row, between two lines, is the selection; after the user lets go, the wheel snaps to
 * the nearest item and reports it. Blank rows above and below let the first and last items
 * reach the middle row.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        /**
         * @param selectedIndex index in the list given to setItems
         * @param item          the text at that index
         */
        void onSelected(int selectedIndex, String item);
    }

    private static final int OFFSET = 1; // 选中项上下各显示的项数
    private static final int DISPLAY_COUNT = OFFSET * 2 + 1;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int TEXT_SIZE_SP = 18;
    private static final int COLOR_SELECTED = 0xFF0288CE;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_LINE = 0xFF83CDE6;
    /**
     * The scroll counts as finished once it has not moved for this long (ms).
     */
    private static final int SETTLE_DELAY = 50;

    private LinearLayout container;
    private final List<String> items = new ArrayList<>();
    /**
     * Pixel height of every row, and so also the scroll distance between neighbouring items; it is
     * fixed in init.
     */
    private int itemHeight;
    private int selectedIndex = 0;
    /**
     * True from finger down until up or cancel; while it is set, scroll changes post no settle
     * task.
     */
    private boolean touching = false;
    // Set by a touch, cleared when the wheel has settled: only user scrolls are reported.
    private boolean userScroll = false;
    // The scroll position for selectedIndex is applied at the next layout.
    private boolean selectionPending = false;
    private Paint linePaint;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Runs when the scroll has stopped: reports a changed item after a user scroll, then snaps
     * to it. The snap scroll schedules this task again, which then finds the position aligned.
     */
    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            // An empty list or a zero row height leaves nothing to snap to, and a finger still
            // down means the user is still choosing.
            if (touching || itemHeight == 0 || items.isEmpty()) {
                return;
            }
            int y = getScrollY();
            // Nearest row: with 120 px rows a scroll of 250 is 2.08, giving index 2 and a snap to
            // 240.
            int index = Math.round((float) y / itemHeight);
            index = Math.max(0, Math.min(items.size() - 1, index));
            // After setSeletion or a snap, userScroll is false, so only the alignment below runs
            // and the listener is not called.
            if (userScroll) {
                userScroll = false;
                if (index != selectedIndex) {
                    selectedIndex = index;
                    if (onWheelViewListener != null) {
                        onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
                    }
                }
            }
            // Once the scroll is aligned, no scroll is started, so no further scroll change posts
            // the task again.
            if (y != index * itemHeight) {
                smoothScrollTo(0, index * itemHeight);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        linePaint = new Paint();
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Replaces the items (the list is copied) and selects the first one.
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Old rows, blank ones included, are removed so the blanks stay only at the two ends.
        container.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createItemView(""));
        }
        for (String item : items) {
            container.addView(createItemView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            container.addView(createItemView(""));
        }
        setSeletion(0);
    }

    /**
     * Selects the item at position without calling the listener. Out-of-range positions are
     * clamped to the list.
     */
    public void setSeletion(int position) {
        // e.g. position 7 with 5 items gives 4; with an empty list, size - 1 is -1 and the clamp
        // still gives 0.
        selectedIndex = Math.max(0, Math.min(items.size() - 1, position));
        // A settle task set off by this programmatic scroll then snaps without calling the
        // listener.
        userScroll = false;
        selectionPending = true;
        // The rows are coloured now, because the scroll that would recolour them only happens at
        // the next layout.
        refreshItemColors(selectedIndex);
        // The rows may not be measured yet and ScrollView clamps scrollTo to the content height,
        // so the scroll waits for onLayout.
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createItemView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tv.setTextColor(COLOR_NORMAL);
        tv.setText(text);
        return tv;
    }

    /**
     * The item in the middle row is coloured as selected, all others as normal.
     */
    private void refreshItemColors(int middleIndex) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == middleIndex + OFFSET ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly DISPLAY_COUNT rows tall, so the middle row is the selection band.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * DISPLAY_COUNT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selectionPending) {
            selectionPending = false;
            // Done after super.onLayout, so the content already has its height and the scroll is
            // not clamped to zero.
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recolouring on every change lets the highlight follow the finger before the wheel
        // settles; e.g. t = 170 with 120 px rows marks item 1.
        refreshItemColors(Math.round((float) t / itemHeight));
        if (!touching) {
            // Each fling or snap step pushes the task back, so it runs only after the movement has
            // paused for SETTLE_DELAY.
            removeCallbacks(settleTask);
            postDelayed(settleTask, SETTLE_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                userScroll = true;
                // A pending settle from an earlier fling is dropped so it cannot snap under the
                // finger.
                removeCallbacks(settleTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                removeCallbacks(settleTask);
                // Posted here as well, since a tap without movement makes no scroll change that
                // would post it.
                postDelayed(settleTask, SETTLE_DELAY);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // A slower fling keeps long lists from flying past the wanted item.
        super.fling(velocityY / 3);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas is scrolled with the content, so the lines are placed at scrollY to stay
        // around the middle row.
        float top = getScrollY() + itemHeight * OFFSET;
        float bottom = top + itemHeight;
        // The lines span the middle two thirds of the width.
        float left = getWidth() / 6f;
        float right = getWidth() * 5 / 6f;
        canvas.drawLine(left, top, right, top, linePaint);
        canvas.drawLine(left, bottom, right, bottom, linePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Otherwise a posted settle task could still run after detaching, then scroll and call the
        // listener.
        removeCallbacks(settleTask);
        super.onDetachedFromWindow();
    }
}
