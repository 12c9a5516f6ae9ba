/*
 * Loads the member's exercise recipe from the server each time the screen resumes and shows one of
 * two layouts: an empty-plan layout drawn full screen under a transparent status bar, or the plan
 * layout with a white status bar and the duration, frequency and target heart-rate band. The band
 * is derived from the recipe's goal heart rate, either 60–70% (reduce) or 70–80% (enhance).
 * `initData` and `onClick` share `recipe`, `heartrate` and `flag`. The start, reduce and enhance
 * handlers work on the recipe that `initData` stored. Before the sport screen starts, the recipe
 * is handed over through `BeanDeliverBO`.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.SportMyInfoResult;
import com.renvitia.inticaremr.ui.activity.heartLung.SportHeartLungActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;

/**
 * 心肺运动
 */
public class HeartExerciseActivity extends BaseActivity implements View.OnClickListener {
    private Button new_sport_indoor;//室内
    private Button new_sport_outdoor;//室外
    /**
     * True for indoor and false for outdoor; passed as the "sportindoor" extra to
     * SportingActivity.
     */
    private boolean sportindoor = true;
    private Button sport_enhance;//加强
    private Button sport_reduce;//减弱
    private RelativeLayout rl_title;
    private ImageView back_img;
    private TextView service_heartaim;
    private TextView sport_time;
    private TextView service_sportload;
    private LinearLayout sport_plan_null_no;
    private LinearLayout sport_plan_null;
    /**
     * Goal heart rate copied from the loaded recipe; it is the base that both percentage bands are
     * multiplied from.
     */
    private int heartrate;
    private Recipe recipe;
    /**
     * Read from the cache under "FAMILY_ID" in initialized and sent with every sportMyInfo
     * request.
     */
    private String familyId;
    /**
     * Read from the cache under "IS_MAIN" with a default of true; only main users may open the
     * heart-lung assessment from to_sportheartlung.
     */
    private boolean isMainuser = false;
    /**
     * True selects the reduce band (60–70%) and false the enhance band (70–80%); it outlives each
     * reload, so initData re-applies the last band the user chose.
     */
    private boolean flag = true;

    /**
     * Binds the views the handlers update and routes every clickable control to onClick; the
     * clicks are told apart only by view id.
     */
    @Override
    protected void setupViews() {
        TextView headText = getView(R.id.head_text);
        headText.setText("运动健康管理");

        getView(R.id.to_sportheartlung).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);

        service_heartaim = getView(R.id.service_heartaim);
        sport_time = getView(R.id.sport_time);
        service_sportload = getView(R.id.service_sportload);

        new_sport_indoor = getView(R.id.new_sport_indoor);
        new_sport_outdoor = getView(R.id.new_sport_outdoor);
        sport_plan_null = getView(R.id.sport_plan_null);
        sport_plan_null_no = getView(R.id.sport_plan_null_no);

        sport_reduce = getView(R.id.sport_reduce);
        sport_enhance = getView(R.id.sport_enhance);

        back_img = getView(R.id.back_img);
        rl_title = getView(R.id.rl_title);

        getView(R.id.sport_info_again).setOnClickListener(this);
        getView(R.id.sport_info_list).setOnClickListener(this);
        getView(R.id.sport_info_record).setOnClickListener(this);

