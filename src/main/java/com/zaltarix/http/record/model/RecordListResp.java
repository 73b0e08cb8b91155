/*
 * Holds a list of activity records next to top-level total and max values, where each record is a
 * ListsBean with its own id, start date, type, distance, drop, slope, counts, thumbnail and speed.
 * Both classes are plain beans: every field is private and is read or written only through its
 * getter and setter. Both implement Serializable, so the whole object graph can go through Java
 * serialization. toString prints every field, including the nested list.
 */
package com.zaltarix.http.record.model;

import java.io.Serializable;
import java.util.List;

public class RecordListResp implements Serializable {
    private double total_distance;
    private long total_time;
    private int total_nums;
    private double max_drop;
    private int total_active_nums;
    /**
     * Stays null until setLists is called. getLists returns the stored reference itself, so
     * callers and this object share one list and changes through either are seen by both.
     */
    private List<ListsBean> lists;
    public List<ListsBean> getLists() {
        return lists;
    }

    public double getMax_drop() {
        return max_drop;
    }

    public int getTotal_active_nums() {
        return total_active_nums;
    }

    public double getTotal_distance() {
        return total_distance;
    }

    public int getTotal_nums() {
        return total_nums;
    }

    public long getTotal_time() {
        return total_time;
    }

    public void setLists(List<ListsBean> lists) {
        this.lists = lists;
    }

    public void setMax_drop(double max_drop) {
        this.max_drop = max_drop;
    }

    public void setTotal_active_nums(int total_active_nums) {
        this.total_active_nums = total_active_nums;
    }

    public void setTotal_distance(double total_distance) {
        this.total_distance = total_distance;
    }

    public void setTotal_nums(int total_nums) {
        this.total_nums = total_nums;
    }

    /**
     * Takes an int that is widened into the long field, so values above Integer.MAX_VALUE
     * (2147483647) cannot be passed through this setter even though getTotal_time returns a long.
     */
    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    @Override
    public String toString() {
        // Concatenating lists calls List.toString, which prints each element through
        // ListsBean.toString, or prints null when lists was never set.
        return "RecordListResp{" +
                "total_distance=" + total_distance +
                ", total_time=" + total_time +
                ", total_nums=" + total_nums +
                ", max_drop=" + max_drop +
                ", total_active_nums=" + total_active_nums +
                ", lists=" + lists +
                '}';
    }

    /**
     * Static nested, so instances need no enclosing RecordListResp. It implements Serializable on
     * its own because serializing the outer object also writes every element of lists, and a
     * non-serializable element would make that fail.
     */
    public static class ListsBean implements Serializable {
        private String activity_id;
        private long start_date;
        private int skateboard_type;
        private double distance;
        private double max_drop;
        private double max_slope;
        private int active_nums;
        /**
         * Capitalised unlike the other fields; the getter, setter and toString all use this exact
         * name.
         */
        private String ThumbURL;
        private double max_speed;

        public int getActive_nums() {
            return active_nums;
        }

        public String getActivity_id() {
            return activity_id;
        }

        public double getDistance() {
            return distance;
        }

        public double getMax_drop() {
            return max_drop;
        }

        public double getMax_slope() {
            return max_slope;
        }

        public double getMax_speed() {
            return max_speed;
        }

        public int getSkateboard_type() {
            return skateboard_type;
        }

        public long getStart_date() {
            return start_date;
        }

        public String getThumbURL() {
            return ThumbURL;
        }

        public void setActive_nums(int active_nums) {
            this.active_nums = active_nums;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setMax_drop(double max_drop) {
            this.max_drop = max_drop;
        }

        public void setMax_slope(double max_slope) {
            this.max_slope = max_slope;
        }

        public void setMax_speed(double max_speed) {
            this.max_speed = max_speed;
        }

        public void setSkateboard_type(int skateboard_type) {
            this.skateboard_type = skateboard_type;
        }

        /**
         * Takes an int widened into the long field, so a start_date above 2147483647 can only be
         * held if it is set some other way than through this setter.
         */
        public void setStart_date(int start_date) {
            this.start_date = start_date;
        }

        /**
         * The parameter thumbURL and the field ThumbURL differ in case, so the unqualified name on
         * the left already refers to the field.
         */
        public void setThumbURL(String thumbURL) {
            ThumbURL = thumbURL;
        }

        @Override
        public String toString() {
            return "ListsBean{" +
                    "activity_id='" + activity_id + '\'' +
                    ", start_date=" + start_date +
                    ", skateboard_type=" + skateboard_type +
                    ", distance=" + distance +
                    ", max_drop=" + max_drop +
                    ", max_slope=" + max_slope +
                    ", active_nums=" + active_nums +
                    ", ThumbURL='" + ThumbURL + '\'' +
                    ", max_speed=" + max_speed +
                    '}';
        }
    }
}
