/*
 * Shows the report for one ECG recording. The record comes from the server by id, or from intent
 * or cached JSON when no id is given. initialData fills the summary views, groups disease events
 * by name into two adapter lists and builds advice text. The raw sample file is opened as raf,
 * either from disk or after a zip download, and the click handlers cut windows from it with
 * getFilePoints and pass them through the BeanDeliverBO singleton to viewer screens. When opened
 * after a measurement, the record is uploaded in a chain of calls, or stored in the local database
 * when offline or when any step fails.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.EcgMark;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.bean.FileBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.DButils;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.ElectrocardioAddResult;
import com.renvitia.inticaremr.result.ElectrocardioResult;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.activity.doctor.AgreeDoctortocolActivity;
import com.renvitia.inticaremr.ui.activity.doctor.FirstQuestionActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.MyQuestionActivity;
import com.renvitia.inticaremr.ui.adapter.EcgDiseaseGroupAdapter;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.InScrollListView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lifecycle hooks from BaseActivity drive this screen: setupViews wires views and handlers,
 * initialized loads the record, and onDestroy clears the shared state that the handlers filled.
 */
public class EcgReportActivity extends BaseActivity {
    String TAG = "EcgReportActivity";

    private TextView title_tv, right_tv;
    RelativeLayout ecg_heart, iv_tohrline;
    TextView ecg_heart_value, tv_hr_range;
    TextView tx_advice_show;
    TextView tv_heartrate_value, tv_measure_time, tv_total_heart_beats, tv_during_time;
    /**
     * Server id from the "EcgId" extra; when it is empty, the record is read from an extra or from
     * the cache instead of being fetched.
     */
    private String EcgId;
    /**
     * The record on screen; every click handler dereferences it without a check, so it has to be
     * assigned before any tap is handled.
     */
    private ElectrocardioBO electrocardio;
    private Gson gson;
    /**
     * String array last loaded by completeAdvice; only its fifth entry is used.
     */
    private String[] diseaseArray;
    /**
     * Disease names from R.array.disease; initialData compares grouped event names against fixed
     * indices of this array to choose a list and an advice text.
     */
    private String[] disease;
    private EcgDiseaseGroupAdapter diseaseAdapter;
    private EcgDiseaseGroupAdapter douxingAdapter;
    /**
     * One single-key map per disease name, in adapter row order, so a row index i from the click
     * listener selects disease_items.get(i).
     */
    private List<Map<String, List<EcgDisease>>> disease_items;
    private List<Map<String, List<EcgDisease>>> douxing_items;
    /**
     * Shared buffer of sample windows, reused by every handler and cleared before each fill.
     */
    private List<String[]> ecgDataList;
    private InScrollListView list_expand_not_normal;
    private InScrollListView list_expand_douxing;
    TextView tv_disease_num, tv_douxing_num;
    LinearLayout layout_mark;
    TextView ecg_mark_count;
    LinearLayout suspect_layout;
    TextView suspect_count;
    LinearLayout doctor_sure;
    TextView doctor_name;
    /**
     * Total number of events, not names, in each group; added up in initialData and shown as text.
     */
    private int disease_count;
    private int douxing_count;
    /**
     * Destination of the downloaded zip, named after the local file with ".zip" added.
     */
    private File recordFile;
    private File downfile;
    /**
     * Target path of the unzipped sample file; it is only set on the server branch, before the
     * download starts.
     */
    private String path;
    /**
     * Opened by initFile in "rw" mode; while it is null, both getFilePoints overloads return null.
     */
    private RandomAccessFile raf;
    private List<EcgDisease> suspectList;
    private File seaveFile_1;
    private File seaveFile_2;
    /**
     * Read from the "IS_MAIN" cache key with a default of true; when false, the ask-doctor button
     * only shows a dialog.
     */
    boolean isMainfamily;
    /**
     * Half the window size in bytes: getFilePoints reads up to readLength * 2 = 15000 bytes,
     * starting 7500 bytes before an event's offset.
     */
    private int readLength = 7500;
    /**
     * Set to true when the server flag equals "F"; this chooses between starting a new question
     * and opening the question list.
     */
    private boolean flag = true;
    /**
     * Built up by completeAdvice while initialData runs, and shown only when the record has no
     * opinion of its own.
     */
    private String healthAdvice = "";

