package com.zaltarix.data;

/**
 * 锻炼数据
 */
public class WorkoutData {
    //初始化一个无效活动信息
    /**
     * 工作状态
     */
    public int workState = 2;
    /**
     * sessionId
     */
    public long sessionId = -1;
}
