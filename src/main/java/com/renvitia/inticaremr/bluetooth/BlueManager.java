/*
 * Keeps one controller, alive for the whole process, between the screens and the bound BLE
 * service. open binds the service and registers a handler for device choice. Scans, auto-connect
 * retries and start-command resends run as runnables on one main-looper handler. Service callbacks
 * update the connection flags and are turned into Global.sendMsg messages. A measurement runs
 * startBlueMsg, then optionally pauseBlueMsg and restartBlueMsg, then stopBlueMsg. The ECG,
 * heart-rate and disease callbacks in between update healthRecord, the ECG file and a window of
 * recent seconds under recordLock.
 */
package com.renvitia.inticaremr.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BLEDeviceBO;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.DiseaseBO;
import com.renvitia.inticaremr.bean.DiseaseTypeBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.EcgMark;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bluetooth.define.BlueConst;
import com.renvitia.inticaremr.bluetooth.service.BluetoothLeService;
import com.renvitia.inticaremr.bluetooth.service.OnBlueServiceListener;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.jni.StepCountUtil;
import com.renvitia.inticaremr.lib.core.BaseHandler;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 蓝牙管理（单例）：BluetoothLeService 的门面。
 * 绑定/解绑服务，搜索 INTICARE 设备并保存设备列表，自动连接已绑定的设备，开始/停止心电数据流，
 * 保存电量和当前测量记录（ElectrocardioBO），并把服务的回调通过 Global.sendMsg 消息和
 * OnEcgDataListener 交给界面：
 * 2003 已连接（Bundle 电量）、2004 连接失败、2005 断开、2006 设备提示（String）、2007 编辑标记、
 * 2008 心率（Integer）、2009/2015 异常次数（Integer）、2010 电量变化（Bundle）、2012 发现未绑定设备、
 * 2013 无法标记、2014 步数（Integer）、2017 发现设备（BLEDeviceBO，搜索无结果时为 null）。
 * 界面发出的 2018（选择设备，BLEDeviceBO）由这里连接该设备。
 */
public class BlueManager implements OnBlueServiceListener {

    private static final String TAG = BlueManager.class.getSimpleName();

    /**
     * 心电文件从算法第5秒开始写入，之前4秒的点不在文件中
     */
    private static final int FILE_SKIPPED_POINTS = 4 * BluetoothLeService.DEFAULT_DEAL_DATA_SUM;

    /**
     * 文件中每个点占6个字符（"%05d,"）
     */
    private static final int CHARS_PER_POINT = 6;

    /**
     * 上传病种片段时带上的最近心电秒数
     */
    private static final int SEGMENT_SECONDS = 10;

    /**
     * 设备开始上传心电之前，开始命令的重发间隔
     */
    private static final long START_RESEND_TIME = 1000;

    private static BlueManager blueManager;

    /**
     * Synchronized so that concurrent first callers get the same instance. open and close only
     * bind and unbind the service; they never replace the manager.
     */
    public static synchronized BlueManager instance() {
        if (blueManager == null) {
            blueManager = new BlueManager();
        }
        return blueManager;
    }

    /**
     * 逐点心电显示数据：电压、视图标记、0、下标、0，以及该点的算法标志 outFlag[0..4]
     */
    public interface OnEcgDataListener {
        /**
         * The flags are float here while OnBlueServiceListener.setEcgData receives ints;
         * setEcgData forwards them and Java widens each int to float.
         */
        void onEcgData(int value, int viewFlag, int arg, int index, int reserved,
                       float flag0, float flag1, float flag2, float flag3, float flag4);
    }

    /**
     * Every timed task runs on this handler: the scan timeout, the no-device check, the
     * auto-connect retry and the start-command resend. Every scan result runs here too, so close
     * can cancel all of them with one removeCallbacksAndMessages(null).
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Guards healthRecord, ecgFilePath, heartRates, beatSum, pointsInFile, abnormalCount and the
     * recent-ECG window. Service callbacks write these while UI calls read them.
     */
    private final Object recordLock = new Object();

    private Context context;
    private BluetoothLeService bleService;
    /**
     * True only while a bindService call has succeeded and close has not yet unbound; it keeps
     * open from binding twice.
     */
    private boolean bound;
    /**
     * Counts open calls not yet matched by close; the service is released only when the count
     * falls back to 0.
     */
    private int openCount;
    // 接收界面选择设备的消息（2018）
    private BaseHandler msgHandler;
    private volatile OnEcgDataListener ecgDataListener;

