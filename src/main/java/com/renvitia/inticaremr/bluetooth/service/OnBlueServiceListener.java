package com.renvitia.inticaremr.bluetooth.service;

import android.content.Context;

import com.renvitia.inticaremr.bean.DiseaseBO;

import java.util.List;

/**
 * BluetoothLeService 的回调：连接状态、扫描结果、设备数据包以及心电算法的结果
 */
public interface OnBlueServiceListener {

    /**
     * 连接状态：1001 已连接，1002 已断开，1003 已发现GATT服务
     */
    void setConnectFlag(int flag, Context context);

    /**
     * 扫描到名称以 INTICARE 开头的设备
     */
    void onFind(String name, String address);

    /**
     * 设备信息包（首字节 0xFF）
     */
    void handleDeviceData(byte[] data);

    /**
     * 状态包（首字节 0x80-0xFE），含三轴数据，用于计步
     */
    void getStepCount(byte[] data);

    /**
     * 状态包：电量（0-3 级）、设备平均脉率、芯片类型
     */
    void setState(int power, int heartRate, int chipKind);

    /**
     * 用户在设备上按下开始标记时收到的心电包数
     */
    void saveMarkCount(int count);

    /**
     * 算法处理后的一秒心电，每点 "%05d,"（第5秒起）
     */
    void dealWithEcgData(String data, Context context);

    /**
     * 算法输出的一秒标志 outFlag[0..5]
     */
    void noiseFlag(int flag0, int flag1, int flag2, int flag3, int flag4, int flag5, Context context);

    /**
     * 算法得到的有效心率（大于0）及 outFlag[6]
     */
    void achieveHeartRate(int heartRate, int flag);

    /**
     * 算法这一秒识别出的病种
     */
    void achieveDisease(List<DiseaseBO> diseases);

    /**
     * 逐点显示数据：电压、视图标记、0、下标、0、outFlag[0..4]
     */
    void setEcgData(int value, int viewFlag, int arg, int index, int reserved,
                    int flag0, int flag1, int flag2, int flag3, int flag4);
}
