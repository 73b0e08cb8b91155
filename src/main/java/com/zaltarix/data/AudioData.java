/*
 * Holds a named audio file with its timing, real duration and volume in public fields.
 */
package com.zaltarix.data;

/**
 * 音频数据对象
 */

public class AudioData {
    /**
     * The units of the time fields are not fixed by this class.
     */
    public int offset;
    //开始时间
    public int start;
    //结束时间
    public int end;
    //音频名称
    public String audioName;
    //音频路径
    public String audioPath;

    //音频的真实时长
    public int realDuration;
    /**
     * No range is enforced; any float is kept as set.
     */
    public float volume;

    @Override
    public String toString() {
        return "AudioData{" +
                "audioPath='" + audioPath + '\'' +
                ", audioName='" + audioName + '\'' +
                ", offset=" + offset +
                ", start=" + start +
                ", end=" + end +
                ", realDuration=" + realDuration +
                ", volume=" + volume +
                '}';
    }
}
