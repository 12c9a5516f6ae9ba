/*
 * Lists article entries from the inherited items list, loading each picture URL through Picasso
 * and showing the title and upload time. Tapping a row opens InforContentAcyivity with the entry's
 * url, title, description and picUrl as extras. Rows are recycled through a MyViewHolder kept in
 * the view tag. The clicked index travels in the clickable layout's view id rather than in the
 * captured position.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.InformationEntyBO;
import com.renvitia.inticaremr.ui.activity.web.InforContentAcyivity;
import com.squareup.picasso.Picasso;

//健康资讯
public class InformationAdapter extends CommandAdapter<InformationEntyBO> {


    public InformationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;
        if (convertView != null){
            holder = (MyViewHolder) convertView.getTag();
        }else{
            // Inflated with a null parent, so the layout parameters on the item layout's root are
            // not resolved against the list.
            convertView = inflater.inflate(R.layout.item_information,null);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        }
        Picasso.with(mContext)
                .load((items.get(position).getPicUrl()))
                .into(holder.information_img);
        holder.information_title.setText(items.get(position).getTitle());
        holder.information_time.setText(items.get(position).getUploadTime());
        // Overwrites the layout's id with the row position so onClick can read the index back
        // through view.getId(). The holder found the view before this change, so later binds still
        // reach it.
        holder.select_information.setId(position);
        holder.select_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(mContext, InforContentAcyivity.class);
                intent.putExtra("url",items.get(view.getId()).getUrl());
                intent.putExtra("title",items.get(view.getId()).getTitle());
                intent.putExtra("description",items.get(view.getId()).getDescription());
                intent.putExtra("picUrl",items.get(view.getId()).getPicUrl());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the four child views so that recycled rows skip findViewById.
     */
    static class MyViewHolder{
        TextView information_title;
        ImageView information_img;
        TextView information_time;
        RelativeLayout select_information;
        public MyViewHolder(View convertView){
            information_img = (ImageView) convertView.findViewById(R.id.information_img);
            information_title = (TextView) convertView.findViewById(R.id.information_title);
            information_time = (TextView) convertView.findViewById(R.id.information_time);
            select_information = (RelativeLayout) convertView.findViewById(R.id.select_information);
        }
    }
}
