/*
 * Shows short on-screen messages from any thread through one shared instance. Every call posts its
 * work to a handler on the main looper, and only those posted runnables touch mToast, so the Toast
 * is created and updated on the main thread. A single Toast is kept and reused: later calls
 * replace its text and duration and show it again instead of queuing new toasts.
 */
package com.renvitia.inticaremr.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvitia.inticaremr.InticareMRApplication;

public class ToastUtil {

    private Toast mToast = null;

    /**
     * Double-checked locking: volatile makes the instance built inside the synchronized block
     * visible to threads that then skip the lock.
     */
    private static volatile ToastUtil sToastUtil;

    public static ToastUtil getInstance() {
        if (sToastUtil == null) {
            synchronized (ToastUtil.class) {
                if (sToastUtil == null) {
                    sToastUtil = new ToastUtil();
                }
            }
        }
        return sToastUtil;
    }

    protected Handler handler = new Handler(Looper.getMainLooper());

    public void showToast(final String tips) {
        showToast(tips, Toast.LENGTH_SHORT);
    }

    public void showToast(final int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(final String tips, final int duration) {

        // Null or empty text is dropped before anything is posted; the resource-id overloads have
        // no such check.
        if (TextUtils.isEmpty(tips)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(InticareMRApplication.getInstance(), tips, duration);
                    mToast.show();
                } else {
                    mToast.setText(tips);
                    mToast.setDuration(duration);
                    mToast.show();
                }
            }
        });

    }

    public void showToast(final int resId, final int duration) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(InticareMRApplication.getInstance(), resId, duration);
                    mToast.show();
                } else {
                    mToast.setText(resId);
                    mToast.setDuration(duration);
                    mToast.show();
                }
            }
        });
    }

}
