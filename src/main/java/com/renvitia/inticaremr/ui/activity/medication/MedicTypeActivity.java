/*
 * Loads the medicine type map from the server and lists its values; tapping a row opens
 * MedicSeachActivity with the matching map key as the "type" extra. onSuccess fills keys and items
 * together, so the same index refers to one entry in both.
 */
package com.renvitia.inticaremr.ui.activity.medication;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.result.MedicTypeResult;
import com.renvitia.inticaremr.ui.adapter.TextListviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MedicTypeActivity extends BaseActivity {
    private TextView title_tv;
    private ListView medic_type_list;
    TextListviewAdapter adapter;
    private List<String> items;
    /**
     * Parallel to items: keys.get(i) is the server key for the label items.get(i).
     */
    private List<String> keys;

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(R.string.text_chose_medic);
        medic_type_list = getView(R.id.medic_type_list);
        adapter = new TextListviewAdapter(mContext);
        medic_type_list.setAdapter(adapter);
        medic_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(MedicTypeActivity.this, MedicSeachActivity.class);
                // The key is passed as a String; MedicSeachActivity parses it with
                // Integer.parseInt, so keys must be numeric.
                intent.putExtra("type", keys.get(position));
                startActivity(intent);
            }
        });
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    HttpCallBack<MedicTypeResult> callback=new HttpCallBack<MedicTypeResult>() {
        @Override
        public void onSuccess(MedicTypeResult result) {
            // Row order follows the map's keySet iteration order, and each value is appended
            // rather than replacing earlier rows.
            for (String key: result.getData().keySet()) {
                keys.add(key);
                items.add(result.getData().get(key));
            }
            adapter.setData(items);
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_medic_type;
    }

    @Override
    protected void initialized() {
        // Both lists must exist before the getMedicinetype callback appends to them.
        items=new ArrayList<>();
        keys=new ArrayList<>();
        HttpUtils.getInstance().getMedicinetype(callback);
    }
}
