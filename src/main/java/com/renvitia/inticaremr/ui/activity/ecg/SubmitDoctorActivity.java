/*
 * Lists the suspect ECG events of the report currently open and lets the user ask a doctor about
 * that record. The record is rebuilt from JSON cached under "ECG", and the event rows and their
 * samples are read from the shared BeanDeliverBO singleton. Both are passed to SubmitDoctorAdapter
 * in one call. When the record cannot be read, the list and the ask button are both hidden.
 * askDoctor then decides between the agreement screen, a new question and the question list.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.doctor.AgreeDoctortocolActivity;
import com.renvitia.inticaremr.ui.activity.doctor.FirstQuestionActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.MyQuestionActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 疑似异常提交医生
 * The suspect ECG events of the report open below (EcgReportActivity puts them in BeanDeliverBO:
 * getEcgDiseaseList() and, row for row, their samples in getEcgDataList()), drawn by
 * SubmitDoctorAdapter, and a button that asks a doctor about this record the way the report's own
 * ask button does.
 */
public class SubmitDoctorActivity extends BaseActivity {

    /**
     * Null when the cached JSON yields nothing; every later use of it is guarded by that check.
     */
    private ElectrocardioBO electrocardio;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_doctor;
    }

    @Override
    protected void setupViews() {
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getView(R.id.btn_submit_doctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDoctor();
            }
        });
    }

    @Override
    protected void initialized() {
        // EcgReportActivity keeps the report it shows under "ECG" while it is open.
        electrocardio = new Gson().fromJson(CacheManager.getString("ECG", ""), ElectrocardioBO.class);
        List<EcgDisease> suspects = BeanDeliverBO.getInstance().getEcgDiseaseList();
        List<String[]> ecgDataList = BeanDeliverBO.getInstance().getEcgDataList();
        // A missing list is treated as empty, so the no-suspect message shows instead of a null
        // dereference.
        if (suspects == null) {
            suspects = new ArrayList<>();
        }
        ListView lv_submit_doctor = getView(R.id.lv_submit_doctor);
        // The list needs both the events and the record, because the adapter draws each event
        // against the record passed with it.
        if (suspects.isEmpty() || electrocardio == null) {
            lv_submit_doctor.setVisibility(View.GONE);
            getView(R.id.tv_no_suspect).setVisibility(View.VISIBLE);
        } else {
            ((TextView) getView(R.id.title_tv)).setText("疑似异常(" + suspects.size() + ")");
            SubmitDoctorAdapter adapter = new SubmitDoctorAdapter(this);
            lv_submit_doctor.setAdapter(adapter);
            // ecgDataList is handed over as read, even when it is null, and is indexed row for row
            // with suspects.
            adapter.setData(suspects, ecgDataList, electrocardio);
        }
        // askDoctor reads electrocardio without a null check, so the button that calls it is
        // removed whenever the record is missing.
        if (electrocardio == null) {
            getView(R.id.btn_submit_doctor).setVisibility(View.GONE);
        }
    }

    /**
     * EcgReportActivity's ask-doctor rule: only the main family member may ask; the first time
     * the consultation agreement is shown; a record not asked about yet (flag "F") opens a new
     * question with this record, otherwise the user's questions are shown.
     */
    private void askDoctor() {
        // The default is true, so a user with no stored flag is treated as the main member.
        if (!CacheManager.getBoolean("IS_MAIN", true)) {
            final CustomDialog dialog = new CustomDialog(mContext, 0, 0, R.layout.dialog_not_mainuser_sport);
            dialog.show();
            dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        }
        if (!Utils.isNetworkConnected(mContext)) {
            Utils.showToast(mContext, R.string.tip_network_unavailable, 0);
            return;
        }
        // The flag is stored per user, keyed by the cached UID. A user with nothing stored
        // (default true) is sent to the agreement first.
        boolean isFirstEntry = CacheManager.getBoolean("first_entry_authorization" + CacheManager.getString("UID", ""), true);
        if (isFirstEntry) {
            startActivity(AgreeDoctortocolActivity.class);
        } else if ("F".equals(electrocardio.getFlag())) {
            Intent intent = new Intent(this, FirstQuestionActivity.class);
            // Without an id, the question screen opens with no record attached.
            if (!TextUtils.isEmpty(electrocardio.getId())) {
                intent.putExtra("ecgId", electrocardio.getId());
                intent.putExtra("ecgdate", electrocardio.getBeginTime());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            startActivity(MyQuestionActivity.class);
        }
    }
}
