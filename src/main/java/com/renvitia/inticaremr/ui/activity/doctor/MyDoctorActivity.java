/*
 * Lists the current family's doctors, reloading them from the server each time the screen resumes,
 * and opens a doctor's details when a row is tapped. The header's scan button starts a QR or
 * barcode scan, and the part of the scanned text after its last slash is passed on as the doctor
 * id. The family id is read from CacheManager for the request, and the scan button is hidden when
 * the IS_MAIN flag is false.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.DoctorBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.result.DoctorListResult;
import com.renvitia.inticaremr.ui.adapter.DoctorAdapter;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MyDoctorActivity extends BaseActivity implements View.OnClickListener {

    RefreshSwipeMenuListView doctor_list;
    List<DoctorBO> items;
    DoctorAdapter adapter;
    Context mContext;

    private Bitmap bitmap;
    ImageView right_img;
    LinearLayout right_layout;
    BeanDeliverBO beanDeliverBO;
    TextView title_tv;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mydoctor;
    }
    @Override
    protected void setupViews(){
        mContext=this;
        beanDeliverBO=BeanDeliverBO.getInstance();
        doctor_list=(RefreshSwipeMenuListView) getView(R.id.my_doctor_list);
        title_tv=(TextView)getView(R.id.title_tv);
        title_tv.setText(R.string.title_mydoctor);
        right_layout=(LinearLayout)getView(R.id.right_layout);
        right_img=(ImageView)getView(R.id.right_img);
        right_img.setImageResource(R.mipmap.read_qrcode);
        right_layout.setOnClickListener(this);
        // IS_MAIN defaults to true, so the scan button is hidden only when the flag is stored as
        // false.
        if(!CacheManager.getBoolean("IS_MAIN",true)){
            right_layout.setVisibility(View.GONE);
        }
        if(!CacheManager.getBoolean("IS_MAIN",true)){
            right_layout.setVisibility(View.GONE);
        }
        adapter=new DoctorAdapter(mContext);
        doctor_list.setAdapter(adapter);
        // Pull-to-refresh and load-more only stop the indicator; the list itself is loaded in
        // onResume.
        doctor_list.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                doctor_list.complete();
            }

            @Override
            public void onLoadMore() {
                doctor_list.complete();
            }

        });
        doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 and any position past the last doctor are ignored; position i maps to
                // items[i-1], so position 1 opens the first doctor.
                if(i<1||i>items.size()){
                    return;
                }
                Intent intent=new Intent(mContext,DoctorDetailActivity.class);
                intent.putExtra("name",items.get(i-1).getName());
                intent.putExtra("hospital",items.get(i-1).getHospital());
                intent.putExtra("keshi",items.get(i-1).getSection());
                intent.putExtra("title",items.get(i-1).getJobTitle());
                intent.putExtra("doctorid",items.get(i-1).getId());
                startActivity(intent);
            }
        });
        getView(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    protected void initialized(){
        items=new ArrayList<>();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                customScan();
                break;
        }
    }
    /**
     * Starts the ZXing scanner in CustomScanActivity, accepting every code format and not locking
     * the orientation; the result comes back through onActivityResult.
     */
    public void customScan() {
        new IntentIntegrator(this)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("将二维码/条码放入框内，即可自动扫描")
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScanActivity.class) // 设置自定义的扫描界面CustomScanActivity
                .initiateScan(); // 初始化扫描
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for requests that are not the scanner's, and those are
        // passed on to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,resultCode, data);
        if(scanResult != null) {
            // A cancelled scan has no contents, so nothing is opened.
            if(scanResult.getContents()!=null){
                String url=scanResult.getContents();
                Intent intent=new Intent(this,DoctorDetailActivity.class);
                // Takes the text after the last slash, so "a/b/123" gives "123"; with no slash
                // lastIndexOf is -1 and the whole text is used.
                int cutpoint=url.lastIndexOf("/");
                intent.putExtra("doctorid",url.substring(cutpoint+1));
                // type 1 is added only on this path, not when a row in the list is tapped.
                intent.putExtra("type",1);
                mContext.startActivity(intent);
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void  onResume(){
        super.onResume();
        // The list is emptied first and refilled in the callback, so each resume shows a fresh
        // copy rather than appending to the old one.
        items.clear();
        HttpUtils.getInstance().getDoctorlist(new HttpCallBack<DoctorListResult>() {
            @Override
            public void onSuccess(DoctorListResult result) {
                items.addAll(result.getData());
                adapter.setData(items);
            }
        }, CacheManager.getString("FAMILY_ID",""));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
