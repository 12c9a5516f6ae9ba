/*
 * Shows a two-button ECG measurement reminder whose checkbox state, and the time it was ticked,
 * are stored in CacheManager under "ecg_measure_30_alter" and "ecg_measure_30_alter_date".
 * initView loads the stored flag into the checkbox. Either button reports its type to the
 * listener, dismisses, and then saves the checkbox through checkChk. show and couldShow read the
 * stored date to hold the dialog back for 30 days.
 */
package com.renvitia.inticaremr.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.manager.CacheManager;

public class EcgMeasureAlertDialog extends AlertDialog implements View.OnClickListener{

    private static final String TAG = EcgMeasureAlertDialog.class.getSimpleName();

    private Button btnSure, btnContinue;
    private CheckBox checkBox;
    private LinearLayout llCheckBox;

    /**
     * Checkbox state as loaded from the cache; checkChk compares against it to tell whether the
     * box was newly ticked.
     */
    private boolean checked;

    public static final int TYPE_SURE = 1, TYPE_CONTINUE = 2;

    public EcgMeasureAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ecg_measure_alter);

        Window window = this.getWindow();
        this.getWindow().getAttributes();
        if (window != null) {
            window.setBackgroundDrawable(new BitmapDrawable());
        }

        initView();
    }

    private void initView() {
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnContinue = (Button) findViewById(R.id.btn_continue);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        llCheckBox = (LinearLayout) findViewById(R.id.ll_check);

        btnSure.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        llCheckBox.setOnClickListener(this);

        checked = CacheManager.getBoolean("ecg_measure_30_alter", false);
        checkBox.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismiss and before checkChk, so it still sees the cached
            // values from before this click.
            case R.id.btn_sure:
                if (listener != null) {
                    listener.onClick(TYPE_SURE);
                }
                dismiss();
                checkChk();
                break;
            case R.id.btn_continue:
                if (listener != null) {
                    listener.onClick(TYPE_CONTINUE);
                }
                dismiss();
                checkChk();
                break;
            // Tapping the surrounding row flips the checkbox.
            case R.id.ll_check:
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                break;
        }
    }

    /**
     * The current state is always stored, but the date is written only when the box went from
     * unticked at load to ticked. Loaded true and still ticked keeps the earlier date, so the
     * 30-day window does not restart.
     */
    private void checkChk() {
        boolean currentChecked = checkBox.isChecked();
        CacheManager.addCache("ecg_measure_30_alter", currentChecked);

        long time = System.currentTimeMillis();
        if (currentChecked != checked) {
            if (currentChecked) {
                CacheManager.addCache("ecg_measure_30_alter_date", time);
            }
        }
    }

    public boolean in30Day() {
        long lastDate = CacheManager.getLong("ecg_measure_30_alter_date");
        Log.i(TAG, "in30Day: currentTimeMillis " + System.currentTimeMillis());
        //a month
        long month = 30L * 24 * 60 * 60 * 1000;
        Log.i(TAG, "in30Day: " + month);
        return (System.currentTimeMillis() - lastDate) < month;
    }

    @Override
    public void show() {
        // Only the stored date is checked here, not the flag; couldShow checks both.
        if (in30Day()) {
            return;
        }
        super.show();
    }

    /**
     * Returns false only when the flag is set and the stored date is less than 30 days old.
     */
    public boolean couldShow() {
        boolean alert = CacheManager.getBoolean("ecg_measure_30_alter", false);
        if (!alert || !in30Day()) {
            return true;
        }
        return false;
    }

    public interface OnBtnClickListener {
        void onClick(int type);
    }

    private OnBtnClickListener listener;

    public OnBtnClickListener getListener() {
        return listener;
    }

    public void setListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

}
