/*
 * Builds each row of a question-and-answer conversation list from AskAndAnswersBO items held by
 * the CommandAdapter base. getView reuses a ViewHolder through the row's tag, then shows the
 * user's bubble when an item's type is "C" and the doctor's bubble otherwise. Inside the chosen
 * bubble, a non-empty picture URL is loaded with Picasso; failing that, an in-memory bitmap is
 * shown; failing that, the text content. Both avatar images are then set on every row from the
 * fields my_ic and doctor_ic, which hold the values last written by any earlier getView call.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AskAndAnswersBO;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.squareup.picasso.Picasso;

public class QuestionDetailAdapter extends CommandAdapter<AskAndAnswersBO> {
    /**
     * User avatar path read from the cache under "IMAGE_PATH"; it is written only when a "C" row
     * is bound.
     */
    String my_ic;
    /**
     * Doctor avatar URL taken from the item's doctor; it is written only when a non-"C" row is
     * bound.
     */
    String doctor_ic;
    View imgView;
    PopupWindow imgWindow;
    ImageView iv_bigPic;

    public QuestionDetailAdapter(Context ctx) {
        super(ctx);
        // Inflated with no parent, so the size given to the popup below decides the content's
        // dimensions.
        imgView = LayoutInflater.from(ctx).inflate(R.layout.dialog_bigpic, null);
        // The final true makes the popup focusable, so it receives key events such as back while
        // shown.
        imgWindow = new PopupWindow(imgView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        iv_bigPic = imgView.findViewById(R.id.iv_bigPic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row: a new one is inflated and its holder
        // stored in the tag, so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_ques, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the exact string "C" selects the user's side, and any other type goes to the
        // doctor's side; getType() must be non-null here.
        if (items.get(position).getType().equals("C")) {
            // The empty-string fallback makes the avatar step below show the default icon.
            my_ic = CacheManager.getString("IMAGE_PATH", "");
            holder.doctor_asswer.setVisibility(View.GONE);
            holder.my_asswer.setVisibility(View.VISIBLE);

            // Priority is remote URL, then local bitmap, then text. Both content views get their
            // visibility set in every branch because a recycled row may still show the other one.
            if (!TextUtils.isEmpty(items.get(position).getPicUrl())) {
                holder.my_content.setVisibility(View.GONE);
                holder.my_content_img.setVisibility(View.VISIBLE);

                Picasso.with(mContext)
                        .load(items.get(position).getPicUrl())
                        .into(holder.my_content_img);
            } else {
                if (items.get(position).getBitmap() != null) {
                    holder.my_content.setVisibility(View.GONE);
                    holder.my_content_img.setVisibility(View.VISIBLE);

                    holder.my_content_img.setImageBitmap(items.get(position).getBitmap());
                } else {
                    holder.my_content.setVisibility(View.VISIBLE);
                    holder.my_content_img.setVisibility(View.GONE);

                    holder.my_content.setText(items.get(position).getContent());
                }
            }
        } else {
            // getDoctor() must be non-null for every non-"C" item.
            doctor_ic = items.get(position).getDoctor().getAvatar();
            holder.doctor_asswer.setVisibility(View.VISIBLE);
            holder.my_asswer.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(items.get(position).getPicUrl())) {
                holder.doctor_content.setVisibility(View.GONE);
                holder.doctor_content_img.setVisibility(View.VISIBLE);

                Picasso.with(mContext)
                        .load(items.get(position).getPicUrl())
                        .into(holder.doctor_content_img);
            } else {
                if (items.get(position).getBitmap() != null) {
                    holder.doctor_content.setVisibility(View.GONE);
                    holder.doctor_content_img.setVisibility(View.VISIBLE);

                    holder.doctor_content_img.setImageBitmap(items.get(position).getBitmap());
                } else {
                    holder.doctor_content.setVisibility(View.VISIBLE);
                    holder.doctor_content_img.setVisibility(View.GONE);

                    holder.doctor_content.setText(items.get(position).getContent());
                }
            }
        }
        // This runs for every row, not just doctor rows; a failed load shows the default doctor
        // icon.
        Picasso.with(mContext).load(doctor_ic)
                .placeholder(R.mipmap.aswer_doctor_ic)
                .error(R.mipmap.aswer_doctor_ic)
                .into(holder.doctor_header_img);
        // An empty path skips Picasso and sets the default chat icon directly.
        if (!TextUtils.isEmpty(my_ic)) {
            Picasso.with(mContext).load(my_ic)
                    .placeholder(R.mipmap.chat_default_ic)
                    .error(R.mipmap.chat_default_ic)
                    .into(holder.my_header_img);
        } else {
            holder.my_header_img.setImageResource(R.mipmap.chat_default_ic);
        }
        holder.answer_time.setText(items.get(position).getDateString());

        return convertView;
    }

    /**
     * Holds one row's child views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        TextView answer_time, my_content, doctor_content;
        RelativeLayout my_asswer, doctor_asswer;
        ImageView my_content_img, doctor_content_img,
                my_header_img, doctor_header_img;

        public ViewHolder(View view) {
            my_asswer = view.findViewById(R.id.my_asswer);
            doctor_asswer = view.findViewById(R.id.doctor_asswer);
            doctor_content = view.findViewById(R.id.doctor_content);
            my_content = view.findViewById(R.id.my_content);
            answer_time = view.findViewById(R.id.answer_time);
            my_content_img = view.findViewById(R.id.my_content_img);
            doctor_content_img = view.findViewById(R.id.doctor_content_img);
            my_header_img = view.findViewById(R.id.my_header_img);
            doctor_header_img = view.findViewById(R.id.doctor_header_img);
        }
    }

}
