/*
 * Shows the family's questions to the doctor in two tabs, in progress and finished, loaded with
 * getQuestionList. Each time the screen starts, and on pull to refresh, the three lists are
 * cleared and getData fetches again. Its callback sorts each question by its finish flag into
 * items_end or items_ing, then shows the list for the current tab or the empty placeholder. The
 * tab handlers only swap colors, underline, placeholder and adapter data, using the lists already
 * held. They record the tab in the finish field, and the row click listener reads that field to
 * choose which list to index into.
 */
package com.renvitia.inticaremr.ui.activity.mine.question;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.MainQuestionBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.result.MainQuestionResult;
import com.renvitia.inticaremr.ui.activity.doctor.FirstQuestionActivity;
import com.renvitia.inticaremr.ui.adapter.QuestionAdapter;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionActivity extends BaseActivity implements View.OnClickListener {

    List<MainQuestionBO> items;
    /**
     * Questions whose finish flag is "T". items_ing holds all the others, and items holds every
     * question from the last response.
     */
    List<MainQuestionBO> items_end;
    List<MainQuestionBO> items_ing;
    RefreshSwipeMenuListView myquestion_list;
    QuestionAdapter adapter;
    private String familyId;

    TextView question_end_tv;
    TextView question_ing_tv;
    TextView question_end_line;
    TextView question_ing_line;
    RelativeLayout question_null;

    /**
     * Current tab: "T" for finished, "F" for in progress. The empty starting value falls into the
     * in-progress branch at every check, so that tab is the default.
     */
    String finish="";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myquestion;
    }

    @Override
    protected void setupViews() {
        question_null=(RelativeLayout)getView(R.id.question_null);
        myquestion_list=(RefreshSwipeMenuListView)getView(R.id.myquestion_list);
        adapter=new QuestionAdapter(mContext);
        myquestion_list.setAdapter(adapter);
        getView(R.id.left_layout).setOnClickListener(this);
        getView(R.id.to_ask_doctor).setOnClickListener(this);
        getView(R.id.question_ing).setOnClickListener(this);
        getView(R.id.question_end).setOnClickListener(this);
        question_ing_tv =(TextView)getView(R.id.question_ing_tv);
        question_ing_line =(TextView)getView(R.id.question_ing_line);
        question_end_tv =(TextView)getView(R.id.question_end_tv);
        question_end_line =(TextView)getView(R.id.question_end_line);
        myquestion_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext,QuestionDetailActivity.class);
                 // Position is reduced by one before indexing, so a click reported at position 1
                 // opens the first question of the selected tab's list.
                 if(finish.equals("T")){
                     intent.putExtra("questionId",items_end.get(position-1).getId());
                 } else {
                     intent.putExtra("questionId",items_ing.get(position-1).getId());
                 }
                startActivity(intent);
            }
        });

        myquestion_list.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The lists are cleared before fetching again because getData only appends.
                // Without this, every question would appear twice after a refresh.
                items.clear();
                items_end.clear();
                items_ing.clear();
               getData();
            }

            @Override
            public void onLoadMore() {
                // There is no paging, so loading more only ends the list's loading state.
                myquestion_list.complete();
            }
        });
    }

    @Override
    protected void initialized() {
        // onStart and the refresh listener clear these lists, so they must already exist by then.
        items=new ArrayList<>();
        items_end=new ArrayList<>();
        items_ing=new ArrayList<>();
        // Empty string when no family id is cached. The value is passed as is to the question
        // request.
        familyId= CacheManager.getString("FAMILY_ID","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_layout:
                finish();
                break;
            case R.id.to_ask_doctor:
                // Closes this screen after opening the new-question flow, so going back does not
                // return here.
                startActivity(FirstQuestionActivity.class);
                finish();
                break;
            case R.id.question_ing:
                question_ing_tv.setTextColor(getResources().getColor(R.color.update_version_color_text));
                question_ing_line.setVisibility(View.VISIBLE);
                question_end_tv.setTextColor(getResources().getColor(R.color.update_version_color_about));
                question_end_line.setVisibility(View.GONE);
                // Uses the lists from the last fetch; switching tabs sends no request. The
                // placeholder replaces the list whenever the chosen tab has no questions.
                if(items_ing.size()>0){
                    question_null.setVisibility(View.GONE);
                    myquestion_list.setVisibility(View.VISIBLE);
                } else{
                    question_null.setVisibility(View.VISIBLE);
                    myquestion_list.setVisibility(View.GONE);
                }
                adapter.setData(items_ing);
                finish="F";
                break;
            case R.id.question_end:
                question_end_tv.setTextColor(getResources().getColor(R.color.update_version_color_text));
                question_end_line.setVisibility(View.VISIBLE);
                question_ing_tv.setTextColor(getResources().getColor(R.color.update_version_color_about));
                question_ing_line.setVisibility(View.GONE);

                if(items_end.size()>0){
                    question_null.setVisibility(View.GONE);
                    myquestion_list.setVisibility(View.VISIBLE);
                } else{
                    question_null.setVisibility(View.VISIBLE);
                    myquestion_list.setVisibility(View.GONE);
                }
                adapter.setData(items_end);
                finish="T";
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        items.clear();
        items_end.clear();
        items_ing.clear();
        showLoadingDialog();
        getData();
    }
    /**
     * Appends to the three lists, so callers clear them first. The callback then shows the tab
     * named by finish.
     */
    public void getData(){
        HttpUtils.getInstance().getQuestionList(new HttpCallBack<MainQuestionResult>() {
            @Override
            public void onSuccess(MainQuestionResult mainQuestionResult) {
                items.addAll(mainQuestionResult.getData());
                // Each question goes to exactly one tab: finish "T" means finished, and any other
                // value means in progress.
                for(MainQuestionBO mainQuestionBO:mainQuestionResult.getData()){
                    if(mainQuestionBO.getFinish().equals("T")){
                        items_end.add(mainQuestionBO);
                    } else{
                        items_ing.add(mainQuestionBO);
                    }
                }
                if(finish.equals("T")){
                    // When the selected tab's list is empty, only the placeholder and list
                    // visibility change, and the adapter is not given new data.
                    if(items_end.size()>0){
                        question_null.setVisibility(View.GONE);
                        myquestion_list.setVisibility(View.VISIBLE);
                        adapter.setData(items_end);
                    } else{
                        question_null.setVisibility(View.VISIBLE);
                        myquestion_list.setVisibility(View.GONE);
                    }
                } else{
                    if(items_ing.size()>0){
                        question_null.setVisibility(View.GONE);
                        myquestion_list.setVisibility(View.VISIBLE);
                        adapter.setData(items_ing);
                    } else{
                        question_null.setVisibility(View.VISIBLE);
                        myquestion_list.setVisibility(View.GONE);
                    }
                }
                // Closes the loading dialog opened in onStart and ends the pull-to-refresh state.
                // Both calls run whether the fetch came from onStart or from a refresh.
                dismissLoadingDialog();
                myquestion_list.complete();
            }
        },familyId,"");
    }
}
