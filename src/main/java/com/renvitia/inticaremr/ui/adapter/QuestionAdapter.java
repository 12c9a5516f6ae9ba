/*
 * Lists questions with their date, content, answered state and type labels. The state shows
 * title_question_detail_8 in red when getAnswered() is "T", and title_question_detail_7 in gray
 * otherwise. Type values are joined with commas, and a question with no types shows
 * title_question_detail_9.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MainQuestionBO;
import com.renvitia.inticaremr.bean.MainQuestionTypeBO;

import java.text.SimpleDateFormat;

public class QuestionAdapter extends CommandAdapter<MainQuestionBO>{

	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public QuestionAdapter(Context context) {
		super(context);
	}

	/**
	 * Scratch string shared across binds for joining type values; it is reset to empty at the
	 * start of each bind.
	 */
	String str;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(R.layout.listitem_question, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

		holder.myquestion_time.setText(items.get(position).getDate());
		// A null answered value throws here, because equals is called on it.
		if (items.get(position).getAnswered().equals("T")) {
			holder.question_state.setText(R.string.title_question_detail_8);
			holder.question_state.setTextColor(0xFFFF6251);
		} else {
			holder.question_state.setText(R.string.title_question_detail_7);
			holder.question_state.setTextColor(0xFF9498A5);
		}
		holder.question_title.setText(items.get(position).getContent());
		str = "";
		if (items.get(position).getTypes() != null && items.get(position).getTypes().size() > 0) {
			for (MainQuestionTypeBO bo : items.get(position).getTypes()) {
				// Types A, B and C give "A,B,C": the first value starts the string and each later
				// one adds a leading comma. An empty value leaves str empty, so the next value
				// starts the string without a comma.
				if (TextUtils.isEmpty(str)) {
					str = bo.getValue();
				} else {
					str += "," + bo.getValue();
				}
			}
			holder.question_types.setText(str);
		} else {
			holder.question_types.setText(R.string.title_question_detail_9);
		}
		
        return convertView;
	}
	
	static class ViewHolder{
        TextView myquestion_time;
        TextView question_types;
        TextView question_title;
        TextView question_state;

        public ViewHolder(View convertView){
        	myquestion_time = (TextView) convertView.findViewById(R.id.myquestion_time);
            question_types = (TextView) convertView.findViewById(R.id.question_types);
            question_title = (TextView) convertView.findViewById(R.id.question_title);
            question_state = (TextView) convertView.findViewById(R.id.question_state);
        }
    }
}
