/*
 * Collects two self-ratings after exercise, one from the tired_type grid and one from the
 * breathe_type grid, each allowing a single toggled choice. Each grid click updates its flag and
 * the matching slot of submits, and hides that grid's error hint once a choice is made. Submitting
 * requires both slots to be non-empty and writes them to the shared test object as Tired and
 * Breath. It then routes to heart-rate entry when no AtRate is recorded, or to the analysis screen
 * otherwise.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.ui.adapter.HeartTestAdapter;
import com.renvitia.inticaremr.ui.view.InScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class SportFeedbackActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv;
    ImageView left_img;
    TextView right_tv;

    InScrollGridView grid_sportend_1, grid_sportend_2;

    HeartTestAdapter adapter_1, adapter_2;

    TextView sportend_3, sportend_4, sportend_5;

    String[] tireds;
    String[] breathes;

    /**
     * Slot 0 holds the chosen tired label and slot 1 the breathe label; an empty string means no
     * choice yet.
     */
    String[] submits = {"", ""};
    List<String> items_1;
    List<String> items_2;
    /**
     * Selected grid positions, where Integer.MAX_VALUE marks no selection: it is never a valid
     * index and fails the length check in the click listeners.
     */
    int flag_1 = Integer.MAX_VALUE, flag_2 = Integer.MAX_VALUE;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sportback;
    }

    @Override
    protected void initialized() {
        items_1 = new ArrayList<>();
        items_2 = new ArrayList<>();

        for (String s : tireds) {
            items_1.add(s);
        }
        adapter_1.setData(items_1);
        for (String s : breathes) {
            items_2.add(s);
        }
        adapter_2.setData(items_2);
    }

    @Override
    protected void setupViews() {
        tireds = getResources().getStringArray(R.array.tired_type);
        breathes = getResources().getStringArray(R.array.breathe_type);
        grid_sportend_1 = (InScrollGridView) getView(R.id.grid_sportend_1);
        grid_sportend_2 = (InScrollGridView) getView(R.id.grid_sportend_2);

        adapter_1 = new HeartTestAdapter(mContext);
        adapter_2 = new HeartTestAdapter(mContext);
        grid_sportend_1.setAdapter(adapter_1);
        grid_sportend_2.setAdapter(adapter_2);

        title_tv = (TextView) getView(R.id.title_tv);
        title_tv.setText(R.string.title_sport_ph);

        right_tv = (TextView) getView(R.id.right_tv);
        right_tv.setText(R.string.submit_text);

        sportend_3 = (TextView) getView(R.id.sportend_3);
        sportend_4 = (TextView) getView(R.id.sportend_4);
        sportend_5 = (TextView) getView(R.id.sportend_5);

        left_img = (ImageView) getView(R.id.left_img);
        left_img.setVisibility(View.GONE);

        getView(R.id.right_layout).setOnClickListener(this);
        getView(R.id.left_layout).setOnClickListener(this);
        grid_sportend_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected cell again clears it. E.g. tapping 2 sets flag_1 to 2 and
                // submits[0] to tireds[2]; tapping 2 again sets MAX_VALUE, which fails the length
                // check and empties submits[0].
                if (flag_1 == position) {
                    flag_1 = Integer.MAX_VALUE;
                } else {
                    flag_1 = position;
                }
                adapter_1.setChoseitem(flag_1);
                if (flag_1 < tireds.length) {
                    submits[0] = tireds[flag_1];
                    // The hint is hidden on a pick but not shown again on deselect; it only
                    // reappears on submit.
                    sportend_3.setVisibility(View.GONE);
                } else {
                    submits[0] = "";
                }
            }
        });
        grid_sportend_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same toggle rules as the first grid, applied to the breathe ratings and
                // submits[1].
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
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // The checks run in order and return early, so at most one hint is shown per tap,
                // with the tired hint first.
                if (TextUtils.isEmpty(submits[0])) {
                    sportend_3.setVisibility(View.VISIBLE);
                    return;
                }
                if (TextUtils.isEmpty(submits[1])) {
                    sportend_4.setVisibility(View.VISIBLE);
                    return;
                }
                // The ratings are stored only when the shared test object exists; the next check
                // treats a missing object like an unrecorded AtRate.
                if (BeanDeliverBO.getInstance().getAtressTest() != null) {
                    BeanDeliverBO.getInstance().getAtressTest().setTired(submits[0]);
                    BeanDeliverBO.getInstance().getAtressTest().setBreath(submits[1]);
                }
                if (BeanDeliverBO.getInstance().getAtressTest() == null
                        || BeanDeliverBO.getInstance().getAtressTest().getAtRate() == 0) {
                    startActivity(RecordHeartActivity.class);
                } else {
                    startActivity(SportTestAnalyzeActivity.class);
                }

                // Finishing in both branches removes this screen, so back from the next screen
                // skips it.
                finish();

                break;
        }
    }

    /**
     * 格式化自感得力的结果
     */
    private String tiredFormat(String name) {
        // Returns 7 + 2 × the index of the matching tired label as a string, e.g. index 3 gives
        // "13". The last match wins, and an unknown name gives "".
        String result = "";
        for (int i = 0; i < tireds.length; i++) {
            if (tireds[i].equals(name)) {
                result = 7 + i * 2 + "";
            }
        }
        return result;
    }

    private String breathFormat(String s) {
        // Maps each listed breathe label to a fixed score string, rising from "11" to "21" in case
        // order. An unlisted label gives "", and a null argument would make the string switch
        // throw NullPointerException.
        String result = "";
        switch (s) {
            case "没有":
                result = "11";
                break;
            case "非常非常轻":
                result = "11.5";
                break;
            case "很轻":
                result = "12";
                break;
            case "轻度":
                result = "13";
                break;
            case "中度":
                result = "14";
                break;
            case "稍微重":
                result = "15";
                break;
            case "严重":
                result = "17";
                break;
            case "很重":
                result = "18";
                break;
            case "非常重":
                result = "21";
                break;
        }
        return result;
    }
}
