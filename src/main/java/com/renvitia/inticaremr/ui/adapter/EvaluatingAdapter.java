/*
 * Shows a questionnaire in which each question is a title above a group of radio buttons, one per
 * answer string. The answer chosen for a question is stored two ways, both 1-based with 0 meaning
 * none: on the ProblemBO through setChecked, and in the selected array that is handed to the
 * SubmitCallback after every change. setData sizes that array to the new list, and
 * setSubmitCallback must be called before the user picks an answer.
 */
package com.renvitia.inticaremr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.ProblemBO;

import java.util.List;

/**
 *evaluating列表
 */

public class EvaluatingAdapter extends CommandAdapter<ProblemBO> {
    private int type=-1;
    /**
     * 1-based answer index per question, rebuilt empty on each setData, so it holds only the
     * answers chosen since the last data load.
     */
    private int[] selected;
    private SubmitCallback callback;
    public EvaluatingAdapter(Context context) {
        super(context);
    }
    public void setData(List<ProblemBO> items, int type){
        super.setData(items);
        this.type = type;
        selected = null;
        // The array length matches the list size; a list that later grows beyond it would make
        // selected[position] go out of range.
        selected = new int[items.size()];
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view= inflater.inflate(R.layout.listitem_evaluating,null);
        ViewHolder holder=new ViewHolder(view);
        view.setTag(holder);
        holder.title.setText(items.get(position).getTitle());
        // Clears any buttons before adding the answers, so a reused group never shows the previous
        // question's options.
        holder.answers.removeAllViews();
        for(String s:items.get(position).getAnswer()){
//            通过xml布局，创建RadioButton添加设置
            RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_radiobutton, null);
            rb.setText(s);
            holder.answers.addView(rb, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // getChecked is 1-based, so a value of 2 selects the child at index 1; 0 leaves every
        // button unchecked.
        if(items.get(position).getChecked()>0){
            ((RadioButton)holder.answers.getChildAt(items.get(position).getChecked()-1)).setChecked(true);
        }
        // The listener is attached only after the saved answer has been restored, so that restore
        // does not fire the callback or overwrite selected.
        holder.answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's child index plus one is written to both the item and the
                // array; for example, choosing the third answer stores 3.
                items.get(position).setChecked(group.indexOfChild(group.findViewById(checkedId))+1);
                selected[position] = group.indexOfChild(group.findViewById(checkedId)) + 1;
                callback.getAnswer(selected);

            }
        });
        return view;
    }
    public void setSubmitCallback(SubmitCallback callback){
        this.callback=callback;
    }
    public interface SubmitCallback{
        public abstract void getAnswer(int[] selected);
    }
    static class ViewHolder{
        TextView title;
        RadioGroup answers;

        public ViewHolder(View itemView) {
            this.title=(TextView) itemView.findViewById(R.id.problem_title);
            this.answers=(RadioGroup) itemView.findViewById(R.id.problem_answer);
        }
    }
}
