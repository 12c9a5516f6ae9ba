/*
 * Scans for BLE devices whose names start with "INTICARE", connects to one by MAC address as a
 * GATT client, and after service discovery keeps a write characteristic and a notifying read
 * characteristic. Each 20-byte notification is routed by its first byte: 0xFF goes to the listener
 * as device info, 128 and above carries axis samples, power and pulse, and anything lower is an
 * ECG packet that is checked for lost packets and buffered. Every 250 buffered ECG points go, with
 * the axis samples, to JniDeal.algorithmMain, and its outputs are written to files and passed to
 * the listener. Clients bind through LocalBinder, call initialize() before scanning or connecting
 * and init() before each measurement, and need a listener for most results.
 */
package com.renvitia.inticaremr.bluetooth.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.DiseaseBO;
import com.renvitia.inticaremr.bean.DiseaseTypeBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.bluetooth.GattUtils;
import com.renvitia.inticaremr.bluetooth.define.BlueConst;
import com.renvitia.inticaremr.jni.JniDeal;
import com.renvitia.inticaremr.lib.core.BaseHandler;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.define.ID;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 蓝牙Service，维护连接状态、以及收发数据交互
 * 通过getService()方法获取Service实例，进而使用其所提供的方法
 *
 */
public class BluetoothLeService extends Service implements BlueConst {
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * 每秒处理的数据点数
     */
    public final static int DEFAULT_DEAL_DATA_SUM = 250;

    /**
     * Receives scan results, connection codes and measurement output. It is set by setListener and
     * cleared in onUnbind, and most paths here skip their work while it is null.
     */
    private OnBlueServiceListener listener;

    /**
     * 蓝牙连接状态变化的Action
     */
    public final static String ACTION_CONNECT_STATE = "com.renvitia.inticaremr.bluetooth.le.ACTION_CONNECT_STATE";

    private BluetoothManager mBluetoothManager;
    /**
     * Set by initialize(). Scanning, connecting, writes and notification setup return early while
     * it is null.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * The current GATT client. connect() replaces it, and close() disconnects it and sets it to
     * null; queryCharacteristic, writeCharacteristic and setCharacteristicNotification do nothing
     * while it is null.
     */
    private BluetoothGatt mBluetoothGatt;

    // 蓝牙特征需要分为读写两类，连接设备服务之后需要将其保存在对象里
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Assigned one second after discovery, not at once (see queryCharacteristic). Like the write
     * channel, it is cleared on disconnect only when a listener is set.
     */
    private BluetoothGattCharacteristic readCharacteristic;

