/*
 * Collects an exercise test result: heart rate and load fields, three blood-pressure pairs, a test
 * date, a diagnosis picked on ClinicalActivity, toggled stop reasons and up to five photos from
 * the camera or the album. Photos come back through onActivityResult and are added by the handler,
 * which keeps an add-picture tile last in imgList while fewer than five are shown. Saving
 * validates the form, then either calls uploadData at once or starts Imagethread, which uploads
 * each bitmap and calls uploadData when the comma-joined picUrl holds imgCount paths. uploadData
 * builds the record and sends it. On success it caches a local_health flag and returns to
 * SportResultActivity.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ChoseDateUtils;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.UploadPhotoUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.adapter.HeartTestAdapter;
import com.renvitia.inticaremr.ui.adapter.PicuploadAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class HeartTestActivity extends BaseActivity implements View.OnClickListener , Runnable{
    TextView title_tv, right_tv;
    String TAG = HeartTestActivity.class.getSimpleName();
    EditText hearttest_1, hearttest_2, hearttest_3, hearttest_4, hearttest_5;
    EditText hearttest_6_1, hearttest_6_2, hearttest_7_1, hearttest_7_2, hearttest_8_1, hearttest_8_2, hearttest_9, hearttest_10;
    TextView recovery_time, recovery_diagnose;
    View dialog_view;
    String picUrl;
    AtressTestAddBO atressTest;
    ImageView select_big_img;
    PopupWindow popupWindow;
    String stopReason;
    //GridView组件（滑停原因）及相关参数
    List<String> items;
    GridView stop_reason;
    /**
     * One flag per stop-reason cell, where 1 means selected. The grid position indexes it
     * directly, so entry i pairs with items.get(i) in uploadData.
     */
    int[] choseitems = new int[]{0, 0, 0, 0, 0, 0};
    HeartTestAdapter adapter;
    private String familyId;
    AlertDialog picDialog;
    Intent intent;
    String photo_file_path;
    File temp;
    TextView textView4;
    File uploadFile;

    //运动图片上传
    GridView images;
    /**
     * Drawables shown in the images grid. While fewer than five photos are held, the last entry is
     * the add-picture tile, so photo i sits at index i.
     */
    List<Drawable> imgList;
    /**
     * File paths of added photos, in the same order as bitmaps.
     */
    List<String> imgPaths;
    /**
     * Reduced bitmaps that run uploads, in the order the photos were added.
     */
    List<Bitmap> bitmaps;
    /**
     * Number of photos added. It names the camera file and is the count that run's uploads must
     * reach before the record is sent.
     */
    int imgCount;
    /**
     * When set, deleting a photo blanks its entry here instead of removing it from imgPaths.
     */
    String[] download = null;
    PicuploadAdapter uploadAdapter;
    Bitmap photo;
    Thread Imagethread;


    /**
     * Request code for ClinicalActivity, whose "clinical" extra fills recovery_diagnose.
     */
    public static int GET_CLINICAL_CODE = 0x44;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hearttest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After process recreation, this restores the photo path saved in onSaveInstanceState.
        // This covers the camera case, where the activity may be destroyed while the capture app
        // is in front: the capture's result, delivered after this, adds the photo from that path.
        if (savedInstanceState != null) {
            photo_file_path = savedInstanceState.getString("photo_file_path");
            HiLog.i(TAG, "获取结束前保存拍照路径：" + photo_file_path);
        }
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.text_hearttest_result);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.label_save);
        hearttest_1 = ((EditText) getView(R.id.hearttest_1));
        hearttest_2 = ((EditText) getView(R.id.hearttest_2));
        hearttest_3 = ((EditText) getView(R.id.hearttest_3));
        hearttest_4 = ((EditText) getView(R.id.hearttest_4));
        hearttest_5 = ((EditText) getView(R.id.hearttest_5));
        hearttest_6_1 = ((EditText) getView(R.id.hearttest_6_1));
        hearttest_6_2 = ((EditText) getView(R.id.hearttest_6_2));
        hearttest_7_1 = ((EditText) getView(R.id.hearttest_7_1));
        hearttest_7_2 = ((EditText) getView(R.id.hearttest_7_2));
        hearttest_8_1 = ((EditText) getView(R.id.hearttest_8_1));
        hearttest_8_2 = ((EditText) getView(R.id.hearttest_8_2));
        hearttest_9 = ((EditText) getView(R.id.hearttest_9));
        hearttest_10 = ((EditText) getView(R.id.hearttest_10));
        recovery_time = ((TextView) getView(R.id.recovery_time));
        recovery_diagnose = ((TextView) getView(R.id.recovery_diagnose));
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.recovery_time).setOnClickListener(this);
        getView(R.id.recovery_diagnose).setOnClickListener(this);

        //上传图片浮框
        dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_heardic, null);
        picDialog = new AlertDialog.Builder(this).setView(dialog_view).create();
        dialog_view.findViewById(R.id.from_album).setOnClickListener(this);
        dialog_view.findViewById(R.id.from_camera).setOnClickListener(this);

        //滑停原因选项
        stop_reason = ((GridView) getView(R.id.test_stop_reason));
        //运动图片选项
        images = ((GridView) getView(R.id.images));

        adapter = new HeartTestAdapter(mContext);
        uploadAdapter = new PicuploadAdapter(mContext);
        stop_reason.setAdapter(adapter);
        images.setAdapter(uploadAdapter);

        // Tapping a cell flips its flag, so a second tap on the same cell deselects it. The whole
        // array is handed back to the adapter so it can redraw the selection.
        stop_reason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (choseitems[position] == 1) {
                    choseitems[position] = 0;
                } else {
                    choseitems[position] = 1;
                }
                adapter.setChoseitem(choseitems);
            }
        });
        images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add tile only while imgCount is below 5. Example: with 2
                // photos, imgList has 3 entries, so position 2 opens the picker dialog and
                // positions 0 and 1 open the preview. With 5 photos every cell is a photo.
                if (position == imgList.size() - 1 && imgCount < 5) {
                    picDialog.show();
                } else {
                    initPopWindow(imgList.get(position));
                }
            }
        });

        uploadAdapter.setDeleteCallBack(new PicuploadAdapter.DeletePicture() {
            @Override
            public void delete(int position) {
                // The drawable and bitmap at the same position are removed below in either case.
                if (download != null) {
                    if (position < download.length) {
                        Log.e("main", download[position]);
                        if (download[position].length() > 0)
                            download[position] = "";
                    }
                } else {
                    imgPaths.remove(position);
                }
                // Photos come before the tile, so the position means the same photo in imgList and
                // bitmaps.
                imgList.remove(position);
                bitmaps.remove(position);
                --imgCount;
                // Dropping from five photos to four puts the add tile back, because it was removed
                // when the fifth photo came in.
                if (imgCount == 4) {
                    imgList.add(getResources().getDrawable(
                            R.mipmap.btn_addpic));
                }
                uploadAdapter.updateData(imgList, imgCount);
            }
        });

        hearttest_1.setFocusable(true);
        hearttest_1.setFocusableInTouchMode(true);
        hearttest_1.requestFocus();
        hearttest_1.requestFocusFromTouch();

    }

    @Override
    protected void initialized() {
        // Uses adapter and uploadAdapter, so setupViews must already have run.
        intent = getIntent();
        familyId = CacheManager.getString("FAMILY_ID", "");
        items = new ArrayList<String>();
        imgList = new ArrayList<>();
        imgPaths = new ArrayList<>();
        bitmaps = new ArrayList<>();
        // Local array that shadows the File field temp. The labels are copied in resource order,
        // so the cell at position i is items.get(i).
        String[] temp = getResources().getStringArray(R.array.stop_reason);
        for (int i = 0; i < temp.length; i++) {
            items.add(temp[i]);
        }
        adapter.setData(items);
        // Seeds the grid with only the add tile, since imgCount is still 0.
        imgList.add(getResources().getDrawable(
                R.mipmap.btn_addpic));
        uploadAdapter.updateData(imgList, imgCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout: {
                // Back goes to SportResultActivity with type 0 rather than only finishing.
                Intent intent = new Intent(HeartTestActivity.this, SportResultActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.right_layout: {
                // If the cached family name or birth date is empty, SportCompleteActivity opens
                // instead of saving. Its 51010 result is ignored in onActivityResult, so the user
                // must tap save again.
                if (TextUtils.isEmpty(CacheManager.getString("FAMILY_NAME", "")) || TextUtils.isEmpty(CacheManager.getString("BIRTH", ""))) {
                    startActivityForResult(new Intent(HeartTestActivity.this, SportCompleteActivity.class), 51010);
                } else {
                    // Checks run in order and stop at the first failure: rate filled, load filled,
                    // at least one photo, Utils.pointIndex on the load, rate from 0 to 200, load
                    // from 0 to 10, and diagnosis filled. Example: rate "201" is rejected, and
                    // load "10" passes.
                    if (TextUtils.isEmpty(hearttest_1.getText().toString())) {
                        Utils.showToast(mContext, R.string.text_sport_atrate_null, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (TextUtils.isEmpty(hearttest_2.getText().toString())) {
                        Utils.showToast(mContext, R.string.text_sport_atmets_null, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (imgCount == 0) {
                        Utils.showToast(mContext, R.string.text_input_sportpic, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (Utils.pointIndex(hearttest_2.getText().toString(), 1)) {
                        Utils.showToast(mContext, R.string.text_input_load_point, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (Integer.parseInt(hearttest_1.getText().toString()) > 200 || Integer.parseInt(hearttest_1.getText().toString()) < 0) {
                        Utils.showToast(mContext, R.string.text_input_heart, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (Double.parseDouble(hearttest_2.getText().toString()) < 0 || Double.parseDouble(hearttest_2.getText().toString()) > 10) {
                        Utils.showToast(mContext, R.string.text_input_loadat, Toast.LENGTH_SHORT);
                        return;
                    }
                    //现场临床诊断
                    if (TextUtils.isEmpty(recovery_diagnose.getText().toString())) {
                        Utils.showToast(mContext, R.string.text_null_diagnose, Toast.LENGTH_SHORT);
                        return;
                    }
                       // Cleared on every save so that run's callbacks join only this attempt's
                       // paths.
                       picUrl = "";
                    // Without bitmaps the record goes out directly. Otherwise uploadData is
                    // reached only from the last upload's success callback.
                    if (bitmaps.size()== 0) {
                        uploadData();
                    } else {
                        Imagethread = new Thread(this);
                        Imagethread.start();
                    }
                    // Shown on both paths.
                    showLoadingDialog();
                }
            }
            break;
            case R.id.recovery_time: {

                // The picker starts from the date already shown. The chosen date parses to local
                // midnight, so today passes (midnight is not after now) and any later day is
                // rejected with a toast.
                ChoseDateUtils.getInstance(mContext).setChoseDate(recovery_time.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String date) {

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date chose = null;
                        try {
                            chose = sdf.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (chose.getTime() <= System.currentTimeMillis()) {
                            recovery_time.setText(date);
                        } else {
                            Utils.showToast(mContext, R.string.string_shijianqian, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
            break;
            case R.id.from_camera:
                // takePhoto sets photo_file_path before the capture app starts.
                takePhoto();
                picDialog.dismiss();
                break;
            case R.id.from_album: {
                // The result returns with REQUEST_CODE_AVATAR and is handled by the RESULT_OK
                // branch of onActivityResult.
                Intent getAlbum = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getAlbum.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getAlbum, Constant.REQUEST_CODE_AVATAR);
                picDialog.dismiss();
            }
            break;

            case R.id.recovery_diagnose:
                startActivityForResult(new Intent(mContext, ClinicalActivity.class), GET_CLINICAL_CODE);
                break;
            default:
                break;
        }
    }

    private void takePhoto() {
        // The file name carries imgCount, so with 2 photos the capture goes to take_pic2.png. Any
        // stale file of that name is deleted first.
        FileTool.deleteFile(Environment.getExternalStorageDirectory().getPath(), "take_pic" + imgCount + ".png");
        photo_file_path = Environment.getExternalStorageDirectory().getPath() + "/take_pic" + imgCount + ".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            temp = new File(Environment.getExternalStorageDirectory(), "take_pic" + imgCount + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With EXTRA_OUTPUT set, the image is read back from photo_file_path rather than from the
        // result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(temp));
        startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or clinical screen returns before the handler is messaged, so
        // no photo is added.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 51010) {
            return;
        }else if (requestCode == GET_CLINICAL_CODE) {
            recovery_diagnose.setText(data.getStringExtra("clinical"));
            return;
        }else {
            // The camera branch is checked before resultCode, and its bitmap comes from the saved
            // path, which onCreate may have restored after recreation.
            if (requestCode == Constant.REQUEST_CODE_CAMERA_AVATAR)//拍照
            {
                HiLog.i(TAG, "Constant.REQUEST_CODE_CAMERA_AVATAR :" + photo_file_path);
                if (photo_file_path != null) {
                    photo = UploadPhotoUtil.getInstance().
                            trasformToZoomBitmapAndLessMemory(photo_file_path);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // If there is no uri, the picker's "data" extra bitmap is used. A uri is resolved
                // to a file path so that the handler can later build the small bitmap from it.
                Uri uri = data.getData();
                if (uri == null) {
                    //use bundle to get data
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    photo = (Bitmap) bundle.get("data");
                } else {
                    photo_file_path = FileTool.getRealFilePath(mContext, uri);
                    photo = UploadPhotoUtil.getInstance().
                            trasformToZoomBitmapAndLessMemory(photo_file_path);
                }
            }
        }
        // Reached for the camera and album paths. What is 0, so the handler also records the path
        // and builds the upload bitmap.
        handler.sendEmptyMessage(0);
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //UI界面的更新等相关操作
            if (imgList.size() < 5) {
                // Inserts before the tile. Example: [p0, p1, tile] has size 3, so the photo goes
                // in at 2, giving [p0, p1, p2, tile].
                imgList.add(imgList.size() - 1, new BitmapDrawable(getResources(), photo));
            } else if (imgList.size() == 5) {
                imgList.remove(4);
                imgList.add(new BitmapDrawable(getResources(), photo));
            }
            ++imgCount;
            uploadAdapter.updateData(imgList, imgCount);
            if (msg.what == 0) {
                // The upload bitmap is rebuilt from the file by ImageUtils.getSmallBitmap,
                // separately from the displayed photo.
                imgPaths.add(photo_file_path);
                bitmaps.add(ImageUtils.getSmallBitmap(photo_file_path));
            }

        }
    };

    /**
     * Full-screen focusable popup showing the drawable. Any touch dismisses it and clears the
     * field, so the next tap can open a new one.
     */
    private void showPopWindow(Drawable uri) {
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.popwindow_bigimg, null);
        popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        select_big_img = (ImageView) layout.findViewById(R.id.select_big_img);
        select_big_img.setImageDrawable(uri);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // The title view only provides the window to attach to; the popup fills the screen from
        // the bottom.
        popupWindow.showAtLocation((View)findViewById(R.id.title_tv), Gravity.BOTTOM, 0,
                0);
    }

    /**
     * @Description: 弹出大图
     */
    private void initPopWindow(Drawable uri) {
        // If a popup reference is still held, this tap only closes it and nothing new opens.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            showPopWindow(uri);
        }
    }

    /**
     * Runs on Imagethread. It scales each queued bitmap to fit 960x1080, saves it to a temp file
     * and uploads it. The shared uploadFile field is overwritten on every pass. It relies on the
     * queue to stop the next pass from starting before the previous callback has fired. A picture
     * that fails leaves the record unsaved; the loading dialog is closed by the posted EventError.
     */
    @Override
    public void run() {
        for (Bitmap b : bitmaps) {
            try {
                // Blocks while the previous picture is still in the queue.
                imgqueue.put(b);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The temp name is fixed, so each pass overwrites the previous file before uploading.
            String savedFileTemp = ImageUtils.saveBitmap(ImageUtils.ratio(b, 960f, 1080f), "ecg_ask_doctor_temp");
            uploadFile = new File(savedFileTemp);
            HttpUtils.getInstance().uploadPic(new HttpCallBack<FileEntyResult>() {

                @Override
                public void onSuccess(FileEntyResult fileEntyResult) {
                    if (TextUtils.isEmpty(picUrl)) {
                        picUrl = fileEntyResult.getData().getFilePath();
                    } else {
                        picUrl = picUrl + "," + fileEntyResult.getData().getFilePath();
                    }
                    // The count of comma-separated paths is the number of successes. Example: with
                    // imgCount 3, the third success splits into 3 parts and sends the record.
                    if (picUrl.split(",").length == imgCount) {
                        uploadData();
                    }
                }

                @Override
                public void onDone() {
                    // Whatever the answer, its slot is freed, so that run goes on to the next picture.
                    imgqueue.poll();
                }
            }, uploadFile, familyId);
        }
    }

    private void uploadData() {
        AtressTestAddBO atress = new AtressTestAddBO();
        // Selected labels are joined with "、" and then "/" and the hearttest_9 text are appended.
        // Example: cells 0 and 2 selected with text "x" give "label0、label2/x". With nothing
        // selected and no text, the value is "/".
        stopReason = "";
        for (int i = 0; i < choseitems.length; i++) {
            if (choseitems[i] == 1) {
                if (TextUtils.isEmpty(stopReason)) {
                    stopReason = items.get(i);
                } else {
                    stopReason = stopReason + "、" + items.get(i);
                }
            }
        }
        stopReason = stopReason + "/" + hearttest_9.getText().toString();
        atress.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        if (!TextUtils.isEmpty(hearttest_2.getText().toString())) {
            // The load value sets speed through getSpeed and is also stored as exercise load and
            // as AT METs.
            atress.setSpeed(getSpeed(Double.parseDouble(hearttest_2.getText().toString())));
            atress.setExerciseload(Double.parseDouble(hearttest_2.getText().toString()));
            atress.setAtMets(Double.parseDouble(hearttest_2.getText().toString()));
        }
        // Fixed values sent with every record.
        atress.setDuration("30");
        atress.setFrequency("5");
        atress.setGenerate("2");
        if (!TextUtils.isEmpty(hearttest_1.getText().toString())) {
            // The one rate field fills both goal heart rate and AT rate.
            atress.setGoalheartrate(Integer.parseInt(hearttest_1.getText().toString()));
            atress.setAtRate(Integer.parseInt(hearttest_1.getText().toString()));
        }
        if (!TextUtils.isEmpty(hearttest_3.getText().toString())) {
            atress.setQuietRate(Integer.parseInt(hearttest_3.getText().toString()));
        }
        if (!TextUtils.isEmpty(hearttest_4.getText().toString())) {
            atress.setMaxRate(Integer.parseInt(hearttest_4.getText().toString()));
        }
        if (!TextUtils.isEmpty(hearttest_5.getText().toString())) {
            atress.setMaxMets(Double.parseDouble(hearttest_5.getText().toString()));
        }
        //诊断
        if (!TextUtils.isEmpty(recovery_diagnose.getText().toString())) {
            atress.setClinical(recovery_diagnose.getText().toString());
        }

        // Each pair is stored as "first/second" when either half is filled. Example: "120" and
        // empty give "120/".
        if (!TextUtils.isEmpty(hearttest_6_1.getText().toString()) || !TextUtils.isEmpty(hearttest_6_2.getText().toString())) {
            atress.setQuietBp(hearttest_6_1.getText().toString() + "/" + hearttest_6_2.getText().toString());
        }
        if (!TextUtils.isEmpty(hearttest_7_1.getText().toString()) || !TextUtils.isEmpty(hearttest_7_2.getText().toString())) {
            atress.setAtBp(hearttest_7_1.getText().toString() + "/" + hearttest_7_2.getText().toString());
        }
        if (!TextUtils.isEmpty(hearttest_8_1.getText().toString()) || !TextUtils.isEmpty(hearttest_8_2.getText().toString())) {
            atress.setMaxBp(hearttest_8_1.getText().toString() + "/" + hearttest_8_2.getText().toString());
        }
        atress.setPicUrl(picUrl);
        atress.setType(1);
        atress.setTestTime(recovery_time.getText().toString());
        atress.setStopReason(stopReason);
        atress.setDoctorAdvice(hearttest_10.getText().toString());
        // When atressTest is set, its id is copied and no request is sent from this method. The
        // save request goes out only when it is null.
        if (atressTest != null) {
            atress.setId(atressTest.getId());
        } else {
            HttpUtils.getInstance().seaveAtressTest(new HttpCallBack<HttpResult>() {

                @Override
                public void onSuccess(HttpResult obj) {
                    Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
                    // Caches local_health as true before returning to SportResultActivity with
                    // type 0.
                    CacheManager.addCache(new String[]{"local_health"}, new Object[]{true});
                    Intent intent = new Intent(HeartTestActivity.this, SportResultActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    finish();
                }

            }, atress);
        }
    }

    /**
     * Keeps the camera output path alive across recreation. takePhoto sets it before launching the
     * capture intent, and onActivityResult(REQUEST_CODE_CAMERA_AVATAR) reads it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_file_path", photo_file_path);
        HiLog.i(TAG, "结束前保存拍照路径：" + photo_file_path);
    }

    /**
     * Capacity 1. The upload loop blocks on put() until the previous upload has answered or failed.
     * This keeps at most one picture upload in flight.
     */
    BlockingQueue<Bitmap> imgqueue = new ArrayBlockingQueue<Bitmap>(1);

    /**
     * Maps a load to a speed by bands whose lower bound is inclusive. Example: 3.2 falls in 3 to
     * 3.5 and gives 4.8, 7.9 gives 8, 8 or more gives 9.7, and anything below 2, negatives
     * included, gives 1.6.
     */
    private double getSpeed(double exerciseload) {
        double speed;
        if (exerciseload < 2) {
            speed = 1.6;
        } else if (exerciseload >= 2 && exerciseload < 2.5) {
            speed = 2.4;
        } else if (exerciseload >= 2.5 && exerciseload < 3) {
            speed = 3.0;
        } else if (exerciseload >= 3 && exerciseload < 3.5) {
            speed = 4.8;
        } else if (exerciseload >= 3.5 && exerciseload < 4) {
            speed = 5.0;
        } else if (exerciseload >= 4 && exerciseload < 4.5) {
            speed = 5.5;
        } else if (exerciseload >= 4.5 && exerciseload < 5) {
            speed = 5.8;
        } else if (exerciseload >= 5 && exerciseload < 5.5) {
            speed = 6;
        } else if (exerciseload >= 5.5 && exerciseload < 6) {
            speed = 6.5;
        } else if (exerciseload >= 6 && exerciseload < 8) {
            speed = 8;
        } else {
            speed = 9.7;
        }
        return speed;
    }
}
