/*
 * Describes a video file and how it is to be used: path, offset, start, end, rotation and frame
 * size. Every field except the path is an int, and toString prints all of them for logging.
 */
package com.zaltarix.data;

/**
 * 视频数据
 */
public class VideoData {
    public String videoPath;
    public int offset;
    public int start;
    public int end;
    public int rotation;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "VideoData{" +
                "videoPath='" + videoPath + '\'' +
                ", offset=" + offset +
                ", start=" + start +
                ", end=" + end +
                ", rotation=" + rotation +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
