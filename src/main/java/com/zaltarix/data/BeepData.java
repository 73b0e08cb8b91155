/*
 * Pairs a talk action type with the raw sound resource that plays for it. The resource is chosen
 * once, in the constructor.
 */
package com.zaltarix.data;

import com.zaltarix.R;

import altitude.config.AppConfig;

/**
 * 哔声数据类
 */

public class BeepData {

    //哔哔的raw文件
    public int rawIds;
    //哔哔类型
    public TalkActionType type;

    public BeepData() {

    }

    /**
     * START_RECORDING, STOP_RECORD, REJECT and NEED_LONG_PRESS each pick a sound; any other type,
     * or null, leaves rawIds at 0, and type is stored as given.
     */
    public BeepData(TalkActionType talkActionType) {
        if (talkActionType == TalkActionType.START_RECORDING) {
            rawIds = R.raw.demand;
        } else if (talkActionType == TalkActionType.STOP_RECORD) {
            rawIds = R.raw.draw_over;
        } else if (talkActionType == TalkActionType.REJECT) {

            rawIds = R.raw.reject;//有一个拒绝的哔声
        } else if (talkActionType == TalkActionType.NEED_LONG_PRESS) {
            // Debug builds play a separate test prompt for the long-press hint.
            if (AppConfig.debugMode) {
                rawIds = R.raw.start_speaking_test;
            } else {
                rawIds = R.raw.start_speaking;
            }
        }
        this.type = talkActionType;
    }

    @Override
    public String toString() {
        return "BeepData{" +
                "rawIds=" + rawIds +
                ", type=" + type +
                '}';
    }
}
