/*
 * Runs a multiple-choice health questionnaire picked by the integer "toEvaluating" intent extra.
 * initialized() loads the matching JSON string resource with Gson and hands its problems to
 * EvaluatingAdapter, which pushes the chosen options back into the answer field. The submit button
 * calls Score, which checks the answers (and, for types 301 to 304, the footer's height and
 * weight) and then calls a per-type scoring method that writes the shared score, ICVD or bloodAge
 * fields. Types 2 and 1001 are staged: Score changes type and re-runs initialized() to show the
 * next question set. A finished score closes this screen and opens ScoreActivity.
 */
package com.renvitia.inticaremr.ui.activity.find;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.ProblemResultBO;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.ui.adapter.EvaluatingAdapter;
import com.renvitia.inticaremr.ui.view.CustomDialog;
import com.renvitia.inticaremr.ui.view.WheelView;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EvaluatingActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout right_layout;
    TextView right_tv;
    ListView evaluating_content;
    LinearLayout left_layout;

    TextView title_tv;
    EvaluatingAdapter adapter;
    ProblemResultBO result;
    Gson gson = new Gson();
    String json;
    /**
     * Selects both the question set and the scoring rule. It is -1 when the extra is missing, and
     * Score reassigns it for the staged types 2 and 1001 before initialized() runs again.
     */
    int type;
    /**
     * Footer row holding the height and weight pickers. It is inflated for every type but attached
     * to the list only for types 301 to 304, whose scoring reads its text views.
     */
    View footView;
    TextView height, weight;
    /**
     * Pending picker values; they reach the height and weight text views only when a dialog's
     * positive button is pressed.
     */
    String et_h, et_w;
    /**
     * Height in metres and weight in kilograms, parsed from the footer text views by the BMI-based
     * scoring methods.
     */
    float h;
    float w;
    /**
     * Result sent to ScoreActivity; every scoring path overwrites it before the intent is built.
     */
    int score;
    /**
     * Set only by quexuexing; other types send ScoreActivity whatever value the field already
     * holds.
     */
    double ICVD;
    /**
     * Set only by xueGuanAge, as display text such as "45" or "80+".
     */
    String bloodAge;
    /**
     * Counts answers equal to 1 while scoring stage 1001.
     */
    int count = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluating;
    }

    @Override
    protected void setupViews() {

        // Inflated with no parent so initialized() can attach it later with addFooterView.
        footView = LayoutInflater.from(this).inflate(R.layout.listitem_danger,
                null);
        height = (TextView) footView.findViewById(R.id.height);
        height.setOnClickListener(this);
        weight = (TextView) footView.findViewById(R.id.weight);
        weight.setOnClickListener(this);

        Intent intent = getIntent();
        // Read here, before initialized() runs, because initialized() switches on it.
        type = intent.getIntExtra("toEvaluating", -1);

        title_tv = (TextView) getView(R.id.title_text);

        right_tv = (TextView) getView(R.id.right_text);
        right_tv.setText(getResources().getString(R.string.submit_text));

        left_layout = (LinearLayout) getView(R.id.left_layout);
        left_layout.setOnClickListener(this);
        right_layout = (LinearLayout) getView(R.id.right_layout);
        right_layout.setOnClickListener(this);

        evaluating_content = (ListView) getView(R.id.evaluating_content);

        adapter = new EvaluatingAdapter(this);
        evaluating_content.setAdapter(adapter);
        // The adapter pushes its current answer array through this callback. answer stays null
        // until it does, and Score reports null as nothing to submit.
        adapter.setSubmitCallback(answer1 -> answer = answer1);
    }

    /**
     * One entry per question, holding a 1-based option number. 0 means unanswered, which Score
     * rejects except at index 6 of type 302.
     */
    int[] answer;

    @Override
    protected void initialized() {
        // Score also re-enters this method for the staged flow from 2 to 1001 to 1002. Those cases
        // set no title and add no footer, so the earlier title stays and the footer is never added
        // twice.
        switch (type) {
            case 1:
                title_tv.setText(getResources().getString(R.string.label_smoking));
                json = getResources().getString(R.string.problem_jieyan);
                break;
            case 2:
                title_tv.setText(getResources().getString(R.string.label_xinli));
                json = getResources().getString(R.string.problem_xinli_first);
                break;
            case 1001:
                json = getResources().getString(R.string.problem_xinli_second);
                break;
            case 1002:
                json = getResources().getString(R.string.problem_xinli);
                break;
            case 302:
                title_tv.setText(R.string.type_zhongfeng);
                evaluating_content.addFooterView(footView);
                json = getResources().getString(R.string.problem_zhongfeng);
                break;
            case 303:
                title_tv.setText(R.string.type_tangniaobing);
                evaluating_content.addFooterView(footView);
                json = getResources().getString(R.string.problem_tangniaobing);
                break;
            case 305:
                title_tv.setText(R.string.type_xueguanage);
                json = getResources().getString(R.string.problem_xueguanage);
                break;
            case 304:
                title_tv.setText(R.string.type_gaoxueyahuanbing);
                evaluating_content.addFooterView(footView);
                json = getResources().getString(R.string.problem_gaoxueyahuanbing);
                break;
            case 301:
                title_tv.setText(R.string.label_danger_1);
                evaluating_content.addFooterView(footView);
                json = getResources().getString(R.string.problem_quexuexing);
                break;
        }
        // Gson maps the question JSON onto ProblemResultBO, and setData replaces the adapter's
        // questions and passes the type along.
        result = gson.fromJson(json, ProblemResultBO.class);
        adapter.setData(result.getProblems(), type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.right_layout:
                // Score may change type and reload the questions, so the check below reads the
                // updated type. After type 2 moves to 1001 or 1002, the old answers are dropped
                // and the next stage starts with none.
                Score(answer);
                switch (type) {
                    case 1001:
                    case 1002:
                        answer = null;
                        break;
                }

                break;
            case R.id.height:
                editHeight();
                break;
            case R.id.weight:
                editWeight();
                break;
        }
    }

    /**
     * Offers heights from 1.40 to 2.49 m in a wheel dialog and writes the confirmed value into the
     * footer's height view.
     */
    public void editHeight() {

        final CustomDialog dialog = new CustomDialog(mContext,
                CustomDialog.DEFAULT_WIDTH,
                CustomDialog.DEFAULT_HEIGHT,
                R.layout.dialog_chose);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.dialog_title))
                .setText("身高(m)");
        WheelView wv = (WheelView) dialog.findViewById(R.id.chose_wheel);
        // Locale.US symbols force a '.' separator so Float.parseFloat can read the text later;
        // "#.00" turns 170/100 into "1.70".
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        List<String> groupName = new ArrayList<String>();
        for (int i = 140; i < 250; i++) {
            groupName.add(decimalFormat.format((double) i / 100));
        }
        wv.setItems(groupName);
        // Index 30 is 140 + 30 = 170, so the wheel opens at "1.70". et_h is preset to match, so
        // confirming without scrolling still stores a value.
        wv.setSeletion(30);
        et_h = groupName.get(30);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                et_h = item;
            }
        });
        dialog.findViewById(R.id.passive_btn).setOnClickListener(
                v -> {
                    dialog.dismiss();
                }
        );
        dialog.findViewById(R.id.positive_btn).setOnClickListener(
                v -> {
                    // Only the positive button copies the pending value; cancelling leaves the
                    // previous height text untouched.
                    height.setText(et_h);
                    dialog.dismiss();
                }
        );
    }

    /**
     * Offers whole kilograms from 40 to 199 in the same dialog layout and writes the confirmed
     * value into the footer's weight view.
     */
    public void editWeight() {

        final CustomDialog dialog = new CustomDialog(mContext,
                CustomDialog.DEFAULT_WIDTH,
                CustomDialog.DEFAULT_HEIGHT,
                R.layout.dialog_chose);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.dialog_title)).setText("体重(kg)");
        WheelView wv = (WheelView) dialog.findViewById(R.id.chose_wheel);
        List<String> groupName = new ArrayList<>();
        for (int i = 40; i < 200; i++) {
            groupName.add("" + i);
        }
        wv.setItems(groupName);
        // Index 20 is 40 + 20, so the wheel opens at 60 kg and et_w is preset to "60".
        wv.setSeletion(20);
        et_w = groupName.get(20);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                et_w = item;
            }

        });
        dialog.findViewById(R.id.passive_btn).setOnClickListener(
                v -> {
                    dialog.dismiss();
                });
        dialog.findViewById(R.id.positive_btn).setOnClickListener(
                v -> {
                    weight.setText(et_w);
                    dialog.dismiss();
                });
    }

    /**
     * Checks a submission, scores it by type and opens ScoreActivity. The staged types 2 and 1001
     * may instead switch type, reload the questions and return without leaving.
     */
    private void Score(int a[]) {
        if (a != null) {
            for (int i = 0; i < a.length; i++) {
                // Question 7 of type 302 is exempt because it is legitimately 0 when question 6 is
                // not answered 1. The case 302 branch checks that dependency itself.
                if (a[i] == 0 && !(type == 302 && i == 6)) {
                    Toast.makeText(this, getResources().getString(R.string.submit_text_null), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Only these types attach the footer, and their scoring parses height and weight, so
            // empty text is refused before any parsing.
            if (type == 301 || type == 302
                    || type == 303 || type == 304) {
                if (TextUtils.isEmpty(height.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.submit_text_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(weight.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.submit_text_null), Toast.LENGTH_SHORT).show();
                    return;
                }

            }
            switch (type) {
                case 1:
                    somking(a);
                    break;
                case 2:
                    // Question 1 routes the flow: option 1 goes straight to set 1002, and any
                    // other option goes to set 1001.
                    if (a[0] == 1) {
                        type = 1002;
                    } else {
                        type = 1001;
                    }
                    // Returning skips ScoreActivity; the reloaded questions are answered and
                    // submitted again.
                    initialized();

                    return;
                case 1001:
                    count = 0;
                    // The second answer equal to 1 sends the user on to set 1002; for example {1,
                    // 2, 1} reaches count 2 at the third answer. With fewer than two, score
                    // becomes 0 and ScoreActivity opens with type 1001.
                    for (int i : a) {
                        if (i == 1) {
                            count++;
                            if (count == 2) {
                                type = 1002;
                                initialized();
                                return;
                            }
                        }
                    }
                    if (count < 2) {
                        score = 0;
                    }
                    break;
                case 1002:
                    xinli(a);
                    break;
                case 302:
                    for (int i = 0; i < a.length; i++) {
                        if (a[5] == 1 && a[6] == 0 || a[5] == 0) {
                            Toast.makeText(this, getResources().getString(R.string.submit_text_null), Toast.LENGTH_SHORT).show();
                            Log.d("RRRR", "a[]:" + Arrays.toString(a));
                            return;
                        }
                    }
                    zhongfeng(a);
                    break;
                case 303:
                    tangNiaoBing(a);
                    break;
                case 304:
                    // riskofHypertension returns a level instead of writing score itself.
                    score = riskofHypertension(a);
                    break;
                case 305:
                    xueGuanAge(a);
                    break;
                case 301:
                    quexuexing(a);

                    break;
            }

            // ICVD and age are attached for every type, including types that never compute them.
            Intent intent = new Intent(this, ScoreActivity.class);
            intent.putExtra("score", score);
            intent.putExtra("type", type);
            intent.putExtra("ICVD", ICVD);
            intent.putExtra("age", bloodAge);
            // Finishing first removes the questionnaire from the back stack, so going back from
            // ScoreActivity does not return here.
            finish();
            startActivity(intent);
        } else {
            // Reached when the adapter has not yet delivered any answers.
            Toast.makeText(this, "无提交内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Option 1, 2 or 3 on question 1 adds 3, 2 or 1 points. A 1 on questions 2, 3, 5 and 6 adds
     * one point each, and question 4 adds its option number minus 1. For example {1, 1, 2, 3, 2,
     * 1} gives 3 + 1 + 1 + 2 = 7. Reads six answers.
     */
    private void somking(int[] a) {
        score = 0;
        switch (a[0]) {
            case 1:
                score += 3;
                break;
            case 2:
                score += 2;
                break;
            case 3:
                score += 1;
                break;
        }
        if (a[1] == 1) {
            score += 1;
        }
        if (a[2] == 1) {
            score += 1;
        }
        if (a[4] == 1) {
            score += 1;
        }
        if (a[5] == 1) {
            score += 1;
        }
        score += a[3] - 1;
    }


    /**
     * Adds each answer's option number minus 1, so option 1 scores 0; {1, 3, 2} gives 0 + 2 + 1 =
     * 3.
     */
    private void xinli(int[] s) {
        score = 0;
        for (int i : s) {
            score += (i - 1);
        }
    }

    /**
     * Builds a points total from five answers and BMI, then converts it to ICVD through maleICVD
     * when a[0] is 1 and through femaleICVD otherwise.
     */
    private void quexuexing(int[] a) {
        score = 0;
        // af picks both the question 3 points below and the lookup table at the end.
        boolean af = a[0] == 1;
        score += (a[1] - 1);
        if (af) {
            // Option 2 adds nothing in either branch. In the other branch, options above 1 add the
            // option number minus 2, so option 4 adds 2.
            switch (a[2]) {
                case 1:
                    score -= 2;
                    break;
                case 3:
                    score += 1;
                    break;
                case 4:
                    score += 2;
                    break;
                case 5:
                    score += 5;
                    break;
                case 6:
                    score += 8;
                    break;
            }
        } else {
            if (a[2] == 1) {
                score -= 2;
            } else {
                score += a[2] - 2;
            }
        }
        // Question 4 adds its option number minus 1, and option 1 gets an extra 2 when af is set
        // or an extra 1 otherwise.
        score += a[3] - 1;
        if (a[3] == 1 && af) {
            score += 2;
        }
        if (a[3] == 1 && !af) {
            score += 1;
        }
        if (a[4] == 1 && af) {
            score += 1;
        }
        if (a[4] == 1 && !af) {
            score += 2;
        }
        // Picker text arrives as "1.70" and "60", which Float.parseFloat reads directly.
        h = Float.parseFloat(height.getText().toString());
        w = Float.parseFloat(weight.getText().toString());
        float bmi = w / (h * h);
        // BMI below 24 adds nothing, 24 to under 28 adds 1, and 28 or more adds 2; for 1.70 m and
        // 60 kg, BMI is about 20.8.
        if (bmi < 24) {

        } else if (bmi >= 28) {
            score += 2;
        } else {
            score += 1;
        }
        Map<Integer, Double> maleICVD = new HashMap<Integer, Double>();
        maleICVD.put(0, 0.5);
        maleICVD.put(1, 0.6);
        maleICVD.put(2, 0.8);
        maleICVD.put(3, 1.1);
        maleICVD.put(4, 1.5);
        maleICVD.put(5, 2.1);
        maleICVD.put(6, 2.9);
        maleICVD.put(7, 3.9);
        maleICVD.put(8, 5.4);
        maleICVD.put(9, 7.3);
        maleICVD.put(10, 9.7);
        maleICVD.put(11, 12.8);
        maleICVD.put(12, 16.8);
        maleICVD.put(13, 21.7);
        maleICVD.put(14, 27.7);
        maleICVD.put(15, 35.3);
        maleICVD.put(16, 44.3);
        Map<Integer, Double> femaleICVD = new HashMap<Integer, Double>();
        femaleICVD.put(-2, 0.1);
        femaleICVD.put(-1, 0.2);
        femaleICVD.put(0, 0.2);
        femaleICVD.put(1, 0.3);
        femaleICVD.put(2, 0.5);
        femaleICVD.put(3, 0.8);
        femaleICVD.put(4, 1.2);
        femaleICVD.put(5, 1.8);
        femaleICVD.put(6, 2.8);
        femaleICVD.put(7, 4.4);
        femaleICVD.put(8, 6.8);
        femaleICVD.put(9, 10.3);
        femaleICVD.put(10, 15.6);
        femaleICVD.put(11, 23.0);
        femaleICVD.put(12, 32.7);
        // Scores outside each table are clamped to the end values. The male range is 0 to 16 and
        // the female range is -2 to 12. A female score below -2 is missing from the map, so get()
        // returns null and unboxing throws.
        if (af) {
            // Example: with af set, answers {1, 2, 3, 2, 2} and BMI 20.8 give 1 + 1 + 1 = 3
            // points, so ICVD is 1.1.
            if (score <= -1) {
                ICVD = 0.3;
            } else if (score >= 17) {
                ICVD = 52.6;
            } else {
                ICVD = maleICVD.get(score);
            }
        } else if (score > 12) {
            ICVD = 43.1;
        } else {
            ICVD = femaleICVD.get(score);
        }
    }

    /**
     * Adds table points for answers 1, 3 and 4, where option 1 scores 0 in each. A 1 on answer 2
     * adds 2 points and a 1 on answer 5 adds 6, and BMI adds its own points.
     */
    public void tangNiaoBing(int[] s) {
        score = 0;
        // Options 2 to 9 of question 1 add 4, 8, 11, 12, 13, 15, 16 and 18 points.
        switch (s[0]) {
            case 2:
                score += 4;
                break;
            case 3:
                score += 8;
                break;
            case 4:
                score += 11;
                break;
            case 5:
                score += 12;
                break;
            case 6:
                score += 13;
                break;
            case 7:
                score += 15;
                break;
            case 8:
                score += 16;
                break;
            case 9:
                score += 18;
                break;
        }
        if (s[1] == 1) {
            score += 2;
        }
        switch (s[2]) {
            case 2:
                score += 3;
                break;
            case 3:
                score += 5;
                break;
            case 4:
                score += 7;
                break;
            case 5:
                score += 8;
                break;
            case 6:
                score += 10;
                break;
        }
        switch (s[3]) {
            case 2:
                score += 1;
                break;
            case 3:
                score += 3;
                break;
            case 4:
                score += 6;
                break;
            case 5:
                score += 7;
                break;
            case 6:
                score += 8;
                break;
            case 7:
                score += 10;
                break;
        }

        if (s[4] == 1) {
            score += 6;
        }

        h = Float.parseFloat(height.getText().toString());
        w = Float.parseFloat(weight.getText().toString());

        float bmi = w / (h * h);
        // BMI below 22 adds nothing; for 1.70 m and 75 kg, BMI is about 25.95, which adds 3.
        if (bmi >= 22 && bmi < 24) {
            score += 1;
        } else if (bmi >= 24 && bmi < 30) {
            score += 3;
        } else if (bmi >= 30) {
            score += 5;
        }

    }

    /**
     * Sums points from eight answers, using point tables chosen by whether s[0] is 1, then maps
     * the total to an age string stored in bloodAge.
     */
    public void xueGuanAge(int[] s) {
        score = 0;
        boolean gender = s[0] == 1;
        if (gender) {
            switch (s[1]) {
                case 2:
                    score += 2;
                    break;
                case 3:
                    score += 5;
                    break;
                case 4:
                    score += 6;
                    break;
                case 5:
                    score += 8;
                    break;
                case 6:
                    score += 10;
                    break;
                case 7:
                    score += 11;
                    break;
                case 8:
                    score += 12;
                    break;
                case 9:
                    score += 14;
                    break;
                case 10:
                    score += 15;
                    break;
            }
        } else {
            switch (s[1]) {
                case 2:
                    score += 2;
                    break;
                case 3:
                    score += 4;
                    break;
                case 4:
                    score += 5;
                    break;
                case 5:
                    score += 7;
                    break;
                case 6:
                    score += 8;
                    break;
                case 7:
                    score += 9;
                    break;
                case 8:
                    score += 10;
                    break;
                case 9:
                    score += 11;
                    break;
                case 10:
                    score += 12;
                    break;
            }
        }

        if (gender) {
            score += s[2] - 1;
        } else {
            switch (s[2]) {
                case 2:
                    score += 1;
                    break;
                case 3:
                    score += 3;
                    break;
                case 4:
                    score += 4;
                    break;
                case 5:
                    score += 5;
                    break;
            }
        }
        // Options 1 to 5 of question 4 shift the total by +2, +1, 0, -1 and -2 for both groups.
        switch (s[3]) {
            case 1:
                score += 2;
                break;
            case 2:
                score++;
                break;
            case 3:
                score += 0;
                break;
            case 4:
                score--;
                break;
            case 5:
                score -= 2;
                break;
        }
        // Question 5 decides which table scores question 6. Answer 1 uses the upper set; any other
        // answer uses the lower set, where option 1 subtracts 2 or 3 points and option 2 adds
        // none.
        if (s[4] == 1) {
            if (gender) {
                switch (s[5]) {
                    case 2:
                        score += 2;
                        break;
                    case 3:
                        score += 3;
                        break;
                    case 4:
                        score += 4;
                        break;
                    case 5:
                        score += 4;
                        break;
                    case 6:
                        score += 5;
                        break;
                }
            } else {
                switch (s[5]) {
                    case 1:
                        score -= 1;
                        break;
                    case 2:
                        score += 2;
                        break;
                    case 3:
                        score += 3;
                        break;
                    case 4:
                        score += 5;
                        break;
                    case 5:
                        score += 6;
                        break;
                    case 6:
                        score += 7;
                        break;
                }
            }

        } else {
            if (gender) {
                switch (s[5]) {
                    case 1:
                        score -= 2;
                        break;
                    case 3:
                        score += 1;
                        break;
                    case 4:
                        score += 2;
                        break;
                    case 5:
                        score += 2;
                        break;
                    case 6:
                        score += 3;
                        break;
                }
            } else {
                switch (s[5]) {
                    case 1:
                        score -= 3;
                        break;
                    case 3:
                        score += 1;
                        break;
                    case 4:
                        score += 2;
                        break;
                    case 5:
                        score += 4;
                        break;
                    case 6:
                        score += 5;
                        break;
                }
            }

        }
        // Yes answers to questions 7 and 8 add 4 and 3 points in the s[0] == 1 group, and 3 and 4
        // points otherwise.
        if (s[6] == 1) {
            if (gender) {
                score += 4;
            } else {
                score += 3;
            }
        }
        if (s[7] == 1) {
            if (gender) {
                score += 3;
            } else {
                score += 4;
            }
        }
        // The tables cover totals 0 to 16 for the s[0] == 1 group and 0 to 14 otherwise.
        Map<Integer, Integer> maleAge = new HashMap<Integer, Integer>();
        maleAge.put(0, 30);
        maleAge.put(1, 32);
        maleAge.put(2, 34);
        maleAge.put(3, 36);
        maleAge.put(4, 38);
        maleAge.put(5, 40);
        maleAge.put(6, 42);
        maleAge.put(7, 45);
        maleAge.put(8, 48);
        maleAge.put(9, 51);
        maleAge.put(10, 54);
        maleAge.put(11, 57);
        maleAge.put(12, 60);
        maleAge.put(13, 64);
        maleAge.put(14, 68);
        maleAge.put(15, 72);
        maleAge.put(16, 76);
        Map<Integer, Integer> femaleAge = new HashMap<Integer, Integer>();
        femaleAge.put(0, 30);
        femaleAge.put(1, 31);
        femaleAge.put(2, 34);
        femaleAge.put(3, 36);
        femaleAge.put(4, 39);
        femaleAge.put(5, 42);
        femaleAge.put(6, 45);
        femaleAge.put(7, 48);
        femaleAge.put(8, 51);
        femaleAge.put(9, 55);
        femaleAge.put(10, 59);
        femaleAge.put(11, 64);
        femaleAge.put(12, 68);
        femaleAge.put(13, 73);
        femaleAge.put(14, 79);
        // Totals below 0 read "＜30" and totals past the table read "80+". A total of 7 gives "45"
        // from maleAge and "48" from femaleAge.
        if (gender) {
            if (score <= -1) {
                bloodAge = "＜30";
            } else if (score >= 17) {
                bloodAge = "80+";
            } else {
                bloodAge = maleAge.get(score) + "";
            }
        } else {
            if (score <= -1) {
                bloodAge = "＜30";
            } else if (score >= 15) {
                bloodAge = "80+";
            } else {
                bloodAge = femaleAge.get(score) + "";
            }
        }
    }

    /**
     * Reads indexes 0 to 9, so it needs ten answers. Answers 9 and 10 add 3 points each when they
     * are 1, and the remaining answers add 1 point when they are 1, except answers 6 and 7.
     */
    public void zhongfeng(int[] s) {
        score = 0;
        for (int i = 0; i < 10; i++) {
            if (i == 8 || i == 9) {
                if (s[i] == 1) {
                    score += 3;
                }
                continue;
            }
            // Answer 6 adds a point for option 2. Answer 7 adds a point whenever answer 6 is
            // option 1 and its own value is never read, so answer 6 at option 1 or 2 is worth
            // exactly one point.
            if (i == 5) {
                if (s[i] == 2) {
                    score += 1;
                }
                continue;
            } else if (i == 6) {
                if (s[5] == 1) {
                    score += 1;
                }
                continue;
            } else {
                if (s[i] == 1) {
                    score += 1;
                }
            }
        }
        h = Float.parseFloat(height.getText().toString());
        w = Float.parseFloat(weight.getText().toString());
        float bmi = w / (h * h);
        // Only a BMI of 26 or more adds a point; 1.70 m and 75 kg gives about 25.95, which adds
        // nothing.
        if (bmi >= 26) {
            score += 1;
        }
    }

    /**
     * Packs answers 0 to 2, height, weight and answers 3 to 5 into an eight-slot array, so s needs
     * six entries. It then weighs the yes answers and BMI and returns a level from 0 to 6.
     */
    public int riskofHypertension(int s[]) {
        h = Float.parseFloat(height.getText().toString());
        w = Float.parseFloat(weight.getText().toString());
        float a[] = new float[8];
        for (int i = 0; i < 8; i++) {
            if (i < 3) {
                a[i] = s[i];
            } else if (i == 3) {
                a[i] = h;
            } else if (i == 4) {
                a[i] = w;
            } else {
                a[i] = s[i - 2];
            }
        }

        double BMI;
        double risk = 0;
        int riskLevel = 0;

        // A zero height would make the BMI division meaningless, so the method returns -1 instead.
        if (a[3] == 0) {
            return -1;
        }

        BMI = a[4] / (a[3] * a[3]);

        // The first answer weighs 5 and every other factor weighs 10; the sum is then divided by
        // 18.
        if (a[0] == 1) {
            risk += 5;
        }
        if (a[1] == 1) {
            risk += 10;
        }
        if (a[2] == 1) {
            risk += 10;
        }
        if (BMI >= 24) {
            risk += 10;
        }
        if (a[5] == 1) {
            risk += 10;
        }
        if (a[6] == 1) {
            risk += 10;
        }
        if (a[7] == 1) {
            risk += 10;
        }

        risk = risk / 18;

        // A total of 0 matches no band and keeps level 0. A first answer of 1 plus a BMI of 24 or
        // more gives 15 / 18 ≈ 0.83, level 2; all seven factors give 65 / 18 ≈ 3.61, level 5.
        if (risk < 0) {
            riskLevel = 0;
        } else if (risk > 0 && risk < 0.5) {
            riskLevel = 1;
        } else if (risk >= 0.5 && risk < 0.9) {
            riskLevel = 2;
        } else if (risk >= 0.9 && risk < 1.1) {
            riskLevel = 3;
        } else if (risk >= 1.1 && risk < 2) {
            riskLevel = 4;
        } else if (risk >= 2 && risk < 5) {
            riskLevel = 5;
        } else if (risk >= 5) {
            riskLevel = 6;
        }
        return riskLevel;
    }

}
