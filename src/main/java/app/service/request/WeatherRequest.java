package app.service.request;

import com.zaltarix.data.WeatherData;
import com.zaltarix.http.other.rest.WeatherRest;

import io.reactivex.Observable;

import app.http.api.RestApi;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import response.ApiResponse;

public class WeatherRequest extends BaseRequest {
    private final WeatherRest weatherRest;
    private final RestApi requestFactory;

    public WeatherRequest(WeatherRest weatherRest, RestApi requestFactory) {
        this.weatherRest = weatherRest;
        this.requestFactory = requestFactory;
    }

    protected void buildParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        // The "lng,lat" pair from RestApi.getWeather is sent under the key "lng".
        builder.put("lng", location);
        params = builder.build();
    }

    /**
     * Call setLocation first, otherwise location is null both in params and in the call.
     */
    public Observable<ApiResponse<WeatherData>> fetchWeather() {
        buildParams();
        return weatherRest.getWeatherInfo(device, version, lang, params, location);
    }

    private String location;

    public WeatherRequest setLocation(String location) {
        this.location = location;
        return this;
    }
}
