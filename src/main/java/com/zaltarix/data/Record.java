/*
 * Bean for one recorded activity session that is stored locally and may be uploaded. It keeps
 * summary numbers such as distance, active time, runs, maximum speed, drop and slope, plus
 * per-point series (coordinates, elevations, distances, speeds) held as single strings. Two pairs
 * of constants give meaning to int fields: POINT_VALUE/NO_POINT_VALUE for gpsPointValid and
 * RECORD_UPLOADED/RECORD_NOT_UPLOADED for upload. Each accessor reads or writes one field with no
 * checks, so any validation or parsing of the strings is left to the callers.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * 运动记录bean
 */
public class Record implements Serializable {
    /**
     * GPS点是否有效
     */
    //无gps点数据
    public static final int NO_POINT_VALUE = 0;
    //有gps点数据
    public static final int POINT_VALUE = 1;
    /**
     * 本地数据是否上传（0-未上传；1-已上传）
     */
    //本地数据未上传
    public static final int RECORD_NOT_UPLOADED = 0;
    //本地数据已上传
    public static final int RECORD_UPLOADED = 1;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 记录的服务ID
     */
    private long sessionId;
    /**
     * 活动名
     */
    private String activity_name;
    /**
     * 一次骑行开始时间
     */
    private long start_date;
    /**
     * 一次骑行结束时间
     */
    private long end_date;
    /**
     * 距离
     */
    private double distance;
    /**
     * 时间
     */
    private int time_active;
    /**
     * 趟数
     */
    private int active_nums;
    /**
     * 最大速度
     */
    private double max_speed;
    /**
     * 最大落差
     */
    private double max_drop;
    /**
     * 最大角度
     */
    private double max_slope;
    /**
     * 感受和评语
     */
    private String feelings;
    /**
     * 滑板类型
     */
    private int skateboard_type;
    /**
     * 记录的经度
     */
    private String longitude;
    /**
     * 记录的纬度
     */
    private String latitude;
    /**
     * 总上升距离
     */
    private int elev_gain;
    /**
     * 总下降距离
     */
    private int elev_loss;
    /**
     * 当前trip是否有效
     */
    private int valid;
    /**
     * 本地数据是否上传（0-未上传；1-已上传）
     */
    private int upload;
    /**
     * 记录的经纬度，运行轨迹
     */
    private String Coords;
    /**
     * 记录的海拔高度
     */
    private String Elevations;
    /**
     * 记录的距离值
     */
    private String Distances;
    /**
     * 记录的速度值
     */
    private String Speeds;
    /**
     * 缩略图路径
     */
    private String ThumbURL;
    /**
     * 活动id
     */
    private String activity_id;
    /**
     * 城市
     */
    private String city;
    /**
     * GPS点是否有效 0-无GPS点或无效；1-有效
     */
    private int gpsPointValid = NO_POINT_VALUE;

    /**
     * Leaves every field at its Java default (0, 0.0 or null) except gpsPointValid, whose
     * initializer sets NO_POINT_VALUE. Because upload starts at 0, which equals
     * RECORD_NOT_UPLOADED, a new record counts as not uploaded and without GPS points until set
     * otherwise.
     */
    public Record() {
    }

