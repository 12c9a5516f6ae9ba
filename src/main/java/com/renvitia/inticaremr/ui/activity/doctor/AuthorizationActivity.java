/*
 * Explains the doctor Q&A authorization and makes part of its text a link that opens the question
 * protocol page. Confirming stores false under "first_entry_authorization", opens
 * ConsultingActivity and closes this screen, so the user does not come back here by pressing back.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.activity.web.AskDoctorProtocol;
import com.renvitia.inticaremr.ui.activity.web.ConsultingActivity;

/**
 * 医生问答授权
 */

public class AuthorizationActivity extends BaseActivity {

    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.tv_name)).setText(R.string.title_authorization);
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textStyle = (TextView) getView(R.id.text_authorize);
        textStyle.setText(getResources().getText(R.string.txt_quick_ask_authorization_3));
        SpannableString style = new SpannableString(textStyle.getText());
        // The span covers characters 9 through 21, since the end index 22 is exclusive, which is
        // 13 characters. The resource text must be at least 22 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        style.setSpan(clickSpan, 9, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan gets no taps unless the TextView has LinkMovementMethod.
        textStyle.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that would otherwise flash over the link
        // while it is pressed.
        textStyle.setHighlightColor(getResources().getColor(R.color.transparent));
        textStyle.setText(style);
    }

    @Override
    protected void initialized() {
        getView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存首次使用标记
                CacheManager.addCache("first_entry_authorization", false);
                startActivity(ConsultingActivity.class);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorization;
    }

    /**
     * updateDrawState does not call super, so the link gets the txt_protocal color and no shadow,
     * and it loses the default underline and link color.
     */
    ClickableSpan clickSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            startActivity(AskDoctorProtocol.class);
        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.txt_protocal));
            ds.clearShadowLayer();
        }
    };
}
