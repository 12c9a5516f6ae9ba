/*
 * Turns 20-byte packets into signed three-axis samples and hands each full 20-sample window of Y
 * and Z values to the native step counter. The buffers and counters are static, so all callers
 * share one window, and sportInit must run before counting restarts.
 */
package com.renvitia.inticaremr.jni;

public class StepCountUtil {

    private final static int DATA_UNIT_LEN = 20;

    private static int countFlag = 0;
    private static float dataX[] = new float[DATA_UNIT_LEN];
    private static float dataY[] = new float[DATA_UNIT_LEN];
    private static float dataZ[] = new float[DATA_UNIT_LEN];
    private static int dataCount = 1;

    static {
        System.loadLibrary("stepcount");
    }

    public native static int stepCountSo(int flag, float y[], float z[]);

    //重新启动计步的时候必须调用
    public static void sportInit() {
        countFlag = 1;
        dataCount = 0;
    }

    public static int stepCount(byte[] data) {

        int step = 0;

        if (null == data || data.length != DATA_UNIT_LEN) {
            return 0;
        }

        // Offsets 2, 5, 8, 11 and 14 are read, so each packet yields five triples and, after
        // sportInit, the window fills every fourth packet; step stays 0 unless this packet
        // completes the window.
        for (int i = 2; i < data.length - 5; i += 3) {
            //先读取x轴数据
            byte x = data[i];
            byte y = data[i + 1];
            byte z = data[i + 2];

            dataX[dataCount] = signed(x & 0xFF, 0x08);
            dataY[dataCount] = signed(y & 0xFF, 0x08);
            dataZ[dataCount] = signed(z & 0xFF, 0x08);

            dataCount++;
            if (dataCount == DATA_UNIT_LEN) {
                step = stepCountSo(countFlag, dataY, dataZ);
                countFlag++;
                dataCount = 0;
            }
        }

        return step;
    }

    private static int signed(int in, int w) {
        int s = 1;
        for (int iS = 0; iS < (w - 1); iS++) {
            s <<= 1;
        }
        // Two's-complement decode of the low w bits: with w = 8, s = 128, so 0xFF gives -1, 0x80
        // gives -128 and 0x7F stays 127.
        if ((in & s) != 0) {
            in = (((in & (s - 1)) ^ (s - 1)) + 1) * -1;
        }
        return in;
    }

}
