/*
 * Shows health-assistant messages in reverse order, so row 0 shows the last item. Each row shows
 * the message text, plus its image via Picasso when a URL is present and the network is available.
 * Tapping a row whose content equals a fixed help string opens EcgHelpActivity.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.HealthAssistantBO;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.ecg.EcgHelpActivity;
import com.squareup.picasso.Picasso;

public class SixInfoAdapter extends CommandAdapter<HealthAssistantBO> {
    /**
     * Index of the last item; it is recomputed on every getView call and also read later by the
     * click handlers.
     */
    private int total;

    public SixInfoAdapter(Context context) {
        super(context);
    }

    static class ViewHolder {
        TextView helper_content;
        ImageView ivMsg;
        View msgLayout;

        public ViewHolder(View view) {
            helper_content = view.findViewById(R.id.helper_content);

            ivMsg = view.findViewById(R.id.iv_msg);
            msgLayout = view.findViewById(R.id.ll_msg);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_sixinfo, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        total = items.size() - 1;
        // With 4 items, total is 3, so position 0 maps to item 3 and position 3 maps to item 0.
        holder.helper_content.setText(items.get(total - position).getContent());

        final String imgUrl = items.get(total - position).getImgUrl();
        // Hidden first so a recycled row never keeps an earlier image; it is shown again only once
        // a load starts.
        holder.ivMsg.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(imgUrl)) {
            // With no network, the image stays hidden.
            if (Utils.isNetworkAvailable(mContext, false)) {
                Picasso.with(mContext).load(imgUrl).into(holder.ivMsg);
                holder.ivMsg.setVisibility(View.VISIBLE);
            }
        }

        holder.msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses total as it stands at click time, not as it was at bind time.
                if (items.get(total - position).getContent().equals("测量帮助")) {
                    mContext.startActivity(new Intent(mContext, EcgHelpActivity.class));
                }
            }
        });

        return view;
    }


}
