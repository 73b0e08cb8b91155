package com.zaltarix.http.user.rest;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FindPwdRest {


    /**
     * Arguments bind by position. The third, named version2, is sent as "lang", and param is sent
     * as "password".
     */
    @FormUrlEncoded
    @POST("user/resetpwd/index")
    Observable<ApiResponse> restPwd(@Field("device") String device,
                             @Field("version") String version,
                           @Field("lang") String version2,
                           @Field("sign") String sign,
                           @Field("type") String type,
                           @Field("name") String name,
                           @Field("zone") String zone,
                           @Field("password") String param,
                           @Field("code") String code);
}
