/*
 * Retrofit declaration of one form-encoded POST to other/Lang, sending device, version, lang, sign
 * and an identification field. The Observable emits an ApiResponse whose payload is parsed into
 * SosStatementContent.
 */
package com.zaltarix.http.other.rest;

import com.zaltarix.http.other.model.SosStatementContent;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SosStatement {
    @FormUrlEncoded
    @POST("other/Lang")
    Observable<ApiResponse<SosStatementContent>> fetchContent(@Field("device") String device,
                                                              @Field("version") String version,
                                                              @Field("lang") String lang,
                                                              @Field("sign") String sign,
                                                              @Field("identification") String identification);
}
