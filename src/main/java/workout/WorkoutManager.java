/*
 * Exposes one process-wide WorkoutConnector through a lazily created singleton and passes each
 * call straight to it. attach must be called before the other methods, because it gives the
 * connector the context they need. The four callback register and unregister methods are
 * synchronized on the manager, so they never run concurrently with one another.
 */
package workout;

import android.content.Context;

import com.zaltarix.aidl.IGpsLevelCallback;
import com.zaltarix.aidl.IRecordMetaCallback;
import com.zaltarix.aidl.RecordMetaBean;

//记录统一封装
public class WorkoutManager {

    /**
     * Receives the id returned by the service's startWorkout, or -1 when that remote call failed;
     * it may be called on a pool thread.
     */
    public interface StartCallback {

        void onWorkoutStarted(long workoutId);
    }

    /**
     * The instance is built on the first getInstance call, and JVM class initialization ensures it
     * is built only once.
     */
    private static final class SingletonHolder {
        static final WorkoutManager instance = new WorkoutManager();
    }

    public static WorkoutManager getInstance() {
        return SingletonHolder.instance;
    }

    private final WorkoutConnector connector;

    private WorkoutManager() {
        connector = new WorkoutConnector();
    }

    public void continueWorkout() {
        connector.continueWorkout();
    }

    public RecordMetaBean getMetaData() {
        return connector.getMetaData();
    }

    public void attach(Context context) {
        connector.attach(context);
    }

    public boolean isServiceRunning() {
        return connector.isServiceRunning();
    }

    public void pauseWorkout() {
        connector.pauseWorkout();
    }

    public synchronized int registerGpsLevelCallback(
            IGpsLevelCallback callback) {
        return connector.registerGpsLevelCallback(callback);
    }

    public synchronized int registerMetaCallback(IRecordMetaCallback callback) {
        return connector.registerMetaCallback(callback);
    }

    public void startWorkout(StartCallback callback) {
        connector.startWorkout(callback);
    }

    public void stopWorkout() {
        connector.stopWorkout();
    }

    public void stopService() {
        connector.stopService();
    }

    public synchronized void unregisterGpsLevelCallback(int id) {
        connector.unregisterGpsLevelCallback(id);
    }

    public synchronized void unregisterMetaCallback(int id) {
        connector.unregisterMetaCallback(id);
    }
}
