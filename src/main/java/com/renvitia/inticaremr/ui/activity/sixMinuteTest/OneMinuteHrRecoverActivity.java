/*
 * Runs the one-minute heart-rate recovery countdown that follows the exercise phase of a
 * six-minute test, then builds the result text and saves or uploads it. A background thread posts
 * a tick to handleMsg each second, while heart-rate and lead-off messages arrive on the same
 * handler and update the shown rate. When the countdown reaches zero, Bluetooth messages stop and
 * the rate and feedback go into the shared upload data in BeanDeliverBO. After that the code
 * either saves to the local database or uploads the ECG file and then the report. A partial wake
 * lock keeps the CPU awake between setupViews and onDestroy.
 */
package com.renvitia.inticaremr.ui.activity.sixMinuteTest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.datebase.DBUtil;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.FileEntyResult;

import retrofit2.Call;

/**
 * 类描述:一分钟心率恢复
 */

public class OneMinuteHrRecoverActivity extends BaseActivity {

    private Recipe recipe;
    private String[] tireds;
    String TAG = OneMinuteHrRecoverActivity.class.getSimpleName();

    private TextView oneminute_result, title_tv, oneminute_xinlv_tv, oneminute_time_tv;
    private TextView oneminute_first;
    /**
     * Last accepted heart rate, and the value judged when the countdown ends; it stays 0 if no
     * reading arrives.
     */
    private int oneMinuteHr;
    Typeface typeFace;

    /**
     * Seconds left in the countdown. The background thread decrements it and the UI tick reads it,
     * with no synchronisation between the two.
     */
    private long second;
    private SpeechUtil speechUtil;
    private boolean isDrawing = true;
    private PowerManager.WakeLock lock;

    /**
     * Re-armed by each heart-rate message and cleared after the lead-off warning is spoken, so the
     * warning repeats only after fresh heart-rate data.
     */
    private boolean flag = true;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_HEART_RATE:
                // 刷新心率
                int drawHr = (int) msg.obj;
                // Readings of 300 or more are dropped, so the display and result keep the previous
                // valid rate.
                if (drawHr < 300) {
                    oneMinuteHr = drawHr;
                    handler.sendEmptyMessage(ID.MSG_UPDATE_HR);
                }
                flag = true;
                oneminute_xinlv_tv.setText(oneMinuteHr + "");
                break;
            case ID.UPDATE_TIMER:
                try {
                    if (second > 0) {
                        // Pads single digits, so 7 seconds shows as "07".
                        if (second < 10) {
                            oneminute_time_tv.setText("0" + second);
                        } else {
                            oneminute_time_tv.setText(second + "");
                        }
                    } else {
                        oneminute_time_tv.setText("00");

                        // Clearing this ends the background tick loop.
                        isDrawing = false;
                        oneminute_result.setText(R.string.label_completmeasure);
                        oneminute_result.setTextColor(getResources().getColor(R.color.bg_action_bar));
                        String result = getResources().getString(R.string.text_result_5);
                        int maxHr = BeanDeliverBO.getInstance().getMaxHr();
                        // Recovery is the peak rate minus the rate now. For example, with maxHr
                        // 140 and oneMinuteHr 120 the drop is 20, which is above 12, so
                        // text_result_6 is used. A rate of 0, meaning no reading, always takes
                        // text_result_7.
                        if (oneMinuteHr > 0 && maxHr - oneMinuteHr > 12) {
                            result += oneMinuteHr + getResources().getString(R.string.text_result_6);
                        } else {
                            result += oneMinuteHr + getResources().getString(R.string.text_result_7);
                        }
                        // Stops device messages before saving, so no further heart-rate updates
                        // change the stored value.
                        BlueManager.instance().stopBlueMsg(false);
                        HiLog.i(TAG, "此次6分钟试验成功");
                        HiLog.i(TAG, "一分钟心率：" + result);
                        BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().setFeedback(result);
                        BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().setOneMinteHr(oneMinuteHr);

                        // Offline, the one-minute result is written onto the local record found by
                        // family id and test time, and the screen closes at once.
                        if (Utils.isNetworkConnected(OneMinuteHrRecoverActivity.this)) {
                            upLoad();
                        } else {
                            DBUtil.instance().updateSixRecordOneMinute(BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getFamilyId(), BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getTestTime(),result,oneMinuteHr);
                            finish();
                        }
                    }
                } catch (IllegalStateException e) {
                }


