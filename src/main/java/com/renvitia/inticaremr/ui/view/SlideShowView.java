/*
 * Builds a three-page carousel that appears endless: each page is a RatioDegree gauge with a value
 * TextView, and a row of dots shows which page is selected. initData creates the pages, labels and
 * dots, inflates the layout, and attaches the adapter and page listener to the ViewPager found in
 * it. The adapter reports a huge count and maps each position to a page by modulo, building a new
 * wrapper layout whenever a page is requested. Most state is static, so every instance shares it
 * and the instance built last replaces it; the static handler reads that state to move the pager
 * to currentItem.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚动视图
 */

public class SlideShowView extends FrameLayout {

    private Context context;

    /**
     * These static lists hold one entry per page, indexed 0 .. pageNum - 1; the inner adapter and
     * listener reach them through these shared fields.
     */
    static ArrayList<String> text;
    private static List<TextView> tv_value_labels;
    private static List<TextView> tv_values;
    private static List<View> dotViewsList;
    private static ViewPager viewPager;
    private static List<RatioDegree> ratioDegrees;
    /**
     * The last selected pager position, written by onPageSelected; it is a raw pager position, not
     * a page index, and can be far above pageNum.
     */
    private static int currentItem;
    private String TAG = SlideShowView.class.getSimpleName();
    /**
     * The number of pages built by initData; text receives exactly three labels, so text.get(i)
     * needs this to be at most 3.
     */
    int pageNum = 3;
    static ArrayList<Float> value;
    /**
     * Any message sent here jumps the pager to currentItem; the message contents are not read.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }


    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initData();
    }

    private void initData() {
        // Each call replaces the static lists, so views created by an earlier instance can no
        // longer be reached through them.
        text = new ArrayList<String>();
        ratioDegrees = new ArrayList<RatioDegree>();
        dotViewsList = new ArrayList<View>();
        tv_value_labels = new ArrayList<TextView>();
        tv_values = new ArrayList<TextView>();
        //添加要显示的文字
        text.add(0, context.getResources().getString(R.string.label_firstpage_hr));
        text.add(1, context.getResources().getString(R.string.tab_sport));
        text.add(2, context.getResources().getString(R.string.lable_hrv_abnormal));

        // Attaches the layout to this view first, because dotLayout and viewPager are found by id
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();

        for (int i = 0; i < pageNum; i++) {
            //轮播view
            RatioDegree ratioDegree = new RatioDegree(context, 0.3f);
            ratioDegrees.add(ratioDegree);

            TextView tv_value_label = new TextView(context);
            tv_value_label.setText(text.get(i));
            tv_value_labels.add(tv_value_label);

            //轮播的值
            TextView tv_value = new TextView(context);
            tv_value.setText(String.valueOf(79));
            tv_values.add(tv_value);
            // 点视图
            ImageView dotView = new ImageView(context);
            // Each dot is a 7 dp square with 4 px on each side; its background image is set later,
            // by onPageSelected.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dp2px(context, 7),
                    Utils.dp2px(context, 7));
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            dotLayout.addView(dotView, layoutParams);
            dotViewsList.add(dotView);
        }
        // 设置滚动监听
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }


    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A single page gives a count of 1; otherwise Integer.MAX_VALUE positions let the user
            // keep swiping, and each position is mapped to page position % size.
            return ratioDegrees.size() == 1 ? ratioDegrees.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        //  获取要滑动的控件
        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager viewPager = (ViewPager) container;
            // A view can have only one parent, and destroyItem never removes pages. So once the
            // pager holds a child for every page, this page's old wrapper is emptied and removed
            // before its views are added again.
            if (viewPager.getChildCount() == ratioDegrees.size()) {
                RelativeLayout ly = (RelativeLayout) ratioDegrees.get(position % ratioDegrees.size()).getParent();
                ly.removeAllViewsInLayout();
                viewPager.removeView(ly);
            }

            // Maps position to page by modulo: with three pages, position 7 gives page 1.
            RatioDegree ratioDegree = ratioDegrees.get(position % ratioDegrees.size());
            TextView tv_value = tv_values.get(position % ratioDegrees.size());
            TextView tv_label = tv_value_labels.get(position % ratioDegrees.size());
            RelativeLayout.LayoutParams param_rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT); //布局属性
            param_rl.addRule(RelativeLayout.CENTER_IN_PARENT);//设置水平和垂直居中
            RelativeLayout ly = new RelativeLayout(context);
            ly.setLayoutParams(param_rl);
            //View的父容器，layout

            LinearLayout.LayoutParams param_iv = new LinearLayout.LayoutParams(Utils.dp2px(context, 183),
                    Utils.dp2px(context, 183));
            param_iv.gravity = Gravity.CENTER_HORIZONTAL;
            ratioDegree.setLayoutParams(param_iv);
            ly.addView(ratioDegree);
            //value控件
            LinearLayout.LayoutParams param_tvVal = new LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT); //布局属性
            // Gives the value text a 15 dp left margin and a 10 dp bottom margin, converted to
            // pixels using the screen density.
            param_tvVal.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()),
                    0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));

            tv_value.setLayoutParams(param_tvVal);
            tv_value.setTextColor(Color.WHITE);
            // setTextSize(float) takes scaled pixels.
            tv_value.setTextSize(53);
            ly.addView(tv_value);
            // Inserts the new wrapper at child index 0 and returns it as the key that
            // isViewFromObject compares by identity.
            viewPager.addView(ly, 0);

            return ly;
        }

        /**
         * Left empty, so pages stay attached to the pager; instantiateItem detaches and rebuilds
         * them instead.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Nothing is saved, and restoreState ignores its argument, so the adapter keeps no paging
         * state across restoration.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // In ViewPager, 1 is the dragging state and 2 the settling state; the flag is false
            // while the user drags and true while the pager settles.
            switch (arg0) {
                case 1:// 手势滑动
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换
                    isAutoPlay = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageSelected(int pos) {
            // Stores the raw position in the shared static field that the handler reads.
            currentItem = pos;

            // Whitens one dot and dims the rest. The first branch covers positions below the dot
            // count; for larger positions the second block repeats the pass with pos % size. For
            // example, pos 5 with three dots dims every dot in the first branch, then whitens dot
            // 2.
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos && pos < dotViewsList.size())  // pos可能大于dotViewsList.size()
                {
                    (dotViewsList.get(pos)).setBackgroundResource(R.mipmap.sign_circle_white);
                } else {
                    (dotViewsList.get(i)).setBackgroundResource(R.mipmap.sign_circle_alpha);
                }


                if (pos >= dotViewsList.size()) {
                    if (i == pos % dotViewsList.size()) {
                        (dotViewsList.get(pos % dotViewsList.size())).setBackgroundResource(R.mipmap.sign_circle_white);
                    } else {
                        (dotViewsList.get(i)).setBackgroundResource(R.mipmap.sign_circle_alpha);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int pos, float arg1, int arg2) {

        }

    }

}
