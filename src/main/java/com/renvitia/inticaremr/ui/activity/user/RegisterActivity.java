/*
 * Collects a phone number, an SMS code and a password entered twice, checks them locally, then
 * sends them to HttpUtils' register call. setupViews binds the fields and buttons, initialized
 * builds the countdown shown on the send-code button, and onDestroy cancels it. Every text change
 * runs an EditChangedListener, which toggles that field's clear icon and keeps the register button
 * disabled until all four fields have text. Once a code has been requested for a number,
 * attemptRegister refuses any other number. On success, register caches the customer and opens
 * either the profile form or the main screen.
 */
package com.renvitia.inticaremr.ui.activity.user;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.CustomerBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.TimeCountDown;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.CustomerResult;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 【注册页Activity】
 * Phone number, SMS code and password. Started by LoginActivity with startActivityForResult; on a
 * successful registration the customer is cached as LoginActivity caches a login, the next screen
 * is opened and RESULT_CODE_REGISTERACTIVITY (315) is returned, so LoginActivity closes too.
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Type of the SMS code sent by /api/send/valid/code. ForgotPasswordActivity sends "4" (reset)
     * and UpdatePhoneActivity "6" (new phone); nothing in the app names the register type, "1" is
     * assumed.
     */
    private static final String VALID_CODE_TYPE_REGISTER = "1";

    private Context mContext;
    private EditText mUserView;
    private EditText mValidationCodeView;
    private EditText txtPassword;
    private EditText txtConfirmPassword;
    private View ll_username_delete, ll_pwd_delete, ll_cpwd_delete;
    private TextView btnSendCode;
    private TextView btn_register;
    /**
     * Built in initialized; onDestroy still allows it to be null.
     */
    private TimeCountDown timeCountDown;

    /**
     * attemptRegister fills these just before register() sends them, and the callback reads mUser
     * when caching the customer. The send-code click also overwrites mUser.
     */
    private String mUser;
    private String mPassword;
    private String mValidationCode;
    /**
     * The number the last code was sent to; registering with another number is refused.
     */
    private String validationPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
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
        ((TextView) findViewById(R.id.title_tv)).setText("注册");

        mUserView = (EditText) findViewById(R.id.register_edittext_num);
        mValidationCodeView = (EditText) findViewById(R.id.register_edittext_validate_code);
        txtPassword = (EditText) findViewById(R.id.password_edittext_password);
        txtConfirmPassword = (EditText) findViewById(R.id.password_edittext_password_ensure);
        ll_username_delete = findViewById(R.id.ll_num_delete);
        ll_pwd_delete = findViewById(R.id.ll_pwd_delete);
        ll_cpwd_delete = findViewById(R.id.ll_confim_pwd_delete);
        btnSendCode = (TextView) findViewById(R.id.image_button_get_validation);
        btn_register = (TextView) findViewById(R.id.btn_register);
        // The number is the first field to fill, and the send-code button validates it on its own.
        mUserView.requestFocus();

        bindClear(mUserView, ll_username_delete);
        bindClear(txtPassword, ll_pwd_delete);
        bindClear(txtConfirmPassword, ll_cpwd_delete);
        // The code field has no clear icon, so its listener gets nulls and only refreshes the
        // register button's state.
        mValidationCodeView.addTextChangedListener(new EditChangedListener(null, null));

        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read fresh on each tap, so an edit made after an earlier send is
                // checked again here.
                mUser = mUserView.getText().toString();
                if (TextUtils.isEmpty(mUser)) {
                    Utils.showToast(mContext, R.string.prompt_username_with_tip, Toast.LENGTH_SHORT);
                    mUserView.requestFocus();
                } else if (!Utils.isMobileNO(mUser)) {
                    Utils.showToast(mContext, R.string.error_field_wrong_phone, Toast.LENGTH_SHORT);
                    mUserView.requestFocus();
                } else if (Utils.isNetworkAvailable(mContext, true)) {
                    // Set before the request is made, whatever its outcome, so from now on
                    // registration is tied to this number.
                    validationPhone = mUser;
                    mValidationCodeView.setText("");
                    sendValidationCode();
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network nothing is validated or sent.
                if (Utils.isNetworkAvailable(mContext, true)) {
                    attemptRegister();
                }
            }
        });
        // Disabled until all four fields have text.
        btn_register.setBackgroundResource(R.mipmap.iv_btn_unwrite);
        // EditChangedListener is the only place that enables it again.
        btn_register.setClickable(false);
    }

    @Override
    protected void initialized() {
        // Same countdown as ForgotPasswordActivity: 60 s in 1 s ticks, started once the server
        // has sent the code.
        timeCountDown = new TimeCountDown(btnSendCode, 60 * 1000L, 1000L, "重新获取", "重新获取");
    }

    /**
     * Wires one field to its clear icon. Text changes and focus changes both recompute the icon,
     * because focus changes don't fire afterTextChanged. Tapping the icon empties the field, which
     * fires afterTextChanged and so also disables the register button again.
     */
    private void bindClear(final EditText editText, final View clearView) {
        editText.addTextChangedListener(new EditChangedListener(editText, clearView));
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearView.setVisibility(hasFocus && editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.getText().clear();
            }
        });
    }

    /**
     * The countdown starts only in onSuccess, so the send-code button is not locked by the timer
     * unless the server accepted the request.
     */
    private void sendValidationCode() {
        HttpUtils.getInstance().sendValidCode(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                Utils.showToast(mContext, R.string.text_sendvalidationcode_success, Toast.LENGTH_SHORT);
                timeCountDown.start();
            }
        }, mUser, VALID_CODE_TYPE_REGISTER);
    }

    /**
     * Same checks, in the same order, as ForgotPasswordActivity.attemptInitPwd; only the first
     * failure is shown.
     */
    private void attemptRegister() {
        // All four fields are reread here, so what is validated is exactly what register() sends.
        mUser = mUserView.getText().toString();
        mValidationCode = mValidationCodeView.getText().toString();
        mPassword = txtPassword.getText().toString();
        String confirmPassword = txtConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(mUser)) {
            showError(R.string.prompt_phone, mUserView);
        } else if (!Utils.isMobileNO(mUser)) {
            showError(R.string.error_field_wrong_phone, mUserView);
        } else if (!TextUtils.isEmpty(validationPhone) && !mUser.equals(validationPhone)) {
            showError(R.string.error_inconsistent_validationphone, mUserView);
        } else if (TextUtils.isEmpty(mValidationCode)) {
            showError(R.string.prompt_validation_code, mValidationCodeView);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showError(R.string.confirm_field_required, txtConfirmPassword);
        } else if (!TextUtils.isEmpty(mPassword) && !mPassword.equals(confirmPassword)) {
            showError(R.string.error_inconsistent_password, txtConfirmPassword);
        } else if (TextUtils.isEmpty(mPassword)) {
            showError(R.string.prompt_password, txtPassword);
        } else if (mPassword.length() < Constant.MIN_PASSWORD_LENGTH) {
            showError(R.string.error_short_limited_password, txtPassword);
        } else if (mPassword.matches("[0-9]+") || mPassword.matches("[a-zA-Z]+") || mPassword.matches("[^0-9a-zA-Z]+")) {
            showError(R.string.error_password_limit, txtPassword);
        } else {
            register();
        }
    }

    /**
     * Shows the message and moves the cursor to the field that needs attention.
     */
    private void showError(int resId, View focusView) {
        Utils.showToast(mContext, resId, Toast.LENGTH_SHORT);
        focusView.requestFocus();
    }

    private void register() {
        // The dialog is dismissed only inside onSuccess.
        showLoadingDialog();
        HttpUtils.getInstance().getRegister(new HttpCallBack<CustomerResult>() {
            @Override
            public void onSuccess(CustomerResult result) {
                dismissLoadingDialog();
                CustomerBO customerBO = result.getData();
                // With no customer in the reply, the dialog closes but the screen stays open and
                // no result is set.
                if (customerBO == null) {
                    return;
                }
                // The customer is cached under the number that was just registered.
                LoginActivity.keepCustomer(mContext, customerBO, mUser);
                // A new account normally has no profile yet, so this usually opens CompleteUserInfo,
                // which sets IS_LOGIN once the profile is filled in.
                if (!isInfoComplete(customerBO)) {
                    startActivity(CompleteUserInfo.class);
                } else {
                    // IS_LOGIN and IS_MAIN are cached only when the profile is already complete.
                    CacheManager.addCache(new String[]{"IS_LOGIN", "IS_MAIN"},
                            new Object[]{true, true});
                    startActivity(InticareMActivity.class);
                    // Subscribers on the default EventBus receive the "login" string.
                    EventBus.getDefault().post("login");
                    Global.initDevice();
                }
                // Both branches reach this, so the caller sees the register result code whichever
                // screen was opened.
                setResult(Constant.RESULT_CODE_REGISTERACTIVITY);
                finish();
            }
        }, mUser, mPassword, mValidationCode);
    }

    /**
     * LoginActivity's completeness rule: name, sex, birthday and a positive weight and height.
     */
    private boolean isInfoComplete(CustomerBO customerBO) {
        // All five conditions must hold. For example, a weight of "0" or an empty sex makes the
        // profile incomplete.
        return !TextUtils.isEmpty(customerBO.getFamilyName())
                && !TextUtils.isEmpty(customerBO.getSex())
                && !TextUtils.isEmpty(customerBO.getBirthday())
                && positive(customerBO.getWeight())
                && positive(customerBO.getHeight());
    }

    private boolean positive(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            // Whitespace is trimmed. "70" and " 70 " are positive; "0" is not; "70.5" throws
            // NumberFormatException and counts as not positive.
            return Integer.parseInt(value.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED
        // rather than the register code.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so the countdown stops driving btnSendCode once the activity is gone.
        if (timeCountDown != null) {
            timeCountDown.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows the field's clear icon while it is focused and non-empty, and enables the register
     * button only when all four fields have text.
     */
    class EditChangedListener implements TextWatcher {
        /**
         * Both may be null, as for the code field. editText is read only after clearView has been
         * found non-null.
         */
        private final EditText editText;
        private final View clearView;

        EditChangedListener(EditText editText, View clearView) {
            this.editText = editText;
            this.clearView = clearView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clearView != null) {
                clearView.setVisibility(editText.isFocused() && s.length() > 0 ? View.VISIBLE : View.GONE);
            }
            // Recomputed from all four fields on every change, so any field's listener reaches the
            // same answer.
            boolean allFilled = mUserView.getText().length() > 0
                    && mValidationCodeView.getText().length() > 0
                    && txtPassword.getText().length() > 0
                    && txtConfirmPassword.getText().length() > 0;
            btn_register.setClickable(allFilled);
            btn_register.setBackgroundResource(allFilled ? R.drawable.btn_three_states : R.mipmap.iv_btn_unwrite);
        }
    }
}
