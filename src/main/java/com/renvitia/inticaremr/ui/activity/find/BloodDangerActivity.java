/*
 * Runs a three-question risk questionnaire and turns the answers into a score from 0 to 3 that is
 * sent to ScoreActivity. A radio group sets the grade answer_1 as the 1-based index of the checked
 * option. Two groups of check boxes feed running counts answer_2 and answer_3 through
 * onCheckedChanged. Tapping the right layout refuses to continue until a grade is chosen, then
 * calls getScore and starts ScoreActivity with the result. The left layout closes the screen.
 */
package com.renvitia.inticaremr.ui.activity.find;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.util.Utils;

public class BloodDangerActivity extends BaseActivity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{

	TextView title_tv;
	TextView right_tv;

	/**
	 * 1-based index of the checked child of blood_answers_1; 0 means nothing has been chosen yet,
	 * which blocks submission.
	 */
	int answer_1;
	RadioGroup blood_answers_1;

	/**
	 * Number of currently checked boxes among the ten problem_danger_answer_2_* boxes.
	 */
	int answer_2;
	CheckBox problem_danger_answer_2_1;
	CheckBox problem_danger_answer_2_2;
	CheckBox problem_danger_answer_2_3;
	CheckBox problem_danger_answer_2_4;
	CheckBox problem_danger_answer_2_5;
	CheckBox problem_danger_answer_2_6;
	CheckBox problem_danger_answer_2_7;
	CheckBox problem_danger_answer_2_8;
	CheckBox problem_danger_answer_2_9;
	CheckBox problem_danger_answer_2_10;

	/**
	 * Number of currently checked boxes among the six problem_danger_answer_3_* boxes; any value
	 * above 0 forces the top score of 3.
	 */
	int answer_3;
	CheckBox problem_danger_answer_3_1;
	CheckBox problem_danger_answer_3_2;
	CheckBox problem_danger_answer_3_3;
	CheckBox problem_danger_answer_3_4;
	CheckBox problem_danger_answer_3_5;
	CheckBox problem_danger_answer_3_6;

