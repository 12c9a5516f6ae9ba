/*
 * Shows picked pictures in a grid with a delete label on each cell. updateData replaces the
 * drawables, sets the picture count and refreshes the grid. A tap on a label passes its position
 * to the DeletePicture callback set through setDeleteCallBack.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.ui.view.XCRoundRectImageView;

import java.util.List;

public class PicuploadAdapter extends CommandAdapter<Drawable> {
	
	private int imgCount = 0;
	
	private DeletePicture deletePicture;

	public PicuploadAdapter(Context context) {
		super(context);
	}
	
	public void updateData(List<Drawable> items, int imgCount) {
		this.items = items;
		this.imgCount = imgCount;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so no state carries
		// over from a recycled cell.
		View view1 = inflater.inflate(R.layout.image_add_gridview_items, null);
		ViewHolder holder = new ViewHolder(view1);

		holder.imageView.setImageDrawable(items.get(position));

		// When imgCount is not 10, every cell except the last shows its label; when imgCount is
		// 10, all cells show it. For example, with 4 items and imgCount 3, positions 0 to 2 show
		// the label and position 3 keeps the layout's own visibility.
		if(imgCount != 10 && position != items.size()-1){
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else if(imgCount == 10){
			holder.tv_delete.setVisibility(View.VISIBLE);
		}

		holder.tv_delete.setTag(position);
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deletePicture != null) {
					deletePicture.delete((Integer) view.getTag());
				}
			}
		});
		return view1;
	}

	static class ViewHolder {

		XCRoundRectImageView imageView;
		TextView tv_delete;

		public ViewHolder(View convertView){
			imageView = (XCRoundRectImageView)convertView.findViewById(R.id.theme_picture);
			tv_delete = (TextView)convertView.findViewById(R.id.tv_deleteBtn);
		}

	}

	public void setDeleteCallBack(DeletePicture deletePicture){
		this.deletePicture = deletePicture;
	}

	public interface DeletePicture{
		public void delete(int position);
	}
}
