/*
 * Shows an information feed: a header carousel of up to four entries, with a RadioGroup indicator,
 * above a paged list that supports pull-to-refresh and loading more at the bottom. getInformation
 * requests page pagenum. The first page is split between the carousel and the list, and later
 * pages are appended to the list. A Timer advances index every three seconds and posts to a
 * Handler that moves the pager; onDestroyView stops both. Analytics page start and end follow
 * visibility, and the startActivity overrides add a slide-in transition.
 */
package com.renvitia.inticaremr.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.InformationEntyBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.result.InformationResult;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.adapter.FindWeelAdapter;
import com.renvitia.inticaremr.ui.adapter.InformationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FindFragment extends Fragment {
    View view;

    private ViewPager find_viewpager;
    private RadioGroup find_weel;
    private FindWeelAdapter weelAdapter;
    private InformationAdapter adapter;
    /**
     * Carousel entries: a subList view of the first page's results.
     */
    private List<InformationEntyBO> weelpages;// 轮播信息

    private SwipeRefreshLayout information_refresh;
    private ListView information_list;
    View footerView;
    View headerView;
    /**
     * Page requested next. Refresh resets it to 1 and reaching the bottom of the list increments
     * it.
     */
    private int pagenum = 1;
    private int pageSize = 10;// 每页数据量
    /**
     * Current carousel page, written by both the page-change listener and the timer; the handler
     * applies it to the pager.
     */
    private int index;
    Timer timer;
    /**
     * Stays true until an empty page has added the footer, so the footer is added at most once per
     * refresh cycle.
     */
    private boolean flag = true;

    LayoutInflater inflater;
    private List<InformationEntyBO> informations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
        // Kept here because initView, the adapters and both startActivity overloads use it.
        this.context = (InticareMActivity) getActivity();
        this.inflater = inflater;
        view = inflater.inflate(R.layout.activity_third, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
    }

    private void initView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.fragment_find_header, null);
        find_viewpager = (ViewPager) headerView.findViewById(R.id.find_viewpager);
        find_weel = (RadioGroup) headerView.findViewById(R.id.find_weel);

        footerView = LayoutInflater.from(context).inflate(R.layout.listitem_footer, null);
        information_refresh = (SwipeRefreshLayout) view.findViewById(R.id.information_refresh);

        information_list = (ListView) view.findViewById(R.id.information_list);
        // As a list header, the carousel scrolls away together with the rows.
        information_list.addHeaderView(headerView);
        adapter = new InformationAdapter(context);
        information_list.setAdapter(adapter);

        // SwipeRefreshLayout
        information_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts paging: back to page 1, footer removed and flag re-armed, and
                // old entries cleared before the new request repopulates them.
                pagenum = 1;
                flag = true;
                information_list.removeFooterView(footerView);
                informations.clear();
                getInformation();
            }
        });

        information_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more when scrolling stops with the last row visible. getCount includes the
                // header and any footer, so with a header and 6 rows the count is 7, and a last
                // visible position of 6 requests page 2.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // list滚动到最低部，获取更多数据
                        pagenum++;
                        getInformation();
                    }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }

        });
        find_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // 滚动到选择的自己的条目
                index = arg0;
                // Maps the ever-growing pager page onto one of four indicator buttons; for
                // example, page 9 checks button 1.
                RadioButton rb = (RadioButton) find_weel.getChildAt(index % 4);
                rb.setChecked(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            find_viewpager.setCurrentItem(index);
        }
    };
    /**
     * Set in onCreate, so visibility calls that arrive before it report no analytics.
     */
    private boolean isCreated = false;

    private void initData() {
        informations = new ArrayList<InformationEntyBO>();
        weelpages = new ArrayList<>();
        getInformation();
        // 自动滚动
        timer = new Timer();
        // First tick after 3 s, then every 3 s. For example, index 5 becomes 6 and the pager moves
        // to page 6.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                index++;
                handler.sendEmptyMessage(0);
            }
        }, 3000, 3000);
    }

    private void getInformation() {
        HttpUtils.getInstance().getInformation(new HttpCallBack<InformationResult>() {

            @Override
            public void onSuccess(InformationResult results) {
                if (results.getData().size() > 0) {
                    // On the first page the first 4 results fill the carousel and results 4 to 9
                    // go into the list, as far as the page has entries.
                    if (pagenum == 1) {
                        int size = results.getData().size();
                        // The Math.min bounds fit short pages. With 7 results, entries 0 to 3 fill
                        // the carousel and entries 4 to 6 go into the list. With 3 results, all
                        // three fill the carousel and the list slice is empty.
                        weelpages = results.getData().subList(0, Math.min(4, size));
                        // A new pager adapter is built for each first page, so a refresh rebuilds
                        // the carousel with fresh data.
                        weelAdapter = new FindWeelAdapter(context, weelpages);
                        find_viewpager.setAdapter(weelAdapter);
                        informations.addAll(results.getData().subList(Math.min(4, size), Math.min(pageSize, size)));

                    } else {

                        informations.addAll(results.getData());
                    }
                    adapter.setData(informations);

                } else {

                    // An empty page ends paging visually by adding the footer, and flag blocks
                    // adding it again.
                    if (flag) {
                        information_list.addFooterView(footerView);
                    }
                    flag = false;
                }
                // Clears the pull-to-refresh indicator once any successful response has been
                // handled, whether or not it held entries.
                information_refresh.setRefreshing(false);
            }
        }, pagenum, pageSize);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated)
            return;

        // Visibility changes are reported as the start and end of the "FindScreen" analytics page.
        if (isVisibleToUser)
            MobclickAgent.onPageStart("FindScreen"); // 统计页面
        else
            MobclickAgent.onPageEnd("FindScreen");
    }

    // 友盟
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
        // Drops pager moves that are still queued, so none reach the view after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    // 重写startActivity
    InticareMActivity context;

    /**
     * Wraps the class in an Intent and starts it from the host activity with the push-left
     * transition.
     */
    public void startActivity(Class<?> cls) {
        context.startActivity(new Intent(context, cls));
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Routes the fragment's own startActivity calls through the host activity so the same
     * transition applies.
     */
    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
