/*
 * Receives JPush broadcasts and dispatches on the action string. A received notification is
 * rebroadcast to refresh the in-app message screen, an opened one starts a screen chosen from its
 * JSON extra, and a connection change may start UploadUtil.uploadFile; other actions are only
 * logged.
 */
package com.renvitia.inticaremr.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.UploadUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.mine.question.QuestionDetailActivity;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = MyReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			HiLog.i(TAG, "JPush用户注册成功");
		}else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			HiLog.i(TAG, "接受到推送下来的自定义消息");
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			HiLog.i(TAG, "接受到推送下来的通知");
			receivingNotification(context,intent.getExtras());
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			HiLog.i(TAG, "用户点击打开了通知");
			openNotification(context, intent);
		}else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())){
			HiLog.i(TAG, "网络连接状态改变");
			// Mobile data alone is enough, while Wi-Fi must also pass Utils.isNetworkOnline before
			// the upload starts.
			if(Utils.isMobileConnected(context)||(Utils.isWifiConnected(context)&&Utils.isNetworkOnline())){
				UploadUtil.uploadFile();
			}
		}else{
			HiLog.i(TAG, "未知的推送消息:"+intent.getAction());
		}
	}

	// 接受通知
	private void receivingNotification(Context context,Bundle bundle){
		if (bundle == null) {
			HiLog.e(TAG, "接受通知时，bundle为空异常");
			return;
		}
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		String message = bundle.getString("cn.jpush.android.ALERT");
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		HiLog.i(TAG,  " Title : " + title + "   Message : " + message + "   Extras : " + extras);
		try {
			// 收到通知，发消息更新健康助手消息界面
			Log.i(TAG, "收到通知，发消息更新健康助手消息界面 extras:" + extras);
			// The raw EXTRA string is forwarded unparsed as pushType, so listeners for this action
			// must parse it themselves.
			Intent broadcastIntent = new Intent("com.renvitia.inticaremr.REFRSASH.MSG");
			broadcastIntent.putExtra("pushType", extras);
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打开通知，跳转页面
	private void openNotification(Context context, Intent intent){
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			HiLog.e(TAG, "打开通知时，bundle为空异常");
			return;
		}
		String content = bundle.getString("cn.jpush.android.EXTRA");
		// A null or empty extra cannot be parsed, so no screen is opened.
		if(TextUtils.isEmpty(content)){
			HiLog.e(TAG, "打开通知时，通知内容为空异常!");
			return;
		}
		String pushId;
		try {
			// Invalid JSON ends the method; optString yields an empty string for a missing key,
			// which the emptiness checks below treat as absent.
			JSONObject jsonObject = new JSONObject(content);
			pushId = jsonObject.optString("pushId");
			// content now holds the doctorSix field rather than the raw extra.
			content = jsonObject.optString("doctorSix");
		} catch (Exception e) {
			Log.e(TAG, "打开通知时转换JSON失败：" + content, e);
			return;
		}

		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			HiLog.i(TAG, "用户点击打开了通知:" + pushId + ",doctorSix:" + content);
			// A non-empty pushId wins and opens the question detail as questionId; otherwise a
			// non-empty doctorSix opens the main activity on fragment 1, and if both are empty
			// nothing starts.
			if (!TextUtils.isEmpty(pushId)) {
				Intent intent2 = new Intent(context, QuestionDetailActivity.class);
				intent2.putExtra("questionId", pushId);
				// Starting an activity from a receiver's context, which is not an Activity,
				// requires FLAG_ACTIVITY_NEW_TASK.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);

			} else if (!TextUtils.isEmpty(content)) {
				Intent intent2 = new Intent(context, InticareMActivity.class);
				HiLog.i(TAG, "跳转到健康助手");
				intent2.putExtra("fragmentId", 1);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			}
		}
	}
	
}
