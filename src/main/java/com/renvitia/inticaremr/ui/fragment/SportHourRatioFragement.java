/*
 * Shows a ring progress view with a weekly count line under it and turns a tap on the ring into
 * navigation. A tap opens AssessActivity with the host's sport type when the cached login flag is
 * set, and LoginActivity otherwise. The views are looked up and reset to zero in
 * onActivityCreated, after the layout is inflated. onStart refreshes the login flag, and
 * initProgressBar is the entry point for new values once the views exist.
 */
package com.renvitia.inticaremr.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.sport.AssessActivity;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;
import com.renvitia.inticaremr.ui.view.RoundView;

public class SportHourRatioFragement extends Fragment {


    View view;
    private RoundView progressBar;
    TextView tv_value;
    TextView tv_sport_count;
    LayoutInflater inflater;
    Activity context;
    /**
     * Copy of the cached IS_LOGIN flag, refreshed in every onStart so a tap uses the login state
     * current at that time.
     */
    boolean isLogin;

    public SportHourRatioFragement() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragement_sport_hour_ratio, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context must be set before initView, because initProgressBar resolves a colour
        // through it.
        this.context = getActivity();
        initView();
    }

    public void initView(){
        progressBar = (RoundView) view.findViewById(R.id.ratiodegree_spHour);
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLogin) {
                    Intent intent = new Intent(context, AssessActivity.class);
                    // The cast requires the host activity to be an InticareMActivity; the extra
                    // carries its current sportType.
                    intent.putExtra("type", ((InticareMActivity) context).sportType);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        tv_value = (TextView) view.findViewById(R.id.tv_value);
        tv_sport_count = view.findViewById(R.id.tv_sport_count);
        // Starts with both the ring value and the weekly count at zero.
        initProgressBar(0,0);
    }

    @Override
    public void onStart() {
        super.onStart();
        isLogin = CacheManager.getBoolean("IS_LOGIN",false);
    }

    /**
     * weak_count feeds both the ring's second value and the count text below it.
     */
    public void initProgressBar(int progress,int weak_count) {
        // tv_value is assigned only in initView, so calls made before onActivityCreated do
        // nothing.
        if(tv_value == null){
            return ;
        }
        //设置中间文字
        tv_value.setText(progress+"");
        progressBar.setProgress(progress,weak_count);
        progressBar.setStyle(true);
        progressBar.setRoundWidth(15);//设置圆环的宽度
        progressBar.setProgressWidth(15); //设置圆环进度的宽度
        progressBar.setRoundColor(ContextCompat.getColor(context,R.color.main_progress_bg));
        progressBar.complete();
        // The text is built by concatenation: label string, then the number, then the week suffix,
        // so weak_count 3 gives label + "3" + suffix.
        tv_sport_count.setText(getString(R.string.label_sport_week_count)+weak_count+getString(R.string.text_week));
    }
}
