/*
 * A WorkManager worker sends an emergency request with the input coordinates, app version,
 * language and stored token. It runs the call synchronously and publishes the outcome as an
 * SosEvent on the LiveDataBus channel "sos_send_event". Every path reports exactly one result and
 * then returns success.
 */
package com.zaltarix.business.workers;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.sos.EmergencyContactsManager;
import app.sos2.EmergencyContactsRequest;
import app.util3.AndroidUtils;
import app.util3.LocaleUtils;

import com.zaltarix.livedatabus.LiveDataBus;
import com.zaltarix.rxbus.event.SosEvent;

import app.prefs.PrefsHelper;

import java.io.IOException;

import api.ApiClient;

import response.ApiResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 紧急呼叫
 */
public class SosWorker extends Worker {

    public SosWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Coordinates arrive as strings under the keys "lat" and "lng"; getString gives null for a
        // missing key.
        Data data = getInputData();
        String ec_lat = data.getString("lat");
        String ec_lng = data.getString("lng");
        try {
            // An empty string is used when no token is stored; the request is still sent.
            String mToken = PrefsHelper.getStringPref(getApplicationContext(), "app_net_token", "");
            EmergencyContactsRequest mEmergencyContactsRequest = new EmergencyContactsManager(ApiClient.getInstance()).getEmergencyContacts();
            mEmergencyContactsRequest.setLatitude(String.valueOf(ec_lat)).setLongitude(String.valueOf(ec_lng))
                    .setVersion(AndroidUtils.getAppVersionName(getApplicationContext()))
                    .setLanguage(LocaleUtils.getCurrentLanguage(getApplicationContext()))
                    .setToken(mToken);
            Call<ApiResponse> call = mEmergencyContactsRequest.requestFall();
            try {
                // Blocking execute is allowed here because doWork runs on a WorkManager background
                // thread.
                Response<ApiResponse> execute = call.execute();
                // Retrofit leaves body null for non-2xx responses, so an HTTP error falls into the
                // failure branch.
                ApiResponse response = execute.body();
                // Success needs both a parsed body and its isSuccess flag; anything else is
                // reported as a failure.
                if (response != null && response.isSuccess()) {
                    notifySosResult(true);
                } else {
                    notifySosResult(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                notifySosResult(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            notifySosResult(false);
        }
        // Success is returned even after a failed send, so WorkManager does not retry; callers
        // learn the result only from the event.
        return Result.success();
    }

    private void notifySosResult(boolean success) {
        SosEvent sosEvent = new SosEvent();
        sosEvent.sendSuccess = success;
        // postValue is used because this runs off the main thread; observers get the value later
        // on the main thread.
        LiveDataBus.getInstance().getChannel("sos_send_event").postValue(sosEvent);
    }
}
