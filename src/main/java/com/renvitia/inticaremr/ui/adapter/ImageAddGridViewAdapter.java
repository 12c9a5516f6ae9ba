/*
 * Feeds a grid of picked images, where each cell shows one Drawable from the list plus a delete
 * label. Tapping a label hands the current drawable list, the path list and the cell position to
 * the DeletePicListener, which is the Context passed in. getCount records the list size in max,
 * and getView relies on that value to hide the delete label on the last cell. changeList swaps
 * both lists but does not call notifyDataSetChanged itself.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.view.XCRoundRectImageView;
import com.renvitia.inticaremr.ui.view.listener.DeletePicListener;

import java.util.List;

public class ImageAddGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    // 图片资源
    private List<Drawable> list;
    //存放图片路径
    List<String> uploadImgUrlList;

    /**
     * Set from list.size() on each getCount call, so getView reads the size seen at the adapter's
     * most recent count.
     */
    int max = 0;
    DeletePicListener deletePic ;

    public ImageAddGridViewAdapter(Context context, List<Drawable> list,
                                   List<String> uploadImgUrlList) {
        // The Context must implement DeletePicListener; any other Context fails here with a
        // ClassCastException.
        deletePic = (DeletePicListener) context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.uploadImgUrlList = uploadImgUrlList;
    }

    @Override
    public int getCount() {
        max = list.size();
        HiLog.i("adapt","getCount()"+max);
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void changeList(List<Drawable> list,
                           List<String> uploadImgUrlList){
        this.list = list;
        this.uploadImgUrlList = uploadImgUrlList;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.image_add_gridview_items, parent, false);
            holder.imageView = (XCRoundRectImageView)convertView.findViewById(R.id.theme_picture);
            holder.tv_delete = (TextView)convertView.findViewById(R.id.tv_deleteBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView.setImageDrawable(list.get(position));
        // With 3 drawables (max 3) and fewer than 6 stored paths, position 2 hides its label. Once
        // 6 paths are stored, every cell shows it, the last one included.
        if(position >= max-1 && uploadImgUrlList.size() !=6){
            holder.tv_delete.setVisibility(View.GONE);
        }else{
            holder.tv_delete.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so a recycled cell reports the position it
        // currently shows.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HiLog.i("ImageAdapter", "图片 删除：1" + list.size()+",position:"+position);
                deletePic.toDeletePic(list,uploadImgUrlList,position);

            }
        });
        return convertView;
    }


    public class ViewHolder {
        XCRoundRectImageView imageView;
        TextView tv_delete;
    }
}
