/*
 * Stand-in for util.UpdateAppUtils of the UpdateAppUtils 1.x library (teprinciple), which no public
 * registry serves. Written from the app's callers; not the library's code. The download goes
 * through Android's own DownloadManager. Installing needs the app to declare
 * android.permission.REQUEST_INSTALL_PACKAGES.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Offers an app update when the server's version code is newer than the installed one. Built with
 * from(activity) and the setters, then update(): a dialog offers the new version (without a way
 * out when the update is forced), and accepting downloads the apk with DownloadManager and opens
 * the package installer when the download is complete.
 */
public class UpdateAppUtils {

    private static final String TAG = "UpdateAppUtils";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private final Activity activity;
    private String apkPath;
    private int serverVersionCode;
    private String serverVersionName = "";
    private boolean isForce;
    private boolean showNotification = true;

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    /**
     * Download address of the new apk.
     */
    public UpdateAppUtils apkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public UpdateAppUtils serverVersionCode(int serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
        return this;
    }

    public UpdateAppUtils serverVersionName(String serverVersionName) {
        this.serverVersionName = serverVersionName != null ? serverVersionName : "";
        return this;
    }

    /**
     * A forced update cannot be declined: the dialog has no cancel button and stays up.
     */
    public UpdateAppUtils isForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }

    /**
     * Whether the download shows a notification that stays after it completes; without it the
     * notification shows only while downloading (hiding it entirely needs a system permission).
     */
    public UpdateAppUtils showNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    /**
     * Shows the update dialog when the server's version is newer than the installed one; does
     * nothing otherwise.
     */
    public void update() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int localVersionCode = localVersionCode();
        if (serverVersionCode <= localVersionCode) {
            Log.i(TAG, "no newer version: server " + serverVersionCode + ", local " + localVersionCode);
            return;
        }
        if (TextUtils.isEmpty(apkPath)) {
            Log.e(TAG, "no apk address for version " + serverVersionName);
            return;
        }
        showUpdateDialog();
    }

    private int localVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpdateDialog() {
        final String message = isForce
                ? "新版本 V" + serverVersionName + " 已发布，需要更新后才能继续使用。"
                : "新版本 V" + serverVersionName + " 已发布，是否立即更新？";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("立即更新", null);
        if (!isForce) {
            builder.setNegativeButton("暂不更新", null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(!isForce);
        dialog.setCanceledOnTouchOutside(!isForce);
        dialog.show();
        final Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Set after show, so that a forced dialog is not closed by the button.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isForce) {
                    dialog.dismiss();
                    download(null, null, null);
                    return;
                }
                confirm.setEnabled(false);
                dialog.setMessage("正在下载新版本，请稍候...");
                download(dialog, confirm, message);
            }
        });
    }

    /**
     * Starts the download. For a forced update the dialog, its button and its first message are
     * passed in, to be restored when the download fails.
     */
    private void download(final AlertDialog dialog, final Button confirm, final String message) {
        final Context appContext = activity.getApplicationContext();
        final DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkPath));
            request.setTitle(appName(appContext) + " V" + serverVersionName);
            request.setDescription("正在下载新版本");
            request.setMimeType(APK_MIME);
            request.setNotificationVisibility(showNotification
                    ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : DownloadManager.Request.VISIBILITY_VISIBLE);
            try {
                request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS,
                        appContext.getPackageName() + "_" + serverVersionCode + ".apk");
            } catch (IllegalStateException e) {
                // No external storage: DownloadManager keeps the file in its own cache.
                Log.w(TAG, "external files dir unavailable: " + e.getMessage());
            }
            downloadId = downloadManager.enqueue(request);
        } catch (RuntimeException e) {
            Log.e(TAG, "download failed to start: " + e.getMessage());
            onDownloadFailed(appContext, dialog, confirm, message);
            return;
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id != downloadId) {
                    return;
                }
                appContext.unregisterReceiver(this);
                if (isSuccessful(downloadManager, downloadId)) {
                    install(appContext, downloadManager.getUriForDownloadedFile(downloadId));
                } else {
                    onDownloadFailed(appContext, dialog, confirm, message);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            // The completion broadcast comes from the download provider, another app.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    private static boolean isSuccessful(DownloadManager downloadManager, long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    private void install(Context context, Uri apkUri) {
        if (apkUri == null) {
            onDownloadFailed(context, null, null, null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer: " + e.getMessage());
            Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }

    private void onDownloadFailed(Context context, AlertDialog dialog, Button confirm, String message) {
        Toast.makeText(context, "新版本下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
            confirm.setEnabled(true);
        }
    }

    private static String appName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getPackageName();
    }
}
