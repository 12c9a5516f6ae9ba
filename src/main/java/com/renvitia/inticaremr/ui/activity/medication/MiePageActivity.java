/*
 * Shows today's medication records for the cached family and lets the user open, add or delete
 * them. onStart empties mieRecords and fetches the day's list using the FAMILY_ID cache value and
 * today's date in yyyy-MM-dd form. medicCallback then fills mieRecords, the adapter, the count
 * label and BeanDeliverBO, and switches between the list and the empty layout. Row deletes come
 * through the adapter's DeleteMedicInfo hook; deleteCallback removes the row at index delete and
 * refreshes the same views. Tapping a row hands its record over through BeanDeliverBO and opens
 * MieMakeActivity with type 0; the add button opens it with type 1.
 */
package com.renvitia.inticaremr.ui.activity.medication;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.MieRecordResultBO;
import com.renvitia.inticaremr.ui.adapter.MiePageAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MiePageActivity extends BaseActivity implements View.OnClickListener {
    TextView title_tv;
    TextView today_medic_count;
    ImageView right_img;
    RelativeLayout todaymedic_layout;
    ListView list_mie_more;
    MiePageAdapter adapter;
    List<MieRecordBO> mieRecords;
    private String familyId;
    /**
     * Row position of the record a delete reply refers to; the success callback removes this index from
     * mieRecords, so it must still match the adapter's order.
     */
    private int delete;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mie_page;
    }

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(R.string.text_medic_today);
        today_medic_count = getView(R.id.today_medic_count);
        // The label reads zero until medicCallback replaces it with the size of the fetched list.
        today_medic_count.setText(getResources().getString(R.string.text_meinow)+"(0)");
        right_img = getView(R.id.right_img);
        right_img.setImageResource(R.mipmap.bg_icon_add);

        todaymedic_layout = getView(R.id.todaymedic_layout);
        list_mie_more = getView(R.id.list_mie_more);
        adapter = new MiePageAdapter(this);
        list_mie_more.setAdapter(adapter);
        adapter.setDeleteMedicInfo(new MiePageAdapter.DeleteMedicInfo() {
            @Override
            public void deleteOnClick(int position) {
                // The record is taken now because onStart may clear and refill mieRecords before
                // the server replies.
                final MieRecordBO record = mieRecords.get(position);
                // Each request keeps its own record and looks up its current row when the reply arrives.
                HttpUtils.getInstance().deleteMieRecordList(new HttpCallBack<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult tHttpResult) {
                        // indexOf returns -1 when no element of mieRecords equals record, for
                        // example after a refetch, and the guard below then skips the removal.
                        delete = mieRecords.indexOf(record);
                        if (delete >= 0) {
                            deleteCallback.onSuccess(tHttpResult);
                        }
                    }
                },record.getId());
            }
        });
        list_mie_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MiePageActivity.this,MieMakeActivity.class);
                intent.putExtra("type",0);
                // MieMakeActivity gets the record through the BeanDeliverBO singleton rather than
                // the intent; type 0 goes with an existing row and type 1 with the add button.
                BeanDeliverBO.getInstance().setMieRecordBO(mieRecords.get(position));
                startActivity(intent);
            }
        });
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        mieRecords = new ArrayList<>();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 右侧添加提醒 */
            case R.id.right_layout:
                Intent intent = new Intent(MiePageActivity.this,MieMakeActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoadingDialog();
        // The list is cleared before each fetch because medicCallback appends with addAll; without
        // this step, every return to the screen would duplicate all records.
        mieRecords.clear();
        familyId = CacheManager.getString("FAMILY_ID","");
        // The loading dialog shown above is dismissed on every path through medicCallback, whether
        // the call succeeds, the server rejects it or it fails.
        HttpUtils.getInstance().getMieRecordList(medicCallback,familyId,Utils.getCurrentTime("yyyy-MM-dd"));
    }

    /* 获取当天用药回调函数 */
    Callback<MieRecordResultBO> medicCallback = new Callback<MieRecordResultBO>() {
        @Override
        public void onResponse(Call<MieRecordResultBO> call, Response<MieRecordResultBO> response) {
            // A non-200 HTTP status shows the generic connection-failure toast; a 200 with a
            // nonzero body code shows the server's own message instead.
            if (response.code() == 200) {
                if (response.body().getCode() == 0) {
                    List<MieRecordBO> todayMedic = response.body().getData();
                    today_medic_count.setText(getResources().getString(R.string.text_meinow)+"("+todayMedic.size() + ")");
                    mieRecords.addAll(todayMedic);
                    adapter.setData(mieRecords);
                    // The current list is passed to BeanDeliverBO here, and deleteCallback passes
                    // it again after each removal.
                    BeanDeliverBO.getInstance().setMedicines(mieRecords);
                    if (todayMedic.size()>0) {
                        todaymedic_layout.setVisibility(View.GONE);
                        list_mie_more.setVisibility(View.VISIBLE);
                    }else {
                        todaymedic_layout.setVisibility(View.VISIBLE);
                        list_mie_more.setVisibility(View.GONE);
                    }
                } else {
                    Utils.showToast(MiePageActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT);
                }
            }else {
                Utils.showToast(MiePageActivity.this, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);
            }
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(Call<MieRecordResultBO> call, Throwable t) {
            Utils.showToast(MiePageActivity.this, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);
            dismissLoadingDialog();
        }
    };
    /* 删除一条用药提醒信息回掉函数 */
    HttpCallBack<HttpResult> deleteCallback = new HttpCallBack<HttpResult>() {

        @Override
        public void onSuccess(HttpResult tHttpResult) {
            // Because delete is an int, this calls remove by index, not by object; the only caller
            // shown has already checked that delete >= 0.
            mieRecords.remove(delete);
            today_medic_count.setText(getResources().getString(R.string.text_meinow)+"("+mieRecords.size() + ")");
            adapter.setData(mieRecords);
            BeanDeliverBO.getInstance().setMedicines(mieRecords);
            // Only the empty case switches layouts here; while rows remain, the list stays visible
            // as medicCallback left it.
            if (mieRecords.size()==0) {
                todaymedic_layout.setVisibility(View.VISIBLE);
                list_mie_more.setVisibility(View.GONE);
            }
        }
    };
}
