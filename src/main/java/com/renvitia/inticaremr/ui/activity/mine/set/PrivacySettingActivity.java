/*
 * Shows two switches whose on/off states are stored as booleans under the cache keys "all" and
 * "my". initialized sets each switch from the cache. From then on every toggle writes its own key
 * at once, with no confirm step. The back layout is the only view that uses the activity's click
 * handler, and it closes the screen.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.view.SwitchButton;
import com.renvitia.inticaremr.ui.view.listener.OnToggleStateChangeListener;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
	
	TextView title_tv;
	SwitchButton switch_all_doctor;
	SwitchButton switch_my_doctor;
	/**
	 * These flags mirror the switches: they are set from the cache in initialized and updated in
	 * each toggle callback.
	 */
	boolean isautoscan_all = false;
	boolean isautoscan_my = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_privacyset;
	}

	@Override
	protected void setupViews() {
		title_tv = (TextView)getView(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.label_privacy));
		switch_all_doctor = (SwitchButton) getView(R.id.switch_all_doctor);
		switch_my_doctor = (SwitchButton) getView(R.id.switch_my_doctor);
		View leftView = getView(R.id.left_layout);
		leftView.setOnClickListener(this);
		
		// Each listener writes only its own key, so the two settings are saved independently.
		switch_all_doctor.setOnToggleStateChangeListener( new OnToggleStateChangeListener() {
			public void onToggleStateChange(boolean isOpen) {
				isautoscan_all = isOpen;
				CacheManager.addCache(new String[] { "all" },
						new Object[] { isautoscan_all });
			}});
		switch_my_doctor.setOnToggleStateChangeListener( new OnToggleStateChangeListener() {
			public void onToggleStateChange(boolean isOpen) {
				isautoscan_my = isOpen;
				CacheManager.addCache(new String[] { "my" },
						new Object[] { isautoscan_my });
			}});
	}

	@Override
	protected void initialized() {

		// The switches start as the toggles stored them; missing entries count as switched off
		isautoscan_all = CacheManager.getBoolean("all", false);
		// This relies on setupViews having already assigned the switch fields.
		switch_all_doctor.setToggleState(isautoscan_all);
		isautoscan_my = CacheManager.getBoolean("my", false);
		switch_my_doctor.setToggleState(isautoscan_my);
	}

	@Override
	public void onClick(View v) {
		
		// The back layout is the only view registered with this listener, so every click here
		// closes the activity.
		finish();
		
	}

}
