/*
 * Describes one radio channel: transmit and receive values, their squelch audio codes and values,
 * a type and an area. Equality and hashing use only the two channel values and the two sub_audio
 * codes.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * 通道实体类
 */
public class Channel implements Serializable {

    //通用频道类型
    public static final int COMMON_TYPE = 0;

    //自定义频道类型
    public static final int CUSTOM_TYPE = 1;

    /**
     * 频道id
     */
    public String cl_id;

    /**
     * 频道值
     */
    public String channel_tx;

    /**
     * 频道值
     */
    public String channel_rx;

    /**
     * 静噪音频
     */
    public String sub_audio_tx = "0";

    /**
     * 静噪音频
     */
    public String sub_audio_rx = "0";

    /**
     * These two sub values take no part in equals or hashCode.
     */
    public String sub_tx_value;

    public String sub_rx_value;

    /**
     * 频道类型
     */
    public int type = COMMON_TYPE;

    /**
     * 地区
     */
    public String area;

    public Channel() {

    }

    public String getArea() {
        return area;
    }

    public String getChannel_rx() {
        return channel_rx;
    }

    public String getChannel_tx() {
        return channel_tx;
    }

    public String getCl_id() {
        return cl_id;
    }

    public String getSub_audio_rx() {
        return sub_audio_rx;
    }

    public String getSub_audio_tx() {
        return sub_audio_tx;
    }

    public String getSub_rx_value() {
        return sub_rx_value;
    }

    public String getSub_tx_value() {
        return sub_tx_value;
    }

    public int getType() {
        return type;
    }

    /**
     * cl_id, the sub values, type and area are ignored, so channels with different ids but the
     * same tx, rx and sub_audio codes count as equal, and collections treat them as one entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        // Each field is compared null-safely: two nulls match, and a null against a value does
        // not.
        if (channel_tx != null ? !channel_tx.equals(channel.channel_tx) : channel.channel_tx != null)
            return false;
        if (channel_rx != null ? !channel_rx.equals(channel.channel_rx) : channel.channel_rx != null)
            return false;
        if (sub_audio_tx != null ? !sub_audio_tx.equals(channel.sub_audio_tx) : channel.sub_audio_tx != null) {
            return false;
        }
        return sub_audio_rx != null ? sub_audio_rx.equals(channel.sub_audio_rx) : channel.sub_audio_rx == null;

    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals with the usual 31 multiplier, so equal
        // channels hash alike; a null field counts as 0.
        int result = channel_tx != null ? channel_tx.hashCode() : 0;
        result = 31 * result + (channel_rx != null ? channel_rx.hashCode() : 0);
        result = 31 * result + (sub_audio_tx != null ? sub_audio_tx.hashCode() : 0);
        result = 31 * result + (sub_audio_rx != null ? sub_audio_rx.hashCode() : 0);
        return result;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setChannel_rx(String channel_rx) {
        this.channel_rx = channel_rx;
    }

    public void setChannel_tx(String channel_tx) {
        this.channel_tx = channel_tx;
    }

    public void setCl_id(String cl_id) {
        this.cl_id = cl_id;
    }

    public void setSub_audio_rx(String sub_audio_rx) {
        this.sub_audio_rx = sub_audio_rx;
    }

    public void setSub_audio_tx(String sub_audio_tx) {
        this.sub_audio_tx = sub_audio_tx;
    }

    public void setSub_rx_value(String sub_rx_value) {
        this.sub_rx_value = sub_rx_value;
    }

    public void setSub_tx_value(String sub_tx_value) {
        this.sub_tx_value = sub_tx_value;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "cl_id='" + cl_id + '\'' +
                ", channel_tx='" + channel_tx + '\'' +
                ", channel_rx='" + channel_rx + '\'' +
                ", sub_audio_tx='" + sub_audio_tx + '\'' +
                ", sub_audio_rx='" + sub_audio_rx + '\'' +
                ", sub_tx_value='" + sub_tx_value + '\'' +
                ", sub_rx_value='" + sub_rx_value + '\'' +
                ", type='" + type + '\'' +
                ", area='" + area + '\'' +
                '}';
    }
}
