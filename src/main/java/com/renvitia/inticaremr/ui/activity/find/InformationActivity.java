/*
 * Shows a static screen whose header title is the tab_message string. The back layout is its only
 * registered click source, and a click finishes the activity.
 */
package com.renvitia.inticaremr.ui.activity.find;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class InformationActivity extends BaseActivity implements
        View.OnClickListener {
	TextView title_tv;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_information;
	}

	@Override
	protected void setupViews() {
		
		title_tv=(TextView)getView(R.id.title_text);
		title_tv.setText(getResources().getString(R.string.tab_message));
		getView(R.id.left_layout).setOnClickListener(this);
		
	}

	@Override
	protected void initialized() {
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
