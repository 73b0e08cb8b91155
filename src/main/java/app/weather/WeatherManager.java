/*
 * Holds one process-wide copy of the latest WeatherData and pushes each new value to the
 * registered WeatherListeners. requestWeather cancels any pending call and fetches weather for a
 * coordinate on the RxJava IO scheduler. On a response with code 0 and data, it stores the data
 * through setWeatherData, which notifies the listeners. The request field tracks only the newest
 * subscription, and each handler clears it only while it still refers to that handler's own
 * subscription.
 */
package app.weather;

import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zaltarix.data.WeatherData;

import app.http.api.RestApi;
import response.ApiResponse;
import callback.ErrorCallback;
import api.ApiClient;
import app.util3.AndroidUtils;
import app.util3.LocaleUtils;
import app.util3.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class WeatherManager {

    private List<WeatherListener> listeners;
    private static WeatherManager instance;
    private WeatherData weatherData;
    private RestApi weatherService;
    /**
     * The newest in-flight subscription, or null once it has finished or been cancelled.
     */
    private Disposable request;

    /**
     * Disposes the tracked request if it is still live, and forgets it.
     */
    private void cancelRequest() {
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
    }

    private void notifyListeners() {
        if (listeners != null && listeners.size() > 0) {
            // Nothing is sent while no data has arrived yet.
            if (weatherData != null) {
                for (WeatherListener listener : listeners) {
                    listener.onWeatherUpdated(weatherData);
                }
            }
        }
    }

    public static WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    private void initService() {
        if (weatherService == null) {
            weatherService = new RestApi(ApiClient.getClient());
        }
    }

    public WeatherData getWeatherData() {
        return weatherData;
    }

    public void addListener(WeatherListener weatherListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates, judged by equals, are ignored, so a listener is notified once per update.
        if (!listeners.contains(weatherListener)) {
            listeners.add(weatherListener);
        }
    }

    public void requestWeather(Context context, double lat, double lng) {
        // Cancelled first, so only the latest call can deliver data. Without a network the method
        // returns with the old request cancelled and nothing new started.
        cancelRequest();
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                String version = AndroidUtils.getAppVersionName(context);
                String language = LocaleUtils.getCurrentLanguage(context);
                initService();
                // One-slot array so the anonymous handlers can capture and compare this
                // subscription's own disposable.
                final Disposable[] own = new Disposable[1];
                // Coordinates go as "lng,lat": lat 31.2 and lng 121.5 become "121.5,31.2". No
                // observeOn is applied, so listeners run on whichever thread delivers the result.
                weatherService.getWeather(version, language, lng + "," + lat).fetchWeather()
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                own[0] = disposable;
                                request = disposable;
                            }
                        })
                        .subscribe(new Consumer<ApiResponse<WeatherData>>() {
                            @Override
                            public void accept(ApiResponse<WeatherData> response) throws Exception {
                                // Clears request only if no newer call has replaced it; otherwise
                                // an old response would cancel the newer request.
                                if (request == own[0]) {
                                    cancelRequest();
                                }
                                // A nonzero code or null data keeps the previous weather and
                                // notifies no one.
                                if (response != null && response.getCode() == 0) {
                                    WeatherData data = response.getData();
                                    if (data != null) {
                                        setWeatherData(data);
                                    }
                                }
                            }
                        }, new ErrorCallback() {
                            @Override
                            public void onError(String e) throws Exception {
                                if (request == own[0]) {
                                    cancelRequest();
                                }
                            }
                        });
            } catch (PackageManager.NameNotFoundException e) {
                // The version lookup failed, so no request is made.
                e.printStackTrace();
            }
        }
    }

    public void removeListener(WeatherListener weatherListener) {
        if (listeners != null && listeners.contains(weatherListener)) {
            listeners.remove(weatherListener);
        }
    }

    /**
     * Listeners are notified on every call, even with the same data; a null value is stored but
     * triggers no notification.
     */
    public void setWeatherData(WeatherData data) {
        this.weatherData = data;
        notifyListeners();
    }

    public interface WeatherListener {
        void onWeatherUpdated(WeatherData data);
    }
}
