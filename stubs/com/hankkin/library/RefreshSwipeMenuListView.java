/*
 * Stand-in for com.hankkin.library.RefreshSwipeMenuListView of the Hankkin pull-to-refresh
 * swipe-menu ListView library (not served by any public registry). Written from the app's callers;
 * not the library's code. Only pull-to-refresh and load-more are here; the app uses no swipe menus.
 */
package com.hankkin.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-down header and a load-more footer, both built in code. Pulling the list
 * down at its top past the header's height and letting go calls OnRefreshListener.onRefresh;
 * reaching the end of the list (by a fling, an upward drag at the bottom or a tap on the footer)
 * calls onLoadMore. The list stays in that state until complete() is called. The header is list
 * position 0, so data rows start at position 1.
 */
public class RefreshSwipeMenuListView extends ListView {

    /**
     * What the last refresh or load-more was: TAG_REFRESH or TAG_LOAD_MORE. It keeps its value
     * after complete(), so a subclass can tell which of the two has just ended.
     */
    protected String tag;

    public static final String TAG_REFRESH = "refresh";
    public static final String TAG_LOAD_MORE = "loadMore";

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * The header follows the finger at 1/1.8 of its travel.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 300;
    private static final int HEADER_HEIGHT_DP = 60;

    private OnRefreshListener onRefreshListener;
    private OnScrollListener userScrollListener;
    private ValueAnimator headerAnimator;
    private int touchSlop;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;

    private LinearLayout footerView;
    private TextView footerText;

    private float lastY = -1;
    private float downY;
    private boolean refreshing;
    private boolean loading;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private ListAdapter observedAdapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFooterVisibility();
        }

        @Override
        public void onInvalidated() {
            updateFooterVisibility();
        }
    };

    public RefreshSwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(HEADER_HEIGHT_DP);

        // Header: a container whose height is the visible part, holding a fixed-height row that
        // is revealed from its bottom edge.
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        headerText = newText(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(8);
        headerContent.addView(headerText, textParams);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        setHeaderState(STATE_NORMAL);
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerText = newText(context);
        footerText.setPadding(0, dp(12), 0, dp(12));
        footerText.setText("上拉加载更多");
        footerView.addView(footerText);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerText.setVisibility(View.GONE);
        addFooterView(footerView, null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                int previous = scrollState;
                scrollState = state;
                // A fling or drag that comes to rest with the footer in view asks for more.
                if (state == SCROLL_STATE_IDLE && previous != SCROLL_STATE_IDLE && isAtBottom()) {
                    startLoadMore();
                }
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * The listener also gets onXScrolling while the header is being pulled when it is an
     * OnXScrollListener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        updateFooterVisibility();
    }

    /**
     * Ends a refresh or load-more: the header slides back and the footer shows its normal text.
     */
    public void complete() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
        if (loading) {
            loading = false;
            footerText.setText("上拉加载更多");
        }
    }

    /**
     * Horizontal swipes get no handling of their own here, so a row never slides open a menu as it
     * does in the swipe-menu library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
            downY = lastY;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                // The finger takes the header over from a running slide.
                cancelHeaderAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnXScrolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                float dragUp = downY - ev.getRawY();
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (up && !refreshing && !loading && getHeaderVisibleHeight() > headerHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // A list too short to scroll never flings, so an upward drag at the bottom also
                // asks for more.
                if (up && dragUp > touchSlop && isAtBottom()) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelHeaderAnimation();
    }

    private void startRefresh() {
        refreshing = true;
        tag = TAG_REFRESH;
        setHeaderState(STATE_REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (loading || refreshing || !hasData()) {
            return;
        }
        loading = true;
        tag = TAG_LOAD_MORE;
        footerText.setText("正在加载...");
        if (onRefreshListener != null) {
            onRefreshListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!refreshing) {
            setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    /**
     * Slides the header to its resting height: the full header while refreshing, else hidden.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0 || (refreshing && height <= headerHeight)) {
            return;
        }
        int finalHeight = refreshing ? headerHeight : 0;
        cancelHeaderAnimation();
        headerAnimator = ValueAnimator.ofInt(height, finalHeight);
        headerAnimator.setDuration(SCROLL_DURATION);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private void cancelHeaderAnimation() {
        if (headerAnimator != null) {
            headerAnimator.cancel();
            headerAnimator = null;
        }
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            headerView.setLayoutParams(params);
        }
    }

    private void setHeaderState(int state) {
        switch (state) {
            case STATE_READY:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("松开刷新数据");
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
        }
    }

    private void invokeOnXScrolling() {
        if (userScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) userScrollListener).onXScrolling(this);
        }
    }

    private boolean hasData() {
        return observedAdapter != null && observedAdapter.getCount() > 0;
    }

    /**
     * True when the list has data rows and the footer (the last position) is on screen.
     */
    private boolean isAtBottom() {
        return hasData() && getLastVisiblePosition() >= getCount() - 1;
    }

    private void updateFooterVisibility() {
        int visibility = hasData() ? View.VISIBLE : View.GONE;
        if (footerText.getVisibility() != visibility) {
            footerText.setVisibility(visibility);
        }
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return text;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A scroll listener that is also told while the header is being pulled.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}
