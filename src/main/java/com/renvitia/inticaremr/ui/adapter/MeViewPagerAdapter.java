/*
 * Shows a caller-owned list of ready-built views as pager pages. A view is added to the pager when
 * its page is needed and removed when the page is dropped. Pages are matched to their objects by
 * identity, because each page object is the view itself.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager over ready-made page views. The list is kept by reference: the owner changes it and calls
 * notifyDataSetChanged, and every page is then laid out again from the list.
 */
public class MeViewPagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public MeViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A page view that moved to another position may still hang in the pager.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Adding a view that still has a parent throws, which is why the view is detached first.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object here is the view that instantiateItem returned.
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt on every change, because the owner clears and refills the list with the
     * same views in another order.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
