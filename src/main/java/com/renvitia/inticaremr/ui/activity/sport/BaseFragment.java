/*
 * Template for platform Fragments: onCreateView inflates the subclass's layout, and
 * onActivityCreated calls setupViews and then initialized, so views are found before data setup
 * runs. getView finds a view in that layout, and mContext holds the activity until onDestroy
 * clears it.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	Context mContext;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// A zero layout id falls back to the default Fragment view and leaves view null, so
		// getView would then fail.
		if (getLayoutId() != 0) {
			view = inflater.inflate(getLayoutId(), null);
			return view;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		initialized();
	}


	/**
	 * 初始化控件
	 */
	protected abstract void setupViews();

	/**
	 * get layoutId
	 */
	protected abstract int getLayoutId();

	/**
	 * init data
	 */
	protected abstract void initialized();

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// The unchecked cast means a mismatched target type fails with ClassCastException at the
		// caller's assignment.
		return (T) view.findViewById(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext = null;
	}
}
