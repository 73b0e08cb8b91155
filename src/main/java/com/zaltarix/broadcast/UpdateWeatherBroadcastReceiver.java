/*
 * On each broadcast it starts a location request through the shared LocationService, but at most
 * once per 50 minutes, using a timestamp shared by the whole process.
 */
package com.zaltarix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.location.LocationService;

import com.zaltarix.SkiApplication;

/**
 * 周期性请求气象API数据
 */

public class UpdateWeatherBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so the throttle holds across all instances; 0 lets the first broadcast after process
     * start always pass.
     */
    public static long lastUpdateTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        // 50 * 60 * 1000 = 3,000,000 ms; a broadcast 49 minutes after the last accepted one is
        // dropped, one at 50 minutes passes.
        if ((now - lastUpdateTime) >= (50 * 60 * 1000)) { //小于50分钟就不再请求了
            // The time is stored before locating starts, so the throttle counts from the attempt,
            // not from a result.
            lastUpdateTime = now;
            LocationService locationService = LocationService.getInstance(SkiApplication.instance);
            locationService.startLocating();
        }
    }
}
