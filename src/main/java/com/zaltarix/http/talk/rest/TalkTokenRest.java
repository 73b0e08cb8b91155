/*
 * Declares one form-encoded POST whose last path segment is the actionId argument, so a single
 * method reaches several skiing/group endpoints. It sends code, sign, token, device, version and
 * lang, and parses the reply's payload as TalkToken.
 */
package com.zaltarix.http.talk.rest;

import com.zaltarix.http.talk.model.TalkToken;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TalkTokenRest {

    @FormUrlEncoded
    @POST("skiing/group/{action_id}")
    Observable<ApiResponse<TalkToken>> requestOrReleaseTalkToken(@Path("action_id") String actionId, @Field("code") String code, @Field("sign") String sign,
                                                          @Field("token") String token, @Field("device") String deviceId, @Field("version") String appVersion, @Field("lang") String lang);
}
