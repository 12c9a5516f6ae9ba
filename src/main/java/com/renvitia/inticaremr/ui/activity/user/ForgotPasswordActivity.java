/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * types the code and a new password twice, then submits. setupViews wires every widget, and the
 * shared EditChangedListener watchers keep four emptiness flags that decide whether the submit
 * button is clickable and whether each clear-field button shows. Tapping the send-code button
 * checks the number, records it in validationPhone or validationEmail and calls
 * sendValidationCode, whose success starts the countdown created in initialized. Submitting runs
 * attemptInitPwd, which checks the fields in a fixed order and only then calls resetPassword.
 * onSmsReceive can fill the code field from an incoming message.
 */
package com.renvitia.inticaremr.ui.activity.user;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.TimeCountDown;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.sms.ISmsHandler;
import com.renvitia.inticaremr.sms.SmsMonitor;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ForgotPasswordActivity extends BaseActivity implements ISmsHandler{

	/**
	 * Values for mRegisterType; attemptInitPwd applies the phone checks only when the type is
	 * REGISTER_TYPE_TELEPHONE, which is also its starting value.
	 */
	private static final int REGISTER_TYPE_TELEPHONE = 1;
	private static final int REGISTER_TYPE_EMAIL = 2;

	private EditText mUserView;
	private EditText mValidationCodeView;
	private EditText txtNewPassword;
	private EditText txtConfirmPassword;

	private View mLoginFormView;

	private String mPhone = null;
	private String mEmail = null;
	private String mUser = null;
	private TextView btnSendCode;
	private String TAG = ForgotPasswordActivity.class.getSimpleName();
	private String mValidationCode;
	private int mRegisterType = REGISTER_TYPE_TELEPHONE;
	String validationCode = null;
	String validationPhone;
	String validationEmail;
	String newPassword;
	String newConfirmPassword;
	boolean cancel = false;
	/**
	 * Each of these four flags is true while its field holds text; EditChangedListener sets them
	 * and the focus listeners read them.
	 */
	boolean flag_validate_notnull = false;
	boolean flag_username_notnull = false;
	boolean flag_pwd_notnull = false;
	boolean flag_cpwd_notnull = false ;
	/**
	 * Tags passed to EditChangedListener so one watcher class knows which flag its field drives.
	 */
	int FLAG_USERNAME=1;
	int FLAG_PWD=2;
	int FLAG_CPWD=3;
	int FLAG_VALIDATE=4;
	View focusView = null;
	LinearLayout ll_cpwd_delete;
	LinearLayout ll_pwd_delete;
	LinearLayout ll_username_delete;
	Context mContext;
	SmsMonitor smsMonitor = null;
	TextView btn_initpwd;
	TimeCountDown timeCountDown;
	private SystemBarTintManager tintManager;
	private TextView title_tv;

	private ImageView iv_back;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_forgot_password;
	}

	@Override
	protected void setupViews() {

		mContext = this;
		findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.title_activity_change_password);
		ll_username_delete = (LinearLayout) findViewById(R.id.ll_num_delete);
		ll_pwd_delete = (LinearLayout) findViewById(R.id.ll_pwd_delete);
		ll_cpwd_delete = (LinearLayout) findViewById(R.id.ll_confim_pwd_delete);
		mUserView = (EditText) findViewById(R.id.register_edittext_num);
		mUserView.requestFocus();
		txtNewPassword = (EditText) findViewById(R.id.password_edittext_password);
		txtConfirmPassword = (EditText) findViewById(R.id.password_edittext_password_ensure);
		mValidationCodeView = (EditText) findViewById(R.id.register_edittext_validate_code);
		// Each focus listener shows the field's clear button only while the field has focus and
		// its flag says it holds text, so leaving a field hides its button.
		mUserView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && flag_username_notnull) {
					ll_username_delete.setVisibility(View.VISIBLE);
				}else {
					ll_username_delete.setVisibility(View.GONE);
				}
			}
		});
		txtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && flag_cpwd_notnull) {
					ll_cpwd_delete.setVisibility(View.VISIBLE);
				}else {
					ll_cpwd_delete.setVisibility(View.GONE);
				}
			}
		});
		txtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && flag_pwd_notnull) {
					ll_pwd_delete.setVisibility(View.VISIBLE);
				}else {
					ll_pwd_delete.setVisibility(View.GONE);
				}
			}
		});
		// One watcher per field, each tagged so afterTextChanged updates that field's flag before
		// the shared enable check runs.
		mUserView.addTextChangedListener(new EditChangedListener(FLAG_USERNAME));
		mValidationCodeView.addTextChangedListener(new EditChangedListener(FLAG_VALIDATE));
		txtNewPassword.addTextChangedListener(new EditChangedListener(FLAG_PWD));
		txtConfirmPassword.addTextChangedListener(new EditChangedListener(FLAG_CPWD));
		// Clearing the text fires the field's TextWatcher, so its flag, the submit button and this
		// clear button update just as they do for typing.
		ll_username_delete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mUserView.getText().clear();
			}
		});
		ll_pwd_delete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				txtNewPassword.getText().clear();
			}
		});
		ll_cpwd_delete.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				txtConfirmPassword.getText().clear();
			}
		});
		btn_initpwd = (TextView) findViewById(R.id.image_button_init_password);
		btn_initpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops SMS monitoring before validation; endSmsMonitor does nothing when no
				// monitor exists.
				endSmsMonitor();
				attemptInitPwd();
			}
		});
		// Submit starts disabled and greyed; EditChangedListener enables it once all four fields
		// hold text.
		btn_initpwd.setBackgroundResource(R.mipmap.iv_btn_unwrite);
		btn_initpwd.setClickable(false);
		btnSendCode = (TextView) findViewById(R.id.image_button_get_validation);

		btnSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read at click time into mUser, which sendValidationCode sends; an
				// empty entry or one that fails Utils.isMobileNO shows a toast and stops here.
				mUser = mUserView.getText().toString();
				if (TextUtils.isEmpty(mUser)) {
					Utils.showToast(mContext, R.string.prompt_username_with_tip, Toast.LENGTH_SHORT);
					focusView = mUserView;
					cancel = true;
				} else if (!Utils.isMobileNO(mUser)) {
					Utils.showToast(mContext, R.string.error_field_wrong_phone, Toast.LENGTH_SHORT);
					focusView = mUserView;
					cancel = true;
				}else {
					// Stores the accepted number so attemptInitPwd can reject a submit whose
					// number differs from the one the code was requested for.
					if (Utils.isEmail(mUser)) {
						mRegisterType = REGISTER_TYPE_EMAIL;
						validationEmail=mUser;
					} else if (Utils.isMobileNO(mUser)) {
						mRegisterType = REGISTER_TYPE_TELEPHONE;
						validationPhone=mUser;
					} else {
						Utils.showToast(mContext, R.string.prompt_phone_or_email, Toast.LENGTH_SHORT);
						focusView = mUserView;
						cancel = true;
						return;
					}
					// Empties the code field before a new code is requested.
					mValidationCodeView.setText("");
					createValidationCode();
					sendValidationCode();
				}
			}
		});
	}
	@Override
	protected void initialized() {
		// Countdown tied to the send-code button, given 60 * 1000 = 60000 and 1000; only a
		// successful send starts it.
		timeCountDown = new TimeCountDown(btnSendCode,60*1000L,1000L, "重新获取", "重新获取");
	}

	private void createValidationCode() {
		// Keeps the six-digit random string from Utils.getRandomNum(6) in validationCode.
		validationCode = Utils.getRandomNum(6);
	}

	public void sendValidationCode() {
		// Asks the server to send a code to mUser with the fixed type argument "4"; only onSuccess
		// is overridden here, showing the toast and starting the countdown.
		HttpUtils.getInstance().sendValidCode(new HttpCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				Utils.showToast(mContext, R.string.text_sendvalidationcode_success, Toast.LENGTH_SHORT);
				timeCountDown.start();
			}
		},mUser,"4");
	}

	/**
	 * Creates the monitor once and makes this activity its handler so onSmsReceive gets messages;
	 * registration runs on every call, and any exception is printed and dropped.
	 */
	private void startSmsMonitor() {
		try {
			if (smsMonitor == null) {
				smsMonitor = new SmsMonitor(this);
				smsMonitor.setISmsHandler(this);
			}
			smsMonitor.registerMonitor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from unregistering are printed and swallowed, so the caller goes on to
	 * attemptInitPwd.
	 */
	private void endSmsMonitor() {
		try {
			if (smsMonitor != null) {
				smsMonitor.unregisterMonitor();
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads all four fields fresh, then stops at the first failing rule, showing a toast and
	 * focusing the field at fault; only when every rule passes does it call resetPassword.
	 */
	public void attemptInitPwd() {
		mValidationCode = mValidationCodeView.getText().toString();
		mUser = mUserView.getText().toString();
		newPassword = txtNewPassword.getText().toString();
		newConfirmPassword = txtConfirmPassword.getText().toString();

		if (mRegisterType == REGISTER_TYPE_TELEPHONE) {
			if (TextUtils.isEmpty(mUser)) {
				Utils.showToast(mContext, R.string.prompt_phone, Toast.LENGTH_SHORT);
				focusView = mUserView;
				focusView.requestFocus();
				return;
			} else if (!Utils.isMobileNO(mUser)) {
				Utils.showToast(mContext, R.string.error_field_wrong_phone, Toast.LENGTH_SHORT);
				focusView = mUserView;
				focusView.requestFocus();
				return;
			} else if(!TextUtils.isEmpty(validationPhone)&&!mUser.equals(validationPhone)){
				Utils.showToast(mContext, R.string.error_inconsistent_validationphone, Toast.LENGTH_SHORT);
				focusView = mUserView;
				focusView.requestFocus();
				return;
			}
		}

		if (TextUtils.isEmpty(mValidationCode)) {
			Utils.showToast(mContext, R.string.prompt_validation_code, Toast.LENGTH_SHORT);
			focusView = mValidationCodeView;
			focusView.requestFocus();
		}  else if (TextUtils.isEmpty(newConfirmPassword)) {
			Utils.showToast(mContext, R.string.confirm_field_required, Toast.LENGTH_SHORT);
			focusView = txtConfirmPassword;
			focusView.requestFocus();
		} else if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(newConfirmPassword) && !newPassword.equals(newConfirmPassword)) {
			Utils.showToast(mContext, R.string.error_inconsistent_password, Toast.LENGTH_SHORT);
			focusView = txtConfirmPassword;
			focusView.requestFocus();
		} else if (TextUtils.isEmpty(newPassword)) {
			Utils.showToast(mContext, R.string.prompt_password, Toast.LENGTH_SHORT);
			focusView = txtNewPassword;
			focusView.requestFocus();
		} else if (newPassword.length() < Constant.MIN_PASSWORD_LENGTH) {
			Utils.showToast(mContext, R.string.error_short_limited_password, Toast.LENGTH_SHORT);
			focusView = txtNewPassword;
			focusView.requestFocus();
		} else if (newPassword.matches("[0-9]+") || newPassword.matches("[a-zA-Z]+") || newPassword.matches("[^0-9a-zA-Z]+")) {
			Utils.showToast(mContext, R.string.error_password_limit, Toast.LENGTH_SHORT);
			focusView = txtNewPassword;
			focusView.requestFocus();
		} else {
			resetPassword();
		}
	}

	public void resetPassword() {
		// The loading dialog shows before the request; on success the cache marks the user logged
		// out and stores mUser as username, then the screen closes.
		showLoadingDialog();
		HttpUtils.getInstance().rePassword(new HttpCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				Utils.showToast(mContext, R.string.tip_update_password_successed, Toast.LENGTH_SHORT);
				CacheManager.addCache(new String[] { "IS_LOGIN", "username" }, new Object[] { false, mUser });
				finish();
			}
		},mUser,newPassword,mValidationCode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar's home item closes the screen like the back layout does; other items go
		// to the base class.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shared TextWatcher whose flag picks which emptiness field it updates; after every edit it
	 * recomputes the submit button and all three clear buttons, not just its own.
	 */
	class EditChangedListener implements TextWatcher {
		/**
		 * Holds the text passed to beforeTextChanged, whose length afterTextChanged tests.
		 */
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;
		int flag = 0;
		public EditChangedListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				if (flag == FLAG_USERNAME) {
					flag_username_notnull = true;
				}
				if (flag == FLAG_PWD) {
					flag_pwd_notnull = true;
				}
				if (flag == FLAG_CPWD) {
					flag_cpwd_notnull = true;
				}
				if (flag == FLAG_VALIDATE) {
					flag_validate_notnull = true;
				}
			}else {
				if (flag == FLAG_USERNAME) {
					flag_username_notnull = false;
				}
				if (flag == FLAG_PWD) {
					flag_pwd_notnull = false;
				}
				if (flag == FLAG_CPWD) {
					flag_cpwd_notnull = false;
				}
				if (flag == FLAG_VALIDATE) {
					flag_validate_notnull = false;
				}
			}
			// Submit is clickable only when username, code, password and confirm all hold text;
			// example: three filled and the code empty keeps it disabled with the grey background.
			if (flag_pwd_notnull && flag_username_notnull && flag_cpwd_notnull && flag_validate_notnull) {
				btn_initpwd.setClickable(true);
				btn_initpwd.setBackgroundResource(R.drawable.btn_three_states);
			} else {
				btn_initpwd.setClickable(false);
				btn_initpwd.setBackgroundResource(R.mipmap.iv_btn_unwrite);
			}
			// Same rule as the focus listeners: a clear button shows only for a focused, non-empty
			// field.
			if (flag_username_notnull && mUserView.isFocused()) {
				ll_username_delete.setVisibility(View.VISIBLE);
			}else {
				ll_username_delete.setVisibility(View.GONE);
			}
			if (flag_pwd_notnull && txtNewPassword.isFocused()) {
				ll_pwd_delete.setVisibility(View.VISIBLE);
			}else {
				ll_pwd_delete.setVisibility(View.GONE);
			}
			if (flag_cpwd_notnull && txtConfirmPassword.isFocused()) {
				ll_cpwd_delete.setVisibility(View.VISIBLE);
			}else {
				ll_cpwd_delete.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSmsReceive(String smsContent) {
		// The numeric code is expected at characters 4 to 9 of the message.
		if(smsContent!=null&&smsContent.length()>=10){
			// Example: a 12-character message whose characters at indexes 4 to 9 are all digits
			// fills the code field with those six; any non-digit among them leaves the field
			// unchanged.
			String code = smsContent.substring(4, 10);
			if(code!=null&&code.matches("\\d+")){
				mValidationCodeView.setText(code);
			}
		}
	}

	/**
	 * Adds nothing beyond the base class teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
