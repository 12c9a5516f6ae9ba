/*
 * Fills in the current family member's profile so a sport screen can go on. initialized() copies
 * whatever is cached into the fields. Sex, birthday, height and weight are set only through wheel
 * dialogs, and the name is typed. submit() checks the fields, sends a FamilyMemberBO through
 * updateInfo and, only in onSuccess, writes the new values into the cache and closes. The wheel
 * dialogs all work the same way: each opens on the current value or a default, keeps the last
 * scrolled item and writes it into the field only on confirm.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.FamilyMemberBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 完善个人信息（运动）
 * <p>
 * Opened by CreateRecoverActivity and HeartTestActivity with startActivityForResult(…, 51010)
 * when FAMILY_NAME or BIRTH is not cached. It completes the current family member's profile
 * (name, sex, birthday, height, weight) with updateInfo and caches the values under the keys the
 * callers check, then closes; the user submits the caller's form again.
 * <p>
 * No result is set, so the callers get RESULT_CANCELED: HeartTestActivity ignores request 51010
 * anyway, and CreateRecoverActivity treats every other result of a request it does not know as a
 * picked photo.
 * <p>
 * Unlike CompleteUserInfo (the sign-up step after login) it keeps its back button and returns to
 * the caller instead of opening the main screen.
 */
