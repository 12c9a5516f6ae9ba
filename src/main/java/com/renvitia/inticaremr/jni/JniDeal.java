package com.renvitia.inticaremr.jni;

public class JniDeal {

    private static JniDeal jniDeal = null;

    public static JniDeal getInstance() {
        if (jniDeal == null) {
            jniDeal = new JniDeal();
        }
        return jniDeal;
    }

    static {
        System.loadLibrary("ie");
    }

    /**
     * 算法主函数
     */
    public native int algorithmMain(int status, double[] ecgV,
                                    int[] ecgPeak, float[] gainV, int[] insertP,
                                    int[] lowstartP, int[] lowendP, int[] nPeak,
                                    int bundle, int[] startP, int index);

    /**
     * hrv算法
     */
    public native void algorithmHrv( float[] km, float[] hrvData,
                                    float[] afibData, float[] other );

}
