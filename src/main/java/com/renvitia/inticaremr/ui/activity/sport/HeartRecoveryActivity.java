/*
 * Builds the heart health management screen. Every time the screen resumes it fetches the user's
 * sport info for the cached family id and fills three panels: exercise recipe, smoking assessment
 * and medicines. Each panel has an empty view and a filled view, and one of the two is shown. The
 * window style depends on the response. With no recipe the screen goes immersive and full-screen;
 * with a recipe it gets a white status bar and the title bar. The recipe from the last response is
 * kept in a field. Before the sport and notes screens open, it is handed to them through the
 * BeanDeliverBO singleton.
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
import android.widget.ListView;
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
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.SportMyInfoResult;
import com.renvitia.inticaremr.ui.activity.find.EvaluatingActivity;
import com.renvitia.inticaremr.ui.activity.medication.MedicineManageActivity;

public class HeartRecoveryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag for the HiLog calls below; it holds the simple class name.
     */
    String TAG = HeartRecoveryActivity.class.getSimpleName();
    /**
     * Changed only by the indoor/outdoor toggle buttons, and sent to the sport screen as the
     * "sportindoor" extra. It starts as indoor, so the extra is true if the user never touches the
     * toggle.
     */
    private boolean sportIndoor = true;//true室内,false室外
    private LinearLayout recipe_null, recipe_null_no;
    private LinearLayout medicine_null, medicine_null_no;
    private LinearLayout smoking_null, smoking_null_no;
    private TextView service_heartaim, sport_time, service_sportload;
    private Button new_sport_indoor, new_sport_outdoor, to_test_smoking;
    private MedicInfoAdapter medicadapter;
    private TextView score_circle, smoking_score;
    /**
     * Assigned only in onSuccess when the response contains a recipe. It is then shared with other
     * screens through BeanDeliverBO when a sport session or the notes screen is opened.
     */
    private Recipe recipe;
    private RelativeLayout rlTitle;
    private ImageView back_img;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heartrecovery;
    }

    @Override
    protected void setupViews() {
        // The title view is made focusable and requests focus, so it holds the initial focus when
        // the screen opens.
        TextView titleView = getView(R.id.txt_action_bar_right);
        titleView.setText("心脏健康管理");
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
        recipe_null = getView(R.id.recipe_null);
        recipe_null_no = getView(R.id.recipe_null_no);
        medicine_null = getView(R.id.medicine_null);
        medicine_null_no = getView(R.id.medicine_null_no);
        smoking_null = getView(R.id.smoking_null);
        smoking_null_no = getView(R.id.smoking_null_no);

        score_circle = getView(R.id.score_circle);
        smoking_score = getView(R.id.smoking_score);

        ListView lv_medic = getView(R.id.medicine_list);
        service_heartaim = getView(R.id.service_heartaim);
        sport_time = getView(R.id.sport_time);
        service_sportload = getView(R.id.service_sportload);
        new_sport_indoor = getView(R.id.new_sport_indoor);
        new_sport_outdoor = getView(R.id.new_sport_outdoor);
        to_test_smoking = getView(R.id.to_test_smoking);
        rlTitle = getView(R.id.rl_title);
        back_img = getView(R.id.back_img);

        // The adapter is kept in a field because initData later gives it the medicine list from
        // the response.
        lv_medic.setAdapter(medicadapter = new MedicInfoAdapter(mContext));

        // Every clickable view goes to the single onClick below, which dispatches on the view id.
        getView(R.id.submit_recipe).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.to_test_smoking).setOnClickListener(this);
        getView(R.id.to_add_medicine).setOnClickListener(this);
        getView(R.id.new_sport_indoor).setOnClickListener(this);
        getView(R.id.new_sport_outdoor).setOnClickListener(this);
        getView(R.id.new_sport_start_btn).setOnClickListener(this);
        getView(R.id.sport_info_change).setOnClickListener(this);
        getView(R.id.sport_info_list).setOnClickListener(this);
        getView(R.id.sport_info_note).setOnClickListener(this);
        getView(R.id.back_img).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        // The loading dialog is shown only once, at setup. The dismiss call at the end of
        // initData's onSuccess closes it.
        showLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching on every resume means the panels refresh when the user returns from the
        // recipe, medicine or evaluation screens opened from here.
        initData();
    }

    /**
     * 根据状态栏高度调整返回按钮位置
     */
    private void setLayoutParam() {
        //获取系统状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension resource is not found. In that case the back
        // button keeps its layout margins.
        if (resourceId > 0) {
            int statusBarHigh = getResources().getDimensionPixelSize(resourceId);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) back_img.getLayoutParams();
            // The back button sits just below the status bar. For example, a 72 px status bar plus
            // an 8 dp gap of 24 px gives a top margin of 96 px.
            layoutParams.topMargin = statusBarHigh + Utils.dp2px(this, 8);
            layoutParams.leftMargin = Utils.dp2px(this, 16);
            back_img.setLayoutParams(layoutParams);
        }
    }

    /**
     * 初始化页面沉浸式
     */
    private void setWindow() {
        // Hides the status and navigation bars and lets the layout draw behind them. This is used
        // only when there is no recipe and the title bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // SHORT_EDGES lets the content extend into the cutout area. The back button is
                    // then pushed down by the cutout's safe top inset instead of the status bar
                    // height, so it clears the notch.
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) back_img.getLayoutParams();
                    layoutParams.topMargin = cutout.getSafeInsetTop() + Utils.dp2px(this, 8);
                    layoutParams.leftMargin = Utils.dp2px(this, 16);
                    back_img.setLayoutParams(layoutParams);
                } else {
                    // Covers a device without a cutout: the button is placed by the status bar
                    // height instead.
                    setLayoutParam();
                }
            } else {
                // On releases before P there is no cutout API, so the status bar height is always
                // used there.
                setLayoutParam();
            }
        }
    }

    @Override
    protected void initWindow() {
        //无标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Used when a recipe exists. It undoes the translucent bars, draws a white status bar, and
     * asks for dark status bar icons so they stay visible on white.
     */
    private void setWindowForBase() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            if (Build.VERSION.SDK_INT >= 23) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        //初始化沉浸式状态条
        setMiuiStatusBarDarkMode(this, true); //设置小米手机状态栏字体颜色为黑色
        // These two calls apply the same dark-icon setting through vendor-specific status bar
        // calls.
        setMeizuStatusBarDarkIcon(this, true);//设置魅族手机状态栏字体颜色为黑色
    }

    private void initData() {
        // The family id is read from CacheManager and becomes an empty string when none is stored.
        HttpUtils.getInstance().sportMyInfo(new HttpCallBack<SportMyInfoResult>() {
            @Override
            public void onSuccess(SportMyInfoResult info) {
                // The window mode is chosen again on each response. A recipe deleted elsewhere
                // therefore switches the screen back to the immersive empty state on the next
                // resume.
                if (info.getData().getRecipe() == null) {
                    recipe_null.setVisibility(View.VISIBLE);
                    recipe_null_no.setVisibility(View.GONE);
                    rlTitle.setVisibility(View.GONE);
                    setWindow();
                } else {
                    setWindowForBase();
                    recipe_null.setVisibility(View.GONE);
                    recipe_null_no.setVisibility(View.VISIBLE);
                    rlTitle.setVisibility(View.VISIBLE);
                    recipe = info.getData().getRecipe();
                    // Shows the goal range as "min~max", for example min 100 and max 130 give
                    // "100~130".
                    String heartRate = recipe.getGoalHeartRateMin() + "~" + recipe.getGoalHeartRateMax();
                    service_heartaim.setText(heartRate);
                    service_sportload.setText(String.valueOf(info.getData().getRecipe().getFrequency()));
                    sport_time.setText(String.valueOf(info.getData().getRecipe().getDuration()));
                    // Copies the goal bounds into the heartrateHight/heartrateLow fields of the
                    // same object. The sport screen then receives the range on the recipe passed
                    // through BeanDeliverBO.
                    recipe.setHeartrateHight(recipe.getGoalHeartRateMax());
                    recipe.setHeartrateLow(recipe.getGoalHeartRateMin());
                }
                if (info.getData().getSmoke() == null) {
                    smoking_null.setVisibility(View.VISIBLE);
                    smoking_null_no.setVisibility(View.GONE);
                } else {
                    smoking_null.setVisibility(View.GONE);
                    smoking_null_no.setVisibility(View.VISIBLE);
                    // The circle first gets the default background and text colour. The grade
                    // checks below replace them for specific levels.
                    score_circle.setText(info.getData().getSmoke().getRelyLevel());
                    score_circle.setBackgroundResource(R.mipmap.circle_bg);
                    score_circle.setTextColor(getResources().getColor(R.color.pingce_text_score));

                    smoking_score.setText(info.getData().getSmoke().getContent());
                    HiLog.i(TAG, "SMOKE:" + info.getData().getSmoke().toString());
                    //根据依赖等级改变圈圈背景及文字颜色
                    String result = info.getData().getSmoke().getRelyLevel();
                    to_test_smoking.setText("重新测试");
                    if (result != null) {
                        // The level text is compared with localized string resources, so it must
                        // match one exactly. Grades 1 and 2 use the "_3" style and grade 3 uses
                        // the "_2" style. Any other level, or a null level, keeps the default
                        // style.
                        if (result.equals(getResources().getString(R.string.smoking_grade_1)) || result.equals(getResources().getString(R.string.smoking_grade_2))) {
                            score_circle.setBackgroundResource(R.mipmap.circle_bg_3);
                            score_circle.setTextColor(getResources().getColor(R.color.pingce_text_score_3));
                        }
                        if (result.equals(getResources().getString(R.string.smoking_grade_3))) {
                            score_circle.setBackgroundResource(R.mipmap.circle_bg_2);
                            score_circle.setTextColor(getResources().getColor(R.color.pingce_text_score_2));
                        }
                    }
                }
                // A null medicine list and an empty one both show the empty medicine panel.
                if (info.getData().getMedicine() == null || info.getData().getMedicine().size() == 0) {
                    medicine_null.setVisibility(View.VISIBLE);
                    medicine_null_no.setVisibility(View.GONE);
                } else {
                    medicine_null.setVisibility(View.GONE);
                    medicine_null_no.setVisibility(View.VISIBLE);
                    medicadapter.setData(info.getData().getMedicine());
                }
                // The dialog closes only after all three panels have been updated from this
                // response.
                dismissLoadingDialog();
            }
        }, CacheManager.getString("FAMILY_ID", ""), "1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There are two back controls: the title bar's left layout, and the overlay back
            // button used in the immersive no-recipe state.
            case R.id.left_layout:
                finishNormal();
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.new_sport_indoor:
                // The selected option gets the sport_indoor drawable and the action bar colour.
                // The other option gets the sport_outdoor drawable and 40% black, so the drawables
                // act as selected and unselected styles.
                sportIndoor = true;
                new_sport_indoor.setBackgroundResource(R.drawable.sport_indoor);
                new_sport_indoor.setTextColor(ContextCompat.getColor(mContext, R.color.bg_action_bar));
                new_sport_outdoor.setBackgroundResource(R.drawable.sport_outdoor);
                new_sport_outdoor.setTextColor(ContextCompat.getColor(mContext, R.color.black_40));
                break;
            case R.id.new_sport_outdoor:
                sportIndoor = false;
                new_sport_indoor.setBackgroundResource(R.drawable.sport_outdoor);
                new_sport_indoor.setTextColor(ContextCompat.getColor(mContext, R.color.black_40));
                new_sport_outdoor.setBackgroundResource(R.drawable.sport_indoor);
                new_sport_outdoor.setTextColor(ContextCompat.getColor(mContext, R.color.bg_action_bar));
                break;
            case R.id.new_sport_start_btn:
                // The recipe is stored before the connection check, so it is set even when the
                // device screen opens instead.
                BeanDeliverBO.getInstance().setRecipe(recipe);
                // A sport session starts only with a connected device. Otherwise the user is
                // warned and sent to the device connection screen.
                if (BlueManager.instance().isDeviceConnected()) {
                    Intent intent = new Intent(mContext, SportingActivity.class);
                    intent.putExtra("sportindoor", sportIndoor);
                    intent.putExtra("type", 1);
                    HiLog.i(TAG, "recipe:" + recipe.toString());
                    startActivity(intent);
                } else {
                    Utils.showToast(mContext, R.string.warning_device_disconnected, Toast.LENGTH_SHORT);
                    startActivity(DeviceUnconnActivity.class);
                }
                break;
            case R.id.sport_info_change:
                startActivity(CreateRecoverActivity.class);
                break;
            case R.id.sport_info_list:
                // Opens the weekly assessment with the same type value 1 that the sport screen
                // receives.
                Intent intent = new Intent(mContext, WeekAssessActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.sport_info_note:
                // The notes screen reads the current recipe from BeanDeliverBO, so it is stored
                // here first.
                BeanDeliverBO.getInstance().setRecipe(recipe);
                startActivity(SportAttentionActivity.class);
                break;
            case R.id.submit_recipe:
                //如果已经阅读过了，就跳过，否则阅读
                if (CacheManager.getBoolean("IS_READ_ONE" + CacheManager.getString("UID", ""), false)) {
                    startActivity(CreateRecoverActivity.class);
                } else {
                    startActivity(RecoveryProtocolActivity.class);
                }
                break;
            case R.id.to_test_smoking:
                Intent intent_find_report = new Intent(mContext, EvaluatingActivity.class);
                // Opens the evaluation screen with toEvaluating set to 1. The same button is used
                // for both the first test and a retest.
                intent_find_report.putExtra("toEvaluating", 1);
                startActivity(intent_find_report);
                break;
            case R.id.to_add_medicine:
                startActivity(new Intent(mContext, MedicineManageActivity.class));
                break;
            default:
                break;
        }
    }

}
