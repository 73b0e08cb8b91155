/*
 * Keeps the device awake while a session runs, using a screen wake lock, a broadcast receiver and
 * an alarm broadcast aimed at KeepAwakeBroadcastReceiver. All system services and the pending
 * intent are reached through the shared SkiApplication.instance, so that instance must exist
 * before this class is built. stop() undoes the lock, the receiver and the alarm in one pass, and
 * only when isStart is set.
 */
package com.netease.chatroom;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.zaltarix.SkiApplication;
import com.zaltarix.broadcast.SafeBroadcastReceiver;

import app.util3.TagLogger;

public class KeepAwakeHandle {
    private TagLogger log = new TagLogger("KeepAwakeHandle");
    // 间隔5分钟
    private static final long INTERVAL_TIME = 300000L;
    private static final int REQUEST_CODE_ALARM = 3000;
    public static final String KEEP_AWAKE_ACTION = "com.zaltarix.keep_awake_action";
    private PowerManager.WakeLock wakeLock;
    private final WakeBroadcastReceiver mWakeBroadcastReceiver = new WakeBroadcastReceiver();
    /**
     * Looked up once when the object is built, so SkiApplication.instance must already be set at
     * that point.
     */
    private AlarmManager mAlarmManager = (AlarmManager) SkiApplication.instance.getSystemService(Context.ALARM_SERVICE);
    public static final String AWAKE_ACTION = "com.zaltarix.awake_action";
    /**
     * stop() does its teardown only while this is true, then clears it, so a second stop() does
     * nothing.
     */
    private boolean isStart;


    public void start() {
    }


    private void startAlarmService() {
    }

    public void stop() {
        // The order is lock, receiver, flag, alarm; cancelAlarm() rebuilds the matching pending
        // intent itself, so it needs no state from the earlier steps.
        if (isStart) {
            releaseWakeLock();
            mWakeBroadcastReceiver.unregisterBroadcastReceiver(SkiApplication.instance);
            isStart = false;
            cancelAlarm();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        log.verbose("acquireWakeLock ============== ");
        try {
            PowerManager pM = (PowerManager) SkiApplication.instance.getSystemService(Context.POWER_SERVICE);
            if (pM == null)
                return;
            if (wakeLock == null) {
                // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
                // acquired instead of only keeping the CPU running.
                wakeLock = pM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "KeepAwakeHandle");
                // Not reference counted, so a single release() frees the lock no matter how many
                // times it was acquired.
                wakeLock.setReferenceCounted(false);
            }
            if (!wakeLock.isHeld()) {
                log.verbose("acquire ============== ");
                // A timed acquire: the system drops the lock by itself after 15000 ms, even if
                // releaseWakeLock() is never called.
                wakeLock.acquire(15000);
            } else {
                log.verbose("acquire Held============== ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        log.verbose("releaseWakeLock ============== ");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Set to null even when nothing was held, so the next acquireWakeLock() builds a fresh
        // lock.
        wakeLock = null;
    }

    /**
     * 取消定时
     */
    private void cancelAlarm() {
        PendingIntent pendingIntent = getPendingIntent();
        if (mAlarmManager != null) {
            mAlarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Uses the same component, action and request code every time, so the intent matches the
     * alarm's and AlarmManager.cancel() can find it; the flags play no part in that match.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(SkiApplication.instance, KeepAwakeBroadcastReceiver.class);
        intent.setAction(KEEP_AWAKE_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(SkiApplication.instance, REQUEST_CODE_ALARM, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(SkiApplication.instance, REQUEST_CODE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private final class WakeBroadcastReceiver extends SafeBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
