/*
 * Declares Retrofit calls for signing in without credentials and for signing out. Both are
 * form-encoded POSTs that Retrofit turns into RxJava Observables.
 */
package com.zaltarix.http.user.rest;

import com.zaltarix.http.user.model.LoginResult;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AnonymousRest {

    /**
     * Takes no name, password or token, only the device, version, lang and sign fields.
     */
    @FormUrlEncoded
    @POST("user/login/anonymous")
    Observable<ApiResponse<LoginResult>> login(@Field("device") String device, @Field("version") String version, @Field("lang") String lang,
                                        @Field("sign") String sign);

    /**
     * Shares the user/account/logout path with LoginRest.logout but lists token before sign; the
     * field names, not the order, decide the request body.
     */
    @FormUrlEncoded
    @POST("user/account/logout")
    Observable<ApiResponse> logout(@Field("device") String device, @Field("version") String version, @Field("lang") String lang,
                            @Field("token") String token, @Field("sign") String sign);
}
