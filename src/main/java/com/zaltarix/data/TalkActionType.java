package com.zaltarix.data;

/**
 * 对讲类型
 */
public enum TalkActionType {
    /**
     *开始录音
     */
    START_RECORDING,
    /**
     *停止录音
     */
    STOP_RECORD,
    /**
     *被拒绝
     */
    REJECT,
    /**
     *需要长按才能开启对讲功能
     */
    NEED_LONG_PRESS,
}
