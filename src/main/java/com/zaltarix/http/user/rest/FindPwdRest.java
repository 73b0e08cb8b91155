/*
 * Declares the single Retrofit form POST that resets a password, sending the new password and a
 * code with the account's type, name and zone.
 */
package com.zaltarix.http.user.rest;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * All nine String fields are positional. A caller that swaps name and zone, for example, sends
 * each value under the other's key with no compile-time error.
 */
public interface FindPwdRest {


    /**
     * Arguments bind by position.
     */
    @FormUrlEncoded
    @POST("user/resetpwd/index")
    Observable<ApiResponse> restPwd(@Field("device") String device,
                             @Field("version") String version,
                           @Field("lang") String lang,
                           @Field("sign") String sign,
                           @Field("type") String type,
                           @Field("name") String name,
                           @Field("zone") String zone,
                           @Field("password") String password,
                           @Field("code") String code);
}
