/*
 * Shows one family's medication records for a selected day, with a completion ring and a
 * percentage. The day starts as today and can be changed through the date picker to any day not
 * later than now. The manage button, which opens MiePageActivity, is shown only while today is
 * selected. onStart reloads records for familyId and timeTemp each time the screen becomes
 * visible, and medicCallback fills the list, the empty view and the progress ring from the reply.
 */
package com.renvitia.inticaremr.ui.activity.medication;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.ChoseDateUtils;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.MieRecordResultBO;
import com.renvitia.inticaremr.ui.adapter.MedicAdapter;
import com.renvitia.inticaremr.ui.view.RoundProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MedicineManageActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_tv;
    private TextView medic_time;
    private TextView medic_progress;
    private Button medic_menage;
    private ImageView right_img;
    private ListView medic_list;
    private MedicAdapter adapter;
    private RelativeLayout medic_info_isnull;
    /**
     * Selected day as "yyyy-MM-dd". It is sent with every record query and to the adapter, and it
     * is used to build the header text.
     */
    private String timeTemp;
    private String familyId;
    /**
     * Weekday labels from R.array.Chinese_week, indexed Monday first by getWeek.
     */
    private String[] weeks;
    private RoundProgressBar medic_progressbar;//服药进度

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.medic_menage:
                startActivity(MiePageActivity.class);
                break;
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // The picker opens at timeTemp, the day currently shown.
                ChoseDateUtils.getInstance(mContext).setChoseDate(timeTemp, new ChoseDateUtils.getChoseDate() {
                    @Override
                    public void getDate(String time) {
                        Date date = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            date = sdf.parse(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The parsed date is midnight of the chosen day, so today passes because
                        // its midnight is earlier than now. Any later day fails and only shows a
                        // toast, leaving timeTemp unchanged.
                        if (date.getTime() <= (System.currentTimeMillis())) {
                            timeTemp = time;
                            // The header text is built from the fixed positions of "yyyy-MM-dd":
                            // chars 0–3 are the year, 5–6 the month and 8 onward the day, followed
                            // by the weekday label.
                            medic_time.setText(  timeTemp.substring(0, 4) + "年" + timeTemp.substring(5, 7) + "月" + timeTemp.substring(8) + "日 " + getWeek(timeTemp));
                            // The manage button is hidden for any past day and shown again when
                            // today is picked.
                            if(!timeTemp.equals(Utils.getCurrentTime("yyyy-MM-dd"))){
                                medic_menage.setVisibility(View.GONE);
                            }else{
                                medic_menage.setVisibility(View.VISIBLE);
                            }
                            showLoadingDialog();
                            getData();
                        } else {
                            Utils.showToast(mContext, R.string.string_shijianqian, Toast.LENGTH_SHORT);
                        }

                    }
                });
                break;
        }
    }

    @Override
    protected void setupViews() {
        title_tv = getView(R.id.title_tv);
        medic_time = getView(R.id.medic_time);
        medic_progress = getView(R.id.medic_progress);
        medic_menage = getView(R.id.medic_menage);
        right_img = getView(R.id.right_img);
        medic_list = getView(R.id.medic_list);
        medic_info_isnull = getView(R.id.medic_info_isnull);
        medic_progressbar = getView(R.id.medic_progressbar);
        title_tv.setText(R.string.text_medicine_title);
        right_img.setImageResource(R.mipmap.ic_date);
        adapter = new MedicAdapter(this);
        medic_list.setAdapter(adapter);
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        medic_menage.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medicine;
    }

    @Override
    protected void initialized() {
        weeks = getResources().getStringArray(R.array.Chinese_week);
        familyId = CacheManager.getString("FAMILY_ID", "");
        timeTemp = Utils.getCurrentTime("yyyy-MM-dd");
        // Only the header is set here; the first query is made by onStart, which depends on the
        // familyId and timeTemp assigned above.
        medic_time.setText( timeTemp.substring(0, 4) + "年" + timeTemp.substring(5, 7) + "月" + timeTemp.substring(8) + "日 " + getWeek(timeTemp));
    }

    private String getWeek(String timeTemp) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // If parsing fails, cal keeps the current time, so today's weekday is returned.
            cal.setTime(sdf.parse(timeTemp));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String week = "";
        // weeks starts on Monday, Calendar.DAY_OF_WEEK starts on Sunday
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Maps DAY_OF_WEEK to the Monday-first array: Monday (2) gives weeks[0], Saturday (7)
        // gives weeks[5] and Sunday (1) gives weeks[6].
        switch (dayOfWeek) {
            case 2:
                week = weeks[0];
                break;
            case 3:
                week = weeks[1];
                break;

            case 4:
                week = weeks[2];
                break;
            case 5:
                week = weeks[3];
                break;
            case 6:
                week = weeks[4];
                break;
            case 7:
                week = weeks[5];
                break;
            case 1:
                week = weeks[6];
                break;
        }
        return week;

    }

    HttpCallBack<MieRecordResultBO> medicCallback = new HttpCallBack<MieRecordResultBO>() {
        @Override
        public void onSuccess(MieRecordResultBO result) {
            dismissLoadingDialog();
            List<MieRecordBO> list = result.getData();
            // An empty list swaps the list view for the empty view; the adapter still receives the
            // list and the day either way.
            if (list.size() == 0) {
                medic_info_isnull.setVisibility(View.VISIBLE);
                medic_list.setVisibility(View.GONE);
            } else {
                medic_info_isnull.setVisibility(View.GONE);
                medic_list.setVisibility(View.VISIBLE);
            }
            adapter.setData(list,timeTemp);
            // Progress arrives as a percentage string. For "75%" the label shows "75" and the ring
            // is set to 75 via Integer.parseInt.
            String pro = result.getMedicProgress();
            medic_progress.setText(pro.replace("%", ""));
            medic_progressbar.setProgress(Integer.parseInt(pro.replace("%", "")));
            medic_progressbar.setRoundProgressColor(Color.parseColor("#0a90e3"));
            medic_progressbar.setRoundColor(Color.parseColor("#b5ddf7"));
            // Requests a redraw so the ring shows the new progress and colours.
            medic_progressbar.invalidate();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Running the query in onStart also refreshes the records when the user returns from
        // MiePageActivity or another screen.
        showLoadingDialog();
        getData();
    }


    public void getData() {
        HttpUtils.getInstance().getMieRecordList(medicCallback, familyId, timeTemp);
    }
}
