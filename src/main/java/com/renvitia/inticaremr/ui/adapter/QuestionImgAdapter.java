/*
 * Shows a grid of question images loaded by URL with Picasso; tapping an image shows it full
 * screen in a popup. Each cell's ImageView carries its URL as a tag, and the click handler reads
 * that tag to load the popup's large image view. Tapping the popup content closes it. The popup
 * and its views are built once in the constructor and shared by all cells.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvitia.inticaremr.R;
import com.squareup.picasso.Picasso;

public class QuestionImgAdapter extends CommandAdapter<String> {
    ImageView img;
    View imgView;
    PopupWindow imgWindow;
    ImageView iv_bigPic;

    public QuestionImgAdapter(Context ctx) {
        super(ctx);
        imgView = LayoutInflater.from(ctx).inflate(R.layout.dialog_bigpic, null);
        imgWindow = new PopupWindow(imgView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        iv_bigPic = imgView.findViewById(R.id.iv_bigPic);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No recycling: each call inflates a new cell.
        convertView = inflater.inflate(R.layout.griditem_questionimg, null);
        img = convertView.findViewById(R.id.ques_img);
        img.setTag(items.get(position));
        // The tag was just set to this same item, so this check passes whenever the item is
        // non-null.
        if (img.getTag() != null && img.getTag().equals(items.get(position))) {
            // An empty URL leaves the layout's default image in place.
            if (!TextUtils.isEmpty(items.get(position))) {
                Picasso.with(mContext).load(items.get(position))
                        .placeholder(R.mipmap.img_loading).error(R.mipmap.img_loading).into(img);
            }
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag becomes an empty string, and a blank URL shows the loading image
                // without starting a request.
                String url = v.getTag() == null ? "" : v.getTag().toString();
                if (url.trim().isEmpty()) {
                    iv_bigPic.setImageResource(R.mipmap.img_loading);
                } else {
                    Picasso.with(mContext).load(url)
                            .placeholder(R.mipmap.img_loading).error(R.mipmap.img_loading).into(iv_bigPic);
                }
                // Centred in the window of the tapped view.
                imgWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        // Registered again on every getView call; each new listener replaces the last, and all of
        // them dismiss the same shared popup.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgWindow.dismiss();
            }
        });

        return convertView;
    }

}