    @BindView(R.id.iv_ai_screen_label)
    ImageView ivAiScreenLabel;
    @BindView(R.id.rl_ai_screen)
    RelativeLayout rlAiScreen;
    @BindView(R.id.tv_ai_screen_hint)
    TextView tvAiScreenHint;

    @Override
    protected void setupViews() {
        // Binds the three @BindView fields; screenRlVisible relies on them being bound.
        ButterKnife.bind(this);
        title_tv = getView(R.id.title_tv);
        title_tv.setText(R.string.title_ecg_report);
        right_tv = getView(R.id.right_tv);
        right_tv.setText(R.string.text_ask_doctor);
        mContext = this;
        tv_measure_time = getView(R.id.tv_measure_time);
        tv_during_time = getView(R.id.tv_during_time);
        tv_total_heart_beats = getView(R.id.tv_total_heart_beats);
        tv_heartrate_value = getView(R.id.tv_heartrate_value);

        ecg_heart_value = getView(R.id.ecg_heart_value);
        tv_hr_range = getView(R.id.tv_hr_range);
        tx_advice_show = getView(R.id.tx_advice_show);
        ecg_heart = getView(R.id.ecg_heart);
        iv_tohrline = getView(R.id.iv_tohrline);
        list_expand_not_normal = getView(R.id.list_expand_not_normal);
        list_expand_douxing = getView(R.id.list_expand_douxing);
        tv_disease_num = getView(R.id.tv_disease_num);
        tv_douxing_num = getView(R.id.tv_douxing_num);
        layout_mark = getView(R.id.layout_mark);
        ecg_mark_count = getView(R.id.ecg_mark_count);
        suspect_layout = getView(R.id.suspect_layout);
        suspect_count = getView(R.id.suspect_count);
        doctor_sure = getView(R.id.doctor_sure);
        doctor_name = getView(R.id.label_doctor_name);

        // When this screen was opened right after a measurement (the "measure" extra), going back
        // starts EcgPageActivity again before finishing.
        getView(R.id.left_layout).setOnClickListener(view -> {

            if (getIntent().getBooleanExtra("measure", false)) {
                startActivity(EcgPageActivity.class);
            }
            finish();
        });

        // The ask-doctor flow: non-main users get a notice dialog, offline users get a toast, and
        // first-time users go to the agreement screen before any question screen.
        getView(R.id.right_layout).setOnClickListener(view -> {
            if (isMainfamily) {
                if (Utils.isNetworkConnected(mContext)) {
                    // The key has the cached UID appended, so each user keeps a separate
                    // first-entry flag, and a missing flag counts as a first entry.
                    boolean isFirstEntry = CacheManager.getBoolean("first_entry_authorization" + CacheManager.getString("UID", ""), true);
                    if (isFirstEntry) {
                        startActivity(AgreeDoctortocolActivity.class);

                    } else {
                        if (flag) {
                            Intent intent = new Intent(this, FirstQuestionActivity.class);
                            // Passes the record's id and begin time, so the question is tied to
                            // this recording.
                            intent.putExtra("ecgId", electrocardio.getId());
                            intent.putExtra("ecgdate", electrocardio.getBeginTime());
                            Log.i(TAG, "onClick: " + electrocardio.toString());
                            startActivity(intent);
                        } else {
                            startActivity(MyQuestionActivity.class);
                        }
                    }
                } else {
                    Utils.showToast(mContext, R.string.tip_network_unavailable, 0);
                }
            } else {
                CustomDialog dialog = new CustomDialog(mContext, 0, 0, R.layout.dialog_not_mainuser_sport);
                dialog.show();
                dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(view1 -> {
                    dialog.dismiss();
                });
            }

        });

        // Needs a server file path; for each mark it reads one sample window, then hands both the
        // marks and the windows to BeanDeliverBO before the viewer starts.
        layout_mark.setOnClickListener(view -> {//标记列表
            if (TextUtils.isEmpty(electrocardio.getEcgFilePath())) {
                Utils.showToast(mContext, R.string.text_file_null, 0);
            } else {
                ecgDataList.clear();
                BeanDeliverBO.getInstance().setMarkList(electrocardio.getEcgMark());
                for (EcgMark e : electrocardio.getEcgMark()) {
                    // Returns null when raf is not open yet, for example while the download is
                    // still running, and that null is added to the list.
                    String[] disp = getFilePoints(e);
                    ecgDataList.add(disp);
                }
                BeanDeliverBO.getInstance().setEcgDataList(ecgDataList);
                startActivity(EcgMarkViewActivity.class);
            }

        });

        // DetailEcgActivity gets the local file name, not a path, together with the average rate
        // and a formatted duration.
        ecg_heart.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            Log.i("ecg_data_jason", "onClick: ------ durationTime = " + electrocardio.getDurationTime());
            Log.i("ecg_data_jason", "onClick: " + electrocardio.toString());
            bundle.putString("filename", electrocardio.getLocationFile());
            bundle.putInt("average_hr", electrocardio.getAverageHr());
            bundle.putString("duration_time", Utils.secToTime(electrocardio.getDurationTime()));
            startActivity(DetailEcgActivity.class, bundle);
        });

        // Hands the raw comma-separated heart-rate string and its extremes to the trend screen.
        iv_tohrline.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("hr_value", electrocardio.getHeartRateValues());
            bundle.putInt("max_hr", electrocardio.getMaxHr());
            bundle.putInt("min_hr", electrocardio.getMinHr());
            bundle.putInt("aver_hr", electrocardio.getAverageHr());
            bundle.putString("during_time", Utils.secToTime(electrocardio.getDurationTime()));
            startActivity(HrAnalysisXYActivity.class, bundle);
        });
        // Each item holds exactly one key, so the outer loop runs once and setEcgDataList is
        // called once after all windows of that disease are read.
        list_expand_not_normal.setOnItemClickListener((view, view1, i, l) -> {
            if (TextUtils.isEmpty(electrocardio.getEcgFilePath())) {
                Log.d("UUUUU", "electrocardio.getEcgFilePath()");
                Utils.showToast(mContext, R.string.text_file_null, 0);
            } else {
                ecgDataList.clear();
                BeanDeliverBO.getInstance().setDiseaseList(disease_items.get(i));
                for (String d : disease_items.get(i).keySet()) {
                    for (EcgDisease ed : disease_items.get(i).get(d)) {
                        String[] disp = getFilePoints(ed);
                        ecgDataList.add(disp);
                    }
                    BeanDeliverBO.getInstance().setEcgDataList(ecgDataList);
                }
                startActivity(EcgDiseaseViewActivity.class);
            }
        });
        // The same flow as the list above, but for the rows in douxing_items.
        list_expand_douxing.setOnItemClickListener((view, view1, i, l) -> {
            if (TextUtils.isEmpty(electrocardio.getEcgFilePath())) {
                Utils.showToast(mContext, R.string.text_file_null, 0);
            } else {
                ecgDataList.clear();
                BeanDeliverBO.getInstance().setDiseaseList(douxing_items.get(i));
                for (String d : douxing_items.get(i).keySet()) {
                    for (EcgDisease ed : douxing_items.get(i).get(d)) {
                        String[] disp = getFilePoints(ed);
                        ecgDataList.add(disp);
                    }
                    BeanDeliverBO.getInstance().setEcgDataList(ecgDataList);
                }
                startActivity(EcgDiseaseViewActivity.class);
            }
        });

        suspect_layout.setOnClickListener(view -> {
            if (TextUtils.isEmpty(electrocardio.getEcgFilePath())) {
                Utils.showToast(mContext, R.string.text_file_null, 0);
            } else {
                // Like the other handlers, this one clears ecgDataList first, so repeated taps do
                // not keep appending windows.
                ecgDataList.clear();
                BeanDeliverBO.getInstance().setEcgDiseaseList(electrocardio.getSuspectList());
                for (EcgDisease ed : electrocardio.getSuspectList()) {
                    String[] disp = getFilePoints(ed);
                    ecgDataList.add(disp);
                }
                BeanDeliverBO.getInstance().setEcgDataList(ecgDataList);
                startActivity(SubmitDoctorActivity.class);
            }
        });

        // Listens for connectivity changes so the no-network warning can be hidden; the receiver
        // is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initialized() {

        EcgId = getIntent().getStringExtra("EcgId");
        Log.d("EEEE", "EcgID:" + EcgId);
        disease = getResources().getStringArray(R.array.disease);
        gson = new Gson();
        // A missing "IS_MAIN" value treats the user as the main family member.
        isMainfamily = CacheManager.getBoolean("IS_MAIN", true);
        disease_items = new ArrayList<>();
        douxing_items = new ArrayList<>();
        ecgDataList = new ArrayList<>();
        suspectList = new ArrayList<>();
        diseaseAdapter = new EcgDiseaseGroupAdapter(EcgReportActivity.this);
        douxingAdapter = new EcgDiseaseGroupAdapter(EcgReportActivity.this);
        // Adapters are attached while empty; initialData later hands them their data with setData.
        list_expand_not_normal.setAdapter(diseaseAdapter);
        list_expand_douxing.setAdapter(douxingAdapter);

        if (!TextUtils.isEmpty(EcgId)) {

            showLoadingDialog();
            HttpUtils.getInstance().getEcgDetail(new HttpCallBack<ElectrocardioResult>() {
                @Override
                public void onSuccess(ElectrocardioResult data) {
                    dismissLoadingDialog();
                    // The server response does not carry the id in use, so it is set from the
                    // request id; handlers and the question intent read it back.
                    electrocardio = data.getData();
                    electrocardio.setId(EcgId);
                    // getFlag must not be null here; "F" keeps flag true and any other value sets
                    // it to false.
                    flag = electrocardio.getFlag().equals("F");
                    // Without a server file path only a toast is shown and raf stays null, but the
                    // summary is still filled in below.
                    if (TextUtils.isEmpty(electrocardio.getEcgFilePath())) {
                        Utils.showToast(mContext, R.string.text_file_null, 0);
                    } else {
                        path = Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile();
                        File file = new File(path);
                        // A non-empty local copy is opened directly; a missing or zero-length one
                        // is downloaded as a zip and unzipped to path.
                        if (file.exists() && file.length() != 0) {
                            initFile();
                        } else {
                            // mkdir makes a single level, so each folder is created on its own
                            // when it is missing.
                            seaveFile_1 = new File(Constant.SOFT_PATH);
                            if (!seaveFile_1.exists()) {
                                seaveFile_1.mkdir();
                            }
                            seaveFile_2 = new File(Constant.HISTORY_LONG_FILE_PATH);
                            if (!seaveFile_2.exists()) {
                                seaveFile_2.mkdir();
                            }
                            recordFile = new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile() + ".zip");
                            showLoadingDialog(R.string.string_download_ecgfile);
                            // The download completes in responseBodyCallback, which writes
                            // recordFile, unzips it into path and then calls initFile.
                            HttpUtils.getFile(responseBodyCallback, electrocardio.getEcgFilePath());
                        }
                    }
                    // Runs at once, without waiting for the download, so the summary shows while
                    // the sample file is still arriving.
                    initialData();
                }
            }, EcgId);
        } else {
            if (getIntent().getBooleanExtra("isOfflineData", false)) {
                // An offline record arrives as JSON in the "EcgContent" extra; otherwise the JSON
                // cached under "ECG" by an earlier initialData call is used.
                electrocardio = gson.fromJson(getIntent().getStringExtra("EcgContent"), ElectrocardioBO.class);
            } else {
                electrocardio = gson.fromJson(CacheManager.getString("ECG", ""), ElectrocardioBO.class);
            }
            initialData();
            // On this branch the local file is expected to be on disk already, so it is opened
            // without a download.
            initFile();

        }

    }

    /**
     * RandomAccessFile in "rw" mode creates the file when it is missing; if opening fails, the
     * trace is printed and raf keeps its old value.
     */
    private void initFile() {
        String path = Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile();
        File file = new File(path);
        try {
            raf = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void initialData() {
        if (electrocardio != null) {

            // Caches the record as JSON under "ECG"; initialized reads this back when no id or
            // offline extra is given, and onDestroy resets it.
            CacheManager.addCache(new String[]{"ECG"}, new Object[]{gson.toJson(electrocardio)});
            String heartRate = electrocardio.getHeartRateValues();
            // Empty tokens are skipped but still counted in sum. For "60,120,,70": sum is 4, the
            // normal values are 60 and 70, so the percent is 2 * 100 / 4 = 50.
            String[] heartarray = heartRate.split(",");
            int sum = heartarray.length;
            HiLog.i(TAG, "心率：" + heartRate + ",sum:" + sum + ",");
            int normal = 0;
            for (String str : heartarray) {
                if (TextUtils.isEmpty(str)) {

                } else {
                    int hr = Integer.parseInt(str);
                    // A rate from 55 to 110, both ends included, counts as normal.
                    if (hr > 110 || hr < 55) {
                    } else {
                        normal++;
                    }
                }
            }
            HiLog.i(TAG, "心率：normal" + normal);
            // split always returns at least one element, so sum is never zero; an empty string
            // gives sum 1 and 0%. Integer division truncates, so 2 of 3 gives 66.
            int percent = normal * 100 / sum;

            String hr_range = mContext.getResources().getString(R.string.normal_hr_range);
            tv_hr_range.setText(String.format(hr_range, percent + "%"));
            tv_heartrate_value.setText(String.valueOf(electrocardio.getAverageHr()));
            tv_during_time.setText(Utils.secToTime(electrocardio.getDurationTime()));
            tv_measure_time.setText(electrocardio.getBeginTime());
            ecg_heart_value.setText(Utils.secToTime(electrocardio.getDurationTime()));
            tv_total_heart_beats.setText(String.valueOf(electrocardio.getCardiarCount()));

            //对异常数据归类
            Map<String, List<EcgDisease>> map = new HashMap<>();
            // Groups events by name in input order, so each name maps to the list of all its
            // events.
            for (EcgDisease ecgDisease : electrocardio.getEcgDisease()) {
                List<EcgDisease> temp = map.get(ecgDisease.getName());
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                if (temp.size() > 0) {
                    temp = map.get(ecgDisease.getName());
                }
                temp.add(ecgDisease);
                map.put(ecgDisease.getName(), temp);
            }

            //拼接医生建议
            for (String d : map.keySet()) {
                Map<String, List<EcgDisease>> item = new HashMap<>();
                item.put(d, map.get(d));
                // Names matching disease[0], [1] or [2] go to the douxing list, disease[19] goes
                // to neither list, and every other name goes to the disease list.
                if (d.equals(disease[0]) || d.equals(disease[1]) || d.equals(disease[2])) {
                    douxing_items.add(item);
                    douxing_count += map.get(d).size();
                } else if (!d.equals(disease[19])) {
                    disease_items.add(item);
                    disease_count += map.get(d).size();
                }
                // Advice texts are only collected when the record has no opinion; names for
                // disease[6] and for indices above 16 add none.
                if (TextUtils.isEmpty(electrocardio.getOpinion())) {
                    if (d.equals(disease[0])) {
                        completeAdvice(R.array.disease_AT);
                    }
                    if (d.equals(disease[1])) {
                        completeAdvice(R.array.disease_Brady);
                    }
                    if (d.equals(disease[2])) {
                        completeAdvice(R.array.disease_Tachy);
                    }
                    if (d.equals(disease[3])) {
                        completeAdvice(R.array.disease_LI);
                    }
                    if (d.equals(disease[4])) {
                        completeAdvice(R.array.disease_SPVC);
                    }
                    if (d.equals(disease[5])) {
                        completeAdvice(R.array.disease_VB);
                    }
                    if (d.equals(disease[7])) {
                        completeAdvice(R.array.disease_VT);
                    }
                    if (d.equals(disease[8])) {
                        completeAdvice(R.array.disease_PPVC);
                    }
                    if (d.equals(disease[9])) {
                        completeAdvice(R.array.disease_VTachy);
                    }
                    if (d.equals(disease[10])) {
                        completeAdvice(R.array.disease_AVER);
                    }
                    if (d.equals(disease[11])) {
                        completeAdvice(R.array.disease_SSPC);
                    }
                    if (d.equals(disease[12])) {
                        completeAdvice(R.array.disease_SB);
                    }
                    if (d.equals(disease[13])) {
                        completeAdvice(R.array.disease_ST);
                    }
                    if (d.equals(disease[14])) {
                        completeAdvice(R.array.disease_PSPC);
                    }
                    if (d.equals(disease[15])) {
                        completeAdvice(R.array.disease_STachy);
                    }
                    if (d.equals(disease[16])) {
                        completeAdvice(R.array.disease_AF);
                    }
                }
            }
            diseaseAdapter.setElectrocardioBO(electrocardio);
            diseaseAdapter.setData(disease_items);
            Log.d("EEEE", "items:" + disease_items.toString());
            douxingAdapter.setData(douxing_items);
            screenRlVisible();
            tv_douxing_num.setText("" + douxing_count);
            tv_disease_num.setText("" + disease_count);
            // A reply flag of "T" switches the header image and the label to the doctor-advice
            // form.
            if (TextUtils.equals(electrocardio.getReplyFlag(), "T")) {
                getView(R.id.iv_doctor_header).setBackgroundResource(R.mipmap.ic_renvitia_doctor);
                doctor_name.setText(R.string.label_doctor_advice);
            }

            // getEcgMark must not be null; the mark row stays in its layout state unless there is
            // at least one mark.
            if (electrocardio.getEcgMark().size() > 0) {
                layout_mark.setVisibility(View.VISIBLE);
                ecg_mark_count.setText(electrocardio.getEcgMark().size() + getString(R.string.trend_tip_times_unit));
            }
            if (electrocardio.getSuspectList() != null) {
                suspect_count.setText(String.valueOf(electrocardio.getSuspectList().size()));
            }
            // A stored opinion takes priority over the generated advice; if both are empty, the
            // text view keeps its layout text.
            if (!TextUtils.isEmpty(electrocardio.getOpinion())) {
                tx_advice_show.setText(electrocardio.getOpinion());
            } else if (!TextUtils.isEmpty(healthAdvice)) {
                tx_advice_show.setText(healthAdvice);
            }

            if (getIntent().getBooleanExtra("measure", false)) {

                // Fills profile fields from the cache, with defaults for missing values, so the
                // uploaded or saved record carries them.
                electrocardio.setBirthday(CacheManager.getString("BIRTH", ""));
                electrocardio.setSex(CacheManager.getString("SEX", "M"));
                electrocardio.setWeight(CacheManager.getString("WEIGHT", "0"));
                electrocardio.setHeight(CacheManager.getString("HEIGHT", "0"));
                // Stores the advice text on screen as the opinion, so a generated advice text is
                // kept with the record.
                electrocardio.setOpinion(tx_advice_show.getText().toString());

                // 如果当前网络没有连接
                if (!(Utils.isMobileConnected(mContext) ||
                        (Utils.isWifiConnected(mContext) && Utils.isNetworkOnline()))) {
                    getView(R.id.waring_no_network).setVisibility(View.VISIBLE);
                    seaveFile();

                } else {//接口调用 上传报告

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "run: " + electrocardio.getOnFlagLocationFile());
                            Log.i(TAG, "run: " + electrocardio.getLocationFile());

                            // Shows the screening area and starts the upload chain that ends with
                            // ecdAdd and a detail refetch.
                            rlAiScreen.setVisibility(View.VISIBLE);
                            uploadFiles();
                        }
                    }).run();
                }
            } else {
                // For a record that was only viewed, nothing is uploaded; only the warning is
                // shown, and the receiver hides it once a network is back.
                if (!Utils.isNetworkConnected(mContext)) {
                    getView(R.id.waring_no_network).setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Called from initialData and again after the AF fields are refetched. A null afFlag shows the
     * area without changing the label or hint, "F" shows both with the screening hint, and any
     * other value hides both and sets the completed hint.
     */
    private void screenRlVisible() {
        if (electrocardio.getAfFlag() == null) {
            rlAiScreen.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.equals("F", electrocardio.getAfFlag())) {
                ivAiScreenLabel.setVisibility(View.VISIBLE);
                rlAiScreen.setVisibility(View.VISIBLE);
                tvAiScreenHint.setText(R.string.str_ai_screen);
            } else {
                rlAiScreen.setVisibility(View.GONE);
                ivAiScreenLabel.setVisibility(View.GONE);
                tvAiScreenHint.setText(R.string.str_screen_complete);
            }
        }

    }

    /**
     * 先上传线上的合并后文件，成功后再上传本地文件
     */
    private void uploadFiles() {

        // The first upload posts getOnFlagLocationFile; only when it succeeds is the second upload
        // of getLocationFile started, with uploadFile as its callback.
        HttpUtils.getInstance().uploadHealthFile(new retrofit2.Callback<FileEntyResult>() {
            @Override
            public void onResponse(Call<FileEntyResult> call, Response<FileEntyResult> response) {
                if (response.isSuccessful()) {
                    // A successful response is expected to have a body with data; its id and path
                    // are kept on the record.
                    FileBO bo = response.body().getData();
                    electrocardio.setOnFlagFileId(bo.getId());
                    electrocardio.setOnFlagFilePath(bo.getFilePath());

                    // Both uploads send the family id cached under "FAMILY_ID", with an empty
                    // default.
                    HttpUtils.getInstance().uploadHealthFile(uploadFile, electrocardio.getLocationFile(), CacheManager.getString("FAMILY_ID", ""));
                } else {
                    seaveFile();
                }
            }

            @Override
            public void onFailure(Call<FileEntyResult> call, Throwable t) {
                // A transport failure on the first upload saves the record locally, just like an
                // HTTP error.
                seaveFile();
            }
        }, electrocardio.getOnFlagLocationFile(), CacheManager.getString("FAMILY_ID", ""));
        String path = Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getOnFlagLocationFile();
        File file = new File(path);

    }

    /**
     * Finishes the upload chain. Code 0 stores the file path and id, updates the duration, creates
     * the record with ecdAdd, and then fetches its details to merge in the AF fields. Any other
     * code, HTTP error or failure saves the record locally.
     */
    retrofit2.Callback<FileEntyResult> uploadFile = new retrofit2.Callback<FileEntyResult>() {
        @Override
        public void onResponse(Call<FileEntyResult> call, Response<FileEntyResult> response) {

            if (response.isSuccessful()) {
                if (response.body().getCode() == 0) {
                    FileBO fileBO = response.body().getData();
                    electrocardio.setEcgFilePath(fileBO.getFilePath());
                    electrocardio.setEcgFileId(fileBO.getId());
                    int available = 0;
                    try {
                        // An IOException leaves available at 0, and the duration is then not changed.
                        FileInputStream fileInputStream = new FileInputStream(new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile()));
                        // available() on a freshly opened file stream is used as the file size in
                        // bytes.
                        available = fileInputStream.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // An empty file also leaves the duration unchanged. A 4,500,000-byte file
                    // gives 4,500,000 / 6 / 250 = 3000; integer division drops any remainder.
                    if (available > 0) {
                            int duration = available / 6 / 250;
                            electrocardio.setDurationTime(duration);
                    }

                    HttpUtils.getInstance().ecdAdd(new HttpCallBack<ElectrocardioAddResult>() {
                        @Override
                        public void onSuccess(ElectrocardioAddResult addResult) {
                            // The new server id replaces the local one, and the detail request
                            // uses it.
                            electrocardio.setId(addResult.getData().getElectrocardioId());
                            HttpUtils.getInstance().getEcgDetail(new HttpCallBack<ElectrocardioResult>() {
                                @Override
                                public void onSuccess(ElectrocardioResult electrocardioResult) {
                                    ElectrocardioBO result = electrocardioResult.getData();
                                    // Only the AF-related fields are copied from the fetched
                                    // record; every other local field is left as it was.
                                    electrocardio.setAfFlag(result.getAfFlag());
                                    electrocardio.setDayTimeAfBurden(result.getDayTimeAfBurden());
                                    electrocardio.setNightTimeAfBurden(result.getNightTimeAfBurden());
                                    electrocardio.setLongestAf(result.getLongestAf());
                                    screenRlVisible();
                                }
                            }, electrocardio.getId());
                        }
                    }, electrocardio);
                }else {
//                    不成功的情况任然保存文件
                    seaveFile();
                }
            }else {
//                不成功的情况任然保存文件
                seaveFile();
            }
        }

        @Override
        public void onFailure(Call<FileEntyResult> call, Throwable t) {
            seaveFile();
        }
    };

    /**
     * Stores the whole record as JSON in a new database row whose id is the current time in
     * milliseconds; this covers every failure path of the upload chain.
     */
    private void seaveFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ElectrocardioDB electrocardioDB = new ElectrocardioDB();
                electrocardioDB.setId(System.currentTimeMillis());
                String content = gson.toJson(electrocardio);
                electrocardioDB.setEcgContent(content);
                Log.i(TAG, "run: 保存到数据库中心电记录" + content);
                DButils.getInstance().insertEcg(electrocardioDB);
            }
        }).run();
    }

    /**
     * Handles the zip download started in initialized; the dialog is dismissed first on both
     * outcomes.
     */
    retrofit2.Callback<ResponseBody> responseBodyCallback = new retrofit2.Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            dismissLoadingDialog();
            if (response.isSuccessful()) {
                // Writes the body to recordFile, then unzips it to path, the file name that
                // initFile later opens.
                HttpUtils.writeResponseBodyToDisk(response.body(), recordFile);
                boolean unzipSuccess = true;
                try {
                    unzipSuccess = FileTool.unzip(Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile() + ".zip", path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downfile = new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile() + ".zip");
                // A zero-length zip is reported as "no ECG file" before the unzip result is
                // checked.
                if (downfile.length() == 0) {
                    Utils.showToast(mContext, R.string.healthrecord_no_ecgfile, 0);
                } else if (!unzipSuccess) {
                    Utils.removeDialog(mContext);
                    Utils.showToast(mContext, R.string.file_unzip_failed, 0);
                } else {
                    // Opening raf here makes the windows readable for the click handlers.
                    initFile();
                }

            } else {
                Utils.showToast(mContext, getResources().getString(R.string.string_download_failed), 0);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            dismissLoadingDialog();
            Utils.showToast(mContext, getResources().getString(R.string.string_download_failed), 0);
        }
    };

    /**
     * Appends entry index 4 of the given array to healthAdvice, so that each piece starts on a new
     * line. Adding "Rest." to "" gives "\nRest.". The array needs at least five entries, and entry
     * 4 must not be empty, or subSequence throws.
     */
    private void completeAdvice(int array) {
        diseaseArray = mContext.getResources().getStringArray(array);
        if (diseaseArray[4].subSequence(0, 1).equals("\n")) {
            healthAdvice += diseaseArray[4];
        } else {
            healthAdvice += "\n" + diseaseArray[4];
        }
    }


    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive action = " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (Utils.isNetworkConnected(mContext)) {
                    getView(R.id.waring_no_network).setVisibility(View.GONE);
                }
            }

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg_report;
    }

    /**
     * Resets the "ECG" cache to "" and clears the three singleton lists, so a later screen does
     * not read this report's data; unregistering pairs with the registration in setupViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheManager.addCache(new String[]{"ECG"}, new Object[]{""});
        BeanDeliverBO.getInstance().setEcgDataList(null);
        BeanDeliverBO.getInstance().setDiseaseList(null);
        BeanDeliverBO.getInstance().setMarkList(null);
        setContentView(R.layout.layout_null);
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Reads a window around a mark. start is position * 6 - 7500, but never below 0, and up to
     * 15000 bytes are read from there. Position 5000 gives bytes 22500 to 37500; position 1000
     * gives 0 to 15000. Near the end of the file only the rest is read; a start past the end makes
     * the size negative, and the catch then reads the last 9000 bytes. The bytes are decoded with
     * the default charset and split on commas.
     */
    private String[] getFilePoints(EcgMark ecgMark) {
        int start = 0;
        if (raf == null) {
            return null;
        }
        // position * 6 is used as the byte offset of the event in the sample file.
        if (ecgMark.getPosition() * 6 - readLength > 0) {
            start = ecgMark.getPosition() * 6 - readLength;
        }
        try {
            raf.seek(start);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // When the file is 30000 bytes and start is 22500, 37500 is too far, so this branch
            // reads the last 7500 bytes.
            if (start + readLength * 2 <= raf.length()) {
                byte[] buffer = new byte[readLength * 2];
                raf.read(buffer, 0, readLength * 2);
                return new String(buffer).split(",");
            } else {
                byte[] buffer;
                try {
                    buffer = new byte[(int) (raf.length() - start)];
                    raf.read(buffer, 0, (int) (raf.length() - start));
                } catch (Exception e) {
                    raf.seek(raf.length() - 9000);
                    buffer = new byte[9000];
                    raf.read(buffer, 0, 9000);
                }
                return new String(buffer).split(",");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same window arithmetic as the mark overload, applied to a disease event's position. A
     * position of 5000 gives start 22500 and a 15000-byte read when the file is long enough.
     */
    private String[] getFilePoints(EcgDisease ecgDisease) {
        int start = 0;
        if (raf == null) {
            return null;
        }
        if (ecgDisease.getPosition() * 6 - readLength > 0) {
            start = ecgDisease.getPosition() * 6 - readLength;
        }
        try {
            raf.seek(start);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (start + readLength * 2 <= raf.length()) {
                byte[] buffer = new byte[readLength * 2];
                raf.read(buffer, 0, readLength * 2);
                return new String(buffer).split(",");
            } else {
                byte[] buffer;
                try {
                    buffer = new byte[(int) (raf.length() - start)];
                    raf.read(buffer, 0, (int) (raf.length() - start));
                } catch (Exception e) {
                    // Reached when raf.length() - start is negative, or when the read fails; this
                    // assumes the file has at least 9000 bytes.
                    raf.seek(raf.length() - 9000);
                    buffer = new byte[9000];
                    raf.read(buffer, 0, 9000);
                }
                return new String(buffer).split(",");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Mirrors the title-bar back button: after a measurement it returns to EcgPageActivity, and
     * then it finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getIntent().getBooleanExtra("measure", false)) {
            startActivity(EcgPageActivity.class);
        }
        finish();
    }
}
