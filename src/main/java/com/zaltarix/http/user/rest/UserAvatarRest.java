/*
 * Declares a Retrofit multipart POST that uploads an avatar together with the usual request
 * fields, returning the outcome as AvatarResult.
 */
package com.zaltarix.http.user.rest;

import com.zaltarix.http.user.model.AvatarResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import okhttp3.MultipartBody;

import response.ApiResponse;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 功能描述：上传头像
 */

public interface UserAvatarRest {
    @Multipart
    @POST("user/account/avatarUpload")
    Observable<ApiResponse<AvatarResult>> uploadUserAvatar(
            @Part("device") RequestBody device,
            @Part("version") RequestBody version,
            @Part("lang") RequestBody lang,
            @Part("sign") RequestBody sign,
            @Part("token") RequestBody token,
            @Part("timestamp") RequestBody timestamp,
            @Part MultipartBody.Part avatar);
}
