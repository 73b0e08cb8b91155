package tracker;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import com.zaltarix.aidl.IGpsLevelCallback;
import com.zaltarix.aidl.IRecordMetaCallback;
import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.data.WorkoutData;
import com.zaltarix.location.androidLocation.LocationPressionException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.dao.DataManager;
import app.util3.TagLogger;
import gps.location.GpsLevelListener;
import gps.location.GpsLocator;
import gps.location.LocationCallback;
import recording.RecordDataCalculator;

/**
 * The recorder behind WorkoutService: GPS fixes from GpsLocator go through RecordDataCalculator,
 * which writes the session rows; the work row (unfinished session id and state 1 recording,
 * 3 paused) tells workout3.WorkoutManager and a restarted service what is going on. Each fix's
 * RecordMetaBean and each GPS level go to the registered callbacks.
 */
public class WorkoutTracker implements LocationCallback, GpsLevelListener {
    private final TagLogger logger = new TagLogger("WorkoutTracker");
    private final RecordDataCalculator calculator = new RecordDataCalculator();
    private final Map<Integer, IRecordMetaCallback> metaCallbacks = new LinkedHashMap<>();
    private final Map<Integer, IGpsLevelCallback> gpsLevelCallbacks = new LinkedHashMap<>();
    private Context context;
    private int nextCallbackId;
    private RecordMetaBean metaData;

    public void init(Context context) {
        this.context = context;
        calculator.init(context);
        GpsLocator.getInstance().init(context);
    }

    /**
     * The stored state of an unfinished session (1 recording, 3 paused), else -1.
     */
    public int getDaemonFlag() {
        WorkoutData data = DataManager.getInstance().queryWorkout(context);
        return data.sessionId > 0 && data.workState != 2 ? data.workState : -1;
    }

    /**
     * The unfinished session that start will continue, or -1 when start opens a new one.
     */
    public long prepareRecord() {
        return DataManager.getInstance().queryUnfinishedSessionId(context);
    }

    /**
     * Continues the unfinished session or opens a new one, then starts GPS unless the session
     * was left paused.
     */
    public synchronized void start() throws LocationPressionException {
        int state = loadSession();
        if (state == 2) {
            long sessionId = calculator.startSession();
            DataManager.getInstance().insertWorkout(context, String.valueOf(sessionId), 1);
            state = 1;
        }
        if (state != 3) {
            GpsLocator.getInstance().start(this, this);
        }
    }

    private int loadSession() {
        calculator.reset();
        int state = calculator.resumeSession();
        metaData = calculator.buildSnapshot();
        return state;
    }

    public synchronized void pause() {
        stopGps();
        DataManager.getInstance().updateWorkState(context, 3);
    }

    /**
     * Starts GPS again, then marks the session recording; when GPS can't start it throws and the
     * session stays paused.
     */
    public synchronized void resume() throws LocationPressionException {
        // A service restarted on a paused session has not loaded it yet.
        if (calculator.getSessionId() <= 0 && loadSession() == 2) {
            return;
        }
        GpsLocator.getInstance().start(this, this);
        DataManager.getInstance().updateWorkState(context, 1);
    }

    /**
     * Finishes the session (short ones are deleted) and removes the work row.
     */
    public synchronized void stop() {
        stopGps();
        if (calculator.getSessionId() > 0) {
            calculator.stopSession();
        }
        DataManager.getInstance().deleteWork(context);
        metaData = null;
    }

    private void stopGps() {
        try {
            GpsLocator.getInstance().stop();
        } catch (LocationPressionException e) {
            logger.errorIfDebug("stopGps failed");
        }
    }

    public synchronized long getDuration() {
        return calculator.buildSnapshot().second;
    }

    public synchronized RecordMetaBean getMetaData() {
        return metaData;
    }

    public int getGpsLevel() {
        return GpsLocator.getInstance().getSignalLevel();
    }

    @Override
    public synchronized void onLocationUpdate(Location location, int satellites) {
        if (calculator.getSessionId() <= 0) {
            return;
        }
        metaData = calculator.processLocation(location, satellites);
        for (Map.Entry<Integer, IRecordMetaCallback> entry : new ArrayList<>(metaCallbacks.entrySet())) {
            try {
                entry.getValue().onRecordMetaUpdate(metaData);
            } catch (RemoteException e) {
                metaCallbacks.remove(entry.getKey());
            }
        }
    }

    @Override
    public synchronized void onSignalLevelChanged(int level) {
        for (Map.Entry<Integer, IGpsLevelCallback> entry : new ArrayList<>(gpsLevelCallbacks.entrySet())) {
            try {
                entry.getValue().onGpsUpdate(level);
            } catch (RemoteException e) {
                gpsLevelCallbacks.remove(entry.getKey());
            }
        }
    }

    public synchronized int registerMetaCallback(IRecordMetaCallback callback) {
        metaCallbacks.put(++nextCallbackId, callback);
        return nextCallbackId;
    }

    public synchronized int registerGpsLevelCallback(IGpsLevelCallback callback) {
        gpsLevelCallbacks.put(++nextCallbackId, callback);
        return nextCallbackId;
    }

    public synchronized void unregisterMetaCallback(int id) {
        metaCallbacks.remove(id);
    }

    public synchronized void unregisterGpsLevelCallback(int id) {
        gpsLevelCallbacks.remove(id);
    }
}
