/*
 * Shows one exercise tolerance report. The intent's "id" is sent to getStressTestDetail, and the
 * success callback fills the metric views, grades the test by distance into levels Ⅰ to Ⅳ with a
 * matching suggestion, and rates effort against a maximum heart rate built from cached sex and
 * age. An effort band is reached when either heart rate or the tiredness score from tiredFormat
 * crosses its threshold, checked from the hardest band down, and the band's label replaces the
 * strength shown earlier. The plan-detail button opens SportRecipeActivity with the same id and is
 * hidden when distance is below 300.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.AtressTestDetailResult;

import java.math.BigDecimal;

public class SportPlanActivity extends BaseActivity {

    private TextView title_tv;
    private Button sport_plan_plandetail;
    private TextView sport_plan_distance, sport_plan_mets, sport_plan_sport, sport_plan_suggest;
    private TextView sport_plan_heart, sport_plan_speed, sport_plan_tired, sport_plan_breath;
    private TextView text_testanalyze_1, text_testanalyze_2, text_testanalyze_3, abnormal_heart_count;
    /**
     * Report id from the launching intent's "id" extra; used for the detail request and passed on
     * to SportRecipeActivity.
     */
    private String StressTestid;
    private String planTitle;
    /**
     * Tiredness labels from R.array.tired_type, filled inside the success callback; tiredFormat
     * and getPRE read it, so neither may run before that point.
     */
    private String[] tireds;
    /**
     * Computed in the callback from cached sex and birth; the effort bands compare atRate with
     * 0.9, 0.75 and 0.6 of it.
     */
    private int maxHeart;
    /**
     * Roman-numeral grade chosen from distance and substituted for X in text_sport_six_0.
     */
    private String level;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sportplan;
    }

    @Override
    protected void setupViews() {
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText("运动耐量报告");
        sport_plan_distance = (TextView) getView(R.id.sport_plan_distance);
        sport_plan_mets = (TextView) getView(R.id.sport_plan_mets);
        sport_plan_sport = (TextView) getView(R.id.sport_plan_sport);
        sport_plan_heart = (TextView) getView(R.id.sport_plan_heart);
        sport_plan_speed = (TextView) getView(R.id.sport_plan_speed);
        sport_plan_tired = (TextView) getView(R.id.sport_plan_tired);
        sport_plan_breath = (TextView) getView(R.id.sport_plan_breath);
        text_testanalyze_1 = (TextView) getView(R.id.text_testanalyze_1);
        text_testanalyze_2 = (TextView) getView(R.id.text_testanalyze_2);
        text_testanalyze_3 = (TextView) getView(R.id.text_testanalyze_3);
        sport_plan_plandetail = (Button) getView(R.id.sport_plan_plandetail);
        sport_plan_plandetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same report id so the recipe screen requests the prescription for
                // this test.
                startActivity(new Intent(SportPlanActivity.this, SportRecipeActivity.class).putExtra("id", StressTestid));
            }
        });
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initialized() {
        planTitle = getString(R.string.text_port_plant);
        StressTestid = getIntent().getStringExtra("id");
        showLoadingDialog();
        HttpUtils.getInstance().getStressTestDetail(new HttpCallBack<AtressTestDetailResult>() {
            @Override
            public void onSuccess(AtressTestDetailResult result) {
                AtressTestAddBO atressTestAddBO = result.getData();
                // Distance arrives as text and is parsed here and twice more below; values not
                // above 0 leave the view with its layout text.
                if (Double.parseDouble(atressTestAddBO.getDistance()) > 0) {
                    // Rounded half-up to one decimal, e.g. "423.45" becomes 423.5.
                    sport_plan_distance.setText(new BigDecimal(atressTestAddBO.getDistance()).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "");
                }
                if (atressTestAddBO.getAtMets() > 0) {
                    // Two decimals half-up, e.g. 6.125 shows as 6.13; the other numeric fields
                    // follow the same show-only-when-positive rule.
                    sport_plan_mets.setText(new BigDecimal(atressTestAddBO.getAtMets()).setScale(2, BigDecimal.ROUND_HALF_UP) + "");
                }
                if (!TextUtils.isEmpty(atressTestAddBO.getTired())) {
                    sport_plan_tired.setText(atressTestAddBO.getTired());
                }
                if (!TextUtils.isEmpty(atressTestAddBO.getBreath())) {
                    sport_plan_breath.setText(atressTestAddBO.getBreath());
                }
                if (atressTestAddBO.getAtRate() > 0) {
                    sport_plan_heart.setText(atressTestAddBO.getAtRate() + "");
                }
                if (atressTestAddBO.getSpeed() > 0) {
                    sport_plan_speed.setText(new BigDecimal(atressTestAddBO.getSpeed()).setScale(2, BigDecimal.ROUND_HALF_UP) + "");
                }
                if (!TextUtils.isEmpty(atressTestAddBO.getStrength())) {
                    sport_plan_sport.setText(atressTestAddBO.getStrength());
                }
                // The plan-detail button is only offered for distances of 300 or more; the level-Ⅰ
                // branch below hides it again for the same range.
                if (Double.parseDouble(atressTestAddBO.getDistance()) < 300) {
                    sport_plan_plandetail.setVisibility(View.GONE);
                }
                String suggest = "";
                Double mets = atressTestAddBO.getAtMets();
                Double distance = Double.parseDouble(atressTestAddBO.getDistance());
                // Cuts are checked from the highest down, so 400 falls to Ⅲ (at least 375) and 310
                // to Ⅱ; only level Ⅳ also splits its suggestion by METs at 16.5 and 6.5.
                if (distance >= 450) {
                    level = "Ⅳ";
                    if (mets >= 16.5) {
                        suggest = getString(R.string.text_sport_six_4_3);
                    } else if (mets >= 6.5) {
                        suggest = getString(R.string.text_sport_six_4_2);
                    } else {
                        suggest = getString(R.string.text_sport_six_4_1);
                    }
                } else if (distance >= 375) {
                    level = "Ⅲ";
                    suggest = getString(R.string.text_sport_six_3);
                } else if (distance >= 300) {
                    level = "Ⅱ";
                    suggest = getString(R.string.text_sport_six_2);
                } else {
                    sport_plan_plandetail.setVisibility(View.GONE);
                    level = "Ⅰ";
                    suggest = getString(R.string.text_sport_six_1);
                }
                // X in the template is replaced by the level numeral.
                text_testanalyze_1.setText(getString(R.string.text_sport_six_0).replace("X", level));
                text_testanalyze_2.setText(suggest);
                // SEX defaults to "M" when not cached, so a missing value takes the 205 branch;
                // e.g. age 40 gives maxHeart 165 for M and 180 otherwise.
                if (CacheManager.getString("SEX", "M").equals("M"))
                {
                    maxHeart = 205 - Utils.calcalculateAge(CacheManager.getString("BIRTH", ""));
                } else {
                    maxHeart = 220 - Utils.calcalculateAge(CacheManager.getString("BIRTH", ""));
                }
                // Loaded here so that tireds is ready before the first tiredFormat call in the
                // condition below.
                tireds = getResources().getStringArray(R.array.tired_type);
                String recentRepot = "";
                // Either signal is enough for a band: with maxHeart 165, atRate 150 exceeds 148.5
                // and lands here, while atRate 100 with a tiredness score of 15 fails both tests
                // here (15 is not above 16) and lands in the next band.
                if (atressTestAddBO.getAtRate() > maxHeart * 0.9 || tiredFormat(atressTestAddBO.getTired()) > 16) {
                    // XX is replaced before X; the other order would turn XX into two copies of
                    // the tiredness value.
                    recentRepot = getString(R.string.text_sport_six_9).replace("XX", atressTestAddBO.getAtRate() + "")
                            .replace("X", getPRE(atressTestAddBO.getTired()));
                    // Overwrites both the bean's strength and the text shown from getStrength
                    // earlier in this callback with the effort label.
                    atressTestAddBO.setStrength("很累");
                    sport_plan_sport.setText("很累");
                } else if (atressTestAddBO.getAtRate() > maxHeart * 0.75 || tiredFormat(atressTestAddBO.getTired()) > 14) {
                    recentRepot = getString(R.string.text_sport_six_8).replace("XX", atressTestAddBO.getAtRate() + "")
                            .replace("X", getPRE(atressTestAddBO.getTired()));
                    atressTestAddBO.setStrength("累");
                    sport_plan_sport.setText("累");
                } else if (atressTestAddBO.getAtRate() > maxHeart * 0.6 || tiredFormat(atressTestAddBO.getTired()) > 12) {
                    recentRepot = getString(R.string.text_sport_six_7).replace("XX", atressTestAddBO.getAtRate() + "")
                            .replace("X", getPRE(atressTestAddBO.getTired()));
                    atressTestAddBO.setStrength("适中");
                    sport_plan_sport.setText("适中");
                } else {
                    recentRepot = getString(R.string.text_sport_six_6).replace("XX", atressTestAddBO.getAtRate() + "")
                            .replace("X", getPRE(atressTestAddBO.getTired()));
                    atressTestAddBO.setStrength("轻松");
                    sport_plan_sport.setText("轻松");
                }
                text_testanalyze_3.setText(recentRepot);
                dismissLoadingDialog();
            }
        }, StressTestid);
    }

    /**
     * Maps a tiredness label to 7 + 2 × its index in tireds, so index 0 gives 7 and index 5 gives
     * 17; an unknown or null label gives 0, and when labels repeat the last match wins.
     */
    private int tiredFormat(String type) {
        int count = 0;
        for (int i = 0; i < tireds.length; i++) {
            if (tireds[i].equals(type)) {
                count = 7 + (2 * i);
            }
        }
        return count;
    }

    /**
     * Same index-to-score mapping as tiredFormat, returned as text for the report template, so a
     * label at index 3 yields "13".
     */
    private String getPRE(String type) {
        int count = 0;
        for (int i = 0; i < tireds.length; i++) {
            if (tireds[i].equals(type)) {
                count = 7 + (2 * i);
            }
        }
        // When the label is not in the array an empty value gives "" and any other value is
        // parsed as an integer, so a non-numeric unknown label throws here.
        return count == 0 ? (TextUtils.isEmpty(type) ? "" : Integer.parseInt(type) + "") : count + "";
    }
}
