/*
 * A row for a channel list: a display name and value, selection and category flags, the Channel it
 * wraps, and an int area.
 */
package com.zaltarix.data;

/**
 * 自定义频道实体类
 */

public class ChannelBean {
    public String channelName;
    public String channelValue;

    public boolean isSelected;//是否被选择

    /**
     * When true the row acts as a group heading, and channel may stay null.
     */
    public boolean isCategory;//是否是分组类型

    public Channel channel;

    /**
     * Stored as an int here, while Channel keeps area as a String.
     */
    public int area;//频道 的地区

    @Override
    public String toString() {
        return "ChannelBean{" +
                "channelName='" + channelName + '\'' +
                ", channelValue='" + channelValue + '\'' +
                ", isSelected=" + isSelected +
                ", isCategory=" + isCategory +
                ", mChannel=" + channel +
                ", area=" + area +
                '}';
    }
}
