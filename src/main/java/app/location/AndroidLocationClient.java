/*
 * Gets location fixes from the platform network provider and passes each one to the registered
 * LocationCallbacks on the main executor. start and stop only flip the started flag on the
 * caller's thread and post the real request or removal to a private HandlerThread. Because the
 * request is made on that thread, the platform delivers onLocationChanged on its looper. The
 * callback list is guarded by its own monitor, so registration and delivery can happen on
 * different threads.
 */
package app.location;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import app.thread.ExecutorManager;

import com.zaltarix.data.AppLocationBean;
import com.zaltarix.data.LocationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位实现客户端
 */

@SuppressLint("MissingPermission")
public class AndroidLocationClient implements LocationClient, LocationListener {
    /**
     * Guarded by synchronizing on the list itself. It starts with room for three entries and grows
     * as needed.
     */
    private final List<LocationCallback> callbacks = new ArrayList<>(3);
    private final LocationManager locationManager;
    private final Context context;
    /**
     * Volatile because it is set by start and stop on the caller's thread but cleared on the
     * handler thread when a request fails.
     */
    private volatile boolean started;//是否启动定位
    private final Handler handler;
    private Looper looper;

    public AndroidLocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // requestUpdates runs on this thread. requestLocationUpdates without an explicit Looper
        // uses the calling thread's looper, so location updates arrive here.
        HandlerThread handlerThread = new HandlerThread("AndroidLocationClient");
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Message code 100 quits the background looper. After that, posts from start and
                // stop are not run, so updates can no longer be requested or removed.
                if (msg.what == 100) {
                    quitLooper();
                }
            }
        };
    }

    /**
     * 是否有定位权限
     *
     * @return return true 有权限
     */
    private boolean hasPermission() {
        // Before API 23 permissions are granted at install time, so the runtime check applies only
        // from 23 on. Only coarse location is checked, which is what the network provider needs.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 停止循环
     */
    private void quitLooper() {
        if (looper != null) {
            // quitSafely still runs messages that are already due, then pending ones are removed.
            // Nulling the looper makes a second call do nothing.
            looper.quitSafely();
            handler.removeCallbacksAndMessages(null);
            looper = null;
        }
    }

    private void requestUpdates() {
        try {
            // A 1000 ms minimum interval and a 0 m minimum distance give updates as often as every
            // second, even without movement. Any failure clears started, so isStarted reports
            // false and a later start can try again.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, this);
        } catch (Exception e) {
            started = false;
        }
    }

    private void removeUpdates() {
        try {
            // Failures are ignored here because stop has already cleared started.
            locationManager.removeUpdates(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void removeCallback(LocationCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @Override
    public void addCallback(LocationCallback callback) {
        synchronized (callbacks) {
            // contains uses equals, so registering the same callback twice leaves one entry and it
            // is notified once per fix.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the source type, longitude and latitude are copied; other Location fields are
        // dropped.
        final AppLocationBean appLocationBean = new AppLocationBean();
        appLocationBean.locType = LocationType.android;
        appLocationBean.lng = location.getLongitude();
        appLocationBean.lat = location.getLatitude();


            ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (callbacks) {
                        // Callbacks run while the lock is held. Java monitors are reentrant, so a
                        // callback that calls removeCallback on this thread changes the original
                        // list, while the loop walks the copy without a
                        // ConcurrentModificationException.
                        List<LocationCallback> temp = new ArrayList<>(callbacks);
                        for (LocationCallback callback : temp) {
                            callback.onLocation(appLocationBean);
                        }
                    }
                }
            });

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void start() {
        boolean hasPermission = hasPermission();
        // started is set before posting, so repeated start calls made before the request runs post
        // it only once. Without permission nothing happens and isStarted stays false.
        if (!started && hasPermission) {
            started = true;
            handler.post(this::requestUpdates);
        }
    }

    @Override
    public void stop() {
        // Only a started client posts a removal, so stop without a successful start posts nothing.
        if (started) {
            started = false;
            handler.post(this::removeUpdates);
        }
    }
}
