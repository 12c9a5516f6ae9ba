/*
 * Lists ECG disease findings handed over through the BeanDeliverBO singleton, each row shown with
 * the recorded sample data and the ECG record cached as JSON under "ECG". setupViews binds the
 * header and list views, and initialized fills them: title and count from the disease map, a
 * confirmed or suspected label, and an EcgDiseaseAdapter over the findings. onDestroy clears the
 * singleton's disease map and swaps in an empty layout.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.adapter.EcgDiseaseAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcgDiseaseViewActivity extends BaseActivity
{
    private ListView disease_listview;
    private EcgDiseaseAdapter diseaseAdapter;
    private TextView ecg_analysis_list_num, ecg_analysis_list_title, detail_diseaselist_suspect, title_tv;
    private List<EcgDisease> diseaseList;
    private Map<String, List<EcgDisease>> diseaseMap;
    private List<String[]> ecgDataList;
    private ElectrocardioBO electrocardio;
    private Gson gson;
    private LinearLayout left_layout;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_disease_view;
    }

    protected void setupViews()
    {
        title_tv = (TextView)getView(R.id.title_tv);
        title_tv.setText(R.string.title_disease_part);
        ecg_analysis_list_title = (TextView)getView(R.id.ecg_analysis_list_title);
        ecg_analysis_list_num = (TextView)getView(R.id.ecg_analysis_list_num);
        disease_listview = (ListView)getView(R.id.disease_listview);
        detail_diseaselist_suspect = (TextView)getView(R.id.detail_diseaselist_suspect);
        left_layout = (LinearLayout)findViewById(R.id.left_layout);
    }

    protected void initialized()
    {

        gson = new Gson();
        diseaseMap = new HashMap<>();
        // This empty list remains when the map is null or empty, so the count then shows 0.
        diseaseList = new ArrayList<>();
        diseaseMap = BeanDeliverBO.getInstance().getDiseaseList();
        detail_diseaselist_suspect.setText(R.string.report_disease_result_affirm);
        if (diseaseMap != null)
        {
            // Title and list are overwritten for each key, so with several keys the one iterated
            // last is what appears.
            for (String key : diseaseMap.keySet())
            {
                ecg_analysis_list_title.setText(key);
                diseaseList = diseaseMap.get(key);
                for (EcgDisease disease : diseaseMap.get(key))
                {
                    // One unconfirmed finding, with ensure null or "0", under any key switches the
                    // label to "possible"; otherwise it stays "affirm".
                    if (disease.getEnsure() == null || disease.getEnsure().equals("0"))
                    {
                        detail_diseaselist_suspect.setText(R.string.report_disease_result_possible);
                    }
                }
            }

        }
        String ecgModel = CacheManager.getString("ECG", "");
        // Gson returns null for the empty default, so the adapter can receive a null record.
        electrocardio = gson.fromJson(ecgModel, ElectrocardioBO.class);

        ecgDataList = BeanDeliverBO.getInstance().getEcgDataList();

        ecg_analysis_list_num.setText(diseaseList.size() + getResources().getString(R.string.trend_tip_times_unit));
        diseaseAdapter = new EcgDiseaseAdapter(this, diseaseList, ecgDataList, electrocardio);
        disease_listview.setAdapter(diseaseAdapter);

        left_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared map so a later screen does not see these findings.
        BeanDeliverBO.getInstance().setDiseaseList(null);
        setContentView(R.layout.layout_null);
    }
}
