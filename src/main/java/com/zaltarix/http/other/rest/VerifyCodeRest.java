/*
 * Retrofit declarations of form-encoded POSTs that ask the server to send a verification code, by
 * SMS to other/validate/sms or by email to other/validate/email. Every method sends the device,
 * version, lang and sign fields, adds a type field and the target, and returns an RxJava
 * Observable of a plain ApiResponse.
 */
package com.zaltarix.http.other.rest;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Send verify code to user's phone/email url.
 */
public interface VerifyCodeRest {
    /**
     * The SMS target is split into two fields, zone and mobile.
     */
    @FormUrlEncoded
    @POST("other/validate/sms")
    Observable<ApiResponse> requestSmsVerifyCode(@Field("device") String device,
                                                 @Field("version") String version,
                                                 @Field("lang") String lang,
                                                 @Field("sign") String sign,
                                                 @Field("type") String type,
                                                 @Field("zone") String zone,
                                                 @Field("mobile") String mobile);

    /**
     * Same common fields as the SMS call, with the address in email and no zone field.
     */
    @FormUrlEncoded
    @POST("other/validate/email")
    Observable<ApiResponse> requestEmailVerifyCode(@Field("device") String device,
                                                   @Field("version") String version,
                                                   @Field("lang") String lang,
                                                   @Field("sign") String sign,
                                                   @Field("type") String type,
                                                   @Field("email") String email);

    /**
     * Posts to the same path as requestSmsVerifyCode and adds two fields, rand_str and ticket,
     * sent under the parameter names. All other fields are unchanged, so both variants reach one
     * endpoint with the same base fields.
     */
    @FormUrlEncoded
    @POST("other/validate/sms")
    Observable<ApiResponse> requestSmsVerifyCodeV1(@Field("device") String device,
                                                   @Field("version") String version,
                                                   @Field("lang") String lang,
                                                   @Field("sign") String sign,
                                                   @Field("type") String type,
                                                   @Field("zone") String zone,
                                                   @Field("rand_str") String rand_str,
                                                   @Field("ticket") String ticket,
                                                   @Field("mobile") String mobile);
}
