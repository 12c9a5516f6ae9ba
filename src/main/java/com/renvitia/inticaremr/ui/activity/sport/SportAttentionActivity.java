/*
 * Shows exercise precautions and, when a prescription is left in BeanDeliverBO, its heart-rate
 * range, duration and frequency above them. The range comes from heartrateLow/heartrateHight, or
 * from the goal range when the upper bound there is not positive. Each value is written only when
 * positive, so the layout's default text remains otherwise.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.lib.core.BaseActivity;

/**
 * 运动注意事项
 * <p>
 * Exercise precautions. The callers (SportFragment, HeartRecoveryActivity) leave the current
 * prescription in BeanDeliverBO.getRecipe() with heartrateLow/heartrateHight already set to the
 * range the user should keep to; it is shown above the general notes. Without a prescription only
 * the general notes are shown.
 */
public class SportAttentionActivity extends BaseActivity {

    private TextView title_tv;
    private View attention_recipe;
    private TextView attention_heart, attention_time, attention_frequency, attention_heart_tip;
    private Recipe recipe;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport_attention;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText("注意事项");
        attention_recipe = getView(R.id.attention_recipe);
        attention_heart = (TextView) getView(R.id.attention_heart);
        attention_time = (TextView) getView(R.id.attention_time);
        attention_frequency = (TextView) getView(R.id.attention_frequency);
        attention_heart_tip = (TextView) getView(R.id.attention_heart_tip);
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initialized() {
        // Read from the shared singleton when the screen initialises, so a prescription set after
        // this point is not shown.
        recipe = BeanDeliverBO.getInstance().getRecipe();
        if (recipe == null) {
            attention_recipe.setVisibility(View.GONE);
            return;
        }
        attention_recipe.setVisibility(View.VISIBLE);
        // Both callers fill heartrateLow/heartrateHight before opening this screen; a recipe that
        // only carries the goal range falls back to goalHeartRateMin/Max.
        int low = recipe.getHeartrateLow();
        int high = recipe.getHeartrateHight();
        // Only a non-positive upper bound switches both ends to the goal range. For example, low
        // 90 and high 0 with goal 100/130 shows "100-130".
        if (high <= 0) {
            low = recipe.getGoalHeartRateMin();
            high = recipe.getGoalHeartRateMax();
        }
        // When neither range has a positive maximum, the range and its tip keep the layout's text.
        if (high > 0) {
            String range = low + "-" + high;
            attention_heart.setText(range);
            attention_heart_tip.setText("运动中请将心率控制在" + range + "次/分之间，超过上限时请降低运动强度或停止运动。");
        }
        // A duration or frequency of 0 or less leaves the layout's text in place.
        if (recipe.getDuration() > 0) {
            attention_time.setText(String.valueOf(recipe.getDuration()));
        }
        if (recipe.getFrequency() > 0) {
            attention_frequency.setText(String.valueOf(recipe.getFrequency()));
        }
    }
}
