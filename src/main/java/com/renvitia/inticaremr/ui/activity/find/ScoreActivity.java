/*
 * Shows the result of one health questionnaire, picked by the integer "type" extra, and reads the
 * "score", "ICVD" and "age" extras that feed the result text. setupViews stores those extras and
 * binds the views, and initialized depends on them already being set, so it must run after
 * setupViews. initialized then chooses a localized result string for the type and writes it to
 * score_tv. For type 1 it also fills a grade circle with its own colours and posts the grade and
 * text to the server through addData.
 */
package com.renvitia.inticaremr.ui.activity.find;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.SmokeBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;

public class ScoreActivity extends BaseActivity implements OnClickListener {
	TextView title_tv,score_tv,smoking_score,score_circle,smoking_lable;
	/**
	 * type chooses the branch in initialized; a missing extra gives -1, which falls to the default
	 * branch and leaves the result empty. A missing score is also -1.
	 */
	int type,score;
	/**
	 * ICVD defaults to 0 when the extra is absent and is only shown for type 301.
	 */
	double ICVD;
	Intent intent;
	/**
	 * A missing "age" extra leaves this null, and string concatenation then puts the text "null"
	 * into the type 305 result.
	 */
	String bloodAge;
	LinearLayout other_layout,smoking_layout;
	@Override
	protected void setupViews() {
		intent=getIntent();
		type=intent.getIntExtra("type", -1);
		score=intent.getIntExtra("score", -1);
		ICVD=intent.getDoubleExtra("ICVD", 0);
		bloodAge=intent.getStringExtra("age");
		title_tv=getView(R.id.title);
		score_tv=getView(R.id.score);
		smoking_score=getView(R.id.smoling_score);
		score_circle=getView(R.id.score_circle);
		smoking_lable=getView(R.id.smoking_lable);
		smoking_layout=getView(R.id.smoking_layout);
		other_layout=getView(R.id.other_layout);
		getView(R.id.left_layout).setOnClickListener(this);
	}

