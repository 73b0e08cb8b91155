package app.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Location tracker.
 * <p>
 * Listens for GPS or network updates on a background thread.
 * A start request is ignored while tracking is already active.
 */
public class LocationTracker implements LocationListener {

    /**
     * GPS and network tracking share the single requesting flag, so only one provider is active at
     * a time.
     */
    private final LocationManager locationManager;
    /**
     * Handler bound to the background HandlerThread.
     */
    private final Handler handler;
    /**
     * Indicates whether location updates are currently being requested.
     */
    private boolean requesting;
    /**
     * Callback to receive location updates.
     */
    private LocationCallback callback;
    private Looper looper;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        HandlerThread handlerThread = new HandlerThread("LocationThread");
        handlerThread.start();

        looper = handlerThread.getLooper();
        handler = new Handler(looper);
    }

    /**
     * Starts listening for GPS location updates.
     * If GPS or Network tracking is already active, this call is ignored.
     */
    @SuppressLint("MissingPermission")
    public void startGpsTracking(@NonNull LocationCallback callback) {
        if (requesting) {
            return;
        }

        requesting = true;
        this.callback = callback;

        // Updates are requested on the handler thread. Location callbacks, and so
        // callback.onLocation, run on the "LocationThread" looper rather than the caller's thread.
        handler.post(this::requestGpsUpdates);
    }

    /**
     * Starts listening for Network location updates.
     * If GPS or Network tracking is already active, this call is ignored.
     */
    @SuppressLint("MissingPermission")
    public void startNetworkTracking(@NonNull LocationCallback callback) {
        if (requesting) {
            return;
        }

        requesting = true;
        this.callback = callback;

        handler.post(this::requestNetworkUpdates);
    }

    /**
     * Stops active location updates.
     */
    public void stopTracking() {
        if (!requesting) {
            return;
        }
        requesting = false;
        // Drops a registration that was posted but has not run yet.
        handler.removeCallbacksAndMessages(null);
        // Any thread may call this; it does not need the handler thread.
        locationManager.removeUpdates(this);
        // Also removes updates registered by a request that was already running on the handler thread.
        handler.post(() -> locationManager.removeUpdates(this));
    }

    /**
     * Internal method executed on the background thread to request GPS updates.
     */
    @SuppressLint("MissingPermission")
    private void requestGpsUpdates() {
        Criteria criteria = new Criteria();
        try {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        } catch (IllegalArgumentException e) {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        }
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        // enabledOnly is false, so the chosen provider may be disabled. Null or empty falls back
        // to GPS.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        if (TextUtils.isEmpty(bestProvider)) {
            bestProvider = LocationManager.GPS_PROVIDER;
        }
        // Updates at least every 1000 ms with no minimum distance, so every fix is delivered.
        locationManager.requestLocationUpdates(bestProvider, 1000, 0, this);
    }

    /**
     * Internal method executed on the background thread to request NETWORK updates.
     */
    @SuppressLint("MissingPermission")
    private void requestNetworkUpdates() {
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                1000,
                0,
                LocationTracker.this
        );
    }

    /**
     * Releases all resources associated with this tracker.
     */
    public void release() {
        stopTracking();
        // After quitSafely the handler no longer runs posts, so a released tracker cannot be
        // restarted; create a new one.
        if (looper != null) {
            looper.quitSafely();
            // Drops a start request that was posted but has not run yet.
            handler.removeCallbacksAndMessages(null);
            looper = null;
        }
        // Clearing the callback stops any fix still delivered after release from reaching the
        // caller.
        callback = null;
    }

    // ------------------------------------------------------------
    // LocationListener
    // ------------------------------------------------------------

    @Override
    public void onLocationChanged(@NonNull Location location) {
        LocationCallback current = callback;
        if (current != null) {
            current.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }

}
