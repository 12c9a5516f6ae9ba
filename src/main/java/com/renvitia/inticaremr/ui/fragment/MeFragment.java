/*
 * Shows the account screen inside the main activity: the avatar, the family member's name, sport
 * counters spread over a small pager, shop links and entry rows to other screens. On each start it
 * reads the login and main-user flags from CacheManager. A logged-in user triggers initData, which
 * decodes the avatar on a worker thread that reports back through the handler, and asks the server
 * for counters whose values decide which pager pages exist. The EventBus strings "quit" and
 * "login" empty or rebuild the pager. Clicks go through onClick, which sends logged-out users to
 * login and otherwise opens screens with a slide animation through the two startActivity methods.
 */
package com.renvitia.inticaremr.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.IdCardStatusResult;
import com.renvitia.inticaremr.result.MineEntyResult;
import com.renvitia.inticaremr.result.PushResult;
import com.renvitia.inticaremr.ui.activity.doctor.CustomScanActivity;
import com.renvitia.inticaremr.ui.activity.doctor.MyDoctorActivity;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.mine.CreateFamilyActivity;
import com.renvitia.inticaremr.ui.activity.mine.FeedbackActivity;
import com.renvitia.inticaremr.ui.activity.mine.MyFamilyActivity;
import com.renvitia.inticaremr.ui.activity.mine.PushInfoActivity;
import com.renvitia.inticaremr.ui.activity.mine.SettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceSettingActivity;
import com.renvitia.inticaremr.ui.activity.mine.set.DeviceTypeActivity;
import com.renvitia.inticaremr.ui.activity.sport.SportResultActivity;
import com.renvitia.inticaremr.ui.activity.sport.WeekAssessActivity;
import com.renvitia.inticaremr.ui.activity.user.AgreeActivityProtocol;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.activity.web.StoreActivity;
import com.renvitia.inticaremr.ui.adapter.MeViewPagerAdapter;
import com.renvitia.inticaremr.ui.view.CircleImageView;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MeFragment";
    private View view;
    private CircleImageView mine_ic;
    private TextView mine_name;
    /**
     * These counters live inside the two pager page views, not in the fragment layout, and
     * initView rebinds them to freshly inflated pages on every call.
     */
    private TextView sporthealth_value, measure_value, recipe_value, atresstest_value, atressresult_value;
    private TextView tv_son;
    private ViewPager me_vp;
    private ImageView dot1, dot2;
    private LinearLayout ll_dot, ll_shop;
    private View heartView, exerciseView;
    /**
     * Backing list shared with meViewPagerAdapter; initData replaces its contents and then
     * notifies the adapter, and setViewPager swaps in a new list and adapter.
     */
    private ArrayList<View> views;
    /**
     * Set by a cast in onAttach, so attaching to any other activity type throws
     * ClassCastException.
     */
    private InticareMActivity context;
    private MeViewPagerAdapter meViewPagerAdapter;
    /**
     * Written by GetAvatarThread and read by the handler on the handler's thread after
     * MSG_TOUXIANG_SUCCESS arrives.
     */
    private Bitmap bitmap = null;
    private RelativeLayout to_mydoctor;
    /**
     * Refreshed in onStart and checked first in onClick; while false, every click opens the login
     * screen.
     */
    private boolean isLogin = false;
    private boolean isMainuser = false;
    /**
     * Set in onCreate; setUserVisibleHint can be called before that, and analytics are skipped
     * until it is true.
     */
    private boolean isCreated = false;
    private View view_below_doctor;
    private ImageView imgStatus, shareShop;
    private ImageView redPoint; // 红点
    /**
     * News count from the last reply that exceeded the cached count; it is written to the cache
     * when the push info row is opened.
     */
    private int newsSize = 0; // 新闻数量

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up every child view through it, so initView must
        // run after this method.
        view = inflater.inflate(R.layout.activity_fourth, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = (InticareMActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView has to come first because setViewPager uses dot1 and me_vp, which initView
        // looks up.
        initView();
        setViewPager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts, so a login or logout made on another screen
        // shows up when the user returns. Logged out, the screen falls back to the placeholder
        // name, the default avatar and zero counters.
        if (CacheManager.getBoolean("IS_LOGIN", false)) {
            isLogin = true;
        } else {
            isLogin = false;
            mine_name.setText(R.string.menu_left_nickname);
            mine_ic.setImageResource(R.mipmap.me);
            atressresult_value.setText("0");
            atresstest_value.setText("0");
            sporthealth_value.setText("0");
            measure_value.setText("0");
            recipe_value.setText("0");
        }
        if (isLogin) {
            // A missing flag counts as a main user.
            isMainuser = CacheManager.getBoolean("IS_MAIN", true);
            // The counter request is asynchronous, so the visibility changes below are applied
            // before its reply comes back.
            initData();

            // The main-user branch leaves me_vp's visibility to the reply handled in initData.
            if (isMainuser) {
                ll_shop.setVisibility(View.VISIBLE);
                to_mydoctor.setVisibility(View.VISIBLE);
                view_below_doctor.setVisibility(View.VISIBLE);
                imgStatus.setVisibility(View.GONE);
                tv_son.setVisibility(View.GONE);
                shareShop.setVisibility(View.VISIBLE);
            } else {
                me_vp.setVisibility(View.GONE);
                ll_shop.setVisibility(View.GONE);
                to_mydoctor.setVisibility(View.GONE);
                view_below_doctor.setVisibility(View.GONE);
                imgStatus.setVisibility(View.GONE);
                tv_son.setVisibility(View.VISIBLE);
                shareShop.setVisibility(View.GONE);
            }
        }
    }

    /**
     * POSTING runs this on the poster's thread, so both messages must be posted from the main
     * thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void getMessage(String s) {
        if ("quit".equals(s)) {
            // The adapter is detached before the shared list is cleared, so the pager never reads
            // a list whose size changed without a notifyDataSetChanged call.
            me_vp.setAdapter(null);
            views.clear();
            me_vp.setVisibility(View.GONE);
            ll_dot.setVisibility(View.GONE);
        }

        if ("login".equals(s)) {
            // Re-inflates the page views and creates a new list and adapter in place of the ones
            // "quit" emptied, then loads data again; onStart may also call initData, so two loads
            // can overlap.
            initView();
            setViewPager();
            initData();
        }
    }

    /**
     * Starts the avatar thread, shows the cached name, requests counters for the cached FAMILY_ID,
     * and then runs checkPhone straight away without waiting for the reply.
     */
    private void initData() {
        new GetAvatarThread().start();
        mine_name.setText(CacheManager.getString("FAMILY_NAME", ""));
        HttpUtils.getInstance().getMineInfo(new HttpCallBack<MineEntyResult>() {
            @Override
            public void onSuccess(MineEntyResult result) {
                // With measure, assess and recipe all zero the pager is hidden whatever the health
                // and test counts are; for example health 5, test 2 and the rest 0 hides both
                // pages but still writes all five numbers.
                if (result.getData().getSportMeasureCount() == 0 && result.getData().getSportAssessCount() == 0 && result.getData().getSportRecipeCount() == 0) {
                    me_vp.setVisibility(View.GONE);
                    ll_dot.setVisibility(View.GONE);
                    //共同显示
                    sporthealth_value.setText(String.valueOf(result.getData().getSportHealthCount()));
                    measure_value.setText(String.valueOf(result.getData().getSportMeasureCount()));
                    recipe_value.setText(String.valueOf(result.getData().getSportRecipeCount()));
                    atressresult_value.setText(String.valueOf(result.getData().getSportAssessCount()));
                    atresstest_value.setText(String.valueOf(result.getData().getSportTestCount()));

                } else {
                    // From here at least one of measure, assess or recipe is positive.
                    me_vp.setVisibility(View.VISIBLE);

                    // Either counter on the exercise page is positive.
                    if (result.getData().getSportMeasureCount() > 0 || result.getData().getSportHealthCount() > 0) {

                        // Measure or health data with no heart-side data gives a single exercise
                        // page and no dots. The heart-side counters keep their previous text.
                        if (result.getData().getSportTestCount() == 0 && result.getData().getSportAssessCount() == 0 && result.getData().getSportRecipeCount() == 0) {

                            // The list is filled before notifyDataSetChanged because the adapter
                            // reads this same list object.
                            views.clear();
                            views.add(exerciseView);
                            meViewPagerAdapter.notifyDataSetChanged();

                            sporthealth_value.setText(String.valueOf(result.getData().getSportHealthCount()));
                            measure_value.setText(String.valueOf(result.getData().getSportMeasureCount()));

                        } else {

                            // The heart page goes first, so page 0 and dot1 stand for the heart
                            // page and dot2 for the exercise page.
                            ll_dot.setVisibility(View.VISIBLE);
                            views.clear();
                            views.add(heartView);
                            views.add(exerciseView);
                            meViewPagerAdapter.notifyDataSetChanged();

                            sporthealth_value.setText(String.valueOf(result.getData().getSportHealthCount()));
                            measure_value.setText(String.valueOf(result.getData().getSportMeasureCount()));
                            recipe_value.setText(String.valueOf(result.getData().getSportRecipeCount()));
                            atressresult_value.setText(String.valueOf(result.getData().getSportAssessCount()));
                            atresstest_value.setText(String.valueOf(result.getData().getSportTestCount()));
                        }
                    }

                    // This branch needs health and measure both zero, so it never runs after the
                    // branch above. For example assess 1 with every other count 0 reaches it and
                    // shows the heart page alone. Test alone above zero cannot reach it, because
                    // that case already hid the pager in the first branch.
                    if ((result.getData().getSportAssessCount() > 0 || result.getData().getSportRecipeCount() > 0 || result.getData().getSportTestCount() > 0) && (result.getData().getSportHealthCount() == 0 && result.getData().getSportMeasureCount() == 0)) {
                        ll_dot.setVisibility(View.GONE);
                        views.clear();
                        views.add(heartView);
                        meViewPagerAdapter.notifyDataSetChanged();

                        recipe_value.setText(String.valueOf(result.getData().getSportRecipeCount()));
                        atressresult_value.setText(String.valueOf(result.getData().getSportAssessCount()));
                        atresstest_value.setText(String.valueOf(result.getData().getSportTestCount()));

                    }

                }
            }
        }, CacheManager.getString("FAMILY_ID", ""));
        // Runs right after the request is sent, so the phone dialog can appear before the counters
        // arrive.
        checkPhone();
    }


    /**
     * Each call inflates new page views and rebinds every field to them, so any earlier page views
     * and their counters are dropped from the fields.
     */
    private void initView() {
        heartView = View.inflate(context, R.layout.me_vp_heart, null);
        exerciseView = View.inflate(context, R.layout.me_vp_exercise, null);

        tv_son = view.findViewById(R.id.tv_son);
        me_vp = view.findViewById(R.id.me_vp);
        ll_dot = view.findViewById(R.id.ll_dot);
        dot1 = view.findViewById(R.id.dot1);
        dot2 = view.findViewById(R.id.dot2);

        mine_ic = view.findViewById(R.id.mine_ic);
        mine_name = view.findViewById(R.id.mine_name);
        // The heart page holds the test, assess and recipe counters and rows, and the exercise
        // page holds health and measure.
        atresstest_value = heartView.findViewById(R.id.atresstest_value);
        atressresult_value = heartView.findViewById(R.id.atressresult_value);
        view.findViewById(R.id.tv_shop).setOnClickListener(this);
        view.findViewById(R.id.tv_order).setOnClickListener(this);
        view.findViewById(R.id.tv_money).setOnClickListener(this);


        sporthealth_value = exerciseView.findViewById(R.id.sporthealth_value);
        measure_value = exerciseView.findViewById(R.id.measure_value);

        recipe_value = heartView.findViewById(R.id.recipe_value);
        shareShop = view.findViewById(R.id.iv_shareShop);
        shareShop.setOnClickListener(this);

        redPoint = view.findViewById(R.id.redPoint);

        mine_ic.setOnClickListener(this);
        view.findViewById(R.id.to_selfinfo).setOnClickListener(this);
        view.findViewById(R.id.to_pushinfo).setOnClickListener(this);
        view.findViewById(R.id.to_familyinfo).setOnClickListener(this);

        view.findViewById(R.id.to_mydevice).setOnClickListener(this);
        view.findViewById(R.id.to_setting).setOnClickListener(this);
        view.findViewById(R.id.to_feedback).setOnClickListener(this);
        to_mydoctor = view.findViewById(R.id.to_mydoctor);
        to_mydoctor.setOnClickListener(this);
        heartView.findViewById(R.id.sporttest_layout).setOnClickListener(this);
        heartView.findViewById(R.id.assess_layout).setOnClickListener(this);
        exerciseView.findViewById(R.id.sporthealth_layout).setOnClickListener(this);
        exerciseView.findViewById(R.id.sportmeasure_layout).setOnClickListener(this);
        heartView.findViewById(R.id.sportrecipe_layout).setOnClickListener(this);
        view.findViewById(R.id.to_service_protocol).setOnClickListener(this);

        view.findViewById(R.id.iv_sys).setOnClickListener(this);

        ll_shop = view.findViewById(R.id.ll_shop);
        view_below_doctor = view.findViewById(R.id.view_below_doctor);
        imgStatus = view.findViewById(R.id.img_status);
        // Glide is bound to the activity, so the load of the share icon follows the activity's
        // lifecycle.
        Glide.with(context).load("http://images.example/file/app/1.png").into(shareShop);
    }

    /**
     * Creates a new list and adapter on each call; dot1 is selected up front to match page 0
     * before any page change fires.
     */
    private void setViewPager() {
        dot1.setSelected(true);
        views = new ArrayList<>();
        meViewPagerAdapter = new MeViewPagerAdapter(views);
        me_vp.setAdapter(meViewPagerAdapter);
        me_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only two pages can exist, so any position other than 0 selects dot2.
                if (position == 0) {
                    dot1.setSelected(true);
                    dot2.setSelected(false);
                } else {
                    dot1.setSelected(false);
                    dot2.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (isLogin) {
            Intent intent;
            switch (v.getId()) {
                case R.id.to_selfinfo:
                case R.id.mine_ic:
                    // The avatar and the self-info row share this target and its type extra.
                    intent = new Intent(context, CreateFamilyActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;
                case R.id.to_familyinfo:
                    // Started from the activity with request code 10001, so the result goes to the
                    // activity's onActivityResult and not to this fragment.
                    context.startActivityForResult(new Intent(context, MyFamilyActivity.class), 10001);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.to_mydevice:
                    // Global.device must not be null here; an empty device name opens the device
                    // setting screen, and any other name opens the device type screen.
                    if (TextUtils.isEmpty(Global.device.getName())) {
                        startActivity(DeviceSettingActivity.class);
                    } else {
                        startActivity(DeviceTypeActivity.class);
                    }
                    break;
                case R.id.to_setting:
                    startActivity(SettingActivity.class);
                    break;
                case R.id.to_feedback:
                    startActivity(FeedbackActivity.class);
                    break;
                case R.id.to_mydoctor:
                    startActivity(MyDoctorActivity.class);
                    break;
                case R.id.sporttest_layout:
                    // Each sport row follows the same pattern: a main user with a network gets a
                    // screen with a type extra, and anyone else gets a notice dialog. Test, recipe
                    // and measure open SportResultActivity with types 0, 1 and 3; assess and
                    // health open WeekAssessActivity with types 1 and 0.
                    if (isMainuser) {
                        if (Utils.isNetworkAvailable(getActivity(), true)) {
                            intent = new Intent(getActivity(), SportResultActivity.class);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                    } else {
                        // The dialog closes only through its confirm button wired on the next
                        // lines.
                        CustomDialog customDialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                        customDialog.show();
                        customDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v1 -> customDialog.dismiss());
                    }

                    break;
                case R.id.assess_layout:

                    if (isMainuser) {
                        if (Utils.isNetworkAvailable(getActivity(), true)) {
                            intent = new Intent(getActivity(), WeekAssessActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    } else {
                        CustomDialog customDialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                        customDialog.show();
                        customDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(button -> customDialog.dismiss());
                    }
                    break;
                case R.id.sporthealth_layout:
                    if (isMainuser) {
                        if (Utils.isNetworkAvailable(getActivity(), true)) {
                            intent = new Intent(getActivity(), WeekAssessActivity.class);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                    } else {
                        CustomDialog customDialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                        customDialog.show();
                        customDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(button -> customDialog.dismiss());
                    }

                    break;
                case R.id.sportmeasure_layout:
                    if (isMainuser) {
                        if (Utils.isNetworkAvailable(getActivity(), true)) {

                            intent = new Intent(getActivity(), SportResultActivity.class);
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        }
                    } else {
                        CustomDialog customDialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                        customDialog.show();
                        customDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(button -> customDialog.dismiss());
                    }

                    break;
                case R.id.sportrecipe_layout:
                    if (isMainuser) {
                        if (Utils.isNetworkAvailable(getActivity(), true)) {
                            intent = new Intent(getActivity(), SportResultActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    } else {
                        CustomDialog customDialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                        customDialog.show();
                        customDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(button -> customDialog.dismiss());
                    }
                    break;
                case R.id.to_pushinfo:
                    // Stores the count from the last larger reply as seen. For example, cached 3
                    // and server 5 shows the dot and sets newsSize to 5; a click stores 5, and the
                    // next reply of 5 leaves the dot hidden because 5 < 5 is false.
                    redPoint.setVisibility(View.GONE);
                    CacheManager.addCache("news_size", newsSize);
                    startActivity(PushInfoActivity.class);
                    break;
                case R.id.to_service_protocol:

                    intent = new Intent(getActivity(), AgreeActivityProtocol.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    break;
                // The four shop entries open the same store screen and differ only in their STORE
                // value (7, 2, 3 and 4).
                case R.id.tv_shop:
                    intent = new Intent(context, StoreActivity.class);
                    intent.putExtra("STORE", 7);
                    startActivity(intent);
                    break;
                case R.id.tv_order:
                    intent = new Intent(context, StoreActivity.class);
                    intent.putExtra("STORE", 2);
                    startActivity(intent);
                    break;
                case R.id.tv_money:
                    intent = new Intent(context, StoreActivity.class);
                    intent.putExtra("STORE", 3);
                    startActivity(intent);
                    break;
                case R.id.iv_shareShop:
                    intent = new Intent(context, StoreActivity.class);
                    intent.putExtra("STORE", 4);
                    startActivity(intent);
                    break;
                case R.id.iv_sys:
                    customScan();
                    break;
                default:
                    break;
            }
        } else {
            // A logged-out user sees only the login screen, whichever view was clicked.
            startActivity(LoginActivity.class);
        }
    }

    // 身份证认证状态图标
    private void getIdCardStatus() {
        Log.d(TAG, "getIdCardStatus");
        // Maps status "0" to "3" onto four card icons, and any other value leaves the icon
        // unchanged; a null status throws NullPointerException in the string switch.
        HttpUtils.getInstance().getIdCardStatus(new HttpCallBack<IdCardStatusResult>() {
            @Override
            public void onSuccess(IdCardStatusResult result) {
                String status = result.getStatus();
                Log.d(TAG, status);
                switch (status) {
                    case "0":
                        imgStatus.setImageResource(R.mipmap.card_n);
                        break;
                    case "1":
                        imgStatus.setImageResource(R.mipmap.card_y);
                        break;
                    case "2":
                        imgStatus.setImageResource(R.mipmap.card_f);
                        break;
                    case "3":
                        imgStatus.setImageResource(R.mipmap.card_o);
                        break;
                    default:
                        break;
                }


            }
        });
    }

    // 小红点
    private void setStatusPoint() {
        // Without a cached FAMILY_ID no request is made and the dot keeps its current state.
        String userId = CacheManager.getString("FAMILY_ID", "");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        HttpUtils.getInstance().getNews(new HttpCallBack<PushResult>() {
            @Override
            public void onSuccess(PushResult result) {
                if (result.getData() != null && result.getData().size() > 0) {
                    // The dot is only ever shown here, never hidden; hiding it happens when the
                    // push info row is clicked.
                    if (CacheManager.getInt("news_size", 0) < result.getData().size()) {
                        redPoint.setVisibility(View.VISIBLE);
                        newsSize = result.getData().size();
                    }
                }
            }
        }, userId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs before the isCreated check, so the news request is sent on every visibility change,
        // including ones before onCreate.
        setStatusPoint();

        if (!isCreated) {
            return;
        }
        // onPageStart and onPageEnd pair up on each visibility change once the fragment is
        // created.
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("MineScreen");
            HiLog.i(TAG, "统计：MineScreen onResume()");
        } else {
            MobclickAgent.onPageEnd("MineScreen");
            HiLog.i(TAG, "统计：MineScreen onPause()");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so getMessage receives posts
        // for the fragment's whole life, even while no view exists.
        EventBus.getDefault().register(this);
        isCreated = true;
    }

    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Launches through the host activity so that the slide animation can be applied right after
     * the start.
     */
    public void startActivity(Class<?> cls) {
        context.startActivity(new Intent(context, cls));
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * A new thread is started on each initData call; it writes the shared bitmap field and then
     * signals the handler.
     */
    private class GetAvatarThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Decoding runs off the main thread. The result is handed to the main thread by
                // MSG_TOUXIANG_SUCCESS, because views can only be touched there.
                bitmap = Utils.createAvatar(CacheManager.getString("IMAGE_PATH", ""));
                // The message is sent even when createAvatar returns null, and the handler then
                // shows the default icon; if an exception is thrown, no message is sent and the
                // icon stays as it was.
                handler.sendEmptyMessage(ID.MSG_TOUXIANG_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the fragment must be created on the main thread for these view updates to run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ID.MSG_TOUXIANG_SUCCESS) {
                // A decoded avatar gets a border, and the default icon is drawn without one.
                if (bitmap != null) {
                    mine_ic.setImageBitmap(bitmap);
                    mine_ic.setHasBorder(true);
                } else {
                    mine_ic.setImageResource(R.mipmap.me);
                    mine_ic.setHasBorder(false);
                }
            }
        }
    };

    private void customScan() {
        // Built with the activity, so the scan result is delivered to the activity's
        // onActivityResult; every barcode format is accepted, orientation is not locked, and the
        // custom capture screen is used.
        IntentIntegrator scanIntegrator = new IntentIntegrator(context);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanIntegrator.setPrompt("将二维码/条码放入框内，即可自动扫描");
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.setCaptureActivity(CustomScanActivity.class);
        scanIntegrator.initiateScan();
    }

    private void checkPhone() {
        // An empty cached contact phone shows the dialog. Since initData calls this on every
        // logged-in start, the dialog keeps coming back until a phone is cached.
        String phone = CacheManager.getString("CONTACT_PHONE", "");
        if (TextUtils.isEmpty(phone)) {
            CustomDialog customDialog = new CustomDialog(context, R.layout.dialog_phone);
            customDialog.show();
            customDialog.findViewById(R.id.tv_miss).setOnClickListener(v -> customDialog.dismiss());
            customDialog.findViewById(R.id.tv_sure).setOnClickListener(v -> {
                // Confirming opens the same profile screen and type extra as the self-info row,
                // then closes the dialog.
                Intent intent = new Intent(context, CreateFamilyActivity.class);
                intent.putExtra("type", 0);
                context.startActivity(intent);
                customDialog.dismiss();
            });
        }
    }
}