                break;
            case ID.MSG_DEVICE_DISCONNECTED:
                BlueManager.instance().stopBlueMsg(false);
                break;
            case ID.MSG_DROP:
                String btResult = (String) msg.obj;
                // Speaks only while no other speech is playing, and only for the lead-off text;
                // other drop messages are ignored.
                if (flag && !SpeechUtil.isSpeaking()) {
                    if (btResult.equals("导联脱落")) {
                        speechUtil.speaking(btResult);
                        flag = false;
                    }

                }
        }
    }

    @Override
    protected int getLayoutId() {
        Utils.setStatus(this);
        return R.layout.activity_oneminute;
    }


    @Override
    protected void setupViews() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Partial wake lock keeps the timer thread and device messages running with the screen
        // off; released in onDestroy.
        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "power:lock");
        lock.acquire();
        typeFace = Typeface.createFromAsset(getAssets(), "DINPro-Regular.otf");
        recipe = BeanDeliverBO.getInstance().getRecipe();
        tireds = getResources().getStringArray(R.array.tired_type);
        title_tv = getView(R.id.title_tv);
        title_tv.setText(R.string.title_oneminute);
        oneminute_time_tv = getView(R.id.oneminute_time_tv);
        oneminute_time_tv.setTypeface(typeFace);
        oneminute_result = getView(R.id.oneminute_result);
        oneminute_first = getView(R.id.oneminute_first);
        oneminute_xinlv_tv = getView(R.id.oneminute_xinlv_tv);
        oneminute_xinlv_tv.setTypeface(typeFace);
        String s = getResources().getString(R.string.text_oneminute);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(s);
        // Colours characters 29 to 31 of the instruction text and enlarges character 29. These
        // fixed offsets assume the length of the text_oneminute string.
        spanStr.setSpan(new ForegroundColorSpan(0xFF009DFF), 29, 32,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(58), 29, 30,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oneminute_first.setText(spanStr);
        getView(R.id.left_layout).setVisibility(View.GONE);

        // Counts from the stored sport end time in seconds, so time already spent getting here is
        // subtracted. For example, if the walk ended 15 seconds ago, second is 45. After more than
        // 60 seconds, second starts at zero or below, and the first tick finishes the measurement.
        second =  60 - (System.currentTimeMillis()/1000 - BeanDeliverBO.getInstance().getSportEndTime());
        HiLog.i(TAG,"SECOND:" + second);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The background loop posts an UPDATE_TIMER tick each second and decrements
                // second. It stops only when the UPDATE_TIMER case clears isDrawing at zero, so a
                // tick or two more may be posted after that.
                while (isDrawing) {
                    try {
                        handler.sendEmptyMessage(ID.UPDATE_TIMER);

                        second--;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void initialized() {
        speechUtil = new SpeechUtil();

        // Starts the Bluetooth message flow that stopBlueMsg ends when the countdown completes or
        // the device disconnects.
        BlueManager.instance().startBlueMsg();
    }

    /**
     * After a successful ECG upload, the file path and id are stored in the upload data and in the
     * local record. The onSuccess method then goes on to upload the report.
     */
    HttpCallBack<FileEntyResult> uploadFile = new HttpCallBack<FileEntyResult>() {
        @Override
        public void onSuccess(FileEntyResult result) {
            BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().setEcgFilePath(result.getData().getFilePath());
            BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().setEcgFileId(result.getData().getId());
            // Stores the uploaded file path and id on the local record, so a later retry can skip
            // the file upload.
            DBUtil.instance().updateSixRecord(BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getFamilyId(), BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getTestTime(),BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getEcgFilePath(), BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getEcgFileId());
            DBUtil.instance().updateSixRecord(BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getFamilyId(), BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getTestTime(),2, 1);
            HiLog.i(TAG, "心电文件上传成功");
            uploadReport();
        }

        @Override
        public void onFailure(Call<FileEntyResult> call, Throwable e) {
            // A failed ECG upload still lets the report go out, just without the file reference.
            super.onFailure(call, e);
            // 上传心电文件失败 继续上传报告
            uploadReport();
        }
    };
    private void upLoad() {
        showLoadingDialog(R.string.progress_uploading);
        // The ECG file is uploaded only when no path has been stored yet. The file callback then
        // chains to uploadReport, and with a path already present the report goes out directly.
        if(TextUtils.isEmpty(BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getEcgFilePath())){
            // 若检测到网络环境变为已连接
            if (Utils.isNetworkConnected(this)) {
                HttpUtils.getInstance().uploadHealthFile(uploadFile,BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getEcgLocationFile(), CacheManager.getString("FAMILY_ID", ""));
            }
        }else {
            uploadReport();
        }

    }

    private void uploadReport() {
        // 若检测到网络环境变为已连接
        if (Utils.isNetworkConnected(this)) {
            // Both outcomes finish the activity. Only success marks the local record, dismisses
            // the dialog and broadcasts a refresh, so after a failure the record keeps its local
            // state.
            HttpUtils.getInstance().upLoadSixTestResult(new HttpCallBack<HttpResult>() {
                @Override
                public void onSuccess(HttpResult result) {
                    DBUtil.instance().updateSixRecord(BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getFamilyId(), BeanDeliverBO.getInstance().getSixMinuteTestUploadBO().getTestTime(),1, 1);
                    dismissLoadingDialog();
                    try {
                        HiLog.i(TAG, "收到通知，发送刷新健康助手广播");
                        Intent intent = new Intent("com.renvitia.inticaremr.REFRSASH.MSG");
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        HiLog.i(TAG, " 发送刷新健康助手广播 异常");
                        e.printStackTrace();
                    }
                    finish();
                }

                @Override
                public void onFailure(Call<HttpResult> call, Throwable e) {
                    super.onFailure(call, e);
                    HiLog.e(TAG, " 上传报告失败");
                    finish();
                }
            }, BeanDeliverBO.getInstance().getSixMinuteTestUploadBO());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lock.release();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and shows a toast instead, so the countdown cannot be left until
        // the measurement ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
            Utils.showToast(mContext,R.string.text_sport_calcle, Toast.LENGTH_SHORT);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
