/*
 * Shows one switch for sound and saves its state as a boolean under the cache key "voice". When
 * nothing is stored the switch starts on, because the read defaults to true. Each toggle writes to
 * the cache right away, and tapping the back layout finishes the activity.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.view.SwitchButton;
import com.renvitia.inticaremr.ui.view.listener.OnToggleStateChangeListener;

public class SoundSettingActivity extends BaseActivity implements
		View.OnClickListener {

	TextView title_tv;
	SwitchButton switch_sound;
	boolean isVoiceOpen = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sountdset;
	}

	@Override
	protected void setupViews() {
		title_tv = (TextView)getView(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.title_voice_manager));
		switch_sound = (SwitchButton) getView(R.id.switch_sound);
		View leftView = getView(R.id.left_layout);
		leftView.setOnClickListener(this);
		switch_sound
				.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {
					public void onToggleStateChange(boolean isOpen) {
						isVoiceOpen = isOpen;
						// Saved on every toggle, so leaving the screen needs no extra save step.
						CacheManager.addCache(new String[] { "voice" },
								new Object[] { isVoiceOpen });
					}
				});
	}

	@Override
	protected void initialized() {
		isVoiceOpen = CacheManager.getBoolean("voice", true);
		switch_sound.setToggleState(isVoiceOpen);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