	/**
	 * Result of the last getScore call, always 0, 1, 2 or 3.
	 */
	int score;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_blooddanger;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void setupViews() {
		title_tv = (TextView) getView(R.id.title_tv);
		title_tv.setText(R.string.type_gaoxueyadanger);

		right_tv = (TextView) getView(R.id.right_tv);
		right_tv.setText(R.string.submit_text);

		blood_answers_1 = (RadioGroup) getView(R.id.blood_answers_1);

		getView(R.id.left_layout).setOnClickListener(this);
		getView(R.id.right_layout).setOnClickListener(this);

		problem_danger_answer_2_1 = (CheckBox) getView(R.id.problem_danger_answer_2_1);
		problem_danger_answer_2_2 = (CheckBox) getView(R.id.problem_danger_answer_2_2);
		problem_danger_answer_2_3 = (CheckBox) getView(R.id.problem_danger_answer_2_3);
		problem_danger_answer_2_4 = (CheckBox) getView(R.id.problem_danger_answer_2_4);
		problem_danger_answer_2_5 = (CheckBox) getView(R.id.problem_danger_answer_2_5);
		problem_danger_answer_2_6 = (CheckBox) getView(R.id.problem_danger_answer_2_6);
		problem_danger_answer_2_7 = (CheckBox) getView(R.id.problem_danger_answer_2_7);
		problem_danger_answer_2_8 = (CheckBox) getView(R.id.problem_danger_answer_2_8);
		problem_danger_answer_2_9 = (CheckBox) getView(R.id.problem_danger_answer_2_9);
		problem_danger_answer_2_10 = (CheckBox) getView(R.id.problem_danger_answer_2_10);

		problem_danger_answer_3_1 = (CheckBox) getView(R.id.problem_danger_answer_3_1);
		problem_danger_answer_3_2 = (CheckBox) getView(R.id.problem_danger_answer_3_2);
		problem_danger_answer_3_3 = (CheckBox) getView(R.id.problem_danger_answer_3_3);
		problem_danger_answer_3_4 = (CheckBox) getView(R.id.problem_danger_answer_3_4);
		problem_danger_answer_3_5 = (CheckBox) getView(R.id.problem_danger_answer_3_5);
		problem_danger_answer_3_6 = (CheckBox) getView(R.id.problem_danger_answer_3_6);

		// All sixteen boxes report to this activity, whose onCheckedChanged tells the two groups
		// apart by view id.
		problem_danger_answer_2_1.setOnCheckedChangeListener(this);
		problem_danger_answer_2_2.setOnCheckedChangeListener(this);
		problem_danger_answer_2_3.setOnCheckedChangeListener(this);
		problem_danger_answer_2_4.setOnCheckedChangeListener(this);
		problem_danger_answer_2_5.setOnCheckedChangeListener(this);
		problem_danger_answer_2_6.setOnCheckedChangeListener(this);
		problem_danger_answer_2_7.setOnCheckedChangeListener(this);
		problem_danger_answer_2_8.setOnCheckedChangeListener(this);
		problem_danger_answer_2_9.setOnCheckedChangeListener(this);
		problem_danger_answer_2_10.setOnCheckedChangeListener(this);
		problem_danger_answer_3_1.setOnCheckedChangeListener(this);
		problem_danger_answer_3_2.setOnCheckedChangeListener(this);
		problem_danger_answer_3_3.setOnCheckedChangeListener(this);
		problem_danger_answer_3_4.setOnCheckedChangeListener(this);
		problem_danger_answer_3_5.setOnCheckedChangeListener(this);
		problem_danger_answer_3_6.setOnCheckedChangeListener(this);

		blood_answers_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The child's position, not its view id, becomes the answer, so reordering the
				// options in the layout changes the grade. If no child matches, the previous
				// answer stays.
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						answer_1 = i+1;
						break;
					}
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
				// Without a grade, a toast asks for one and no score is computed or sent.
				if (answer_1 == 0) {
					Utils.showToast(mContext, "请选择您的高血压等级再提交", Toast.LENGTH_SHORT);
					break;
				} else {
					getScore();
					Log.e("main","score1:"+score);
					Intent intent = new Intent(BloodDangerActivity.this, ScoreActivity.class);
					intent.putExtra("score", score);
					// Passes the fixed type code 0x132 alongside the score for ScoreActivity to
					// read.
					intent.putExtra("type", 0x132);
					startActivity(intent);
				}
				break;
		}

	}

    //另一种监听方法
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle adds or removes one from its group's counter. The counters equal the checked
		// counts only if the boxes start unchecked and every change passes through this listener.
		switch (buttonView.getId()) {
			case R.id.problem_danger_answer_2_1:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_2:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_3:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_4:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_5:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_6:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_7:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_8:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_9:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_2_10:
				if(isChecked){
					answer_2=answer_2+1;
				}else{
					answer_2=answer_2-1;
				}
				break;
			case R.id.problem_danger_answer_3_1:
				if(isChecked){
					answer_3=answer_3+1;
				}else{
					answer_3=answer_3-1;
				}
				break;
			case R.id.problem_danger_answer_3_2:
				if(isChecked){
					answer_3=answer_3+1;
				}else{
					answer_3=answer_3-1;
				}
				break;
			case R.id.problem_danger_answer_3_3:
				if(isChecked){
					answer_3=answer_3+1;
				}else{
					answer_3=answer_3-1;
				}
				break;
			case R.id.problem_danger_answer_3_4:
				if(isChecked){
					answer_3=answer_3+1;
				}else{
					answer_3=answer_3-1;
				}
				break;
			case R.id.problem_danger_answer_3_5:
				if(isChecked){
					answer_3=answer_3+1;
				}else{
					answer_3=answer_3-1;
				}
				break;
			case R.id.problem_danger_answer_3_6:
				if(isChecked){
					answer_3=answer_3+1;
				}else{
					answer_3=answer_3-1;
				}
				break;
		}
	}

	/**
	 * Recomputes score from scratch. Grade 1: one or two group-2 boxes give 1, three or more give
	 * 2, none gives 0. Grade 2: up to two boxes give 1, three or more give 2. Grade 3: no boxes
	 * give 2, any give 3. In every grade a checked group-3 box raises the score to 3, and a grade
	 * outside 1 to 3 leaves 0. Example: grade 1 with two group-2 boxes and none in group 3 gives
	 * 1; checking one group-3 box makes it 3.
	 */
	public void getScore(){
		score=0;
		Log.e("main","score2:"+score);
		if (answer_1 == 1) {
			if (answer_2 > 0&&answer_2<=2) {
				score = 1;
				Log.e("main","score3:"+score);
			} else if (answer_2 >= 3) {
				score = 2;
				Log.e("main","score4:"+score);
			}
			if (answer_3 > 0) {
				score = 3;
			}
		} else if(answer_1==2){
			if (answer_2 <= 2) {
				score = 1;
				Log.e("main","score5:"+score);
			} else if (answer_2 >= 3) {
				score = 2;
				Log.e("main","score6:"+score);
			}
			if (answer_3 > 0) {
				score = 3;
			}
		}else if(answer_1==3){
			// Grade 3 never scores below 2, even with no group-2 boxes checked.
			if(answer_2==0){
				score=2;
			}else {
				score=3;
			}
			if (answer_3 > 0) {
				score = 3;
			}
			Log.e("main","score7:"+score);
		}
		Log.e("main","score8:"+score);
	}
}
