/*
 * Shares one lazily created instance that exposes two native algorithm entry points. The static
 * block loads the native library when the class initializes, so it is in place before any native
 * call.
 */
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
        // If the library cannot be found, UnsatisfiedLinkError makes the class fail to initialize,
        // so neither getInstance nor the native methods can be used.
        System.loadLibrary("ie");
    }

    /**
     * 算法主函数
     */
    public native int algorithmMain(int secondCount, double[] ecgV,
                                    int[] inFlag, float[] drawData, int[] diseaseInfo,
                                    int[] outFlag, int[] axisY, int[] axisZ,
                                    int axisLength, int[] personInfo, int endFlag);

    /**
     * hrv算法
     */
    public native void algorithmHrv( float[] lifeIndex, float[] hrvData,
                                    float[] afibData, float[] other );

}