    // 状态变化监听
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Reports code 1001 on connection and then starts service discovery, whose result arrives
        // in onServicesDiscovered. On disconnect it drops both characteristics and reports 1002.
        // Other states, such as connecting, are ignored.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // 设备和手机之间成功连接情况下，开始自动查找设备中可用的服务
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                HiLog.i(TAG, "状态变化：已连接");
                if (listener != null) {
                    listener.setConnectFlag(1001, getApplicationContext());
                }
                if (gatt != null) gatt.discoverServices();
            }
            // 断开连接
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                HiLog.d(TAG, "状态变化：已断开");
                Log.i(TAG, "onConnectionStateChange: 设备已断开链接");
                if (listener != null) {
                    writeCharacteristic = null;
                    readCharacteristic = null;
                    listener.setConnectFlag(1002, getApplicationContext());
                }
            }
        }

        // 新服务被发现时，可以使用本回调获取所有可用的服务脚本
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The characteristics are looked up before 1003 is reported, so writeCharacteristic is
            // already set when the listener hears of discovery. Without a listener nothing is
            // looked up at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                HiLog.i(TAG, "发现蓝牙设备的GATT服务");
                if (listener != null) {
                    queryCharacteristic(getApplicationContext());
                    listener.setConnectFlag(1003, getApplicationContext());
                }
            } else HiLog.i(TAG, "搜索：未发现Gatt服务 status：" + status);
        }

        // A successful explicit read is handled like a notification, through readMsg.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                HiLog.i(TAG, "正常读取数据");
                readMsg(characteristic);
            } else HiLog.i(TAG, "当前读取异常 status：" + status);
        }

        // 设备数据变化时，使用本方法获取数据
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Fires only after setCharacteristicNotification has enabled the read characteristic
            // and written its descriptor.
            readMsg(characteristic);
        }

        // This and the remaining overrides only call the base class, so write, descriptor, RSSI
        // and reliable-write results are not acted on.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }
    };

    // 搜索并打开手机蓝牙
    private void scanDevice() {
        // Called from the handler on BLUE_AUTO_CHECK. It needs initialize() to have set the
        // adapter, turns Bluetooth on if it is off, then starts a legacy LE scan whose results go
        // to mLeScanCallback.
        if (mBluetoothAdapter == null) {
            HiLog.e(TAG, "BlueAdapter为空异常");
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) mBluetoothAdapter.enable();

        HiLog.i(TAG, "开始搜索蓝牙LE设备");
        if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) HiLog.e(TAG, "开始搜索蓝牙LE设备失败");
    }

    public void stopScanDevice() {
        // The same callback object that started the scan must be passed, because the adapter
        // identifies the scan by it. Called directly or on BLUE_STOP_SCAN.
        if (mBluetoothAdapter == null) {
            HiLog.e(TAG, "BlueAdapter为空异常");
            return;
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    // 搜索到设备后的回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> {
        // Only devices whose name starts with "INTICARE" are passed on, and only when a listener
        // is set.
        if (listener != null && device != null && device.getName() != null && device.getName().startsWith("INTICARE")) {
            listener.onFind(device.getName(), device.getAddress());
        }
    };

    // 使用Binder
    public class LocalBinder extends Binder {
        /**
         * Hands the running instance to a client bound in the same process. Callers then set a
         * listener and call initialize() on it.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Goes foreground first. It then loads the name and detail arrays that getDisease reads with
     * the same index, so both arrays need matching lengths.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 保活-注册前台服务
        improvePriority();
        // 初始化呈现病种名数组
        diseaseArray = getResources().getStringArray(R.array.disease);
        diseaseArrayEx = getResources().getStringArray(R.array.disease_detail);

        // Registers this handler so BLUE_AUTO_CHECK and BLUE_STOP_SCAN start and stop scanning.
        handler.addSelf(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same LocalBinder instance.
        HiLog.i(TAG, "蓝牙服务绑定");
        return mBinder;
    }

    // 解绑时资源回收
    @Override
    public boolean onUnbind(Intent intent) {
        // The listener is cleared before the GATT is closed. A disconnect callback that arrives
        // afterwards therefore reports no 1002 to the former client.
        listener = null;
        close();
        HiLog.i(TAG, "蓝牙服务解绑");
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     * 如果初始化成功才能正常与蓝牙硬件通信
     */
    public void initialize() {
        // The manager is fetched once and cached, but the adapter is read again on each call. A
        // failure is only logged, so callers see it later as early returns in scan, connect and
        // write.
        HiLog.i(TAG, "蓝牙服务初始化");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                HiLog.e(TAG, "初始化BluetoothManager失败");
                return;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) HiLog.e(TAG, "初始化BluetoothAdapter失败");
    }

    // 查询所有的Gatt特征，并根据特征UUID来获取读取|写入特征
    private void queryCharacteristic(Context context) {
        // Searches every discovered service for UUID_WRITE and UUID_READ; if several
        // characteristics match, the last write match is kept. The read match is stored and its
        // notifications enabled one second later on the main looper. That is scheduled before the
        // write check below, so it runs even when no write channel was found.
        if (mBluetoothGatt == null) return;
        List<BluetoothGattService> supportedGattServices = mBluetoothGatt.getServices();
        if (supportedGattServices == null || supportedGattServices.size() == 0) {
            HiLog.e(TAG, "未查询到GATT服务");
            return;
        }
        // 遍历搜索的服务列表，查询所有可用的特征并区分为读和写
        for (BluetoothGattService gattService : supportedGattServices) {
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            if (characteristics == null || characteristics.size() == 0) {
                continue;
            }
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                UUID uuid = characteristic.getUuid();
                if (UUID_WRITE.equals(uuid)) {
                    HiLog.i(TAG, "得到写入数据通道特征");
                    writeCharacteristic = characteristic;
                } else if (UUID_READ.equals(uuid)) {
                    // Each read match schedules its own delayed assignment and enable, so a read
                    // UUID present in two services is enabled twice.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        HiLog.i(TAG, "得到读取数据通道特征");
                        readCharacteristic = characteristic;
                        setCharacteristicNotification(characteristic, true);
                    }, 1000);
                }
            }
        }
        // 有写入通道后，延时多次发送指令
        if (writeCharacteristic == null) return;
        // The delays all count from this call, so the three sends happen at 1.5, 3 and 6 seconds,
        // after the notification enable at 1 second. Each send reads writeCharacteristic again, so
        // after a disconnect in between that send only logs and returns.
        new Handler(context.getMainLooper()).postDelayed(() -> sendMessage("06FF0000000000"), 1500);
        new Handler(context.getMainLooper()).postDelayed(() -> sendMessage("06FF0000000000"), 3000);
        new Handler(context.getMainLooper()).postDelayed(() -> sendMessage("06FF0000000000"), 6000);
    }

    /**
     * 给设备写入消息
     *
     * @param data 消息内容
     */
    public void sendMessage(String data) {
        // The hex string is converted by GattUtils and logged before the write. Completion is not
        // awaited, since onCharacteristicWrite only calls the base class.
        if (writeCharacteristic == null) {
            HiLog.e(TAG, "给设备发送消息失败,通道为空");
            return;
        }
        byte[] byteString = GattUtils.hexStringToByteArray(data);
        printBytes("给设备发送消息: ", byteString);

        // 设置值并发送
        writeCharacteristic.setValue(byteString);
        writeCharacteristic(writeCharacteristic);
    }

    /**
     * Nine values passed to algorithmMain on every block. init() sets the first two and the rest
     * stay 0.
     */
    private int[] personInfo = new int[9];
    /**
     * Filled from status packets in readMsg, at most 250 entries, counted by lenAxis. After each
     * algorithm call they are copied at exact length and lenAxis is reset, so samples that arrive
     * while the buffer is full are dropped.
     */
    private int[] axisY = new int[DEFAULT_DEAL_DATA_SUM];
    private int[] axisZ = new int[DEFAULT_DEAL_DATA_SUM];
    private int lenAxis = 0;

    /**
     * Next write index into dealData. It runs from 0 to 249 and wraps to 0 when a block of 250
     * completes.
     */
    private int dataCount = 0;
    /**
     * Points of retDrawData not yet shown. It is set to 250 after each algorithm call and
     * decremented as each point is displayed.
     */
    private int retCount = 0;
    /**
     * One block of ECG samples, each a parsed point divided by 1000.0.
     */
    private double[] dealData = new double[DEFAULT_DEAL_DATA_SUM];
    /**
     * Waveform returned by the algorithm. It is zeroed before each call.
     */
    private float[] retDrawData = new float[DEFAULT_DEAL_DATA_SUM];
    /**
     * Element 1 adds up lost packets over the current block. Element 2 is set to 1 after each
     * block and cleared by any packet whose lead value is 1. Elements 0 and 3 are zeroed after
     * each block.
     */
    private int[] inFlag = new int[4];  // 输入标记
    /**
     * Filled by the algorithm. Element 3 is set to 1 before each call, and elements 0 to 5 are
     * logged to the flag file.
     */
    private int[] outFlag = new int[7];  // 输出标记
    private String dataFilePath = null;
    private String onFlagFilePath = null;

    /**
     * Running total of lost packets since init(). It is only added to.
     */
    private int lostSum = 0;
    /**
     * Starting at -1 means a first packet numbered 0 counts as no loss, while a first packet
     * numbered 5 counts as 5 lost.
     */
    private int lastPkgNum = -1;
    private int endFlag = 0;  // 置1后通知算法终止测量
    private int returnFlag = 0;  // 终止测量成功后不再继续后面的算法流程

    // 初始化心电测量、接收数据前必须调用
    public void init() {
        // Must run before ECG packets arrive, because it creates the two output files whose paths
        // dealECGData appends to. Each call starts new files and resets every counter and flag
        // used by block processing.
        personInfo[0] = 28;
        personInfo[1] = 1;

        // 相关成员置为0或空
        lenAxis = 0;
        dataCount = 0;
        secondCount = 0;
        retCount = 0;
        ecgDataCount = 0;
        lostSum = 0;
        lastPkgNum = -1;
        endFlag = 0;
        returnFlag = 0;

        dataFilePath = FileTool.createEcgFileReturnPath("source_");
        onFlagFilePath = FileTool.createEcgFileReturnPath("onflag_");

        Arrays.fill(inFlag, 0);
        Arrays.fill(outFlag, 0);
        // 身份是病人
        outFlag[3] = 1;
    }

    /**
     * 连接到蓝牙设备
     *
     * @param address 蓝牙设备的MAC地址
     * @return 连接操作结果
     */
    public boolean connect(String address) {
        // Returns true as soon as connectGatt is issued. The actual result arrives later in
        // onConnectionStateChange. A device that is bonded or bonding is refused with false.
        HiLog.i(TAG, "开始连接到设备:" + address);
        if (mBluetoothAdapter == null || address == null) {
            HiLog.e(TAG, "BluetoothAdapter为空异常");
            return false;
        }

        // 使用设备地址获取对应的BluetoothDevice进行连接
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            HiLog.e(TAG, "未连接到指定的设备:" + address);
            return false;
        }
        int bondState = device.getBondState();
        if (bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_BONDING) {
            HiLog.e(TAG, "设备已经被其它手机连接:" + bondState);
            return false;
        }

        // The old GATT is disconnected and closed before being replaced by the new one.
        if (mBluetoothGatt != null) {
            HiLog.i(TAG, "BluetoothGatt已连接，先断开");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }

        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        HiLog.i(TAG, "成功连接到设备的GATT服务:" + address);
        return true;
    }

    /**
     * 关闭Gatt客户端。连接必须被关闭，以确保BLE硬件关闭所有资源
     */
    public void close() {
        // Nulling the client makes a second call only log. A later connect() then starts with no
        // old client to close.
        if (mBluetoothGatt == null) {
            HiLog.e(TAG, "BluetoothGatt未初始化");
            return;
        }

        HiLog.i(TAG, "关闭蓝牙GATT客户端");
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.
     *                       False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // Notifications need both steps: enabling them locally and writing the enable value to the
        // UUID_CONFIG descriptor on the device. The descriptor write is asynchronous, and its
        // result goes to onDescriptorWrite, which only calls the base class.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            HiLog.e(TAG, "BluetoothAdapter未初始化");
            return;
        }
        // 启用此特征的通知
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        } else {
            HiLog.e(TAG, "启用通知时descriptor为空");
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, so the bytes 0x06 and 0xFF log as "06FF".
     */
    private void printBytes(String prefix, byte[] data) {
        StringBuilder hexString = new StringBuilder(data.length);
        for (byte b : data) hexString.append(String.format("%02X", b));
        HiLog.i(TAG, prefix + hexString.toString());
    }

    /**
     * The index must be valid in both string arrays. The type comes from getDiseaseType, which
     * gives null for indexes it does not list, and the timestamp is taken when the object is
     * built.
     */
    private DiseaseBO getDisease(int index, int position) {
        DiseaseBO diseaseBO = new DiseaseBO();
        diseaseBO.setName(diseaseArray[index]);
        diseaseBO.setResultExpand(diseaseArrayEx[index]);
        diseaseBO.setType(getDiseaseType(index));
        diseaseBO.setPosition(position);
        diseaseBO.setTime(Utils.getCurrentTime2());
        HiLog.v(TAG, "疾病:" + diseaseArray[index] + ":" + diseaseArrayEx[index]
                + " 发生在:" + position);
        return diseaseBO;
    }

    // 处理收到的心电数据
    private void dealECGData(byte[] data, int lostNum, int lead) {
        // Each parsed point is appended to dealData. Every 250th point triggers one block of
        // processing, counted by secondCount. Once returnFlag is 1, later packets return here at
        // once.
        if (returnFlag == 1 || data == null || data.length == 0) return;
        // lostNum comes from the packet-number gap worked out in readMsg.
        inFlag[1] += lostNum;
        // lead is the correlate value from readMsg, which is 1 when bit 0x40 of the first byte is
        // clear.
        if (lead == 1) {
            // 当前数据包对应脱落标记
            inFlag[2] = 0;
        }
        ArrayList<Integer> arrayList = GattUtils.parsePkgPoint(data);
        for (int i = 0; i < arrayList.size(); i++) {
            Integer value = arrayList.get(i);
            // For example, a parsed value of 1500 is stored as 1.5.
            dealData[dataCount] = value / 1000.0;

            dataCount++;
            // 当已经处理250个点，执行后续流程
            if (dataCount == DEFAULT_DEAL_DATA_SUM) {
                dataCount = 0;
                secondCount++;
                // 心电数据写到文件
                FileTool.appendFile(dataFilePath, Utils.dealArray(dealData), true);
                // 各种标志
                Arrays.fill(outFlag, 0);
                // 身份是病人
                outFlag[3] = 1;

                // 每次处理完，lenAxis都会置为0，所以需要先保存
                int lenAxis1 = lenAxis;
                // Copying at exact length means the native call sees only the samples filled this
                // block.
                int[] axisY1 = new int[lenAxis1];
                int[] axisZ1 = new int[lenAxis1];
                System.arraycopy(axisY, 0, axisY1, 0, lenAxis1);
                System.arraycopy(axisZ, 0, axisZ1, 0, lenAxis1);
                // 病种信息
                int[] diseaseInfo = new int[96];
                Arrays.fill(diseaseInfo, -1);
                Arrays.fill(retDrawData, 0);

                // secondCount is already incremented, so the first call gets 1. The call fills
                // retDrawData, diseaseInfo and outFlag, and returns the heart rate.
                int heartRate = JniDeal.getInstance().algorithmMain(secondCount,
                        dealData, inFlag, retDrawData, diseaseInfo,
                        outFlag, axisY1, axisZ1, lenAxis1, personInfo, endFlag);
                HiLog.d(TAG, "第" + secondCount + "秒心率:" + heartRate);
                // When ecgMeasureStop has set endFlag, this block is the last one passed to the
                // algorithm.
                if (endFlag == 1) returnFlag = 1;
                // 算法调用后将此置零
                lenAxis = 0;

                // Restarts the display countdown at the full 250 points.
                retCount = retDrawData.length;
                // 心电从第5秒开始上传
                if (secondCount >= 5) {
                    // Each value is multiplied by 1000, truncated to int, zero-padded to width 5,
                    // cut to 5 characters and followed by a comma. So 0.123 gives "00123,", -0.5
                    // gives "-0500," and 123.456 gives "12345,".
                    StringBuilder sb = new StringBuilder(retCount);
                    for (int j = 0; j < retCount; j++) {
                        // 一个float占位5
                        String format = String.format(Locale.getDefault(), "%05d", (int) (retDrawData[j] * 1000));
                        if (format.length() > 5) format = format.substring(0, 5);
                        sb.append(format);
                        sb.append(",");
                    }
                    listener.dealWithEcgData(sb.toString(), getApplicationContext());
                    // 标志存到文件
                    Log.i(TAG, "保存标记信息到文件: " + onFlagFilePath);
                    // Only elements 0 to 5 are saved. Element 6 goes only to achieveHeartRate.
                    FileTool.appendFile(onFlagFilePath,
                            outFlag[0] + "," + outFlag[1] + "," + outFlag[2] + "," + outFlag[3]
                                    + "," + outFlag[4] + "," + outFlag[5] + ",", true);
                }

                // 心电标志、脱落、信号等展示
                if (secondCount > 8)
                    listener.noiseFlag(outFlag[0], outFlag[1], outFlag[2], outFlag[3], outFlag[4],
                            outFlag[5], getApplicationContext());
                // 计算到有效心率(大于0)后展示在界面上
                if (heartRate > 0) listener.achieveHeartRate(heartRate, outFlag[6]);
                // 病种集合
                List<DiseaseBO> diseases = new ArrayList<>();
                // Any code other than -1 and 17 becomes a disease at its given position. Code 17
                // becomes index 19 only when its position is above 5; position 8, for example,
                // becomes sample index 2000. Code 17 at position 5 or lower is dropped.
                for (int i1 = 0; i1 < 48; i1++) {
                    int value1 = diseaseInfo[i1 * 2];
                    int valuePosition = diseaseInfo[i1 * 2 + 1];
                    if (value1 != -1 && value1 != 17) {
                        DiseaseBO diseaseBO = getDisease(value1, valuePosition);
                        diseases.add(diseaseBO);
                    } else if (value1 == 17 && valuePosition > 5) {
                        // OBS事件的位置乘以每秒点数，使其符合在ecg数组上的下标
                        DiseaseBO diseaseBO = getDisease(19, DEFAULT_DEAL_DATA_SUM * valuePosition);
                        diseases.add(diseaseBO);
                    }
                }
                // The list is passed even when it is empty.
                listener.achieveDisease(diseases);

                // 相关标志清零
                inFlag[0] = 0;
                inFlag[1] = 0;
                // 每次处理完置1，待下次处理时判定
                inFlag[2] = 1;
                inFlag[3] = 0;
            }
            // 显示处理，剩余未显示的点数等于当次该收的点数时触发
            if (DEFAULT_DEAL_DATA_SUM - dataCount == retCount && secondCount >= 3) {
                listener.setEcgData((int) (retDrawData[retDrawData.length - retCount] * 1000), Constant.ECG_VIEW_VALUE, 0,
                        retDrawData.length - retCount, 0,
                        outFlag[0], outFlag[1], outFlag[2], outFlag[3], outFlag[4]);
                // 展示处理完自减1
                retCount--;
            }
        }
    }

    // 根据病种编号，返回对应的病种类型
    private DiseaseTypeBO getDiseaseType(int index) {
        // Codes 4 and 17 share a type, as do 11 and 18. Code 6, and any code not listed, gives
        // null.
        switch (index) {
            case 0:
                return DiseaseTypeBO.AT_1;
            case 1:
                return DiseaseTypeBO.Brady_1;
            case 2:
                return DiseaseTypeBO.Tachy_1;
            case 3:
                return DiseaseTypeBO.LI_1;

            case 4:
            case 17:
                return DiseaseTypeBO.SPVC_2;
            case 5:
                return DiseaseTypeBO.VB_2;
            case 7:
                return DiseaseTypeBO.VT_2;
            case 8:
                return DiseaseTypeBO.PPVC_2;
            case 9:
                return DiseaseTypeBO.VTachy_2;
            case 10:
                return DiseaseTypeBO.AVER_2;

            case 11:
            case 18:
                return DiseaseTypeBO.SSPC_3;
            case 12:
                return DiseaseTypeBO.SB_3;
            case 13:
                return DiseaseTypeBO.ST_3;
            case 14:
                return DiseaseTypeBO.PSPC_3;
            case 15:
                return DiseaseTypeBO.STachy_3;
            case 16:
                return DiseaseTypeBO.AF_3;

            case 19:
                return DiseaseTypeBO.OBS_1;

            default:
                return null;
        }
    }

    /**
     * Counts completed 250-point blocks since init(). It drives the 3-, 5- and 9-block display
     * thresholds.
     */
    private int secondCount = 0;
    /**
     * ECG packets received since init(). saveMarkCount gets the count before the marker packet
     * itself is added.
     */
    private int ecgDataCount;
    /**
     * Loaded in onCreate. getDisease reads this and diseaseArrayEx at the same index.
     */
    private String[] diseaseArray;
    private String[] diseaseArrayEx;

    //读取蓝牙入口，主要在onCharacteristicChanged()（建立监听）和onCharacteristicRead()调用
    private void readMsg(BluetoothGattCharacteristic characteristic) {
        // Only 20-byte values are handled. Others are logged if not null and then dropped, and
        // nothing is handled without a listener.
        byte[] value = characteristic.getValue();
        // 校验数据
        if (value == null || value.length != 20) {
            if (value != null) printBytes("未知包：", value);
            return;
        }
        if (listener == null) {
            HiLog.e(TAG, "蓝牙监听器为空异常");
            return;
        }
        // Masking makes the first byte unsigned, from 0 to 255, so the 0xFF and 128 tests work.
        int flag = value[0] & 0xFF;

        // 设备信息包
        if (flag == 0xFF) {
            listener.handleDeviceData(value);
        } else if (flag >= 128) {
            // i takes the values 2, 5, 8, 11 and 14, reading bytes 3/4, 6/7, 9/10, 12/13 and
            // 15/16. That gives five signed (Y, Z) pairs per packet, so the 250-slot buffer fills
            // after 50 packets in one block.
            for (int i = 2; i < value.length - 5; i = i + 3) {
                if (lenAxis < DEFAULT_DEAL_DATA_SUM) {
                    axisY[lenAxis] = value[i + 1];
                    axisZ[lenAxis] = value[i + 2];
                    lenAxis++;
                }
            }

            // 步数
            listener.getStepCount(value);
            // value[1]低两位为电量，value[0]减0x80为平均脉率
            int power = value[1] & 0x03;
            int heartRate = flag - 0x80;
            int chipKind = value[17];
            listener.setState(power, heartRate, chipKind);

        } else {
            // ECG packets are ignored unless BlueManager reports a measurement. Each accepted
            // packet also calls stopSendStart.
            if (!BlueManager.instance().isMeasuring()) return;
            // 设备开始上传心电了
            BlueManager.instance().stopSendStart();
            // 用户心电标记
            int marker = (value[0] & 0x30) >> 4;
            if (marker == 1)  // 开始标记
            {
                HiLog.i(TAG, "用户心电标记：" + ecgDataCount);
                listener.saveMarkCount(ecgDataCount);
            } else if (marker == 2)  // 结束标记
            {
                Global.sendMsg(ID.MSG_USER_ALARM);
            }

            // 关联标志
            int correlate = (value[0] & 0x40) == 0 ? 1 : 0;
            // 根据包序号计算丢包数
            int packageNum = ((value[0] & 0x0F) << 8) + (value[1] & 0xFF);
            int lostNum;
            // Rising numbers count the gap minus one: 10 then 13 gives 2. Otherwise the count
            // wraps: 4094 then 1 gives 2, 4095 then 0 gives 0, and a repeated number gives 4095.
            if (packageNum > lastPkgNum) lostNum = packageNum - lastPkgNum - 1;
            else lostNum = 0xFFF - lastPkgNum + packageNum;

            lastPkgNum = packageNum;
            lostSum = lostSum + lostNum;
            dealECGData(value, lostNum, correlate);
            ecgDataCount++;  // 记录收到的数据包数
        }
    }

    public OnBlueServiceListener getListener() {
        return listener;
    }

    /**
     * Must be set before connecting. Discovery, connection codes and packet handling all check it.
     */
    public void setListener(OnBlueServiceListener listener) {
        this.listener = listener;
    }

    /**
     * 服务handler，处理扫描的开始与停止
     */
    private BaseHandler handler = new BaseHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == ID.BLUE_AUTO_CHECK) scanDevice();
            else if (msg.what == ID.BLUE_STOP_SCAN) stopScanDevice();
        }
    };

    private NotificationManager mNotificationManager;
    private Notification notification;
    private RemoteViews remoteViews;

    /**
     * 提高优先级，防止在后台被杀死
     * 注册前台服务的Notification
     */
    private void improvePriority() {
        // The same RemoteViews serves as both the normal and the expanded layout. The notification
        // is marked ongoing and shown through startForeground with id 233.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                new Intent(this, BluetoothLeService.class), 0));
        builder.setSmallIcon(R.mipmap.app_icon);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.bigContentView = remoteViews;
        notification.contentView = remoteViews;
        remoteViews.setTextViewText(R.id.notification_title, getString(R.string.app_name));
        startForeground(233, notification);
    }

    /**
     * 写入char，蓝牙发送message用
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Issues a single GATT write of whatever value the characteristic holds. sendMessage sets
        // that value first.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            HiLog.w(TAG, "BluetoothAdapter未初始化");
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    @Override
    public void onDestroy() {
        // stopForeground(true) removes the foreground notification. The same notification is then
        // posted again under id 1 with the heart value cleared, so it stays visible after the
        // service ends.
        super.onDestroy();
        HiLog.i(TAG, "蓝牙服务销毁");
        handler.removeSelf(handler);
        stopForeground(true);
        // server停止时改变服务显示数据
        remoteViews.setTextViewText(R.id.notification_title, getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.heart_value, "");
        mNotificationManager.notify(1, notification);
    }

    public void ecgMeasureStop() {
        // Takes effect at the next completed 250-point block, which the algorithm receives with
        // endFlag 1. After that, returnFlag stops all processing until init() runs again.
        endFlag = 1;
    }

    /**
     * Null until init() has run at least once.
     */
    public String getOnFlagFilePath() {
        return onFlagFilePath;
    }
}
