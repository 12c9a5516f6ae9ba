/*
 * Lets the user pick an ECG gain and a time base from two radio-style dialogs and saves the choice
 * in CacheManager. initialized loads the label arrays and the cached values (gain 10 and time base
 * 25 when nothing is stored), then shows the numbers. Tapping a row opens its dialog, which reads
 * the value currently shown to decide which radio starts checked. Both dialogs share the
 * selectedIndex and itemSelected fields, and each one sets them again when it opens. Confirm
 * writes the gain and time base together, so each save also rewrites the other value from its
 * in-memory field.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.view.CustomDialog;

public class MeasureSettingActivity extends BaseActivity implements View.OnClickListener {
	
    TextView title_tv;
    
    TextView gainNumView;
    
    TextView timeBaseNumView;

    private SharedPreferences sp;
    
    /**
     * Gain labels, indexed the same way as the dialog rows: 0, 1 and 2 for the 5, 10 and 20 rows.
     * Confirm shows the label at selectedIndex.
     */
    String[] gainStrings;
    
    /**
     * Time base labels, indexed 0 for the 25 row and 1 for the 50 row.
     */
    String[] timeBaseStrings;
    
    String gainNum;
    
    String timeBaseNum;
    
    /**
     * Index that matched the shown value when the dialog opened. Confirm compares it with
     * selectedIndex to decide whether anything must be saved.
     */
    int itemSelected;
    
    /**
     * Index of the row the user has picked so far in the open dialog.
     */
    int selectedIndex;
    
    private InticareMRApplication inticareApp;
    
    /**
     * Current gain and time base; every confirm passes both to CacheManager.addCache.
     */
    int gainInt;
    
    int timeBaseInt;
    
	@Override
	protected int getLayoutId() {
		return R.layout.activity_measureset;
	}

	@Override
	protected void setupViews() {
		title_tv = (TextView)getView(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.title_measure_manager));
		View leftView = getView(R.id.left_layout);
		leftView.setOnClickListener(this);
		gainNumView = (TextView) this.findViewById(R.id.txt_settings_gainNum);		
		timeBaseNumView = (TextView) this.findViewById(R.id.txt_settings_timeBaseNum);
		
		getView(R.id.layout_settings_gain).setOnClickListener(this);
		getView(R.id.layout_settings_timeBase).setOnClickListener(this);
	}

	@Override
	protected void initialized() {
		gainStrings = getResources().getStringArray(R.array.gain);
		timeBaseStrings = getResources().getStringArray(R.array.timeBase);
		gainInt = CacheManager.getInt("gain", 10);
		timeBaseInt = CacheManager.getInt("timeBase", 25);
		gainNumView.setText(gainInt + "");
		timeBaseNumView.setText(timeBaseInt+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.layout_settings_gain:
			edit1Gain();
			break;
		case R.id.layout_settings_timeBase:
			editTimeBase1();
			break;
		}
	}
	
    /**
     * @Description 设置Gain参数
     */
	private void edit1Gain() {
	    final CustomDialog dialogGain = new CustomDialog(mContext, 298, 246, R.layout.dialog_editgain);
	    dialogGain.show();
		
		// The gain text goes through Utils.getNum before it is compared with "5", "10" and "20".
		// The time base text is compared as shown.
		gainNum = Utils.getNum(gainNumView.getText().toString());
		
		RelativeLayout rlGain5 = (RelativeLayout) dialogGain.findViewById(R.id.choice_gain5);
		RelativeLayout rlGain10 = (RelativeLayout) dialogGain.findViewById(R.id.choice_gain10);
		RelativeLayout rlGain20 = (RelativeLayout) dialogGain.findViewById(R.id.choice_gain20);
		final ImageView gain_choice_5 = (ImageView) dialogGain.findViewById(R.id.btn_gain5);
		final ImageView gain_choice_10 = (ImageView) dialogGain.findViewById(R.id.btn_gain10);
		final ImageView gain_choice_20 = (ImageView) dialogGain.findViewById(R.id.btn_gain20);
		
		// Each matching branch checks one radio, unchecks the others and sets both indices to the
		// same value. Confirming without a new pick therefore skips the cache write.
		if(gainNum .equals("5")){
			gain_choice_5.setImageResource(R.mipmap.radio_check);
			gain_choice_10.setImageResource(R.mipmap.radio_uncheck);
			gain_choice_20.setImageResource(R.mipmap.radio_uncheck);
			selectedIndex = 0;
			itemSelected = 0;
		}
		if(gainNum .equals("10")){
			gain_choice_5.setImageResource(R.mipmap.radio_uncheck);
			gain_choice_10.setImageResource(R.mipmap.radio_check);
			gain_choice_20.setImageResource(R.mipmap.radio_uncheck);
			selectedIndex = 1;
			itemSelected = 1;
		}
		if(gainNum .equals("20")){
			gain_choice_5.setImageResource(R.mipmap.radio_uncheck);
			gain_choice_10.setImageResource(R.mipmap.radio_uncheck);
			gain_choice_20.setImageResource(R.mipmap.radio_check);
			selectedIndex = 2;
			itemSelected = 2;
		}
		
		
		
		// Row clicks only move the check mark and selectedIndex. itemSelected keeps the index from
		// when the dialog opened.
		rlGain5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gain_choice_5.setImageResource(R.mipmap.radio_check);
				gain_choice_10.setImageResource(R.mipmap.radio_uncheck);
				gain_choice_20.setImageResource(R.mipmap.radio_uncheck);
				selectedIndex = 0;
			}
		});
		rlGain10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gain_choice_5.setImageResource(R.mipmap.radio_uncheck);
				gain_choice_10.setImageResource(R.mipmap.radio_check);
				gain_choice_20.setImageResource(R.mipmap.radio_uncheck);
				selectedIndex = 1;
			}
		});
		rlGain20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gain_choice_5.setImageResource(R.mipmap.radio_uncheck);
				gain_choice_10.setImageResource(R.mipmap.radio_uncheck);
				gain_choice_20.setImageResource(R.mipmap.radio_check);
				selectedIndex = 2;

			}
		});

    	TextView cancel = (TextView) dialogGain.findViewById(R.id.tv_cancel);
    	cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogGain.dismiss();
				
			}
		});
    	TextView confirm = (TextView) dialogGain.findViewById(R.id.tv_confirm);
    	confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the view shows 10, so both indices are 1. The user taps the 20 row,
				// making selectedIndex 2. Confirm shows gainStrings[2], and because 1 differs from
				// 2 it parses that label and stores it as the gain.
				gainNumView.setText(gainStrings[selectedIndex]);
				if(itemSelected != selectedIndex){
					gainInt = Integer.parseInt(Utils.getNum(gainStrings[selectedIndex]));
					// Both keys are written in one call; the time base is stored again with its
					// unchanged timeBaseInt.
					CacheManager.addCache(new String[] { "gain", "timeBase" },
							new Object[] { gainInt, timeBaseInt });
					
				}
				dialogGain.dismiss();
				
			}
		});
	}
    
    /**
     * @Description 设置TimeBase参数
     */
    private void editTimeBase1() {
    	final CustomDialog dialogTimeBase = new CustomDialog(mContext, 298, 210, R.layout.dialog_edittimebase);
    	dialogTimeBase.show();
    	
    	// No Utils.getNum here, unlike the gain dialog, so the text must be exactly "25" or "50"
    	// to preselect a row.
    	timeBaseNum =  timeBaseNumView.getText().toString();
    	
		RelativeLayout rlTimeBase25 = (RelativeLayout) dialogTimeBase.findViewById(R.id.choice_tb25);
		RelativeLayout rlTimeBase50 = (RelativeLayout) dialogTimeBase.findViewById(R.id.choice_tb50);
		final ImageView timeBase_choice_25 = (ImageView) dialogTimeBase.findViewById(R.id.btn_tb25);
		final ImageView timeBase_choice_50 = (ImageView) dialogTimeBase.findViewById(R.id.btn_tb50);
		
		if(timeBaseNum .equals("25")){
			timeBase_choice_25.setImageResource(R.mipmap.radio_check);
			timeBase_choice_50.setImageResource(R.mipmap.radio_uncheck);
			selectedIndex = 0;
			itemSelected = 0;
		}
		if(timeBaseNum .equals("50")){
			timeBase_choice_25.setImageResource(R.mipmap.radio_uncheck);
			timeBase_choice_50.setImageResource(R.mipmap.radio_check);
			selectedIndex = 1;
			itemSelected = 1;
		}
		
		rlTimeBase25.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timeBase_choice_25.setImageResource(R.mipmap.radio_check);
				timeBase_choice_50.setImageResource(R.mipmap.radio_uncheck);
				selectedIndex = 0;
			}
		});
		rlTimeBase50.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timeBase_choice_25.setImageResource(R.mipmap.radio_uncheck);
				timeBase_choice_50.setImageResource(R.mipmap.radio_check);
				selectedIndex = 1;

			}
		});

    	TextView cancel = (TextView) dialogTimeBase.findViewById(R.id.tv_cancel);
    	cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTimeBase.dismiss();
				
			}
		});
    	TextView confirm = (TextView) dialogTimeBase.findViewById(R.id.tv_confirm);
    	confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeBaseNumView.setText(timeBaseStrings[selectedIndex]);
				if(itemSelected != selectedIndex){
					// The time base label is parsed directly, so it must be a plain integer string
					// or parseInt throws.
					timeBaseInt = Integer.parseInt(timeBaseStrings[selectedIndex]);
					CacheManager.addCache(new String[] { "gain", "timeBase" },
							new Object[] { gainInt, timeBaseInt });
					
				}
				dialogTimeBase.dismiss();
				
			}
		});
    	
    	
	}

}
