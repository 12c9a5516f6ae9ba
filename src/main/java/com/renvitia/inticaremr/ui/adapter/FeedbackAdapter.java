/*
 * Lists body areas and, under each one, up to four of its related text entries, with a delete icon
 * on each row. Deleting a row clears that item's entry list and removes it from the adapter. Row
 * views are reused through a ViewHolder, and the row index reaches the click handler through the
 * delete icon's view id.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BodyBO;

/**
 *展示选择的背部
 */

public class FeedbackAdapter extends CommandAdapter<BodyBO> {
    /**
     * Copy of the position of the row being drawn; it is overwritten on every getView call, so it
     * is only meaningful during that call.
     */
    int position;
    public FeedbackAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.position=position;
        ViewHolder holder;
        if(convertView!=null){
            holder= (ViewHolder) convertView.getTag();
        }else{
            convertView=inflater.inflate(R.layout.listitem_feedback,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.back_body.setText(items.get(this.position).getBody());
        // The index is saved as the icon's id because the one listener reads v.getId() to decide
        // which item to remove.
        holder.delete_img.setId(this.position);
        holder.delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's entry list is emptied before removal, so anyone else still holding
                // that list sees it empty as well.
                if(items.get(v.getId()).getBacks()!=null){
                    items.get(v.getId()).getBacks().clear();
                }
                items.remove(v.getId());
                notifyDataSetChanged();
            }
        });
        holder.back_layout.setTag(items.get(this.position).getBody());
        holder.back_1.setTag(items.get(this.position).getBody());
        holder.back_2.setTag(items.get(this.position).getBody());
        holder.back_3.setTag(items.get(this.position).getBody());
        holder.back_4.setTag(items.get(this.position).getBody());

        /**
         * 默认隐藏状态
         * */
        holder.back_1.setVisibility(View.INVISIBLE);
        holder.back_2.setVisibility(View.INVISIBLE);
        holder.back_3.setVisibility(View.INVISIBLE);
        holder.back_4.setVisibility(View.INVISIBLE);
        if(holder.back_layout.getTag().equals(items.get(this.position).getBody())){
            if(items.get(this.position).getBacks()!=null){
                Log.e("main",items.get(this.position).getBody()+":"+items.get(this.position).getBacks().size());
                // Only the first four entries can be shown; for example, with three entries,
                // back_1 to back_3 become visible and back_4 stays hidden.
                for(int i=0;i<items.get(this.position).getBacks().size();i++){
                    if(i==0&&holder.back_1.getTag().equals(items.get(this.position).getBody())){
                        holder.back_1.setVisibility(View.VISIBLE);
                        holder.back_1.setText(items.get(this.position).getBacks().get(0));
                    }else if(i==1&&holder.back_2.getTag().equals(items.get(this.position).getBody())){
                        holder.back_2.setVisibility(View.VISIBLE);
                        holder.back_2.setText(items.get(this.position).getBacks().get(1));
                    }else if(i==2&&holder.back_3.getTag().equals(items.get(this.position).getBody())){
                        holder.back_3.setVisibility(View.VISIBLE);
                        holder.back_3.setText(items.get(this.position).getBacks().get(2));
                    }else if(i==3&&holder.back_4.getTag().equals(items.get(this.position).getBody())){
                        holder.back_4.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return convertView;
    }
    static class ViewHolder{
        TextView back_body;
        TextView back_1;
        TextView back_2;
        TextView back_3;
        TextView back_4;
        ImageView delete_img;
        LinearLayout back_layout;
        public ViewHolder(View itemview){
            this.back_body=(TextView) itemview.findViewById(R.id.back_body);
            this.back_1=(TextView) itemview.findViewById(R.id.back_1);
            this.back_2=(TextView) itemview.findViewById(R.id.back_2);
            this.back_3=(TextView) itemview.findViewById(R.id.back_3);
            this.back_4=(TextView) itemview.findViewById(R.id.back_4);
            this.back_layout=(LinearLayout) itemview.findViewById(R.id.back_layout);
            this.delete_img=(ImageView) itemview.findViewById(R.id.delete_img);
        }
    }
}
