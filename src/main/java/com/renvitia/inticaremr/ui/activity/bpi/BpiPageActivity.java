/*
 * Blood-pressure management screen with two swipeable tabs, records and statistics, kept in step
 * with a RadioGroup. The selected period is stored as two day offsets, selectStart and selectEnd,
 * where 0 is today, and Utils.getSpecificDate turns them into date strings. getData sends two
 * independent requests for that range, one feeding BpiRecordFragment and one feeding
 * BpiSatisticsFragment, and each success callback dismisses the loading dialog. The range is
 * reloaded on every onStart and whenever an EcgTableDateEvent selects this or last week or month.
 * The header and measure buttons close the screen or open the history list and the measuring
 * screen.
 */
package com.renvitia.inticaremr.ui.activity.bpi;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.eventbus.EcgTableDateEvent;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.BpiRecordResult;
import com.renvitia.inticaremr.result.BpiStatisticsResult;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BpiPageActivity extends BaseActivity implements View.OnClickListener{
    private BpiRecordFragment bpiRecordFragment;
    private BpiSatisticsFragment bpiStatisticsFragment;
    private RadioGroup bpi_radio_imggroup;

    // ViewPager
    private ViewPager mPager;
    // 页面列表
    private ArrayList<Fragment> fragmentList;

    private TextView tv_ecg_title;
    private TextView right_tv;
    /**
     * Defaults to the current week, from Monday up to today. Example on a Wednesday: getDayOfWeek
     * gives 2, so the range is -2 to 0.
     */
    private int selectStart = -getDayOfWeek(); // 起始天数位置
    private int selectEnd = 0; // 结束天数位置
    Context mContext;
    boolean isOffLine;
    private String familyId;
    BeanDeliverBO beanDeliverBO;
    @Override
    protected void setupViews() {
        mContext = this;
        tv_ecg_title = (TextView) getView(R.id.tv_header_title);
        tv_ecg_title.setText(R.string.btn_bloodpressmanagement);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.text_record_history);
        mPager = (ViewPager) findViewById(R.id.ecgpage_header_viewpager);
        bpi_radio_imggroup = (RadioGroup) getView(R.id.bpi_radio_imggroup);
        fragmentList = new ArrayList<>();
        bpiRecordFragment = new BpiRecordFragment();
        bpiStatisticsFragment = new BpiSatisticsFragment();
        fragmentList.add(bpiRecordFragment);
        fragmentList.add(bpiStatisticsFragment);
        // getItem returns the two instances created here in list order, so page 0 is records and
        // page 1 is statistics.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int arg0) {
                return fragmentList.get(arg0);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        mPager.setCurrentItem(0);// 初始化显示第一个页面
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageSelected(int arg0) {

                // The page index is used directly as the RadioGroup child index, so the group's
                // buttons must stay in the same order as fragmentList.
                RadioButton rb = (RadioButton)
                        (bpi_radio_imggroup.getChildAt(arg0));
                rb.setChecked(true);
            }
        });
        bpi_radio_imggroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two known button ids move the pager; any other id is ignored.
                switch (i) {
                    case R.id.bpi_radio_img_1:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.bpi_radio_img_2:
                        mPager.setCurrentItem(1);
                        break;
                }
            }
        });
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.right_layout).setOnClickListener(this);
        // 去测量
        getView(R.id.tv_start_measure).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        beanDeliverBO = BeanDeliverBO.getInstance();
        familyId = CacheManager.getString("FAMILY_ID","");
    }

    private boolean flag = true;
    // 接受图表点击事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EcgTableDateEvent message) {
        if (flag) {
            showLoadingDialog();
            // Both fragments update their labels for the chosen period before the new data is
            // requested.
            bpiRecordFragment.setTextStyle(message.getTabletype(), message.isLast());
            bpiStatisticsFragment.setTextStyle(message.getTabletype(), message.isLast());
            switch (message.getTabletype()) {
                // 按月
                case 0:
                    if (message.isLast()) {// 是否是上个月
                        // Last month runs from its day 1 to its last day. Example on 10 March with
                        // a 28-day February: selectStart = 1 - 10 - 28 = -37 and selectEnd = -10,
                        // which is 1 February to 28 February.
                        selectStart = 1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - getDayOfMonth();
                        selectEnd = -Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    } else {
                        // This month runs from day 1 to today; on the 10th that is 1 - 10 = -9 up
                        // to 0.
                        selectStart = 1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        selectEnd = 0;
                    }
                    break;
                // 按周
                case 1:
                    if (message.isLast()) {// 是否是上一周
                        // Last week runs Monday to Sunday; on a Wednesday (getDayOfWeek 2) that is
                        // -9 to -3.
                        selectStart = -getDayOfWeek() - 7;
                        selectEnd = -getDayOfWeek() - 1;
                    } else {
                        selectStart = -getDayOfWeek();
                        selectEnd = 0;
                    }
                    break;
                // Type 2 keeps the previous offsets, so the last range is requested again.
                case 2:
                    break;
            }
            getData(selectStart, selectEnd);
        } else {
            Utils.showToast(getContext(), R.string.max_operate_error, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showLoadingDialog();
        // The current range is fetched again each time the activity becomes visible, including on
        // return from the history or measuring screen.
        getData(selectStart, selectEnd);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // 历史记录
                startActivity(BpiMoreLuActivity.class);
                break;
            // 去测量
            case R.id.tv_start_measure:
                startActivity(BpiRecordActivity.class);
                break;
        }
    }

    public void getData(int selectstart,int selectend){
        isOffLine = !Utils.isNetworkConnected(mContext);
        final String startTime = Utils.getSpecificDate(selectstart);
        final String endTime = Utils.getSpecificDate(selectend);

        // The two requests are independent, so whichever succeeds first closes the loading dialog
        // while the other may still be pending.
        if (Utils.isNetworkAvailable(mContext,true)) {
            // 历史累计
            HttpUtils.getInstance()
                    .getBloodpressureValue(new HttpCallBack<BpiRecordResult>() {
                        @Override
                        public void onSuccess(BpiRecordResult result) {
                            dismissLoadingDialog();
                            bpiRecordFragment.initBpiData(result.getData());
                        }
                    },familyId,startTime,endTime,0,0);
            HttpUtils.getInstance()
                    .getBloodpressureStatistics(new HttpCallBack<BpiStatisticsResult>() {
                        @Override
                        public void onSuccess(BpiStatisticsResult result) {
                            dismissLoadingDialog();
                            bpiStatisticsFragment.initDataValue(result.getData());
                        }
                    },familyId,startTime,endTime);
        } else {
            dismissLoadingDialog();
        }
    }


    /**
     * 获得周日期
     *
     * @return
     */
    private int getDayOfWeek() {
        // Gives the days since Monday, from Monday 0 to Sunday 6. Calendar numbers Sunday 1 and
        // Saturday 7, so Sunday maps to 7 - 1 = 6 and Tuesday (3) to 1.
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        // 默认一周的第一天是星期日
        return (day != 1 ? day - 1 : 7) - 1;
    }

    /**
     * 获取月份的天数
     */
    private int getDayOfMonth() {
        // Gives the number of days in the previous month, with the year rolled back in January.
        // Example in March 2024: lastMonth is 2 and 2024 is a leap year, so the result is 29.
        int lastMonth = 0;
        int year = 0;
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
        if (month == 1) {
            lastMonth = 12;
            year = year - 1;
        } else {
            lastMonth = month - 1;
        }

        int day = 0;
        switch (lastMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            case 2:
                // Gregorian leap rule: 2000 gives 29, 1900 gives 28, 2024 gives 29.
                day = ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) ? 29 : 28;
                break;
        }
        return day;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bpi_page;
    }
}
