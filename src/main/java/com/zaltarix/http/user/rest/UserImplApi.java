/*
 * Declares Retrofit form POSTs for closing an account, checking a verification code and listing
 * login types. Unlike the other user endpoints, each one puts token first and lang after sign.
 * Positional arguments must follow this order rather than the device, version, lang, sign order
 * used elsewhere. verifyCode carries mobile with zone and also email in the same call.
 */
package com.zaltarix.http.user.rest;

import com.zaltarix.data.CancelAccountBean;
import com.zaltarix.data.LoginTypeBean;

import io.reactivex.Observable;

import java.util.List;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every method here sends token, device, version, sign and lang; only the trailing fields differ.
 */
public interface UserImplApi {

    /**
     * 用户注销
     *
     * @param token     token
     * @param device    设备型号
     * @param sign      签名
     * @param version   版本
     * @param lang      语言
     * @param authorize 权限
     */
    @FormUrlEncoded
    @POST("user/account/cancel")
    Observable<ApiResponse> cancelAccount(@Field("token") String token,
                                           @Field("device") String device,
                                           @Field("version") String version,
                                           @Field("sign") String sign,
                                           @Field("lang") String lang,
                                           @Field("authorize") String authorize);

    /**
     * 验证码验证
     */
    @FormUrlEncoded
    @POST("other/Validate/verification_code")
    Observable<ApiResponse<CancelAccountBean>> verifyCode(@Field("token") String token,
                                                           @Field("device") String device,
                                                           @Field("version") String version,
                                                           @Field("sign") String sign,
                                                           @Field("lang") String lang,
                                                           @Field("mobile") String mobile,
                                                           @Field("zone") String zone,
                                                           @Field("code") String code,
                                                           @Field("email") String email);

    /**
     * Takes nothing beyond the five shared fields and returns a list of LoginTypeBean inside the
     * ApiResponse instead of a single object.
     */
    @FormUrlEncoded
    @POST("user/account/interIndex")
    Observable<ApiResponse<List<LoginTypeBean>>> loginType(@Field("token") String token,
                                                            @Field("device") String device,
                                                            @Field("version") String version,
                                                            @Field("sign") String sign,
                                                            @Field("lang") String lang);
}
