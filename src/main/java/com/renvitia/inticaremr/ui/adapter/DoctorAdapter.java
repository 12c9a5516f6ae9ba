/*
 * Shows one doctor per row with name, hospital, section, job title and avatar, reusing rows
 * through a tag-held holder. An avatar with a non-empty address is loaded with Picasso, which
 * falls back to the built-in image on error. An empty address shows the built-in image directly.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.DoctorBO;
import com.renvitia.inticaremr.ui.view.CircleImageView;
import com.squareup.picasso.Picasso;

public class DoctorAdapter extends CommandAdapter<DoctorBO> {

	
	public DoctorAdapter(Context context) {
        super(context);
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView != null){
			holder=(ViewHolder)convertView.getTag();
    }else{
			convertView = inflater.inflate(R.layout.item_doctor, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
    }
		holder.name.setText(items.get(position).getName());
		holder.hospital.setText(items.get(position).getHospital());
		holder.keshi.setText(items.get(position).getSection());
		holder.title.setText(items.get(position).getJobTitle());
		
		if(!TextUtils.isEmpty(items.get(position).getAvatar()))
    {
			// The image view is tagged with the address, and the next line compares the address
			// against the tag just set, so the check holds and the load starts.
			holder.avatar.setTag(items.get(position).getAvatar());
			if(items.get(position).getAvatar().equals(holder.avatar.getTag()))
      {
				Picasso.with(mContext).load(items.get(position).getAvatar())
						.error(R.mipmap.doctor_ic).into(holder.avatar);
      }
		}else{
			// Setting the image explicitly keeps a reused row from showing the previous doctor's
			// avatar.
			holder.avatar.setImageResource(R.mipmap.doctor_ic);
    }
		return convertView;
	}
	
	/**
	 * Caches the views of an item_doctor row, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView name;
		TextView hospital;
		TextView title;
		TextView keshi;
		CircleImageView avatar;
		RelativeLayout rl_item;
		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_doctorname);
			hospital = (TextView) view.findViewById(R.id.tv_hospital);
			title = (TextView) view.findViewById(R.id.tv_position);
			keshi=(TextView) view.findViewById(R.id.tv_keshi);
			avatar=(CircleImageView) view.findViewById(R.id.doctor_avatar);
			rl_item=(RelativeLayout) view.findViewById(R.id.rl_item);
    }

  }
}
