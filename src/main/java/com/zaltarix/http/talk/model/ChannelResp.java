/*
 * Models one entry of the list that channelList in TalkRest returns: an id (ca_id), two name
 * strings (cn_name and en_name) and the Channel objects grouped under it. The getters return the
 * stored references, so editing the returned list changes this object. Every field stays null
 * until it is set.
 */
package com.zaltarix.http.talk.model;

import com.zaltarix.data.Channel;

import java.util.List;

public class ChannelResp {
    private String ca_id;
    private String cn_name;
    private String en_name;
    private List<Channel> list;

    public String getCa_id() {
        return ca_id;
    }

    public String getCn_name() {
        return cn_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public List<Channel> getList() {
        return list;
    }

    public void setCa_id(String ca_id) {
        this.ca_id = ca_id;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public void setList(List<Channel> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ChannelResp{" +
                "ca_id='" + ca_id + '\'' +
                ", cn_name='" + cn_name + '\'' +
                ", en_name='" + en_name + '\'' +
                ", list=" + list +
                '}';
    }
}
