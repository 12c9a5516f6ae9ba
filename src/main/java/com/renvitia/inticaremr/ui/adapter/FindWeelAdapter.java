/*
 * Feeds a ViewPager with banner pages built from a list of information items, each showing a
 * Picasso-loaded picture and a title. The count is made huge whenever the list has items, so the
 * pager can keep scrolling while the real item is chosen by taking the page position modulo the
 * list size. Tapping a page opens InforContentAcyivity with that item's url, title, description
 * and picture url.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.InformationEntyBO;
import com.renvitia.inticaremr.ui.activity.web.InforContentAcyivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 *轮播广告adapter
 */

public class FindWeelAdapter extends PagerAdapter {
    /**
     * The list is held by reference; setData swaps it and asks the pager to redraw.
     */
    private List<InformationEntyBO> viewlist;
    private ImageView find_weel_img;
    private TextView find_weel_tv;
    private Context mContext;
    public FindWeelAdapter(Context mContext, List<InformationEntyBO> viewlist) {
        this.viewlist=viewlist;
        this.mContext=mContext;
    }
    public void setData(List<InformationEntyBO> viewlist){
        this.viewlist=viewlist;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // With an empty or null list the count is 0, so instantiateItem, which divides by the list
        // size, is only reached when at least one item exists.
        return (viewlist == null || viewlist.isEmpty()) ? 0 : Integer.MAX_VALUE;//当前值非常大，以便无限轮播；
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 banners page 7 maps to item 1, since 7 % 3 = 1.
        int p=position%viewlist.size();//position 只是用于判断轮播第几页；
        // A negative position would give a negative remainder, so the size is added back, turning
        // -1 into 2 for a list of 3.
        if(p<0){
            p+=viewlist.size();
        }
        View view= LayoutInflater.from(mContext).inflate(R.layout.pageitem_layout,null);
        find_weel_img=(ImageView)view.findViewById(R.id.find_weel_img);
        find_weel_tv=(TextView)view.findViewById(R.id.find_weel_tv);

        Picasso.with(mContext).load(viewlist.get(p).getPicUrl()).into(find_weel_img);

        find_weel_tv.setText(viewlist.get(p).getTitle());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);

        // Storing the item index as the view id lets the click listener find the item without
        // capturing the page position.
        view.setId(p);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InforContentAcyivity.class);
                intent.putExtra("url", viewlist.get(view.getId()).getUrl());
                intent.putExtra("title", viewlist.get(view.getId()).getTitle());
                intent.putExtra("description", viewlist.get(view.getId()).getDescription());
                intent.putExtra("picUrl", viewlist.get(view.getId()).getPicUrl());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
