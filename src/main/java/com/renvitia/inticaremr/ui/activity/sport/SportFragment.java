/*
 * Shows the user's current exercise prescription and lets them adjust it and start a session. Each
 * onResume refetches the prescription for the cached family id, but only when the cached main-user
 * flag is set and a network is available. A result code of 0 fills the prescription panel, derives
 * a target heart-rate range and stores the recipe in the BeanDeliverBO singleton, where the sport
 * screens read it. Clicks toggle indoor or outdoor mode and, for rehabilitation plans, a lower or
 * higher intensity band, rewriting the shared recipe each time. Other buttons open related screens
 * or ask the host to switch to the test page through the ChoseTestType callback.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.RecipeResult;
import com.renvitia.inticaremr.ui.activity.heartLung.SportHeartLungActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SportFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed to SportingActivity as the "sportindoor" extra; starts as indoor.
     */
    private boolean sportindoor = true;
    Button new_sport_indoor;
    Button new_sport_outdoor;
    TextView sport_time;
    TextView service_heartaim;
    TextView service_sportload;
    TextView sport_mode;
    LinearLayout layout_yes_sport;
    LinearLayout layout_no_sport;
    TextView sport_type;
    LinearLayout chose_recovery;
    TextView change_sport;
    Button sport_reduce;
    Button sport_enhance;
    TextView recommend_heart;
    /**
     * True selects the lower rehabilitation band (0.6–0.7 of the goal rate) and false the higher
     * one (0.7–0.8). The field outlives refetches, so a chosen intensity survives onResume.
     */
    private boolean flag = true;
    View view;
    /**
     * Stays null until the first successful fetch and is not cleared when a later fetch fails.
     */
    Recipe recipe;
    private boolean isMainuser;
    String familyId;
    /**
     * Set by the host activity; it must be set before a main user taps the test-type button.
     */
    SportMainActivity.ChoseTestType choseTest;
    /**
     * Goal heart rate from the prescription, kept so the intensity buttons can recompute the band.
     */
    private int heartrate;

    public void setChoseTestType(SportMainActivity.ChoseTestType choseTestType) {
        choseTest = choseTestType;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in view because $ searches it; initView runs from onActivityCreated,
        // after this method.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sport, null);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }


    /**
     * The return type is inferred at the call site, so a wrong expected type fails with
     * ClassCastException at the assignment.
     */
    public <T extends View> T $(int id) {
        return view.findViewById(id);

    }

    private void initView() {

        $(R.id.new_sport_start_btn).setOnClickListener(this);
        $(R.id.sport_to_note).setOnClickListener(this);
        $(R.id.sport_to_change).setOnClickListener(this);
        $(R.id.new_sport_indoor).setOnClickListener(this);
        $(R.id.new_sport_outdoor).setOnClickListener(this);
        $(R.id.upload_recover).setOnClickListener(this);
        $(R.id.chose_testtype).setOnClickListener(this);
        $(R.id.sport_enhance).setOnClickListener(this);
        $(R.id.sport_reduce).setOnClickListener(this);
        $(R.id.sport_to_list).setOnClickListener(this);
        new_sport_indoor = (Button) $(R.id.new_sport_indoor);
        new_sport_outdoor = (Button) $(R.id.new_sport_outdoor);
        sport_time = (TextView) $(R.id.sport_time);
        service_heartaim = (TextView) $(R.id.service_heartaim);
        service_sportload = (TextView) $(R.id.service_sportload);
        sport_mode = (TextView) $(R.id.sport_mode);
        layout_yes_sport = (LinearLayout) $(R.id.layout_yes_sport);
        layout_no_sport = (LinearLayout) $(R.id.layout_no_sport);
        sport_type = (TextView) $(R.id.sport_type);
        chose_recovery = (LinearLayout) $(R.id.chose_recovery);
        change_sport = (TextView) $(R.id.change_sport);
        sport_reduce = (Button) $(R.id.sport_reduce);
        sport_enhance = (Button) $(R.id.sport_enhance);
        recommend_heart = (TextView) $(R.id.recommend_heart);

    }


    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // A missing flag defaults to main user, and a missing family id is sent as an empty
        // string.
        isMainuser = CacheManager.getBoolean("IS_MAIN", true);
        familyId = CacheManager.getString("FAMILY_ID", "");
        if (isMainuser) {
            // Without a network nothing is requested and the panels keep whatever visibility they
            // had.
            if (Utils.isNetworkAvailable(getActivity(), false)) {
                HttpUtils.getInstance().getNewRecipe(new Callback<RecipeResult>() {
                    @Override
                    public void onResponse(Call<RecipeResult> call, Response<RecipeResult> response) {
                        // An unsuccessful HTTP response changes nothing on screen.
                        if (response.isSuccessful()) {
                            if (response.body().getCode() == 0) {//有运动处方
                                layout_no_sport.setVisibility(View.GONE);
                                layout_yes_sport.setVisibility(View.VISIBLE);
                                recipe = response.body().getData();
                                heartrate = recipe.getGoalHeartRate();
                                if (recipe.getGenerate() == 6) {//康复运动处方
                                    sport_type.setText("中强度康复运动计划");
                                    change_sport.setText(R.string.text_sport_result_n3);
                                    recommend_heart.setText(R.string.sport_recommend_heart);
                                    if (flag) {
                                        // Integer casts truncate: a goal of 120 gives 72-84 when
                                        // flag is true and 84-96 when it is false.
                                        recipe.setHeartrateHight((int) ((double) heartrate * 0.7));
                                        recipe.setHeartrateLow((int) ((double) heartrate * 0.6));
                                    } else {
                                        recipe.setHeartrateHight((int) ((double) heartrate * 0.8));
                                        recipe.setHeartrateLow((int) ((double) heartrate * 0.7));
                                    }
                                    service_heartaim.setText(recipe.getHeartrateLow() + "-" + recipe.getHeartrateHight());
                                } else {
                                    sport_type.setText("运动处方");
                                    chose_recovery.setVisibility(View.GONE);
                                    change_sport.setText(R.string.text_sport_result_n2);
                                    recommend_heart.setText(R.string.sport_aim_heart);

                                    // Non-rehabilitation plans use the goal ±5, e.g. 120 gives
                                    // 115-125, though only 120 is displayed.
                                    recipe.setHeartrateHight(heartrate + 5);
                                    recipe.setHeartrateLow(heartrate - 5);
                                    service_heartaim.setText(heartrate + "");
                                }

                                sport_time.setText(recipe.getDuration() + "");
                                service_sportload.setText(recipe.getFrequency() + "");
                                // SportForthFragment later reads this recipe's duration to judge
                                // completion, so the adjusted band and duration must be stored
                                // here.
                                BeanDeliverBO.getInstance().setRecipe(recipe);

                            } else {//无推荐处方
                                layout_no_sport.setVisibility(View.VISIBLE);
                                layout_yes_sport.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RecipeResult> call, Throwable t) {
                        // A network error falls back to the no-prescription panel but leaves
                        // recipe as it was.
                        layout_no_sport.setVisibility(View.VISIBLE);
                        layout_yes_sport.setVisibility(View.GONE);
                    }
                }, familyId);
            }
        } else {
            // Users other than the main user never see a prescription.
            layout_no_sport.setVisibility(View.VISIBLE);
            layout_yes_sport.setVisibility(View.GONE);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chose_testtype:
                // Non-main users get a dialog instead of the page switch; its confirm button only
                // dismisses it.
                if (isMainuser) {
                    choseTest.chose();
                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                    customDialog.show();
                    customDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v1 -> {
                        customDialog.dismiss();
                    });
                }
                break;
            case R.id.new_sport_indoor:
                // Mode buttons need a loaded recipe; without one a toast is shown and the mode is
                // unchanged.
                if (recipe != null) {
                    sportindoor = true;
                    // The selected button takes the sport_indoor drawable and accent colour, the
                    // other sport_outdoor and grey. The intensity buttons use the same pairing.
                    new_sport_indoor.setBackgroundResource(R.drawable.sport_indoor);
                    new_sport_indoor.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_action_bar));
                    new_sport_outdoor.setBackgroundResource(R.drawable.sport_outdoor);
                    new_sport_outdoor.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_40));
                } else {
                    Utils.showToast(getActivity(), R.string.text_sportrecope_null, 0);
                }
                break;
            case R.id.new_sport_outdoor:
                if (recipe != null) {
                    sportindoor = false;
                    new_sport_indoor.setBackgroundResource(R.drawable.sport_outdoor);
                    new_sport_indoor.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_40));
                    new_sport_outdoor.setBackgroundResource(R.drawable.sport_indoor);
                    new_sport_outdoor.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_action_bar));
                } else {
                    Utils.showToast(getActivity(), R.string.text_sportrecope_null, 0);
                }
                break;
            case R.id.new_sport_start_btn:
                // Starts a session even when no recipe is loaded; only the mode travels in the
                // intent.
                Intent intent = new Intent(getActivity(), SportingActivity.class);
                intent.putExtra("sportindoor", sportindoor);
                getActivity().startActivity(intent);
                break;
            case R.id.sport_enhance:
                sport_reduce.setBackgroundResource(R.drawable.sport_outdoor);
                sport_reduce.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_40));
                sport_enhance.setBackgroundResource(R.drawable.sport_indoor);
                sport_enhance.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_action_bar));
                // Uses recipe without a null check, so these buttons assume a prescription has
                // been loaded. The rates match the flag-false branch of initData.
                recipe.setHeartrateHight((int) ((double) heartrate * 0.8));
                recipe.setHeartrateLow((int) ((double) heartrate * 0.7));
                service_heartaim.setText(recipe.getHeartrateLow() + "-" + recipe.getHeartrateHight());
                BeanDeliverBO.getInstance().setRecipe(recipe);
                // Remembered so the next refetch in onResume rebuilds the same band.
                flag = false;
                break;
            case R.id.sport_reduce:
                sport_reduce.setBackgroundResource(R.drawable.sport_indoor);
                sport_reduce.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_action_bar));
                sport_enhance.setBackgroundResource(R.drawable.sport_outdoor);
                sport_enhance.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_40));
                recipe.setHeartrateHight((int) ((double) heartrate * 0.7));
                recipe.setHeartrateLow((int) ((double) heartrate * 0.6));
                service_heartaim.setText(recipe.getHeartrateLow() + "-" + recipe.getHeartrateHight());
                BeanDeliverBO.getInstance().setRecipe(recipe);
                flag = true;
                break;
            case R.id.sport_to_change:
                if (recipe != null) {
                    // Rehabilitation plans open the heart-lung screen and others the sport
                    // introduction; with no recipe the tap does nothing.
                    if (recipe.getGenerate() == 6) {
                        startActivity(new Intent(getActivity(), SportHeartLungActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), IntroduceSportActivity.class));
                    }
                }

                break;
            case R.id.upload_recover:
                // Same main-user gate as the test-type button.
                if (isMainuser) {
                    startActivity(new Intent(getActivity(), IntroduceSportActivity.class));
                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                    customDialog.show();
                    customDialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v1 -> {
                        customDialog.dismiss();
                    });
                }
                break;
            case R.id.sport_to_note:
                startActivity(new Intent(getActivity(), SportAttentionActivity.class));
                break;
            case R.id.sport_to_list:
                startActivity(new Intent(getActivity(), SportResultActivity.class));
                break;
        }

    }
}
