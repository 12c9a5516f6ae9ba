/*
 * Lets a user add a new medication reminder record or edit an existing one, with the mode taken
 * from the "type" extra read in initialized. setupViews wires the screen and two dialogs: one
 * toggles four dose-time slots kept in times, the other picks one condition text. In add mode,
 * pictures are picked into bitmaps; saving runs run() on a worker thread that uploads them one by
 * one and collects their paths in picUrl, and calls uploadData once the path count matches the
 * picture count. uploadData copies the screen values into recordBO and sends an add or an edit
 * request, clearing picUrl after the answer.
 */
package com.renvitia.inticaremr.ui.activity.medication;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.MedicineBO;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.adapter.PicuploadAdapter;
import com.renvitia.inticaremr.ui.adapter.QuestionImgAdapter;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 医生制定或修改用药记录
 */
public class MieMakeActivity extends BaseActivity implements View.OnClickListener, Runnable {

    private TextView title_tv, et_mie_name, medic_frequency, medic_no,
            medic_time_condition,medic_yes,medic_unit;
    private EditText medic_unit_edit;
    private RelativeLayout medicine_img_layout;
    private GridView create_images;
    private PicuploadAdapter picAdapter;
    private QuestionImgAdapter imgAdapter;
    Dialog dialog;
    /**
     * Drug picked in onNewIntent; it stays null until then, and uploadData replaces the record's
     * drug only when it is set.
     */
    MedicineBO medicine;
    private int type;  //0 修改  1 制定
    /**
     * Values compared with type: 0 means edit and 1 means add. Any other value, such as the -1
     * default in initialized, matches neither, so uploadData sends no request for it.
     */
    private static int MEDIC_EDIT = 0, MEDIC_SEAVE = 1;
    /**
     * Pictures chosen in add mode, at most four, in the order shown; addPictureList holds a
     * drawable for each at the same index.
     */
    private List<Bitmap> bitmaps=new ArrayList<>();
    /**
     * Backing list for picAdapter: the picture drawables followed by the add-picture button while
     * there are fewer than four, e.g. two pictures give [p0, p1, add] and four give just [p0, p1,
     * p2, p3].
     */
    private List<Drawable> addPictureList  =new ArrayList<>();
    private String familyId;
    View view;
    /**
     * Record sent on save: a new empty one in add mode, the shared one from BeanDeliverBO
     * otherwise; uploadData writes the screen values into it.
     */
    MieRecordBO recordBO;
    private TextView right_tv;
    /**
     * One slot per dose time, in the order of medic_time_1 to medic_time_4; a slot holds its
     * time's text when chosen and is empty when not.
     */
    String[] times={"","","",""};
    LinearLayout medic_time_1,medic_time_2,medic_time_3,medic_time_4;
    private Thread uploadThread;
    /**
     * Comma-joined server paths of uploaded pictures; cleared before uploads start and after each
     * save answer.
     */
    private String picUrl;
    String time;
    private File uploadFile;
    ImageView select_big_img;
    /**
     * Big-picture preview; null whenever no preview is held, which initPopWindow uses to choose
     * between closing and opening.
     */
    PopupWindow popupWindow;
    Drawable photo;
    private ImageView medic_status_1,medic_status_2,medic_status_3,medic_status_4;
    Dialog conditionDialog;
    /**
     * Capacity one: run puts each bitmap here before uploading it, and onDone takes it out again.
     */
    BlockingQueue<Bitmap> imgqueue = new ArrayBlockingQueue<Bitmap>(1);
    @Override
    public void onClick(View v) {
        // One listener serves the main screen, both dialogs and both save buttons, dispatching on
        // the view id.
        switch (v.getId()){
            case R.id.seave_medic_task:
            case R.id.right_tv://保存
                // The drug name is required; without it nothing is uploaded and no loading dialog
                // appears.
                if (TextUtils.isEmpty(et_mie_name.getText().toString())){
                    Utils.showToast(mContext, R.string.toast_inexist_mie_gisrecord,Toast.LENGTH_SHORT);
                    return;
                }
                showLoadingDialog();
                // A new Thread is made on each save because a Java thread can be started only
                // once; run then uploads the pictures and calls uploadData itself.
                if (bitmaps.size()>0){
                    picUrl="";
                    uploadThread=new Thread(this);
                    uploadThread.start();
                }else{
                    uploadData();
                }


                break;
            case  R.id.left_layout:
                finish();
                break;
            case R.id.et_mie_name://列表
                // The drug list opens only when adding; in edit mode the name stays the record's.
                if (type==MEDIC_SEAVE) {
                    startActivity(MedicTypeActivity.class);
                }
                break;
            case R.id.medic_frequency_layout://频次
                dialog.show();
                break;
            case  R.id.medic_no:
                // Closes without touching times, so slot toggles made in the dialog remain and are
                // applied by the next confirm.
                dialog.dismiss();
                break;
            case R.id.medic_yes:
                // Joins the chosen slots in slot order with commas and drops the trailing comma,
                // e.g. slots 1 and 3 chosen give "t1,t3," and then "t1,t3". With none chosen, the
                // frequency falls back to the first time's text, while times itself stays all
                // empty.
                time="";
                for (String s : times) {
                    if (!TextUtils.isEmpty(s))
                        time = time + s+",";
                }
                if (!TextUtils.isEmpty(time)){
                    medic_frequency.setText(time.substring(0,time.length()-1));
                }else{
                    medic_frequency.setText(R.string.text_medic_time_1);
                }
                dialog.dismiss();
                break;
            case  R.id.medic_condition_layout://条件
                conditionDialog.show();
                    break;
            case  R.id.medic_time_1:
                // Each slot click toggles: an empty slot takes its time text and a checked icon,
                // and a filled one is cleared. The frequency on screen changes only when medic_yes
                // is pressed.
                if (TextUtils.isEmpty(times[0])) {
                    times[0] = getResources().getString(R.string.text_medic_time_1);
                    medic_status_1.setImageResource(R.mipmap.chose_block_true);
                }else{
                    times[0] = "";
                    medic_status_1.setImageResource(R.mipmap.chose_block_false);
                    }
                break;
            case  R.id.medic_time_2:
                if (TextUtils.isEmpty(times[1])) {
                    times[1] = getResources().getString(R.string.text_medic_time_2);
                    medic_status_2.setImageResource(R.mipmap.chose_block_true);
                }else{
                    times[1] = "";
                    medic_status_2.setImageResource(R.mipmap.chose_block_false);
                }

                break;
            case  R.id.medic_time_3:
                if (TextUtils.isEmpty(times[2])) {
                    times[2] = getResources().getString(R.string.text_medic_time_3);
                    medic_status_3.setImageResource(R.mipmap.chose_block_true);
                }else{
                    times[2] = "";
                    medic_status_3.setImageResource(R.mipmap.chose_block_false);
                }
                break;
            case  R.id.medic_time_4:
                if (TextUtils.isEmpty(times[3])) {
                    times[3] = getResources().getString(R.string.text_medic_time_4);
                    medic_status_4.setImageResource(R.mipmap.chose_block_true);
                }else{
                    times[3] = "";
                    medic_status_4.setImageResource(R.mipmap.chose_block_false);
                }


                break;
            case  R.id.medic_drug_1:
                // Each condition option writes its text straight to the screen and closes the
                // dialog, so only one condition is kept.
                medic_time_condition.setText(R.string.text_medic_drug_1);
                conditionDialog.dismiss();
                break;
            case  R.id.medic_drug_2:
                medic_time_condition.setText(R.string.text_medic_drug_2);
                conditionDialog.dismiss();
                break;
            case  R.id.medic_drug_3:
                medic_time_condition.setText(R.string.text_medic_drug_3);
                conditionDialog.dismiss();
                break;
            case  R.id.medic_drug_4:
                medic_time_condition.setText(R.string.text_medic_drug_4);
                conditionDialog.dismiss();
                break;
            case  R.id.medic_drug_5:
                medic_time_condition.setText(R.string.text_medic_drug_5);
                conditionDialog.dismiss();
                break;
                default:break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mie_make;
    }

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        title_tv.setText(R.string.text_meiji);
        et_mie_name = getView(R.id.et_mie_name);
        medic_frequency = getView(R.id.medic_frequency);
        medic_time_condition = getView(R.id.medic_time_condition);
        medic_unit_edit = getView(R.id.medic_unit_edit);
        create_images = getView(R.id.create_images);
        right_tv = getView(R.id.right_tv);
        right_tv.setText("保存");
        medic_unit = getView(R.id.medic_unit);
        medicine_img_layout=getView(R.id.medicine_img_layout);

        // Defaults for a new record: the unit label, the first dose time and the first condition.
        medic_unit.setText(R.string.text_medic_unit);
        medic_frequency.setText(R.string.text_medic_time_1);
        medic_time_condition.setText(R.string.text_medic_drug_1);
        picAdapter=new PicuploadAdapter(this);
        imgAdapter=new QuestionImgAdapter(this);
        create_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a picture opens its preview. A tap past the pictures, on the add
                // button, opens the picker only in add mode and asks for at most the free places,
                // e.g. one picture allows three more. Request code 0 is the one onActivityResult
                // handles.
                if (position<bitmaps.size()){
                    initPopWindow(bitmaps.get(position));
                }else if (type==MEDIC_SEAVE){
                    PhotoPickerIntent intent = new PhotoPickerIntent(MieMakeActivity.this);
                    intent.setPhotoCount(4-bitmaps.size());
                    intent.setShowCamera(true);
                    startActivityForResult(intent, 0);
                }
            }
        });
        picAdapter.setDeleteCallBack(new PicuploadAdapter.DeletePicture() {
            @Override
            public void delete(int position) {
                // Both lists drop the same index. Going from four pictures to three means the add
                // button was absent, so it is put back at the end; e.g. deleting p3 from [p0, p1,
                // p2, p3] gives [p0, p1, p2, add].
                bitmaps.remove(position);
                addPictureList.remove(position);
                if(bitmaps.size()==3){
                    addPictureList.add(getResources().getDrawable(R.mipmap.btn_addpic));
                }
                picAdapter.updateData(addPictureList,bitmaps.size());
            }
        });

        // Frequency dialog: its view is inflated here, but it is given to the dialog at the end of
        // initialized, after edit mode has marked the saved slots.
        dialog=new Dialog(mContext );
        view=LayoutInflater.from(mContext).inflate(R.layout.dialog_medic_time,null);
        medic_time_1=view.findViewById(R.id.medic_time_1);
        medic_time_2=view.findViewById(R.id.medic_time_2);
        medic_time_3=view.findViewById(R.id.medic_time_3);
        medic_time_4=view.findViewById(R.id.medic_time_4);
        medic_no=view.findViewById(R.id.medic_no);
        medic_yes=view.findViewById(R.id.medic_yes);

        medic_status_1=view.findViewById(R.id.medic_status_1);
        medic_status_2=view.findViewById(R.id.medic_status_2);
        medic_status_3=view.findViewById(R.id.medic_status_3);
        medic_status_4=view.findViewById(R.id.medic_status_4);

        medic_time_1.setOnClickListener(this);
        medic_time_2.setOnClickListener(this);
        medic_time_3.setOnClickListener(this);
        medic_time_4.setOnClickListener(this);
        medic_no.setOnClickListener(this);
        medic_yes.setOnClickListener(this);
        right_tv.setOnClickListener(this);

        // Condition dialog: each of its five options is handled in onClick.
        conditionDialog=new Dialog(mContext );
        View conditionView=LayoutInflater.from(mContext).inflate(R.layout.dialog_medic_drug,null);
        conditionView.findViewById(R.id.medic_drug_1).setOnClickListener(this);
        conditionView.findViewById(R.id.medic_drug_2).setOnClickListener(this);
        conditionView.findViewById(R.id.medic_drug_3).setOnClickListener(this);
        conditionView.findViewById(R.id.medic_drug_4).setOnClickListener(this);
        conditionView.findViewById(R.id.medic_drug_5).setOnClickListener(this);
        conditionDialog.setContentView(conditionView);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.seave_medic_task).setOnClickListener(this);
        getView(R.id.et_mie_name).setOnClickListener(this);
        getView(R.id.medic_frequency_layout).setOnClickListener(this);
        getView(R.id.medic_condition_layout).setOnClickListener(this);
    }
    /**
     * Full-screen focusable popup showing the bitmap. Any touch on its content closes it and
     * clears the field so the next tap can open a new one; returning false leaves the touch
     * unconsumed.
     */
    private void showPopWindow(Bitmap bitmap) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_bigimg, null);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        select_big_img = (ImageView) contentView.findViewById(R.id.select_big_img);
        select_big_img.setImageBitmap(bitmap);//显示大图
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        //显示的动画
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        //显示的位置
        popupWindow.showAtLocation((View)findViewById(R.id.title_tv), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Toggles the preview: while a popup reference is still held, it is only closed, and the
     * tapped picture is not shown until the next tap.
     */
    private void initPopWindow(Bitmap bitmap) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            showPopWindow(bitmap);

        }
    }

    /**
     * 根据type区分添加与修改
     */
    @Override
    protected void initialized() {
        Intent intent=getIntent();
        // type is -1 when the extra is absent, which takes the else branch below.
        type=intent.getIntExtra("type",-1);
        // Fresh lists replace the ones from field initialisation, so the picture lists start empty
        // here.
        bitmaps=new ArrayList<>();
        addPictureList =new ArrayList<>();
        familyId= CacheManager.getString("FAMILY_ID","");
        if(type== MEDIC_SEAVE){//添加
            // Add mode: an empty record and the upload grid showing only the add button.
            create_images.setAdapter(picAdapter);
            recordBO=new MieRecordBO();
            // This thread is not started here; the save click makes and starts its own.
            uploadThread=new Thread(this);
            addPictureList.add(getResources().getDrawable(R.mipmap.btn_addpic));
            picAdapter.updateData(addPictureList,bitmaps.size());

        }else{
            create_images.setAdapter(imgAdapter);
            // Edit mode takes the record handed over through BeanDeliverBO and shows its drug
            // name, unit, times, condition and dose.
            recordBO=BeanDeliverBO.getInstance().getMieRecordBO();
            et_mie_name.setText(recordBO.getDrug().getName());
            medic_unit.setText(recordBO.getDrug().getUnit());
            medic_frequency.setText(recordBO.getTaskTime());
            medic_time_condition.setText(recordBO.getDrugTime());
            // The dose is shown without grouping and with up to eight decimals, e.g. 1234.5 shows
            // as 1234.5 and 2.0 as 2. The decimal separator follows the default locale, e.g. 1,5
            // in some locales, which uploadData reads back as 1.5.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(8);
            String dose = nf.format(recordBO.getDose());
            medic_unit_edit.setText(dose);
            List<String> imageUrls=new ArrayList<>();
            // Saved picture URLs are comma-separated and shown through imgAdapter, and the grid
            // opens no picker in this mode; with no URLs, the picture area is hidden.
            if (!TextUtils.isEmpty(recordBO.getPicUrl())){
                String[] split = recordBO.getPicUrl().split(",");
                for (String s : split) {
                    imageUrls.add(s);
                }
                imgAdapter.setData(imageUrls);
            }else{
                medicine_img_layout.setVisibility(View.GONE);
            }
            // Marks each saved time that equals one of the four time texts, so a confirm without
            // changes rebuilds the same frequency; e.g. saved "t1,t3" fills slots 0 and 2. Pieces
            // that match no time text are ignored.
            for (String s : recordBO.getTaskTime().split(",")) {
                if (s.equals(getResources().getString(R.string.text_medic_time_1))){
                    times[0] = getResources().getString(R.string.text_medic_time_1);
                    medic_status_1.setImageResource(R.mipmap.chose_block_true);
                }
                if (s.equals(getResources().getString(R.string.text_medic_time_2))){
                    times[1] = getResources().getString(R.string.text_medic_time_2);
                    medic_status_2.setImageResource(R.mipmap.chose_block_true);
                }
                if (s.equals(getResources().getString(R.string.text_medic_time_3))){
                    times[2] = getResources().getString(R.string.text_medic_time_3);
                    medic_status_3.setImageResource(R.mipmap.chose_block_true);
                }
                if (s.equals(getResources().getString(R.string.text_medic_time_4))){
                    times[3] = getResources().getString(R.string.text_medic_time_4);
                    medic_status_4.setImageResource(R.mipmap.chose_block_true);
                }
            }
        }


        dialog.setContentView(view);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
       // The picked drug is rejected with a toast when a record in BeanDeliverBO's medicine list
       // already has the same name. The loop variable hides the recordBO field, which this loop
       // leaves unchanged.
       MedicineBO picked = (MedicineBO) intent.getSerializableExtra("medicine");
        if ( BeanDeliverBO.getInstance().getMedicines()!=null){
        for (MieRecordBO recordBO : BeanDeliverBO.getInstance().getMedicines()) {
                if (recordBO.getDrug().getName().equals(picked.getName())){
                    Utils.showToast(mContext,R.string.text_medic_heaved,Toast.LENGTH_SHORT);
                    return;
                }
            }
        }
        // Only an accepted drug is kept, and its name and unit replace what the screen shows.
        medicine = picked;
        medic_unit.setText(medicine.getUnit());
        et_mie_name.setText(medicine.getName());
    }





    @Override
    public void run() {
        //队列容量为1,逐张上传
        for (Bitmap bitmap : bitmaps) {
            try {
                // If put is interrupted, the trace is printed and the picture is still uploaded.
                imgqueue.put(bitmap);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each pass blocks on put() while the previous bitmap is still in the queue, and the
            // upload's answer or failure frees it. So the uploads go one at a time.
            String savebmp = ImageUtils.saveBitmap(ImageUtils.ratio(bitmap, 960, 1080), "ecg_ask_doctor_temp");
            // Each picture is scaled, saved under the temp name and uploaded with familyId;
            // uploadFile is replaced on every pass.
            uploadFile = new File(savebmp);
            HttpUtils.getInstance().uploadPic(new HttpCallBack<FileEntyResult>() {
                @Override
                public void onSuccess(FileEntyResult response) {
                    // picUrl is appended to here, and cleared when a save starts the uploads and
                    // after the save request finishes.
                    StringBuffer stringBuffer = new StringBuffer(response.getData().getFilePath());
                    //如果有一张图片上传成功,把它的路径加到末尾
                    if (TextUtils.isEmpty(picUrl)){
                        picUrl= stringBuffer.toString();
                    }else{
                        picUrl= picUrl+","+stringBuffer.toString();
                    }
                    //全部成功后上传数据
                    if (picUrl.split(",").length==bitmaps.size()){
                        uploadData();
                    }
                }

                @Override
                public void onDone() {
                    // Whatever the answer, its slot is freed, so that run goes on to the next picture.
                    imgqueue.poll();
                }
            },uploadFile,familyId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; request code 0 is the picker opened from the grid.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    if (data != null) {
                        ArrayList<String> pathList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        // Paths past the fourth picture are skipped. Each new drawable is inserted
                        // just before the add button at index bitmaps.size(), and then the bitmap
                        // is appended, keeping both lists in step.
                        for (String path : pathList) {
                            if (bitmaps.size()<4){
                                photo= new BitmapDrawable(ImageUtils.getSmallBitmap(path));
                                addPictureList.add(bitmaps.size(),photo);
                                bitmaps.add(ImageUtils.getSmallBitmap(path));
                            }
                        }
                        // With four pictures, the add button, now at index 4, is removed.
                        if (bitmaps.size()==4){
                            addPictureList.remove(bitmaps.size());
                        }
                        picAdapter.updateData(addPictureList,bitmaps.size());
                    }
                }

            }
        }
    }
    /**
     * 修改,添加服药记录
     */
    private void uploadData() {
        // The record is filled from the current screen text. The dose is set only when the field
        // holds a number, so an empty or unreadable field keeps the dose already on recordBO.
        recordBO.setTaskTime(medic_frequency.getText().toString());
        // Frequency and condition are saved as their on-screen text, so the text shown is what the
        // server receives.
        recordBO.setDrugTime(medic_time_condition.getText().toString());
        recordBO.setPicUrl(picUrl);
        // medicine is set only by onNewIntent, which an edit never reaches: an edit keeps the
        // record's own drug (the record is the one the reminders list shows).
        if (medicine != null) recordBO.setDrug(medicine);
        String editstring = medic_unit_edit.getText().toString().trim();
        if (!TextUtils.isEmpty(editstring)) {
            try {
                // A comma decimal is read as a point, e.g. 1,5 becomes 1.5.
                recordBO.setDose(Double.parseDouble(editstring.replace(',', '.')));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The unit comes from the label, which shows the picked drug's unit, the record's unit or
        // the default text.
        recordBO.setDrugUnit(medic_unit.getText().toString());

        // Add sends the record with familyId; edit sends only the record. Any other type sends no
        // request.
        if (type==MEDIC_SEAVE){
            HttpUtils.getInstance().taskdrugAdd(new Callback<HttpResult>() {
                @Override
                public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                    // Success needs both HTTP 200 and a body code of 0, and then the screen
                    // closes. A 200 with another code shows the server's message, and other HTTP
                    // codes show the connection-failed toast. In every case, the loading dialog
                    // closes and picUrl is cleared for the next save.
                    if (response.code()==200){
                        if (response.body().getCode() == 0) {
                            Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            Utils.showToast(mContext, response.body().getMsg(), Toast.LENGTH_SHORT);
                        }
                    }else{
                        Utils.showToast(mContext, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);

                    }
                    dismissLoadingDialog();
                    picUrl="";
                }

                @Override
                public void onFailure(Call<HttpResult> call, Throwable t) {
                    // A network failure also closes the dialog and clears picUrl, so a retry
                    // starts with no paths.
                    dismissLoadingDialog();
                    picUrl="";
                    Utils.showToast(mContext, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);

                }
            },familyId,recordBO);
        }else if (type==MEDIC_EDIT){
            HttpUtils.getInstance().editMieReocrd(new Callback<HttpResult>() {
                @Override
                public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                    // Same handling as the add request: HTTP 200 with body code 0 closes the
                    // screen, and every answer closes the dialog and clears picUrl.
                    if (response.code()==200){
                        if (response.body().getCode() == 0) {
                            Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            Utils.showToast(mContext, response.body().getMsg(), Toast.LENGTH_SHORT);
                        }
                    }else{
                        Utils.showToast(mContext, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);

                    }
                    dismissLoadingDialog();
                    picUrl="";
                }

                @Override
                public void onFailure(Call<HttpResult> call, Throwable t) {
                    // A network failure closes the dialog and clears picUrl, the same as for
                    // adding.
                    dismissLoadingDialog();
                    picUrl="";
                    Utils.showToast(mContext, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);

                }
            },recordBO);
        }
    }

}
