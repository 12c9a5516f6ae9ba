package com.renvitia.inticaremr.lib.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: dates and durations, number formatting, validation,
 * network state, toasts, and a few bitmap and window helpers.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final int CONNECT_TIMEOUT = 2000;

    private static final String NETWORK_UNAVAILABLE_TIP = "网络不可用，请检查网络设置";

    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Last toast shown, cancelled when the next one comes so messages replace each other. */
    private static Toast sToast;

    // ===================== 日期与时间 =====================

    /**
     * 当前时间，按给定格式，如 "yyyy-MM-dd"。
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 当前日期 "yyyy-MM-dd"。
     */
    public static String getCurrentDate() {
        return getCurrentTime(DATE_PATTERN);
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String getCurrentTime2() {
        return getCurrentTime(DATE_TIME_PATTERN);
    }

    /**
     * 相对今天偏移 offset 天的日期 "yyyy-MM-dd"；0 为今天，-1 为昨天。
     */
    public static String getSpecificDate(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Compares two "yyyy-MM-dd" dates: 1 if begin is before end, 0 if the same day, -1 if end is
     * before begin. Text that cannot be parsed gives 0.
     */
    public static int compareDates(String begin, String end) {
        Date beginDate = parse(begin, DATE_PATTERN);
        Date endDate = parse(end, DATE_PATTERN);
        if (beginDate == null || endDate == null) {
            return 0;
        }
        return Integer.signum(endDate.compareTo(beginDate));
    }

    /**
     * Seconds from begin to end, both "yyyy-MM-dd HH:mm:ss"; 0 if either cannot be parsed.
     */
    public static int getTimeBetweenSecondValue(String begin, String end) {
        Date beginDate = parse(begin, DATE_TIME_PATTERN);
        Date endDate = parse(end, DATE_TIME_PATTERN);
        if (beginDate == null || endDate == null) {
            return 0;
        }
        return (int) ((endDate.getTime() - beginDate.getTime()) / 1000);
    }

    /**
     * Time from begin to end, both "yyyy-MM-dd HH:mm:ss", as "HH:mm:ss" (see secToTime).
     */
    public static String getTimeBetweenValues(String begin, String end) {
        return secToTime(getTimeBetweenSecondValue(begin, end));
    }

    /**
     * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". Negative values count as 0.
     */
    public static String secToTime(int seconds) {
        if (seconds < 0) seconds = 0;
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return pad(hour) + ":" + pad(minute) + ":" + pad(second);
    }

    /**
     * Seconds as "mm:ss", e.g. 360 gives "06:00". Negative values count as 0.
     */
    public static String secToTime_MS(int seconds) {
        if (seconds < 0) seconds = 0;
        return pad(seconds / 60) + ":" + pad(seconds % 60);
    }

    /**
     * Seconds (as text) to minutes with at most one decimal, e.g. "90" gives "1.5" and "600"
     * gives "10". Empty or non-numeric text gives "0".
     */
    public static String secToMin(String seconds) {
        int sec;
        try {
            sec = Integer.parseInt(seconds.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
        return BigDecimal.valueOf(sec)
                .divide(BigDecimal.valueOf(60), 1, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * Parses "HH:mm:ss" (also "mm:ss" or plain seconds) back to seconds; bad text gives 0.
     */
    public static int timeToSec(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        int seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    // ===================== 年龄 =====================

    /**
     * Age in full years from a "yyyy-MM-dd" birthday, one less if this year's birthday has not
     * come yet. Empty or bad text gives 0.
     */
    public static int calcalculateAge(String birthday) {
        Date birth = parse(birthday, DATE_PATTERN);
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int bornMonth = born.get(Calendar.MONTH);
        if (nowMonth < bornMonth
                || (nowMonth == bornMonth && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * Age as current year minus birth year, from the first four characters of the birthday.
     * Empty or bad text gives 0.
     */
    public static int sampleCalculateAge(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        try {
            int year = Integer.parseInt(birthday.substring(0, 4));
            return Math.max(Calendar.getInstance().get(Calendar.YEAR) - year, 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Age of the current family member, from the cached birthday.
     */
    public static int calcAge() {
        return calcalculateAge(CacheManager.getString(Constant.KEY_BIRTH, ""));
    }

    // ===================== 数字格式 =====================

    /**
     * Rounds half up to 2 decimals, e.g. 6.714 gives 6.71. NaN and infinities are returned as
     * they are.
     */
    public static Double formatDistance(double value) {
        return formatDouble(value, 2);
    }

    /**
     * Rounds half up to scale decimals. NaN and infinities are returned as they are.
     */
    public static Double formatDouble(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds half up to scale decimals. Throws NumberFormatException for NaN or infinity, so a
     * failed measurement is not stored as a number.
     */
    public static float formatFloat(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Rounds half up and prints exactly scale decimals, e.g. (12.345f, 1) gives "12.3".
     */
    public static String formatFloatToString(float value, int scale) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 小数位校验：有小数点且小数位多于 digits 位（或不止一个小数点）时返回 true。
     * Text without a point, including empty text, gives false.
     */
    public static boolean pointIndex(String text, int digits) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int index = text.indexOf('.');
        if (index < 0) {
            return false;
        }
        if (text.indexOf('.', index + 1) >= 0) {
            return true;
        }
        return text.length() - index - 1 > digits;
    }

    /**
     * 取出文字中的第一串数字，如 "10mm/mV" 得到 "10"；没有数字时返回 ""。
     */
    public static String getNum(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = NUMBER_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * length 位随机数字（可以 0 开头）。
     */
    public static String getRandomNum(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Joins the items with ",", e.g. ["0", "1"] gives "0,1"; null or empty gives "".
     */
    public static String listToString(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Each value followed by ",", so successive appends to one file form a single list.
     */
    public static String dealArray(double[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(values.length * 8);
        for (double value : values) {
            sb.append(value).append(',');
        }
        return sb.toString();
    }

    // ===================== 校验与加密 =====================

    /**
     * 32 位小写十六进制 MD5（UTF-8）；null 按空串处理。
     */
    public static String getMD5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * 中国大陆手机号：11 位，以 13-19 开头。
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    // ===================== 网络 =====================

    /**
     * Whether the active network is connected (any type).
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Same as isNetworkConnected; when showTip is true a toast tells the user the network is
     * unavailable.
     */
    public static boolean isNetworkAvailable(Context context, boolean showTip) {
        boolean connected = isNetworkConnected(context);
        if (!connected && showTip) {
            showToast(context, NETWORK_UNAVAILABLE_TIP, Toast.LENGTH_SHORT);
        }
        return connected;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Whether the app server (Constant.BASE_URL) is really reachable: a TCP connect succeeds
     * within about two seconds. Blocks the caller for at most that long; safe on the main thread.
     */
    public static boolean isNetworkOnline() {
        return canConnectServer();
    }

    /**
     * Network check for NetMonitor. wifiOnly requires the active network to be Wi-Fi;
     * checkServer also requires the app server (Constant.BASE_URL) to accept a connection.
     */
    public static boolean isNetworkAndServerAvailable(Context context, boolean wifiOnly, boolean checkServer) {
        boolean available = wifiOnly ? isWifiConnected(context) : isNetworkConnected(context);
        return available && (!checkServer || canConnectServer());
    }

    private static boolean canConnectServer() {
        Uri uri = Uri.parse(Constant.BASE_URL);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        int port = uri.getPort();
        if (port < 0) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        return canConnect(host, port);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The connect runs on its own thread, so callers on the main thread do not hit
     * NetworkOnMainThreadException; the caller waits at most a little over CONNECT_TIMEOUT.
     */
    private static boolean canConnect(final String host, final int port) {
        final AtomicBoolean reachable = new AtomicBoolean(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    reachable.set(true);
                } catch (IOException | IllegalArgumentException e) {
                    HiLog.i(TAG, "连接 " + host + ":" + port + " 失败：" + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "Utils-canConnect");
        thread.setDaemon(true);
        thread.start();
        try {
            thread.join(CONNECT_TIMEOUT + 500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return reachable.get();
    }

    // ===================== 界面 =====================

    /**
     * Shows a toast on the main thread (callers may be on any thread); empty text is ignored.
     * A new toast replaces the one still on screen.
     */
    public static void showToast(Context context, final String text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = getAppContext(context);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                show(Toast.makeText(appContext, text, duration));
            }
        });
    }

    /**
     * Shows the string resource resId as a toast; see showToast(Context, String, int).
     */
    public static void showToast(Context context, final int resId, final int duration) {
        if (context == null) {
            return;
        }
        final Context appContext = getAppContext(context);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                show(Toast.makeText(appContext, resId, duration));
            }
        });
    }

    private static void show(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = toast;
        toast.show();
    }

    private static Context getAppContext(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Closes the loading dialog of the screen behind context, if it has one: calls its public
     * dismissLoadingDialog() (as BaseActivity declares) on the main thread. Other contexts are
     * left alone.
     */
    public static void removeDialog(final Context context) {
        if (context == null) {
            return;
        }
        final Method dismiss;
        try {
            dismiss = context.getClass().getMethod("dismissLoadingDialog");
        } catch (NoSuchMethodException e) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    dismiss.invoke(context);
                } catch (Exception e) {
                    HiLog.e(TAG, "关闭对话框失败：" + e.getMessage(), e);
                }
            }
        });
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses DisplayMetrics.scaledDensity, so it follows BaseActivity, which sets it equal to
     * density to ignore the system font scale.
     */
    @SuppressWarnings("deprecation")
    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Transparent status bar with light icons, content laid out behind it.
     */
    public static void setStatus(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Opens the dialer with the number filled in; the user confirms the call.
     */
    public static void call(Activity activity, String phone) {
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HiLog.e(TAG, "没有可用的拨号程序", e);
        }
    }

    /**
     * Turns the screen on for 10 s and dismisses a non-secure keyguard. Missing permissions are
     * logged, not thrown.
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock(Context context) {
        if (context == null) {
            return;
        }
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                PowerManager.WakeLock wakeLock = pm.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        "inticare:wakeup");
                // Released by the timeout.
                wakeLock.acquire(10 * 1000L);
            }
        } catch (SecurityException e) {
            HiLog.e(TAG, "点亮屏幕失败：" + e.getMessage(), e);
        }
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null && km.isKeyguardLocked()) {
                km.newKeyguardLock("inticare:unlock").disableKeyguard();
            }
        } catch (SecurityException e) {
            HiLog.e(TAG, "解锁失败：" + e.getMessage(), e);
        }
    }

    // ===================== 图片 =====================

    /**
     * Loads the avatar image at path (an http(s) URL or a local file). Blocking: call it off the
     * main thread. Returns null when the path is empty or nothing can be decoded.
     */
    public static Bitmap createAvatar(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return BitmapFactory.decodeFile(path);
        }
        return ImageUtils.downLoadBitmap(path);
    }

    /**
     * Crops the centre square of the bitmap into a circle on a transparent background.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    // ===================== 内部 =====================

    private static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