public class SportCompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same characters CompleteUserInfo refuses in a name, ASCII and full-width.
     */
    private static final Pattern NAME_SYMBOLS = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

    TextView title_tv;
    TextView right_tv;
    EditText et_family_name;
    TextView et_family_sex;
    TextView et_family_birthday;
    TextView et_family_height;
    TextView et_family_weight;
    /**
     * Suffixes added to each birthday wheel item and cut off again when the date is built. They
     * are read in setupViews, so they are set before any dialog can open.
     */
    String labelYear;
    String labelMonth;
    String labelDay;
    /**
     * Current choices of the birthday wheels. Their listeners write them and the confirm button
     * reads them.
     */
    String year_str;
    String month_str;
    String day_str;
    /**
     * Built by submit() and read again by the success callback to fill the cache.
     */
    FamilyMemberBO family;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_complete;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_complete_info);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.text_tijiao);
        et_family_name = (EditText) getView(R.id.et_family_name);
        et_family_sex = (TextView) getView(R.id.et_family_sex);
        et_family_birthday = (TextView) getView(R.id.et_family_birthday);
        et_family_height = (TextView) getView(R.id.et_family_height);
        et_family_weight = (TextView) getView(R.id.et_family_weight);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        et_family_sex.setOnClickListener(this);
        et_family_birthday.setOnClickListener(this);
        et_family_height.setOnClickListener(this);
        et_family_weight.setOnClickListener(this);
        labelYear = getString(R.string.label_year);
        labelMonth = getString(R.string.label_month);
        labelDay = getString(R.string.label_day);
    }

    @Override
    protected void initialized() {
        // Whatever is cached already is shown, so only the missing fields need filling.
        et_family_name.setText(CacheManager.getString("FAMILY_NAME", ""));
        // A missing SEX defaults to "M", so the field shows male unless "F" is cached.
        if (CacheManager.getString("SEX", "M").equals("F")) {
            et_family_sex.setText(R.string.female_simple);
        } else {
            et_family_sex.setText(R.string.male_simple);
        }
        et_family_birthday.setText(CacheManager.getString("BIRTH", ""));
        // Height and weight are shown only when their whole-number part is positive. An empty,
        // zero or non-numeric cached value leaves the field empty, so submit() asks for it.
        if (toInt(CacheManager.getString("HEIGHT", "")) > 0) {
            et_family_height.setText(CacheManager.getString("HEIGHT", ""));
        }
        if (toInt(CacheManager.getString("WEIGHT", "")) > 0) {
            et_family_weight.setText(CacheManager.getString("WEIGHT", ""));
        }
    }

    /**
     * Whole-number part of a cached value, 0 when it is empty or not a number.
     */
    private int toInt(String value) {
        try {
            // Parsing as a double accepts decimals, e.g. "65.7" gives 65. Empty text throws
            // NumberFormatException and null throws NullPointerException, and both end here with
            // 0.
            return (int) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Each field except the name opens its own dialog. The name is the only field typed
        // directly.
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                submit();
                break;
            case R.id.et_family_sex:
                editSex();
                break;
            case R.id.et_family_birthday:
                editBirthday();
                break;
            case R.id.et_family_height:
                editHeight();
                break;
            case R.id.et_family_weight:
                editWeight();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, with one toast: empty name, a
     * space in the name, a listed symbol, then an empty birthday, height and weight. Sex needs no
     * check because initialized() always puts a label in it.
     */
    private void submit() {
        String name = et_family_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Utils.showToast(mContext, R.string.text_familyname_null, 0);
            return;
        } else if (name.contains(" ")) {
            Utils.showToast(mContext, R.string.text_familyname_include_space, 0);
            return;
        } else if (NAME_SYMBOLS.matcher(name).find()) {
            Utils.showToast(mContext, R.string.text_familyname_special_symbol, 0);
            return;
        } else if (TextUtils.isEmpty(et_family_birthday.getText().toString())) {
            Utils.showToast(mContext, R.string.text_familybirth_null, 0);
            return;
        } else if (TextUtils.isEmpty(et_family_height.getText().toString())) {
            Utils.showToast(mContext, R.string.text_familyheight_null, 0);
            return;
        } else if (TextUtils.isEmpty(et_family_weight.getText().toString())) {
            Utils.showToast(mContext, R.string.text_familyweight_null, 0);
            return;
        }
        family = new FamilyMemberBO();
        family.setFamilyName(name);
        family.setBirthday(et_family_birthday.getText().toString());
        family.setHeight(et_family_height.getText().toString());
        family.setWeight(et_family_weight.getText().toString());
        // Maps the sex label back to a code: only the exact male label gives "M", and any other
        // text gives "F".
        if (et_family_sex.getText().toString().equals(getString(R.string.male_simple))) {
            family.setSex("M");
        } else {
            family.setSex("F");
        }
        // updateInfo sends the whole profile, so the cached picture and contact phone go along
        // unchanged.
        family.setFamilyImg(CacheManager.getString("IMAGE_PATH", ""));
        family.setTelephone(CacheManager.getString("CONTACT_PHONE", ""));
        showLoadingDialog();
        HttpUtils.getInstance().updateInfo(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoadingDialog();
                // The cache is written only here in onSuccess, so until the server accepts the
                // update the old cached values stay in place.
                CacheManager.addCache(
                        new String[]{"FAMILY_NAME", "SEX", "BIRTH", "HEIGHT", "WEIGHT"},
                        new Object[]{family.getFamilyName(), family.getSex(), family.getBirthday(),
                                family.getHeight(), family.getWeight()});
                Utils.showToast(mContext, R.string.text_success, 0);
                finish();
            }
        }, CacheManager.getString("FAMILY_ID", ""), family);
    }

    private void editSex() {
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.male_simple));
        items.add(getString(R.string.female_simple));
        // Default index 0 is the male label, used only when the field text matches neither item.
        choose(R.string.prompt_sex, items, et_family_sex.getText().toString(), 0, et_family_sex);
    }

    /**
     * Heights 140 to 249 cm, opening on the shown value or 170.
     */
    private void editHeight() {
        // toInt turns the shown text into a list item, e.g. "172" is found at index 32 and "172.5"
        // becomes "172". An empty field gives "0", which is not in the list, so the wheel opens at
        // index 30, which is "170".
        choose(R.string.dialog_height, numbers(140, 250),
                String.valueOf(toInt(et_family_height.getText().toString())), 30, et_family_height);
    }

    /**
     * Weights 40 to 199 kg, opening on the shown value or 60.
     */
    private void editWeight() {
        // Index 20 of 40..199 is "60". A shown value below 40 or above 199 is not found, so the
        // wheel also opens on 60.
        choose(R.string.dialog_weight, numbers(40, 200),
                String.valueOf(toInt(et_family_weight.getText().toString())), 20, et_family_weight);
    }

    /**
     * The end is exclusive: numbers(140, 250) gives 110 items, "140" to "249".
     */
    private static List<String> numbers(int from, int to) {
        List<String> items = new ArrayList<String>();
        for (int i = from; i < to; i++) {
            items.add(i + "");
        }
        return items;
    }

    /**
     * A wheel of the items opening on the current one (else the item at defaultIndex); confirming
     * writes the choice into target.
     */
    private void choose(int title, List<String> items, String current, int defaultIndex, final TextView target) {
        final CustomDialog customDialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH,
                CustomDialog.DEFAULT_HEIGHT, R.layout.dialog_chose);
        customDialog.show();
        ((TextView) customDialog.findViewById(R.id.dialog_title)).setText(title);
        WheelView wheelView = (WheelView) customDialog.findViewById(R.id.chose_wheel);
        // indexOf compares text, so current must match an item exactly.
        int selection = items.indexOf(current);
        if (selection < 0) {
            selection = defaultIndex;
        }
        wheelView.setItems(items);
        wheelView.setSeletion(selection);
        // Held in a one-element array so the listener can change it. It starts as the opening
        // item, so confirming without scrolling writes that item.
        final String[] chosen = {items.get(selection)};
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                chosen[0] = item;
            }
        });
        // Cancel closes without touching target.
        customDialog.findViewById(R.id.passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.positive_btn).setOnClickListener(v -> {
            target.setText(chosen[0]);
            customDialog.dismiss();
        });
    }

    /**
     * Year, month and day wheels (years 1900 to this year, days 01 to 31); the result is
     * "yyyy-MM-dd", the format of the cached BIRTH that Utils.calcalculateAge reads.
     */
    private void editBirthday() {
        final CustomDialog customDialog = new CustomDialog(mContext, CustomDialog.DEFAULT_WIDTH,
                CustomDialog.DEFAULT_HEIGHT, R.layout.dialog_chose_birthday);
        customDialog.show();
        WheelView wheelView_year = (WheelView) customDialog.findViewById(R.id.wheel_year);
        WheelView wheelView_month = (WheelView) customDialog.findViewById(R.id.wheel_month);
        WheelView wheelView_day = (WheelView) customDialog.findViewById(R.id.wheel_day);
        List<String> items_year = new ArrayList<String>();
        List<String> items_month = new ArrayList<String>();
        List<String> items_day = new ArrayList<String>();
        // The wheel's last year comes from the first four characters of the current date.
        int currentYear = Integer.parseInt(Utils.getCurrentDate().substring(0, 4));
        for (int i = 1900; i <= currentYear; i++) {
            items_year.add(i + labelYear);
        }
        for (int i = 1; i < 13; i++) {
            items_month.add(format(i) + labelMonth);
        }
        for (int i = 1; i < 32; i++) {
            items_day.add(format(i) + labelDay);
        }
        // Opens on the shown birthday, or on 1960-01-01 when there is none yet.
        int year = 1960;
        int month = 1;
        int day = 1;
        String birthday = et_family_birthday.getText().toString();
        // Only text of at least ten characters is parsed, read at the fixed positions of
        // yyyy-MM-dd. Shorter text or non-digits keep 1960-01-01.
        if (birthday.length() >= 10) {
            try {
                year = Integer.parseInt(birthday.substring(0, 4));
                month = Integer.parseInt(birthday.substring(5, 7));
                day = Integer.parseInt(birthday.substring(8, 10));
            } catch (NumberFormatException e) {
                year = 1960;
                month = 1;
                day = 1;
            }
        }
        // Indices are clamped into the wheels, e.g. a year of 1850 opens on 1900 and a month of 13
        // on December.
        int yearIndex = Math.min(Math.max(year - 1900, 0), items_year.size() - 1);
        int monthIndex = Math.min(Math.max(month - 1, 0), 11);
        int dayIndex = Math.min(Math.max(day - 1, 0), 30);
        wheelView_year.setItems(items_year);
        wheelView_year.setSeletion(yearIndex);
        // The shared strings are reset to the opening items each time, so a confirm without
        // scrolling uses these and not choices left from an earlier dialog.
        year_str = items_year.get(yearIndex);
        wheelView_month.setItems(items_month);
        wheelView_month.setSeletion(monthIndex);
        month_str = items_month.get(monthIndex);
        wheelView_day.setItems(items_day);
        wheelView_day.setSeletion(dayIndex);
        day_str = items_day.get(dayIndex);
        wheelView_year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                year_str = item;
            }
        });
        wheelView_month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                month_str = item;
            }
        });
        wheelView_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                day_str = item;
            }
        });
        customDialog.findViewById(R.id.birthday_passive_btn).setOnClickListener(v -> customDialog.dismiss());
        customDialog.findViewById(R.id.birthday_positive_btn).setOnClickListener(v -> {
            // Each item is the number followed by a one-character label.
            String date = year_str.substring(0, year_str.length() - labelYear.length()) + "-"
                    + month_str.substring(0, month_str.length() - labelMonth.length()) + "-"
                    + day_str.substring(0, day_str.length() - labelDay.length());
            // The built date is compared as text with Utils.getCurrentDate(). A later value shows
            // a toast and leaves the dialog open with the field unchanged.
            if (date.compareTo(Utils.getCurrentDate()) > 0) {
                Utils.showToast(mContext, R.string.string_shijianqian, 0);
                return;
            }
            et_family_birthday.setText(date);
            customDialog.dismiss();
        });
    }

    /**
     * Pads to two digits, so 5 becomes "05".
     */
    private String format(int i) {
        return i < 10 ? "0" + i : "" + i;
    }
}
