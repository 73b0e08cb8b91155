/*
 * Declares Retrofit form POSTs for credential login and logout. Login returns a LoginResult
 * wrapped in ApiResponse, and logout returns only the bare ApiResponse.
 */
package com.zaltarix.http.user.rest;

import com.zaltarix.http.user.model.LoginResult;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginRest {

    @FormUrlEncoded
    @POST("user/login")
    Observable<ApiResponse<LoginResult>> login(@Field("device") String device, @Field("version") String version, @Field("lang") String lang,
                                        @Field("sign") String sign,
                                        @Field("name") String name, @Field("zone") String zone,
                                        @Field("password") String password, @Field("uuid") String uuid,
                                        @Field("unionid") String unionid,
                                        @Field("nick") String nick, @Field("loginType") String loginType,
                                        @Field("deviceToken") String deviceToken);

    /**
     * Same endpoint as AnonymousRest.logout, here with sign placed before token in the parameter
     * order.
     */
    @FormUrlEncoded
    @POST("user/account/logout")
    Observable<ApiResponse> logout(@Field("device") String device, @Field("version") String version, @Field("lang") String lang,
                            @Field("sign") String sign,
                            @Field("token") String token);
}
