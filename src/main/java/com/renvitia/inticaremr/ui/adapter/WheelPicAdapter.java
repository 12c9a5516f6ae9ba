/*
 * Feeds a ViewPager with one full-size image page per WheelBO, loaded by Picasso from the entry's
 * picture url. Tapping a page opens InforContentAcyivity with that entry's url, title, subtitle
 * and picture url. The page count is effectively unbounded so swiping never reaches an end, and
 * each requested position is folded back onto the list with a modulo. setData swaps the list and
 * tells the pager to rebuild its pages.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.renvitia.inticaremr.bean.WheelBO;
import com.renvitia.inticaremr.ui.activity.web.InforContentAcyivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 滚动图片
 */
public class WheelPicAdapter extends PagerAdapter {

	private List<WheelBO> viewlist;
	private Context mContext;

	public WheelPicAdapter(Context context, List<WheelBO> viewlist) {
		this.viewlist = viewlist;
		this.mContext = context;
	}

	public void setData(List<WheelBO> viewlist) {
		this.viewlist = viewlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A non-empty list reports Integer.MAX_VALUE pages so the pager can keep scrolling. A null
		// or empty list reports none, so instantiateItem is not asked for a page and never takes a
		// modulo by zero.
		return viewlist == null || viewlist.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by identity, because instantiateItem returns the very ImageView it
		// added to the container.
		return arg0 == arg1;
	}

	/**
	 * Removes the page from the container once the pager no longer needs it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Folds the pager position onto a list index. For example, position 7 with 3 entries gives
		// 1. The sign check turns a negative remainder into its positive equivalent, so -1 with 3
		// entries becomes 2.
		position %= viewlist.size();
		if (position < 0) {
			position = viewlist.size() + position;
		}

		final ImageView imageview = new ImageView(mContext);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		Picasso.with(mContext).load(viewlist.get(position).getPicUrl()).into(imageview);
		ViewParent vp = imageview.getParent();
		if (vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(imageview);
		}
		container.addView(imageview);

		// The view id carries the list index that onClick reads back.
		imageview.setId(position);
		// 设置点击事件
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InforContentAcyivity.class);

				intent.putExtra("url", viewlist.get(v.getId()).getUrl());
				intent.putExtra("title", viewlist.get(v.getId()).getTitle());
				intent.putExtra("description", viewlist.get(v.getId()).getSubtitle());
				intent.putExtra("picUrl", viewlist.get(v.getId()).getPicUrl());

				mContext.startActivity(intent);
			}
		});

		return imageview;
	}

}
