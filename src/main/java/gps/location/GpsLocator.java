/*
 * Process-wide entry point that creates a single GpsTracker on first use and forwards init, start,
 * stop and signal-level queries to it. init must run before start, or start does nothing.
 */
package gps.location;

import android.content.Context;

import com.zaltarix.location.androidLocation.LocationPressionException;

public class GpsLocator {
    private static volatile GpsLocator instance = null;
    private GpsTracker tracker = null;

    private GpsLocator() {
        tracker = new GpsTracker();
    }

    public static GpsLocator getInstance() {

        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (GpsLocator.class) {
                if (instance == null) {
                    instance = new GpsLocator();
                }
            }
        }

        return instance;
    }

    public int getSignalLevel() {
        return tracker.getSignalLevel();
    }

    public void init(Context context) {
        tracker.init(context);
    }

    public void start(LocationCallback callback, GpsLevelListener listener) throws LocationPressionException {
        tracker.start(callback, listener);
    }

    public void stop() throws LocationPressionException {
        tracker.stop();
    }
}
