/*
 * Converts hex command strings into bytes and splits an ECG notification into signed points.
 * BlueManager also uses POINTS_PER_PKG to turn a packet count into a point index.
 */
package com.renvitia.inticaremr.bluetooth;

import java.util.ArrayList;

/**
 * 蓝牙数据转换工具
 */
public class GattUtils {

    /**
     * 心电包头：第0字节为标志位和包序号高4位，第1字节为包序号低8位
     */
    public static final int PKG_HEAD_LENGTH = 2;

    /**
     * 每个20字节心电包的点数：包头后18字节，每点2字节
     */
    public static final int POINTS_PER_PKG = 9;

    /**
     * 十六进制字符串转字节数组，如 "06FF00" -> {0x06, 0xFF, 0x00}
     */
    public static byte[] hexStringToByteArray(String hex) {
        // null gives an empty array, and spaces are removed, so "06 FF" works.
        if (hex == null) return new byte[0];
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string of odd length: " + hex);
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit accepts upper- and lower-case letters and returns -1 for any other
            // character.
            int high = Character.digit(s.charAt(i * 2), 16);
            int low = Character.digit(s.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * 解析一个心电包中的心电点。包头之后每两个字节为一个点：有符号16位、高字节在前（与包序号的字节序相同），
     * 单位微伏（BluetoothLeService 除以1000后得到毫伏）
     */
    public static ArrayList<Integer> parsePkgPoint(byte[] data) {
        ArrayList<Integer> points = new ArrayList<>(POINTS_PER_PKG);
        if (data == null) return points;
        // A 20-byte packet gives 9 points. An odd trailing byte is skipped, and fewer than 3 bytes
        // give an empty list.
        for (int i = PKG_HEAD_LENGTH; i + 1 < data.length; i += 2) {
            // The short cast sign-extends, so bytes FF 38 give -200.
            points.add((int) (short) (((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF)));
        }
        return points;
    }
}
