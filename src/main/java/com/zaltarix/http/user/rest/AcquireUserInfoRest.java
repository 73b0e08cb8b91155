/*
 * Declares one Retrofit form-encoded POST that fetches the signed-in account's data, parsing the
 * reply into the same LoginResult model the login calls return.
 */
package com.zaltarix.http.user.rest;

import com.zaltarix.http.user.model.LoginResult;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AcquireUserInfoRest {

    @FormUrlEncoded
    @POST("user/account")
    Observable<ApiResponse<LoginResult>> acquireUserInfo(@Field("device") String device, @Field("version") String version
            , @Field("lang") String lang, @Field("token") String token, @Field("sign") String sign);
}
