/*
 * Retrofit declaration of one form-encoded POST to other/weather/index. Besides device, version,
 * lang and sign, the location parameter is sent under the field name lng, and the response payload
 * is parsed into WeatherData.
 */
package com.zaltarix.http.other.rest;

import com.zaltarix.data.WeatherData;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WeatherRest {
    @FormUrlEncoded
    @POST("other/weather/index")
    Observable<ApiResponse<WeatherData>> getWeatherInfo(@Field("device") String device,
                                                        @Field("version") String version,
                                                        @Field("lang") String lang,
                                                        @Field("sign") String sign,
                                                        @Field("lng") String location);
}
