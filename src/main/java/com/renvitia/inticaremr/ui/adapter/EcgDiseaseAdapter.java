/*
 * Binds a list of detected ECG disease events to list rows. Each row shows the event time, a
 * static ECG strip drawn from the matching entry of the parallel sample list, and text for the
 * disease type loaded from a string-array resource. Data arrives through the four-argument
 * constructor or through updateData, which also refreshes the list. The one-argument constructor
 * leaves every list null, so getCount throws until updateData has run. Tapping a strip opens
 * DetailEcgActivity with the event position and record details taken from the shared
 * ElectrocardioBO.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.ecg.DetailEcgActivity;
import com.renvitia.inticaremr.ui.view.EcgStaticView;

import java.util.Arrays;
import java.util.List;

public class EcgDiseaseAdapter extends BaseAdapter {

    private static final String TAG = EcgDiseaseAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Row data; index i here is paired with index i of ecgMVDataList, both in getView and in
     * drawEcg.
     */
    List<EcgDisease> diseaseList;
    /**
     * One array of sample strings per row; empty and "-" entries are skipped when drawing, and the
     * list size decides which row shows the explanation block.
     */
    List<String[]> ecgMVDataList;
    /**
     * Record-level data, read only when a strip is clicked, to fill the extras for the detail
     * screen.
     */
    ElectrocardioBO electrocardio;

    /**
     * Leaves the lists and the record null until updateData supplies them.
     */
    public EcgDiseaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces all three references together, then asks the list to rebind every visible row.
     */
    public void updateData(List<EcgDisease> diseasearray, List<String[]> ecgMVDataList, ElectrocardioBO electrocardio) {
        this.diseaseList = diseasearray;
        this.ecgMVDataList = ecgMVDataList;
        this.electrocardio = electrocardio;
        notifyDataSetChanged();
    }

    public EcgDiseaseAdapter(Context context, List<EcgDisease> diseasearray, List<String[]> ecgMVDataList, ElectrocardioBO electrocardio) {
        this.mContext = context;
        this.diseaseList = diseasearray;
        this.ecgMVDataList = ecgMVDataList;
        this.electrocardio = electrocardio;
    }

    @Override
    public int getCount() {
        return diseaseList.size();
    }

    @Override
    public Object getItem(int pos) {
        return diseaseList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewhodler = null;
        String[] strings = null;
        // Child views are looked up and cached in a holder only for a newly inflated row. Recycled
        // rows reuse the holder from the tag, so every visibility below has to be set again on
        // each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ecg_listitem_disease, null);
            viewhodler = new ViewHodler();
            viewhodler.ecgView = (EcgStaticView) convertView.findViewById(R.id.disease_ecgView);

            viewhodler.disease_time = (TextView) convertView.findViewById(R.id.disease_happen_time);
            viewhodler.reasonView_tip = (TextView) convertView.findViewById(R.id.disease_reason_content_tip);
            viewhodler.symptomView_tip = (TextView) convertView.findViewById(R.id.disease_symptom_content_tip);
            viewhodler.treatmentView_tip = (TextView) convertView.findViewById(R.id.disease_treatment_content_tip);

            viewhodler.explainView = (TextView) convertView.findViewById(R.id.disease_explain_content);
            viewhodler.reasonView = (TextView) convertView.findViewById(R.id.disease_reason_content);
            viewhodler.symptomView = (TextView) convertView.findViewById(R.id.disease_symptom_content);
            viewhodler.treatmentView = (TextView) convertView.findViewById(R.id.disease_treatment_content);
            viewhodler.adviceView = (TextView) convertView.findViewById(R.id.disease_advice_content);

            viewhodler.explainView_ll = (LinearLayout) convertView.findViewById(R.id.disease_explain_ll);
            viewhodler.adviceView_ll = (LinearLayout) convertView.findViewById(R.id.disease_advice_ll);
            convertView.setTag(viewhodler);
        } else {
            viewhodler = (ViewHodler) convertView.getTag();
        }
        viewhodler.disease_time.setText(diseaseList.get(position).getTime());
        final EcgDisease disease = diseaseList.get(position);
        int diseaseType = disease.getDiseaseType();
        // each disease type maps to a 5-item text array: explain, reason, symptom, treatment, advice
        switch (diseaseType) {
            case 0:
                strings = mContext.getResources().getStringArray(R.array.disease_AT);
                break;
            case 1:
                strings = mContext.getResources().getStringArray(R.array.disease_Brady);
                break;
            case 2:
                strings = mContext.getResources().getStringArray(R.array.disease_Tachy);
                break;
            case 3:
                strings = mContext.getResources().getStringArray(R.array.disease_SPVC);
                break;
            case 4:
                strings = mContext.getResources().getStringArray(R.array.disease_PPVC);
                break;
            case 5:
                strings = mContext.getResources().getStringArray(R.array.disease_AVER);
                break;
            case 6:
                strings = mContext.getResources().getStringArray(R.array.disease_VTachy);
                break;
            case 7:
                strings = mContext.getResources().getStringArray(R.array.disease_SSPC);
                break;
            case 8:
                strings = mContext.getResources().getStringArray(R.array.disease_VB);
                break;
            case 9:
                strings = mContext.getResources().getStringArray(R.array.disease_VT);
                break;
            case 10:
                strings = mContext.getResources().getStringArray(R.array.disease_PSPC);
                break;
            case 11:
                strings = mContext.getResources().getStringArray(R.array.disease_ASER);
                break;
            case 12:
                strings = mContext.getResources().getStringArray(R.array.disease_STachy);
                break;
            case 13:
                strings = mContext.getResources().getStringArray(R.array.disease_SB);
                break;
            case 14:
                strings = mContext.getResources().getStringArray(R.array.disease_ST);
                break;
            case 15:
                strings = mContext.getResources().getStringArray(R.array.disease_LI);
                break;
            case 16://AF
                strings = mContext.getResources().getStringArray(R.array.disease_AF);
                break;
        }
        // Texts are filled only when the array holds exactly five items; otherwise the text views
        // are left as they are. A type outside 0 to 16 leaves strings null. Reason, symptom and
        // treatment stay hidden here in every case.
        if (strings != null && strings.length == 5) {
            viewhodler.explainView.setText(strings[0]);
            viewhodler.reasonView.setText(strings[1]);
            viewhodler.reasonView.setVisibility(View.GONE);
            viewhodler.symptomView.setText(strings[2]);
            viewhodler.symptomView.setVisibility(View.GONE);

            viewhodler.treatmentView.setText(strings[3]);
            viewhodler.treatmentView.setVisibility(View.GONE);
            viewhodler.adviceView.setText(strings[4]);
        }
        // drawEcg picks the sample array by the row index passed as its last argument.
        drawEcg(viewhodler, disease.getPosition(), position);
        int size = ecgMVDataList.size();
        // Only the row at index size-1 of the sample list shows explanation and advice. For
        // example, with 4 sample arrays row 3 shows them, and rows 0 to 2 hide them along with the
        // tips and the reason, symptom and treatment texts.
        if (position + 1 == size) {
            viewhodler.explainView_ll.setVisibility(View.VISIBLE);
            viewhodler.adviceView.setVisibility(View.VISIBLE);
            viewhodler.explainView.setVisibility(View.VISIBLE);
            viewhodler.adviceView.setVisibility(View.VISIBLE);
            viewhodler.adviceView_ll.setVisibility(View.VISIBLE);
        } else {
            viewhodler.explainView_ll.setVisibility(View.GONE);
            viewhodler.adviceView.setVisibility(View.GONE);
            viewhodler.reasonView_tip.setVisibility(View.GONE);
            viewhodler.symptomView_tip.setVisibility(View.GONE);
            viewhodler.treatmentView_tip.setVisibility(View.GONE);
            viewhodler.adviceView_ll.setVisibility(View.GONE);
            viewhodler.explainView.setVisibility(View.GONE);
            viewhodler.reasonView.setVisibility(View.GONE);
            viewhodler.symptomView.setVisibility(View.GONE);
            viewhodler.treatmentView.setVisibility(View.GONE);
        }
        // Runs after the visibility branch, so an unknown disease type hides explanation and
        // advice even on the last row.
        if (null == strings) {
            viewhodler.explainView.setVisibility(View.GONE);
            viewhodler.explainView_ll.setVisibility(View.GONE);
            viewhodler.adviceView.setVisibility(View.GONE);
            viewhodler.adviceView_ll.setVisibility(View.GONE);
        }
        // A fresh listener is set on each bind so that a recycled strip opens the event captured
        // for this row.
        viewhodler.ecgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailEcgActivity.class);
                intent.putExtra(Constant.KEY_DISEASE_VIEW_TYPE, Constant.DISEASE_VIEW_TYPE);
                Bundle bundle = new Bundle();
                // If reading the position fails, only that extra is skipped. The finally block
                // still adds the record file, the average heart rate and the formatted duration,
                // and it starts the activity.
                try {
                    bundle.putInt(Constant.DISEASE_POSITION, disease.getPosition());
                } catch (Exception e) {
                } finally {
                    bundle.putString("filename", electrocardio.getLocationFile());
                    bundle.putInt("average_hr", electrocardio.getAverageHr());
                    bundle.putString("duration_time", Utils.secToTime(electrocardio.getDurationTime()));
                    intent.putExtra(Constant.DISEASE_POSITION_ECG, bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views so that findViewById runs only when a row is inflated.
     */
    class ViewHodler {
        public TextView disease_time;
        public TextView reasonView_tip;
        public TextView symptomView_tip;
        public TextView treatmentView_tip;

        public TextView explainView;
        public TextView reasonView;
        public TextView symptomView;
        public TextView treatmentView;
        public TextView adviceView;
        public EcgStaticView ecgView;
        public LinearLayout explainView_ll;
        public LinearLayout adviceView_ll;
    }

    /**
     * 绘制detailecg
     */
    private void drawEcg(ViewHodler viewhodler, int ecgId, int position) {
        // The strip is sized to the full screen width and 116 dp high. The cast requires the
        // adapter's context to be an Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        viewhodler.ecgView.init(screenWidth, Utils.dp2px(mContext, 116), false);
        // init is called before this check, so a row without samples still has its strip set up,
        // but lastSetImageBitmap is not called for it.
        if (ecgMVDataList == null || ecgMVDataList.size() == 0 || ecgMVDataList.get(position) == null) {
            return;
        }
        HiLog.i(TAG, "Pos:" + position + "  " + Arrays.toString(ecgMVDataList.get(position)));
        // Each non-empty sample other than "-" is parsed as an integer and fed to the strip in
        // order. A bad entry is logged and a toast is shown, then the loop continues, so one array
        // can raise several toasts.
        for (String signStr : ecgMVDataList.get(position)) {
            if (!TextUtils.isEmpty(signStr)) {
                if (!signStr.equals("-")) {
                    try {
                        viewhodler.ecgView.updatePaint(Integer
                                .parseInt(signStr));
                    } catch (Exception e) {
                        HiLog.i(TAG, "Error:" + signStr);
                        e.printStackTrace();
                        Utils.showToast(mContext, R.string.text_ecg_file_error, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
        // Called once, after every sample of the row has been fed.
        viewhodler.ecgView.lastSetImageBitmap();
    }
}
