/*
 * Collects a rehabilitation exercise plan and posts it to the server: target heart-rate bounds,
 * load, duration, speed, frequency, a test date, a clinical diagnosis and up to five photos. Text
 * watchers clamp each numeric field into its range as the user types, and submit checks the ranges
 * again before sending. Photos come from the camera or the album through onActivityResult, which
 * builds a bitmap in photo and hands it to the handler; the handler adds it to imgList and its
 * file path to imgPaths on the main thread. On submit, run uploads the stored paths one at a time
 * on a worker thread and gathers the returned file paths into picUrl. The success of the last
 * upload calls uploadData, which posts the plan.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.UploadPhotoUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.adapter.PicuploadAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 创建康复方案
 */
public class CreateRecoverActivity extends BaseActivity implements View.OnClickListener, Runnable {
    /**
     * 运动量
     */
    private static final double SPORTS_LOAD_MAX = 10.0;
    /**
     * 速度范围
     */
    private static final double SPORTS_SPEED_MAX = 10.0;
    /**
     * 运动时长
     */
    private static final int SPORTS_TIME_MAX = 120;
    /**
     * 运动频率
     */
    private static final int SPORTS_PERIOD_MAX = 7;
    /**
     * 输入最小值
     */
    private static final int SPORTS_MIN = 1;
    /**
     * 目标心率上限
     */
    private static final int TARGET_HEART_RATE_MAX = 200;
    TextView title_tv;
    TextView right_tv;
    /**
     * recovery_0 holds the lower target heart rate and recovery_1 the upper one. uploadData sends
     * them as GoalHeartRateMin and GoalHeartRateMax, and submit requires the upper one to be
     * strictly greater.
     */
    EditText recovery_0;
    EditText recovery_1;
    EditText recovery_2;
    EditText recovery_3;
    /**
     * recovery_5 carries the frequency and recovery_4 the speed, as the watchers and uploadData
     * use them. Speed is the only numeric field that may be left empty on submit.
     */
    EditText recovery_5;
    EditText recovery_4;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_recover;
    }

    /**
     * Looks up the views, builds the photo-source dialog and wires every listener. It also creates
     * uploadAdapter, which initialized depends on when it fills the grid.
     */
    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.btn_submit_recipe);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.submit_text);
        recovery_0 = (EditText) getView(R.id.recovery_0);
        recovery_1 = (EditText) getView(R.id.recovery_1);
        recovery_2 = (EditText) getView(R.id.recovery_2);
        recovery_3 = (EditText) getView(R.id.recovery_3);
        recovery_4 = (EditText) getView(R.id.recovery_4);
        recovery_5 = (EditText) getView(R.id.recovery_5);
        recovery_6 = (TextView) getView(R.id.recovery_6);
        recovery_diagnose = (TextView) getView(R.id.recovery_diagnose);
        create_images = (GridView) getView(R.id.create_images);
        uploadAdapter = new PicuploadAdapter(mContext);
        create_images.setAdapter(uploadAdapter);
        // The dialog view is inflated once and reused for every pick; its album and camera buttons
        // both route to onClick.
        dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_heardic, null);
        picDialog = new AlertDialog.Builder(this)
                .setView(dialog_view).create();
        dialog_view.findViewById(R.id.from_album).setOnClickListener(this);
        dialog_view.findViewById(R.id.from_camera).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        recovery_6.setOnClickListener(this);
        recovery_diagnose.setOnClickListener(this);
        //目标心率
        recovery_0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps as the user types. Typing 2, 5, 0 gives 250, which is above 200, so the
                // text becomes 200 with the cursor at position 3. The setText call runs this
                // watcher again with 200, which is in range, so it stops there. A single 0 is
                // raised to 1.
                if (!TextUtils.isEmpty(s.toString())) {
                    int transfer = Integer.parseInt(s.toString());
                    if (transfer > TARGET_HEART_RATE_MAX) {
                        Toast.makeText(getContext(), R.string.text_input_heart, Toast.LENGTH_SHORT).show();
                        recovery_0.setText(String.valueOf(TARGET_HEART_RATE_MAX));
                        recovery_0.setSelection(String.valueOf(TARGET_HEART_RATE_MAX).length());//调整到输入的新位置
                    } else if (transfer < SPORTS_MIN) {
                        Toast.makeText(getContext(), R.string.text_input_heart, Toast.LENGTH_SHORT).show();
                        recovery_0.setText(String.valueOf(SPORTS_MIN));
                        recovery_0.setSelection(String.valueOf(SPORTS_MIN).length());//调整到输入的新位置
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //运动目标心率
        recovery_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same clamp as the lower heart rate, keeping the upper rate between 1 and 200.
                if (!TextUtils.isEmpty(s.toString())) {
                    int transfer = Integer.parseInt(s.toString());
                    if (transfer > TARGET_HEART_RATE_MAX) {
                        Toast.makeText(getContext(), R.string.text_input_heart, Toast.LENGTH_SHORT).show();
                        recovery_1.setText(String.valueOf(TARGET_HEART_RATE_MAX));
                        recovery_1.setSelection(String.valueOf(TARGET_HEART_RATE_MAX).length());//调整到输入的新位置
                    } else if (transfer < SPORTS_MIN) {
                        Toast.makeText(getContext(), R.string.text_input_heart, Toast.LENGTH_SHORT).show();
                        recovery_1.setText(String.valueOf(SPORTS_MIN));
                        recovery_1.setSelection(String.valueOf(SPORTS_MIN).length());//调整到输入的新位置
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //运动量
        recovery_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone dot is skipped because Double.parseDouble(".") throws. Above the limit
                // the text becomes String.valueOf(10.0), which is 10.0, with the cursor at 4. A
                // leading 0 parses as 0, which is below 1, so it is replaced by 1 at once.
                if (!TextUtils.isEmpty(s.toString()) && !".".equals(s.toString())) {
                    double transfer = Double.parseDouble(s.toString());
                    if (transfer > SPORTS_LOAD_MAX) {
                        Toast.makeText(getContext(), R.string.text_input_load, Toast.LENGTH_SHORT).show();
                        recovery_2.setText(String.valueOf(SPORTS_LOAD_MAX));
                        recovery_2.setSelection(String.valueOf(SPORTS_LOAD_MAX).length());//调整到输入的新位置
                    } else if (transfer < SPORTS_MIN) {
                        Toast.makeText(getContext(), R.string.text_input_load, Toast.LENGTH_SHORT).show();
                        recovery_2.setText(String.valueOf(SPORTS_MIN));
                        recovery_2.setSelection(String.valueOf(SPORTS_MIN).length());//调整到输入的新位置
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //运动时长
        recovery_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Duration is clamped in whole numbers, so 121 or more becomes 120 and 0 becomes
                // 1.
                if (!TextUtils.isEmpty(s.toString())) {
                    int transfer = Integer.parseInt(s.toString());
                    if (transfer > SPORTS_TIME_MAX) {
                        Toast.makeText(getContext(), R.string.text_input_time, Toast.LENGTH_SHORT).show();
                        recovery_3.setText(String.valueOf(SPORTS_TIME_MAX));
                        recovery_3.setSelection(String.valueOf(SPORTS_TIME_MAX).length());//调整到输入的新位置
                    } else if (transfer < SPORTS_MIN) {
                        Toast.makeText(getContext(), R.string.text_input_time, Toast.LENGTH_SHORT).show();
                        recovery_3.setText(String.valueOf(SPORTS_MIN));
                        recovery_3.setSelection(String.valueOf(SPORTS_MIN).length());//调整到输入的新位置
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //运动频率
        recovery_5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Frequency is clamped to 1 through 7. The cursor goes to position 1 because both
                // replacement texts, 7 and 1, are one character long.
                if (!TextUtils.isEmpty(s.toString())) {
                    int transfer = Integer.parseInt(s.toString());
                    if (transfer > SPORTS_PERIOD_MAX) {
                        Toast.makeText(getContext(), R.string.text_input_period, Toast.LENGTH_SHORT).show();
                        recovery_5.setText(String.valueOf(SPORTS_PERIOD_MAX));
                        recovery_5.setSelection(1);//调整到输入的新位置
                    } else if (transfer < SPORTS_MIN) {
                        Toast.makeText(getContext(), R.string.text_input_period, Toast.LENGTH_SHORT).show();
                        recovery_5.setText(String.valueOf(SPORTS_MIN));
                        recovery_5.setSelection(1);//调整到输入的新位置
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //运动速度
        recovery_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Speed is clamped like the load field: a lone dot is left alone, 12 becomes 10.0
                // and anything under 1 becomes 1.
                if (!TextUtils.isEmpty(s.toString()) && !".".equals(s.toString())) {
                    double transfer = Double.parseDouble(s.toString());
                    if (transfer > SPORTS_SPEED_MAX) {
                        Toast.makeText(getContext(), R.string.text_input_speed, Toast.LENGTH_SHORT).show();
                        recovery_4.setText(String.valueOf(SPORTS_SPEED_MAX));
                        recovery_4.setSelection(String.valueOf(SPORTS_SPEED_MAX).length());//调整到输入的新位置
                    } else if (transfer < SPORTS_MIN) {
                        Toast.makeText(getContext(), R.string.text_input_speed, Toast.LENGTH_SHORT).show();
                        recovery_4.setText(String.valueOf(SPORTS_MIN));
                        recovery_4.setSelection(String.valueOf(SPORTS_MIN).length());//调整到输入的新位置
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //添加图片
        create_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // imgList ends with the add-picture placeholder only while fewer than five photos
                // are held. So the last position, when imgCount is under 5, is that placeholder
                // and opens the source dialog. Any other tap goes to initPopWindow to preview that
                // photo.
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
                // Photos come before the placeholder in imgList, so a photo's position is also its
                // index in imgPaths, and both lists drop the same entry. Going from five photos to
                // four brings back the placeholder that the handler removed at five: deleting at
                // count 5 leaves count 4, and the placeholder is appended at index 4.
                imgList.remove(position);
                imgPaths.remove(position);
                imgCount--;
                if (imgCount == 4) {
                    imgList.add(getResources().getDrawable(R.mipmap.btn_addpic));
                }
                uploadAdapter.updateData(imgList, imgCount);
            }
        });
    }

    /**
     * The handler is built with the activity on the main thread, so handleMessage runs there.
     * Below size five the new photo is inserted just before the trailing placeholder, so [p1, add]
     * becomes [p1, p2, add]. At size five (four photos plus the placeholder) the placeholder at
     * index 4 is replaced, leaving five photos and no add cell.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (imgList.size() < 5) {
                imgList.add(imgList.size() - 1, new BitmapDrawable(getResources(), photo));
            } else if (imgList.size() == 5) {
                imgList.remove(4);
                imgList.add(new BitmapDrawable(getResources(), photo));
            }
            imgCount++;
            // imgPaths grows in step with the photos. This keeps its indices aligned with imgList
            // for delete and gives run its list of files to upload.
            imgPaths.add(photo_file_path);
            uploadAdapter.updateData(imgList, imgCount);
        }
    };

    @Override
    protected void initialized() {
        // familyId comes from the cache, or is empty when unset, and is sent as both user id and
        // family id. The lists start with only the placeholder, so imgCount is 0 and the single
        // grid cell opens the source dialog.
        familyId = CacheManager.getString("FAMILY_ID", "");
        imgList = new ArrayList<>();
        imgPaths = new ArrayList<>();
        imgList.add(getResources().getDrawable(R.mipmap.btn_addpic));
        uploadAdapter.updateData(imgList, imgCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_album:
                // The result comes back under REQUEST_CODE_AVATAR and is handled by the non-camera
                // branch of onActivityResult.
                Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(albumIntent, Constant.REQUEST_CODE_AVATAR);
                picDialog.dismiss();
                break;
            case R.id.from_camera:
                takePhoto();
                picDialog.dismiss();
                break;
            case R.id.left_layout:
                finish();
                break;
            case R.id.recovery_6:
                // The picker starts from the field's current text. The chosen date is parsed as
                // yyyy-MM-dd, which gives midnight of that day. Today passes because its midnight
                // is not later than now; any later day is refused with a toast and the field keeps
                // its old value.
                ChoseDateUtils.getInstance(mContext).setChoseDate(recovery_6.getText().toString(), new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String date) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date d = null;
                        try {
                            d = format.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (d.getTime() <= System.currentTimeMillis()) {
                            recovery_6.setText(date);
                        } else {
                            Utils.showToast(mContext, R.string.string_shijianqian, Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
            case R.id.recovery_diagnose:
                Intent intent = new Intent(mContext, ClinicalActivity.class);
                // The clinical screen answers with the extra "clinical", which onActivityResult
                // writes into recovery_diagnose.
                startActivityForResult(intent, GET_CLINICAL_CODE);
                break;
            case R.id.right_layout:
                // If the cached name or birth date is missing, the user is sent to complete the
                // profile first, and nothing is submitted on this tap.
                if (TextUtils.isEmpty(CacheManager.getString("FAMILY_NAME", ""))
                        || TextUtils.isEmpty(CacheManager.getString("BIRTH", ""))) {
                    startActivityForResult(new Intent(this, SportCompleteActivity.class), 51010);
                    return;
                }
                // Required fields are checked first: upper heart rate, load, duration, frequency
                // and at least one photo. Each failed check shows one toast and stops the submit.
                if (TextUtils.isEmpty(recovery_1.getText().toString())) {
                    Utils.showToast(mContext, R.string.text_input_heartaim, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(recovery_2.getText().toString())) {
                    Utils.showToast(mContext, R.string.text_input_sportload, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(recovery_3.getText().toString())) {
                    Utils.showToast(mContext, R.string.text_input_sporttime, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(recovery_5.getText().toString())) {
                    Utils.showToast(mContext, R.string.text_input_sportperiod, Toast.LENGTH_SHORT);
                    return;
                }
                if (imgCount == 0) {
                    Utils.showToast(mContext, R.string.text_input_sportpic, Toast.LENGTH_SHORT);
                    return;
                }
                // Utils.pointIndex is given the load text with 1 and the speed text with 2. A true
                // result refuses the submit with that field's own message.
                if (Utils.pointIndex(recovery_2.getText().toString(), 1)) {
                    Utils.showToast(mContext, R.string.text_input_load_point, Toast.LENGTH_SHORT);
                    return;
                }
                if (Utils.pointIndex(recovery_4.getText().toString(), 2)) {
                    Utils.showToast(mContext, R.string.text_input_speed_point, Toast.LENGTH_SHORT);
                    return;
                }
                // These range checks repeat the watchers' bounds before anything is sent.
                if (Integer.parseInt(recovery_1.getText().toString()) > TARGET_HEART_RATE_MAX || Integer.parseInt(recovery_1.getText().toString()) < SPORTS_MIN) {
                    Utils.showToast(mContext, R.string.text_input_heart, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(recovery_0.getText().toString())) {
                    Utils.showToast(mContext, R.string.text_input_heart, Toast.LENGTH_SHORT);
                    return;
                }
                // The upper rate must be strictly above the lower one, so 120 and 120 is refused
                // while 120 and 121 passes.
                if (Integer.parseInt(recovery_1.getText().toString()) <= Integer.parseInt(recovery_0.getText().toString())) {
                    Utils.showToast(mContext, R.string.text_input_heart_warning, Toast.LENGTH_SHORT);
                    return;
                }
                if (Double.parseDouble(recovery_2.getText().toString()) < SPORTS_MIN || Double.parseDouble(recovery_2.getText().toString()) > SPORTS_LOAD_MAX) {
                    Utils.showToast(mContext, R.string.text_input_load, Toast.LENGTH_SHORT);
                    return;
                }
                // Duration and frequency are read as doubles for these checks, but uploadData
                // sends their raw text.
                if (Double.parseDouble(recovery_3.getText().toString()) < SPORTS_MIN || Double.parseDouble(recovery_3.getText().toString()) > SPORTS_TIME_MAX) {
                    Utils.showToast(mContext, R.string.text_input_time, Toast.LENGTH_SHORT);
                    return;
                }
                // Speed is optional and is range-checked only when present.
                if (!TextUtils.isEmpty(recovery_4.getText().toString())) {
                    if (Double.parseDouble(recovery_4.getText().toString()) < SPORTS_MIN || Double.parseDouble(recovery_4.getText().toString()) > SPORTS_SPEED_MAX) {
                        Utils.showToast(mContext, R.string.text_input_speed, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                if (Double.parseDouble(recovery_5.getText().toString()) < SPORTS_MIN || Double.parseDouble(recovery_5.getText().toString()) > SPORTS_PERIOD_MAX) {
                    Utils.showToast(mContext, R.string.text_input_period, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(recovery_diagnose.getText().toString())) {
                    Utils.showToast(mContext, R.string.text_null_diagnose, Toast.LENGTH_SHORT);
                    return;
                }
                // Both values are cleared so that a repeated submit starts a new comma list, and
                // the completion count in run starts from zero.
                picUrl = "";
                picId = "";
                // Photos are uploaded by run on a new thread. uploadData is then called from the
                // success that completes the list.
                if (imgCount == 0) {
                    uploadData();
                } else {
                    new Thread(this).start();
                }
                showLoadingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 拍照保存
     */
    private void takePhoto() {
        //用户点击了从照相机获取
        //利用系统自带的相机应用:拍照
        String picName = "take_pic" + System.currentTimeMillis() + ".png";
        // The timestamped name gives each shot a new file, and any file of that name in the
        // storage root is removed first. photo_file_path is set now so that onActivityResult can
        // read the image back when the camera returns.
        FileTool.deleteFile(Environment.getExternalStorageDirectory().getPath(), picName);
        photo_file_path = Environment.getExternalStorageDirectory().getPath() + "/" + picName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //默认放在根目录
        try {
            temp = new File(Environment.getExternalStorageDirectory(), picName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The camera writes the full-size image to this URI, which is passed as EXTRA_OUTPUT.
        photo_uri = getFileUri(temp);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
        startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA_AVATAR);
    }

    ImageView select_big_img;

    /**
     * From Android Q an empty MediaStore row is inserted, on external storage when it is mounted
     * and on internal storage otherwise, and its content URI is returned, so fileUri is unused
     * there. On Android N to P the file is shared through FileProvider with this authority, which
     * has to match the provider declared in the manifest. Older versions get a plain file URI.
     */
    private Uri getFileUri(File fileUri) {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            } else {
                imageUri = getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, "com.renvitia.inticaremr.provider", fileUri);
        } else {
            imageUri = Uri.fromFile(fileUri);
        }
        return imageUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album, camera or clinical screen leaves every field as it was, and no
        // message reaches the handler.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GET_CLINICAL_CODE) {
            recovery_diagnose.setText(data.getStringExtra("clinical"));
            return;
        }
        // For a camera result the photo is read back from photo_file_path, which takePhoto set,
        // or which is resolved from the MediaStore entry from Android Q.
        if (requestCode == Constant.REQUEST_CODE_CAMERA_AVATAR) {//拍照
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && photo_uri != null) {
                photo_file_path = FileTool.getRealFilePath(mContext, photo_uri);
            }
            photo = UploadPhotoUtil.getInstance().trasformToZoomBitmapAndLessMemory(photo_file_path);
        } else if (resultCode == RESULT_OK) {//相册
            Uri uri = data.getData();
            // When the result has no URI, the bitmap under the "data" extra is used. If there are
            // no extras either, the method returns without adding a photo.
            if (uri == null) {
                // use bundle to get data
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    photo = (Bitmap) bundle.get("data");
                } else {
                    return;
                }
            } else {
                photo_file_path = FileTool.getRealFilePath(mContext, uri);
                photo = UploadPhotoUtil.getInstance().trasformToZoomBitmapAndLessMemory(photo_file_path);
            }
        }
        // Reached by the camera and album paths; the handler reads the photo and photo_file_path
        // set above.
        handler.sendEmptyMessage(0);
    }

    /**
     * 全屏显示大图,点击关闭
     */
    @SuppressLint("WrongConstant")
    private void showPopWindow(Drawable img) {
        // Shows the picture in a full-screen, focusable popup. Any touch on its view dismisses it
        // and sets popupWindow to null, so the next call to initPopWindow finds no open preview.
        // Returning false leaves the touch unconsumed.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_bigimg, null);
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);
        select_big_img = (ImageView) view.findViewById(R.id.select_big_img);
        select_big_img.setImageDrawable(img);
        view.setOnTouchListener(new View.OnTouchListener() {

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
        // title_tv serves only as the anchor whose window hosts the popup; at full size, bottom
        // gravity covers the whole screen.
        popupWindow.showAtLocation((View)findViewById(R.id.title_tv),
                Gravity.BOTTOM, 0, 0);
    }

    private void initPopWindow(Drawable img) {
        // A non-null popupWindow means a preview is open. That tap only closes it, and a further
        // tap opens the new one.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        showPopWindow(img);
    }

    private void uploadData() {
        // Builds the request from the fields' current text. It should run only after the submit
        // checks, which make the parses below succeed for the required fields.
        AtressTestAddBO bo = new AtressTestAddBO();
        // The same cached familyId fills both the user id and the family id.
        bo.setUid(familyId);//用户id
        bo.setFamilyId(familyId);//家庭成员id
        bo.setGoalHeartRateMin(Integer.parseInt(recovery_0.getText().toString()));
        bo.setGoalHeartRateMax(Integer.parseInt(recovery_1.getText().toString()));
        bo.setExerciseload(Double.parseDouble(recovery_2.getText().toString()));
        // AtRate is the upper heart rate less 5, so 150 gives 145. AtMets repeats the load value.
        bo.setAtRate(Integer.parseInt(recovery_1.getText().toString()) - 5);
        bo.setAtMets(Double.parseDouble((recovery_2.getText().toString())));
        // Duration and frequency are sent as the entered text, not as parsed numbers.
        bo.setDuration(recovery_3.getText().toString());
        bo.setFrequency(recovery_5.getText().toString());
        if (!TextUtils.isEmpty(recovery_4.getText().toString())) {
            bo.setSpeed(Double.parseDouble(recovery_4.getText().toString()));
        }
        if (!TextUtils.isEmpty(recovery_diagnose.getText().toString())) {
            bo.setClinical(recovery_diagnose.getText().toString());//临床诊断
        }
        bo.setTestTime(recovery_6.getText().toString());//检测时间
        // picUrl is the comma-joined list of uploaded file paths. picId holds the id from the most
        // recent upload success.
        bo.setPicUrl(picUrl);
        bo.setPicId(picId);
        bo.setGenerate("1");
        bo.setType(0);
        HttpUtils.getInstance().seaveAtressTest(callback, bo);
    }

    HttpCallBack<HttpResult> callback = new HttpCallBack<HttpResult>() {
        @Override
        public void onSuccess(HttpResult result) {
            // On success the user sees a toast and the screen closes.
            Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
            finish();
        }
    };
    /**
     * photo_file_path is written by takePhoto and onActivityResult and read by the handler when
     * the photo is added.
     */
    String photo_file_path;
    Uri photo_uri;
    File temp;
    /**
     * imgList holds the photo drawables plus the trailing placeholder while under five photos;
     * imgPaths holds only the photos' file paths, index for index.
     */
    List<Drawable> imgList;
    List<String> imgPaths;
    PicuploadAdapter uploadAdapter;
    AlertDialog picDialog;
    GridView create_images;
    View dialog_view;
    String picUrl, picId;
    /**
     * imgCount counts the real photos, from 0 to 5, and leaves out the placeholder.
     */
    int imgCount;
    BlockingQueue<String> imgqueue = new ArrayBlockingQueue<>(1);
    /**
     * photo is set in onActivityResult and read by the handler that adds it to the grid.
     */
    Bitmap photo;
    File uploadFile;
    String familyId;
    PopupWindow popupWindow;
    /**
     * Request code for the clinical screen; onActivityResult checks it before the camera and album
     * cases.
     */
    public static int GET_CLINICAL_CODE = 68;
    TextView recovery_6, recovery_diagnose;

    /**
     * Uploads each stored image path in turn, off the UI thread. The capacity-1 queue blocks put
     * until the previous upload has answered or failed, so at most one upload is in flight.
     */
    @Override
    public void run() {
        for (String path : imgPaths) {
            try {
                // If the wait is interrupted, the trace is printed and this path is uploaded
                // anyway.
                imgqueue.put(path);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each path is read small with getSmallBitmap, passed through ratio with 960 and 1080,
            // and saved again. The saved copy is what gets uploaded.
            Bitmap bitmap = ImageUtils.getSmallBitmap(path);
            Bitmap ratiobitmap = ImageUtils.ratio(bitmap, 960, 1080);
            String imgPath = ImageUtils.saveBitmap(ratiobitmap, "ecg_ask_doctor_temp");
            // uploadFile is replaced on each pass; the callback does not read it.
            uploadFile = new File(imgPath);
            HttpUtils.getInstance().uploadPic(new HttpCallBack<FileEntyResult>() {

                @Override
                public void onSuccess(FileEntyResult fileEntyResult) {
                    // Returned file paths are joined with commas in the order their answers
                    // arrive. Completion is counted by splitting the list: with imgCount 3, the
                    // third success gives a,b,c, which is three parts, and uploadData is called.
                    StringBuffer stringBuffer = new StringBuffer(fileEntyResult.getData().getFilePath());
                    if (TextUtils.isEmpty(picUrl)) {
                        picUrl = stringBuffer.toString();
                    } else {
                        picUrl += "," + stringBuffer.toString();
                    }
                    picId = fileEntyResult.getData().getId();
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
}
