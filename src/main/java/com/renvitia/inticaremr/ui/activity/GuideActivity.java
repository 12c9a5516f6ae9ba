/*
 * Runs a first-launch walkthrough of four swipeable pages, each a GuideFragment with its own
 * background, with a row of point indicators and an entry button. A page-change listener keeps the
 * indicators and the button in step with the selected page. Both the button and an incoming
 * GUIDE_SKIP message end in toLogin. toLogin records that the first run is over, opens the main
 * activity and closes this one.
 */
package com.renvitia.inticaremr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    Context mContext;

    private ViewPager viewPager;
    private FragmentPagerAdapter vpAdapter;
    GuideFragment gf1;
    GuideFragment gf2;
    GuideFragment gf3;
    GuideFragment gf4;
    private TextView text_to_experience;
    private LinearLayout linearLayout;
    SharedPreferences sp = null;
    private SharedPreferences.Editor editor;

    ImageView iv_p1,iv_p2,iv_p3,iv_p4;

    private FragmentPagerAdapter adapter;
    /**
     * The adapter reads positions straight from this list, so its order and size define the pages.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private ArrayList<View> views;
    private ImageView[] points;
    private int currentIndex;
    private static final int[] pics = {R.mipmap.ic_guide_1,
            R.mipmap.ic_guide_2, R.mipmap.ic_guide_3};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            // GUIDE_SKIP leads to the same exit path as the button on the last page.
            case ID.GUIDE_SKIP:
                toLogin();
                break;
        }
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setupViews() {
        initView();
    }

    private void initView() {
        views = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 4 with four pages keeps every page's fragment alive, so swiping never
        // recreates one.
        viewPager.setOffscreenPageLimit(4);
        linearLayout = (LinearLayout) findViewById(R.id.ll_points);

        iv_p1 = (ImageView) findViewById(R.id.iv_p1);
        iv_p2 = (ImageView) findViewById(R.id.iv_p2);
        iv_p3 = (ImageView) findViewById(R.id.iv_p3);
        iv_p4 = (ImageView) findViewById(R.id.iv_p4);

        gf1 = new GuideFragment();
        gf1.setBackground(R.mipmap.ic_guide_1);
        gf2 = new GuideFragment();
        gf2.setBackground(R.mipmap.ic_guide_2);
        gf3 = new GuideFragment();
        gf3.setBackground(R.mipmap.ic_guide_3);
        gf4 = new GuideFragment();
        gf4.setBackground(R.mipmap.ic_guide_4);

        fragments.add(gf1);
        fragments.add(gf2);
        fragments.add(gf3);
        fragments.add(gf4);


        text_to_experience = (TextView) findViewById(R.id.text_to_experience);
        // The button becomes visible only on the last page, through the listener below.
        text_to_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLogin();
            }
        });

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every selection first clears all four points, then each case marks the current
                // one. For example, moving to page 2 unchecks all points and checks iv_p3.
                resetPoint();
                switch (i){
                    case 0:
                        iv_p1.setImageResource(R.mipmap.guide_point_check);
                        text_to_experience.setVisibility(View.GONE);
                        break;
                    case 1:
                        linearLayout.setVisibility(View.VISIBLE);
                        text_to_experience.setVisibility(View.GONE);
                        iv_p2.setImageResource(R.mipmap.guide_point_check);
                        break;
                    case 2:
                        linearLayout.setVisibility(View.VISIBLE);
                        text_to_experience.setVisibility(View.GONE);
                        iv_p3.setImageResource(R.mipmap.guide_point_check);
                        break;
                    // The last page swaps the indicator row for the entry button, and pages 1 and
                    // 2 show the row again when swiping back.
                    case 3:
                        text_to_experience.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0);

    }

    /**
     * Puts all four points in the unchecked state; each selection case then checks at most one.
     */
    private void resetPoint() {
        iv_p1.setImageResource(R.mipmap.guide_point_uncheck);
        iv_p2.setImageResource(R.mipmap.guide_point_uncheck);
        iv_p3.setImageResource(R.mipmap.guide_point_uncheck);
        iv_p4.setImageResource(R.mipmap.guide_point_uncheck);
    }

    private void toLogin() {
        // The flag goes under Constant.KEY_IS_FIRST_RUN in the "userInfo" preferences. apply saves
        // it asynchronously, which is enough because nothing here reads it back.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp.edit().putBoolean(Constant.KEY_IS_FIRST_RUN, false).apply();
        Intent intent = new Intent(this, InticareMActivity.class);
        startActivity(intent);
        finish();
        // This runs after startActivity and finish, so the slide-left animation replaces the
        // default transition for this switch.
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

}
