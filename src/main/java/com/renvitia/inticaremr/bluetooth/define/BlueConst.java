package com.renvitia.inticaremr.bluetooth.define;

import java.util.UUID;

/**
 * 蓝牙常量（BluetoothLeService 实现本接口，直接使用这些常量）
 */
public interface BlueConst {

    /*
     * The write and read/notify characteristics are the device's own; nothing in the app names
     * them. These are the Nordic UART Service channels (service 6e400001-b5a3-f393-e0a9-e50e24dcca9e):
     * RX is written by the phone, TX notifies the phone.
     */

    /**
     * 写入数据通道特征（手机 -> 设备）
     */
    UUID UUID_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * 读取/通知数据通道特征（设备 -> 手机，20字节数据包）
     */
    UUID UUID_READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Client Characteristic Configuration 描述符，写入后开启通知
     */
    UUID UUID_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /*
     * Commands use the shape of the one command the service sends ("06FF0000000000": a length byte
     * 06, a command byte, five parameter bytes). The start and stop command bytes are the device's
     * own and are not named anywhere in the app; 01 and 02 are placeholders for them.
     */

    /**
     * 请求设备开始上传心电
     */
    String CMD_ECG_START = "06010000000000";

    /**
     * 请求设备停止上传心电
     */
    String CMD_ECG_STOP = "06020000000000";
}
