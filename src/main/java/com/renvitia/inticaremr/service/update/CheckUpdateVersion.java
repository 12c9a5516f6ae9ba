/*
 * Asks the server for the newest app version, compares its version code with the installed one and
 * reports the outcome to the caller. The HTTP callback hands the version record to a handler, so
 * the comparison, dialog and toasts run on that handler's thread. A newer optional version can
 * show a confirm dialog, while a forced one starts the download at once through UpdateAppUtils.
 * Both download paths then store the server code under "local_version" in CacheManager. The update
 * paths cast the context to Activity, and checkUpdate must set the callback before a result
 * arrives.
 */
package com.renvitia.inticaremr.service.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.VersionBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.VersionResult;

import util.UpdateAppUtils;

public class CheckUpdateVersion {
    /**
     * 检查更新
     */

    private static final int CHECK = 9;
    private static String TAG = CheckUpdateVersion.class.getSimpleName();

    static String KEY_IS_UPDATE = "versionIsUpdate";

    //更新信息
    private String localVersionName = null;
    /**
     * Both are set by the handler when a result arrives and read later by the dialog's confirm
     * button, so the dialog always acts on the latest result.
     */
    private int serverVersionCode;
    private VersionBO mResultVersion = null;// 从服务进取的新版本信息实体

    private Context context;
    /**
     * Only affects the "already newest" outcome: when true, a toast repeats the message passed to
     * the callback.
     */
    private boolean isShowNoUpdate;
    /**
     * Only gates the dialog for optional updates; a forced update skips this and downloads without
     * asking.
     */
    private boolean isShowDialog;
    /**
     * In this class it is formatted with one argument, the local version name.
     */
    private String newestTipFormat;
    /**
     * Formatted with three arguments: local version name, server version name and release note.
     */
    private String findNewTipFormat;
    private UpdateCallback callback;

    public interface UpdateCallback {
        void onResult(boolean hasUpdate, String msg, String apkPath);
    }

    /**
     * Reads both format strings once, so the context must have resources here and be an Activity
     * later if an update path runs.
     */
    public CheckUpdateVersion(Context context, boolean isShowNoUpdate, boolean isShowDialog) {
        this.context = context;
        this.isShowNoUpdate = isShowNoUpdate;
        this.isShowDialog = isShowDialog;
        newestTipFormat = context.getResources().getString(R.string.update_dialog_tip_newest);
        findNewTipFormat = context.getResources().getString(R.string.update_dialog_tip_findnew);
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates this
     * object, and message handling runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK:
                    mResultVersion = (VersionBO) msg.obj;

                    // Must run before any String.format below, because it also fills
                    // localVersionName, which every message uses.
                    int localVersion = getVersionCode();

                    if (mResultVersion != null) {
                        serverVersionCode = mResultVersion.getVersionCode();
                        int force = mResultVersion.getForce();
                        Log.i(TAG, "检查更新结果返回:" + serverVersionCode + " " + localVersion + " " + mResultVersion.getUrl());
                        // A strictly larger code means an update; for example, server 12 against
                        // local 11 is an update, while 11 against 11 reports "newest".
                        if (serverVersionCode > localVersion) {
                            // The callback hears about the update before any dialog or download
                            // starts, and gets the download URL as apkPath.
                            callback.onResult(true, String.format(findNewTipFormat, localVersionName, mResultVersion.getVersion(), mResultVersion.getNote()), mResultVersion.getUrl());
                            // Only 0 counts as optional; any other value takes the forced path.
                            if (force == 0) {
                                if (isShowDialog) {
                                    showUpdateVersionDialog();
                                }
                            } else { // 直接更新
                                Log.d(TAG, "UpdateService:" + mResultVersion.getUrl());
                                UpdateAppUtils.from((Activity) context)
                                        .serverVersionCode(mResultVersion.getVersionCode())
                                        .serverVersionName(mResultVersion.getVersion())
                                        .apkPath(mResultVersion.getUrl())
                                        .showNotification(true)
                                        .isForce(true)
                                        .update();
                                CacheManager.addCache(new String[]{"local_version"}, new Object[]{serverVersionCode});
                            }

                        } else {
                            callback.onResult(false, String.format(newestTipFormat, localVersionName), null);
                            if (isShowNoUpdate) {
                                Utils.showToast(context, String.format(newestTipFormat, localVersionName), Toast.LENGTH_SHORT);
                            }
                        }

                    } else {
                        // A result with no data is reported the same way as an up-to-date app, but
                        // the toast stays up longer.
                        callback.onResult(false, String.format(newestTipFormat, localVersionName), null);
                        if (isShowNoUpdate) {
                            Utils.showToast(context, String.format(newestTipFormat, localVersionName), Toast.LENGTH_LONG);
                        }
                    }

                    break;
            }
        }
    };


    /**
     * The callback must be non-null, because every branch of the handler calls it. Only a
     * successful response posts a message, and its data may be null.
     */
    public void checkUpdate(final UpdateCallback callback) {
        this.callback = callback;

        HttpUtils.getInstance().checkVersion(new HttpCallBack<VersionResult>() {
            @Override
            public void onSuccess(VersionResult result) {
                Message message = handler.obtainMessage();
                message.what = CHECK;
                message.obj = result.getData();
                Log.i(TAG, String.valueOf(result.getData()));
                handler.sendMessage(message);
            }

        });
    }

    /**
     * The confirm button starts a non-forced download and records the server code; the cancel
     * button only closes the dialog and changes nothing.
     */
    private void showUpdateVersionDialog() {
        String tip = String.format(findNewTipFormat, localVersionName, mResultVersion.getVersion(), mResultVersion.getNote());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(tip);
        builder.setPositiveButton(R.string.update_btn_confirm, (dialog, which) -> {
            dialog.dismiss();

            UpdateAppUtils.from((Activity) context)
                    .serverVersionCode(mResultVersion.getVersionCode())
                    .serverVersionName(mResultVersion.getVersion())
                    .apkPath(mResultVersion.getUrl())
                    .showNotification(true)
                    .isForce(false)
                    .update();
            CacheManager.addCache(new String[]{"local_version"}, new Object[]{serverVersionCode});
        });
        builder.setNegativeButton(R.string.update_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns 0 if the package lookup fails, leaving localVersionName null; any server code above
     * 0 then counts as newer.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            localVersionName = packageInfo.versionName;
            HiLog.i(TAG, "读取当前版本信息:" + localVersionName + " - " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 打开浏览器下载更新的apk
     */
    private void openBrowser() {
        // Opens the update URL with whatever app handles ACTION_VIEW, and needs mResultVersion
        // from an earlier result.
        String url = mResultVersion.getUrl();
        Uri uri = Uri.parse(url);
        HiLog.i(TAG, "apkPath:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