	@Override
	protected void initialized() {
		// Every case overwrites text from string resources; the single setText after the switch
		// shows it, so a type with no case shows an empty result.
		String text="";
		switch (type) {
		case 1:
			title_tv.setText(R.string.label_smoking);
			other_layout.setVisibility(View.GONE);
			// Only type 1 swaps in the smoking layout; all other types keep the visibility set by
			// the layout file.
			smoking_layout.setVisibility(View.VISIBLE);
			//吸烟
			if(score<=2){
				text=getResources().getString(R.string.problem_jieyan_result_1);
				score_circle.setText(getResources().getString(R.string.smoking_grade_1));
				score_circle.setBackgroundResource(R.mipmap.circle_bg_3);
				score_circle.setTextColor(getResources().getColor(R.color.pingce_text_score_3));
				smoking_lable.setTextColor(getResources().getColor(R.color.pingce_text_score_3));
			}
			else if(score<=4){
				text=getResources().getString(R.string.problem_jieyan_result_2);
				score_circle.setText(getResources().getString(R.string.smoking_grade_2));
				score_circle.setBackgroundResource(R.mipmap.circle_bg_3);
				score_circle.setTextColor(getResources().getColor(R.color.pingce_text_score_3));
				smoking_lable.setTextColor(getResources().getColor(R.color.pingce_text_score_3));
			}
			else if(score==5){
				text=getResources().getString(R.string.problem_jieyan_result_3);
				score_circle.setText(getResources().getString(R.string.smoking_grade_3));
				score_circle.setBackgroundResource(R.mipmap.circle_bg_2);
				score_circle.setTextColor(getResources().getColor(R.color.pingce_text_score_2));
				smoking_lable.setTextColor(getResources().getColor(R.color.pingce_text_score_2));
			}
			else if(score<=7){
				text=getResources().getString(R.string.problem_jieyan_result_4);
				score_circle.setText(getResources().getString(R.string.smoking_grade_4));
				// The 6 to 10 bands change only the background, so the circle and label text
				// colours stay as the layout defines them.
				score_circle.setBackgroundResource(R.mipmap.circle_bg);
			}
			else if(score<=10){
				text=getResources().getString(R.string.problem_jieyan_result_5);
				score_circle.setText(getResources().getString(R.string.smoking_grade_5));
				score_circle.setBackgroundResource(R.mipmap.circle_bg);
			}
			smoking_score.setText("评测结果表明:"+text);
			// Sends the grade label just set on the circle plus the result text; only type 1
			// reports to the server.
			addData(score_circle.getText().toString(), text);
			break;
		case 1001:
		case 1002:
			title_tv.setText(R.string.label_xinli);
			//心理
			if(score<5){

				text=getResources().getString(R.string.problem_xinli_result_1);
			}else if (score>9 && score<=19) {
				text=getResources().getString(R.string.problem_xinli_result_3);
			}else if (score>=5 && score<=9) {
				text=getResources().getString(R.string.problem_xinli_result_2);
			}else if (score>=20) {
				text=getResources().getString(R.string.problem_xinli_result_4);
			}
			break;
		case 301:
			title_tv.setText(R.string.label_danger_1);
			//缺血性脑卒中
			String riskPrefix=getResources().getString(R.string.problem_quexuexing_result_1);
			String riskSuffix=getResources().getString(R.string.problem_quexuexing_result_2);
			// ICVD is appended with Java's default double formatting, so 7.5 shows as "7.5" and a
			// missing value shows as "0.0".
			text=riskPrefix+ICVD+riskSuffix;
			break;
		case 302:
			title_tv.setText(R.string.type_zhongfeng);
			//中风
			if(score==1||score==0){
				text=getResources().getString(R.string.problem_zhongfeng_result_2);
			}else if(score==2){
				text=getResources().getString(R.string.problem_zhongfeng_result_3);
			}else{
				text=getResources().getString(R.string.problem_zhongfeng_result_1);
			}

			break;
		case 303:
			title_tv.setText(R.string.type_tangniaobing);
			//糖尿病
			if(score<10){
				text=getResources().getString(R.string.problem_tangniaobing_result_1);
			}else if(score>=25){
				text=getResources().getString(R.string.problem_tangniaobing_result_3);
			}else{
				text=getResources().getString(R.string.problem_tangniaobing_result_2);
			}
			break;
		case 304:
			title_tv.setText(R.string.type_gaoxueyahuanbing);
			//高血压患病
			if(score==0){
				text=getResources().getString(R.string.problem_gaoxueyahuanbing_result_1);
			}else if(score==1){
				text=getResources().getString(R.string.problem_gaoxueyahuanbing_result_2);
			}else if(score==2){
				text=getResources().getString(R.string.problem_gaoxueyahuanbing_result_3);
			}else if(score==3){
				text=getResources().getString(R.string.problem_gaoxueyahuanbing_result_4);
			}else if(score==4){
				text=getResources().getString(R.string.problem_gaoxueyahuanbing_result_5);
			}else if(score==5){
				text=getResources().getString(R.string.problem_gaoxueyahuanbing_result_6);
			}else{
				text=getResources().getString(R.string.problem_gaoxueyahuanbing_result_7);
			}
			break;
		case 305:
			title_tv.setText(R.string.type_xueguanage);
			//血管年龄
			String agePrefix=getResources().getString(R.string.problem_xueguanage_result_1);
			String ageUnit=getResources().getString(R.string.unit_age);
			text=agePrefix+bloodAge+ageUnit;
			break;
		case 306:
			title_tv.setText(R.string.type_gaoxueyadanger);
			//高血压危险
			if(score==0){
				text=getResources().getString(R.string.problem_gaoxueyadanger_result_1);
			}else if(score==1){
				text=getResources().getString(R.string.problem_gaoxueyadanger_result_2);
			}else if(score==2){
				text=getResources().getString(R.string.problem_gaoxueyadanger_result_3);
			}else{
				text=getResources().getString(R.string.problem_gaoxueyadanger_result_4);
			}
			break;
		default:
			break;
		}

		score_tv.setText(text);
	}

	@Override
	public void onClick(View v){//点击左上角返回
		// Bound only to the top-left back area in setupViews.
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_score;
	}

	/**
	 * Builds a SmokeBO from the cached FAMILY_ID (an empty string if none is cached), the grade
	 * and the text. The onSuccess callback is empty, so the server reply never changes the screen.
	 */
	private void addData(String rely_level,String content){
		SmokeBO bo = new SmokeBO();
		bo.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
		bo.setRelyLevel(rely_level);
		bo.setContent(content);
		HttpUtils.getInstance().addSmoking(new HttpCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
			}
		}, bo);
	}
}
