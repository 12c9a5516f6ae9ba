/*
 * Hosts the sport section as three swipeable pages, test, sport and assessment, and opens on the
 * sport page. The pager adapter serves a fixed fragment list. The SportFragment receives a
 * ChoseTestType callback that jumps the pager to the test page.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SportMainActivity extends BaseActivity implements View.OnClickListener {
    TabLayout sport_tab;
    ViewPager sport_viewpager;
    List<Fragment> fragments;
    List<String> titles;
    SportFragment sportFragment;

    @Override
    protected void setupViews() {
        sport_tab = (TabLayout) getView(R.id.sport_tab);
        sport_viewpager = (ViewPager) getView(R.id.sport_viewpager);
        getView(R.id.left_layout).setOnClickListener(this);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        sportFragment = new SportFragment();
        fragments.add(new TestFragment());
        fragments.add(sportFragment);
        fragments.add(new AssessFragment());
        titles.add("测试");
        titles.add("运动");
        titles.add("评估");

        sport_tab.setTabMode(TabLayout.MODE_FIXED);
        sport_tab.addTab(sport_tab.newTab().setText(titles.get(0)));
        sport_tab.addTab(sport_tab.newTab().setText(titles.get(1)));
        sport_tab.addTab(sport_tab.newTab().setText(titles.get(2)));
        sport_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // With three titles and three pages, the modulo leaves every index unchanged.
                return titles.get(position % titles.size());
            }
        });
        // A limit of 3 covers both other pages from any position, so all three fragments stay
        // created while swiping.
        sport_viewpager.setOffscreenPageLimit(3);
        // Index 1 is the SportFragment page.
        sport_viewpager.setCurrentItem(1);
        // setupWithViewPager rebuilds the tabs from the adapter's getPageTitle, so the titles list
        // decides the labels shown rather than the addTab calls above.
        sport_tab.setupWithViewPager(sport_viewpager);
        sportFragment.setChoseTestType(new ChoseTestType() {
            @Override
            public void chose() {
                // Page 0 is the TestFragment.
                sport_viewpager.setCurrentItem(0);
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sportmain;
    }

    @Override
    protected void initialized() {

    }

    public interface ChoseTestType {
        void chose();
    }
}
