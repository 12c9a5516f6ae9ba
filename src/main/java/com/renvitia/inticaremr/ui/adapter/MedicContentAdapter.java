/*
 * Lists the dose entries of one medication record, each with its time, the record's dose, unit and
 * drug time, and a taken status. When the date passed in equals today's date as yyyy-MM-dd, the
 * status is a tappable image; on other dates it is colored text with no click handling. Tapping
 * the image shows the activity's loading dialog and sends a request that flips the entry's status.
 * httpCallback then either asks MedicineManageActivity to reload or shows a toast and dismisses
 * the dialog. The Context must be a BaseActivity, and it must be a MedicineManageActivity when a
 * request succeeds.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MedicContentBO;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.medication.MedicineManageActivity;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicContentAdapter extends CommandAdapter<MedicContentBO>{
	
	/**
	 * Holds the entry bound most recently; click handlers find their entry through the view tag
	 * instead.
	 */
	MedicContentBO content;

	private MieRecordBO recordBO;

	private String date;

	/**
	 * Success means HTTP 200 and a body code of 0. In that case the activity reloads its data and
	 * dismissLoadingDialog is not called here. Otherwise a toast appears and the dialog is
	 * dismissed.
	 */
	Callback<HttpResult> httpCallback = new Callback<HttpResult>() {
		@Override
		public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
			if (response.code() == 200) {
				if (response.body().getCode() == 0) {
					((MedicineManageActivity) mContext).getData();
				} else {
					Utils.showToast(mContext, response.body().getMsg(), Toast.LENGTH_SHORT);
					((BaseActivity) mContext).dismissLoadingDialog();
				}
			} else {
				Utils.showToast(mContext, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);
				((BaseActivity) mContext).dismissLoadingDialog();
			}
		}

		@Override
		public void onFailure(Call<HttpResult> call, Throwable t) {
			Utils.showToast(mContext, R.string.tip_mtalk_connect_failed, Toast.LENGTH_SHORT);
			((BaseActivity) mContext).dismissLoadingDialog();
		}
	};

	public MedicContentAdapter(Context context, MieRecordBO recordBO,String date) {
		super(context);
		this.recordBO = recordBO;
		// The rows come straight from the record's task list, not from setData.
		this.items = recordBO.getTaskDrugRecords();
		this.date = date;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(R.layout.listitem_medic_content, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        content = items.get(position);
		holder.medic_content_time.setText(content.getTime());

		// No grouping and at most 8 fraction digits, so a dose of 0.5 shows as "0.5" and 1000
		// shows as "1000" rather than "1,000".
		NumberFormat numberFormat = NumberFormat.getInstance();
		//设置精确到小数点后8位
		numberFormat.setMaximumFractionDigits(8);
		numberFormat.setGroupingUsed(false);
		String dose = numberFormat.format(recordBO.getDose());

		holder.medic_content_condition.setText(dose+recordBO.getDrug().getUnit()+" "+recordBO.getDrugTime());

		// Today's entries get the image toggle. On other days the status is read-only text, blue
		// for status 1 and gray otherwise.
		if (date.equals(Utils.getCurrentTime("yyyy-MM-dd"))) {
			holder.medic_content_status.setVisibility(View.VISIBLE);
			holder.medic_content_status_tv.setVisibility(View.GONE);
			if (content.getStatus() == 1) {
				holder.medic_content_status.setImageResource(R.mipmap.medic_status_true);
			} else {
				holder.medic_content_status.setImageResource(R.mipmap.medic_status_false);
			}
		} else {
			holder.medic_content_status.setVisibility(View.GONE);
			holder.medic_content_status_tv.setVisibility(View.VISIBLE);
			if (content.getStatus() == 1) {
				holder.medic_content_status_tv.setText(R.string.text_medicationeata);
				holder.medic_content_status_tv.setTextColor(0xFF049EFF);
			} else {
				holder.medic_content_status_tv.setText(R.string.text_medicationeatnoa);
				holder.medic_content_status_tv.setTextColor(0xFF999999);
			}
		}
		// The position is kept in the tag so that the listener on a recycled image reaches the
		// current entry.
		holder.medic_content_status.setTag(position);
		holder.medic_content_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The date is checked again at click time, so an entry drawn on an earlier day
				// cannot be toggled after the date changes.
				if (date.equals(Utils.getCurrentTime("yyyy-MM-dd"))) {
					((BaseActivity) mContext).showLoadingDialog();
					// Status 1 sends notMieRecord and any other status sends completedMIeReocrd;
					// both requests are keyed by the record id and the entry time.
					if (items.get((Integer) view.getTag()).getStatus() == 1) {
						HttpUtils.getInstance().notMieRecord(httpCallback, recordBO.getId(), items.get((Integer) view.getTag()).getTime());
					} else {
						HttpUtils.getInstance().completedMIeReocrd(httpCallback, recordBO.getId(), items.get((Integer) view.getTag()).getTime());
					}
				}
			}
		});
		return convertView;
	}
	
	static class ViewHolder{
        TextView medic_content_time;
        TextView medic_content_condition;
		TextView medic_content_status_tv;
        ImageView medic_content_status;

        public ViewHolder(View convertView){
            medic_content_time = (TextView) convertView.findViewById(R.id.medic_content_time);
            medic_content_condition = (TextView) convertView.findViewById(R.id.medic_content_condition);
            medic_content_status = (ImageView) convertView.findViewById(R.id.medic_content_status);
			medic_content_status_tv = (TextView) convertView.findViewById(R.id.medic_content_status_tv);

        }
    }
}
