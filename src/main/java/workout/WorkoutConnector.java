/*
 * Binds to and starts WorkoutService and forwards workout commands to its ISkiingBinder. Each
 * forwarding method does nothing while no binder is connected, returning null, 0 or -1 where a
 * value is expected, and only prints a RemoteException. startWorkout is the one call that waits
 * for the service: with no binder it stores the callback and binds, and onServiceConnected
 * re-enters startWorkout on a pool thread once the binder arrives. attach must be called first,
 * since it sets the context each service call uses.
 */
package workout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltarix.aidl.IGpsLevelCallback;
import com.zaltarix.aidl.IRecordMetaCallback;
import com.zaltarix.aidl.ISkiingBinder;
import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.service.WorkoutService;

import app.thread.ExecutorManager;
import app.util3.ProcessUtils;

class WorkoutConnector {

    /**
     * Set by attach; bindAndStartService, stopWorkoutService and isServiceRunning all use it.
     */
    private Context context;

    /**
     * Set in onServiceConnected and cleared on disconnect or stop; while null, calls are skipped.
     */
    private ISkiingBinder binder;

    /**
     * Non-null while bound, which keeps bindService from being called twice.
     */
    private WorkoutConnection connection;

    /**
     * Callback waiting for a workout id; cleared once it has been called.
     */
    private WorkoutManager.StartCallback startCallback;

    private void bindAndStartService() {
        Intent intent = new Intent(context, WorkoutService.class);
        if (connection == null) {
            connection = new WorkoutConnection();
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        // Starting is repeated on every call even when already bound; on Android O and later the
        // foreground variant is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void stopWorkoutService() {
        // Unbinds first, then stops the service only if it is running, and drops the binder so
        // later calls become no-ops.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        if (isServiceRunning()) {
            Intent intent = new Intent(context, WorkoutService.class);
            context.stopService(intent);
        }
        binder = null;
    }

    void continueWorkout() {
        if (binder != null) {
            try {
                binder.continueWorkout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    RecordMetaBean getMetaData() {
        if (binder != null) {
            try {
                return binder.getCurrMetaData();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    void attach(Context context) {
        this.context = context;

        // Rebinds only to a service that is already running; otherwise nothing is bound until
        // startWorkout.
        if (isServiceRunning()) {
            bindAndStartService();
        }
    }

    boolean isServiceRunning() {
        return ProcessUtils.isServiceRunning(context,
                "com.zaltarix.service.WorkoutService");
    }

    void pauseWorkout() {
        if (binder != null) {
            try {
                binder.pauseWorkout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    int registerGpsLevelCallback(IGpsLevelCallback callback) {
        if (binder != null) {
            try {
                return binder.registGpsLevelCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns 0 without a binder, whereas registerMetaCallback returns -1.
        return 0;
    }

    int registerMetaCallback(IRecordMetaCallback callback) {
        if (binder != null) {
            try {
                return binder.registMetaCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Without a binder the service is bound first; the callback then runs once it connects.
    synchronized void startWorkout(WorkoutManager.StartCallback callback) {
        startCallback = callback;

        // With a binder the id from the service is passed on at once; if the remote call fails the
        // callback still runs with -1.
        if (binder != null) {
            long id = -1;
            try {
                id = binder.startWorkout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (startCallback != null) {
                startCallback.onWorkoutStarted(id);
                startCallback = null;
            }
        } else {
            // The stored callback is picked up by onServiceConnected; if already bound but not yet
            // connected, only the start is repeated.
            bindAndStartService();
        }
    }

    void stopWorkout() {
        if (binder != null) {
            try {
                binder.stopWorkout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    void stopService() {
        stopWorkoutService();
    }

    void unregisterGpsLevelCallback(int id) {
        if (binder != null) {
            try {
                binder.unregistGpsLevelCallback(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    void unregisterMetaCallback(int id) {
        if (binder != null) {
            try {
                binder.unregistMetaCallback(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private final class WorkoutConnection implements ServiceConnection {

        private void notifyStartCallback() {
            // Locks the connector, the same monitor startWorkout uses, so this re-entry cannot
            // interleave with a direct call; it passes the stored callback back in now that a
            // binder exists.
            synchronized (WorkoutConnector.this) {
                WorkoutConnector.this.startWorkout(startCallback);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WorkoutConnector.this.binder = ISkiingBinder.Stub
                    .asInterface(service);
            // The callback runs on a pool thread rather than on the main thread that delivers
            // onServiceConnected.
            if (WorkoutConnector.this.startCallback != null) {
                Runnable run = () -> notifyStartCallback();
                ExecutorManager.getInstance().getPoolExecutor().execute(run);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            WorkoutConnector.this.binder = null;
        }
    }
}
