/*
 * Declares one Retrofit form POST that updates profile fields of the signed-in account.
 */
package com.zaltarix.http.user.rest;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UpdateUserInfoRest {

    /**
     * The Java parameter birthday is sent under the form key birth. Height and weight travel as
     * strings, so any number formatting is up to the caller.
     */
    @FormUrlEncoded
    @POST("user/account/update")
    Observable<ApiResponse> updateUserInfo(@Field("device") String device
            , @Field("version") String version
            , @Field("lang") String lang
            , @Field("sign") String sign
            , @Field("token") String token
            , @Field("nick") String nick
            , @Field("birth") String birthday
            , @Field("gender") String gender
            , @Field("height") String height
            , @Field("weight") String weight);
}
