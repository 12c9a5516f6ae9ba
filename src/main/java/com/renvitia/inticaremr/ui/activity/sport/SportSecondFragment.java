/*
 * Shows the end-of-test questionnaire inside SportingActivity and writes the answers back into
 * that activity. It offers three single-choice grids: a fatigue level, a breathing level and a
 * two-option question. Tapping a grid item selects it, and tapping the same item again clears it.
 * Submit checks the third grid first, then fatigue, then breathing, and shows the hint for the
 * first one left empty. When all three are answered, it converts fatigue and breathing to score
 * strings, stores them with the third answer in activity.sportEnty and hands control back through
 * sportEndForSecond with this fragment's tag.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.ui.adapter.HeartTestAdapter;
import com.renvitia.inticaremr.ui.view.InScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 压力测试结束问卷
 */

public class SportSecondFragment extends BaseFragment {
    HeartTestAdapter adapter_1, adapter_2, adapter_3;
    TextView title_tv, right_tv, sportend_3, sportend_4, sportend_5;
    InScrollGridView grid_sportend_1, grid_sportend_2, grid_sportend_5;
    List<String> items_1, items_2, items_3;
    private Resources resources;
    private String tag;
    String[] tireds, breathes;
    /**
     * Chosen answer texts, by index: 0 is fatigue, 1 is breathing and 2 is the third grid; ""
     * means unanswered.
     */
    String[] submits = {"", "", ""};
    /**
     * Selected position for each grid; Integer.MAX_VALUE means none, and because it is never below
     * a list size the listeners reset the answer to "" for it.
     */
    int flag_1 = Integer.MAX_VALUE, flag_2 = Integer.MAX_VALUE, flag_3 = Integer.MAX_VALUE;
    private SportingActivity activity;

    @Override
    protected void setupViews() {
        activity = (SportingActivity) getActivity();
        resources = getResources();
        tag = getTag();

        // initialized copies these arrays and resources into the adapters, so setupViews must run
        // before initialized.
        tireds = resources.getStringArray(R.array.tired_type);
        breathes = resources.getStringArray(R.array.breathe_type);
        grid_sportend_1 = (InScrollGridView) getView(R.id.grid_sportend_1);
        grid_sportend_2 = (InScrollGridView) getView(R.id.grid_sportend_2);
        grid_sportend_5 = (InScrollGridView) getView(R.id.grid_sportend_5);
        adapter_1 = new HeartTestAdapter(mContext);
        adapter_2 = new HeartTestAdapter(mContext);
        adapter_3 = new HeartTestAdapter(mContext);
        grid_sportend_1.setAdapter(adapter_1);
        grid_sportend_2.setAdapter(adapter_2);
        grid_sportend_5.setAdapter(adapter_3);
        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_sport_ph);
        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.submit_text);
        sportend_3 = (TextView) getView(R.id.sportend_3);
        sportend_4 = (TextView) getView(R.id.sportend_4);
        sportend_5 = (TextView) getView(R.id.sportend_5);
        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.left_layout).setVisibility(View.GONE);
        // The left button is hidden and the activity's canBack flag is cleared.
        activity.canBack = false;
        grid_sportend_1.setOnItemClickListener((parent, view, position, id) -> {
            // Toggles selection: a tap on position 2 selects it, and a second tap on 2 sets the
            // flag back to Integer.MAX_VALUE, which clears the answer.
            if (flag_1 == position) {
                flag_1 = Integer.MAX_VALUE;
            } else {
                flag_1 = position;
            }
            adapter_1.setChoseitem(flag_1);
            if (flag_1 < tireds.length) {
                submits[0] = tireds[flag_1];
                // A valid choice hides this grid's "please choose" hint, which onClick shows again
                // on submit if the answer is empty.
                sportend_3.setVisibility(View.GONE);
            } else {
                submits[0] = "";
            }
        });

        grid_sportend_2.setOnItemClickListener((parent, view, position, id) -> {
            if (flag_2 == position) {
                flag_2 = Integer.MAX_VALUE;
            } else {
                flag_2 = position;
            }
            adapter_2.setChoseitem(flag_2);
            if (flag_2 < breathes.length) {
                submits[1] = breathes[flag_2];
                sportend_4.setVisibility(View.GONE);
            } else {
                submits[1] = "";
            }
        });

        grid_sportend_5.setOnItemClickListener((parent, view, position, id) -> {
            if (flag_3 == position) {
                flag_3 = Integer.MAX_VALUE;
            } else {
                flag_3 = position;
            }
            adapter_3.setChoseitem(flag_3);
            // items_3 is filled in initialized; until then it is null.
            if (flag_3 < items_3.size()) {
                submits[2] = items_3.get(flag_3);
                sportend_5.setVisibility(View.GONE);
            } else {
                submits[2] = "";
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sportend;
    }

    @Override
    protected void initialized() {
        items_1 = new ArrayList<>();
        items_2 = new ArrayList<>();
        items_3 = new ArrayList<>();

        Collections.addAll(items_1, tireds);
        adapter_1.setData(items_1);

        Collections.addAll(items_2, breathes);
        adapter_2.setData(items_2);

        items_3.add(resources.getString(R.string.text_sportend_6));
        items_3.add(resources.getString(R.string.text_sportend_7));
        adapter_3.setData(items_3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_layout:
                // Validation order is fixed: third grid, then fatigue, then breathing, and only
                // one hint is shown per tap.
                if (TextUtils.isEmpty(submits[2])) {
                    sportend_5.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(submits[0])) {
                    sportend_3.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(submits[1])) {
                    sportend_4.setVisibility(View.VISIBLE);
                } else {
                    activity.sportEnty.setTired(tiredFormat(submits[0]));
                    activity.sportEnty.setBreath(breathFormat(submits[1]));
                    activity.sportEnty.setDruginfo(submits[2]);

                    activity.sportEndForSecond(tag);
                }
                break;
            case R.id.left_layout:
                // Stops the Bluetooth message stream, clears the activity's measureFlag and
                // finishes the host activity, even though this button is hidden in setupViews.
                BlueManager.instance().stopBlueMsg(true);
                activity.measureFlag = false;
                activity.finish();
                break;

        }
    }

    /**
     * Maps a fatigue label to 7 plus twice its index in tireds, so index 0 gives "7" and index 3
     * gives "13". A label not found gives "", and if a label repeats, its last index wins.
     */
    private String tiredFormat(String tired) {
        String fmt = "";
        for (int i = 0, l = tireds.length; i < l; i++) {
            if (tireds[i].equals(tired)) {
                fmt = "" + (7 + i * 2);
            }
        }
        return fmt;
    }

    /**
     * Maps a breathing label to its score string; for example, "轻度" gives "13". Any label not
     * listed here, including array text that differs from these literals, gives "". The argument
     * is non-null here because submit only calls this after checking that the answer is non-empty.
     */
    private String breathFormat(String breath) {
        String fmt = "";
        switch (breath) {
            case "没有":
                fmt = "11";
                break;
            case "非常非常轻":
                fmt = "11.5";
                break;
            case "很轻":
                fmt = "12";
                break;
            case "轻度":
                fmt = "13";
                break;
            case "中度":
                fmt = "14";
                break;
            case "稍微重":
                fmt = "15";
                break;
            case "严重":
                fmt = "17";
                break;
            case "很重":
                fmt = "18";
                break;
            case "非常重":
                fmt = "21";
                break;
        }
        return fmt;
    }

}
