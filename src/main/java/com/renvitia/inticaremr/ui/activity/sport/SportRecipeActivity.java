/*
 * Shows the exercise prescription for the test id received as the "id" extra. initialized requests
 * it with the callback field, and onSuccess fills duration, frequency and a target heart-rate
 * range built from the goal heart rate. When the response's generate value is 6, the chooser is
 * shown and the range is 60–70% or 70–80% of aimHeart depending on flag, which the two buttons
 * toggle in onClick; otherwise the range is aimHeart ± 5.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.result.RecipeResult;

/**
 * 运动处方
 */
public class SportRecipeActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private TextView title_tv, recipe_time, recipe_sportload, recipe_heartaim;
    private LinearLayout chose_recovery;
    private Button sport_reduce, sport_enhance;
    private String StressTestid;
    /**
     * true selects the 60–70% range; onClick updates it so that a later response keeps the user's
     * choice.
     */
    private boolean flag = true;
    /**
     * Goal heart rate from the response; it stays 0 until the first response, so pressing a range
     * button before then shows 0-0.
     */
    private int aimHeart;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipe;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_sport_recovery);
        recipe_time = (TextView) getView(R.id.recipe_time);
        recipe_sportload = (TextView) getView(R.id.recipe_sportload);
        recipe_heartaim = (TextView) getView(R.id.recipe_heartaim);
        chose_recovery = (LinearLayout) getView(R.id.chose_recovery);
        sport_reduce = (Button) getView(R.id.sport_reduce);
        sport_enhance = (Button) getView(R.id.sport_enhance);
        getView(R.id.left_layout).setOnClickListener(this);
        sport_reduce.setOnClickListener(this);
        sport_enhance.setOnClickListener(this);

    }

    @Override
    protected void initialized() {
        intent = getIntent();
        StressTestid = intent.getStringExtra("id");
        HttpUtils.getInstance().getRecipeByAssess(callback, StressTestid);

    }

    /**
     * Created when the activity object is constructed, so it already exists when initialized
     * passes it to the request.
     */
    HttpCallBack<RecipeResult> callback = new HttpCallBack<RecipeResult>() {

        @Override
        public void onSuccess(RecipeResult t) {
            recipe_time.setText(t.getData().getDuration() + "");
            recipe_sportload.setText(t.getData().getFrequency() + "");
            aimHeart = t.getData().getGoalHeartRate();//靶心率
            if (t.getData().getGenerate() == 6) {
                //正式处方
                title_tv.setText(R.string.title_sport_plan);
                chose_recovery.setVisibility(View.VISIBLE);
                // The int casts truncate: aimHeart 143 gives 85-100 here and 100-114 in the else
                // branch.
                if (flag)
                    recipe_heartaim.setText((int) (aimHeart * 0.6) + "-" + (int) (aimHeart * 0.7));
                else
                    recipe_heartaim.setText((int) (aimHeart * 0.7) + "-" + (int) (aimHeart * 0.8));
            } else {
                //试康复
                title_tv.setText(R.string.title_sport_recovery);
                // Trial range is a fixed ±5 around the goal, e.g. aimHeart 120 shows 115-125.
                recipe_heartaim.setText((aimHeart - 5) + "-" + (aimHeart + 5));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.sport_reduce:
                // Restyles the pair so the pressed button looks selected, then recomputes the
                // range from the stored aimHeart without a new request.
                flag = true;
                sport_reduce.setBackgroundResource(R.drawable.sport_indoor);
                sport_reduce.setTextColor(ContextCompat.getColor(this, R.color.bg_action_bar));
                sport_enhance.setBackgroundResource(R.drawable.sport_outdoor);
                sport_enhance.setTextColor(ContextCompat.getColor(this, R.color.black_40));
                recipe_heartaim.setText((int) (aimHeart * 0.6) + "-" + (int) (aimHeart * 0.7));
                break;
            case R.id.sport_enhance:
                flag = false;
                sport_reduce.setBackgroundResource(R.drawable.sport_outdoor);
                sport_reduce.setTextColor(ContextCompat.getColor(this, R.color.black_40));
                sport_enhance.setBackgroundResource(R.drawable.sport_indoor);
                sport_enhance.setTextColor(ContextCompat.getColor(this, R.color.bg_action_bar));
                recipe_heartaim.setText((int) (aimHeart * 0.7) + "-" + (int) (aimHeart * 0.8));
                break;
            default:
                break;
        }
    }

}
