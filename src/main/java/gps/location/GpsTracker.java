/*
 * Receives GPS fixes from the Android LocationManager, filters them, corrects their altitude and
 * passes them on together with a count of satellites used in the fix. Satellite status arrives
 * separately, through GnssStatus.Callback on Android 7.0 and above or GpsStatus.Listener below.
 * Both feed dispatchSignalLevel, which reports a 0-4 level to the GpsLevelListener and sets
 * lowSignal. onLocationChanged drops fixes while lowSignal is set, keeps only those that
 * isBetterLocation accepts over lastLocation, and subtracts the GeoidModel height from the
 * altitude. init must come before start, and started makes repeated start or stop calls do
 * nothing.
 */
package gps.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltarix.location.androidLocation.LocationPressionException;

import app.util3.TagLogger;

import java.util.Iterator;

class GpsTracker {
    private Context appContext = null;
    private LocationManager locationManager = null;
    private Location lastLocation;

    private LocationCallback locationCallback = null;
    private GpsLevelListener levelListener = null;
    private Criteria criteria = new Criteria();
    /**
     * Set only after every registration in start succeeds, and cleared only after stop has removed
     * them.
     */
    private boolean started;
    private GeoidModel geoidModel;

    private static final String TAG = "f";
    /**
     * Written by the satellite-status path and read by onLocationChanged. It is true while the
     * last dispatched count was 4 or fewer satellites.
     */
    private boolean lowSignal = false;
    TagLogger logger = new TagLogger(TAG);

    /**
     * Maps satellites used in the fix to a level from 0 to 4: up to 1 gives 0, 2-4 gives 1, 5-8
     * gives 2, 9-12 gives 3, and more than 12 gives 4. Example: 6 satellites gives level 2, which
     * clears lowSignal.
     */
    public static int levelFromSatelliteCount(int satellites) {
        int signalLevel;
        if (satellites <= 1) {
            signalLevel = 0;
        } else if (satellites > 1 && satellites <= 4) {
            signalLevel = 1;
        } else if (satellites > 4 && satellites <= 8) {
            signalLevel = 2;
        } else if (satellites > 8 && satellites <= 12) {
            signalLevel = 3;
        } else if (satellites > 12) {
            signalLevel = 4;
        } else {
            signalLevel = 0;
        }

        return signalLevel;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null || null == locationCallback) {
                return;
            }

            // Before any status has been dispatched lowSignal is false, so early fixes pass this
            // check.
            if(lowSignal){
                return;
            }

            if (isBetterLocation(location, lastLocation)) {
                int satellitesValidCount = 0;

                // On 7.0+ the count comes from the last GnssStatus saved by gnssCallback rather
                // than from a fresh query. If no status has arrived yet, the count stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && null != gnssCallback) {		// 7.0以上
                    if(null != lastGnssStatus){					// 有回调的时候才会有有效的gnssStatus对象
                        int satelliteCount = lastGnssStatus.getSatelliteCount();

                        if(satelliteCount > 0) {
                            for (int i = 0; i < satelliteCount; i ++) {
                                if (lastGnssStatus.usedInFix(i)) {					// 用于定位
                                    ++ satellitesValidCount;
                                }
                            }
                        }
                    }
                } else {
                    // Older platforms poll the current status. A null status drops this fix
                    // without calling the callback or updating lastLocation. The loop below stops
                    // when the satellites run out or the count passes getMaxSatellites().
                    GpsStatus status = locationManager.getGpsStatus(null);
                    if(null == status){
                        return;
                    }

                    int maxSatellites = status.getMaxSatellites();
                    Iterator<GpsSatellite> it = status.getSatellites().iterator();
                    while (it.hasNext() && satellitesValidCount <= maxSatellites) {
                        if (it.next().usedInFix()) {
                            satellitesValidCount++;
                        }
                    }
                }

