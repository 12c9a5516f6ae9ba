/*
 * Runs one monitored exercise session. It shows a series of fragments in one container, turns
 * messages from the Bluetooth device handler into fragment UI updates and callbacks, and builds a
 * SportBO record for the session. initialized creates the record with a random id and passes that
 * id to BlueManager, toStartMeasure starts the device message stream, and the fragments move the
 * session forward through the sportEndFor methods. afterStopMeasureData merges the device's health
 * record into sportEnty, then either uploads the ECG file and the record or saves the record
 * locally. Every path then opens TestResultActivity with the record as JSON.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.FileBO;
import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.bean.SportDB;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.DButils;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.SpeechUtil;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.ElectrocardioAddResult;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.google.gson.Gson;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SportingActivity extends BaseActivity {
    public final String TAG = SportingActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private SportFirstFragment firstFragment;
    private SportSecondFragment secondFragment;
    private SportThirdFragment thirdFragment;
    private SportForthFragment forthFragment;

    /**
     * True while device messages are expected. It stops toStartMeasure from starting the stream
     * twice, and the disconnect branch runs only while it is set.
     */
    boolean measureFlag = false;
    /**
     * While false, onKeyDown swallows the back key and shows a toast instead.
     */
    boolean canBack = false;
    /**
     * Which fragment is showing, from 1 to 4. A disconnect signals noise to the callback only on
     * page 1.
     */
    private int page = 1;


    public SportBO sportEnty;
    private Gson gson;
    public int stepCount;
    /**
     * Set only when the device disconnects on page 1. When set, it replaces the health record's
     * end time in afterStopMeasureData.
     */
    private String endTime;
    /**
     * When false, finishing the third page ends the session directly instead of showing the fourth
     * fragment.
     */
    boolean canGoFouth = true;
    private SpeechUtil speechUtil;
    /**
     * Registered by a fragment through setBLUvalueCallback and null until then, so every use
     * checks it first.
     */
    private BLUvalueCallback callback;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_DISEASE_SOME:


                HiLog.i(TAG, "ID.MSG_DISEASE_SOME:" + msg.obj + ",callback == null:" + (callback == null));
                if (callback != null) {
                    // msg.obj is unboxed as an Integer holding the disease count.
                    callback.getDiseaseNum((Integer) msg.obj);
                }
                break;
            case ID.MSG_DEVICE_DISCONNECTED: // device disconnected
                // Only the first disconnect during a measurement resets the gauge. Later ones are
                // ignored until toStartMeasure sets the flag again.
                if (measureFlag) {
                    measureFlag = false;
                    Utils.showToast(this, R.string.ecg_connect_tip_disconnected, 0);
                    firstFragment.tv_hr_value.setText("0");
                    firstFragment.sporting_left.setProgress(0);
                    firstFragment.sporting_left.setMax(0);
                    firstFragment.sporting_left.complete();
                    if (callback != null && page == 1) {
                        endTime = Utils.getCurrentTime2();
                        callback.getNoiseFlag();
                    }
                }
                break;
            case ID.MSG_DROP: // device error message
                // A blank error text is ignored and leaves the gauge untouched.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    Utils.showToast(this, msg.obj.toString(), 0);

                    firstFragment.sporting_left.setProgress(0);
                    firstFragment.sporting_left.setMax(1);
                    firstFragment.sporting_left.complete();
                    firstFragment.tv_hr_value.setText("0");
                }
                break;
            case ID.MSG_HEART_RATE: // current heart rate
                int currentHR = (int) msg.obj;
                if (callback != null) {
                    // The interface parameter named mid receives the average heart rate.
                    callback.getValue(currentHR, BlueManager.instance().getHealthRecord().getMaxHr(),
                            BlueManager.instance().getHealthRecord().getAverageHr());
                }
                break;
            case ID.MSG_STEP: // step count
                // Only stored for later reads by other code; nothing is displayed here.
                stepCount = (int) msg.obj;
                break;
            case ID.MSG_MARK_FAIL:
                Utils.showToast(this, "不支持标记心电", 0);
                // The phrase is spoken only when nothing else is being spoken, so announcements do
                // not overlap.
                if (!SpeechUtil.isSpeaking()) {
                    speechUtil.speaking("不支持标记心电");
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport;
    }

    @Override
    protected void setupViews() {
        // The type extra, 0 when absent, becomes the first fragment's tag.
        int type = getIntent().getIntExtra("type", 0);
        speechUtil = new SpeechUtil();
        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // All four fragments are created once here and reused by goToPage.
        firstFragment = new SportFirstFragment();
        secondFragment = new SportSecondFragment();
        thirdFragment = new SportThirdFragment();
        forthFragment = new SportForthFragment();
        transaction.replace(R.id.fragment_content, firstFragment, String.valueOf(type));
        transaction.commit();
    }

    private void goToPage(BaseFragment baseFragment, String str) {
        // A committed transaction cannot be reused, so each page change begins a new one.
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, baseFragment, str);
        transaction.commit();

    }

    public void sportEndForFirst(String str) {
        page = 2;
        goToPage(secondFragment, str);

    }

    public void sportEndForSecond(String str) {
        page = 3;
        goToPage(thirdFragment, str);

    }

    public void sportEndForThird(String str) {
        if (canGoFouth) {
            page = 4;
            goToPage(forthFragment, str);
        } else {
            // str must hold an integer, which initRemind uses to choose the result text. A
            // non-numeric value makes parseInt throw.
            initRemind(Integer.parseInt(str));
            afterStopMeasureData();
        }

    }

    @Override
    protected void initialized() {
        gson = new Gson();
        sportEnty = new SportBO();
        // A UUID without hyphens is 32 hex characters. The same id goes to BlueManager and to the
        // record, so disease segments are tied to this session.
        String id = UUID.randomUUID().toString().replace("-", "");
        BlueManager.instance().setNeedDiseaseSegments(true, id);
        sportEnty.setId(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !canBack) {
            Utils.showToast(mContext, R.string.text_sport_calcle, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void toStartMeasure() {
        if (measureFlag) return;
        BlueManager.instance().startBlueMsg();
        measureFlag = true;
    }

    /**
     * Chooses the doctor suggestion from the reach and duration strings, both compared against
     * minutes times 60. For example, a recipe duration of 30 gives a standard of 1260. Reach of at
     * least 1260 with a duration of at least 1800 gives result_0 for type 0 or result_8 for type
     * 1. Reach of at least 1260 with a shorter duration gives result_1. Reach below 1260 gives
     * result_3. Any other type leaves the suggestion unchanged.
     */
    private void initRemind(int type) {
        Recipe recipe = BeanDeliverBO.getInstance().getRecipe();
        // The cast truncates before the multiplication. For example, a duration of 25 gives 17.5,
        // truncated to 17, so the standard is 1020.
        int standard = ((int) (recipe.getDuration() * 0.7)) * 60;
        if (Integer.parseInt(sportEnty.getReach()) >= standard) {
            if (Integer.parseInt(sportEnty.getDurationTime()) >= recipe.getDuration() * 60) {
                if (type == 0) {
                    sportEnty.setDoctorSuggestion(getResources().getString(R.string.text_result_0));
                } else if (type == 1) {
                    sportEnty.setDoctorSuggestion(getResources().getString(R.string.text_result_8));
                }
            } else {
                sportEnty.setDoctorSuggestion(getResources().getString(R.string.text_result_1));
            }
        } else if (Integer.parseInt(sportEnty.getReach()) < standard) {
            sportEnty.setDoctorSuggestion(getResources().getString(R.string.text_result_3));
        }
    }

    public void afterStopMeasureData() {
        ElectrocardioBO result = BlueManager.instance().getHealthRecord();
        // Profile fields come from the cache, with defaults when absent.
        sportEnty.setFamilyId(CacheManager.getString("FAMILY_ID", ""));
        sportEnty.setBirthday(CacheManager.getString("BIRTH", ""));
        sportEnty.setHeight(CacheManager.getString("HEIGHT", "0"));
        sportEnty.setWeight(CacheManager.getString("WEIGHT", "0"));
        sportEnty.setSex(CacheManager.getString("SEX", "M"));
        sportEnty.setEcgDisease(result.getEcgDisease());
        sportEnty.setCardiarCount(result.getCardiarCount());
        sportEnty.setLocationFile(result.getLocationFile());
        if (endTime != null) sportEnty.setEndTime(endTime);
        else sportEnty.setEndTime(result.getEndTime());
        sportEnty.setMaxHr(result.getMaxHr());
        sportEnty.setMinHr(result.getMinHr());
        sportEnty.setMacAddr(result.getMacAddr());
        sportEnty.setHeartRateValues(result.getHeartRateValues());

        // The && binds tighter than ||, so this reads as: mobile data, or Wi-Fi that is online.
        if (Utils.isMobileConnected(mContext) || Utils.isWifiConnected(mContext) && Utils.isNetworkOnline()) {
            showLoadingDialog(R.string.progress_uploading);
            // The outcome arrives in uploadFile, which either continues to uploadData or falls
            // back to a local save.
            HttpUtils.getInstance().uploadHealthFile(uploadFile, result.getLocationFile(), CacheManager.getString("FAMILY_ID", ""));
        } else {
            // Offline, the record is saved locally and the result screen opens at once.
            seaveFile();
            launchActivity();
        }
    }

    /**
     * Runs the database insert on a new thread, with the current milliseconds as the row id.
     * sportEnty is serialized when the thread runs, not when this method is called.
     */
    private void seaveFile() {
        new Thread(() -> {
            SportDB db = new SportDB();
            db.setId(System.currentTimeMillis());
            db.setSportContent(gson.toJson(sportEnty));
            DButils.getInstance().insertSport(db);
        }).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destruction, the content is swapped for an empty layout.
        setContentView(R.layout.layout_null);
    }

    /**
     * A body code of 0 counts as success: the file path and id returned by the server are stored
     * on the record before it is posted. A failed HTTP status, any other code, or a network
     * failure falls back to keepAndShowResult.
     */
    Callback<FileEntyResult> uploadFile = new Callback<FileEntyResult>() {
        @Override
        public void onResponse(Call<FileEntyResult> call, Response<FileEntyResult> response) {
            if (response.isSuccessful()) {
                if (response.body().getCode() == 0) {
                    FileBO fileBO = response.body().getData();
                    sportEnty.setEcgFilePath(fileBO.getFilePath());
                    sportEnty.setEcgFileId(fileBO.getId());
                    uploadData();
                } else keepAndShowResult();
            } else keepAndShowResult();
        }

        @Override
        public void onFailure(Call<FileEntyResult> call, Throwable t) {
            keepAndShowResult();
        }

        /** A refused or failed upload keeps the record on the phone and still opens the result. */
        private void keepAndShowResult() {
            seaveFile();
            dismissLoadingDialog();
            launchActivity();
        }
    };

    /**
     * The record is posted asynchronously. The dialog closes and the result screen opens without
     * waiting for the reply, the toast appears only on success, and this path makes no local copy.
     */
    public void uploadData() {
        HttpUtils.getInstance().addSportRecords(new HttpCallBack<ElectrocardioAddResult>() {
            @Override
            public void onSuccess(ElectrocardioAddResult result) {
                Utils.showToast(mContext, R.string.text_success, 0);
            }
        }, sportEnty);
        dismissLoadingDialog();
        launchActivity();
    }

    /**
     * The record is passed as JSON under the key resultJson. Finishing this activity keeps the
     * session from being reopened with Back.
     */
    private void launchActivity() {
        Intent intent = new Intent(mContext, TestResultActivity.class);
        intent.putExtra("resultJson", gson.toJson(sportEnty));
        startActivity(intent);
        finish();
    }


    public void setBLUvalueCallback(BLUvalueCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the fragment that registers with setBLUvalueCallback. getValue receives the
     * current, maximum and average heart rate. getNoiseFlag is called on a disconnect during page
     * 1. getDiseaseNum receives the disease segment count.
     */
    public interface BLUvalueCallback {
        void getValue(int value, int max, int mid);

        void getNoiseFlag();

        void getDiseaseNum(int num);
    }


}