        getView(R.id.new_sport_start_btn).setOnClickListener(this);
        getView(R.id.new_sport_indoor).setOnClickListener(this);
        getView(R.id.new_sport_outdoor).setOnClickListener(this);
        getView(R.id.new_sport_start_btn).setOnClickListener(this);
        getView(R.id.sport_reduce).setOnClickListener(this);
        getView(R.id.sport_enhance).setOnClickListener(this);
        back_img.setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);

    }

    /**
     * Runs once, so the loading dialog shown here is dismissed by the first successful initData
     * callback rather than by each reload.
     */
    @Override
    protected void initialized() {
        isMainuser = CacheManager.getBoolean("IS_MAIN", true);
        familyId = CacheManager.getString("FAMILY_ID", "");
        showLoadingDialog();
    }

    /**
     * Refetches on every resume, so the plan shown is refreshed whenever the user returns from any
     * screen launched here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Looks up the platform's status_bar_height dimension and pushes back_img below it by that
     * height plus 8dp, with a 16dp left margin; if the resource id is 0 the margins stay as laid
     * out.
     */
    private void setLayoutParam() {//全面屏手机之外的手机适配
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = getResources().getDimensionPixelSize(resourceId);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) back_img.getLayoutParams();
            layoutParam.topMargin = height + Utils.dp2px(this, 8);
            layoutParam.leftMargin = Utils.dp2px(this, 16);
            back_img.setLayoutParams(layoutParam);
        }
    }

    /**
     * Used only for the empty-plan layout: content is laid out under hidden status and navigation
     * bars with a transparent status bar. Below Lollipop nothing changes.
     */
    private void setWindow() {//5.0以上的透明工作，不是透明工作的全面屏的适配,android9解决方案去获取获取刘海屏的高度进行适配,需要隐藏状态栏
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // A non-null cutout means the window reports a notch, so its safe inset is used
                // instead of the status bar height.
                DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    // 全面屏并且有刘海的设置全屏
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Short-edges mode lets the window extend into the cutout area, which is why
                    // back_img must then be offset by the safe inset.
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);
                    //这里主要针对高度有变化（横屏的情况只在LayoutParams设置topMargin不管用，因为底层已经处理了）
                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) back_img.getLayoutParams();
                    layoutParam.topMargin = displayCutout.getSafeInsetTop() + Utils.dp2px(this, 8);
                    layoutParam.leftMargin = Utils.dp2px(this, 16);
                    back_img.setLayoutParams(layoutParam);
                } else {
                    //普通手机或者不系统没有处理的手机
                    setLayoutParam();
                }
            } else {
                //除后9.0之外的情况，但是能刷全面屏也有刘海屏组合的手机情况难以处理
                setLayoutParam();
            }
        }
    }

    /**
     * Window.requestFeature only takes effect before the content view is set, so this hook has to
     * run before that point.
     */
    @Override
    protected void initWindow() {//不显示标题栏(用到的统一处理)
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }


    /**
     * Used when a plan exists: translucent bars are cleared and the status bar is painted white
     * with dark text so it matches the title bar.
     */
    private void setWindowForBase() {//5.0以上的透明工作，不是透明工作的状态栏处理
        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//android6.0以后可以对状态栏文字颜色和图标进行修改
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏文字为深色
            }
        }
        //小米魅族不一般的机型
        setMiuiStatusBarDarkMode(this, true);//设置状态栏文字为深色
        setMeizuStatusBarDarkIcon(this, true);//设置状态栏文字为深色
    }


    /**
     * Requests the member's info for familyId with "2" as the second argument. A null recipe
     * switches to the empty-plan layout; otherwise the recipe and its goal rate are kept, the
     * duration and frequency are shown, and the band is recomputed for the current flag.
     */
    private void initData() {
        HttpUtils.getInstance().sportMyInfo(new HttpCallBack<SportMyInfoResult>() {
            @Override
            public void onSuccess(SportMyInfoResult result) {
                if (result.getData().getRecipe() == null) {
                    sport_plan_null.setVisibility(View.VISIBLE);
                    sport_plan_null_no.setVisibility(View.GONE);
                    rl_title.setVisibility(View.GONE);
                    setWindow();
                } else {
                    // Each reload replaces the recipe object, so bands set on the old one by the
                    // reduce or enhance buttons are recomputed just below.
                    recipe = result.getData().getRecipe();
                    heartrate = recipe.getGoalHeartRate();
                    sport_plan_null.setVisibility(View.GONE);
                    sport_plan_null_no.setVisibility(View.VISIBLE);
                    rl_title.setVisibility(View.VISIBLE);
                    setWindowForBase();
                    sport_time.setText(String.valueOf(result.getData().getRecipe().getDuration()));
                    service_sportload.setText(String.valueOf(result.getData().getRecipe().getFrequency()));
                    // Worked example with a goal rate of 150: flag true gives high (int)105.0 =
                    // 105 and low (int)90.0 = 90, shown as "90-105"; flag false gives 120 and 105,
                    // shown as "105-120". The casts truncate, so a goal of 153 gives 107 (from
                    // 107.1) and 91 (from 91.8).
                    if (flag) {
                        recipe.setHeartrateHight((int) (heartrate * 0.7));
                        recipe.setHeartrateLow((int) (heartrate * 0.6));
                    } else {
                        recipe.setHeartrateHight((int) (heartrate * 0.8));
                        recipe.setHeartrateLow((int) (heartrate * 0.7));
                    }
                    String aimrate = recipe.getHeartrateLow() + "-" + recipe.getHeartrateHight();
                    service_heartaim.setText(aimrate);
                }
                dismissLoadingDialog();
            }
        }, familyId, "2");
    }


    /**
     * Each control is identified by its view id; the handlers for start, reduce and enhance read
     * the recipe and heart rate stored by initData.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.to_sportheartlung:
                if (isMainuser) {
                    startActivity(SportHeartLungActivity.class);
                } else {
                    // Non-main users get an explanatory dialog instead of the assessment; its
                    // confirm button only closes it.
                    CustomDialog dialog = new CustomDialog(mContext, 0, 0, R.layout.dialog_not_mainuser_sport);
                    dialog.show();
                    dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v1 -> {
                        dialog.dismiss();
                    });
                }
                break;
            case R.id.new_sport_indoor://选择室内
                // Selection is shown by swapping styles: the chosen button gets the sport_indoor
                // drawable and bg_action_bar text, and the other gets sport_outdoor with black_40
                // text, whatever the drawable names say.
                sportindoor = true;
                new_sport_indoor.setBackgroundResource(R.drawable.sport_indoor);
                new_sport_indoor.setTextColor(ContextCompat.getColor(mContext, R.color.bg_action_bar));
                new_sport_outdoor.setBackgroundResource(R.drawable.sport_outdoor);
                new_sport_outdoor.setTextColor(ContextCompat.getColor(mContext, R.color.black_40));
                break;
            case R.id.new_sport_outdoor://选择室外
                sportindoor = false;
                new_sport_indoor.setBackgroundResource(R.drawable.sport_outdoor);
                new_sport_indoor.setTextColor(ContextCompat.getColor(mContext, R.color.black_40));
                new_sport_outdoor.setBackgroundResource(R.drawable.sport_indoor);
                new_sport_outdoor.setTextColor(ContextCompat.getColor(mContext, R.color.bg_action_bar));
                break;
            case R.id.new_sport_start_btn://开启运动
                // The recipe is published before the connection check, so it is already in place
                // when SportingActivity starts with the indoor flag and type 0.
                BeanDeliverBO.getInstance().setRecipe(recipe);
                if (BlueManager.instance().isDeviceConnected()) {
                    Intent intent = new Intent(mContext, SportingActivity.class);
                    intent.putExtra("sportindoor", sportindoor);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    // Without a connected device the user is warned and sent to
                    // DeviceUnconnActivity instead of the sport screen.
                    Utils.showToast(mContext, R.string.warning_device_disconnected, Toast.LENGTH_SHORT);
                    startActivity(DeviceUnconnActivity.class);
                }
                break;
            case R.id.sport_info_again://再次评估
                // Unlike to_sportheartlung, this path opens the assessment without checking
                // isMainuser.
                startActivity(SportHeartLungActivity.class);
                break;
            // Applies the 60–70% band, republishes the recipe, and sets flag true so the next
            // reload in initData keeps this band.
            case R.id.sport_reduce://减弱
                sport_reduce.setBackgroundResource(R.drawable.sport_indoor);
                sport_reduce.setTextColor(ContextCompat.getColor(mContext, R.color.bg_action_bar));
                sport_enhance.setBackgroundResource(R.drawable.sport_outdoor);
                sport_enhance.setTextColor(ContextCompat.getColor(mContext, R.color.black_40));
                recipe.setHeartrateHight((int) (heartrate * 0.7));
                recipe.setHeartrateLow((int) (heartrate * 0.6));
                service_heartaim.setText(recipe.getHeartrateLow() + "-" + recipe.getHeartrateHight());
                BeanDeliverBO.getInstance().setRecipe(recipe);
                flag = true;
                break;
            // Applies the 70–80% band, republishes the recipe, and sets flag false so reloads keep
            // the stronger band.
            case R.id.sport_enhance://加强
                sport_reduce.setBackgroundResource(R.drawable.sport_outdoor);
                sport_reduce.setTextColor(ContextCompat.getColor(mContext, R.color.black_40));
                sport_enhance.setBackgroundResource(R.drawable.sport_indoor);
                sport_enhance.setTextColor(ContextCompat.getColor(mContext, R.color.bg_action_bar));
                recipe.setHeartrateHight((int) (heartrate * 0.8));
                recipe.setHeartrateLow((int) (heartrate * 0.7));
                service_heartaim.setText(recipe.getHeartrateLow() + "-" + recipe.getHeartrateHight());
                BeanDeliverBO.getInstance().setRecipe(recipe);
                flag = false;
                break;
            case R.id.sport_info_list://运动计划
                // Opens WeekAssessActivity with type 0.
                Intent intent1 = new Intent(mContext, WeekAssessActivity.class);
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.sport_info_record://运动记录
                Intent intent = new Intent(mContext, SportResultActivity.class);
                // Opens SportResultActivity with type 3.
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.left_layout:
                finishNormal();
                break;
        }
    }

    /**
     * Supplies the layout holding every view id that setupViews binds.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_heartexercise;
    }
}
