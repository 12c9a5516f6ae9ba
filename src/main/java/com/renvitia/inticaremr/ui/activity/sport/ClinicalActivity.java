/*
 * Lets the user pick clinical items and returns them to the caller. initialized fetches the
 * categories into ClinicalAdapter, and each checkbox toggle reaches itemSelected, which keeps
 * strNames in step with the selection. Save joins strNames with Utils.listToString and returns the
 * result under "clinical" with RESULT_OK, while back finishes without setting a result.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.ClinicalResult;

import java.util.ArrayList;
import java.util.List;

public class ClinicalActivity extends BaseActivity implements View.OnClickListener, ClinicalAdapter.ItemOnSelectedListener {

    private List<String> strNames;
    private ListView clinical_list;
    private ClinicalAdapter clinicalAdapter;
    private TextView title_tv;
    private TextView right_tv;

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_clinical);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.label_save);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        clinical_list = (ListView) getView(R.id.clinical_list);

        clinicalAdapter = new ClinicalAdapter(getContext());
        // The listener is registered before the adapter is attached because the adapter calls it
        // on every toggle without a null check.
        clinicalAdapter.setOnItemOnSelectedListener(this);
        clinical_list.setAdapter(clinicalAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clinical;
    }

    @Override
    protected void initialized() {
        strNames = new ArrayList<>();
        HttpUtils.getInstance().getClinical(new HttpCallBack<ClinicalResult>() {
            @Override
            public void onSuccess(ClinicalResult result) {
                // A null data list leaves the adapter empty.
                if (result.getData() != null)
                    clinicalAdapter.setData(result.getData());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.right_layout:
                String s = Utils.listToString(strNames);
                Intent intent = new Intent();
                // An empty or null joined string is sent as "", so the extra is always present.
                if (TextUtils.isEmpty(s)){
                    intent.putExtra("clinical","");
                }else {
                    intent.putExtra("clinical",s);
                }

                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public void itemSelected(boolean selected, String name) {
        if (selected){
            strNames.add(name);
        } else {
            // remove drops one matching name; a name is only added on a check, so each uncheck
            // undoes one earlier check.
            strNames.remove(name);
        }
    }
}
