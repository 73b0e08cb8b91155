/*
 * Retrofit declaration of one form-encoded POST to other/feedback/save. Each parameter becomes a
 * form field under its annotated name, e.g. photoUrl is sent as photourl and osVersion as
 * osversion. The call comes back as an RxJava Observable of a plain ApiResponse.
 */
package com.zaltarix.http.other.rest;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackRest {
    @FormUrlEncoded
    @POST("other/feedback/save")
    Observable<ApiResponse> feedback(@Field("device") String device,
                                     @Field("version") String version,
                                     @Field("lang") String lang,
                                     @Field("sign") String sign,
                                     @Field("email") String email,
                                     @Field("photourl") String photoUrl,
                                     @Field("content") String content,
                                     @Field("osversion") String osVersion);
}
