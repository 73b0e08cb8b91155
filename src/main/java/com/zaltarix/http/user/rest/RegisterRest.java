package com.zaltarix.http.user.rest;

import com.zaltarix.http.user.model.LoginResult;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RegisterRest {
    /**
     * Returns the same LoginResult model as login. type, name and
     * zone come in the same order as in FindPwdRest.restPwd.
     */
    @FormUrlEncoded
    @POST("user/register/index")
    Observable<ApiResponse<LoginResult>> register(@Field("device") String device, @Field("version") String version, @Field("lang") String lang,
                                           @Field("sign") String sign,
                                           @Field("type") String type, @Field("name") String name,
                                           @Field("zone") String zone, @Field("password") String password,
                                           @Field("deviceToken") String deviceToken, @Field("code") String code);


}
