/*
 * Lists the user's family members and reports to the launching screen whether the family changed.
 * initialized sets a default result with code 10001 and isChangeFamily false, and setChangeFlag
 * replaces it with the adapter's flag. onStart reloads the list each time the screen becomes
 * visible, so the list is fetched again after returning from CreateFamilyActivity, which the add
 * icon opens with type 1 and a slide animation.
 */
package com.renvitia.inticaremr.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.FamilyMemberBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.result.FamilyListResult;
import com.renvitia.inticaremr.ui.adapter.FamilyAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv;
    ImageView right_img;
    ListView my_family_list;
    List<FamilyMemberBO> items;
    FamilyAdapter adapter;


    @Override
    protected int getLayoutId() {

        return R.layout.activity_myfamily;
    }

    @Override
    protected void setupViews() {
        my_family_list = getView(R.id.my_family_list);
        adapter = new FamilyAdapter(this);
        my_family_list.setAdapter(adapter);

        title_tv = getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.label_myfamily));
        right_img = getView(R.id.right_img);
        right_img.setImageResource(R.mipmap.bg_icon_add);
        right_img.setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    protected void initialized() {

        items = new ArrayList<>();
        // setResult reuses the launching intent as the result data, with the extra added to it.
        setResult(10001,getIntent().putExtra("isChangeFamily",false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoadingDialog();
        HttpUtils.getInstance().getFamilyList(new HttpCallBack<FamilyListResult>() {

            @Override
            public void onSuccess(FamilyListResult tFamilyListResult) {

                // The list reference is replaced rather than appended to, so repeated onStart
                // calls do not duplicate members.
                items = tFamilyListResult.getData();
                adapter.setData(items,-1);
                // The dialog shown in onStart is dismissed only here in onSuccess.
                dismissLoadingDialog();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img:
                Intent intent1 = new Intent(this,CreateFamilyActivity.class);
                intent1.putExtra("type",1);
                startActivity(intent1);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.left_layout:

                finish();
                break;
            default:

                break;
        }
    }


    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    /**
     * Reads the adapter's change flag and replaces the default result set in initialized, keeping
     * the same result code 10001.
     */
    public void setChangeFlag() {
        boolean isChangeFamily = adapter.getIsChangeFamily();
        setResult(10001,getIntent().putExtra("isChangeFamily",isChangeFamily));
    }
}
