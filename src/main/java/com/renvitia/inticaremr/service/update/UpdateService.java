/*
 * Downloads an update package in a started service, shows its progress in a notification, and then
 * opens the system installer on the file. onStartCommand reads the app name and URL from the
 * intent and picks a save folder. It then calls createNotification and starts a worker thread that
 * runs downloadUpdateFile. The worker writes the response body to the file and posts DOWNLOAD,
 * DOWN_OK or DOWN_ERROR to handler, which updates the shared notification on the main thread.
 * createNotification has to run before the thread starts, because handler uses the notification,
 * contentView and notificationManager that it sets.
 */
package com.renvitia.inticaremr.service.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {

    private static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and overwritten by each start command.
     */
    private static String down_url;
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;
    private static final int DOWNLOAD = 2;
    private String app_name;
    String mSavePath;
    /**
     * Bytes written so far; the worker thread adds to it and handler reads it to work out the
     * percentage.
     */
    private int progress;
    private Notification notification;
    RemoteViews contentView;
    private Intent updateIntent;
    private PendingIntent pendingIntent;
    /**
     * Every notify call uses this same id, so each update replaces the one notification entry
     * instead of adding a new one.
     */
    private int notification_id = 0;
    private NotificationManager notificationManager;
    private Thread thread;
    private String updateFile;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The system may pass a null intent when it restarts the service; in that case nothing
            // is read or downloaded.
            if (intent != null) {
                app_name = intent.getStringExtra("app_name");
                down_url = intent.getStringExtra("downurl");
                // With external storage mounted, the file goes to a folder at the storage root
                // named after the app plus "Apk", e.g. app_name "Care" gives
                // ".../CareApk/Care.apk"; otherwise it goes in the app cache directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    mSavePath = Environment.getExternalStorageDirectory() + File.separator + app_name + "Apk";
                } else {
                    mSavePath = getApplicationContext().getCacheDir().getPath();
                }

                File apkDir = new File(mSavePath);
                // mkdir creates only the last folder level, whose parent here is the storage root
                // or the existing cache directory.
                if (!apkDir.exists())
                    apkDir.mkdir();
                File ApkFile = new File(mSavePath + File.separator + app_name + ".apk");
                // Kept so that handler can rebuild the install intent from this path when DOWN_OK
                // arrives.
                updateFile = ApkFile.getPath();

                //创建通知栏
                createNotification();
                // The download is network I/O, so it runs on a thread of its own, not the main one.
                thread = new Thread(() -> downloadUpdateFile(down_url, ApkFile));
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void createNotification() {
        HiLog.y("yan", "createNotification()");
        //更新中的图标  和开始下载时个信息
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification.Builder(this)
                .setContentTitle(app_name)
                .setContentText(getResources().getString(R.string.string_download) + "0%")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setTicker(getResources().getString(R.string.string_download_begin))
                .build();

        //自定义Notification的显示，下面方式是设置Notification显示的内容
        //第一个参数：包名，第二个参数： xml布局文件
        contentView = new RemoteViews(getPackageName(), R.layout.version_update_notification_item);
        contentView.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.string_downloading));
        // The percent text and the progress bar start at 0 of 100; the DOWNLOAD case in handler
        // rewrites both.
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        //显示进度条： 第一个参数，id， 第二个参数：进度最大值 第三个参数：当前进度 第四个参数：是否使用模糊进度条
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        updateIntent = new Intent(this, WelcomeActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //设置PendingIntent
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notification_id, notification);
    }

    public void downloadUpdateFile(String down_url, File file) {

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(down_url);

        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            //获得文件的总大小
            totalSize = (int) entity.getContentLength();
            //获得输入流
            InputStream inputStream = entity.getContent();
            FileOutputStream fos = null;

            if (inputStream != null) {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                progress = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    //将当前下载的总字节数加上新下载的字节数
                    progress += len;
                    // Each read of up to 1024 bytes posts one DOWNLOAD message, so handler redraws
                    // the notification once per chunk.
                    handler.sendEmptyMessage(DOWNLOAD);
                }
                handler.sendEmptyMessage(DOWN_OK);
                // installApk runs on this worker thread right after DOWN_OK is posted, so the
                // installer may open before handler has updated the notification.
                installApk(file, this);
            }

            fos.flush();
            if (fos != null) {
                fos.close();
            }
        }

        catch (Exception e) {
            // Any failure in the request, the reading or the writing lands here and is reported
            // only as DOWN_ERROR.
            handler.sendEmptyMessage(DOWN_ERROR);
        }
    }

    long totalSize = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, which is
     * the main thread, so handleMessage runs there and can touch the notification.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_OK: {
                    //创建安装文件
                    Intent intent = getFileIntent(new File(updateFile));
                    // The finished notification's tap action now opens the installer on the
                    // downloaded file, and FLAG_AUTO_CANCEL removes the notification once it is
                    // tapped.
                    pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                    notification.contentIntent = pendingIntent;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    new Notification.Builder(UpdateService.this)
                            .setContentTitle(app_name)
                            .setContentText(getResources().getString(R.string.string_download_success_to_install))
                            .setContentIntent(pendingIntent)
                            .build();
                    //更新通知栏
                    notificationManager.notify(notification_id, notification);
                    //停止当前Service
                    stopService(updateIntent);
                }
                break;
                case DOWN_ERROR: {
                    //下载异常
                    new Notification.Builder(UpdateService.this)
                            .setContentTitle(app_name)
                            .setContentText(getResources().getString(R.string.string_download_failed))
                            .setContentIntent(pendingIntent)
                            .build();
                }
                break;
                case DOWNLOAD: {

                    // Example: progress 512000 of totalSize 1024000 gives 0.5, which is formatted
                    // as "0.50", parsed back and scaled to 50 for both the text and the bar; 0.456
                    // formats to "0.46" and shows 46%.
                    double x_double = progress * 1.0;

                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                    String s = df.format(x_double / totalSize);//返回的是String类型
                    HiLog.i(TAG, "x_double:" + x_double + ",totalSize:" + totalSize);

                    contentView.setTextViewText(R.id.notificationPercent,
                            (int) (Float.parseFloat(s) * 100) + "%");
                    contentView.setProgressBar(R.id.notificationProgress, 100,
                            (int) (Float.parseFloat(s) * 100), false);
                    //显示通知栏
                    notificationManager.notify(notification_id, notification);
                }
                break;
                default:
                    stopService(updateIntent);

            }
        }
    };


    public static void installApk(File url, Context context) {
        // The intent carries FLAG_ACTIVITY_NEW_TASK, which lets it be started from a service
        // context that has no activity task.
        Intent intent = getFileIntent(url);
        context.startActivity(intent);
    }

    public static Intent getFileIntent(File file) {
        //调用外部应用安装APK
        Uri uri = Uri.fromFile(file);
        String type = getMIMEType(file);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(uri, type);
        return installIntent;
    }

    /**
     * 获取文件mimetype
     */
    public static String getMIMEType(File f) {
        String fName = f.getName();
        /* 获取文件的后缀名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1);
        // Only the apk extension gets the package-archive type that the installer handles; any
        // other name gets the wildcard type.
        return end.equals("apk") ? "application/vnd.android.package-archive" : "*/*";
    }
}
