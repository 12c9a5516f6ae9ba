/*
 * Shows the sign-in form, prefills the username cached from an earlier session and lets the login
 * button work only while both fields hold text. A login tap first passes the network check, then
 * validates the fields, makes or reuses a cached device UUID and sends username, password and that
 * UUID through HttpUtils. On success keepCustomer caches the returned customer and registers it
 * with JPush. The flow then goes to CompleteUserInfo if the profile lacks name, sex, a positive
 * weight or height, or birthday, and otherwise to the main screen. The text watchers and focus
 * listeners share two non-empty flags that drive the button state and the delete icons.
 */
package com.renvitia.inticaremr.ui.activity.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.CustomerBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.CustomerResult;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 【登录页Activity】
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private String mUser;
    private String mPassword;

    private EditText mUserView, mPasswordView;
    Button btn_login;
    LinearLayout iv_username_delete, iv_pwd_delete;
    private View mLoginFormView;
    private View mLoginStatusView;

    private InticareMRApplication inticareApp;
    BeanDeliverBO beanDeliverBO;
    /**
     * Per-field non-empty flags: EditChangedListener and setupViews write them, and the focus
     * listeners and button logic read them, so the button and icons follow the latest edit.
     */
    boolean flag_username_notnull = false, flag_pwd_notnull = false;
    /**
     * Passed to each EditChangedListener so one watcher class knows which of the two flags it
     * updates.
     */
    int FLAG_USERNAME = 1, FLAG_PWD = 2;
    private Context mContext;
    private long exitTime = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void setupViews() {
        // Kept so the network check and the HTTP callback can reach the activity, since inside an
        // anonymous class "this" is the listener.
        mContext = this;
        beanDeliverBO = BeanDeliverBO.getInstance();

        mUserView = (EditText) findViewById(R.id.login_edittext_username);
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The watchers are attached before the cached username is set, so that setText also runs
        // afterTextChanged and updates the flags and button.
        mUserView.addTextChangedListener(new EditChangedListener(FLAG_USERNAME));
        mPasswordView = (EditText) findViewById(R.id.login_edittext_password);
        mPasswordView.addTextChangedListener(new EditChangedListener(FLAG_PWD));

        iv_username_delete = (LinearLayout) findViewById(R.id.iv_username_delete);
        iv_pwd_delete = (LinearLayout) findViewById(R.id.iv_pwd_delete);
        mUserView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The delete icon shows only while the field both has focus and holds text;
                // leaving the field hides it.
                if (hasFocus && flag_username_notnull) {
                    iv_username_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_username_delete.setVisibility(View.GONE);
                }
            }
        });
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && flag_pwd_notnull) {
                    iv_pwd_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_pwd_delete.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text fires the watcher, which clears the flag, hides the icon and disables
        // the login button again.
        iv_username_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserView.getText().clear();
            }
        });
        iv_pwd_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordView.getText().clear();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        btn_login = (Button) findViewById(R.id.button_login);
        btn_login.setBackgroundResource(R.mipmap.iv_btn_unwrite);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkNetwork()) {
                    attemptLogin();
                }
            }
        });
        // View.setOnClickListener makes the view clickable, so this call must come after it for
        // the button to start disabled until both fields are filled.
        btn_login.setClickable(false);

        findViewById(R.id.btn_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetwork()) {
                    toForgotPassword();
                }
            }
        });

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetwork()) {
                    toRegister();
                }
            }
        });

        // Both reads default to "", so the values are non-null whenever CacheManager returns that
        // default.
        mUser = CacheManager.getString("username", "");
        mPassword = CacheManager.getString("userPwd", "");
        // Focus is requested first so the isFocused checks below can show the username delete
        // icon.
        mUserView.requestFocus();
        if (mUser != null) {
            mUserView.setText(mUser);
            mUserView.setSelection(mUser.length());
            flag_username_notnull = true;
            if (mUserView.isFocused() && mUserView.getText().toString().trim().length() > 0) {
                iv_username_delete.setVisibility(View.VISIBLE);
            } else {
                iv_username_delete.setVisibility(View.GONE);
            }

        } else {
            iv_username_delete.setVisibility(View.GONE);
        }

        if (mPassword != null && mPasswordView.isFocused()) {
            flag_pwd_notnull = true;
            mPasswordView.setText(mPassword);

            if (mPasswordView.isFocused() && mPasswordView.getText().toString().trim().length() > 0) {
                iv_pwd_delete.setVisibility(View.VISIBLE);
            } else {
                iv_pwd_delete.setVisibility(View.GONE);
            }
        } else {
            iv_pwd_delete.setVisibility(View.GONE);
        }

        inticareApp = (InticareMRApplication) getApplication();
        Intent intent = getIntent();
        // A caller can pass a failed auto-login message; it is always logged, but a toast appears
        // only if the message is non-blank after trimming.
        if (intent.hasExtra(Constant.KEY_LOGIN_ERROR_MSG)) {
            HiLog.i(TAG, "自动登录失败：" + intent.getStringExtra(Constant.KEY_LOGIN_ERROR_MSG));
            if (intent.getStringExtra(Constant.KEY_LOGIN_ERROR_MSG).trim().length() > 0) {
                Utils.showToast(mContext, intent.getStringExtra(Constant.KEY_LOGIN_ERROR_MSG), Toast.LENGTH_SHORT);
            }
        }
    }

    //跳转到找回密码页面
    private void toForgotPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // onActivityResult looks only at the result code, so this request code and 315 are handled
        // alike.
        startActivityForResult(intent, 200);
    }

    private boolean checkNetwork() {
        return Utils.isNetworkAvailable(mContext, true);
    }

    /**
     * 登录验证操作
     */
    public void attemptLogin() {
        mUser = mUserView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        // The password is checked before the username, so with both fields empty only the password
        // prompt appears.
        if (TextUtils.isEmpty(mPassword)) {
            Utils.showToast(this, R.string.prompt_password, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mUser)) {
            Utils.showToast(this, R.string.prompt_username_with_tip, Toast.LENGTH_SHORT);
            return;
        }
        // The loading dialog is shown before the request and dismissed as the first step of
        // onSuccess.
        showLoadingDialog(R.string.login_progress_signing_in);
        String deviceId = CacheManager.getString("device_uuid", "");
        // The device UUID is made on the first login only and cached under device_uuid, so later
        // logins send the same value.
        if (TextUtils.isEmpty(deviceId)){
            deviceId = UUID.randomUUID().toString();
            CacheManager.addCache("device_uuid", deviceId);
        }
        HttpUtils.getInstance().getLogin(new HttpCallBack<CustomerResult>() {
            @Override
            public void onSuccess(CustomerResult result) {
                dismissLoadingDialog();
                CustomerBO customerBO = result.getData();
                // The customer is cached before the completeness check, so CompleteUserInfo starts
                // with the tokens and fields already stored.
                keepCustomer(mContext, customerBO, mUser);
                // Any empty field or non-positive size sends the user to complete the profile; for
                // example weight "0" gives 0 <= 0, so CompleteUserInfo opens even with every other
                // field filled.
                if (TextUtils.isEmpty(customerBO.getFamilyName()) ||
                        TextUtils.isEmpty(customerBO.getSex()) ||
                        TextUtils.isEmpty(customerBO.getWeight()) || Integer.parseInt(customerBO.getWeight()) <= 0 ||
                        TextUtils.isEmpty(customerBO.getHeight()) || Integer.parseInt(customerBO.getHeight()) <= 0 ||
                        TextUtils.isEmpty(customerBO.getBirthday())) {
                    // This branch neither sets IS_LOGIN nor finishes, so the login screen stays
                    // under CompleteUserInfo.
                    startActivity(CompleteUserInfo.class);
                } else {
                    // Both session flags are stored together only once the profile is complete.
                    CacheManager.addCache(new String[]{"IS_LOGIN", "IS_MAIN"},
                            new Object[]{true, true});
                    HiLog.i(TAG, "登录成功信息完整");
                    startActivity(InticareMActivity.class);
                    // Posts the plain string "login" on the default EventBus, so only subscribers
                    // that take a String event receive it.
                    EventBus.getDefault().post("login");
                    Global.initDevice();
                    finish();
                }

            }
        }, mUser, mPassword, deviceId);
    }

    /**
     * Fades the status view to full or zero opacity and dims the form to 0.2 or back to 1 over the
     * platform's short animation time.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The status view is made visible before the fade so a fade-in can be seen; its end
        // listener hides it again only when hiding.
        mLoginStatusView.setVisibility(View.VISIBLE);
        mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
        mLoginFormView.setVisibility(View.VISIBLE);
        // Setting an empty listener replaces any listener left on this view's reused animator from
        // an earlier animation.
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0.2f : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
    }

    public void toRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // The slide-in transition must follow startActivityForResult to apply to this switch.
        startActivityForResult(intent, 315);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_CODE_REGISTERACTIVITY closes the login screen, whichever
        // request started it.
        if (resultCode == Constant.RESULT_CODE_REGISTERACTIVITY) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back press is consumed here with true, so the default back handling in the
            // superclass does not also run.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One instance per field; flag picks the field, and each edit updates that field's flag, the
     * login button state and both delete icons.
     */
    class EditChangedListener implements  TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 10;
        int flag;

        public EditChangedListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // temp keeps the CharSequence handed to beforeTextChanged; its length in
            // afterTextChanged decides whether the field counts as non-empty.
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        //文本改变之后
        public void afterTextChanged(Editable s) {
            // The two ifs are separate rather than else-if, but flag matches only one constant, so
            // only one field's flag changes.
            if (temp.length() > 0) {
                if (flag == FLAG_USERNAME) {
                    flag_username_notnull = true;
                } if (flag == FLAG_PWD) {
                    flag_pwd_notnull = true;
                }
            } else {
                if (flag == FLAG_USERNAME) {
                    flag_username_notnull = false;
                } if (flag == FLAG_PWD) {
                    flag_pwd_notnull = false;
                }
            }

            // The button is enabled with the three-state background only when both flags are true;
            // otherwise it is made unclickable with the grey image.
            if(!flag_pwd_notnull || !flag_username_notnull) {
                btn_login.setClickable(false);
                btn_login.setBackgroundResource(R.mipmap.iv_btn_unwrite);
            } else {
                btn_login.setClickable(true);
                btn_login.setBackgroundResource(R.drawable.btn_three_states);
            }

            // Both icons are re-evaluated on each edit, so the icon of the field that lost focus
            // stays hidden.
            if (flag_username_notnull && mUserView.isFocused()) {
                iv_username_delete.setVisibility(View.VISIBLE);
            } else {
                iv_username_delete.setVisibility(View.GONE);
            }

            if (flag_pwd_notnull && mPasswordView.isFocused()) {
                iv_pwd_delete.setVisibility(View.VISIBLE);
            } else {
                iv_pwd_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the signed-in customer (tokens, profile and phone) and sets the JPush alias to its id;
     * RegisterActivity keeps a new account the same way. The password is not kept, and one that an
     * earlier version kept is removed.
     */
    static void keepCustomer(Context context, CustomerBO customerBO, String user) {
        // Keys and values are paired by position, so a new entry must go into both arrays at the
        // same index; "username" stores the typed name that setupViews prefills next time.
        CacheManager.addCache(new String[]{"UID", "FAMILY_ID",
                        "SHORT_TOKEN", "LONG_TOKEN", "FAMILY_NAME",
                        "IMAGE_PATH", "WEIGHT", "HEIGHT",
                        "SEX", "BIRTH",
                        "CONTACT_PHONE", "username"},
                new Object[]{customerBO.getId(), customerBO.getFamilyId(), customerBO.getShortToken(),
                        customerBO.getLongToken(), customerBO.getFamilyName(), customerBO.getFamilyImg(),
                        customerBO.getWeight(), customerBO.getHeight(), customerBO.getSex(),
                        customerBO.getBirthday(), customerBO.getTelephone(), user});
        CacheManager.remove("userPwd");

        // Current time in whole seconds; for example 1,700,000,000,000 ms gives 1,700,000,000,
        // which fits in an int.
        int alias = (int)(System.currentTimeMillis() / 1000);
        // The same seconds value is cached under ALIAS and passed to setAlias alongside the
        // customer id.
        CacheManager.addCache("ALIAS", alias);
        HiLog.i(TAG, "登录成功设置JPush监听：" + alias + ":" + customerBO.getId());
        JPushInterface.setAlias(context, alias, customerBO.getId());
    }
}
