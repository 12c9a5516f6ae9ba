/*
 * Lets the user change their password through three fields (old, new, confirm), each with its own
 * clear button and TextWatcher. The watchers and focus listeners share three boolean flags on the
 * activity. These flags decide whether the save button is clickable and whether each clear button
 * shows. Pressing save runs attemptChange, which validates the input locally. Only if every check
 * passes does it show a loading dialog and send the old and new passwords through
 * HttpUtils.editPassword. On success it shows a toast and posts an EventExit on the default
 * EventBus.
 */
package com.renvitia.inticaremr.ui.activity.mine.set;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.eventbus.EventExit;
import com.renvitia.inticaremr.lib.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class UpdatePwdActivity extends BaseActivity {
    private static final String TAG = UpdatePwdActivity.class.getSimpleName();

    private EditText et_oldPass;//旧密码
    private EditText et_newPass;//新密码
    private EditText et_reNewPass;//确认新密码
    TextView title_tv;
    Button btnsave;
    LinearLayout ll_oldpwd_delete, ll_newpwd_delete, ll_confimpwd_delete;


    /**
     * Filled by attemptChange from the three fields on each save attempt.
     */
    String oldPass = null;
    String newPass1 = null;
    String newPass2 = null;

    /**
     * Field to focus after a failed validation; each failing check overwrites it, so the last
     * failing check decides the focus.
     */
    View focusView = null;

    /**
     * Set by the matching EditChangedListener when its field holds text, and read to enable save
     * and to show the clear buttons.
     */
    boolean flag_oldpwd_notnull = false;
    boolean flag_newpwd_notnull = false;
    boolean flag_confimpwd_notnull = false;

    /**
     * Passed to each EditChangedListener so it knows which field and which not-null flag it
     * serves.
     */
    int FLAG_OLDPWD = 1;
    int FLAG_NEWPWD = 2;
    int FLAG_CONFIMPWD = 3;


    protected int getLayoutId() {
        return R.layout.activity_updatepwd;
    }

    protected void initialized() {

    }

    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.change_password));

        getView(R.id.left_layout).setOnClickListener(view -> finish());
        ll_oldpwd_delete = (LinearLayout) findViewById(R.id.ll_pwd_delete);
        ll_newpwd_delete = (LinearLayout) findViewById(R.id.ll_npwd_delete);
        ll_confimpwd_delete = (LinearLayout) findViewById(R.id.ll_cpwd_delete);
        et_oldPass = (EditText) findViewById(R.id.register_edittext_num);
        et_newPass = (EditText) findViewById(R.id.password_edittext_password);
        et_reNewPass = (EditText) findViewById(R.id.password_edittext_password_ensure);
        btnsave = (Button) findViewById(R.id.image_button_change_password);
        btnsave.setOnClickListener(view -> attemptChange());
        // Save starts gray and unclickable until all three fields have text.
        btnsave.setBackgroundResource(R.mipmap.button_gray);
        btnsave.setClickable(false);


        // The clear button shows only while the field has focus and is non-empty; afterTextChanged
        // applies the same rule when text changes, so both paths give the same result.
        et_oldPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && flag_oldpwd_notnull) {
                    ll_oldpwd_delete.setVisibility(View.VISIBLE);
                } else {
                    ll_oldpwd_delete.setVisibility(View.GONE);
                }
            }
        });
        et_newPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && flag_newpwd_notnull) {
                    ll_newpwd_delete.setVisibility(View.VISIBLE);
                } else {
                    ll_newpwd_delete.setVisibility(View.GONE);
                }
            }
        });
        et_reNewPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && flag_confimpwd_notnull) {
                    ll_confimpwd_delete.setVisibility(View.VISIBLE);
                } else {
                    ll_confimpwd_delete.setVisibility(View.GONE);
                }
            }
        });

        et_oldPass.addTextChangedListener(new EditChangedListener(FLAG_OLDPWD));
        et_newPass.addTextChangedListener(new EditChangedListener(FLAG_NEWPWD));
        et_reNewPass.addTextChangedListener(new EditChangedListener(FLAG_CONFIMPWD));

        // Clearing the text fires the field's watcher, which resets its flag, hides the clear
        // button and disables save again.
        ll_oldpwd_delete.setOnClickListener(view -> et_oldPass.getText().clear());
        ll_newpwd_delete.setOnClickListener(view -> et_newPass.getText().clear());
        ll_confimpwd_delete.setOnClickListener(view -> et_reNewPass.getText().clear());

    }

    /**
     * Runs every check rather than stopping at the first, so several toasts can show. Because
     * later checks overwrite focusView, focus ends on the last failing field: an empty old
     * password plus a new password shorter than Constant.MIN_PASSWORD_LENGTH ends with focus on
     * the new-password field.
     */
    public void attemptChange() {
        oldPass = et_oldPass.getText().toString();
        newPass1 = et_newPass.getText().toString();
        newPass2 = et_reNewPass.getText().toString();

        boolean cancel = false;
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(oldPass)) {
            Utils.showToast(mContext, R.string.current_field_required, 0);
            focusView = et_oldPass;
            cancel = true;
        }

        // Mismatch is only checked when both new fields are filled; empty ones are reported by the
        // checks below.
        if ((!TextUtils.isEmpty(newPass1) && !TextUtils.isEmpty(newPass2))) {
            if (!newPass1.equals(newPass2)) {
                Utils.showToast(mContext,R.string.error_inconsistent_password, 0);
                focusView = et_newPass;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(newPass2)) {//确认密码输入框为空
            Utils.showToast(mContext,R.string.prompt_confirm_new_password_with_tip, 0);
            focusView = et_reNewPass;
            cancel = true;
        }

        // Runs in order: empty, too short, then character mix. The regexes reject a password made
        // only of digits (such as "12345678"), only ASCII letters, or only other characters, so
        // "abc12345" passes this step.
        if (TextUtils.isEmpty(newPass1)) {//新密码输入框为空
            Utils.showToast(mContext,R.string.prompt_new_password_with_tip, 0);
            focusView = et_newPass;
            cancel = true;
        } else if (newPass1.length() < Constant.MIN_PASSWORD_LENGTH) {//密码长度不足
            Utils.showToast(mContext,R.string.error_short_limited_password, 0);
            focusView = et_newPass;
            cancel = true;
        } else if ((newPass1.matches("[0-9]+"))
                || (newPass1.matches("[a-zA-Z]+"))
                || (newPass1.matches("[^0-9a-zA-Z]+"))) {
            Utils.showToast(mContext,R.string.error_password_limit, 0);
            focusView = et_newPass;
            cancel = true;
        }

        if (cancel) {
            // On failure only the field is focused; no request is sent.
            focusView.requestFocus();
        } else {
            showLoadingDialog();
            // Old and new values are read again from the fields here; this callback handles only
            // onSuccess.
            HttpUtils.getInstance().editPassword(new HttpCallBack<HttpResult>() {
                @Override
                public void onSuccess(HttpResult result) {
                    Utils.showToast(mContext, R.string.text_update_success, 0);
                    EventBus.getDefault().post(new EventExit(true, null));
                }
            }, et_oldPass.getText().toString(), et_newPass.getText().toString());
        }

    }

    /**
     * One instance per field; flag picks which shared not-null flag it updates.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;// 改变后的文本
        private final int charMaxNum = 10;
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置

        int flag;

        public EditChangedListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Keeps the sequence passed in; afterTextChanged decides emptiness from its length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sets or clears only this field's flag, then recomputes the save button and all three
            // clear buttons from the shared flags, so an edit in any field updates them all.
            if (temp.length() > 0) {
                if (flag == FLAG_OLDPWD) {
                    flag_oldpwd_notnull = true;
                }
                if (flag == FLAG_NEWPWD) {
                    flag_newpwd_notnull = true;
                }
                if (flag == FLAG_NEWPWD) {
                    flag_newpwd_notnull = true;
                }
                if (flag == FLAG_CONFIMPWD) {
                    flag_confimpwd_notnull = true;
                }
            } else {
                if (flag == FLAG_OLDPWD) {
                    flag_oldpwd_notnull = false;
                }
                if (flag == FLAG_NEWPWD) {
                    flag_newpwd_notnull = false;
                }
                if (flag == FLAG_CONFIMPWD) {
                    flag_confimpwd_notnull = false;
                }
            }

            //旧密码、新密码、确认密码都输入后保存按钮才高亮
            if (flag_oldpwd_notnull && flag_newpwd_notnull && flag_confimpwd_notnull) {
                btnsave.setClickable(true);
                btnsave.setBackgroundResource(R.drawable.btn_submit);
            } else {
                btnsave.setClickable(false);
                btnsave.setBackgroundResource(R.mipmap.button_gray);
            }

            //设定删除X的显示状态
            if (flag_oldpwd_notnull && et_oldPass.isFocused()) {
                ll_oldpwd_delete.setVisibility(View.VISIBLE);
            } else {
                ll_oldpwd_delete.setVisibility(View.GONE);
            }

            if (flag_newpwd_notnull && et_newPass.isFocused()) {
                ll_newpwd_delete.setVisibility(View.VISIBLE);
            } else {
                ll_newpwd_delete.setVisibility(View.GONE);
            }
            if (flag_confimpwd_notnull && et_reNewPass.isFocused()) {
                ll_confimpwd_delete.setVisibility(View.VISIBLE);
            } else {
                ll_confimpwd_delete.setVisibility(View.GONE);
            }
        }
    }

}
