/*
 * Shows the consent step users pass before asking a doctor a question, with an image toggle that
 * tracks agreement in status. The ask button first sets result 10002, then branches on the cached
 * "IS_MAIN" flag. For a main family member who has agreed, it stores a per-user first-entry flag,
 * opens the question list and closes. Without agreement it only shows a toast. For any other
 * member it shows a dialog instead. The protocol text opens the agreement page with type 4.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ToastUtil;
import com.renvitia.inticaremr.ui.activity.mine.question.MyQuestionActivity;
import com.renvitia.inticaremr.ui.activity.user.AgreeActivityProtocol;
import com.renvitia.inticaremr.ui.view.CustomDialog;

/**
 * 首次问大夫界面
 */
public class AgreeDoctortocolActivity extends BaseActivity {

    private ImageView iv_agreeprotocol;
    /**
     * Starts as true, so consent is pre-checked; each tap on iv_agreeprotocol flips it.
     */
    private boolean status=true;//默认同意

    TextView tv_protocol;
    Button btn_toAsk;
    boolean isMainFamily;

    @Override
    protected void setupViews() {
        tv_protocol = getView(R.id.id_askDoctorProtocol);
        tv_protocol.setOnClickListener((v)->{
            Intent intent = new Intent(this, AgreeActivityProtocol.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        });
        iv_agreeprotocol = getView(R.id.iv_agreeprotocol);
        ((TextView) getView(R.id.tv_name)).setText("医生问答");
        btn_toAsk = getView(R.id.btn_toAskDoctor);
        // Read once during setup and defaults to true when nothing is cached, so later changes to
        // the cache do not affect this screen.
        isMainFamily = CacheManager.getBoolean("IS_MAIN",true);
        getView(R.id.left_layout).setOnClickListener(view -> finish());
        btn_toAsk.setOnClickListener((v)->{
            // Set before any branch, so the caller receives 10002 even when the toast or the
            // dialog path keeps this screen open.
            setResult(10002);
            if (isMainFamily){
                if (status){
                    // 保存首次使用标记
                    CacheManager.addCache("first_entry_authorization" + CacheManager.getString("UID", ""), false);
                    startActivity(MyQuestionActivity.class);
                    finish();
                }else {
                    ToastUtil.getInstance().showToast("请选择同意《大象医生在线咨询协议》");
                }
            }else {
                // Cancel only closes the dialog and leaves the user here, while confirm also
                // finishes this activity.
                CustomDialog dialog = new CustomDialog(this,0,0,R.layout.dialog_not_mainuser);
                dialog.show();
                dialog.findViewById(R.id.dialog_confirm_cancel).setOnClickListener((v2 -> {
                    dialog.dismiss();
                }));
                dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener((v2 -> {
                    dialog.dismiss();
                    finish();
                }));
            }
        });

        // The drawable is set to match the new state: icon_agreeprotocol_true once status becomes
        // true, icon_agreeprotocol once it becomes false.
        iv_agreeprotocol.setOnClickListener((v)->{
            if (status){
                iv_agreeprotocol.setImageDrawable(getResources().getDrawable(R.mipmap.icon_agreeprotocol));
                status =false; // 点击时，要求状态取反，才能判断选择状态
            }else {
                iv_agreeprotocol.setImageDrawable(getResources().getDrawable(R.mipmap.icon_agreeprotocol_true));
                status =true; // 点击时，要求状态取反，才能判断选择状态
            }
        });
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_protocol;
    }
}
