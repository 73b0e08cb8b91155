/*
 * Turns each location fix of a recording session into a RecordMetaBean for display. For fixes that
 * pass its checks, it also updates running totals and writes them to RecordDatabase. Calls are
 * expected in the order init, reset, startSession or resumeSession, processLocation for each fix,
 * then stopSession; reset registers the pressure listener and stopSession unregisters it.
 * processLocation runs every fix through PressureAltitudeFilter, SpeedFilter and ElevationTracker,
 * then through a chain of early returns that decide whether the fix adds distance, time, segment
 * drops and stored points. Internally, distances are kept in metres and speeds in m/s, and they
 * are converted to kilometres and km/h on output.
 */
package recording;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.Gps;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.SpeedSession;

import altitude.config.AppConfig;
import app.util3.GeoUtils;
import app.util3.TagLogger;
import database.RecordDatabase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordDataCalculator {

    private Context context;
    private RecordDatabase recordStore;
    private TagLogger logger = new TagLogger("RecordDataCaculator");

    private long startTime;
    private long sessionId;
    private int activeSegments; // 滑行段数
    private double maxSpeed;
    private double altitude;
    private double averageSpeed = 0;
    private int activeSeconds = 0; // 滑行时间
    private double distance = 0; // 滑行距离
    private double verticalDrop = 0; //垂直下降
    private Location lastLocation;
    private ElevationTracker elevationTracker;
    private double slope; // 实时坡道
    private boolean climbing;
    private double highAltitude;
    private double lowAltitude;
    private double checkpointAltitude;
    private double maxSlope; // 最大坡道
    private double maxDrop; // 单次最大落差
    private double segmentDrop; // 当前段落差
    private PressureAltitudeFilter altitudeFilter;
    private SpeedFilter speedFilter;

    /**
     * Locale.US makes the output use '.', so Double.valueOf can parse it whatever the device
     * locale. DecimalFormat rounds half-even by default.
     */
    private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private DecimalFormat sixDecimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));

    private double round2(double value) {
        return Double.valueOf(twoDecimalFormat.format(value));
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    private long toSeconds(long millis) {
        return millis / 1000;
    }

    private void saveSummary() {
        Record record = new Record();
        record.setSessionId(sessionId);
        record.setActive_nums(activeSegments);
        record.setMax_drop(round2(maxDrop));
        record.setMax_slope(round2(maxSlope));
        // maxSpeed is held in m/s and stored as km/h. Distance is stored in kilometres rounded to
        // 0.01, and resumeSession reverses both conversions.
        record.setMax_speed(round2(maxSpeed * 3.6));
        record.setElev_gain((int) elevationTracker.getAscent());
        record.setElev_loss((int) elevationTracker.getDescent());
        record.setDistance(round2(distance / 1000));
        record.setTime_active(activeSeconds);
        record.setEnd_date((int) (System.currentTimeMillis() / 1000));
        recordStore.updateRecord(record);
    }

    /**
     * A logistic model on sample count and accuracy: the fix counts as low confidence unless the
     * logit is positive. With sampleCount 0, accuracy 8 gives a logit of about 0.024 and is kept,
     * while accuracy 10 gives about -0.236 and is rejected. Each extra sample raises the accepted
     * accuracy limit by about 7.7.
     */
    private static boolean isLowConfidence(int sampleCount,float accuracy) {
        double logit=1.06434141+1.0020713*sampleCount+-0.13005057*accuracy;
        double confidence=1.0/(1.0+Math.pow(Math.E,-logit));
        return !(confidence>0.5);
    }

    public RecordMetaBean processLocation(Location location, int sampleCount) {
        double lat = Double.valueOf(sixDecimalFormat.format(location.getLatitude()));
        double lon = Double.valueOf(sixDecimalFormat.format(location.getLongitude()));
        // Both filters modify the location in place, so the altitude and speed read below are the
        // filtered values.
        altitudeFilter.applyAltitude(location);
        speedFilter.filterSpeed(location);
        altitude = location.getAltitude(); // 获取当前高度
        Gps gcj02 = GeoUtils.wgsToGcj(lat, lon);
        double gcjLat = gcj02.getWgLat();
        double gcjLon = gcj02.getWgLon();
        float speed = location.getSpeed();
        // 判断当前速度不超过0.25,不做记录处理
        if (speed <= 0.25) {
            RecordMetaBean noRecordMetaBean = new RecordMetaBean();
            noRecordMetaBean.speed_ava = averageSpeed;
            noRecordMetaBean.speed = 0;
            noRecordMetaBean.second = activeSeconds;
            noRecordMetaBean.altitude = altitude;
            noRecordMetaBean.distance = distance / 1000;
            noRecordMetaBean.lat = Double.NaN;
            noRecordMetaBean.lon = Double.NaN;
            noRecordMetaBean.degree = slope;
            noRecordMetaBean.ver_drop = verticalDrop;
            noRecordMetaBean.accuracy = location.getAccuracy();
            return noRecordMetaBean;
        }
        // 判断是否在中国境内    不在中国的 经纬度点不计入记录中
        if (!AppConfig.debugMode && GeoUtils.isOutOfChina(location.getLatitude(), location.getLongitude())) {
            RecordMetaBean outChiAddressRecordMetaBean = new RecordMetaBean();
            outChiAddressRecordMetaBean.speed_ava = averageSpeed;
            outChiAddressRecordMetaBean.speed = round2(speed * 3.6F);
            outChiAddressRecordMetaBean.second = activeSeconds;
            outChiAddressRecordMetaBean.altitude = altitude;
            outChiAddressRecordMetaBean.distance = round2(distance / 1000);
            outChiAddressRecordMetaBean.lat = Double.NaN;
            outChiAddressRecordMetaBean.lon = Double.NaN;
            outChiAddressRecordMetaBean.degree = slope;
            outChiAddressRecordMetaBean.ver_drop = verticalDrop;
            outChiAddressRecordMetaBean.accuracy = location.getAccuracy();
            activeSeconds++;
            return outChiAddressRecordMetaBean;
        }
        // 更新累计爬升与下降
        elevationTracker.update(location);
        
        // 判断是否为第一个记点
        if (lastLocation == null) {
            RecordMetaBean firstRecordMetaBean = new RecordMetaBean();
            firstRecordMetaBean.speed_ava = averageSpeed;
            firstRecordMetaBean.speed = round2(speed * 3.6F);
            firstRecordMetaBean.second = activeSeconds;
            firstRecordMetaBean.altitude = altitude;
            firstRecordMetaBean.distance = round2(distance / 1000);
            firstRecordMetaBean.lat = Double.NaN;
            firstRecordMetaBean.lon = Double.NaN;
            firstRecordMetaBean.degree = slope;
            firstRecordMetaBean.ver_drop = verticalDrop;
            firstRecordMetaBean.accuracy = location.getAccuracy();
            lastLocation = location;
            activeSeconds++;
            return firstRecordMetaBean;
        }
        // The result times 1000 is handled as metres: it is compared against 10 and 500 and added
        // to distance.
        double distanceTwoLocation = GeoUtils.haversineDistance(location.getLatitude(), location.getLongitude(),
                lastLocation.getLatitude(), lastLocation.getLongitude()) * 1000;
        // lastLocation is not moved here, so several short steps are all measured from the same
        // anchor until one reaches 10 m.
        if (distanceTwoLocation < 10 || isLowConfidence(sampleCount, location.getAccuracy())) {
            RecordMetaBean twoPointRecordMetaBean = new RecordMetaBean();
            twoPointRecordMetaBean.speed_ava = averageSpeed;
            twoPointRecordMetaBean.speed = round2(speed * 3.6);
            twoPointRecordMetaBean.second = activeSeconds;
            twoPointRecordMetaBean.altitude = altitude;
            twoPointRecordMetaBean.distance = round2(distance / 1000);
            twoPointRecordMetaBean.lat = Double.NaN;
            twoPointRecordMetaBean.lon = Double.NaN;
            twoPointRecordMetaBean.degree = slope;
            twoPointRecordMetaBean.ver_drop = verticalDrop;
            twoPointRecordMetaBean.accuracy = location.getAccuracy();
            activeSeconds++;
            return twoPointRecordMetaBean;
        }
        // 判断两点之间的距离小于500 需要记录
        if (distanceTwoLocation >= 500) {
            RecordMetaBean greater500RecordMetaBean = new RecordMetaBean();
            greater500RecordMetaBean.speed_ava = averageSpeed;
            greater500RecordMetaBean.speed = round2(speed * 3.6);
            greater500RecordMetaBean.second = activeSeconds;
            greater500RecordMetaBean.altitude = altitude;
            greater500RecordMetaBean.distance = round2(distance / 1000);
            greater500RecordMetaBean.lon = Double.NaN;
            greater500RecordMetaBean.lat = Double.NaN;
            greater500RecordMetaBean.degree = slope;
            greater500RecordMetaBean.ver_drop = verticalDrop;
            greater500RecordMetaBean.accuracy = location.getAccuracy();
            activeSeconds++;
            lastLocation = location;
            return greater500RecordMetaBean;
        }
        if (speed > maxSpeed) {
            maxSpeed = speed; // 更新最大速度
        }
        distance = distance + distanceTwoLocation; // 总里程（米）
        activeSeconds++;
        // Gives km/h, treating each counted fix as one second: 300 m over 60 counted fixes gives
        // 18.0.
        averageSpeed = round2(distance / activeSeconds * 3.6);
        // While climbing is false, highAltitude follows the peak and lowAltitude follows altitude
        // whenever it does not fall. A fix more than 60 m below lowAltitude counts one segment and
        // starts a drop measured from highAltitude. For example, fixes at 1000, 980 and 930 count
        // a segment with segmentDrop 70, add 70 to verticalDrop, then set climbing.
        if (!climbing) {
            if (altitude > highAltitude) {
                highAltitude = altitude;
            }
            if (lowAltitude > altitude) {
                if (lowAltitude - altitude <= 60) {
                } else {
                    activeSegments++;
                    checkpointAltitude = altitude;
                    segmentDrop = highAltitude - altitude;
                    verticalDrop = verticalDrop + (highAltitude - altitude);
                    highAltitude = altitude;
                    climbing = true;
                }
            } else {
                lowAltitude = altitude;
            }
        } else {
            // While climbing is true, each further fall of more than 15 m below highAltitude
            // extends segmentDrop and verticalDrop; from 930, a fix at 910 makes segmentDrop 90.
            if (highAltitude > altitude) {
                if (highAltitude - altitude > 15) {
                    segmentDrop = segmentDrop + (highAltitude - altitude);
                    verticalDrop = verticalDrop + (highAltitude - altitude);
                    highAltitude = altitude;
                }
            }
            // checkpointAltitude tracks the lowest point since the segment began. A rise of more
            // than 60 m above it, such as 910 then 975, ends the state and restarts peak tracking
            // at the current altitude.
            if (checkpointAltitude > altitude) {
                checkpointAltitude = altitude;
            } else {
                if (altitude - checkpointAltitude > 60) {
                    lowAltitude = altitude;
                    highAltitude = altitude;
                    climbing = false;
                }
            }
        }
        // slope is total ascent plus descent per metre travelled, rounded to 0.01. It is therefore
        // a session-wide ratio rather than a per-point gradient, and maxSlope keeps its largest
        // value.
        double elev = elevationTracker.getAscent() + elevationTracker.getDescent();
        if (distance > 0) {
            slope = round2(elev / distance);
        }
        if (maxSlope < slope) {
            maxSlope = slope;
        }
        if (maxDrop < segmentDrop) {
            maxDrop = segmentDrop;
        }
        // The summary row is rewritten on every accepted fix, and resumeSession reads it back.
        saveSummary();
        
        // Speed and elevation rows are stamped with the device clock and the GPS row with the
        // fix's own time, all in whole seconds.
        long timeStamp = System.currentTimeMillis();
        double speedKmh = round2(speed * 3.6);
        double distanceKm = round2(distance / 1000);
        int timeStampSecond = (int) (timeStamp / 1000);
        SpeedSession speedSession = new SpeedSession();
        speedSession.internalSessionId = sessionId;
        speedSession.speed = speedKmh;
        speedSession.distance = distanceKm;
        speedSession.timestamp = timeStampSecond;
        recordStore.saveSpeedSession(speedSession);
        
        ElevationSession elevationSession = new ElevationSession();
        elevationSession.internalSessionId = sessionId;
        elevationSession.distance = distanceKm;
        elevationSession.speed = speedKmh;
        elevationSession.timestamp = timeStampSecond;
        elevationSession.elevation = (float) altitude;
        recordStore.saveElevationSession(elevationSession);
        
        GpsSession gpsSession = new GpsSession();
        gpsSession.internalSessionId = sessionId;
        gpsSession.altitude = altitude;
        // Stored coordinates are the WGS values rounded to six decimals; only the returned bean
        // carries the converted gcj02 pair.
        gpsSession.latitude = lat;
        gpsSession.longitude = lon;
        gpsSession.speed = speedKmh;
        gpsSession.locationTimeStamp = (int) (location.getTime() / 1000);
        recordStore.saveGpsSession(gpsSession);
        
        RecordMetaBean success = new RecordMetaBean();
        success.speed_ava = averageSpeed;
        success.speed = speedKmh;
        success.second = activeSeconds;
        success.altitude = altitude;
        success.distance = distanceKm;
        success.lat = gcjLat; // 此处传的是国测局经纬度
        success.lon = gcjLon; // 此处传的是国测局经纬度
        success.ver_drop = verticalDrop;
        success.degree = slope;
        success.accuracy = location.getAccuracy();
        // Only accepted fixes and 500 m jumps move the anchor.
        lastLocation = location;
        return success;
    }

    public long getSessionId() {
        return sessionId;
    }
    
    /**
     * Speed, coordinates and accuracy are not set. The other values are whatever the last
     * processLocation or resumeSession left.
     */
    public RecordMetaBean buildSnapshot() {
        RecordMetaBean sessionRecordMetaBean = new RecordMetaBean();
        sessionRecordMetaBean.speed_ava = averageSpeed;
        sessionRecordMetaBean.second = activeSeconds;
        sessionRecordMetaBean.altitude = altitude;
        sessionRecordMetaBean.distance = round2(distance / 1000);
        sessionRecordMetaBean.ver_drop = verticalDrop;
        sessionRecordMetaBean.degree = slope;
        return sessionRecordMetaBean;
    }
    
    public void stopSession() {
        if (altitudeFilter != null) {
            altitudeFilter.unregister();
        }
        // Sessions under 0.2 km are deleted rather than finished.
        if (distance / 1000 < 0.2) {
            recordStore.deleteRecord(String.valueOf(sessionId));
        } else {
            recordStore.finishRecord(sessionId, System.currentTimeMillis() / 1000);
        }
        sessionId = -1;
    }

    /**
     * Requires init. The new row's id becomes sessionId, which every later write uses.
     */
    public long startSession() {
        Record record = new Record();
        startTime = System.currentTimeMillis();
        record.setStart_date((int) toSeconds(startTime));
        record.setUpload(0);
        record.setActive_nums(activeSegments);
        record.setActivity_name(formatDate(startTime));
        record.setUserId(recordStore.getUserId());
        record.setSkateboard_type((recordStore.getSkateboardType()));
        sessionId = recordStore.insertRecord(record);
        return sessionId;
    }
    
    public void init(Context context) {
        this.context = context;
        recordStore = new RecordDatabase(context);
        altitudeFilter = new PressureAltitudeFilter(context);
        elevationTracker = new ElevationTracker();
        speedFilter = new SpeedFilter();
    }
    
    /**
     * Clears every running total and sets sessionId to -1. It also registers the pressure
     * listener, so it belongs before starting or resuming a session.
     */
    public void reset() {
        if (altitudeFilter != null) {
            altitudeFilter.reset();
            altitudeFilter.register();
        }
        if (elevationTracker != null) {
            elevationTracker.reset();
        }
        if (speedFilter != null) {
            speedFilter.reset();
        }
        startTime = 0;
        sessionId = -1;
        activeSegments = 0;
        maxSpeed = 0;
        altitude = 0;
        averageSpeed = 0;
        activeSeconds = 0;
        distance = 0;
        verticalDrop = 0;
        lastLocation = null;
        climbing = false;
        highAltitude = 0;
        lowAltitude = 0;
        checkpointAltitude = 0;
        maxSlope = 0;
        maxDrop = 0;
        segmentDrop = 0;
        slope = 0;
    }

    /**
     * Returns 2 when there is no unfinished session or its record is missing. Otherwise it
     * restores totals from the stored summary and returns the store's recording state. Vertical
     * drop, slope, segment state and lastLocation are not read from the record and keep their
     * current values. Distance comes back from rounded kilometres, so it can differ by up to 5 m.
     */
    public int resumeSession() {
        long openSessionId = recordStore.getUnfinishedSessionId();
        if (openSessionId==-1) {
            return 2;
        }
        Record openSessionSummary = recordStore.getRecord(openSessionId);
        if (openSessionSummary == null) {
            return 2;
        }
        startTime = openSessionSummary.getStart_date() * 1000L;
        sessionId = openSessionId;
        maxSlope = openSessionSummary.getMax_slope();
        maxDrop = openSessionSummary.getMax_drop();
        maxSpeed = openSessionSummary.getMax_speed() / 3.6;
        distance = openSessionSummary.getDistance() * 1000;
        activeSeconds = openSessionSummary.getTime_active();
        activeSegments = openSessionSummary.getActive_nums();
        if (activeSeconds > 0) {
            averageSpeed = round2(distance / activeSeconds * 3.6f);
        }
        elevationTracker.setTotals(openSessionSummary.getElev_gain(),
                openSessionSummary.getElev_loss());
        return recordStore.getRecordingState();
    }

}
