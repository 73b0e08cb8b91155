/*
 * Records a workout through WorkoutTracker and exposes control of it to clients through the AIDL
 * binder. Binder calls turn into messages 1000 to 1003 on a dedicated HandlerThread, and
 * dispatchMessage sends them to the synchronized start, stop, resume and pause methods, all keyed
 * on workoutRunning. While recording, the service holds a partial wake lock and a foreground
 * notification. The tracker's daemon flag, read once in onCreate, decides in onStartCommand
 * whether recording starts right away (1) or the next continueWorkout treats the workout as
 * already running (3).
 */
package com.zaltarix.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import tracker.WorkoutTracker;
import app.util3.TagLogger;

import com.zaltarix.aidl.IGpsLevelCallback;
import com.zaltarix.aidl.IRecordMetaCallback;
import com.zaltarix.aidl.ISkiingBinder;
import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.location.androidLocation.LocationPressionException;

import com.zaltarix.R;

/**
 * WorkoutService
 * 用于处理真正的录制轨迹
 *
 */
public class WorkoutService extends Service {
    private TagLogger logger;

    private Handler workHandler;
    private HandlerThread workThread;
    private WorkoutTracker workoutTracker;

    private NotificationManager notificationManager;
    private PowerManager.WakeLock wakeLock;
    private boolean foregroundStarted;
    /**
     * Decides which transitions take effect; it becomes true on start, and in continueWorkout
     * after a daemon restart.
     */
    private boolean workoutRunning;

    /**
     * Set by daemon flag 3, used up by continueWorkout, and cleared by startWorkout.
     */
    private boolean resumeOnStart;
    /**
     * -1 means none; it is cleared after the first onStartCommand, so later start commands do
     * nothing.
     */
    private int daemonFlag = -1;

    public WorkoutService() {
        logger = new TagLogger("WorkoutService");
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        logger.verbose("acquireWakeLock ============== ");
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                if (wakeLock == null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
                }
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only when the workout is marked running, taking the wake lock again first.
     */
    private synchronized void resumeTracking() {
        logger.errorIfDebug("continueWorkout===" + workoutRunning);
        if (workoutRunning) {
            acquireWakeLock();
            try {
                workoutTracker.resume();
            } catch (LocationPressionException e) {
                // Without GPS the workout stays paused, so the lock goes again as in pauseTracking.
                e.printStackTrace();
                releaseWakeLock();
            }
        }
    }

    private Notification buildNotification() {
        Intent notificationIntent = new Intent("com.zaltarix.ui.home.HomeActivity");
        Context context = getApplicationContext();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The channel id is set below, only on Android O and later, to the channel created in
        // createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntent);

        builder.setPriority(1);

        builder.setContentTitle(getResources().getString(R.string.app_name));

        builder.setContentText(getResources().getString(R.string.app_name));

        builder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("com.zaltarix.skiing");
        }
        return builder.build();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets its own binder, but every binder drives the same tracker and worker
        // thread.
        return new WorkoutBinder();
    }

    /**
     * The tracker must be initialised before its daemon flag is read, and the channel must exist
     * before startForegroundNotification on Android O and later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        logger.errorIfDebug("onCreate===");
        startWorkerThread();
        workoutTracker = new WorkoutTracker();
        workoutTracker.init(getApplicationContext());
        daemonFlag = workoutTracker.getDaemonFlag();
        createNotificationChannel();
        startForegroundNotification();
    }

    /**
     * The worker thread stops first, so queued start or resume messages are dropped; stopTracking
     * then runs directly on this thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWorkerThread();
        stopTracking();
        logger.errorIfDebug("onDestroy===");
    }

    /**
     * 1000 starts, 1001 stops, 1002 resumes and 1003 pauses; other codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                startTracking();
                break;
            case 1001:
                stopTracking();
                break;
            case 1002:
                resumeTracking();
                break;
            case 1003:
                pauseTracking();
                break;
        }
    }

    private void startWorkerThread() {
        workThread = new HandlerThread("WorkoutServiceThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                WorkoutService.this.dispatchMessage(msg);
            }
        };
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("com.zaltarix.skiing", name, importance);
            mChannel.setShowBadge(false);
            mChannel.shouldShowLights();
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(mChannel);
        }
    }

    /**
     * Pausing releases the wake lock while workoutRunning stays true, so a later resume still
     * works.
     */
    private synchronized void pauseTracking() {
        logger.errorIfDebug("pauseWorkout===" + workoutRunning);
        if (workoutRunning) {
            workoutTracker.pause();
            releaseWakeLock();
        }
    }