    public int getActive_nums() {
        return active_nums;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the whole track as one string, exactly as setCoords stored it; its point format is
     * whatever the writer used.
     */
    public String getCoords() {
        return Coords;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Like getCoords, this returns one stored string holding the whole distance series.
     */
    public String getDistances() {
        return Distances;
    }

    /**
     * Total ascent is kept as an int, unlike the double distance and maximum values, so any
     * fraction has already been dropped by whoever set it.
     */
    public int getElev_gain() {
        return elev_gain;
    }

    public int getElev_loss() {
        return elev_loss;
    }

    /**
     * Returns the elevation series as one stored string, matching the other series getters.
     */
    public String getElevations() {
        return Elevations;
    }

    public long getEnd_date() {
        return end_date;
    }

    public String getFeelings() {
        return feelings;
    }

    /**
     * POINT_VALUE (1) means the record has usable GPS points; NO_POINT_VALUE (0) means it has none
     * or they are invalid.
     */
    public int getGpsPointValid() {
        return gpsPointValid;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    /**
     * A long id, separate from the string userId; it reads 0 until setSessionId is called.
     */
    public long getSessionId() {
        return sessionId;
    }

    public int getSkateboard_type() {
        return skateboard_type;
    }

    /**
     * Returns the speed series as one stored string, matching the other series getters.
     */
    public String getSpeeds() {
        return Speeds;
    }

    public long getStart_date() {
        return start_date;
    }

    public String getThumbURL() {
        return ThumbURL;
    }

    /**
     * Active time is an int, unlike the long start and end dates.
     */
    public int getTime_active() {
        return time_active;
    }

    /**
     * Compare the result with RECORD_UPLOADED and RECORD_NOT_UPLOADED; it defaults to 0, which is
     * RECORD_NOT_UPLOADED.
     */
    public int getUpload() {
        return upload;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * An int flag for whether the trip is valid; this class defines no constants for it, so its
     * values come from the code that sets it.
     */
    public int getValid() {
        return valid;
    }

    public void setActive_nums(int active_nums) {
        this.active_nums = active_nums;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Writes the capitalised field Coords; the lowercase parameter name differs from it, so no
     * this qualifier is needed.
     */
    public void setCoords(String coords) {
        Coords = coords;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDistances(String distances) {
        Distances = distances;
    }

    public void setElev_gain(int elev_gain) {
        this.elev_gain = elev_gain;
    }

    public void setElev_loss(int elev_loss) {
        this.elev_loss = elev_loss;
    }

    public void setElevations(String elevations) {
        Elevations = elevations;
    }

    public void setEnd_date(int end_date) {
        this.end_date = end_date;
    }

    public void setFeelings(String feelings) {
        this.feelings = feelings;
    }

    /**
     * Any int is stored; only NO_POINT_VALUE and POINT_VALUE have a meaning.
     */
    public void setGpsPointValid(int gpsPointValid) {
        this.gpsPointValid = gpsPointValid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSkateboard_type(int skateboard_type) {
        this.skateboard_type = skateboard_type;
    }

    public void setSpeeds(String speeds) {
        Speeds = speeds;
    }

    /**
     * Takes a long, so a millisecond timestamp fits without loss.
     */
    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public void setThumbURL(String thumbURL) {
        ThumbURL = thumbURL;
    }

    public void setTime_active(int time_active) {
        this.time_active = time_active;
    }

    /**
     * Stores any int unchecked; only RECORD_UPLOADED (1) and RECORD_NOT_UPLOADED (0) have a
     * defined meaning.
     */
    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    /**
     * Prints every scalar field but leaves out the four series strings Coords, Elevations,
     * Distances and Speeds. Several int fields are printed inside quotes, e.g. elev_gain='12'.
     */
    @Override
    public String toString() {
        return "Record{" +
                "userId='" + userId + '\'' +
                ", sessionId=" + sessionId +
                ", activity_name='" + activity_name + '\'' +
                ", start_date=" + start_date +
                ", end_date=" + end_date +
                ", distance=" + distance +
                ", time_active=" + time_active +
                ", active_nums=" + active_nums +
                ", max_speed=" + max_speed +
                ", max_drop=" + max_drop +
                ", max_slope=" + max_slope +
                ", feelings='" + feelings + '\'' +
                ", skateboard_type=" + skateboard_type +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", elev_gain='" + elev_gain + '\'' +
                ", elev_loss='" + elev_loss + '\'' +
                ", valid='" + valid + '\'' +
                ", upload='" + upload + '\'' +
                ", ThumbURL='" + ThumbURL + '\'' +
                ", activity_id='" + activity_id + '\'' +
                ", city='" + city + '\'' +
                ", gpsPointValid='" + gpsPointValid + '\'' +
                '}';
    }
}
