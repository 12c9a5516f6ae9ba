/*
 * Collects why a six-minute walk test was stopped: the user picks one of four reasons in a radio
 * group and toggles any of eighteen symptoms in a grid. Submit turns these into a reason string
 * plus comma-joined symptom names and numeric codes. The canSkip intent extra, read in
 * initialized, picks the path. When true, the feedback is posted and the screen can be left
 * freely. When false, a reason is required and the shared test record from BeanDeliverBO is
 * completed and uploaded, sending the ECG file first if needed, or stored locally when offline.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.SixMinuteTestUploadBO;
import com.renvitia.inticaremr.datebase.DBUtil;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.adapter.SymptomAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 六分钟步行测试 结束原因
 */
public class SportStopReasonActivity extends BaseActivity implements
        OnClickListener {

    private TextView title_tv;
    ImageView left_img;
    private GridView symptom_grid;
    private List<String> items;

    private String TAG = SportStopReasonActivity.class.getSimpleName();

    /**
     * Selection flags parallel to items by position, 1 for selected and 0 otherwise, shared with
     * SymptomAdapter, which redraws from it. Its length of 18 matches the item count, and submit
     * walks its whole length, so adding an item means growing this array too.
     */
    private Integer[] choose = new Integer[18];
    private SymptomAdapter adapter;

    private Button skipBtn;

    private RadioGroup stop_reason_radio;    // 原因

    private String familyId;

    /**
     * Texts for the radio buttons stop_reason_1 to stop_reason_4, in that order; the chosen text
     * itself, not an index, is what gets sent or stored.
     */
    private String[] reason = new String[]{"临时有事", "感觉测试时间太长", "感觉过于疲累", "感觉不适"};
    private String reasonStr = "";
    private String symptom = "";
    /**
     * True lets the user leave without giving a reason; set in initialized from the intent,
     * defaulting to true when the extra is absent.
     */
    private boolean canSkip;
    /**
     * Maps each symptom label to the numeric code written into the upload record; keys must match
     * the items text exactly, otherwise StringBuilder appends the text "null" for that symptom.
     */
    private Map<String, Integer> symptomMap = new HashMap<String, Integer>();

    private SixMinuteTestUploadBO sixMinuteTestUpload;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stopreason;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText("终止原因反馈");
        symptom_grid = (GridView) getView(R.id.symptom_grid);
        items = new ArrayList<String>();
        items.add("胸痛");
        items.add("胸闷");
        items.add("眩晕");
        items.add("心慌心悸");

        items.add("头痛");
        items.add("头晕");
        items.add("眼花耳鸣");
        items.add("上肢肢体麻木");

        items.add("下肢肢体麻木");
        items.add("乏力");
        items.add("恶心呕吐");
        items.add("视力模糊");

        items.add("眼痛");
        items.add("神志不清");
        items.add("抽搐");
        items.add("喘憋不能平卧");

        items.add("鼻衄出血不止");
        items.add("下肢水肿");

        // Codes come in groups: 1-8, 21-23, 31-33 and 41-44. Each of the 18 labels in items has an
        // entry.
        symptomMap.put("头痛", 1);
        symptomMap.put("头晕", 2);
        symptomMap.put("眼花耳鸣", 3);
        symptomMap.put("视力模糊", 4);
        symptomMap.put("眼痛", 5);
        symptomMap.put("神志不清", 6);
        symptomMap.put("鼻衄出血不止", 7);
        symptomMap.put("眩晕", 8);

        symptomMap.put("胸痛", 21);
        symptomMap.put("胸闷", 22);
        symptomMap.put("心慌心悸", 23);

        symptomMap.put("上肢肢体麻木", 31);
        symptomMap.put("下肢水肿", 32);
        symptomMap.put("下肢肢体麻木", 33);

        symptomMap.put("乏力", 41);
        symptomMap.put("恶心呕吐", 42);
        symptomMap.put("抽搐", 43);
        symptomMap.put("喘憋不能平卧", 44);

        // Start with nothing selected. choose is an Integer array whose entries start as null, so
        // the toggle and submit comparisons would fail on unboxing without this loop.
        for (int i = 0; i < items.size(); i++) {
            choose[i] = 0;
        }
        adapter = new SymptomAdapter(this, items, choose);
        symptom_grid.setAdapter(adapter);


        stop_reason_radio = (RadioGroup) getView(R.id.stop_reason_radio);


        // The top-left layout behaves like the back key: it leaves only in skip mode and otherwise
        // asks the user to submit a reason first.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (canSkip) {
                    upLoad();
                } else {
                    Utils.showToast(SportStopReasonActivity.this, "请先提交终止原因", 0);
                }
            }
        };

        getView(R.id.left_layout).setOnClickListener(onClickListener);


        stop_reason_radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids not listed leave reasonStr unchanged, so it stays empty until one of the
                // four buttons is checked.
                switch (checkedId) {
                    case R.id.stop_reason_1:
                        reasonStr = reason[0];
                        break;
                    case R.id.stop_reason_2:
                        reasonStr = reason[1];
                        break;
                    case R.id.stop_reason_3:
                        reasonStr = reason[2];
                        break;
                    case R.id.stop_reason_4:
                        reasonStr = reason[3];
                        break;
                }
            }
        });


        symptom_grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Flip between 1 and 0 and hand the array back so the grid redraws the new state.
                choose[position] = choose[position] == 1 ? 0 : 1;
                adapter.setData(choose);
            }
        });

        skipBtn = (Button) getView(R.id.stopreason_cancel);

        getView(R.id.stopreason_submit).setOnClickListener(this);
        getView(R.id.stopreason_cancel).setOnClickListener(this);
        left_img = (ImageView) getView(R.id.left_img);
        left_img.setVisibility(View.GONE);
    }

    @Override
    protected void initialized() {
        familyId = CacheManager.getString("FAMILY_ID", "");
        sixMinuteTestUpload = BeanDeliverBO.getInstance().getSixMinuteTestUploadBO();
        canSkip = getIntent().getBooleanExtra("canSkip", true);
        // The cancel button, which only finishes the screen, is shown only when skipping is
        // allowed.
        if (!canSkip) {
            skipBtn.setVisibility(View.GONE);
        } else {
            skipBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View arg0) {
        String symptomValue = null;
        switch (arg0.getId()) {
            case R.id.stopreason_cancel:
                finish();
                break;

            case R.id.stopreason_submit:
                HiLog.i(TAG, " TextUtils.isEmpty(reason):" + TextUtils.isEmpty(reasonStr) + ", reason:" + reasonStr);


                // Rebuilt from scratch on each press so repeated submits do not pile up. Names go
                // into symptom and codes into symptomValueSb, both in grid order. For example,
                // selecting 胸痛 (position 0) and 头痛 (position 4) gives symptom "胸痛,头痛" and
                // symptomValue "21,1".
                symptom = "";
                StringBuilder symptomValueSb = new StringBuilder();
                for (int i = 0; i < choose.length; i++) {
                    if (choose[i] == 1) {
                        symptom += items.get(i) + ",";
                        symptomValueSb.append(symptomMap.get(items.get(i)));
                        symptomValueSb.append(",");
                    }
                }

                // Strip the trailing comma; with nothing selected, symptom stays empty and
                // symptomValue stays null.
                if (symptom.length() > 0) {
                    symptom = symptom.substring(0, symptom.length() - 1);
                    symptomValue = symptomValueSb.substring(0, symptomValueSb.length() - 1);
                }

                HiLog.i(TAG, " symptom:" + symptom + ", symptomValue:" + symptomValueSb);

                // In required mode a reason must be chosen, but symptoms are optional. The reason
                // and symptom codes are written onto the shared upload record before upLoad reads
                // it.
                if (!canSkip) {
                    if (TextUtils.isEmpty(reasonStr)) {
                        Utils.showToast(SportStopReasonActivity.this, R.string.please_check_stop_reason, 0);
                    } else {
                        BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().setReason(reasonStr);
                        BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().setSymptom(symptomValue);
                        upLoad();
                    }
                } else {
                    //保存跳过原因
                    HttpUtils.getInstance().sixStopReason(new HttpCallBack<HttpResult>() {
                        @Override
                        public void onSuccess(HttpResult httpResult) {
                            // Skip mode closes only once the feedback post succeeds. That post
                            // sends reasonStr, which may still be empty, and the symptom names
                            // rather than their codes.
                            finish();
                        }
                    }, familyId, reasonStr, symptom);
                }

                break;
        }
    }

    /**
     * Sends the shared upload record as the test result. On success it updates the local record
     * with the arguments 1 and 1, broadcasts a refresh action and closes. Does nothing when no
     * network is found.
     */
    private void uploadReport() {
        if (Utils.isNetworkConnected(SportStopReasonActivity.this)) {
            HttpUtils.getInstance().upLoadSixTestResult(new HttpCallBack<HttpResult>() {
                @Override
                public void onSuccess(HttpResult httpResult) {
                    dismissLoadingDialog();
                    //上传成功
                    DBUtil.instance()
                            .updateSixRecord(sixMinuteTestUpload.getFamilyId(), sixMinuteTestUpload.getTestTime(), 1, 1);

                    // The broadcast is wrapped so that a failure to send it still lets the screen
                    // finish.
                    try {
                        HiLog.i(TAG, "收到通知，发送刷新健康助手广播");
                        Intent intent = new Intent("com.renvitia.inticaremr.REFRSASH.MSG");
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        HiLog.i(TAG, " 发送刷新健康助手广播 异常");
                        e.printStackTrace();
                    }
                    finish();
                }
            }, BeanDeliverBO.getInstance().getSixMinuteTestUploadBO());
        }
    }

    /**
     * Continues after the ECG file upload. It stores the returned path and id on the record and
     * saves them, along with the arguments 2 and 1, to the local row keyed by family id and test
     * time. It then puts the record back into BeanDeliverBO and uploads the report.
     */
    HttpCallBack<FileEntyResult> uploadFile = new HttpCallBack<FileEntyResult>() {
        @Override
        public void onSuccess(FileEntyResult fileEntyResult) {
            sixMinuteTestUpload.setEcgFilePath(fileEntyResult.getData().getFilePath());
            sixMinuteTestUpload.setEcgFileId(fileEntyResult.getData().getId());

            DBUtil.instance()
                    .updateSixRecord(sixMinuteTestUpload.getFamilyId(), sixMinuteTestUpload.getTestTime(),
                            sixMinuteTestUpload.getEcgFilePath(), sixMinuteTestUpload.getEcgFileId());
            DBUtil.instance()
                    .updateSixRecord(sixMinuteTestUpload.getFamilyId(), sixMinuteTestUpload.getTestTime(), 2, 1);
            HiLog.i(TAG, "心电文件上传成功");
            BeanDeliverBO.getInstance().setSixMinuteTestUploadBO(sixMinuteTestUpload);
            uploadReport();
        }
    };

    /**
     * Skip mode just closes. With a network, required mode shows a progress dialog. If the record
     * has no server ECG path yet, it uploads the ECG file first and the report follows from that
     * callback; otherwise it goes straight to the report. Without a network, the feedback is saved
     * against this family's test time and the screen closes.
     */
    private void upLoad() {
        if (canSkip) {
            finish();
        } else {
            if (Utils.isNetworkConnected(SportStopReasonActivity.this)) {
                showLoadingDialog(R.string.progress_uploading);
                if (TextUtils.isEmpty(BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getEcgFilePath())) {
                    if (Utils.isNetworkConnected(SportStopReasonActivity.this)) {
                        HttpUtils.getInstance().uploadHealthFile(uploadFile, sixMinuteTestUpload.getEcgLocationFile(), CacheManager.getString("FAMILY_ID", ""));
                    }
                } else {
                    uploadReport();
                }
            } else {
                HiLog.i(TAG, "FEEDBACK:" + reasonStr + "," + symptom);
                // The symptom saved here is read from the record, so it is the code string set on
                // submit, not the names held in symptom.
                DBUtil.instance().updateSixRecordFeedBack(familyId, BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getTestTime(), reasonStr, BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getSymptom());
                finish();
            }
        }
    }

    /**
     * Back is always consumed. It exits through upLoad in skip mode and otherwise only shows the
     * reminder.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canSkip) {
                upLoad();
            } else {
                Utils.showToast(SportStopReasonActivity.this, "请先提交终止原因", 0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
