/*
 * Lets the user either edit the cached family member or create a new one, chosen by the "type"
 * intent extra: 0 fills the form from CacheManager values, and 1 starts blank and shows the
 * separate create-mode sex row. Each field opens a dialog picker (wheel lists for height, weight,
 * sex and birthday, buttons for gx) that stores the choice in a field and writes it to its
 * TextView. An avatar comes from the gallery plus crop or from the camera. It is saved as
 * avatar.png on external storage, decoded again on a worker thread and shown through the handler,
 * which also sets isFamilyImgChanged. On save, the form is validated and copied into the shared
 * FamilyMemberBO, the avatar is uploaded first when it has changed, and the add or update request
 * follows; update mode also rewrites the cached values. initialized reads type and familyId, which
 * setupViews sets, so it relies on running after it.
 */
package com.renvitia.inticaremr.ui.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import com.renvitia.inticaremr.lib.util.ImageUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.ui.activity.user.QrCodeShareActivity;
import com.renvitia.inticaremr.ui.activity.web.StoreActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.WheelView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateFamilyActivity extends BaseActivity implements View.OnClickListener, INetListener {

    /**
     * Set only in update mode from the cached FAMILY_ID; in create mode it stays null, which
     * initialized uses to hide the QR code row.
     */
    String familyId;
    Intent intent;
    LinearLayout left_layout;
    LinearLayout right_layout;
    TextView title_tv;
    TextView right_tv;
    NetMonitor netMonitor;
    boolean isNetAvailable = false;
    /**
     * Points at avatar.png on external storage, assigned in takePicture before the camera starts.
     */
    File temp;
    /**
     * Written by the worker threads in onActivityResult after decoding avatar.png, and read by the
     * handler on the main thread, which shows it when message 0 arrives.
     */
    Bitmap bitmap;
    AlertDialog icDialog;
    LinearLayout create_family_sex_ll;
    LinearLayout update_family_sex_ll;

    ImageView family_ic;
    EditText family_contactphone;
    EditText et_family_name;
    EditText et_family_idcard;
    TextView et_family_height;
    TextView et_family_weight;
    TextView et_family_sex;
    TextView et_family_sex_create;
    TextView et_family_gx;
    TextView et_family_birthday;
    LinearLayout family_QRcode;


    FamilyMemberBO family;
    /**
     * Read from the "type" extra with -1 as default; 0 means update and 1 means create in every
     * branch below, and other values get the create title but neither mode's setup.
     */
    int type;
    private static final String TAG = CreateFamilyActivity.class.getSimpleName();
    /**
     * Each holds the value currently highlighted in the matching picker dialog until its confirm
     * button copies it to the TextView.
     */
    String sex, height, weight, gx;
    /**
     * year_temp tracks the year wheel's selection so the month listener can size February;
     * month_temp is the parsed two-digit month.
     */
    int year_temp, month_temp;
    File avartarFile;

    /**
     * Current wheel items of the birthday dialog, each still carrying its label suffix, which the
     * confirm handler strips.
     */
    String year_str, month_str, day_str;
    String labelYear, labelDay, labelMonth;
    /**
     * A file URI string for temp.png on external storage, built in initialized; imageUri is its
     * parsed form and is where the crop activity writes its result.
     */
    String IMAGE_FILE_LOCATION;
    private Uri imageUri;
    View dialog_view;
    /**
     * The avatar.png file written after cropping or capture and sent by uploadPic on save.
     */
    File avatar;
    /**
     * Set only by the handler once a new avatar is shown; save uploads the picture first only when
     * this is true.
     */
    boolean isFamilyImgChanged = false;
    private Dialog codeDialog;
    private LinearLayout ll_idCard;

    @Override
    protected void setupViews() {
        intent = getIntent();
        type = intent.getIntExtra("type", -1);
        title_tv = getView(R.id.tv_title);
        right_tv = getView(R.id.tv_right);
        left_layout = getView(R.id.left_layout);
        left_layout.setOnClickListener(this);
        right_layout = getView(R.id.right_layout);
        ll_idCard=getView(R.id.ll_idCard);
        ll_idCard.setOnClickListener(this);

        if (type == 0) {
            title_tv.setText(getResources().getString(R.string.title_updatefamily));
        } else {
            title_tv.setText(getResources().getString(R.string.title_creatfamily));
        }
        right_tv.setText(getResources().getString(R.string.label_save));
        right_layout.setOnClickListener(this);

        // The avatar source dialog is inflated once and reused; its album and camera buttons route
        // to onClick, which also dismisses it.
        dialog_view = LayoutInflater.from(CreateFamilyActivity.this).inflate(R.layout.dialog_heardic, null);
        icDialog = new AlertDialog.Builder(CreateFamilyActivity.this).setView(dialog_view).create();
        dialog_view.findViewById(R.id.from_album).setOnClickListener(this);
        dialog_view.findViewById(R.id.from_camera).setOnClickListener(this);


        family_contactphone = getView(R.id.family_contactphone);
        et_family_name = getView(R.id.et_family_name);
        et_family_idcard = getView(R.id.et_family_idcard);
        et_family_weight = getView(R.id.et_family_weight);
        et_family_height = getView(R.id.et_family_height);
        et_family_sex = getView(R.id.et_family_sex);
        et_family_sex_create = getView(R.id.et_family_sex_create);
        et_family_gx = getView(R.id.et_family_gx);
        et_family_birthday = getView(R.id.et_family_birthday);
        create_family_sex_ll = getView(R.id.create_family_sex_ll);
        update_family_sex_ll = getView(R.id.update_family_sex_ll);

        family_ic = getView(R.id.family_ic);
        family_QRcode = getView(R.id.family_QRcode);

        family = new FamilyMemberBO();
        if (type == 0) {
            // The member being edited comes from the cache, not from the intent.
            familyId = CacheManager.getString("FAMILY_ID", "");
            create_family_sex_ll.setVisibility(View.GONE);
            update_family_sex_ll.setVisibility(View.VISIBLE);
            // A bitmap already stored under familyId is shown at once, before any network load.
            if (ImageUtils.getBitmap(familyId) != null) {
                family_ic.setImageBitmap(ImageUtils.getBitmap(familyId));
            }

            // When online and a remote image path is cached, Picasso loads it; on success the
            // image is shown rounded and the unrounded bitmap is saved under familyId for the next
            // visit. A failed load does nothing in the target, so the earlier image stays.
            if (Utils.isNetworkAvailable(mContext, false)) {
                if (!TextUtils.isEmpty(CacheManager.getString("IMAGE_PATH", ""))) {
                    Picasso.with(mContext).load(CacheManager.getString("IMAGE_PATH", "")).placeholder(R.mipmap.me).error(R.mipmap.me).into(new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            family_ic.setImageBitmap(Utils.toRoundBitmap(bitmap));
                            ImageUtils.saveBitmap(bitmap, familyId);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }
            }
        } else if (type == 1) {
            create_family_sex_ll.setVisibility(View.VISIBLE);
            update_family_sex_ll.setVisibility(View.GONE);
            // Create mode hides the id card row here; initialized hides it for the other types.
            ll_idCard.setVisibility(View.GONE);
        }


        family_ic.setOnClickListener(this);
        et_family_sex.setOnClickListener(this);
        et_family_sex_create.setOnClickListener(this);
        et_family_height.setOnClickListener(this);
        et_family_weight.setOnClickListener(this);
        et_family_gx.setOnClickListener(this);
        et_family_birthday.setOnClickListener(this);
        family_QRcode.setOnClickListener(this);

    }

    /**
     * Shows a wheel of heights from 100 to 249 in a CustomDialog; the selection is kept in height
     * and written to et_family_height only when the positive button is pressed.
     */
    public void editHeight() {
        final CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT, R.layout.dialog_chose);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.dialog_height));
        WheelView wheelView = (WheelView) dialog.findViewById(R.id.chose_wheel);
        int i = 0;
        List list = new ArrayList();
        int value;
        // Item index equals height minus 100, so index 70 is "170".
        for (i = 100; i < 250; i++) {
            value = i;
            list.add("" + value + "");
        }
        wheelView.setItems(list);

        // With an empty field the wheel starts at 170; a stored 165 gives index 65. height is
        // primed with the starting item so confirming without moving the wheel still keeps a
        // value.
        value = 70;
        if (!TextUtils.isEmpty(et_family_height.getText().toString())) {
            value = Integer.parseInt(et_family_height.getText().toString()) - 100;
        }
        wheelView.setSeletion(value);
        height = (String) list.get(value);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                height = item;
            }
        });
        dialog.findViewById(R.id.passive_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_family_height.setText(height);
                dialog.dismiss();
            }
        });
    }

    /**
     * The wheel holds the two sex labels with the first preselected; confirming writes to the
     * update-mode or create-mode field depending on type.
     */
    public void editSex() {
        final CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT, R.layout.dialog_chose);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.prompt_sex));
        WheelView wheelView = (WheelView) dialog.findViewById(R.id.chose_wheel);
        List list = new ArrayList<String>();
        list.add("男");
        list.add("女");
        wheelView.setItems(list);
        // Primes sex with the first label so pressing confirm without scrolling still sets a
        // value.
        sex = (String) list.get(0);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                sex = item;
            }
        });
        dialog.findViewById(R.id.passive_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 0) {
                    et_family_sex.setText(sex);
                } else {
                    et_family_sex_create.setText(sex);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Same pattern as editHeight for weights from 40 to 199, where index equals weight minus 40.
     */
    public void editWeight() {
        final CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT, R.layout.dialog_chose);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.dialog_weight));
        WheelView wheelView = (WheelView) dialog.findViewById(R.id.chose_wheel);
        int i = 0;
        List list = new ArrayList();
        int value;
        for (i = 40; i < 200; i++) {
            value = i;
            list.add("" + value + "");
        }
        wheelView.setItems(list);

        // An empty field starts at index 20, that is "60"; a stored 72 gives index 32.
        value = 20;
        if (!TextUtils.isEmpty(et_family_weight.getText().toString())) {
            value = Integer.parseInt(et_family_weight.getText().toString()) - 40;
        }
        wheelView.setSeletion(value);
        weight = (String) list.get(value);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                weight = item;
            }
        });
        dialog.findViewById(R.id.passive_btn).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            et_family_weight.setText(weight);
            dialog.dismiss();
        });
    }

    /**
     * These handlers set gx, write it to et_family_gx and close the dialog.
     */
    private void editGx() {
        // There is no wheel and no confirm step here: each of the four buttons applies its label
        // on the tap itself.
        final CustomDialog dialog = new CustomDialog(CreateFamilyActivity.this, CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT,
                R.layout.dialog_chose_gx);
        dialog.show();
        dialog.findViewById(R.id.gx_father).setOnClickListener(v -> {
          gx = "父亲";
            et_family_gx.setText(gx);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.gx_mather).setOnClickListener(v -> {
            gx = "母亲";
            et_family_gx.setText(gx);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.gx_son).setOnClickListener(v -> {
            gx = "子女";
            et_family_gx.setText(gx);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.gx_other).setOnClickListener(v -> {
            gx = "其他";
            et_family_gx.setText(gx);
            dialog.dismiss();
        });
    }

    /**
     * Builds three wheels for year, month and day, preselects the date already in
     * et_family_birthday or else today's date, and writes a year-month-day string back on confirm.
     */
    public void editBirthday() {

        final CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH, CustomDialog.DEFAULT_HEIGHT, R.layout.dialog_chose_birthday);
        dialog.show();
        WheelView wheel_year = (WheelView) dialog.findViewById(R.id.wheel_year);
        WheelView wheel_month = (WheelView) dialog.findViewById(R.id.wheel_month);
        WheelView wheel_day = (WheelView) dialog.findViewById(R.id.wheel_day);
        List years = new ArrayList();
        List months = new ArrayList();
        List days = new ArrayList();
        // The substrings below read this text as yyyy-MM-dd: characters 0 to 3 are the year, 5 and
        // 6 the month, 8 and 9 the day.
        String serverTime = et_family_birthday.getText().toString();
        if (TextUtils.isEmpty(serverTime)) {

            serverTime = Utils.getCurrentDate();
        }
        // The +1 here and the -1901 below cancel out: for 1985, local_year is 1986 and the index
        // is 85, which is "1985" plus the year label because the list starts at 1900.
        int local_year = Integer.parseInt(serverTime.substring(0, 4)) + 1;
        int local_month = Integer.parseInt(serverTime.substring(5, 7));
        int local_day = Integer.parseInt(serverTime.substring(8, 10));

        // Years run from 1900 through the current year inclusive.
        for (int year = 1900; year < (Integer.parseInt(Utils.getCurrentDate().substring(0, 4)) + 1); year++) {

            years.add(year + labelYear);
        }

        for (int month = 1; month < 13; month++) {
            months.add(format(month) + labelMonth);
        }

        // The day list starts with 31 entries and is only shortened once a month is selected.
        for (int day = 1; day < 32; day++) {
            days.add(format(day) + labelDay);
        }
        wheel_year.setItems(years);
        wheel_year.setSeletion((local_year - 1901));
        year_str = (String) years.get(local_year - 1901);
        // year_temp is parsed back from the item's first four characters, giving the preselected
        // year.
        year_temp = Integer.parseInt(((String) years.get((local_year - 1901))).substring(0, 4));
        wheel_month.setItems(months);
        wheel_month.setSeletion(local_month - 1);
        month_str = (String) months.get(local_month - 1);
        wheel_day.setItems(days);
        wheel_day.setSeletion(local_day - 1);
        day_str = (String) days.get(local_day - 1);
        // Picking a year records it in year_temp for the month listener and moves the month wheel
        // back to its first item.
        wheel_year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                year_temp = Integer.parseInt(item.substring(0, 4));
                wheel_month.setSeletion(0);
                month_str = (String) months.get(0);
                year_str = item;
            }
        });
        wheel_month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Months are formatted as two digits, so the first two characters parse to a value
                // from 1 to 12.
                month_temp = Integer.parseInt(item.substring(0, 2));

                // The day list is rebuilt for the chosen month and year_temp and the day wheel
                // returns to the first day; February 2000 gives 29 items and February 1900 gives
                // 28.
                days.clear();
                for (int i = 1; i < getDayOfMonth(month_temp, year_temp) + 1; i++) {
                    days.add(format(i) + labelDay);
                }
                wheel_day.setItems(days);
                wheel_day.setSeletion(0);
                month_str = item;
                day_str = (String) days.get(0);
            }
        });

        wheel_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                day_str = item;
            }
        });
        dialog.findViewById(R.id.birthday_passive_btn).setOnClickListener(v -> dialog.dismiss());
        // Each stored item drops its last character, the label suffix, so with one-character
        // labels the items for 1985, 06 and 15 become 1985-06-15.
        dialog.findViewById(R.id.birthday_positive_btn).setOnClickListener(v -> {
            et_family_birthday.setText(year_str.substring(0, year_str.length() - 1) + "-" + month_str.substring(0, month_str.length() - 1)
                    + "-" + day_str.substring(0, day_str.length() - 1));
            dialog.dismiss();
        });

    }

    /**
     * Left-pads to two digits: 7 gives "07", while 12 stays "12".
     */
    private String format(int number) {
        return number < 10 ? ("0" + number) : ("" + number);
    }

    @Override
    protected void initialized() {
        // When type is not 1, both branches hide the id card row, and setupViews already hid it
        // for type 1.
        boolean isMain = CacheManager.getBoolean("IS_MAIN", true);
            if (type!=1) {
                if (isMain) {
                    ll_idCard.setVisibility(View.GONE);
                } else {
                    ll_idCard.setVisibility(View.GONE);
                }
            }
        // temp.png on external storage is the crop output; onDestroy deletes it later.
        IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory() + "/temp.png";//temp file
        imageUri = Uri.parse(IMAGE_FILE_LOCATION);
        Resources rs = mContext.getResources();
        // The birthday wheels append these labels to every year, month and day item.
        labelYear = rs.getString(R.string.label_year);
        labelMonth = rs.getString(R.string.label_month);
        labelDay = rs.getString(R.string.label_day);
        if (type == 0) {
            et_family_name.setText(CacheManager.getString("FAMILY_NAME", ""));
            // Only a cached "F" shows the female label; any other value, including a missing one,
            // shows male.
            if (CacheManager.getString("SEX", "M").equals("F")) {
                et_family_sex.setText(getResources().getString(R.string.female_simple));
            } else {
                et_family_sex.setText(getResources().getString(R.string.male_simple));
            }
            // Missing values parse as 0 and are left off the form; only heights from 140 to 249
            // and weights from 40 to 199 are shown, all inside the picker ranges.
            int height = Integer.parseInt(CacheManager.getString("HEIGHT", "0"));
            int weight = Integer.parseInt(CacheManager.getString("WEIGHT", "0"));
            if (height >= 140 && height < 250) {
                et_family_height.setText(CacheManager.getString("HEIGHT", "0"));
            }
            if (weight >= 40 && weight < 200) {
                et_family_weight.setText(CacheManager.getString("WEIGHT", "0"));
            }
            String birthday = CacheManager.getString("BIRTH", "");
            // A birthday is shown only if its first four characters give a year of at least 1900,
            // the first year on the birthday wheel.
            if (!TextUtils.isEmpty(birthday) && Integer.parseInt(birthday.substring(0, 4)) >= 1900) {
                et_family_birthday.setText(birthday);
            }
            if (!TextUtils.isEmpty(CacheManager.getString("CONTACT_PHONE", ""))) {
                family_contactphone.setText(CacheManager.getString("CONTACT_PHONE", ""));
            }
        }

        // familyId is set only in update mode, so create mode always hides the QR code entry;
        // update mode hides it too when no FAMILY_ID is cached.
        if (TextUtils.isEmpty(familyId)) {
            family_QRcode.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_createfamily;
    }

    /**
     * Encodes str as a 200 by 200 pixel QR code with ZXing; a WriterException and an
     * IllegalArgumentException both end in null, the first after printing its stack trace.
     */
    protected Bitmap encodeAsBitmap(String str) {
        BitMatrix result;
        Bitmap bitmap = null;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(result);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }
        return bitmap;
    }

    @Override
    public void onClick(View arg0) {
        // One listener serves the title bar, the form fields, the avatar dialog buttons and the QR
        // entry, dispatched by view id.
        switch (arg0.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.ll_idCard:
               // Reuses the intent field; StoreActivity receives STORE set to 6.
               intent=new Intent(CreateFamilyActivity.this,StoreActivity.class);
               intent.putExtra("STORE",6);
               startActivity(intent);
            break;
            case R.id.right_layout:
                // Without a network, save does nothing.
                if (Utils.isNetworkAvailable(mContext, true)) {
                    if (type == 1) {
                        // The class matches any single character from a set of ASCII and
                        // full-width punctuation, so find() is true if the name contains any of
                        // them anywhere.
                        Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                        Matcher m = p.matcher(et_family_name.getText().toString());
                        // Create-mode checks run in order and stop at the first failure with a
                        // toast: name present, no spaces, no listed symbol, a valid mobile number,
                        // height at least 100, weight at least 40, a sex and a birthday.
                        if (TextUtils.isEmpty(et_family_name.getText().toString())) {
                            Utils.showToast(mContext, getResources().getString(R.string.text_familyname_null), Toast.LENGTH_SHORT);
                            return;
                        } else if (et_family_name.getText().toString().contains(" ")) {
                            Utils.showToast(mContext, R.string.text_familyname_include_space, Toast.LENGTH_SHORT);
                            return;
                        } else if (m.find()) {
                            Utils.showToast(mContext, R.string.text_familyname_special_symbol, Toast.LENGTH_SHORT);
                            return;
                        } else if (TextUtils.isEmpty(family_contactphone.getText().toString()) || !Utils.isMobileNO(family_contactphone.getText().toString())) {
                            Utils.showToast(mContext, R.string.error_field_wrong_phone, Toast.LENGTH_SHORT);
                            return;
                        } else if (TextUtils.isEmpty(et_family_height.getText().toString()) || Integer.parseInt(et_family_height.getText().toString()) < 100) {
                            Utils.showToast(mContext, R.string.text_familyheight_null, Toast.LENGTH_SHORT);
                            return;
                        } else if (TextUtils.isEmpty(et_family_weight.getText().toString()) || Integer.parseInt(et_family_weight.getText().toString()) < 40) {
                            Utils.showToast(mContext, R.string.text_familyweight_null, Toast.LENGTH_SHORT);//大于40
                            return;
                        } else if (TextUtils.isEmpty(et_family_sex_create.getText().toString())) {
                            Utils.showToast(mContext, R.string.text_familysex_null, Toast.LENGTH_SHORT);//男或女
                            return;
                        } else if (TextUtils.isEmpty(et_family_birthday.getText().toString())) {
                            Utils.showToast(mContext, R.string.text_familybirth_null, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            family.setTelephone(family_contactphone.getText().toString());
                            family.setFamilyName(et_family_name.getText().toString());
                            // Any sex text other than the male label, including the female one, is
                            // sent as "F".
                            if (et_family_sex_create.getText().toString().equals(getResources().getString(R.string.male_simple))) {
                                family.setSex("M");
                            } else {
                                family.setSex("F");
                            }
                            // Height and weight have passed the checks above, so each has at least
                            // two digits here.
                            if (et_family_height.getText().toString().trim().length() > 1) {
                                family.setHeight(et_family_height.getText().toString());
                            }
                            if (et_family_weight.getText().toString().trim().length() > 1) {
                                family.setWeight(et_family_weight.getText().toString());
                            }

                            if (!TextUtils.isEmpty(et_family_birthday.getText().toString())) {
                                family.setBirthday(et_family_birthday.getText().toString());
                            }
                            // Shared by both create paths; on success it closes the loading dialog
                            // and the screen.
                            final HttpCallBack<HttpResult> added = new HttpCallBack<HttpResult>() {
                                @Override
                                public void onSuccess(HttpResult entity) {
                                    dismissLoadingDialog();
                                    finish();
                                }
                            };
                            // A picked avatar uploads first, as in update mode, and the new member
                            // is sent with its returned path.
                            if (isFamilyImgChanged) {
                                // The upload is keyed by the cached FAMILY_ID, and FamilyAdd runs
                                // only from the upload's success callback.
                                HttpUtils.getInstance().uploadPic(new HttpCallBack<FileEntyResult>() {
                                    @Override
                                    public void onSuccess(FileEntyResult fileEnty) {
                                        family.setFamilyImg(fileEnty.getData().getFilePath());
                                        HttpUtils.getInstance().FamilyAdd(added, family);
                                    }
                                }, avatar, CacheManager.getString("FAMILY_ID", ""));
                            } else {
                                HttpUtils.getInstance().FamilyAdd(added, family);
                            }
                        }
                    } else if (type == 0) {
                        // In update mode the contact phone is required, but its format is checked
                        // only after the name checks.
                        if (TextUtils.isEmpty(family_contactphone.getText().toString())) {
                            Utils.showToast(mContext, "紧急联系电话不能为空", Toast.LENGTH_SHORT);
                            return;
                        } else {
                            Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                            Matcher m = p.matcher(et_family_name.getText().toString());
                            if (TextUtils.isEmpty(et_family_name.getText().toString())) {
                                Utils.showToast(mContext, getResources().getString(R.string.text_familyname_null), Toast.LENGTH_SHORT);
                                return;
                            } else if (et_family_name.getText().toString().contains(" ")) {
                                Utils.showToast(mContext, R.string.text_familyname_include_space, Toast.LENGTH_SHORT);
                                return;
                            } else if (m.find()) {
                                Utils.showToast(mContext, R.string.text_familyname_special_symbol, Toast.LENGTH_SHORT);
                                return;
                            } else if (!TextUtils.isEmpty(family_contactphone.getText().toString()) && !Utils.isMobileNO(family_contactphone.getText().toString())) {
                                Utils.showToast(mContext, R.string.error_field_wrong_phone, Toast.LENGTH_SHORT);
                                return;
                            } else {

                                family.setTelephone(family_contactphone.getText().toString());
                                family.setFamilyName(et_family_name.getText().toString());
                                if (et_family_sex.getText().toString().equals(getResources().getString(R.string.male_simple))) {
                                    family.setSex("M");
                                } else {
                                    family.setSex("F");
                                }
                                // Unlike create mode, any non-empty height and weight are sent,
                                // since update mode does not require them.
                                if (et_family_height.getText().toString().trim().length() > 0) {
                                    family.setHeight(et_family_height.getText().toString());
                                }
                                if (et_family_weight.getText().toString().trim().length() > 0) {
                                    family.setWeight(et_family_weight.getText().toString());
                                }

                                if (!TextUtils.isEmpty(et_family_birthday.getText().toString())) {
                                    family.setBirthday(et_family_birthday.getText().toString());
                                }
                                if (isFamilyImgChanged) {
                                    HttpUtils.getInstance().uploadPic(new HttpCallBack<FileEntyResult>() {
                                        @Override
                                        public void onSuccess(final FileEntyResult fileEnty) {
                                            family.setFamilyImg(fileEnty.getData().getFilePath());
                                            // The new remote path is cached right away so
                                            // setupViews can load it on the next visit.
                                            CacheManager.addCache(new String[]{"IMAGE_PATH"}, new Object[]{fileEnty.getData().getFilePath()});
                                            HttpUtils.getInstance().updateInfo(new HttpCallBack<HttpResult>() {
                                                @Override
                                                public void onSuccess(HttpResult entity) {
                                                    // After a successful update, the cached member
                                                    // values are overwritten from the same
                                                    // FamilyMemberBO, so a reopened update screen shows
                                                    // the saved form.
                                                    CacheManager.addCache(new String[]{"FAMILY_NAME", "WEIGHT", "HEIGHT", "SEX", "CONTACT_PHONE", "BIRTH"}, new Object[]{family.getFamilyName(), family.getWeight(), family.getHeight(), family.getSex(), family.getTelephone(), family.getBirthday()});
                                                    Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
                                                    finish();
                                                }
                                            }, CacheManager.getString("FAMILY_ID", ""), family);
                                        }
                                    }, avatar, CacheManager.getString("FAMILY_ID", ""));
                                } else {
                                    HttpUtils.getInstance().updateInfo(new HttpCallBack<HttpResult>() {
                                        @Override
                                        public void onSuccess(HttpResult entity) {
                                            CacheManager.addCache(new String[]{"FAMILY_NAME", "WEIGHT", "HEIGHT", "SEX", "CONTACT_PHONE", "BIRTH"}, new Object[]{family.getFamilyName(), family.getWeight(), family.getHeight(), family.getSex(), family.getTelephone(), family.getBirthday()});
                                            Utils.showToast(mContext, R.string.text_success, Toast.LENGTH_SHORT);
                                            finish();
                                        }
                                    }, CacheManager.getString("FAMILY_ID", ""), family);
                                }

                            }
                        }
                    }
                    // Reached only when no validation failed, since every failure returns first;
                    // the loading dialog covers the pending request.
                    showLoadingDialog();
                }
                break;
            case R.id.family_ic:
                icDialog.show();
                break;
            // The source dialog closes once the picker or camera is launched; the image comes back
            // through onActivityResult.
            case R.id.from_album:
                pickPicture();
                icDialog.dismiss();
                break;
            case R.id.from_camera:
                takePicture();
                icDialog.dismiss();
                break;
            case R.id.et_family_birthday:
                editBirthday();
                break;
            case R.id.et_family_sex:
                editSex();
                break;
            case R.id.et_family_sex_create:
                editSex();
                break;
            case R.id.et_family_height:
                editHeight();
                break;
            case R.id.et_family_weight:
                editWeight();
                break;
            case R.id.et_family_gx:
                editGx();
                break;
            case R.id.family_QRcode:
                startActivity(QrCodeShareActivity.class);
                break;
        }
    }

    /**
     * Creates the monitor and reads the initial state only once; later calls just start it again.
     * Changes reach this activity through onNetChanged.
     */
    private void startNetMonitor() {
        if (netMonitor == null) {
            netMonitor = new NetMonitor(this);
            isNetAvailable = netMonitor.netCheck();
            netMonitor.setINetListener(this);
        }
        netMonitor.start();
    }

    /**
     * Clears any earlier avatar.png before capture. The capture intent has no output extra, so the
     * camera returns a thumbnail in the "data" extra, which REQUEST_CODE_CAMERA_AVATAR reads.
     */
    private void takePicture() {
        FileTool.deleteFile(Environment.getExternalStorageDirectory().getPath(), "avatar.png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            temp = new File(Environment.getExternalStorageDirectory(),
                    "avatar.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA_AVATAR);

    }

    /**
     * From Android N on, the file is wrapped in a content URI from the app's FileProvider
     * authority, since plain file URIs cannot be handed to other apps there; older versions use
     * Uri.fromFile.
     */
    private Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this,
                    "com.renvitia.inticaremr.provider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Opens the gallery for any image type; the chosen URI returns as REQUEST_CODE_AVATAR and is
     * passed on to cropping.
     */
    private void pickPicture() {

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // setDataAndType replaces the data set by the constructor and adds the image MIME type.
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, Constant.REQUEST_CODE_AVATAR);
    }

    /**
     * Asks the system crop activity for a square 150 by 150 crop of uri.
     */
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data false, the bitmap stays out of the result intent; decodeUriAsBitmap
        // reads imageUri instead.
        intent.putExtra("return-data", false);
        // 裁剪结果写入imageUri，而不是通过data返回
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, Constant.REQUEST_CODE_AVATAR_ZOOM);
    }

    /**
     * Returns null when the content resolver cannot open uri; BitmapFactory also gives null for
     * data it cannot decode, and the caller stops in either case.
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

    /**
     * Returns the day count for months 1 to 12; any other month value falls into the February
     * branch.
     */
    private int getDayOfMonth(int month, int year) {
        int dayOfMonth;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayOfMonth = 30;
                break;
            default:
                //2月份闰年是29天，平年是28天
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    dayOfMonth = 29;
                } else {
                    dayOfMonth = 28;
                }
                break;
        }
        return dayOfMonth;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Three request codes form the avatar flow: a gallery pick leads to cropping, and both
        // cropping and capture end by writing avatar.png and posting message 0.
        switch (requestCode) {
            case Constant.REQUEST_CODE_AVATAR:
                if (resultCode == RESULT_OK) {//如果返回的状态码是RESULT_OK，则调用startPhotoZoom方法
                    // A picked image is cropped first; the cropped file is handled as
                    // REQUEST_CODE_AVATAR_ZOOM.
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case Constant.REQUEST_CODE_AVATAR_ZOOM:
                // The crop result is read from imageUri rather than from data; data only has to be
                // non-null.
                if (data != null) {
                    Bitmap photo = decodeUriAsBitmap(imageUri);
                    if (photo == null) {
                        break;
                    }
                    // Both avatar sources write to this same path, which takePicture clears and
                    // onDestroy deletes.
                    avatar = new File(Environment.getExternalStorageDirectory().getPath() + "/avatar.png");
                    if (!avatar.exists()) {
                        try {
                            avatar.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(avatar));
                        // PNG is lossless and ignores the quality argument, so 100 does not change
                        // the output.
                        photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                        // The saved file is decoded again off the main thread into the bitmap
                        // field; message 0 then shows it and marks the image changed, so the
                        // avatar on screen matches the file that will be uploaded.
                        new Thread(() -> {
                            try {
                                bitmap = BitmapFactory.decodeStream(avatar.toURL().openStream());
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
                // The camera thumbnail arrives in the "data" extra because no output file was
                // given.
                if (data != null && (data.getData() != null || data.getExtras() != null)) {
                    Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");

                    // Shown at once; the handler later replaces it with the copy decoded from
                    // avatar.png.
                    family_ic.setImageBitmap(bitmap);
                    avatar = new File(Environment.getExternalStorageDirectory().getPath() + "/avatar.png");
                    if (!avatar.exists()) {
                        try {
                            avatar.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(avatar));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                        new Thread(() -> {
                            try {
                                // this.bitmap is needed because the local variable named bitmap
                                // shadows the field.
                                this.bitmap = BitmapFactory.decodeStream(avatar.toURL().openStream());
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

        }

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * views; it closes the loading dialog for every message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            if (msg.what == 0) {
                family_ic.setImageBitmap(bitmap);
                isFamilyImgChanged = true;
            }
        }
    };

    @Override
    protected void onDestroy() {

        // Both deletions are posted 5 seconds later on a new main-thread handler, so they run
        // after the activity is gone and remove both avatar.png and temp.png.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            FileTool.deleteFile(Environment.getExternalStorageDirectory().getPath(), "avatar.png");
            FileTool.deleteFile(Environment.getExternalStorageDirectory().getPath(), "temp.png");
        }, 5000);
        super.onDestroy();
    }

    /**
     * Network changes are ignored here.
     */
    @Override
    public void onNetChanged(boolean isNetConnected) {

    }
}
