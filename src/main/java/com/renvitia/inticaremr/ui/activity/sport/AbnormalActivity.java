/*
 * Shows the abnormal findings of one ECG record. The record is taken from BeanDeliverBO, and the
 * header is filled with its summary and the share of heart-rate samples between 55 and 110. The
 * server is then asked for the record's fragments. The callback groups the non-normal fragments by
 * disease name, reads a window of comma-separated samples for each one from the record's local
 * file, and hands the resulting parallel lists to AbnormalAdapter. initialized writes into header
 * and footer views that setupViews creates, so it relies on setupViews having run first. onDestroy
 * clears the shared record.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FindFragmentResult;
import com.renvitia.inticaremr.ui.activity.ecg.DetailEcgActivity;
import com.renvitia.inticaremr.ui.activity.ecg.HrAnalysisXYActivity;
import com.renvitia.inticaremr.ui.adapter.AbnormalAdapter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbnormalActivity extends BaseActivity {

    private static final String TAG = AbnormalActivity.class.getSimpleName();
    private AbnormalAdapter adapter;
    /**
     * One single-entry map per disease name, added in the same loop and order as ecgMVDataList, so
     * index k of both lists describes the same disease.
     */
    private List<Map<String, List<EcgDisease>>> diseaseList;
    /**
     * Groups fragments by disease name. Rows later follow this HashMap's keySet order, not the
     * order the server sent.
     */
    private Map<String, List<EcgDisease>> diseaseMap;
    /**
     * One handle on the record's sample file, shared by every getFilePoints call. Each call seeks
     * and then reads, so calls must not interleave.
     */
    private RandomAccessFile raf;
    /**
     * Optional extra. When it is non-empty, the footer description is hidden from the start.
     */
    private String thirdDoctorSuggestion;
    /**
     * For each diseaseList entry at the same index, one sample array per fragment, or null where
     * reading failed.
     */
    private List<List<String[]>> ecgMVDataList;
    /**
     * Set in initialized. Both click handlers below read it without a null check.
     */
    private ElectrocardioBO electrocardio;
    private TextView sport_measure_time, sport_total_heart_beats, sport_heart_value, sport_heartrate_value, tv_hr_range,
            foot_descrip, wait_deal;
    private LinearLayout foot_content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_abnormal;
    }

    @Override
    protected void setupViews() {
        ((TextView) getView(R.id.title_tv)).setText(R.string.text_abnormal_title);
        getView(R.id.left_layout).setOnClickListener(v -> finish());
        // Extras may be absent. Then thirdDoctorSuggestion stays null, and the footer description
        // stays visible until onSuccess decides.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            thirdDoctorSuggestion = bundle.getString("thirdDoctorSuggestion");
        }

        ListView abnormal_list = (ListView) getView(R.id.abnormal_list);
        adapter = new AbnormalAdapter(getContext());
        abnormal_list.setAdapter(adapter);

        // Header and footer are inflated without a parent and then attached to the list, so they
        // scroll with the disease rows.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.item_abnormal, null);
        sport_measure_time = (TextView) header.findViewById(R.id.sport_measure_time);
        sport_total_heart_beats = (TextView) header.findViewById(R.id.sport_total_heart_beats);
        sport_heart_value = (TextView) header.findViewById(R.id.sport_heart_value);
        sport_heartrate_value = (TextView) header.findViewById(R.id.sport_heartrate_value);
        tv_hr_range = (TextView) header.findViewById(R.id.tv_hr_range);
        abnormal_list.addHeaderView(header);

        View footer = LayoutInflater.from(getContext()).inflate(R.layout.foot_abnormal, null);
        foot_descrip = (TextView) footer.findViewById(R.id.foot_descrip);
        wait_deal = (TextView) footer.findViewById(R.id.wait_deal);
        foot_content = (LinearLayout) footer.findViewById(R.id.foot_content);
        abnormal_list.addFooterView(footer);

        if (!TextUtils.isEmpty(thirdDoctorSuggestion)) {
            foot_descrip.setVisibility(View.GONE);
        }

        // Opens the full ECG view for this record, passing its file name, its average rate and its
        // duration formatted by Utils.secToTime.
        getView(R.id.ecg_heart).setOnClickListener(view -> {
            Bundle ecgBundle = new Bundle();
            ecgBundle.putString("filename", electrocardio.getLocationFile());
            ecgBundle.putInt("average_hr", electrocardio.getAverageHr());
            ecgBundle.putString("duration_time", Utils.secToTime(electrocardio.getDurationTime()));
            startActivity(DetailEcgActivity.class, ecgBundle);
        });

        // Passes the raw comma-separated heart-rate string, together with max, min and average, to
        // the chart screen.
        getView(R.id.iv_tohrline).setOnClickListener(view -> {
            Bundle hrBundle = new Bundle();
            hrBundle.putString("hr_value", electrocardio.getHeartRateValues());
            hrBundle.putInt("max_hr", electrocardio.getMaxHr());
            hrBundle.putInt("min_hr", electrocardio.getMinHr());
            hrBundle.putInt("aver_hr", electrocardio.getAverageHr());
            hrBundle.putString("during_time", Utils.secToTime(electrocardio.getDurationTime()));
            startActivity(HrAnalysisXYActivity.class, hrBundle);
        });
    }

    @Override
    protected void initialized() {
        diseaseMap = new HashMap<>();
        diseaseList = new ArrayList<>();
        ecgMVDataList = new ArrayList<>();
        // Reads the record that the previous screen left in BeanDeliverBO. Every later step,
        // including the request id, depends on it being set.
        electrocardio = BeanDeliverBO.getInstance().getHealthRecord();
        sport_measure_time.setText(electrocardio.getBeginTime());
        sport_total_heart_beats.setText(String.valueOf(electrocardio.getCardiarCount()));
        sport_heart_value.setText(Utils.secToTime(electrocardio.getDurationTime()));
        sport_heartrate_value.setText(String.valueOf(electrocardio.getAverageHr()));
        // Percentage of samples within 55..110 inclusive, using integer division. For example,
        // "60,120,80,50" has 2 of 4 in range, giving 2*100/4 = 50. A null or empty string leaves
        // 0. Each entry must parse as an int, or parseInt throws.
        String rule_heart = electrocardio.getHeartRateValues();
        int num = 0;
        if (rule_heart != null && rule_heart.length() > 0) {
            String[] hr_values = rule_heart.split(",");
            int total = hr_values.length;
            for (int i = 0; i < hr_values.length; i++) {
                int value = Integer.parseInt(hr_values[i]);
                if (value <= 110 && value >= 55) {
                    num++;
                }
            }
            num = num * 100 / total;
        }
        String normal_hr_range_str = mContext.getResources().getString(R.string.normal_hr_range);
        // The percentage, with "%" appended, fills the placeholder in the normal_hr_range format
        // string.
        tv_hr_range.setText(String.format(normal_hr_range_str, num + "%"));
        // The sample file lives under HISTORY_LONG_FILE_PATH, named by the record's location file.
        String filepath = Constant.HISTORY_LONG_FILE_PATH + File.separator + electrocardio.getLocationFile();
        File file2 = new File(filepath);

        try {
            // Opened in "rw" mode, which creates the file if it is absent. If opening fails, raf
            // stays null and getFilePoints returns null for every fragment.
            raf = new RandomAccessFile(file2, "rw");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs when the fragment list arrives. It builds both adapter lists, sets up the footer,
        // and only then updates the adapter.
        HttpCallBack<FindFragmentResult> httpCallBack = new HttpCallBack<FindFragmentResult>() {
            @Override
            public void onSuccess(FindFragmentResult findFragmentData) {
                for (EcgDisease ecgDisease : findFragmentData.getData().getEcgDisease()) {
                    HiLog.i(TAG, ecgDisease.getName());
                    // Skips fragments whose name contains the normal-ECG label. Every other
                    // fragment is appended to the list for its name, and that list is created on
                    // first sight, so repeated names merge into one row.
                    if (!ecgDisease.getName().contains("正常心电图")) {
                        List<EcgDisease> tempList = diseaseMap.get(ecgDisease.getName());
                        if (tempList == null) {
                            tempList = new ArrayList<>();
                            diseaseMap.put(ecgDisease.getName(), tempList);
                        }
                        tempList.add(ecgDisease);
                    }
                }
                // Each disease name yields one diseaseList entry and one list of sample windows,
                // added together so their indexes match. The windows are read from the file right
                // here, inside the callback.
                for (String key : diseaseMap.keySet()) {
                    Map<String, List<EcgDisease>> newMap = new HashMap<>();
                    List<String[]> ecg_MVData = new ArrayList<>();
                    newMap.put(key, diseaseMap.get(key));
                    List<EcgDisease> ecgDiseaseList = diseaseMap.get(key);
                    if (ecgDiseaseList != null) {
                        for (EcgDisease ecgDisease : ecgDiseaseList) {
                            String[] values = getFilePoints(ecgDisease);
                            ecg_MVData.add(values);
                        }
                    }
                    ecgMVDataList.add(ecg_MVData);
                    diseaseList.add(newMap);
                }
                // No abnormal disease left after filtering, so the footer description is hidden.
                if (diseaseList.size() == 0) {
                    foot_descrip.setVisibility(View.GONE);
                }
                // A wait count of zero hides the whole footer content. Otherwise the count is
                // shown followed by the text_abnormal_foot_4 string.
                if (findFragmentData.getData().getWaitDeal() == 0) {
                    foot_content.setVisibility(View.GONE);
                } else {
                    String wait = findFragmentData.getData().getWaitDeal() + getString(R.string.text_abnormal_foot_4);
                    wait_deal.setText(wait);
                }
                adapter.updateData(diseaseList, ecgMVDataList, electrocardio);
            }
        };
        HttpUtils.getInstance().findFragment(httpCallBack, electrocardio.getId());
    }

    // Reads up to 12000 bytes starting 6000 bytes before the fragment's byte offset (position * 6)
    private String[] getFilePoints(EcgDisease ecgDisease) {
        // Without an open file, this fragment's window is stored as null.
        if (raf == null) {
            return null;
        }
        // The start offset is floored at 0. For example, position 5000 gives 30000 - 6000 = 24000,
        // while position 500 gives 3000 - 6000 < 0, so the start is 0.
        int BeginPosition = 0;
        if (ecgDisease.getPosition() * 6 - 6000 > 0) {
            BeginPosition = ecgDisease.getPosition() * 6 - 6000;
        }
        // A failed seek is only logged, and the read below continues from wherever the pointer
        // already was.
        try {
            raf.seek(BeginPosition);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] values;
        try {
            HiLog.i(TAG, "BeginPosition:" + BeginPosition + "  " + raf.length());
            // The full 12000-byte window is read only when it fits: a start of 24000 needs a file
            // length of at least 36000. The bytes are decoded with the platform default charset
            // and split on commas, so the first and last pieces can be partial numbers.
            if ((BeginPosition + 12000) <= raf.length()) {
                values = new byte[12000];
                raf.read(values, 0, 12000);
                return new String(values).split(",");
            } else {
                // Near the end of the file, only the remaining length - start bytes are read. If
                // sizing or reading that fails, the code falls back to the last 9000 bytes of the
                // file.
                try {
                    values = new byte[(int) (raf.length() - BeginPosition)];
                    raf.read(values, 0, (int) (raf.length() - BeginPosition));
                } catch (Exception e) {
                    HiLog.e(TAG, "读取异常：" + (raf.length() - BeginPosition));
                    raf.seek(raf.length() - 9000);
                    values = new byte[9000];
                    raf.read(values, 0, 9000);
                }
                return new String(values).split(",");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both values held in BeanDeliverBO, so any later reader gets null, then swaps in
        // an empty layout.
        BeanDeliverBO.getInstance().setEcgDataList(null);
        BeanDeliverBO.getInstance().setHealthRecord(null);
        setContentView(R.layout.layout_null);
    }
}
