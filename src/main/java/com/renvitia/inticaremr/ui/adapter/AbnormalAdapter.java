/*
 * Builds the rows of a list of abnormal findings from an ECG report. Each row is a map from a
 * finding name to its EcgDisease entries and gets a nested ListView backed by an
 * EcgDiseaseAdapter. updateData swaps in the finding maps, the waveform data and the record
 * together, then refreshes the list. Row i of the findings pairs with entry i of the waveform
 * list.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 监测报告异常结果
 */
public class AbnormalAdapter extends BaseAdapter {
    private static final String TAG = AbnormalAdapter.class.getSimpleName();
    private Context mContext;
    private ElectrocardioBO hRecord;
    /**
     * Indexed by the same position as diseaseList, so it needs at least as many entries.
     */
    private List<List<String[]>> ecgMVDataList;
    private List<Map<String, List<EcgDisease>>> diseaseList;
    protected LayoutInflater inflater;

    public AbnormalAdapter(Context mContext) {
        this.mContext = mContext;
        inflater= LayoutInflater.from(mContext);
        // An empty list makes getCount return 0 before updateData, so getView does not run while
        // the other fields are null.
        diseaseList = new ArrayList<Map<String, List<EcgDisease>>>();

    }

    /**
     * The lists are stored as given; the caller must not change them afterwards without calling
     * this again.
     */
    public void updateData(List<Map<String, List<EcgDisease>>> diseaseList,  List<List<String[]>> ecgMVDataList, ElectrocardioBO hRecord) {
        this.diseaseList = diseaseList;
        this.ecgMVDataList = ecgMVDataList;
        this.hRecord = hRecord;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return diseaseList.size();
    }

    @Override
    public Object getItem(int position) {
        return diseaseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
        // inflated view.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_abnormal, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Each key overwrites the same views, so a map with several keys shows only the last one
        // iterated.
        for (String key: diseaseList.get(position).keySet()) {
            holder.ecg_analysis_list_title.setText(key);
            // Cleared first so a recycled row does not keep the label from another finding.
            holder.detail_diseaselist_suspect.setText("");
            for (EcgDisease disease: diseaseList.get(position).get(key)) {
                // The possible-result label appears when any entry has ensure null or "0"; entries
                // with any other value leave it blank.
                if (disease.getEnsure() == null || disease.getEnsure().equals("0")) {
                    holder.detail_diseaselist_suspect.setText(R.string.report_disease_result_possible);
                }
            }

            // The count is the entry count plus the unit string; for example, 3 entries show "3"
            // followed by the unit.
            holder.ecg_analysis_list_num.setText(diseaseList.get(position).get(key).size() + mContext.getResources().getString(R.string.trend_tip_times_unit));
            // A fresh adapter is built on every bind, so the nested list always matches the
            // current position.
            EcgDiseaseAdapter diseaseAdapter = new EcgDiseaseAdapter(mContext);
            diseaseAdapter.updateData(diseaseList.get(position).get(key), ecgMVDataList.get(position), hRecord);
            holder.disease_listview.setAdapter(diseaseAdapter);

        }

        return convertView;

    }

    static class ViewHolder {
        TextView ecg_analysis_list_title;
        TextView ecg_analysis_list_num;
        TextView detail_diseaselist_suspect; // 疑似
        ListView disease_listview;

        public ViewHolder(View view) {
            ecg_analysis_list_title = (TextView) view.findViewById(R.id.ecg_analysis_list_title);
            ecg_analysis_list_num = (TextView) view.findViewById(R.id.ecg_analysis_list_num);
            detail_diseaselist_suspect = (TextView) view.findViewById(R.id.detail_diseaselist_suspect);
            disease_listview = (ListView) view.findViewById(R.id.disease_listview);
        }
    }

}