    // 搜索
    private final List<BLEDeviceBO> deviceList = new ArrayList<>();
    /**
     * True between sending the start-scan message and the stop message, so each message is sent
     * once per scan.
     */
    private boolean scanning;
    /**
     * Set when auto-connect started the current scan. Results then lead to a connection with the
     * bound device, and a timeout schedules another attempt instead of reporting that nothing was
     * found.
     */
    private boolean autoScan;
    /**
     * Records a scan requested before the service was bound. onServiceConnected runs it; close,
     * chooseDevice or scanLeDevice(false) drop it.
     */
    private boolean pendingScan;
    /**
     * Limits the message about an unbound device being found to once per scan.
     */
    private boolean newDeviceReported;

    // 连接
    private boolean autoConn;
    /**
     * While false, autoConnect and scheduleAutoConn do nothing; open sets it back to true.
     */
    private volatile boolean valid = true;
    /**
     * True from a connect request until services are discovered or the link drops.
     */
    private volatile boolean connecting;
    /**
     * Set only when GATT services are discovered, not on the link-level connected state.
     */
    private volatile boolean deviceConnected;
    /**
     * Records whether the first status packet since connecting has already produced the connected
     * message.
     */
    private volatile boolean stateReported;
    /**
     * The last reported battery percentage, reset to 0 on every disconnect.
     */
    private volatile int batteryPower;
    /**
     * The address of the last connect attempt; it is logged, stored in BeanDeliverBO and placed in
     * a new record.
     */
    private String connectAddress;

    // 测量
    private volatile boolean measuring;
    /**
     * While true, sendStartTask resends the start command every START_RESEND_TIME ms.
     */
    private volatile boolean sendingStart;
    /**
     * True from startBlueMsg until stopBlueMsg; pause and restart act only on an open record.
     */
    private boolean recordOpen;
    private ElectrocardioBO healthRecord = new ElectrocardioBO();
    private String ecgFilePath;
    /**
     * Holds the per-second rates joined with commas and is copied into the record after each rate.
     */
    private StringBuilder heartRates = new StringBuilder();
    /**
     * A fractional running beat count that is rounded into the record's cardiac count.
     */
    private double beatSum;
    /**
     * Counts the points appended to the ECG file so far, as characters divided by CHARS_PER_POINT.
     */
    private int pointsInFile;
    private int abnormalCount;
    /**
     * The point index of a device mark that is waiting for the user's syndrome; -1 means no mark
     * is waiting.
     */
    private volatile int markPosition = -1;
    private int stepCount;
    /**
     * Cleared for the rest of the process on the first LinkageError from the native step counter.
     */
    private volatile boolean stepCountUsable = true;
    private boolean needDiseaseSegments;
    private String segmentsId;
    /**
     * Holds the last SEGMENT_SECONDS one-second ECG strings. recentEcgTimes holds their arrival
     * times at the same indexes, so both lists are always changed together.
     */
    private final LinkedList<String> recentEcg = new LinkedList<>();
    private final LinkedList<String> recentEcgTimes = new LinkedList<>();

    private BlueManager() {
    }

