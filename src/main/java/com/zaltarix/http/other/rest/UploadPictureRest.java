package com.zaltarix.http.other.rest;

import com.zaltarix.http.other.model.PictureResult;

import io.reactivex.Observable;

import multipart.PartBody;

import okhttp3.MultipartBody;

import net.ApiResponse;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadPictureRest {
    /**
     * Multipart because of the file part. The text values go as named PartBody parts, while
     * picture carries its own part name and filename.
     */
    @Multipart
    @POST("other/upload/img")
    Observable<ApiResponse<PictureResult>> uploadPicture(@Part("device") PartBody device,
                                                         @Part("version") PartBody version,
                                                         @Part("lang") PartBody lang,
                                                         @Part("sign") PartBody sign,
                                                         @Part("timestamp") PartBody timestamp,
                                                         @Part MultipartBody.Part picture);
}
