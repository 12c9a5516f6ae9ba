/*
 * Searches medicines within one type and lets the user pick one for MieMakeActivity. initialized
 * reads the type from the intent and fires the first query. Each edit of the search box or
 * pull-to-refresh resets to page 1, clears the two parallel lists and queries again. getData tags
 * every request with a sequence number so that only the newest reply reaches the shared callback,
 * which appends names to items and medicine objects to lists and then switches between the list
 * and the empty view.
 */
package com.renvitia.inticaremr.ui.activity.medication;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MedicineBO;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.result.MedicResult;
import com.renvitia.inticaremr.ui.adapter.TextListviewAdapter;
import com.renvitia.inticaremr.ui.view.RefreshListView;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MedicSeachActivity extends BaseActivity implements View.OnClickListener {
    TextView title_tv;
    View medic_info_isnull;
    RefreshListView medic_info_list;
    EditText medic_info_search;
    TextListviewAdapter adapter;
    private List<String> items;
    private List<MedicineBO> lists;
    /**
     * Medicine type, parsed from the "type" extra string and sent with every query.
     */
    private int type;
    private int page = 1;
    /**
     * The page size is large and page stays at 1, so one request is expected to return the whole
     * result; onLoadMore only stops the loading indicator.
     */
    private int pagesize = 1000;
    private CharSequence medicName = "";
    /**
     * Incremented by each getData call; a reply is passed on only when its captured number still
     * equals this value.
     */
    private int requestSeq = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        medic_info_isnull = getView(R.id.medic_info_isnull);
        title_tv.setText(R.string.text_chose_medic);
        medic_info_search = getView(R.id.medic_info_search);
        medic_info_list = getView(R.id.medic_info_list);
        adapter = new TextListviewAdapter(mContext);
        medic_info_list.setAdapter(adapter);
        medic_info_list.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before getData keeps lists from holding results of the previous query,
                // because the callback appends rather than replaces.
                page = 1;
                items.clear();
                lists.clear();
                getData();
            }

            @Override
            public void onLoadMore() {
                medic_info_list.complete();
            }
        });
        medic_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(MedicSeachActivity.this, MieMakeActivity.class);
                // Positions are offset by one against lists: position 1 opens lists.get(0).
                intent.putExtra("medicine", (Serializable) lists.get(position - 1));
                startActivity(intent);
            }
        });
        medic_info_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Stored for getData, which sends medicName.toString() as the search term.
                medicName = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                page = 1;
                items.clear();
                lists.clear();
                getData();
            }
        });
        getView(R.id.left_layout).setOnClickListener(this);
    }

    /**
     * Shared result handler. Only an HTTP 200 whose body code is 0 adds data, but in every reply
     * case the refresh indicator stops, the empty view is recomputed from lists and the loading
     * dialog is dismissed.
     */
    retrofit2.Callback<MedicResult> callback = new retrofit2.Callback<MedicResult>() {
        @Override
        public void onResponse(Call<MedicResult> call, Response<MedicResult> response) {
            if (response.code() == 200) {
                if (response.body().getCode() == 0) {
                    lists.addAll(response.body().getData());
                    for (MedicineBO bo : response.body().getData()) {
                        items.add(bo.getName());
                    }
                    adapter.setData(items);
                }
            }
            medic_info_list.complete();

            // After a rejected reply, lists stays empty because it was cleared before the request,
            // so the empty view shows.
            if( lists==null || lists.size()<1){
                medic_info_list.setVisibility(View.GONE);
                medic_info_isnull.setVisibility(View.VISIBLE);
            }else {
                medic_info_list.setVisibility(View.VISIBLE);
                medic_info_isnull.setVisibility(View.GONE);
            }
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(Call<MedicResult> call, Throwable t) {
            // On failure the visibility of the list and the empty view is left as it was.
            HiLog.e("error", t.getMessage());
            medic_info_list.complete();
            dismissLoadingDialog();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medic_seach;
    }

    @Override
    protected void initialized() {
        items = new ArrayList<>();
        lists = new ArrayList<>();
        type = Integer.parseInt(getIntent().getStringExtra("type"));
        showLoadingDialog();
        getData();
    }

    public void getData() {
        // Example: typing two characters quickly issues seq 1 and 2; if reply 1 arrives after
        // request 2 was sent, it is dropped, so stale results never mix into lists.
        final int seq = ++requestSeq;
        HttpUtils.getInstance().getMedicinfo(new retrofit2.Callback<MedicResult>() {
            @Override
            public void onResponse(Call<MedicResult> call, Response<MedicResult> response) {
                if (seq == requestSeq) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<MedicResult> call, Throwable t) {
                if (seq == requestSeq) {
                    callback.onFailure(call, t);
                }
            }
        }, medicName.toString(), type, page, pagesize);
    }
}
