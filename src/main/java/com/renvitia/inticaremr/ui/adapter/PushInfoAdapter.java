/*
 * Lists push messages with title, date and content, plus an icon chosen by push type and read
 * state. Tapping a row opens QuestionDetailActivity with the message's questionId, unless the push
 * type is "2" or "3". Views are recycled through a holder kept in the view tag.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.PushBO;
import com.renvitia.inticaremr.ui.activity.mine.question.QuestionDetailActivity;

public class PushInfoAdapter extends CommandAdapter<PushBO>{

	public PushInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(R.layout.listitem_pushinfo, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

		holder.info_title.setText(items.get(position).getPushTitle());
		holder.info_time.setText(items.get(position).getPushDate());
		holder.info_content.setText(items.get(position).getPushContent());
		// The listener captures this bind's position and is replaced on every bind, so a recycled
		// row opens the message it currently shows.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null push type throws here, because equals is called on it.
				if (!items.get(position).getPushType().equals("2") && !items.get(position).getPushType().equals("3")) {
					// 跳转问答详情
					Intent intent = new Intent(mContext, QuestionDetailActivity.class);
					intent.putExtra("questionId", items.get(position).getQuestionId());
					mContext.startActivity(intent);
				}
			}
		});

		// The default icon is set first so that a recycled row never keeps another message's icon.
		// Type "2" then shows sport_reminder, and any other type with unread 0 shows the read
		// icon.
		holder.pushinfo_img.setImageResource(R.mipmap.ic_pushinfo);
		if (items.get(position).getPushType().equals("2")) {
			holder.pushinfo_img.setImageResource(R.mipmap.sport_reminder);
		} else {
			if (items.get(position).getUnread() == 0) {
				holder.pushinfo_img.setImageResource(R.mipmap.ic_pushinfo_readed);
			}
		}

		return convertView;
	}
	
	static class ViewHolder{
        ImageView pushinfo_img;
        TextView info_title;
        TextView info_time;
        TextView info_content;
        LinearLayout ll_item;

        public ViewHolder(View convertView){
        	info_title = (TextView) convertView.findViewById(R.id.info_title);
            info_time = (TextView) convertView.findViewById(R.id.info_time);
            info_content = (TextView) convertView.findViewById(R.id.info_content);
            pushinfo_img = (ImageView) convertView.findViewById(R.id.pushinfo_img);
            ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
        }
    }
}
