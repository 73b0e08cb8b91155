/*
 * Declares the Retrofit endpoints for activity records: upload a finished session, change its
 * feelings text, page through the list, fetch one record and delete one. Every call is a
 * form-encoded POST whose path resolves against the base URL of the Retrofit instance that builds
 * the interface. Each call sends the same device, version, lang, sign and token fields first.
 * Calls return RxJava Observables, so no request goes out until the result is subscribed to, and
 * the reply is wrapped in ApiResponse.
 */
package com.zaltarix.http.record.rest;

import com.zaltarix.data.Record;
import com.zaltarix.http.record.model.RecordListResp;
import com.zaltarix.http.record.model.RecordUploadResp;

import io.reactivex.Observable;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RecordRest {
    /**
     * Every value, numbers and coordinates included, is passed as a String, so the caller formats
     * distances, speeds and times before the call. The four series keys keep their capitals
     * (Coords, Elevations, Distances, Speeds) because form keys are matched exactly. Retrofit
     * leaves a null argument out of the body.
     */
    @FormUrlEncoded
    @POST("skiing/record/up")
    Observable<ApiResponse<RecordUploadResp>> upload(@Field("device") String device,
                                                 @Field("version") String version,
                                                 @Field("lang") String lang,@Field("sign") String sign,
                                                 @Field("token") String token,@Field("activity_name") String activity_name,
                                                 @Field("start_date") String start_date,@Field("end_date") String end_date,
                                                 @Field("distance") String distance,@Field("time_active") String time_active,
                                                 @Field("active_nums") String active_nums,@Field("max_speed") String max_speed,
                                                 @Field("max_drop") String max_drop,
                                                 @Field("max_slope") String max_slope,@Field("feelings") String feelings,
                                                 @Field("skateboard_type") String skateboard_type,
                                                 @Field("longitude") String longitude, @Field("latitude") String latitude,
                                                 @Field("Coords") String Coords,
                                                 @Field("Elevations") String Elevations,
                                                 @Field("Distances") String Distances,
                                                 @Field("Speeds") String Speeds);

    /**
     * Identifies the record by activity_id and carries the new feelings text; the reply is a raw
     * ApiResponse with no payload type bound.
     */
    @FormUrlEncoded
    @POST("skiing/record/renameFeelings")
    Observable<ApiResponse> renameFeelings(@Field("device") String device,
                                                  @Field("version") String version,
                                                  @Field("lang") String lang, @Field("sign") String sign,
                                                  @Field("token") String token, @Field("feelings") String feelings,
                                                  @Field("activity_id") String activity_id);

    /**
     * pageindex is a String as well, so the caller converts the page number itself; one page comes
     * back as RecordListResp.
     */
    @FormUrlEncoded
    @POST("skiing/record/lists")
    Observable<ApiResponse<RecordListResp>> lists(@Field("device") String device,
                                                  @Field("version") String version,
                                                  @Field("lang") String lang, @Field("sign") String sign,
                                                  @Field("token") String token, @Field("pageindex") String pageindex);

    /**
     * Fetches a single record by activity_id, parsed directly into the Record data class.
     */
    @FormUrlEncoded
    @POST("skiing/record/detail")
    Observable<ApiResponse<Record>> detail(@Field("device") String device,
                                             @Field("version") String version,
                                             @Field("lang") String lang, @Field("sign") String sign,
                                             @Field("token") String token, @Field("activity_id") String activity_id);

    /**
     * Deletes by activity_id, with the same raw ApiResponse reply as renameFeelings.
     */
    @FormUrlEncoded
    @POST("skiing/record/delete")
    Observable<ApiResponse> delete(@Field("device") String device,
                                             @Field("version") String version,
                                             @Field("lang") String lang, @Field("sign") String sign,
                                             @Field("token") String token, @Field("activity_id") String activity_id);
}
