/*
 * Shows a doctor's profile in two passes. initialized first fills the fields from intent extras
 * (name, hospital, keshi, title), so the screen has content at once. It then requests the doctor
 * by the "doctorid" extra and overwrites the fields, adding the primary field and avatar. The
 * "type" extra decides the bottom button: 1 restyles it as a bind action that posts the cached
 * family id and doctor id and closes on success, while 0 leaves it with no action. The status bar
 * is tinted on API 19 and above.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.DoctorBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.result.DoctorResult;
import com.renvitia.inticaremr.ui.view.CircleImageView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;

/**
 * 医生详情
 */

public class DoctorDetailActivity extends BaseActivity {
    TextView tv_doctor_name;
    TextView tv_doctor_hospital;
    TextView tv_doctor_selection;
    TextView tv_doctor_title;
    TextView tv_doctor_perform_field;
    // 绑定按钮  咨询按钮
    TextView tv_apply_service;

    LinearLayout left_layout;
    Context mContext;
    String familyId;
    String doctorid;
    CircleImageView iv_doctor_avatar;
    private SystemBarTintManager tintManager;
    TextView tv_title_doctor;
    private Bitmap bitmap;

    DoctorBO doctor = new DoctorBO();

    /**
     * Read from the "type" extra with default 0; only the value 1 changes the button's look and
     * behavior.
     */
    private int type; // 医生类型 0 普通 1 绑定
    @Override
    protected void initWindow() {
        super.initWindow();
        // Translucent status and navigation flags exist from API 19. SystemBarTintManager then
        // draws a colored view behind the now transparent status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            // 添加Flag把状态栏设为可绘制模式
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.bg_doctor_action_bar));
            // 使用颜色资源
            tintManager.setStatusBarTintEnabled(true);

        }
    }

    @Override
    protected void setupViews() {
        mContext = this;
        type = getIntent().getIntExtra("type",0);
        tv_apply_service = getView(R.id.tv_apply_service);
        // Only the binding case restyles the button, as white text on shape_rect_btn with the bind
        // label; otherwise the layout's own style stays.
        if (type == 1){
            tv_apply_service.setText(R.string.tip_to_bound_doctor);
            tv_apply_service.setTextColor(getResources().getColor(R.color.white));
            tv_apply_service.setBackgroundResource(R.drawable.shape_rect_btn);
        }
        tv_apply_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1){ // 绑定
                    // The bind request sends the cached FAMILY_ID (empty string if none) and
                    // doctorid, which initialized reads from the intent; the screen closes only in
                    // onSuccess.
                    HttpUtils.getInstance().bindDoctor(new HttpCallBack<HttpResult>() {
                        @Override
                        public void onSuccess(HttpResult data) {
                            finish();
                        }
                    }, CacheManager.getString("FAMILY_ID",""),doctorid);
                }
            }
        });
        tv_doctor_perform_field = getView(R.id.tv_doctor_perform_field);
        tv_doctor_title = getView(R.id.tv_doctor_title);
        tv_doctor_selection = getView(R.id.tv_doctor_selection);
        tv_doctor_hospital = getView(R.id.tv_doctor_hospital);
        tv_doctor_name = getView(R.id.tv_doctor_name);
        tv_title_doctor = getView(R.id.tv_title_doctor);
        left_layout = getView(R.id.left_layout);
        iv_doctor_avatar = getView(R.id.iv_doctor_avatar);
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initialized() {
        familyId = CacheManager.getString("FAMILY_ID", "");
        Intent intent = getIntent();
        String string = mContext.getResources().getString(R.string.title_doctor_detail);
        // title_doctor_detail is a format string and receives the doctor's name as its argument,
        // both here and again after the server reply.
        tv_title_doctor.setText(String.format(string,intent.getStringExtra("name")));
        tv_doctor_name.setText(intent.getStringExtra("name"));
        tv_doctor_hospital.setText(intent.getStringExtra("hospital"));
        tv_doctor_selection.setText(intent.getStringExtra("keshi"));
        tv_doctor_title.setText(intent.getStringExtra("title"));
        doctorid = intent.getStringExtra("doctorid");
        // The loading dialog is dismissed only inside onSuccess.
        showLoadingDialog();
        HttpUtils.getInstance().getDoctorDetail(new HttpCallBack<DoctorResult>() {
            @Override
            public void onSuccess(DoctorResult data) {
                // The server copy replaces the default empty DoctorBO, and its fields override the
                // values taken from the extras.
                doctor = data.getData();
                String string = mContext.getResources().getString(R.string.title_doctor_detail);
                tv_title_doctor.setText(String.format(string,doctor.getName()));
                tv_doctor_name.setText(doctor.getName());
                tv_doctor_hospital.setText(doctor.getHospital());
                tv_doctor_selection.setText(doctor.getSection());
                tv_doctor_title.setText(doctor.getJobTitle());
                tv_doctor_perform_field.setText(doctor.getPrimaryField());
                // The avatar is loaded only for a non-null, non-empty URL, because Picasso rejects
                // an empty path; otherwise the layout's image stays.
                if (doctor.getAvatar() != null && doctor.getAvatar().length() > 0) {
                    Picasso.with(mContext).load(doctor.getAvatar()).into(iv_doctor_avatar);
                }

                dismissLoadingDialog();
            }
        },doctorid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling is guarded so a bitmap that was never set, or was already recycled, is
        // skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctorinfo;
    }
}
