/*
 * Reads stored settings into the screen, lets the user change them, and writes each change
 * straight back through CacheManager. setupViews finds the views and wires the clickable rows to
 * onClick, and initialized relies on those views to draw the four switch rows and fill in the
 * gain, time base, cache size and version labels. onClick dispatches by view id. The switch rows
 * persist a new value and flip a boolean field, and the gain and time base rows open radio dialogs
 * that share the selectedIndex and itemSelected fields. Logout calls the server and, on success,
 * clears login data and moves to InticareMActivity; other rows open further screens or clear the
 * cache after a confirmation dialog.
 */
package com.renvitia.inticaremr.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.DataCleanManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.AboutsettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.AccountSettingActivity;
import com.renvitia.inticaremr.ui.activity.web.StoreActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();
    private LinearLayout ll_personal;
    private TextView gainNumView, timeBaseNumView;
    /**
     * gainInt and timeBaseInt hold the values last read from or written to the "gain" and
     * "timeBase" keys. Every write of either key stores both together, so each field must stay
     * current or a write of one would overwrite the other with a stale value.
     */
    int gainInt, timeBaseInt;
    private TextView tv_version, tv_cache;
    TextView tv_default, title_tv;
    private RelativeLayout rl_download, rl_voice, rl_hint, rl_topHint;
    private ImageView iv_download, iv_voice, iv_hint, iv_topHint;
    /**
     * Each flag mirrors the stored boolean of one switch row (isAutoBackup, voice, messageHint,
     * topHint). After each click it is flipped so it matches what setBtnStatus has just cached.
     */
    private boolean blDownload, blHint, blTopHint, blVoice;
    /**
     * Shared by both choice dialogs. itemSelected is the option index matching the label when a
     * dialog opens, and selectedIndex is the one currently ticked; confirm writes the cache only
     * when they differ.
     */
    int selectedIndex, itemSelected;
    /**
     * Option labels loaded from the gain and timeBase array resources, indexed by selectedIndex
     * when a choice is confirmed.
     */
    String[] gainStrings, timeBaseStrings;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.title_activity_settings));
        gainNumView = (TextView) findViewById(R.id.txt_settings_gainNum);
        timeBaseNumView = (TextView) findViewById(R.id.txt_settings_timeBaseNum);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        iv_download = (ImageView) findViewById(R.id.iv_sw_download);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_hint = (ImageView) findViewById(R.id.iv_hint);
        iv_topHint = (ImageView) findViewById(R.id.iv_topHint);
        tv_default = (TextView) getView(R.id.tv_default);
        // Every id handled in onClick gets this activity as its listener here; an id added to the
        // switch below but not registered here would never fire.
        tv_default.setOnClickListener(this);
        ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
        tv_cache.setOnClickListener(this);
        getView(R.id.to_about).setOnClickListener(this);
        getView(R.id.to_account).setOnClickListener(this);
        getView(R.id.rl_address).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.setting_btn_logout).setOnClickListener(this);
        getView(R.id.layout_settings_gain).setOnClickListener(this);
        getView(R.id.layout_settings_timeBase).setOnClickListener(this);
        rl_download = (RelativeLayout) getView(R.id.rl_download);
        rl_download.setOnClickListener(this);
        rl_voice = (RelativeLayout) getView(R.id.rl_voice);
        rl_voice.setOnClickListener(this);
        rl_hint = (RelativeLayout) getView(R.id.rl_hint);
        rl_hint.setOnClickListener(this);
        rl_topHint = (RelativeLayout) getView(R.id.rl_topHint);
        rl_topHint.setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        // Draws the switches first with the views found in setupViews, so this relies on
        // setupViews having run.
        initializeBtnStatus();
        gainStrings = getResources().getStringArray(R.array.gain);
        timeBaseStrings = getResources().getStringArray(R.array.timeBase);
        // 10 and 25 are passed as the defaults, the same values the tv_default reset writes, so an
        // empty cache shows the same numbers as a reset.
        gainInt = CacheManager.getInt("gain", 10);
        timeBaseInt = CacheManager.getInt("timeBase", 25);

        gainNumView.setText(String.valueOf(gainInt));
        timeBaseNumView.setText(String.valueOf(timeBaseInt));
        // Cache size and version share one try block: if reading the cache size throws, the
        // version label is left unset as well.
        try {
            tv_cache.setText(DataCleanManager.getTotalCacheSize(this));
            // The version name is prefixed with the text for "current version V". getPackageInfo
            // can throw NameNotFoundException, which the catch below absorbs.
            String yb = "当前版本V" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            tv_version.setText(yb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断是否是主用户
        if (CacheManager.getBoolean("IS_MAIN", true)){
            ll_personal.setVisibility(View.VISIBLE);
        }else {
            ll_personal.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_settings_gain:
                edit1Gain();
                break;
            case R.id.layout_settings_timeBase:
                editTimeBase1();
                break;
            case R.id.left_layout:
                finish();
                break;
            case R.id.to_about:
                startActivity(AboutsettingActivity.class);
                break;
            case R.id.to_account:
                startActivity(AccountSettingActivity.class);
                break;
            case R.id.rl_address:
                Intent intent=new Intent(this, StoreActivity.class);
                intent.putExtra("STORE",5);
                startActivity(intent);
                break;
            case R.id.tv_cache:
                clearCache();
                break;
            case R.id.rl_download:
                // setBtnStatus is given the old flag and draws and stores its opposite; the XOR
                // then flips the field to match. Example: with blDownload true, a click sets the
                // knob's end margin to 29, stores false under isAutoBackup, and leaves blDownload
                // false.
                setBtnStatus(blDownload, iv_download, rl_download, "isAutoBackup");
                blDownload ^= true;
                break;
            case R.id.rl_voice:
                // Turning voice off (flag true) needs confirmation in a dialog, while turning it
                // on applies at once. Cancelling leaves both the flag and the cache untouched.
                if (blVoice){
                    CustomDialog customDialog = new CustomDialog(this, R.layout.voice_dialog_layout);
                    customDialog.show();
                    customDialog.findViewById(R.id.tv_miss).setOnClickListener(v1 -> customDialog.dismiss());
                    customDialog.findViewById(R.id.tv_sure).setOnClickListener(view -> {
                        // blVoice is read when the confirm button is pressed, not when the dialog
                        // opened.
                        setBtnStatus(blVoice, iv_voice, rl_voice, "voice");
                        blVoice ^= true;
                        customDialog.dismiss();
                    });
                }else {
                    // false is passed literally because blVoice is false in this branch, so true
                    // is stored under voice.
                    setBtnStatus(false, iv_voice, rl_voice, "voice");
                    blVoice ^= true;
                }
                break;
            case R.id.rl_hint:
                setBtnStatus(blHint, iv_hint, rl_hint, "messageHint");
                blHint ^= true;
                break;
            case R.id.rl_topHint:
                setBtnStatus(blTopHint, iv_topHint, rl_topHint, "topHint");
                blTopHint ^= true;
                break;
            case R.id.tv_default:
                // The labels, gainInt, timeBaseInt and the cache are all reset to 10 and 25.
                gainInt = 10;
                timeBaseInt = 25;
                CacheManager.addCache(new String[]{"gain", "timeBase"},
                        new Object[]{gainInt, timeBaseInt});
                gainNumView.setText(String.valueOf(10));
                timeBaseNumView.setText(String.valueOf(25));
                break;
            case R.id.setting_btn_logout:
                // quit only starts the request. The "quit" event below is posted at once, before
                // the server has answered and whatever the outcome.
                quit();
                EventBus.getDefault().post("quit");
                break;
            default:
                break;
        }
    }

    private void quit() {
        showLoadingDialog(R.string.progress_logout);
        // Removed before the request, so the key is gone even if the logout call never succeeds.
        CacheManager.remove("first_entry_authorization");
        HttpUtils.getInstance().getLoginout(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                // Ten keys are reset in one call: IS_LOGIN to false, IS_MAIN back to its default
                // true, and the rest to empty strings.
                CacheManager.addCache(new String[]{"IS_LOGIN", "IS_MAIN", "FAMILY_NAME", "IMAGE_PATH","WEIGHT","HEIGHT", "SEX", "BIRTH", "UID", "FAMILY_ID"}, new Object[]{false, true, "", "", "", "", "", "", "", ""});
                // The stored ALIAS (default 1) is handed to JPush's deleteAlias as its int
                // argument.
                int alias = CacheManager.getInt("ALIAS", 1);
                HiLog.i(TAG, "退出登录，取消JPush:" + alias);
                JPushInterface.deleteAlias(mContext, alias);
                BlueManager.instance().setValid(false);
                // A failed logout posts an EventError instead, whose BaseActivity.HttpError
                // closes the loading dialog.
                dismissLoadingDialog();
                Global.deviceExit();
                // Opens InticareMActivity and finishes this screen so Back does not return to the
                // settings after logout.
                startActivity(InticareMActivity.class);
                finish();
            }
        });
    }

    /**
     * 设置按钮初始样式
     */
    private void initializeBtnStatus() {
        // Each stored flag defaults to true, which draws the switch with zero end margin on the
        // swith_off background.
        blDownload = CacheManager.getBoolean("isAutoBackup", true);
        initializeBtnStatus(blDownload, iv_download, rl_download);
        blHint = CacheManager.getBoolean("messageHint", true);
        initializeBtnStatus(blHint, iv_hint, rl_hint);
        blTopHint = CacheManager.getBoolean("topHint", true);
        initializeBtnStatus(blTopHint, iv_topHint, rl_topHint);
        blVoice = CacheManager.getBoolean("voice", true);
        initializeBtnStatus(blVoice, iv_voice, rl_voice);
    }

    /**
     * Draws a switch for a stored flag b without writing anything. False puts the knob at end
     * margin 29 on swith_on, and true puts it at 0 on swith_off; margins set through LayoutParams
     * are in pixels.
     */
    private void initializeBtnStatus(boolean b, ImageView iv, RelativeLayout rl) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        if (!b) {
            params.setMarginEnd(29);
            iv.setLayoutParams(params);
            rl.setBackgroundResource(R.mipmap.swith_on);
        } else {
            // rightMargin and the end margin are reset here while the other branch sets the end
            // margin. Both branches must stay in step so the knob returns to the same place.
            params.rightMargin = 0;
            params.setMarginEnd(0);
            iv.setLayoutParams(params);
            rl.setBackgroundResource(R.mipmap.swith_off);
        }
    }

    /**
     * Draws the same result as initializeBtnStatus does for !b and also stores !b under cacheName.
     * Callers pass the current flag and flip it afterwards, so the view, the cache and the field
     * end up agreeing.
     */
    private void setBtnStatus(boolean b, ImageView iv, RelativeLayout rl, String cacheName) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        if (b) {
            params.setMarginEnd(29);
            iv.setLayoutParams(params);
            rl.setBackgroundResource(R.mipmap.swith_on);
            CacheManager.addCache(new String[]{cacheName}, new Object[]{false});
        } else {
            params.rightMargin = 0;
            params.setMarginEnd(0);
            iv.setLayoutParams(params);
            rl.setBackgroundResource(R.mipmap.swith_off);
            CacheManager.addCache(new String[]{cacheName}, new Object[]{true});
        }
    }

    /**
     * 编辑增益
     */
    private void edit1Gain() {
        // Opens the gain chooser with three options at index 0, 1 and 2, preselected by matching
        // the label against 5, 10 and 20.
        CustomDialog customDialog = new CustomDialog(mContext, 298,
                246, R.layout.dialog_editgain);
        customDialog.show();
        // The label is passed through Utils.getNum before comparing, while editTimeBase1 compares
        // the raw text.
        String gain = Utils.getNum(gainNumView.getText().toString());

        RelativeLayout choiceRL1 = (RelativeLayout) customDialog.findViewById(R.id.choice_gain5);
        RelativeLayout choiceRL2 = (RelativeLayout) customDialog.findViewById(R.id.choice_gain10);
        RelativeLayout choiceRL3 = (RelativeLayout) customDialog.findViewById(R.id.choice_gain20);
        ImageView selectImage1 = (ImageView) customDialog.findViewById(R.id.btn_gain5);
        ImageView selectImage2 = (ImageView) customDialog.findViewById(R.id.btn_gain10);
        ImageView selectImage3 = (ImageView) customDialog.findViewById(R.id.btn_gain20);

        if (gain.equals("5")) {
            selectImage1.setImageResource(R.mipmap.radio_check);
            selectImage2.setImageResource(R.mipmap.radio_uncheck);
            selectImage3.setImageResource(R.mipmap.radio_uncheck);
            selectedIndex = 0;
            itemSelected = 0;
        }
        if (gain.equals("10")) {
            selectImage1.setImageResource(R.mipmap.radio_uncheck);
            selectImage2.setImageResource(R.mipmap.radio_check);
            selectImage3.setImageResource(R.mipmap.radio_uncheck);
            selectedIndex = 1;
            itemSelected = 1;
        }
        if (gain.equals("20")) {
            selectImage1.setImageResource(R.mipmap.radio_uncheck);
            selectImage2.setImageResource(R.mipmap.radio_uncheck);
            selectImage3.setImageResource(R.mipmap.radio_check);
            selectedIndex = 2;
            itemSelected = 2;
        }

        // Row clicks move only selectedIndex and the ticks; itemSelected keeps the index the
        // dialog opened with.
        choiceRL1.setOnClickListener(v -> {
            selectImage1.setImageResource(R.mipmap.radio_check);
            selectImage2.setImageResource(R.mipmap.radio_uncheck);
            selectImage3.setImageResource(R.mipmap.radio_uncheck);
            selectedIndex = 0;
        });
        choiceRL2.setOnClickListener(v -> {
            selectImage1.setImageResource(R.mipmap.radio_uncheck);
            selectImage2.setImageResource(R.mipmap.radio_check);
            selectImage3.setImageResource(R.mipmap.radio_uncheck);
            selectedIndex = 1;
        });
        choiceRL3.setOnClickListener(v -> {
            selectImage1.setImageResource(R.mipmap.radio_uncheck);
            selectImage2.setImageResource(R.mipmap.radio_uncheck);
            selectImage3.setImageResource(R.mipmap.radio_check);
            selectedIndex = 2;
        });
        //取消按钮
        customDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> customDialog.dismiss());
        //确定按钮
        customDialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The label takes the full array entry, but the cached number is parsed from it
            // through Utils.getNum. Example: opening on index 1 and confirming index 2 sets
            // gainInt from gainStrings[2] and stores it with the unchanged timeBaseInt.
            gainNumView.setText(gainStrings[selectedIndex]);
            // Confirming the option already shown skips the cache write.
            if (itemSelected != selectedIndex) {
                gainInt = Integer.parseInt(Utils.getNum(gainStrings[selectedIndex]));
                CacheManager.addCache(new String[]{"gain", "timeBase"},
                        new Object[]{gainInt, timeBaseInt});
            }
            customDialog.dismiss();
        });
    }

    /**
     * 编辑时基
     */
    private void editTimeBase1() {
        // Opens the time base chooser with two options, index 0 and 1, preselected from the label.
        CustomDialog customDialog = new CustomDialog(mContext, 298,
                210, R.layout.dialog_edittimebase);
        customDialog.show();
        // The variable named gain holds the time base label; it must read exactly 25 or 50 to
        // preselect a radio.
        String gain = timeBaseNumView.getText().toString();

        RelativeLayout choiceRL1 = (RelativeLayout) customDialog.findViewById(R.id.choice_tb25);
        RelativeLayout choiceRL2 = (RelativeLayout) customDialog.findViewById(R.id.choice_tb50);
        ImageView selectImage1 = (ImageView) customDialog.findViewById(R.id.btn_tb25);
        ImageView selectImage2 = (ImageView) customDialog.findViewById(R.id.btn_tb50);

        if (gain.equals("25")) {
            selectImage1.setImageResource(R.mipmap.radio_check);
            selectImage2.setImageResource(R.mipmap.radio_uncheck);
            selectedIndex = 0;
            itemSelected = 0;
        }
        if (gain.equals("50")) {
            selectImage1.setImageResource(R.mipmap.radio_uncheck);
            selectImage2.setImageResource(R.mipmap.radio_check);
            selectedIndex = 1;
            itemSelected = 1;
        }
        choiceRL1.setOnClickListener(v -> {
            selectImage1.setImageResource(R.mipmap.radio_check);
            selectImage2.setImageResource(R.mipmap.radio_uncheck);
            selectedIndex = 0;
        });
        choiceRL2.setOnClickListener(v -> {
            selectImage1.setImageResource(R.mipmap.radio_uncheck);
            selectImage2.setImageResource(R.mipmap.radio_check);
            selectedIndex = 1;
        });
        //取消按钮
        customDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> customDialog.dismiss());
        //确定按钮
        customDialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            timeBaseNumView.setText(timeBaseStrings[selectedIndex]);
            if (itemSelected != selectedIndex) {
                // Unlike the gain dialog, the entry is parsed directly without Utils.getNum, so
                // each timeBase entry must be plain digits for Integer.parseInt.
                timeBaseInt = Integer.parseInt(timeBaseStrings[selectedIndex]);
                CacheManager.addCache(new String[]{"gain", "timeBase"},
                        new Object[]{gainInt, timeBaseInt});
            }
            customDialog.dismiss();
        });
    }

    /**
     * Clears only after the user confirms in the dialog, then reads the size again to refresh the
     * label.
     */
    private void clearCache() {
        CustomDialog dialog = new CustomDialog(mContext, R.layout.dialog_phone);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText("确认清空缓存?");
        dialog.show();
        dialog.findViewById(R.id.tv_miss).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            DataCleanManager.clearAllCache(mContext);
            try {
                // If reading the size throws, the label keeps its old text, and the dialog is
                // still dismissed below.
                tv_cache.setText(DataCleanManager.getTotalCacheSize(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        });
    }
}
