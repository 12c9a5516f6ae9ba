/*
 * Lets the user rate an answered question with one to five stars and a written comment, then sends
 * both to the server. setupViews binds the views and attaches the adapter and listeners.
 * initialized reads the question id from the intent and fills the adapter with five star cells.
 * Tapping a star stores the score and redraws the stars and label. Submit checks the text and the
 * score before calling addCommentMain, and it closes the screen when the call succeeds.
 */
package com.renvitia.inticaremr.ui.activity.mine.question;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.adapter.EvaluateAdapter;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

    TextView title_tv;
    List<Integer> items;
    EvaluateAdapter adapter;
    TextView tv_evaluate;
    GridView main_evaluate;
    /**
     * Chosen rating from 1 to 5. It stays 0 until a star is tapped, and submit treats 0 as no
     * rating.
     */
    int commentScore;
    String questionId;
    EditText evaluate_edit;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    protected void setupViews() {
        title_tv=(TextView)getView(R.id.title_tv);
        title_tv.setText(R.string.title_question_evaluate_1);

        tv_evaluate=(TextView)getView(R.id.tv_evaluate);
        main_evaluate=(GridView)getView(R.id.main_evaluate);
        evaluate_edit=(EditText)getView(R.id.evaluate_edit);
        adapter=new EvaluateAdapter(mContext);
        main_evaluate.setAdapter(adapter);


        main_evaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at zero, so tapping the third star (position 2) gives a
                // score of 3. The adapter gets the same item list plus the score so it can redraw
                // the filled stars, which relies on items having been built in initialized.
                commentScore= position+1;
                adapter.setData(items,commentScore);
                String star=getResources().getString(R.string.title_question_evaluate_3);
                // Label is built as prefix string + score + suffix string, e.g. a score of 3 sits
                // between the two resource texts.
                star=star+commentScore+getResources().getString(R.string.title_question_evaluate_4);
                tv_evaluate.setText(star);

            }
        });


        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.evaluate_submit).setOnClickListener(this);
        getView(R.id.evaluate_null).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        questionId=getIntent().getStringExtra("questionId");
        items=new ArrayList<>();
        // Five entries, values 0 to 4, one per star cell. Their count is what limits a score to at
        // most 5.
        int t=5;
        for(int i=0;i<t;i++){
            items.add(i);
        }
        // Uses the adapter created in setupViews, so that method must have run before this one.
        adapter.setData(items);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_layout:
               finish();
                break;

            case R.id.evaluate_submit:
                // The empty comment is checked before the missing score, so when both are missing
                // only the comment prompt appears.
                if(TextUtils.isEmpty(evaluate_edit.getText().toString())){
                    Utils.showToast(mContext,R.string.title_question_evaluate_7,0);
                    return;
                } else if(commentScore==0){
                    Utils.showToast(mContext,R.string.title_question_evaluate_8,0);
                    return;
                }
                showLoadingDialog();
                // Sends the question id, the comment text and the 1 to 5 score. On success it
                // shows a toast and closes this screen.
                HttpUtils.getInstance().addCommentMain(new HttpCallBack<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult httpResult) {
                       Utils.showToast(mContext,R.string.title_question_end_3,0);
                        EvaluateActivity.this.finish();
                    }
                },questionId,evaluate_edit.getText().toString(),commentScore);
                break;
            case R.id.evaluate_null:
                finish();
                break;

        }
    }
}