                // geoidModel is created by ensureGnssCallback, which both init and start call.
                if (null != geoidModel) {
                    // 减去大地水准面高度
                    float alt = geoidModel.getGeoidHeight(location.getLatitude(), location.getLongitude());
                    // Android altitude refers to the WGS84 ellipsoid, so subtracting the geoid
                    // height gives a height relative to the geoid. The Location object itself is
                    // modified, so the callback and lastLocation both see the corrected value.
                    location.setAltitude(location.getAltitude() - alt);
                }

                // Stored before the callback runs, so the next fix is compared against this one.
                lastLocation = location;
                locationCallback.onLocationUpdate(location, satellitesValidCount);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            logger.infoIfDebug("GPS Disabled ===" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            logger.infoIfDebug("GPS Enabled ===" + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes are only logged; they do not touch lowSignal or the signal
            // level.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    logger.errorIfDebug("当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    logger.errorIfDebug("当前GPS状态为暂停服务状态");
                    break;
                case LocationProvider.AVAILABLE:
                    logger.errorIfDebug("当前GPS状态为可见状态");
                    break;
            }
        }
    };

    /**
     * Created once by ensureGnssCallback on 7.0+ and never cleared, so start and stop always take
     * the same registration branch.
     */
    private GnssStatus.Callback gnssCallback;
    /**
     * Latest satellite snapshot, written by the status callback and read when a fix arrives.
     */
    private GnssStatus lastGnssStatus;

    /**
     * Builds the geoid model and, on 7.0+, the GNSS status callback; later calls keep the objects
     * already created.
     */
    private void ensureGnssCallback() {
        if (null == geoidModel) {
            geoidModel = new GeoidModel();
        }

        // 7.0压栈回调，仅仅是提供状态更新，定位还是在另外一个队列接收
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && null == gnssCallback) {		// 7.0以上
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    if(null != status) {
                        lastGnssStatus = status;				// 保存最近一次GPS状态
                        int satelliteCount = status.getSatelliteCount();
                        logger.verbose("onSatelliteStatusChanged ====" + satelliteCount);
                        // A status with no satellites is saved but not dispatched, so lowSignal
                        // and the level keep their previous values.
                        if(satelliteCount > 0) {
                            int validSatelliteCount = 0;
                            for (int i = 0; i < satelliteCount; i ++) {
                                if (status.usedInFix(i)) {
                                    ++ validSatelliteCount;
                                }
                            }
                            dispatchSignalLevel(validSatelliteCount);
                        }

                    }
                }
            };

        }
    }

    /**
     * Null-aware equality: two nulls count as equal, while a null and a non-null do not.
     */
    private boolean stringsEqual(String first, String second) {
        if (first == null)
            return second == null;
        return first.equals(second);
    }

    /**
     * Stays -1 until the first dispatch, and getSignalLevel returns that value until then.
     */
    private int signalLevel = -1;
    private long lastLevelTime;

    /**
     * Does nothing until start sets levelListener, so status events arriving before start leave
     * lowSignal unchanged. A changed level is reported at once, and an unchanged level is repeated
     * at most once every 4000 ms. lastLevelTime is set only by the repeat branch, so the first
     * unchanged report after a change can fire immediately.
     */
    private  void dispatchSignalLevel(int validSatelliteCount) {
        if (null != levelListener) {
            int signalLevelValue = levelFromSatelliteCount(validSatelliteCount);
            // 信号等级低于2时忽略位置更新
            if(signalLevelValue<2){
                lowSignal = true;
            }else{
                lowSignal = false;
            }
            if (signalLevelValue != signalLevel) {
                signalLevel = signalLevelValue;
                levelListener.onSignalLevelChanged(signalLevel);
            } else {
                if(System.currentTimeMillis()-lastLevelTime>4000){
                    lastLevelTime = System.currentTimeMillis();
                    levelListener.onSignalLevelChanged(signalLevel);
                }
            }
        }
    }

    int getSignalLevel() {
        return signalLevel;
    }

    // 7.0以下的卫星状态监听，非卫星状态事件按0颗上报
    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            int satellitesValidCount = 0;
            if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS){
                // Only satellite-status events query the status. A null status returns without
                // dispatching anything.
                GpsStatus status = locationManager.getGpsStatus(null);
                if(null == status){
                    return;
                }

                int maxSatellites = status.getMaxSatellites();
                Iterator<GpsSatellite> it = status.getSatellites().iterator();
                while (it.hasNext() && satellitesValidCount <= maxSatellites) {
                    if (it.next().usedInFix()) {
                        satellitesValidCount++;
                    }
                }
            }

            dispatchSignalLevel(satellitesValidCount);
        }

    };

    void init(Context context) {
        // Keeps the application context rather than the one passed in. start returns silently
        // until this field is set.
        appContext = context.getApplicationContext();

    	locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        ensureGnssCallback();
    }

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location
     *            The new Location that you want to evaluate
     * @param currentBestLocation
     *            The current Location fix, to which you want to compare the new
     *            one
     */
    protected boolean isBetterLocation(Location location,
                                       Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 1000;
        boolean isSignificantlyOlder = timeDelta < -1000;
        boolean isNewer = timeDelta > 0;

        // If it's been more than one second since the current location, use
        // the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than one second older, it must be
            // worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = stringsEqual(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return true;
        }
        // Reached, for example, by a fix 500 ms newer but 250 m less accurate, or by one with the
        // same timestamp and equal accuracy. At 150 m worse from the same provider, the third
        // branch would have accepted it.
        return false;
    }

    /**
     * With no application context, or with a null callback or listener, this returns without
     * error. It throws LocationPressionException when the manager is missing, the GPS provider is
     * disabled, criteria setup fails, or registration raises any exception.
     */
    void start(final LocationCallback callback, final GpsLevelListener listener) throws LocationPressionException {
    	ensureGnssCallback();
        if (null == appContext) {
            return;
        } else if (null == callback) {
            return;
        } else if (null == listener) {
            return;
        }

        // A second start while already running is ignored, so the first callback and listener stay
        // in place.
        if (started) {
            return;
        }

        if (locationManager == null) {
            throw new LocationPressionException();
        }

        // dispatchSignalLevel and onLocationChanged read these fields, and they stay null until
        // this point.
        locationCallback = callback;
        levelListener = listener;
        
        try {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new LocationPressionException();
        }
        criteria.setAltitudeRequired(false); // 高度信息
        criteria.setBearingRequired(false); // 方位信息
        criteria.setCostAllowed(true); // 允许产生费用
        criteria.setPowerRequirement(Criteria.POWER_HIGH); // 耗电量

        // Only the GPS provider's state is checked here. getBestProvider below is called with
        // enabledOnly false, and a null or empty result falls back to GPS.
        boolean locationProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!locationProvider){
            throw new LocationPressionException();
        }


        String provider = locationManager.getBestProvider(criteria, false);
        
        logger.errorIfDebug("startLocation----------------=provider="+provider);
        if(TextUtils.isEmpty(provider)){
            provider = LocationManager.GPS_PROVIDER;
        }
        logger.errorIfDebug("startLocation----------------=provider="+provider);

        try {
        	// stop removes whichever status source is registered here, using the same API-level
        	// test.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && null != gnssCallback){		// 7.0

        		locationManager.registerGnssStatusCallback(gnssCallback);
        	} else {
        		locationManager.addGpsStatusListener(gpsStatusListener);
        	}

            // Asks for updates at most every 1000 ms with no minimum distance, delivered to
            // locationListener.
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);

            started = true;
        } catch (SecurityException e) {
            // 获取不到位置服务权限
            e.printStackTrace();
            throw new LocationPressionException();
        } catch (Exception e) {
            //  未知异常
            e.printStackTrace();
            throw new LocationPressionException();
        }
    }

    /**
     * Does nothing unless start succeeded. Removes location updates first, then the status source
     * chosen by the same test as in start. If either removal throws, started stays true and the
     * error is rethrown as LocationPressionException.
     */
    void stop() throws LocationPressionException {
        if (started) {
            try {
                locationManager.removeUpdates(locationListener);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && null != gnssCallback){		// 7.0
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                } else {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                }

                started = false;
            } catch (SecurityException e) {
                throw new LocationPressionException();
            } catch (Exception e) {
                throw new LocationPressionException();
            }

        }
    }
}
