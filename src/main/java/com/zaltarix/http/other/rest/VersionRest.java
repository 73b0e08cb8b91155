/*
 * Retrofit declaration of one form-encoded POST to other/version/check carrying only the device,
 * version, lang and sign fields; the Observable emits an ApiResponse whose payload is parsed into
 * VersionData.
 */
package com.zaltarix.http.other.rest;

import com.zaltarix.data.VersionData;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VersionRest {
    @FormUrlEncoded
    @POST("other/version/check")
    Observable<ApiResponse<VersionData>> checkVersion(@Field("device") String device,
                                                      @Field("version") String version,
                                                      @Field("lang") String lang,
                                                      @Field("sign") String sign);
}
