/*
 * Collects a user's profile (name, contact phone, height, weight, sex, birthday and an avatar) and
 * submits it to the server. Fields start from CacheManager values. Wheel-picker dialogs keep the
 * pending choice in a field and copy it to the matching TextView only on confirm. The avatar comes
 * from the album, which then goes through a 150×150 crop, or from the camera. It is saved as
 * avatar.png, decoded again on a worker thread and handed to the Handler, which shows it and marks
 * the picture as changed. Submitting validates the inputs, builds a FamilyMemberBO, uploads the
 * picture if it changed, sends updateInfo, caches the result, and opens the main screen when the
 * profile is complete.
 */
package com.renvitia.inticaremr.ui.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.FamilyMemberBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.base.INetListener;
import com.renvitia.inticaremr.http.base.NetMonitor;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.WheelView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：补充用户信息界面
 */
public class CompleteUserInfo extends BaseActivity implements View.OnClickListener, INetListener {

    /**
     * Created lazily by startNetMonitor, which also registers this activity as its listener.
     */
    NetMonitor netMonitor;
    /**
     * Snapshot taken from netCheck() only when the monitor is first created; onNetChanged does not
     * update it.
     */
    boolean isNetAvailable = false;
    Button btn_commit;
    EditText et_family_name;
    EditText et_family_contactphone;
    TextView et_family_weight;
    TextView et_family_height;
    TextView et_family_sex;
    TextView et_family_gx;
    TextView et_family_birthday;
    /**
     * Unit labels loaded in setupViews and appended to every year, month and day wheel item; the
     * birthday confirm step cuts exactly one trailing character, so each label must be a single
     * character long.
     */
    String labelYear;
    String labelMonth;
    String labelDay;
    /**
     * Set to true only by the Handler once a new avatar bitmap has been shown; onClick uploads the
     * picture only when it is true.
     */
    boolean isPictureChange = false;
    TextView right_tv;
    TextView title_tv;
    LinearLayout left_layout;
    /**
     * Pending wheel selections; each is preset when its dialog opens, updated by the wheel
     * listener, and copied to the TextView only when the positive button is pressed, so cancelling
     * leaves the TextView unchanged.
     */
    String sex;
    String height;
    String weight;
    /**
     * Pending birthday wheel items, each still carrying its unit label, for example "05" plus
     * labelMonth.
     */
    String month_str;
    String year_str;
    String day_str;
    InticareMRApplication application;
    /**
     * Built in initialized(); startPhotoZoom passes it as the crop output, and the
     * REQUEST_CODE_AVATAR_ZOOM case decodes the image from it.
     */
    private Uri imageUri;
    View dialog_view;
    AlertDialog icDialog;
    String IMAGE_FILE_LOCATION;
    File temp;
    /**
     * Written by the worker thread in onActivityResult just before it sends message 0; the Handler
     * reads it to show the avatar.
     */
    Bitmap bitmap;
    /**
     * Replaced on every submit click; the upload and update callbacks read this same object, so
     * the image path set by the upload callback is visible to later reads of it.
     */
    FamilyMemberBO family;
    /**
     * The avatar.png file written in onActivityResult; upLoadPicture sends this file.
     */
    File avatar;
    ImageView family_ic;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complete_info;
    }

    @Override
    protected void setupViews() {
        // mContext must be set before the dialogs, toasts and resource lookups below use it.
        mContext = this;
        application = InticareMRApplication.getInstance();
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_complete_info);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.text_tijiao);
        right_tv.setTextColor(getResources().getColor(R.color.setting_font));

        btn_commit = (Button) getView(R.id.button_commit);
        left_layout = (LinearLayout) getView(R.id.left_layout);
        et_family_contactphone = (EditText) getView(R.id.et_family_contactphone);
        left_layout.setVisibility(View.GONE);
        et_family_name = (EditText) getView(R.id.et_family_name);
        et_family_weight = (TextView) getView(R.id.et_family_weight);
        et_family_height = (TextView) getView(R.id.et_family_height);
        et_family_sex = (TextView) getView(R.id.et_family_sex);
        et_family_birthday = (TextView) getView(R.id.et_family_birthday);
        family_ic = (ImageView) getView(R.id.family_ic);
        // The avatar source dialog is inflated once and reused; its album and camera buttons are
        // routed to onClick with this activity as listener.
        dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_heardic, null);
        icDialog = new AlertDialog.Builder(this).setView(dialog_view).create();
        dialog_view.findViewById(R.id.from_album).setOnClickListener(this);
        dialog_view.findViewById(R.id.from_camera).setOnClickListener(this);
        et_family_sex.setOnClickListener(this);
        et_family_height.setOnClickListener(this);
        et_family_weight.setOnClickListener(this);
        et_family_birthday.setOnClickListener(this);
        family_ic.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        btn_commit.setClickable(true);
        btn_commit.setOnClickListener(this);
        // Labels are read once here because editBirthday both builds wheel items from them and
        // strips them off again.
        Resources res = mContext.getResources();
        labelYear = res.getString(R.string.label_year);
        labelMonth = res.getString(R.string.label_month);
        labelDay = res.getString(R.string.label_day);
    }

    @Override
    protected void initialized() {
        // 页面初始化
        if (!TextUtils.isEmpty(CacheManager.getString("FAMILY_NAME", ""))) {
            et_family_name.setText(CacheManager.getString("FAMILY_NAME", ""));
        }
        // Cached weight and height must be integer strings because they go through
        // Integer.parseInt; a value of 0, which is also the default when nothing is cached, leaves
        // the field blank.
        if (!TextUtils.isEmpty(CacheManager.getString("WEIGHT", "0"))
                && Integer.parseInt(CacheManager.getString("WEIGHT", "0")) > 0) {
            et_family_weight.setText(CacheManager.getString("WEIGHT", "0"));
        }
        if (!TextUtils.isEmpty(CacheManager.getString("HEIGHT", "0"))
                && Integer.parseInt(CacheManager.getString("HEIGHT", "0")) > 0) {
            et_family_height.setText(CacheManager.getString("HEIGHT", "0"));
        }
        // Only a cached "F" shows 女; the default "M" and any other value show 男.
        if (CacheManager.getString("SEX", "M").equals("F")) {
            et_family_sex.setText("女");
        } else {
            et_family_sex.setText("男");
        }

        if (!TextUtils.isEmpty(CacheManager.getString("BIRTH", ""))) {
            et_family_birthday.setText(CacheManager.getString("BIRTH", ""));
        }

        // The crop activity writes its result to this file URI through EXTRA_OUTPUT. Case
        // REQUEST_CODE_AVATAR_ZOOM then reads the image back from the same URI.
        IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory()
                + "/temp.png";//temp file
        imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    }

    /**
     * 上传图片
     */
    private void upLoadPicture() {
        // Sends avatar for the cached FAMILY_ID; on success it stores the returned server path in
        // family and in the IMAGE_PATH cache, then issues its own updateInfo with that family,
        // caches the profile fields, and finishes the activity.
        HttpUtils.getInstance().uploadPic(new HttpCallBack<FileEntyResult>() {
            @Override
            public void onSuccess(FileEntyResult result) {
                family.setFamilyImg(result.getData()
                        .getFilePath());
                CacheManager.addCache(new String[]{"IMAGE_PATH"},
                        new Object[]{result.getData()
                                .getFilePath()});

                //上传成功后，更新信息
                HttpUtils.getInstance().updateInfo(new HttpCallBack<HttpResult>() {

                    @Override
                    public void onSuccess(HttpResult result) {
                        // Caches every profile field except IMAGE_PATH, which was already cached
                        // when the upload returned.
                        CacheManager.addCache(
                                new String[]{"FAMILY_NAME", "WEIGHT", "HEIGHT", "SEX",
                                        "CONTACT_PHONE", "BIRTH"},
                                new Object[]{family.getFamilyName(), family.getWeight(),
                                        family.getHeight(), family.getSex(),
                                        family.getTelephone(), family.getBirthday()});
                        Utils.showToast(mContext,
                                R.string.text_success,
                                0);
                        finish();
                    }
                }, CacheManager.getString("FAMILY_ID", ""), family);
            }

        }, avatar, CacheManager.getString("FAMILY_ID", ""));
    }

    /**
     * 修改身高
     */
    public void editHeight() {
        // Height wheel items run from 140 to 249, which is 110 entries; index 30 is "170", so
        // confirming without scrolling gives 170.
        final CustomDialog customDialog = new CustomDialog(
                mContext, CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT,
                R.layout.dialog_chose);
        customDialog.show();
        TextView title = (TextView) customDialog.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.dialog_height));
        WheelView wheelView = (WheelView) customDialog.findViewById(R.id.chose_wheel);
        List<String> items = new ArrayList<String>();
        for (int i = 140; i < 250; i++) {
            items.add(i + "");
        }
        wheelView.setItems(items);
        wheelView.setSeletion(30);
        // Presets height to the same item the wheel is set to, because the listener fires only
        // when the user scrolls.
        height = items.get(30);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                height = item;
            }
        });
        customDialog.findViewById(R.id.passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            et_family_height.setText(height);
            customDialog.dismiss();
        });
    }

    /**
     * 修改性别
     */
    public void editSex() {
        final CustomDialog customDialog = new CustomDialog(mContext,
                CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT,
                R.layout.dialog_chose);
        customDialog.show();
        TextView title = (TextView) customDialog.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.prompt_sex));
        WheelView wheelView = (WheelView) customDialog.findViewById(R.id.chose_wheel);
        List<String> items = new ArrayList<String>();
        items.add("男");
        items.add("女");
        wheelView.setItems(items);
        // Presets sex to "男" at index 0 whatever the TextView currently shows; setSeletion is not
        // called, so the wheel and this value both start at the first item.
        sex = items.get(0);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                sex = item;
            }
        });
        customDialog.findViewById(R.id.passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            et_family_sex.setText(sex);
            customDialog.dismiss();
        });
    }

    /**
     * 修改体重
     */
    public void editWeight() {

        final CustomDialog customDialog = new CustomDialog(mContext,
                CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT,
                R.layout.dialog_chose);
        customDialog.show();
        TextView title = (TextView) customDialog
                .findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.dialog_weight));
        WheelView wheelView = (WheelView) customDialog
                .findViewById(R.id.chose_wheel);
        List<String> items = new ArrayList<String>();
        // Weight items run from 40 to 199, which is 160 entries; index 20 is "60", the preset
        // value.
        for (int i = 40; i < 200; i++) {
            items.add(i + "");
        }
        wheelView.setItems(items);
        wheelView.setSeletion(20);
        weight = items.get(20);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                weight = item;
            }
        });

        customDialog.findViewById(R.id.passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            et_family_weight.setText(weight);
            customDialog.dismiss();
        });
    }

    /**
     * 修改生日
     */
    public void editBirthday() {
        final CustomDialog customDialog = new CustomDialog(mContext,
                CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT,
                R.layout.dialog_chose_birthday);
        customDialog.show();

        WheelView wheelView_year = (WheelView) customDialog
                .findViewById(R.id.wheel_year);
        WheelView wheelView_month = (WheelView) customDialog
                .findViewById(R.id.wheel_month);
        WheelView wheelView_day = (WheelView) customDialog
                .findViewById(R.id.wheel_day);
        List<String> items_year = new ArrayList<String>();
        List<String> items_month = new ArrayList<String>();
        List<String> items_day = new ArrayList<String>();
        // The birthday text is read by character positions: year at 0–4, month at 5–7 and day at
        // 8–10. An empty field falls back to Utils.getCurrentDate(), which must use the same
        // layout.
        String birthday = et_family_birthday.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            birthday = Utils.getCurrentDate();
        }
        // The year is incremented here and 1901 is subtracted below, so a text year Y selects
        // index Y − 1900, which is the item for Y. Y must lie between 1900 and the current year,
        // or the lookup goes out of range.
        int year = Integer.parseInt(birthday.substring(0, 4)) + 1;
        int month = Integer.parseInt(birthday.substring(5, 7));
        int day = Integer.parseInt(birthday.substring(8, 10));

        // Year items run from 1900 up to and including the current year.
        for (int i = 1900; i < (Integer.parseInt(Utils.getCurrentDate().substring(
                0, 4)) + 1); i++) {
            items_year.add(i + labelYear);
        }

        // Month items are "01" to "12" and day items "01" to "31" for every month, so a day such
        // as 31 can be paired with a shorter month.
        for (int i = 1; i < 13; i++) {
            items_month.add(format(i) + labelMonth);
        }
        for (int i = 1; i < 32; i++) {
            items_day.add(format(i) + labelDay);
        }
        wheelView_year.setItems(items_year);
        wheelView_year.setSeletion(year - 1901);
        year_str = items_year.get(year - 1901);
        wheelView_month.setItems(items_month);
        // Months and days are 1-based in the text, so one is subtracted to get the list index; for
        // example month 5 selects index 4, the item "05".
        wheelView_month.setSeletion(month - 1);
        month_str = items_month.get(month - 1);
        wheelView_day.setItems(items_day);
        wheelView_day.setSeletion(day - 1);
        day_str = items_day.get(day - 1);
        wheelView_year
                .setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        year_str = item;
                    }
                });
        wheelView_month
                .setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        month_str = item;
                    }
                });
        wheelView_day
                .setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        day_str = item;
                    }
                });

        customDialog.findViewById(R.id.birthday_passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.birthday_positive_btn).setOnClickListener(v -> {
            // Drops the single-character label from each part and joins the parts with "-",
            // producing the same position layout that the parsing above and the submit request
            // use.
            et_family_birthday.setText(year_str.substring(0, year_str.length() - 1) + "-"
                    + month_str.substring(0, month_str.length() - 1) + "-"
                    + day_str.substring(0, day_str.length() - 1));
            customDialog.dismiss();
        });
    }

    /**
     * Zero-pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private String format(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return i + "";
        }
    }

    /**
     * 从相册添加头像
     */
    private void pickPicture() {
        // Opens the gallery picker; onActivityResult sends the chosen image URI on to the cropper.
        Intent openAlbumIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        openAlbumIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent, Constant.REQUEST_CODE_AVATAR);
    }

    /**
     * 从相机添加头像
     */
    private void takePicture() {
        // Deletes any previous avatar.png first. No EXTRA_OUTPUT is set, so the
        // REQUEST_CODE_CAMERA_AVATAR case reads the bitmap from the result's "data" extra instead
        // of from a file.
        FileTool.deleteFile(Environment.getExternalStorageDirectory()
                .getPath(), "avatar.png");
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            temp = new File(Environment.getExternalStorageDirectory(),
                    "avatar.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(openCameraIntent, Constant.REQUEST_CODE_CAMERA_AVATAR);

    }

    // 调用系统剪裁图片
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square crop (aspect 1:1) scaled to 150×150. With
        // return-data false, the image is written to imageUri instead of being returned inside the
        // Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The album, crop and camera request codes are matched in onActivityResult.
        startActivityForResult(intent, Constant.REQUEST_CODE_AVATAR_ZOOM);
    }

    /**
     * Returns null when the URI cannot be opened, and also when BitmapFactory cannot decode the
     * stream; callers treat null as "no image".
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Only a successful pick reaches the cropper; a cancelled pick leaves the avatar
            // unchanged.
            case Constant.REQUEST_CODE_AVATAR:
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(data.getData());
                }
                break;
            // This case checks for a non-null Intent rather than resultCode, then reads the
            // cropped image from imageUri and stops if it could not be decoded.
            case Constant.REQUEST_CODE_AVATAR_ZOOM:
                if (data != null) {
                    Bitmap photo = decodeUriAsBitmap(imageUri);
                    if (photo == null) {
                        break;
                    }
                    // Both the crop and camera cases write the same avatar.png on external
                    // storage, so the newest image replaces the previous one before upload.
                    avatar = new File(Environment
                            .getExternalStorageDirectory()
                            .getPath()
                            + "/avatar.png");
                    if (!avatar.exists()) {
                        try {
                            avatar.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(avatar));
                        // Saves the image as PNG; PNG is lossless, so the quality value 100 has no
                        // effect.
                        photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                        // Decodes the saved file again off the main thread, then sends message 0
                        // so the Handler can show it on the main thread and set isPictureChange.
                        new Thread(() -> {
                            try {
                                bitmap = BitmapFactory.decodeStream(avatar
                                        .toURL().openStream());
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case Constant.REQUEST_CODE_CAMERA_AVATAR:
                // Accepts a result that has either a data URI or extras; the thumbnail bitmap is
                // then read from the "data" extra.
                if (data != null && ((data.getData() != null) || (data.getExtras() != null))) {
                    Bitmap photo = data.getParcelableExtra("data");
                    // The camera thumbnail is shown at once; the Handler later shows the bitmap
                    // decoded from avatar.png and sets isPictureChange.
                    family_ic.setImageBitmap(photo);
                    avatar = new File(Environment
                            .getExternalStorageDirectory()
                            .getPath()
                            + "/avatar.png");
                    if (!avatar.exists()) {
                        try {
                            avatar.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(avatar));
                        photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                        new Thread(() -> {
                            try {
                                bitmap = BitmapFactory.decodeStream(avatar
                                        .toURL().openStream());
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both the title-bar submit text and the commit button run the same submit path; the
        // remaining cases open the pickers or the avatar source dialog.
        switch (v.getId()) {
            case R.id.right_tv:
            case R.id.button_commit:
                // A fresh FamilyMemberBO is built on each click, so nothing from an earlier
                // attempt is carried over.
                family = new FamilyMemberBO();
                // Matches ASCII and full-width punctuation; a single match anywhere in the name
                // rejects it.
                Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher m = p.matcher(et_family_name.getText().toString());
                // Checks run in a fixed order and stop at the first failure with its own toast:
                // empty name, name containing a space, special characters, empty height, empty
                // weight, empty birthday, bad phone format, then empty phone.
                if (TextUtils.isEmpty(et_family_name.getText().toString())) {
                    Utils.showToast(mContext,
                            R.string.text_familyname_null,
                            0);
                    return;
                } else if (et_family_name.getText().toString().contains(" ")) {
                    Utils.showToast(mContext,
                            R.string.text_familyname_include_space,
                            0);
                    return;
                } else if (m.find()) {
                    Utils.showToast(mContext,
                            R.string.text_familyname_special_symbol,
                            0);
                    return;
                } else if (TextUtils.isEmpty(et_family_height.getText()
                        .toString())) {
                    Utils.showToast(mContext,
                            R.string.text_familyheight_null,
                            0);
                    return;
                } else if (TextUtils.isEmpty(et_family_weight.getText()
                        .toString())) {
                    Utils.showToast(mContext,
                            R.string.text_familyweight_null,
                            0);
                    return;
                } else if (TextUtils.isEmpty(et_family_birthday.getText()
                        .toString())) {
                    Utils.showToast(mContext,
                            R.string.text_familybirth_null,
                            0);
                    return;
                } else if (!TextUtils.isEmpty(et_family_contactphone.getText().toString()) &&
                        !Utils.isMobileNO(et_family_contactphone.getText().toString())) {
                    Utils.showToast(mContext,
                            R.string.error_field_wrong_phone,
                            0);
                    return;
                } else if (et_family_contactphone.getText().toString().equals("")) {
                    Utils.showToast(mContext,
                            "请填写紧急联系人", 0);
                    return;
                }
                family.setTelephone(et_family_contactphone.getText().toString());

                family.setFamilyName(et_family_name.getText().toString());
                family.setHeight(et_family_height.getText().toString());
                family.setWeight(et_family_weight.getText().toString());
                family.setBirthday(et_family_birthday.getText().toString());
                // Only text equal to R.string.male_simple maps to "M"; any other text maps to "F".
                if (et_family_sex.getText().toString()
                        .equals(getResources().getString(R.string.male_simple))) {
                    family.setSex("M");
                } else {
                    family.setSex("F");
                }
                // The upload runs in parallel with the updateInfo call below; when the picture
                // changed, the upload's callback sends a second updateInfo of its own.
                if (isPictureChange) {
                    upLoadPicture();
                }
                // The loading dialog is dismissed in this success callback and also by the
                // Handler.
                showLoadingDialog();
                HttpUtils.getInstance().updateInfo(new HttpCallBack<HttpResult>() {

                    @Override
                    public void onSuccess(HttpResult result) {
                        // IMAGE_PATH takes family.getFamilyImg(), which holds the server path only
                        // if the upload callback has already set it on this same object.
                        CacheManager.addCache(
                                new String[]{"FAMILY_NAME", "IMAGE_PATH", "WEIGHT", "HEIGHT", "SEX",
                                        "CONTACT_PHONE", "BIRTH"},
                                new Object[]{family.getFamilyName(), family.getFamilyImg(),
                                        family.getWeight(), family.getHeight(),
                                        family.getSex(), family.getTelephone(),
                                        family.getBirthday()});
                        Utils.showToast(mContext,
                                R.string.text_success,
                                0);
                        dismissLoadingDialog();
                        // Only when all five profile fields are non-empty is the user marked as
                        // logged in, the device initialised and the main screen started; the
                        // activity finishes in either case.
                        if (!TextUtils.isEmpty(family.getFamilyName())
                                && !TextUtils.isEmpty(family.getWeight())
                                && !TextUtils.isEmpty(family.getHeight())
                                && !TextUtils.isEmpty(family.getSex())
                                && !TextUtils.isEmpty(family.getBirthday())) {
                            CacheManager.addCache(new String[]{"IS_LOGIN"},
                                    new Object[]{true});
                            Global.initDevice();
                            startActivity(InticareMActivity.class);
                        }
                        finish();
                    }
                }, CacheManager.getString("FAMILY_ID", ""), family);
                break;
            case R.id.et_family_weight:
                editWeight();
                break;
            case R.id.et_family_height:
                editHeight();
                break;
            case R.id.et_family_sex:
                editSex();
                break;
            case R.id.et_family_birthday:
                editBirthday();
                break;
            case R.id.family_ic:
                icDialog.show();
                break;
            case R.id.from_album:
                pickPicture();
                icDialog.dismiss();
                break;
            case R.id.from_camera:
                takePicture();
                icDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The monitor is created, checked and wired to this listener only once; later calls only start
     * it again.
     */
    private void startNetMonitor() {
        // 开始网络监听
        if (netMonitor == null) {
            netMonitor = new NetMonitor(this);
            isNetAvailable = netMonitor.netCheck();
            netMonitor.setINetListener(this);
        }
        netMonitor.start();
    }

    @Override
    public void onNetChanged(boolean isNetConnected) {

    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the activity,
     * so handleMessage can update views even though message 0 comes from a worker thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses the loading dialog for every message, before the message code is checked.
            dismissLoadingDialog();
            switch (msg.what) {
                case 0:
                    // The bitmap field was set by the worker thread before it sent this message,
                    // and setting isPictureChange here is what makes the next submit upload
                    // avatar.png.
                    family_ic.setImageBitmap(bitmap);
                    isPictureChange = true;
                    break;

                default:
                    break;
            }
        }
    };
}
