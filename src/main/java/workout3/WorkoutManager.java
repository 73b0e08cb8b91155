/*
 * Caches the workout state and session id stored in the database and keeps them current by
 * observing a content URI on a dedicated handler thread. Each read and write of the two fields is
 * guarded by lock, which is the instance itself, so the synchronized register and unregister
 * methods share the same monitor. The defaults are workState 2 and sessionId -1; reset restores
 * them. refreshData can be called directly, as RecordUploader does, or from the observer on each
 * external change.
 */
package workout3;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import app.dao.DataManager;
import app.util3.TagLogger;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.WorkoutData;
import com.zaltarix.database.contentprovide.SkiContentProvide;

public class WorkoutManager {

    private TagLogger log;
    private Handler handler;
    private HandlerThread handlerThread;
    private boolean registered;
    private WorkoutObserver observer;
    /**
     * isWorking treats the value 1 as working; refreshData replaces this default from the
     * database.
     */
    private int workState = 2;
    private long sessionId = -1;
    private final Object lock;

    private WorkoutManager() {
        log = new TagLogger("WorkoutManger");
        // Because lock is this, the synchronized blocks and the synchronized methods exclude each
        // other.
        lock = this;
    }

    private static final class WorkoutManagerHolder {
        static final WorkoutManager instance = new WorkoutManager();
    }

    public static WorkoutManager getInstance() {
        return WorkoutManagerHolder.instance;
    }

    /**
     * The observer's onChange callbacks are delivered on this thread's looper, so the database
     * refresh runs off the main thread.
     */
    private void startHandlerThread() {
        handlerThread = new HandlerThread("WorkoutManger");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Pending messages are dropped first; quitSafely then lets messages already due run before the
     * looper ends.
     */
    private void stopHandlerThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    public void reset() {
        synchronized (lock) {
            sessionId = -1;
            workState = 2;
        }
    }

    private final class WorkoutObserver extends ContentObserver {

        WorkoutObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            log.errorIfDebug("onChange =selfChange=" + selfChange + ": uri==" + uri + "==" + Thread.currentThread().getName());
            // Self-caused changes are ignored; only external ones reload the data.
            if (!selfChange) {
                refreshData();
            }
        }
    }

    public long getSessionId() {
        synchronized (lock) {
            return sessionId;
        }
    }

    public int getWorkState() {
        synchronized (lock) {
            return workState;
        }
    }

    public boolean isWorking() {
        synchronized (lock) {
            return workState == 1;
        }
    }

    /**
     * The registered flag makes repeated calls do nothing. The handler thread must start before
     * the observer is created, because the observer needs its handler. Passing false watches only
     * the exact workUri, not its descendants.
     */
    public synchronized void registerObserver() {

        if (registered) {
            return;
        }

        log.errorIfDebug("registerWorkContentObserver ===");

        registered = true;
        startHandlerThread();
        observer = new WorkoutObserver(handler);

        SkiApplication.instance.getContentResolver()
                .registerContentObserver(SkiContentProvide.workUri
                        , false, observer);
    }

    /**
     * The observer is unregistered before the thread stops, so no callback is delivered to a dead
     * looper.
     */
    public synchronized void unregisterObserver() {

        if (!registered) {
            return;
        }

        log.errorIfDebug("unregisterWorkContentObserver ===");
        registered = false;
        if (observer != null) {
            SkiApplication.instance.getContentResolver().unregisterContentObserver(observer);
        }
        stopHandlerThread();
        observer = null;
    }

    /**
     * The database query runs while holding lock, so the getters block until it finishes. The
     * returned WorkoutData is used without a null check.
     */
    public void refreshData() {
        synchronized (lock) {
            WorkoutData data = DataManager.getInstance()
                    .queryWorkout(SkiApplication.instance);

            workState = data.workState;
            sessionId = data.sessionId;

            log.errorIfDebug("updateData =workState=" + workState + "; sessionId==" + sessionId);
        }
    }

    /**
     * Changes only the cached value; the next refreshData overwrites it with the stored one.
     */
    public void setWorkState(int state) {
        synchronized (lock) {
            this.workState = state;
        }
    }
}
