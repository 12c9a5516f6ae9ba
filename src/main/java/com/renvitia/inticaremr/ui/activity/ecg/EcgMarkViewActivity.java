/*
 * Lists ECG marks handed over through the BeanDeliverBO singleton, each paired with recorded
 * sample data and the ECG record cached as JSON under "ECG". setupViews fetches both lists and
 * binds views; initialized shows the mark count, reverses both lists and attaches an
 * EcgMarkAdapter.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.EcgMark;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.adapter.EcgMarkAdapter;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

public class EcgMarkViewActivity extends BaseActivity
{
    private TextView ecg_mark_times, title_tv;
    private List<EcgMark> markList;
    private List<String[]> ecgMarkList;
    private ListView mark_listview;
    private EcgMarkAdapter markAdapter;
    private Gson gson;
    private ElectrocardioBO electrocardio;
    private LinearLayout left_layout;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_mark_view;
    }

    @Override
    protected void setupViews()
    {
        title_tv = (TextView)getView(R.id.title_tv);
        title_tv.setText(R.string.str_mark_part);
        // Fetched in setupViews so initialized can use them right away.
        markList = BeanDeliverBO.getInstance().getMarkList();
        ecgMarkList = BeanDeliverBO.getInstance().getEcgDataList();
        ecg_mark_times = (TextView)getView(R.id.ecg_mark_times);
        mark_listview = (ListView)getView(R.id.mark_listview);

        left_layout = (LinearLayout)findViewById(R.id.left_layout);
    }

    @Override
    protected void initialized()
    {
        // The count is taken before the reversal; reversing does not change the size.
        ecg_mark_times.setText(markList.size() + mContext.getResources().getString(R.string.trend_tip_times_unit));

        gson = new Gson();
        String ecgModel = CacheManager.getString("ECG", "");
        // An empty cached string makes Gson return null.
        electrocardio = gson.fromJson(ecgModel, ElectrocardioBO.class);

        // Both lists are reversed together, so index i of markList still pairs with index i of
        // ecgMarkList; the reversal acts in place on the list objects the getters returned.
        Collections.reverse(markList);
        Collections.reverse(ecgMarkList);
        markAdapter = new EcgMarkAdapter(this, markList, ecgMarkList, electrocardio);
        mark_listview.setAdapter(markAdapter);

        left_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
