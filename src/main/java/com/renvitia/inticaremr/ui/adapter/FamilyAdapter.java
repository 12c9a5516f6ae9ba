/*
 * Lists the members of a family, keeping the member whose id is cached under FAMILY_ID at the top
 * and labelled as the current user. Tapping a row's switch text makes that member current: it
 * writes their profile into CacheManager, swaps them to index 0 and tells the hosting
 * MyFamilyActivity. A long press puts a single row in delete mode, where a delete button is
 * offered only for members who are neither current nor the owner; a plain tap leaves delete mode.
 * Deletion asks the server through HttpUtils and drops the row only when the request succeeds.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.FamilyMemberBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.mine.MyFamilyActivity;
import com.renvitia.inticaremr.ui.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 *家庭成员adapter
 */

public class FamilyAdapter extends CommandAdapter<FamilyMemberBO> {

    private static final String TAG = FamilyAdapter.class.getSimpleName();
    String familyId;
    /**
     * Position of the row in delete mode, or -1 when no row is; it is shared by every row and set
     * by setData, long press and row tap.
     */
    int is_delete=-1;

    MyFamilyActivity activity;
    /**
     * Becomes true once the current member has been switched, and never goes back to false; read
     * through getIsChangeFamily.
     */
    boolean isChangeFamily=false;
    public FamilyAdapter(Context context) {
        super(context);
        // The context must be a MyFamilyActivity; any other context makes this cast throw
        // ClassCastException.
        activity=(MyFamilyActivity) context;
    }
    /**
     * Moves the cached current member to index 0 within the caller's list itself, then adopts that
     * list and the delete-mode row. For example, if the current member is at index 3, the list
     * becomes [member3, m0, m1, m2, m4...].
     */
    public void setData(List<FamilyMemberBO> items, int is_del){
        // The current id is read again from the cache here, so the ordering and the current-user
        // label follow whatever member was stored last.
        familyId = CacheManager.getString("FAMILY_ID", "");
        for(int i=0;i<items.size();i++){
            if(items.get(i).getId().equals(familyId)){
                FamilyMemberBO vo = items.get(i);
                items.remove(i);
                items.add(0,vo);
                break;
            }
        }
        this.items=items;
        is_delete=is_del;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_family, null);
            holder = new ViewHolder();
            holder.family_name = (TextView) convertView.findViewById(R.id.family_name);
            holder.family_role = (TextView) convertView.findViewById(R.id.family_role);
            holder.header_ic = (CircleImageView) convertView.findViewById(R.id.header_ic);
            holder.chage_role = (TextView) convertView.findViewById(R.id.chage_role);
            holder.family_btn_delete=(Button) convertView.findViewById(R.id.family_btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the background, button visibility and texts are reset on every
        // call before this row's state is applied.
        convertView.setBackgroundColor(Color.WHITE);

        holder.family_btn_delete.setVisibility(View.GONE);
        holder.chage_role.setVisibility(View.VISIBLE);

        //家庭成员默认的标签为（子）女
        holder.family_role.setText(R.string.text_family_son);
        //加家庭成员默认的文字为（召唤）
        holder.chage_role.setText(mContext.getResources().getString(R.string.family_change_user));
        if(items.get(position).getId().equals(familyId)){
            holder.chage_role.setText(mContext.getResources().getString(R.string.family_current_user));
        }
        /**
         *判断是否为户主
         * */
        if(items.get(position).getMainFlag().equals("T")){
            holder.family_role.setText(R.string.text_family_owner);
        }
        //是否为删除状态
        if(is_delete==position){
            convertView.setBackgroundResource(R.mipmap.delete_bg);
            holder.chage_role.setVisibility(View.GONE);
            /**
             *为户主不显示删除按钮
             * */
            if(!items.get(position).getId().equals(familyId)&&items.get(position).getMainFlag().equals("F")){/*不是当前用户，并且必须为子女*/
                holder.family_btn_delete.setVisibility(View.VISIBLE);
            }
        }
        /**
         *更换当前用户
         * */
        holder.chage_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(items.get(position).getId().equals(familyId)){
                    Utils.showToast(mContext,mContext.getResources().getString(R.string.text_changerole_e),Toast.LENGTH_SHORT);
                }else{
                    FamilyMemberBO member = items.get(position);
                    // Updating familyId before notifyDataSetChanged moves the current-user label
                    // to the newly chosen member on redraw.
                    familyId = member.getId();
                    // A null image path is stored as an empty string so the cache never holds null
                    // for IMAGE_PATH.
                    String fam_url = member.getFamilyImg() == null ? "" : member.getFamilyImg();
                    CacheManager.addCache(new String[]{
                                    "FAMILY_ID",
                                    "FAMILY_NAME",
                                    "IMAGE_PATH",
                                    "WEIGHT",
                                    "HEIGHT",
                                    "SEX",
                                    "CONTACT_PHONE",
                                    "BIRTH"},
                            new Object[]{
                                    member.getId(),
                                    member.getFamilyName(),
                                    fam_url,
                                    member.getWeight(),
                                    member.getHeight(),
                                    member.getSex(),
                                    member.getTelephone(),
                                    member.getBirthday()});


                    // IS_MAIN is cached as a boolean copied from the member's main flag, so later
                    // readers need not parse "T" and "F".
                    if (member.getMainFlag().equals("T")){

                        CacheManager.addCache(new String[]{"IS_MAIN"},new Object[]{true});
                    }else{
                        CacheManager.addCache(new String[]{"IS_MAIN"},new Object[]{false});

                    }
//                  把当前item 跟最上面的item 换位置
                    FamilyMemberBO first = items.get(0);
                    items.set(0, items.get(position));
                    items.set(position, first);
                    notifyDataSetChanged();

                    Utils.showToast(mContext, mContext.getResources().getString(R.string.text_changerole), Toast.LENGTH_SHORT);

                    isChangeFamily=true;
//通知activity 改为true

                    activity.setChangeFlag();
                }
            }
        });

        holder.family_name.setText(items.get(position).getFamilyName());
        /**
         * 删除家庭成员
         * */
        holder.family_btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network no request is sent and only a message shows; the member's row is
                // removed only on a successful reply.
                if (Utils.isNetworkAvailable(mContext,false)) {
                    // The member is captured when the button is tapped, and the success callback
                    // removes that object rather than an index, so the correct row goes even if
                    // the list has shifted in the meantime.
                    final FamilyMemberBO member = items.get(position);
                    HttpUtils.getInstance().FamilyDel(new HttpCallBack<HttpResult>() {
                        @Override
                        public void onSuccess(HttpResult data) {
                            items.remove(member);
                            notifyDataSetChanged();
                        }
                    }, member.getId());
                }else {
                    Utils.showToast(mContext, R.string.text_family_delete, Toast.LENGTH_SHORT);
                }
            }
        });
        //判断图片路径是否为空
        String family_head = items.get(position).getFamilyImg();
        holder.header_ic.setTag(family_head);
        if (TextUtils.isEmpty(family_head) || !family_head.equals(holder.header_ic.getTag())) {
            holder.header_ic.setImageResource(R.mipmap.me);
        } else {
            if (Utils.isNetworkAvailable(mContext,false)) {
                Picasso.with(mContext).load(family_head).into(holder.header_ic);
            }else {
                holder.header_ic.setImageResource(R.mipmap.me);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping any row leaves delete mode for the whole list.
                is_delete=-1;
                notifyDataSetChanged();
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press puts this row in delete mode; returning true consumes the event.
                is_delete = position;
                notifyDataSetChanged();
                return true;
            }
        });
        return convertView;
    }
    static class ViewHolder {
        TextView family_name;//家庭成员名称
        TextView family_role;//家庭成员角色
        CircleImageView header_ic;//头像
        TextView chage_role;//切换当前成员
        Button family_btn_delete;//按钮

    }

    public boolean getIsChangeFamily(){
        return isChangeFamily;
    }
}
