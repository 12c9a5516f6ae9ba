/*
 * Shows a menu of assessments. Five entries open EvaluatingActivity, each with its own int code
 * under the "toEvaluating" extra, while the gaoxueyadanger entry opens BloodDangerActivity
 * instead. One Intent is built in setupViews and reused for every click.
 */
package com.renvitia.inticaremr.ui.activity.find;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class DangerActivity extends BaseActivity implements View.OnClickListener{

	TextView title_tv;
	/**
	 * Reused across clicks; each putExtra overwrites the same key, so the started activity sees
	 * only the code of the entry tapped last.
	 */
	Intent intent;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_danger;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void setupViews() {

		title_tv = (TextView) getView(R.id.title_tv);
		title_tv.setText(R.string.label_danger);

		getView(R.id.left_layout).setOnClickListener(this);
		getView(R.id.quexuexing).setOnClickListener(this);
		getView(R.id.zhongfeng).setOnClickListener(this);
		getView(R.id.tangniaobing).setOnClickListener(this);
		getView(R.id.gaoxueyahuanbing).setOnClickListener(this);
		getView(R.id.gaoxueyadanger).setOnClickListener(this);
		getView(R.id.xueguanage).setOnClickListener(this);

		intent=new Intent(this,EvaluatingActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_layout:
				finish();
				break;
			case R.id.quexuexing:
				intent.putExtra("toEvaluating",0x12d);
				startActivity(intent);
				break;
			case R.id.zhongfeng:
				intent.putExtra("toEvaluating",0x12e);
				startActivity(intent);
				break;
			case R.id.tangniaobing:
				intent.putExtra("toEvaluating",0x12f);
				startActivity(intent);
				break;
			case R.id.gaoxueyadanger:
				// Uses the base activity's class-based start, so the shared intent and its extra
				// are not involved.
				startActivity(BloodDangerActivity.class);
				break;
			case R.id.gaoxueyahuanbing:
				intent.putExtra("toEvaluating",0x130);
				startActivity(intent);
				break;
			case R.id.xueguanage:
				intent.putExtra("toEvaluating",0x131);
				startActivity(intent);
				break;

		}

	}
}
