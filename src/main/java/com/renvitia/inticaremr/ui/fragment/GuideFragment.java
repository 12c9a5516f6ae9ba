/*
 * Shows one guide screen: a background image taken from the resource id given to setBackground,
 * and a skip button that posts GUIDE_SKIP through Global. The id is applied only while the view is
 * built, so setBackground must be called before onCreateView.
 */
package com.renvitia.inticaremr.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.util.Global;

/**
 * 引导页面
 */
public class GuideFragment extends Fragment {
	private static final String TAG = "Tab01";
	LayoutInflater inflater;
	ImageView iv_bg;
	View view;
	int resId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_guide, container, false);
		iv_bg = (ImageView) view.findViewById(R.id.iv_bg_guide);

		view.findViewById(R.id.iv_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The skip button only posts GUIDE_SKIP through Global; whoever handles that
				// message decides what skipping does.
				Global.sendMsg(ID.GUIDE_SKIP);
			}
		});
		// Applies the id stored by setBackground; a later call to setBackground does not update an
		// image that is already shown.
		iv_bg.setBackgroundResource(resId);
		handler = new Handler();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Only stores the id; nothing is drawn until onCreateView reads it.
	 */
	public void setBackground(int resId) {
		this.resId = resId;
	}

	private Handler handler;

}
