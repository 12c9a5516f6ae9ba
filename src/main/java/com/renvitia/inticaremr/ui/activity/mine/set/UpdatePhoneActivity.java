/*
 * Changes the account's phone number in two steps. The user first requests a code for the new
 * number, which starts a 60-second countdown on the code button. The user then submits the number
 * and code, and a successful update posts EventExit on EventBus. Two TextChangedWatcher instances
 * keep the submit button enabled only while both fields hold text. onSmsReceive, called through
 * the ISmsHandler interface, can fill the code field from an incoming message.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.eventbus.EventExit;
import com.renvitia.inticaremr.lib.util.TimeCountDown;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.sms.ISmsHandler;
import com.renvitia.inticaremr.sms.SmsMonitor;

import org.greenrobot.eventbus.EventBus;

public class UpdatePhoneActivity extends BaseActivity implements
		View.OnClickListener, ISmsHandler {
	
	TextView title_tv;
	TextView btn_new_code;
	EditText new_phone_num;
	EditText new_phone_code;
	Button image_button;
	/**
	 * Set by the watchers: whether the number field and the code field hold text. Both are needed
	 * to enable submit.
	 */
	boolean is_phonenum;
	boolean is_code;
	/**
	 * Tags that tell a TextChangedWatcher which flag to update; only their being different
	 * matters.
	 */
	private static final int PHONE_NUMBER = 110;
	private static final int PHONE_CODE = 120;
	String phonenum;
	String code;
	SmsMonitor smsMonitor = null;
	TimeCountDown timeCountDown_new;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_updatephone;
	}

	@Override
	protected void setupViews() {
		title_tv = (TextView)getView(R.id.title_tv);
		title_tv.setText("修改手机号");
		btn_new_code = (TextView) getView(R.id.get_new_code);
		new_phone_num = (EditText) getView(R.id.new_phone_num);
		new_phone_code = (EditText) getView(R.id.new_phone_code);
		btn_new_code.setOnClickListener(this);
		View leftView = getView(R.id.left_layout);
		leftView.setOnClickListener(this);
		this.image_button = (Button) getView(R.id.image_button_change_phonenum);
		this.image_button.setOnClickListener(this);
		// Submit starts disabled until both watchers report text.
		this.image_button.setClickable(false);
		new_phone_num.addTextChangedListener(new TextChangedWatcher(
				PHONE_NUMBER));
		new_phone_code.addTextChangedListener(new TextChangedWatcher(PHONE_CODE));

	}

	@Override
	protected void initialized() {
		// Countdown on the code button: 60000 ms in total, ticking every 1000 ms, with the two
		// label strings passed as given.
		timeCountDown_new = new TimeCountDown(btn_new_code, 60000, 1000, "重新获取", "重新获取");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.get_new_code:
			phonenum = this.new_phone_num.getText().toString();
			 if (TextUtils.isEmpty(phonenum)) {
	        	Utils.showToast(mContext, R.string.prompt_username_with_tip,
						Toast.LENGTH_SHORT);
				return ;
	        }
			 // The countdown starts before the request is sent. The callback handles only
			 // onSuccess, which shows a toast.
			 timeCountDown_new.start();
			 // Requests a code for the typed number, passing the fixed argument "6" along with it.
			 HttpUtils.getInstance().sendValidCodeForMod(new HttpCallBack<HttpResult>() {
					
					@Override
					public void onSuccess(HttpResult res) {
						Utils.showToast(mContext, R.string.text_sendvalidationcode_success, Toast.LENGTH_SHORT);
					}
				}, phonenum, "6");
			break;
		case R.id.image_button_change_phonenum:
			code = this.new_phone_code.getText().toString();
			// The code is checked before the number, so when both are empty only the code prompt
			// appears.
			if (TextUtils.isEmpty(code)) {
				Utils.showToast(mContext, R.string.prompt_code_with_tip,
						Toast.LENGTH_SHORT);
				return ;
			}
			phonenum = this.new_phone_num.getText().toString();
			if (TextUtils.isEmpty(phonenum)) {
				Utils.showToast(mContext, R.string.prompt_username_with_tip,
						Toast.LENGTH_SHORT);
				return ;
			}
			showLoadingDialog();
			// On success this shows a toast and posts EventExit(true, null) to the default
			// EventBus; subscribers decide what happens next. The arguments are read from the
			// fields again at call time.
			HttpUtils.getInstance().editTelephone(new HttpCallBack<HttpResult>() {
				@Override
				public void onSuccess(HttpResult res) {
					Utils.showToast(mContext, R.string.text_update_success, Toast.LENGTH_SHORT);
	                EventExit eventExit = new EventExit(true, null);
	                EventBus.getDefault().post(eventExit);
				}
			}, new_phone_num.getText().toString(), new_phone_code.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 启动短信监控
	 */
	private void startSmsMonitor() {
		try {
			// The monitor is created once and reused, with this activity as its handler.
			// Registration errors are printed, not rethrown.
			if (smsMonitor == null) {
				smsMonitor = new SmsMonitor(this);
				smsMonitor.setISmsHandler(this);
			}
			smsMonitor.registerMonitor();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 关闭短信监控
	 */
	private void endSmsMonitor() {
		try {
			// Does nothing if no monitor was ever created.
			if (smsMonitor != null) {
				smsMonitor.unregisterMonitor();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 短信内容回调修改
	 * 
	 * @param msgContent
	 */

	@Override
	public void onSmsReceive(String msgContent) {
		// Messages shorter than 10 characters are ignored, so substring(4, 10) cannot go out of
		// range. Example: for "code123456 ok" it takes characters 4 to 9, "123456". That is all
		// digits, so it fills the code field.
		if (msgContent == null || msgContent.length() < 10)
			return;
		msgContent = msgContent.substring(4, 10);
		if (msgContent != null && msgContent.matches("\\d+"))
			new_phone_code.setText(msgContent);
	}

	/** 输入框监听事件 */
	class TextChangedWatcher implements TextWatcher {
		/**
		 * PHONE_NUMBER or PHONE_CODE, fixed when the watcher is built.
		 */
		private int EditText_type;
		private CharSequence temp;// 监听前的文本

		public TextChangedWatcher(int id) {
			EditText_type = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Holds the sequence passed here; afterTextChanged judges emptiness by its length.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {

			switch (EditText_type) {
			case PHONE_NUMBER:
				is_phonenum = temp.length() > 0;
				break;
			case PHONE_CODE:
				is_code = temp.length() > 0;
				break;
			default:
				break;
			}
			// The flags live on the activity, so each watcher updates only its own flag but sees
			// the other one's latest state.
			if (is_phonenum && is_code) {
				image_button.setClickable(true);
				image_button.setBackgroundResource(R.drawable.btn_submit);
			} else {
				image_button.setClickable(false);
				image_button.setBackgroundResource(R.mipmap.button_gray);
			}

		}
	}
}
