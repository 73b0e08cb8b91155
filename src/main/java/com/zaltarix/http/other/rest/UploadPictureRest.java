package com.zaltarix.http.other.rest;

import com.zaltarix.http.other.model.PictureResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import okhttp3.MultipartBody;

import response.ApiResponse;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadPictureRest {
    /**
     * Multipart because of the file part. The text values go as named RequestBody parts, while
     * picture carries its own part name and filename.
     */
    @Multipart
    @POST("other/upload/img")
    Observable<ApiResponse<PictureResult>> uploadPicture(@Part("device") RequestBody device,
                                                         @Part("version") RequestBody version,
                                                         @Part("lang") RequestBody lang,
                                                         @Part("sign") RequestBody sign,
                                                         @Part("timestamp") RequestBody timestamp,
                                                         @Part MultipartBody.Part picture);
}
