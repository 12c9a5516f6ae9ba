/*
 * Binds a list of strings to list rows, one text view per row. Each inflated row keeps a holder in
 * its tag, so the text view lookup runs once per inflated row and not on every bind.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;

public class TextListviewAdapter extends CommandAdapter<String> {

    public TextListviewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the tag. Only a new row is inflated, given
        // a holder and tagged, and then every row gets the string at its position.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_listtext, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.text_content.setText( items.get(position));
        return convertView;
    }
    static class ViewHolder {
        TextView text_content;

        public ViewHolder(View convertView) {
            text_content = (TextView) convertView.findViewById(R.id.text_content);
        }
    }
}
