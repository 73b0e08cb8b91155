/*
 * Carries exercise totals (maximum drop, count, distance, number of runs, total time), all as
 * strings, so any number formatting or parsing happens outside this class; toString prints every
 * field for logging.
 */
package com.zaltarix.data;

/**
 * 运动统计数据
 */
public class ExerciseStatisticsBean {
    public String act_max_drop;
    public String act_total_count;
    public String act_total_distance;
    public String act_total_nums;
    public String act_total_time;

    @Override
    public String toString() {
        return "ExerciseStatisticsBean{" +
                "act_max_drop='" + act_max_drop + '\'' +
                ", act_total_count='" + act_total_count + '\'' +
                ", act_total_distance='" + act_total_distance + '\'' +
                ", act_total_nums='" + act_total_nums + '\'' +
                ", act_total_time='" + act_total_time + '\'' +
                '}';
    }
}
