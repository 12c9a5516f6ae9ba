package com.renvitia.inticaremr.ui.view.listener;

/**
 * Scroll events of a BorderScrollView.
 */
public interface OnScrollChangedListenerListener {

    /**
     * Every scroll change, with the new and old scroll positions.
     */
    void onScrollChanged(int l, int t, int oldl, int oldt);

    /**
     * The view has scrolled to its top edge.
     */
    void onScrollTop();

    /**
     * The view has scrolled to its bottom edge.
     */
    void onScrollBottom();
}