    /**
     * The lock is dropped only if held; acquireWakeLock then builds a new one.
     */
    private synchronized void releaseWakeLock() {
        logger.verbose("releaseWakeLock ============== ");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void startForegroundNotification() {

        if (!foregroundStarted) {
            logger.errorIfDebug("开启前台服务");
            foregroundStarted = true;
            startForeground(123456, buildNotification());
        }
    }

    private synchronized void startTracking() {
        logger.errorIfDebug("startWorkout===" + workoutRunning);
        // The flag is set before tracker.start, so if start throws LocationPressionException,
        // stopTracking sees a running workout and stops the tracker, releases the lock and leaves
        // the foreground.
        if (!workoutRunning) {
            try {
                workoutRunning = true;
                workoutTracker.start();

                //申请电源锁
                acquireWakeLock();
                //开启前台进程
                startForegroundNotification();
            } catch (LocationPressionException e) {
                e.printStackTrace();
                stopTracking();
            }

        }
    }

    /**
     * Synchronized, so it waits for any start or stop in progress on the worker thread.
     */
    private synchronized long getDuration() {
        return workoutTracker.getDuration();
    }

    /**
     * Clears pending messages before quitting the looper, so none reaches dispatchMessage
     * afterwards.
     */
    private void stopWorkerThread() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
    }

    private void stopForegroundNotification() {
        if (foregroundStarted) {
            logger.errorIfDebug("停止前台服务");
            foregroundStarted = false;
            stopForeground(true);
        }
    }

    /**
     * Does nothing when not running, so the call in onDestroy after an earlier stop is harmless.
     */
    private synchronized void stopTracking() {
        logger.errorIfDebug("stopWorkout===" + workoutRunning);
        if (workoutRunning) {
            workoutRunning = false;
            workoutTracker.stop();

            //释放电源锁
            releaseWakeLock();
            //结束前台进程
            stopForegroundNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.errorIfDebug("onStartCommand daemon_flag == " + daemonFlag);
        if (daemonFlag == 1) {
            //开启Service也就开启录制。
            startTracking();
        } else if (daemonFlag == 3) {
            resumeOnStart = true;
        }

        //释放DaemonFlag
        daemonFlag = -1;
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.errorIfDebug("onUnbind===");
        return super.onUnbind(intent);
    }

    /**
     * Runs on binder threads; state changes are queued to workHandler in order rather than run
     * inline.
     */
    private final class WorkoutBinder extends ISkiingBinder.Stub {
        @Override
        public long startWorkout() {
            resumeOnStart = false;
            long ret = -1;
            try {
                logger.errorIfDebug("startWorkout =isWorkoutRunning=" + workoutRunning + "; ==" + Thread.currentThread().getName());

                ret = workoutTracker.prepareRecord();
                if (!workoutRunning) {
                    workHandler.sendMessage(workHandler.obtainMessage(1000));
                    logger.errorIfDebug("startWorkout =isWorkoutRunning i=" + ret);
                    if (ret <= 0) {
                        ret = getDuration();
                    } else {
                        workHandler.sendMessage(workHandler.obtainMessage(1002));
                    }
                } else {
                    workHandler.sendMessage(workHandler.obtainMessage(1002));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void stopWorkout() {
            workHandler.sendMessage(workHandler.obtainMessage(1001));
        }

        @Override
        public void pauseWorkout() {
            workHandler.sendMessage(workHandler.obtainMessage(1003));
        }

        @Override
        public void continueWorkout() {
            // After a daemon restart with flag 3 the service never ran startTracking, so the
            // workout is marked running here; otherwise resumeTracking would ignore the 1002
            // message.
            if (resumeOnStart) {
                resumeOnStart = false;
                workoutRunning = true;
            }
            workHandler.sendMessage(workHandler.obtainMessage(1002));
        }

        @Override
        public RecordMetaBean getCurrMetaData() {
            return workoutTracker.getMetaData();
        }

        @Override
        public int getCurrGpsLevel() {
            return workoutTracker.getGpsLevel();
        }

        /**
         * The returned id is what unregistMetaCallback expects later.
         */
        @Override
        public int registMetaCallback(IRecordMetaCallback callback) {
            return workoutTracker.registerMetaCallback(callback);
        }

        /**
         * The returned id is what unregistGpsLevelCallback expects later.
         */
        @Override
        public int registGpsLevelCallback(IGpsLevelCallback callback) {
            return workoutTracker.registerGpsLevelCallback(callback);
        }

        @Override
        public void unregistMetaCallback(int recordStateId) {
            workoutTracker.unregisterMetaCallback(recordStateId);
        }

        @Override
        public void unregistGpsLevelCallback(int gpsLevelId) {
            workoutTracker.unregisterGpsLevelCallback(gpsLevelId);
        }

    }

}