    // ======================================== 服务绑定

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            bleService.initialize();
            bleService.setListener(BlueManager.this);
            HiLog.i(TAG, "蓝牙服务已连接");
            // A pending manual scan takes precedence over auto-connect. When the manual scan ends,
            // scanTimeout does not start auto-connect.
            if (pendingScan) {
                pendingScan = false;
                startScan(false, Constant.SCAN_PERIOD_LONG);
            } else if (autoConn) {
                autoConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HiLog.e(TAG, "蓝牙服务异常断开");
            bleService = null;
            scanning = false;
            // Only this manager's flags are reset. The disconnect message goes out only if a
            // device was connected or connecting, so an idle service loss stays silent.
            boolean wasConnected = deviceConnected || connecting;
            deviceConnected = false;
            connecting = false;
            if (wasConnected) Global.sendMsg(ID.MSG_DEVICE_DISCONNECTED);
        }
    };

    /**
     * 绑定蓝牙服务（主页启动时调用）
     */
    public void open(Context context) {
        // The application context is kept because the singleton outlives any activity.
        this.context = context.getApplicationContext();
        valid = true;
        openCount++;
        // Only the first open registers the handler, so a second open does not receive device
        // choices twice.
        if (msgHandler == null) {
            msgHandler = new BaseHandler() {
                @Override
                public void dispatchMessage(Message msg) {
                    if (msg.what == ID.MSG_CHOOSE_DEVICE && msg.obj instanceof BLEDeviceBO) {
                        chooseDevice((BLEDeviceBO) msg.obj);
                    }
                }
            };
            msgHandler.addSelf(msgHandler);
        }
        if (!bound) {
            // bound keeps the result of bindService, so a failed bind is tried again on the next
            // open.
            bound = this.context.bindService(new Intent(this.context, BluetoothLeService.class),
                    connection, Context.BIND_AUTO_CREATE);
            HiLog.i(TAG, "绑定蓝牙服务：" + bound);
        }
    }

    /**
     * 解绑蓝牙服务；服务解绑时断开并关闭GATT
     */
    public void close(Context context) {
        if (openCount > 0) openCount--;
        // Another opener (a second main screen) still uses the service.
        if (openCount > 0) return;
        // Scanning, the resend and every pending runnable are stopped before unbinding, so no
        // timeout, retry or resend fires after close.
        stopScan();
        pendingScan = false;
        autoConn = false;
        measuring = false;
        stopSendStart();
        mainHandler.removeCallbacksAndMessages(null);
        if (msgHandler != null) {
            msgHandler.removeSelf(msgHandler);
            msgHandler = null;
        }
        if (bound) {
            // Falls back to the caller's context when open never stored one.
            Context ctx = this.context != null ? this.context : context.getApplicationContext();
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; the error is logged and bound is cleared either way.
            try {
                ctx.unbindService(connection);
            } catch (IllegalArgumentException e) {
                HiLog.e(TAG, "解绑蓝牙服务失败：" + e.getMessage());
            }
            bound = false;
        }
        // A normal unbind does not call onServiceDisconnected, so the flags are cleared here; no
        // disconnect message is sent.
        bleService = null;
        deviceConnected = false;
        connecting = false;
        HiLog.i(TAG, "解绑蓝牙服务");
    }

    // ======================================== 搜索

    /**
     * 开始或停止搜索设备。开始后搜索 SCAN_PERIOD_LONG；SCAN_PERIOD 内没有任何设备时停止并发送 2017(null)
     */
    public void scanLeDevice(boolean enable) {
        if (enable) {
            if (bleService == null) {
                // Started as soon as the service is bound.
                pendingScan = true;
                return;
            }
            // A manual scan: found devices are reported, but none is connected.
            startScan(false, Constant.SCAN_PERIOD_LONG);
        } else {
            pendingScan = false;
            stopScan();
        }
    }

    /**
     * 已搜索到的设备（副本）
     */
    public List<BLEDeviceBO> getDeviceList() {
        synchronized (deviceList) {
            return new ArrayList<>(deviceList);
        }
    }

    private void startScan(boolean auto, long period) {
        // Both timers are cleared first, so a repeated call restarts the periods instead of
        // leaving an earlier timeout to cut the new scan short.
        mainHandler.removeCallbacks(scanTimeout);
        mainHandler.removeCallbacks(noDeviceCheck);
        autoScan = auto;
        newDeviceReported = false;
        // Only a manual scan clears the list. An auto scan keeps earlier devices, so they are not
        // reported again.
        if (!auto) {
            synchronized (deviceList) {
                deviceList.clear();
            }
        }
        if (!scanning) {
            scanning = true;
            // 2001: BluetoothLeService 的 handler 开始搜索
            Global.sendMsg(ID.BLUE_AUTO_CHECK);
        }
        // For a manual scan, noDeviceCheck ends it after SCAN_PERIOD if nothing was found;
        // otherwise scanTimeout ends it after SCAN_PERIOD_LONG. An auto scan has only the
        // SCAN_PERIOD timeout.
        mainHandler.postDelayed(scanTimeout, period);
        if (!auto) mainHandler.postDelayed(noDeviceCheck, Constant.SCAN_PERIOD);
    }

    private void stopScan() {
        mainHandler.removeCallbacks(scanTimeout);
        mainHandler.removeCallbacks(noDeviceCheck);
        if (scanning) {
            scanning = false;
            // 2021: BluetoothLeService 的 handler 停止搜索
            Global.sendMsg(ID.BLUE_STOP_SCAN);
        }
    }

    private final Runnable scanTimeout = () -> {
        // If an auto scan ends without finding the bound device, the next try is scheduled. A
        // manual scan reports null only if it found nothing at all.
        boolean wasAuto = autoScan;
        stopScan();
        if (wasAuto) {
            scheduleAutoConn();
        } else if (isDeviceListEmpty()) {
            Global.sendMsg(ID.MSG_FIND_DEVICE, null);
        }
    };

    private final Runnable noDeviceCheck = () -> {
        // Does nothing once the scan has ended or any device was found; the scan then runs on to
        // SCAN_PERIOD_LONG.
        if (scanning && !autoScan && isDeviceListEmpty()) {
            stopScan();
            Global.sendMsg(ID.MSG_FIND_DEVICE, null);
        }
    };

    private boolean isDeviceListEmpty() {
        synchronized (deviceList) {
            return deviceList.isEmpty();
        }
    }

    @Override
    public void onFind(String name, String address) {
        // Posted so that deviceList, scanning and autoScan are used on the same thread as the scan
        // timers.
        mainHandler.post(() -> handleFound(name, address));
    }

    private void handleFound(String name, String address) {
        // Results that arrive after stopScan are dropped, as are devices without a name and names
        // without DEVICE_RREFIX.
        if (!scanning || TextUtils.isEmpty(address) || name == null
                || !name.startsWith(Constant.DEVICE_RREFIX)) return;
        // The bind flag compares addresses without regard to case, while the duplicate check uses
        // exact equals.
        String bindAddress = getBindAddress();
        BLEDeviceBO newDevice = null;
        synchronized (deviceList) {
            boolean known = false;
            for (BLEDeviceBO item : deviceList) {
                if (address.equals(item.getAddress())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                newDevice = new BLEDeviceBO();
                newDevice.setName(name);
                newDevice.setAddress(address);
                newDevice.setBind(address.equalsIgnoreCase(bindAddress));
                deviceList.add(newDevice);
            }
        }
        // Sent outside the lock. Each address is reported once per manual scan, because only
        // manual scans clear the list.
        if (newDevice != null) {
            HiLog.i(TAG, "发现设备：" + name + "(" + address + ")");
            Global.sendMsg(ID.MSG_FIND_DEVICE, newDevice);
        }

        if (!autoScan) return;
        if (TextUtils.isEmpty(bindAddress)) {
            // 没有绑定设备时，提示绑定发现的设备（每次搜索一次）
            if (!newDeviceReported) {
                newDeviceReported = true;
                Global.sendMsg(ID.MSG_FOUND_BLE_NOBIND);
            }
        } else if (bindAddress.equalsIgnoreCase(address)) {
            stopScan();
            connect(address);
        }
    }

    // ======================================== 连接

    /**
     * 自动连接已绑定的设备：搜索 SCAN_PERIOD，找到后连接；未找到时间隔 AUTO_CONNECT_SLEEP_TIME 再搜索
     */
    public void startAutoConn() {
        autoConn = true;
        // Removing before posting keeps at most one attempt pending.
        mainHandler.removeCallbacks(autoConnTask);
        mainHandler.post(autoConnTask);
    }

    private final Runnable autoConnTask = this::autoConnect;

    private void autoConnect() {
        // This is also the delayed retry target, so by the time it runs the device may be
        // connected or another scan may be running.
        if (!autoConn || !valid || bleService == null || deviceConnected || connecting || scanning) return;
        startScan(true, Constant.SCAN_PERIOD);
    }

    private void scheduleAutoConn() {
        mainHandler.removeCallbacks(autoConnTask);
        // Nothing is scheduled without a bound address, because an auto scan could never connect
        // in that case.
        if (autoConn && valid && !deviceConnected && !connecting
                && !TextUtils.isEmpty(getBindAddress())) {
            mainHandler.postDelayed(autoConnTask, Constant.AUTO_CONNECT_SLEEP_TIME);
        }
    }

    /**
     * 绑定的设备地址（DeviceSettingActivity 经 Global.bindDevice 保存在 CacheManager 中）
     */
    private String getBindAddress() {
        // Global.device is reloaded from the cache only while its address is empty.
        if (TextUtils.isEmpty(Global.device.getAddress())) Global.initDevice();
        return Global.device.getAddress();
    }

    // 界面选择了设备（2018）：连接它，之后自动重连
    private void chooseDevice(BLEDeviceBO device) {
        if (TextUtils.isEmpty(device.getAddress())) return;
        pendingScan = false;
        // disConnect clears autoConn, so it is set again afterwards. The chosen device is
        // connected directly without a scan, while later retries scan for the bound address.
        disConnect();
        autoConn = true;
        connect(device.getAddress());
    }

    private void connect(String address) {
        if (bleService == null || TextUtils.isEmpty(address)) return;
        connectAddress = address;
        // connecting is set first. If the service refuses at once, the flag is cleared, the
        // failure is reported and a retry is scheduled when auto-connect is on.
        connecting = true;
        if (!bleService.connect(address)) {
            connecting = false;
            Global.sendMsg(ID.MSG_DEVICE_CONNECTED_FALIED);
            scheduleAutoConn();
        }
    }

    /**
     * 断开设备并停止自动连接（startAutoConn 重新开始）
     */
    public void disConnect() {
        autoConn = false;
        // Any pending retry and any scan are cancelled, so nothing reconnects until startAutoConn
        // or chooseDevice.
        mainHandler.removeCallbacks(autoConnTask);
        stopScan();
        boolean wasConnected = deviceConnected || connecting;
        // Cleared before closing, so a late disconnect callback does not report it twice.
        deviceConnected = false;
        connecting = false;
        stateReported = false;
        batteryPower = 0;
        if (bleService != null) bleService.close();
        if (wasConnected) Global.sendMsg(ID.MSG_DEVICE_DISCONNECTED);
    }

    /**
     * 设为无效（退出登录）时断开设备，不再自动连接，直到再次 open
     */
    public void setValid(boolean valid) {
        this.valid = valid;
        // Setting the manager valid again only clears the flag; auto-connect resumes after
        // startAutoConn.
        if (!valid) disConnect();
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public int getBatteryPower() {
        return batteryPower;
    }

    @Override
    public void setConnectFlag(int flag, Context context) {
        // STATE_CONNECTED only logs. The device counts as connected once its services are
        // discovered.
        switch (flag) {
            case Constant.STATE_CONNECTED:
                HiLog.i(TAG, "设备已连接，查找服务");
                break;
            case Constant.GATT_SERVICES_DISCOVERED:
                connecting = false;
                deviceConnected = true;
                // 2003 is sent with the first status packet, which carries the battery level.
                stateReported = false;
                BeanDeliverBO.getInstance().setMac_addr(connectAddress);
                // A pending auto-connect retry is dropped once the device is connected.
                mainHandler.removeCallbacks(autoConnTask);
                HiLog.i(TAG, "设备服务已就绪：" + connectAddress);
                break;
            case Constant.STATE_DISCONNECTED:
                boolean wasConnected = deviceConnected || connecting;
                deviceConnected = false;
                connecting = false;
                stateReported = false;
                batteryPower = 0;
                if (wasConnected) {
                    HiLog.i(TAG, "设备已断开：" + connectAddress);
                    Global.sendMsg(ID.MSG_DEVICE_DISCONNECTED);
                    // The retry is scheduled through the main handler, where the other
                    // auto-connect tasks run.
                    mainHandler.post(this::scheduleAutoConn);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleDeviceData(byte[] data) {
        // The layout of the device-info packet is the device's; nothing in the app reads it.
        StringBuilder hex = new StringBuilder(data.length * 2);
        // For example, bytes {0x06, 0xFF} are logged as "06FF".
        for (byte b : data) hex.append(String.format("%02X", b));
        HiLog.i(TAG, "设备信息：" + hex);
    }

    @Override
    public void setState(int power, int heartRate, int chipKind) {
        // Status packets that arrive before the services are discovered are ignored.
        if (!deviceConnected) return;
        // power 为 0-3 级电量，换算为百分比 0/33/66/100；状态包回调不带充电状态，按未充电（0）上报。
        // The device's own pulse rate and chip kind are not used: heart rate comes from the
        // algorithm during a measurement.
        int percent = power * 100 / 3;
        Bundle bundle = new Bundle();
        bundle.putInt("batteryPower", percent);
        bundle.putInt("batteryState", 0);
        // The first packet sends the connected message with the battery level. Later packets send
        // a message only when the percentage changes.
        if (!stateReported) {
            stateReported = true;
            batteryPower = percent;
            Global.sendMsg(ID.MSG_DEVICE_CONNECTED_SUCCESS, bundle);
        } else if (percent != batteryPower) {
            batteryPower = percent;
            Global.sendMsg(ID.MSG_DEVICE_POWER_CHANGE, bundle);
        }
    }

    // ======================================== 测量

    /**
     * 开始测量：新建记录和心电文件，重发开始命令直到设备开始上传心电
     */
    public void startBlueMsg() {
        // Every per-measurement counter and the recent-ECG window are reset together under
        // recordLock, so callbacks never see a new record carrying old totals.
        synchronized (recordLock) {
            if (bleService != null) bleService.init();
            ecgFilePath = FileTool.createEcgFileReturnPath(Constant.LONG_FILE_PRE_NAME);
            String onFlagFilePath = bleService != null ? bleService.getOnFlagFilePath() : null;
            // fileName drops the directory; the on-flag name is null when the service is not
            // bound.
            healthRecord = new ElectrocardioBO(connectAddress, fileName(ecgFilePath), fileName(onFlagFilePath));
            healthRecord.setFamilyId(CacheManager.getString(Constant.KEY_FAMILY_ID, ""));
            healthRecord.setBeginTime(Utils.getCurrentTime2());
            healthRecord.setHeartRateValues("");
            healthRecord.setEcgDisease(new ArrayList<>());
            healthRecord.setEcgMark(new ArrayList<>());
            healthRecord.setSuspectList(new ArrayList<>());
            heartRates = new StringBuilder();
            beatSum = 0;
            pointsInFile = 0;
            abnormalCount = 0;
            markPosition = -1;
            recentEcg.clear();
            recentEcgTimes.clear();
            recordOpen = true;
        }
        // The step total starts from zero only here; restartBlueMsg keeps it.
        stepCount = 0;
        initStepCount();
        // measuring is set before the resend starts, so step packets are counted from the first
        // one.
        measuring = true;
        startSending();
        HiLog.i(TAG, "开始测量：" + healthRecord.getLocationFile());
    }

    /**
     * 停止测量。complete 为 true 时测量完整结束：通知算法结束，并结束病种片段上传
     */
    public void stopBlueMsg(boolean complete) {
        measuring = false;
        stopSendStart();
        // The stop command is sent only while connected. ecgMeasureStop runs only for a complete
        // stop, and only a complete stop clears the segment-upload settings.
        if (bleService != null && deviceConnected) bleService.sendMessage(BlueConst.CMD_ECG_STOP);
        if (complete && bleService != null) bleService.ecgMeasureStop();
        synchronized (recordLock) {
            // End time and duration are set once; a second stop leaves them as they are.
            if (recordOpen) {
                recordOpen = false;
                String endTime = Utils.getCurrentTime2();
                healthRecord.setEndTime(endTime);
                healthRecord.setDurationTime(Utils.getTimeBetweenSecondValue(healthRecord.getBeginTime(), endTime));
            }
            if (complete) {
                needDiseaseSegments = false;
                segmentsId = null;
                recentEcg.clear();
                recentEcgTimes.clear();
            }
        }
        HiLog.i(TAG, "停止测量 complete:" + complete);
    }

    /**
     * 暂停测量（记录保留）
     */
    public void pauseBlueMsg() {
        // Clearing measuring stops step counting; the record, the file and the counters stay as
        // they are.
        if (!recordOpen) return;
        measuring = false;
        stopSendStart();
        if (bleService != null && deviceConnected) bleService.sendMessage(BlueConst.CMD_ECG_STOP);
    }

    /**
     * 暂停后继续测量（同一条记录，步数继续累计）
     */
    public void restartBlueMsg() {
        if (!recordOpen) return;
        // The step counter is initialized again, but stepCount is not reset, so steps keep adding
        // up.
        initStepCount();
        measuring = true;
        startSending();
    }

    public boolean isMeasuring() {
        return measuring;
    }

    /**
     * 设备已开始上传心电，停止重发开始命令
     */
    public void stopSendStart() {
        if (!sendingStart) return;
        sendingStart = false;
        mainHandler.removeCallbacks(sendStartTask);
    }

    private void startSending() {
        sendingStart = true;
        mainHandler.removeCallbacks(sendStartTask);
        // The first command goes out at once, then sendStartTask repeats it every
        // START_RESEND_TIME ms.
        mainHandler.post(sendStartTask);
    }

    private final Runnable sendStartTask = new Runnable() {
        @Override
        public void run() {
            // Keeps rescheduling while sendingStart is true, even when disconnected, so the
            // command goes out once a device connects.
            if (!sendingStart) return;
            if (bleService != null && deviceConnected) bleService.sendMessage(BlueConst.CMD_ECG_START);
            mainHandler.postDelayed(this, START_RESEND_TIME);
        }
    };

    /**
     * 当前（或最近一次）测量的记录
     */
    public ElectrocardioBO getHealthRecord() {
        // Returns the live record object, which later callbacks keep changing.
        synchronized (recordLock) {
            return healthRecord;
        }
    }

    public void setEcgDataListener(OnEcgDataListener listener) {
        this.ecgDataListener = listener;
    }

    /**
     * 运动时上传病种片段（以运动id为键）
     */
    public void setNeedDiseaseSegments(boolean need, String id) {
        // The window is emptied, so seconds recorded before this call never appear in a segment.
        synchronized (recordLock) {
            needDiseaseSegments = need;
            segmentsId = id;
            recentEcg.clear();
            recentEcgTimes.clear();
        }
    }

    /**
     * 用户确认标记后，把标记加到当前记录
     */
    public void editMarkList(String syndrome) {
        synchronized (recordLock) {
            // Does nothing unless saveMarkCount stored a position. The position is consumed, so
            // one confirmation adds one mark.
            if (markPosition < 0) return;
            EcgMark mark = new EcgMark();
            mark.setPosition(markPosition);
            mark.setSyndrome(syndrome);
            mark.setMarkTime(Utils.getCurrentTime2());
            if (healthRecord.getEcgMark() == null) healthRecord.setEcgMark(new ArrayList<>());
            healthRecord.getEcgMark().add(mark);
            markPosition = -1;
        }
    }

    @Override
    public void saveMarkCount(int count) {
        // The device marks a packet; the mark is kept as a point index in the ECG file.
        int position = count * GattUtils.POINTS_PER_PKG - FILE_SKIPPED_POINTS;
        // Packet count times 9 points, minus the points written before the file starts. For
        // example, count 100 ends at stream point 900. A result below zero, or an empty file,
        // cannot be marked.
        if (position < 0 || pointsInFile == 0) {
            // 心电还未写入文件，无法标记
            Global.sendMsg(ID.MSG_MARK_FAIL);
            return;
        }
        markPosition = position;
        Global.sendMsg(ID.MSG_MARK_EDIT);
    }

    @Override
    public void dealWithEcgData(String data, Context context) {
        if (TextUtils.isEmpty(data)) return;
        synchronized (recordLock) {
            if (ecgFilePath != null) FileTool.appendFile(ecgFilePath, data, true);
            // For example, 250 points of "%05d," are 1500 characters, which adds 250.
            pointsInFile += data.length() / CHARS_PER_POINT;
            if (needDiseaseSegments) {
                recentEcg.addLast(data);
                recentEcgTimes.addLast(Utils.getCurrentTime2());
                // At most SEGMENT_SECONDS entries are kept; the eleventh second removes the
                // oldest.
                if (recentEcg.size() > SEGMENT_SECONDS) {
                    recentEcg.removeFirst();
                    recentEcgTimes.removeFirst();
                }
            }
        }
    }

    /**
     * Only flag1 is acted on; the other flags are ignored.
     */
    @Override
    public void noiseFlag(int flag0, int flag1, int flag2, int flag3, int flag4, int flag5, Context context) {
        // outFlag 依次为心电标志、脱落、信号……；脱落时提示
        if (flag1 != 0) Global.sendMsg(ID.MSG_DROP, context.getString(R.string.lead_off));
    }

    @Override
    public void achieveHeartRate(int heartRate, int flag) {
        // Rates of 300 or more are shown by no screen; they are left out of the record as well.
        if (heartRate < 300) {
            synchronized (recordLock) {
                healthRecord.updateAverageHr(heartRate);
                if (heartRate > healthRecord.getMaxHr()) healthRecord.setMaxHr(heartRate);
                // A minimum of 0 means no rate has been stored yet.
                if (healthRecord.getMinHr() == 0 || heartRate < healthRecord.getMinHr()) {
                    healthRecord.setMinHr(heartRate);
                }
                if (heartRates.length() > 0) heartRates.append(',');
                heartRates.append(heartRate);
                healthRecord.setHeartRateValues(heartRates.toString());
                // One rate per second: beats = sum of rate / 60.
                beatSum += heartRate / 60.0;
                // For example, one second at 72 adds 1.2, which rounds to 1; sixty seconds at 72
                // give 72.
                healthRecord.setCardiarCount((int) Math.round(beatSum));
            }
        }
        Global.sendMsg(ID.MSG_HEART_RATE, heartRate);
    }

    @Override
    public void achieveDisease(List<DiseaseBO> diseases) {
        if (diseases == null || diseases.isEmpty()) return;
        List<EcgDisease> found = new ArrayList<>();
        int count;
        synchronized (recordLock) {
            if (healthRecord.getEcgDisease() == null) healthRecord.setEcgDisease(new ArrayList<>());
            for (DiseaseBO disease : diseases) {
                EcgDisease ecgDisease = toEcgDisease(disease);
                healthRecord.getEcgDisease().add(ecgDisease);
                // OBS events are kept in the record but, as in the report, not counted as abnormal.
                if (disease.getType() != DiseaseTypeBO.OBS_1) found.add(ecgDisease);
            }
            abnormalCount += found.size();
            count = abnormalCount;
            healthRecord.setDiseaseCount(count);
        }
        // When every disease is OBS_1, they are recorded but nothing is sent or uploaded.
        if (found.isEmpty()) return;
        Global.sendMsg(ID.MSG_DISEASE_SOME, count);
        Global.sendMsg(ID.MSG_DISEASE_LIST, count);
        if (needDiseaseSegments) uploadSegment(found);
    }

    @Override
    public void setEcgData(int value, int viewFlag, int arg, int index, int reserved,
                           int flag0, int flag1, int flag2, int flag3, int flag4) {
        // Read once, so a listener cleared between the check and the call cannot cause a
        // NullPointerException.
        OnEcgDataListener listener = ecgDataListener;
        if (listener != null) {
            listener.onEcgData(value, viewFlag, arg, index, reserved, flag0, flag1, flag2, flag3, flag4);
        }
    }

    @Override
    public void getStepCount(byte[] data) {
        if (!measuring || !stepCountUsable) return;
        int steps;
        try {
            // A LinkageError, such as UnsatisfiedLinkError for a missing native method, turns step
            // counting off instead of crashing the callback.
            steps = StepCountUtil.stepCount(data);
        } catch (LinkageError e) {
            stepCountUnusable(e);
            return;
        }
        // Packets that yield no steps send no message.
        if (steps > 0) {
            stepCount += steps;
            Global.sendMsg(ID.MSG_STEP, stepCount);
        }
    }

    private void initStepCount() {
        if (!stepCountUsable) return;
        try {
            StepCountUtil.sportInit();
        } catch (LinkageError e) {
            stepCountUnusable(e);
        }
    }

    // The step counter is native (libstepcount); without it steps are not counted.
    private void stepCountUnusable(LinkageError e) {
        stepCountUsable = false;
        HiLog.e(TAG, "计步库不可用：" + e.getMessage());
    }

    // EcgDisease has getters only (it is filled by Gson), so it is built through Gson here too.
    private EcgDisease toEcgDisease(DiseaseBO disease) {
        JsonObject json = new JsonObject();
        json.addProperty("name", disease.getName());
        // diseaseType is left out when the type is null, so Gson leaves the field at its default.
        if (disease.getType() != null) json.addProperty("diseaseType", disease.getType().getIndex());
        json.addProperty("position", disease.getPosition());
        json.addProperty("time", disease.getTime());
        return gson.fromJson(json, EcgDisease.class);
    }

    // 上传最近 SEGMENT_SECONDS 秒的心电及这一秒识别出的病种
    private void uploadSegment(List<EcgDisease> diseases) {
        String sportId;
        String ecgData;
        int beginPosition;
        String beginTime;
        synchronized (recordLock) {
            // Nothing is uploaded before the first second arrives or while no sport id is set.
            if (recentEcg.isEmpty() || TextUtils.isEmpty(segmentsId)) return;
            StringBuilder sb = new StringBuilder();
            for (String second : recentEcg) sb.append(second);
            ecgData = sb.toString();
            // For example, with pointsInFile 5000 and ten seconds of 250 points (2500), the
            // segment begins at point 2500.
            beginPosition = pointsInFile - ecgData.length() / CHARS_PER_POINT;
            beginTime = recentEcgTimes.getFirst();
            sportId = segmentsId;
        }
        // Segments are dropped when there is no network; they are not kept for later.
        if (context == null || !Utils.isNetworkConnected(context)) return;
        HttpUtils.getInstance().uploadECGFragment(new HttpCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                HiLog.i(TAG, "病种片段上传成功：" + sportId);
            }
        }, sportId, CacheManager.getString(Constant.KEY_FAMILY_ID, ""), ecgData, beginPosition, diseases,
                beginTime, Utils.getCurrentTime2());
    }

    private static String fileName(String path) {
        return path == null ? null : new File(path).getName();
    }
}
