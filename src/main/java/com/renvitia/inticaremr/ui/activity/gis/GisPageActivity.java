/*
 * Blood sugar screen with a two-page ViewPager, records and statistics, kept in step with a radio
 * group in both directions. It loads one week of data at a time as day offsets from today: the
 * current week from Monday to today on each onStart, or the previous Monday to Sunday when an
 * EcgTableDateEvent says so. getData issues two requests for the same range and passes each reply
 * straight to the matching fragment. Those fragment instances are held in fields, so event
 * handling and network callbacks reach them directly rather than through the adapter.
 */
package com.renvitia.inticaremr.ui.activity.gis;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.GisRecordBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.eventbus.EcgTableDateEvent;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.GisRecordResult;
import com.renvitia.inticaremr.result.GisRecordStatisticsResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GisPageActivity extends BaseActivity {

    //血糖管理
    Context mContext;
    private TextView tv_ecg_title;
    private LinearLayout left_layout;
    private RadioGroup gis_radio_imggroup;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private GisRecordFragment gisRecordFragment;
    private GisStatisticsFragment gisStatisticsFragment;
    BeanDeliverBO beanDeliverBO;
    private String familyId;

    boolean mConnected = false;
    private List<GisRecordBO> gisRecords = new ArrayList<>();
    /**
     * Evaluated once when the activity is created: on a Wednesday this is -2, meaning Monday of
     * the current week.
     */
    int getDateStart = -getDayOfWeek();
    int getDateEnd = 0;
    String GIS=GisPageActivity.class.getSimpleName();

    @Override
    protected void setupViews() {
        mContext = this;
        tv_ecg_title = getView(R.id.title);
        tv_ecg_title.setText(R.string.btn_bloodsugermanagement);
        gis_radio_imggroup = getView(R.id.gis_radio_imggroup);

        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getView(R.id.tv_start_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GisPageActivity.this, GisRecordActivity.class);
                startActivity(intent);
            }
        });
        mPager = (ViewPager) getView(R.id.ecgpage_header_viewpager);
        fragmentList = new ArrayList<>();
        initviewpager();
    }

    private void initviewpager() {
        gisRecordFragment = new GisRecordFragment();
        gisStatisticsFragment = new GisStatisticsFragment();
        fragmentList.add(gisRecordFragment);
        fragmentList.add(gisStatisticsFragment);
        // The adapter hands out the two pre-built fragments by index, so index 0 is records and
        // index 1 is statistics, matching the radio handler below.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };

        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the radio group's children are RadioButtons in the same order as the
                // pages; any other child type at that index would fail the cast.
                RadioButton radioButton = (RadioButton) gis_radio_imggroup.getChildAt(position);
                radioButton.setChecked(true);

            }
        });
        gis_radio_imggroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id back to its page index; any other id leaves the page
                // unchanged.
                switch (checkedId) {
                    case R.id.gis_radio_img_1:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.gis_radio_img_2:
                        mPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    protected void initialized() {
        beanDeliverBO = BeanDeliverBO.getInstance();
        familyId = CacheManager.getString("FAMILY_ID", "");
        mConnected = getIntent().getBooleanExtra("BleConnectState", false);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gis_page;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart reloads the range stored in the fields, which is the current week as
        // computed at creation, whatever week an event last chose.
        getData(getDateStart, getDateEnd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread, so the fragments and dialog can be touched
     * directly. Both fragments get the same week flag before new data arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EcgTableDateEvent event) {
        gisRecordFragment.setTableStyle(event.isLast());
        gisStatisticsFragment.setTableStyle(event.isLast());
        if (event.isLast()) {
            // Previous Monday to Sunday: on a Wednesday, getDayOfWeek is 2, giving -9 to -3.
            getData(-getDayOfWeek() - 7, -getDayOfWeek() - 1);
        } else {
            getData(-getDayOfWeek(), 0);
        }
    }

    public void getData(int dateStart, int dateEnd) {
        // Without a network nothing is requested, and the fragments keep whatever they already
        // show.
        if (Utils.isNetworkAvailable(this,true)){
            showLoadingDialog();
            String startDate = Utils.getSpecificDate(dateStart);
            String endDate = Utils.getSpecificDate(dateEnd);
            // Both requests start together and use the same dates. Only this callback dismisses
            // the loading dialog, so the dialog does not wait for the statistics reply.
            HttpUtils.getInstance().getBloodValues(new HttpCallBack<GisRecordResult>() {
                @Override
                public void onSuccess(GisRecordResult result) {
                    dismissLoadingDialog();
                    gisRecordFragment.initDataValue(result.getData());
                }
            }, familyId, startDate, endDate, 0, 0);
            HttpUtils.getInstance().getBloodStatistics(new HttpCallBack<GisRecordStatisticsResult>() {
                @Override
                public void onSuccess(GisRecordStatisticsResult result) {
                    gisStatisticsFragment.initDataValue(result.getData());
                }
            }, familyId, startDate, endDate);
        }
    }

    //获取今天距本周一的天数
    private int getDayOfWeek() {
        // Calendar numbers days with Sunday as 1 through Saturday as 7. These steps renumber them
        // so Monday is 1 and Sunday is 7.
        Calendar now = Calendar.getInstance();
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            dayOfWeek = 7;
        } else {
            dayOfWeek -= 1;
        }
        // Subtracting 1 makes Monday 0 and Sunday 6; for example, Wednesday is 4, then 3, then 2
        // days since Monday.
        return dayOfWeek - 1;
    }
}
