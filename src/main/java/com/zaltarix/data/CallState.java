/*
 * Three call states, each with a fixed int code.
 */
package com.zaltarix.data;

/**
 * 说话组件状态类型
 */

public enum CallState {
    /**
     * IDLE:normal 通话尚未请求
     * waiting：正在请求服务器,但是还没进入频道
     * calling:已经进入频道服务器,正在通话
     */
    IDLE(0), WAITING(1), CALLING(2);
    /**
     * IDLE is 0, WAITING 1, CALLING 2, as returned by getState.
     */
    private final int state;

    CallState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
