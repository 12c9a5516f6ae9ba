/*
 * Shows each string of the inherited items list as the title of a feedback row, reusing rows
 * through a holder kept in the view tag.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

public class MyFeedbackAdapter extends CommandAdapter<String>{

	public MyFeedbackAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            // Inflated with a null parent, and then reused through the holder stored as the view's
            // tag.
            convertView = inflater.inflate(R.layout.listitem_myfeedback, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

		holder.title.setText(items.get(position));
        return convertView;
	}
	
	static class ViewHolder{
        TextView title;
        TextView grade;

        public ViewHolder(View convertView){
            title = (TextView) convertView.findViewById(R.id.feedback_title);
            grade = (TextView) convertView.findViewById(R.id.feedback_grade);
        }
    }
}
