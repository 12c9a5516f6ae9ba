/*
 * Collects feedback text and a contact string and posts them with sendFeedback, closing the screen
 * on success. The content watcher updates a "/150" counter and shows tv_hint2 at exactly 150
 * characters. The contact watcher shows tv_hint unless the contact has exactly 11 characters, and
 * shows btn_clean whenever the field is nonempty. The contact field is prefilled from the cached
 * username. Submitting with empty content only shows a toast.
 */
package com.renvitia.inticaremr.ui.activity.mine;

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
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    TextView title_tv;
    TextView right_tv;
    TextView tv_hint;
    TextView tv_hint2;
    private Button btn_clean;
    EditText feedback_content;
    EditText feedback_contact;
    TextView back_fontcount;
    private CharSequence temp;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.title_feedback));

        right_tv = getView(R.id.right_tv);
        right_tv.setText(getResources().getString(R.string.submit_text));

        tv_hint = getView(R.id.tv_hint);
        tv_hint2 = getView(R.id.tv_hint2);
        btn_clean = getView(R.id.btn_clean);
        btn_clean.setOnClickListener(this);
        feedback_content = getView(R.id.feedback_content);
        feedback_contact = getView(R.id.feedback_contact);
        back_fontcount = getView(R.id.back_fontcount);
        back_fontcount.setText("0/150");

        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);

        feedback_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Stores the text passed to beforeTextChanged, and afterTextChanged reads its
                    // length for the counter.
                    temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The test is exactly 150, not at least 150: for example, 149 or 151 characters
                // hide tv_hint2.
                if (s.length() == 150) {
                    tv_hint2.setVisibility(View.VISIBLE);
                }else {
                    tv_hint2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                back_fontcount.setText(temp.length()+"/150");
            }
        });

        feedback_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length other than 11 shows tv_hint; for example, 0, 10 or 12 characters show
                // it and 11 hides it.
                if(s.length()!= 11) {
                    tv_hint.setVisibility(View.VISIBLE);
                }else {
                    tv_hint.setVisibility(View.GONE);
                }
                // The clear button is visible only while the contact field has something to clear.
                if (s.length() != 0) {
                    btn_clean.setVisibility(View.VISIBLE);
                }else {
                    btn_clean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initialized() {
        String phone = CacheManager.getString("username","");
        // setText fires the contact watcher, so the hint and the clear button match the cached
        // value from the start; this needs feedback_contact to be bound already.
        feedback_contact.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // Only the content is required; the contact may be empty and is sent exactly as
                // typed.
                if (TextUtils.isEmpty(feedback_content.getText().toString())) {
                    Utils.showToast(mContext,getResources().getString(R.string.text_feedback_content_null),Toast.LENGTH_SHORT);
                }else {
                    HttpUtils.getInstance().sendFeedback(new HttpCallBack<HttpResult>() {
                        @Override
                        public void onSuccess(HttpResult tHttpResult) {
                            Utils.showToast(mContext,R.string.text_success,Toast.LENGTH_SHORT);
                            // Only the success path finishes the screen, so a send that does not
                            // succeed leaves the typed text in place.
                            finish();
                        }
                    },feedback_contact.getText().toString(),feedback_content.getText().toString());
                }
                break;
            case R.id.btn_clean:
                // Clearing the field fires the contact watcher, which hides btn_clean and shows
                // tv_hint.
                feedback_contact.setText("");
                break;
        }
    }
}
