/*
 * Declares Java entry points into the native WRtcAudio library for noise suppression and automatic
 * gain control, all static so callers need no instance.
 */
package com.quavito.jni;

public class WebRtcUtils {

    static {
        // Runs once when the class initializes; if the library cannot load, that error surfaces
        // there and none of these methods can be used.
        System.loadLibrary("WRtcAudio");
    }

    /**
     * 初始化噪音抑制
     *
     * @param sampling_rate 采样率
     */
    public static native void webRtcNsInit(int sampling_rate);

    /**
     * 释放噪音抑制资源
     */
    public static native int webRtcNsFree();

    /**
     * 噪音抑制
     *
     * @param spframe       帧数
     * @param sampling_rate 采样率
     */
    public static native short[] webRtcNsProcess(int spframe, int sampling_rate, short[] frameData);

    public static native void webRtcAgcInit(long minLevel,
                                            long maxLevel,
                                            long agcMode);

    public static native void webRtcAgcFree();

    /**
     * Unlike webRtcNsProcess, this returns nothing, so results come back through the
     * caller-supplied dst array.
     */
    public static native void webRtcAgcProcess(short[] src, short[] dst, int byteSize);
}
