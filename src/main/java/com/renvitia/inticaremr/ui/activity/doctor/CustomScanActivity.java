/*
 * Hosts a zxing-android-embedded CaptureManager on a DecoratedBarcodeView inflated from
 * activity_customscan. onCreate builds the manager, reads scan options from the launching intent
 * and starts decoding. Each lifecycle callback then hands the matching event to the manager so the
 * camera opens, pauses and is released together with the activity.
 */
package com.renvitia.inticaremr.ui.activity.doctor;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.renvitia.inticaremr.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CustomScanActivity extends AppCompatActivity {
    DecoratedBarcodeView mDBV;
    private CaptureManager captureManager;

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        captureManager.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees key presses first, and only keys it does not consume reach the
        // default activity handling.
        return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customscan);
        mDBV = findViewById(R.id.dbv_custom);
        captureManager = new CaptureManager(this,mDBV);
        // Reads the scan settings from the launching intent and any saved state; this must run
        // before decode so that scanning uses them.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }
}
