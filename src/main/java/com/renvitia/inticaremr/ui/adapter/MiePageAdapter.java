/*
 * Lists medication records, showing each record's first picture, its drug name, and its task time
 * followed by a fixed text resource. A tap on a row's delete image passes the row position to the
 * DeleteMedicInfo listener registered through setDeleteMedicInfo. If no listener is registered,
 * the tap does nothing.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.squareup.picasso.Picasso;

public class MiePageAdapter extends CommandAdapter<MieRecordBO>{
	
	DeleteMedicInfo deleteMedicInfo;

	public MiePageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_mie_more, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Only the first comma-separated URL is loaded; a record with no picUrl shows the fixed
		// medic_null image.
		if (!TextUtils.isEmpty(items.get(position).getPicUrl())) {
			String[] books = items.get(position).getPicUrl().split(",");
			holder.medic_list_img.setTag(books[0]);
			//避免加载错位问题
			if (holder.medic_list_img.getTag() != null &&
					books[0].equals(holder.medic_list_img.getTag())) {
				// Picasso shows img_loading both while the image loads and when loading fails.
				Picasso.with(mContext)
						.load(books[0])
						.placeholder(R.mipmap.img_loading)
						.error(R.mipmap.img_loading)
						.into(holder.medic_list_img);
			}
		} else {
			holder.medic_list_img.setImageResource(R.mipmap.medic_null);
		}

		holder.medic_standard.setText(items.get(position).getDrug().getName());
		// getTaskTime() is concatenated directly with the text_medication string, with no
		// separator between them.
		holder.medic_condition.setText(items.get(position).getTaskTime() +mContext.getResources().getString(R.string.text_medication));
		// The position travels in the tag so that a recycled delete image reports the row it
		// currently shows.
		holder.medic_delete.setTag(position);
		holder.medic_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (deleteMedicInfo != null) {
					deleteMedicInfo.deleteOnClick((Integer) view.getTag());
				}
			}
		});

		return convertView;
	}

	static class ViewHolder{
        ImageView medic_list_img;
        ImageView medic_delete;
        TextView medic_standard;
        TextView medic_condition;

        public ViewHolder(View convertView){
			medic_list_img = (ImageView) convertView.findViewById(R.id.medic_list_img);
			medic_delete = (ImageView) convertView.findViewById(R.id.medic_delete);
			medic_standard = (TextView) convertView.findViewById(R.id.medic_standard);
			medic_condition = (TextView) convertView.findViewById(R.id.medic_condition);
        }

	}

	//删除监听接口
	public interface DeleteMedicInfo{
		/**
		 * Receives the row index of the tapped delete image.
		 */
		void deleteOnClick(int position);
	}

	/**
	 * Passing null stops delete callbacks, and taps then do nothing.
	 */
	public void setDeleteMedicInfo(DeleteMedicInfo deleteMedicInfo){
		this.deleteMedicInfo = deleteMedicInfo;
	}
	
}
