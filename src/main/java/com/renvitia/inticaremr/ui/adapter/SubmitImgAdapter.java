/*
 * Feeds a RecyclerView of picked images, shown as drawables, paired with a parallel list of upload
 * URLs. The last cell serves as the add button and has no delete button. Every earlier cell shows
 * one that passes both lists and the cell's position to the DeletePicListener taken from the
 * constructor's Context. Tapping an image reports its bound position to an optional ItemListener.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.view.XCRoundRectImageView;
import com.renvitia.inticaremr.ui.view.listener.DeletePicListener;

import java.util.ArrayList;
import java.util.List;

public class SubmitImgAdapter extends RecyclerView.Adapter<SubmitImgAdapter.ViewHolder>{

	private LayoutInflater inflater;
	private Context mContext;
	private List<Drawable> list;
    List<String> uploadImgUrlList;
	private ItemListener listener;
	DeletePicListener deletePic;
	/**
	 * Item count as recorded by the latest getItemCount call; onBindViewHolder uses it to find the
	 * last cell.
	 */
	int max = 0;
	class ViewHolder extends RecyclerView.ViewHolder{

		XCRoundRectImageView imageView;
		TextView tv_delete;

		public ViewHolder(View itemView) {
			super(itemView);
			
			imageView = (XCRoundRectImageView)itemView.findViewById(R.id.theme_picture);
			tv_delete = (TextView)itemView.findViewById(R.id.tv_deleteBtn);

		}
		
	}
	
	public SubmitImgAdapter(Context context) {
		// The context must implement DeletePicListener, otherwise this cast throws
		// ClassCastException.
		deletePic =  (DeletePicListener)context;
		list = new ArrayList<Drawable>();
        uploadImgUrlList=new ArrayList<>();

        inflater = LayoutInflater.from(context);
	}
	
	public interface ItemListener{
		void onItemClick(int position);
	}
	

	/**
	 * Both lists are kept by reference, and the listener receives these same objects, so removals
	 * it makes to them show up here; the whole list is then redrawn.
	 */
	public void setData(List<Drawable> list,List<String> uploadImgUrlList) {
		this.list = list;
        this.uploadImgUrlList=uploadImgUrlList;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return new ViewHolder(inflater.inflate(R.layout.image_add_gridview_items,null));

	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		holder.imageView.setImageDrawable(list.get(position));
		//最后一张图片是添加，所以它前的图片才需要删除按钮
		if(position<max-1){
			holder.tv_delete.setVisibility(View.VISIBLE);
		}else{
			holder.tv_delete.setVisibility(View.GONE);
		}
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NO_POSITION means the holder is no longer tied to an adapter position, so the
				// click is ignored.
				int pos = holder.getAdapterPosition();
				if (pos == RecyclerView.NO_POSITION) {
					return;
				}
				HiLog.i("ImageAdapter", "图片 删除：1" + list.size() + ",position:" + pos);
				// The holder's current adapter position is used, so it stays correct after
				// earlier removals without rebinding.
				deletePic.toDeletePic(list,uploadImgUrlList,pos);
				// Announces only the removal of that one cell, leaving the other cells' bindings
				// in place.
				notifyItemRemoved(pos);
			}
		});

		// The tag holds the position at bind time, while the delete click reads the holder's
		// current adapter position.
		holder.imageView.setTag(position);
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.onItemClick((Integer)arg0.getTag());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Also refreshes max each time RecyclerView asks for the count.
		max=list.size();
		return list.size();
	}

	public void setItemListener(ItemListener listener) {
		this.listener = listener;
	}

}
