/*
 * Runs the end-of-sport feedback step of SportingActivity: a list whose footer shows a front or
 * back body diagram with region buttons and whose header holds a no-feedback note. Tapping a
 * region on the front view records a BodyBO for it in items, once per region, and opens a bottom
 * popup of that region's symptom options; on the back view every region goes to the whole-body
 * options. The popup edits a copy of the region's earlier choices and writes it back only on its
 * confirm button. Submitting joins every chosen symptom into the activity's sport record and hands
 * control back through sportEndForThird.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BodyBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.ui.adapter.BodyBackAdapter;
import com.renvitia.inticaremr.ui.adapter.FeedbackAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SportThirdFragment extends BaseFragment {
    private TextView title_tv;

    /**
     * Key of the region whose popup is open; the popup's confirm handler looks up the items entry
     * whose getBody equals this value.
     */
    private String body;//位置
    /**
     * 0 while the front view is selected, 1 after body_behind is tapped; any region button pressed
     * while it is 1 goes to checkedAll instead of its own branch.
     */
    private int flag = 0;//是前面还是后面
    private ImageView body_front;//前面
    private ImageView body_behind;//后面
    private Resources resources;
    private String tag;

    private ImageView feedback_body;//身体-人体
    private BodyBackAdapter backAdapter;
    private FeedbackAdapter mAdapter;
    private TextView nofeedback;
    /**
     * Regions tapped so far, in tap order and at most one per region name, each holding its
     * confirmed symptom list or null; both the list adapter and the submit join read it.
     */
    private List<BodyBO> items;
    private List<String> hearders;
    private List<String> chests;
    private List<String> legs;
    private List<String> arms;
    private List<String> alls;
    /**
     * Working selection of the open popup, rebuilt from the region's stored choices each time
     * showPopWindow runs.
     */
    private List<String> backs;
    private ImageView body_header;//头部
    private TextView body_chest_tv;//胸部
    private ImageView body_fours;//四肢
    private ImageView body_leg;//下肢
    private ImageView body_chest;//胸部
    private ImageView body_arm;//上肢
    private ImageView body_all;//全身

    private LinearLayout body_point_header;
    private LinearLayout body_point_arm;
    private LinearLayout body_point_chest;
    private LinearLayout body_point_fours;
    private PopupWindow popupWindow;

    private SportingActivity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sportfeedback;
    }

    @Override
    protected void setupViews() {
        // The cast throws ClassCastException if another activity hosts this fragment; canBack,
        // measureFlag, sportEnty and sportEndForThird are all reached through it.
        activity = (SportingActivity) getActivity();
        resources = getResources();
        tag = getTag();
        title_tv = (TextView) getView(R.id.title);
        title_tv.setText(R.string.title_sport_end);
        TextView right_text = (TextView) getView(R.id.right_text);
        right_text.setText(R.string.submit_text);
        // The footer holds the body diagram, its overlays, markers and region buttons, so the
        // lookups below search it rather than the fragment root.
        View footerview =  LayoutInflater.from(mContext).inflate(R.layout.listitem_bodyfooter, null);
        View headview =  LayoutInflater.from(mContext).inflate(R.layout.listitem_bodyheader, null);
        body_front = (ImageView) footerview.findViewById(R.id.body_front);
        body_behind = (ImageView) footerview.findViewById(R.id.body_behind);
        feedback_body = (ImageView) footerview.findViewById(R.id.feedback_body);
        body_header = (ImageView) footerview.findViewById(R.id.body_header);//头部
        body_fours = (ImageView) footerview.findViewById(R.id.body_fours);//四肢
        body_chest = (ImageView) footerview.findViewById(R.id.body_chest);//胸部
        body_leg = (ImageView) footerview.findViewById(R.id.body_leg);//下肢
        body_arm = (ImageView) footerview.findViewById(R.id.body_arm);//上肢
        body_all = (ImageView) footerview.findViewById(R.id.body_all);//全身

        Button btn_header = (Button) footerview.findViewById(R.id.btn_header);//头
        Button btn_arm_left = (Button) footerview.findViewById(R.id.btn_arm_left);//左胳膊
        Button btn_arm_right = (Button) footerview.findViewById(R.id.btn_arm_right);//右胳膊
        Button btn_chest = (Button) footerview.findViewById(R.id.btn_chest);//胸部
        Button btn_arm_leg = (Button) footerview.findViewById(R.id.btn_arm_leg);//腿

        body_point_header = (LinearLayout) footerview.findViewById(R.id.body_point_header);
        body_point_arm = (LinearLayout) footerview.findViewById(R.id.body_point_arm);
        body_point_chest = (LinearLayout) footerview.findViewById(R.id.body_point_chest);
        body_point_fours = (LinearLayout) footerview.findViewById(R.id.body_point_fours);
        body_chest_tv = (TextView) footerview.findViewById(R.id.body_chest_tv);
        nofeedback = (TextView) headview.findViewById(R.id.nofeedback);
        ListView listView = (ListView) getView(R.id.feedback_list);
        listView.addFooterView(footerview);
        listView.addHeaderView(headview);
        mAdapter = new FeedbackAdapter(mContext);
        listView.setAdapter(mAdapter);
        backAdapter = new BodyBackAdapter(mContext);
        activity.canBack = false;

        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.left_layout).setVisibility(View.GONE);
        getView(R.id.right_layout).setOnClickListener(this);
        body_front.setOnClickListener(this);
        body_behind.setOnClickListener(this);
        btn_arm_left.setOnClickListener(this);
        btn_arm_right.setOnClickListener(this);
        btn_chest.setOnClickListener(this);
        btn_header.setOnClickListener(this);
        btn_arm_leg.setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        // Uses resources, which is assigned only in setupViews, so that must have run first; arms
        // gets a single option while the other option lists come from string arrays.
        items = new ArrayList<>();
        hearders = new ArrayList<>();
        chests = new ArrayList<>();
        legs = new ArrayList<>();
        arms = new ArrayList<>();
        alls = new ArrayList<>();
        hearders.addAll(Arrays.asList(resources.getStringArray(R.array.header_feedback)));
        chests.addAll(Arrays.asList(resources.getStringArray(R.array.chest_feedback)));
        legs.addAll(Arrays.asList(resources.getStringArray(R.array.leg_feedback)));
        alls.addAll(Arrays.asList(resources.getStringArray(R.array.all_feedback)));
        arms.add(resources.getString(R.string.text_sport_arm));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout://关闭界面
                // Bluetooth messages are stopped and measureFlag cleared before the activity is
                // finished.
                BlueManager.instance().stopBlueMsg(true);
                activity.measureFlag =false;
                activity.finish();
                break;
            case R.id.right_layout://点击提交按钮
                // Joins every confirmed symptom across all regions with commas, in region order
                // then option order; e.g. head [a, b] and chest [c] give "a,b,c", and regions
                // whose backs are null add nothing.
                String bodys = "";
                for (BodyBO bo : items) {
                    if (null != bo) {
                        if (null != bo.getBacks()) {
                            for (String back : bo.getBacks()) {
                                if (TextUtils.isEmpty(bodys)) {
                                    bodys = back;
                                } else {
                                    bodys = bodys + "," + back;
                                }
                            }
                        }
                    }
                }
                activity.sportEnty.setSymptom(bodys);
                // The symptom string is stored on sportEnty before sportEndForThird runs, so that
                // call already sees it.
                activity.sportEndForThird(tag);
                break;
            // Both arm buttons share one branch. On the front view the region is added to items
            // only the first time, the popup opens preloaded with its saved choices, and this
            // region's overlay and marker are shown after initImage has hidden the rest.
            case R.id.btn_arm_left://上肢
            case R.id.btn_arm_right://上肢
                initImage();
                feedback_body.setImageResource(R.mipmap.body_front);
                nofeedback.setVisibility(View.GONE);
                if (flag == 0) {
                    body = "上肢";
                    if (isNotHeave(resources.getString(R.string.text_body_3))) {
                        BodyBO bb = new BodyBO();
                        bb.setBody(resources.getString(R.string.text_body_3));
                        items.add(bb);
                    }
                    initPopWindow(arms, getChecks(resources.getString(R.string.text_body_3)));
                    body_arm.setVisibility(View.VISIBLE);
                    mAdapter.setData(items);
                    body_point_arm.setVisibility(View.VISIBLE);
                } else {
                    checkedAll();
                }
                break;
            // Same pattern as the arm branch, plus setting the shared body_chest_tv label, which
            // checkedAll also reuses for the whole-body label.
            case R.id.btn_chest://胸部
                initImage();
                feedback_body.setImageResource(R.mipmap.body_front);
                nofeedback.setVisibility(View.GONE);
                if (flag == 0) {
                    body = "胸部";
                    if (isNotHeave(resources.getString(R.string.text_body_2))) {
                        BodyBO bb = new BodyBO();
                        bb.setBody(resources.getString(R.string.text_body_2));
                        items.add(bb);
                    }
                    initPopWindow(chests, getChecks(resources.getString(R.string.text_body_2)));
                    body_chest.setVisibility(View.VISIBLE);
                    mAdapter.setData(items);
                    body_point_chest.setVisibility(View.VISIBLE);
                    body_chest_tv.setText(R.string.text_body_2);
                } else {
                    checkedAll();
                }
                break;
            case R.id.btn_header:
                initImage();
                feedback_body.setImageResource(R.mipmap.body_front);
                nofeedback.setVisibility(View.GONE);
                if (flag == 0) {
                    body = "头部";
                    if (isNotHeave(resources.getString(R.string.text_body_1))) {
                        BodyBO bb = new BodyBO();
                        bb.setBody(resources.getString(R.string.text_body_1));
                        items.add(bb);
                    }
                    initPopWindow(hearders, getChecks(resources.getString(R.string.text_body_1)));
                    body_header.setVisibility(View.VISIBLE);
                    mAdapter.setData(items);
                    body_point_header.setVisibility(View.VISIBLE);
                } else {
                    checkedAll();
                }

                break;
            // Lower limbs show body_leg as the overlay but body_point_fours as the marker.
            case R.id.btn_arm_leg://下肢
                initImage();
                feedback_body.setImageResource(R.mipmap.body_front);
                nofeedback.setVisibility(View.GONE);
                if (flag == 0) {
                    body = "下肢";
                    if (isNotHeave(resources.getString(R.string.text_body_4))) {
                        BodyBO bb = new BodyBO();
                        bb.setBody(resources.getString(R.string.text_body_4));
                        items.add(bb);
                    }
                    initPopWindow(legs, getChecks(resources.getString(R.string.text_body_4)));
                    body_leg.setVisibility(View.VISIBLE);
                    mAdapter.setData(items);
                    body_point_fours.setVisibility(View.VISIBLE);
                } else {
                    checkedAll();
                }
                break;
            case R.id.body_front://人体前面
                // Only the toggle images, the diagram and flag change; items and any open popup
                // stay as they are.
                flag = 0;
                initImage();
                body_front.setImageResource(R.mipmap.front_chose);
                body_behind.setImageResource(R.mipmap.behind);
                feedback_body.setImageResource(R.mipmap.body_front);
                break;
            case R.id.body_behind://人体后面
                flag = 1;
                initImage();
                body_front.setImageResource(R.mipmap.front);
                body_behind.setImageResource(R.mipmap.behind_chose);
                feedback_body.setImageResource(R.mipmap.body_behind);
                break;
        }
    }

    /**
     * Hides every region overlay and marker so that each tap leaves at most the one its branch
     * turns back on; body_front, body_behind and feedback_body are not touched here.
     */
    private void initImage() {
        body_header.setVisibility(View.GONE);//头部
        body_fours.setVisibility(View.GONE);//四肢
        body_chest.setVisibility(View.GONE);//胸部
        body_leg.setVisibility(View.GONE);//下肢
        body_arm.setVisibility(View.GONE);//上肢
        body_all.setVisibility(View.GONE);//全身
        body_point_header.setVisibility(View.GONE);
        body_point_chest.setVisibility(View.GONE);
        body_point_arm.setVisibility(View.GONE);
        body_point_fours.setVisibility(View.GONE);
    }

    private void showPopWindow(final List<String> contents, final List<String> checks) {
        // A fresh copy, so toggling options never changes the list stored on a BodyBO until
        // confirm, and cancel or an outside touch drops the edits.
        backs = new ArrayList<>();
        if (null != checks) {
            backs.addAll(checks);
        }
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.popwindow_feedback, null);
        // Sized to the full display width and a quarter of its height; the true flag makes it
        // focusable.
        popupWindow = new PopupWindow(layout, manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight() / 4, true);
        ListView listView = (ListView) layout.findViewById(R.id.feedback_chose_list);
        listView.setAdapter(backAdapter);
        // checks is null for a region with nothing confirmed yet, while later refreshes from the
        // item click handler pass backs.
        backAdapter.setData(contents, checks);
        // Stores backs on the first items entry whose body equals the current body key and closes
        // the popup; if no entry matches, the popup stays open and nothing is saved.
        layout.findViewById(R.id.pop_submit).setOnClickListener(v -> {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getBody().equals(body)) {
                    items.get(i).setBacks(backs);
                    mAdapter.setData(items);
                    popupWindow.dismiss();
                    popupWindow = null;
                    break;
                }
            }
        });
        layout.findViewById(R.id.pop_cancle).setOnClickListener(v -> {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        // isHeaveBody gives the option's index or Integer.MAX_VALUE, which exceeds any size, so an
        // absent option is added and a present one removed; the int argument selects remove(int),
        // by index. E.g. backs [x, y] and a tap on y gives 1, not above 2, so index 1 is removed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (isHeaveBody(contents.get(position)) > backs.size()) {
                backs.add(contents.get(position));
            } else {
                backs.remove(isHeaveBody(contents.get(position)));
            }
            backAdapter.setData(contents, backs);
        });
        // Any touch reaching the popup's root view closes it without saving; returning false lets
        // the touch go on to other handlers.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();// 关闭
                    popupWindow = null;
                }
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // title_tv serves only as the anchor whose window hosts the popup; Gravity.BOTTOM with
        // zero offsets places it at the bottom of the screen.
        popupWindow.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);

    }

    private void initPopWindow(List<String> contents, List<String> checks) {
        // An already open popup is closed first so only one is shown; both branches then build a
        // new one.
        if (null != popupWindow) {
            popupWindow.dismiss();// 关闭
            popupWindow = null;
            showPopWindow(contents, checks);
        } else {
            showPopWindow(contents, checks);
        }
    }

    private boolean isNotHeave(String item) {
        for (BodyBO bo : items) {
            //如果list中已有传进来的部位，就返回false，没有就返回true
            if (item.equals(bo.getBody())) {
                return false;
            }
        }
        return true;

    }

    /**
     * Whole-body selection used for every region tapped on the back view; it reuses
     * body_point_chest and body_chest_tv to mark and label the choice.
     */
    private void checkedAll() {
        body = "全身";
        if (isNotHeave(resources.getString(R.string.text_body_5))) {
            BodyBO bb = new BodyBO();
            bb.setBody(resources.getString(R.string.text_body_5));
            items.add(bb);
        }
        initPopWindow(alls, getChecks(resources.getString(R.string.text_body_5)));
        body_all.setVisibility(View.VISIBLE);
        body_point_chest.setVisibility(View.VISIBLE);
        mAdapter.setData(items);
        body_chest_tv.setText(R.string.text_body_5);
    }

    /**
     * Returns the stored choices of the first entry for str, or null when the region is absent or
     * has nothing confirmed yet.
     */
    private List<String> getChecks(String str) {
        for (BodyBO bo : items) {
            if (str.equals(bo.getBody())) {
                return bo.getBacks();
            }
        }
        return null;
    }

    /**
     * 查找该反馈项在已选列表中的位置
     * @return 存在时返回下标，不存在返回Integer.MAX_VALUE
     */
    private int isHeaveBody(String str) {
        int i = 0;
        for (i = 0; i < backs.size(); i++) {
            if (str.equals(backs.get(i))) {
                return i;
            }
        }
        // MAX_VALUE exceeds any backs.size(), which is how the item click handler tells a missing
        // option from a found index.
        return Integer.MAX_VALUE;
    }

}
