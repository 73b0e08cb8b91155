package com.zaltarix.http.sos.rest;

import com.zaltarix.data.ContactData;
import com.zaltarix.http.sos.model.EmergencyResp;

import io.reactivex.Observable;

import java.util.List;

import response.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 紧急联系人
 */
public interface EmergencyContactsRest {

    /**
     * 获取紧急联系人
     */
    @FormUrlEncoded
    @POST("other/emergency/contacts")
    Observable<ApiResponse<List<ContactData>>> contacts(@Field("device") String device, @Field("version") String version,
                                                                         @Field("lang") String lang, @Field("sign") String sign, @Field("token") String token);

    /**
     * 删除紧急联系人
     */
    @FormUrlEncoded
    @POST("other/emergency/delete")
    Observable<ApiResponse> deleteContacts(@Field("device") String device, @Field("version") String version,
                                                      @Field("lang") String lang, @Field("sign") String sign,
                                                      @Field("ec_id") String ec_id,
                                                      @Field("token") String token);

    /**
     * 滑雪板 的 摔倒 接口
     */
    @FormUrlEncoded
    @POST("other/emergency/fall")
    Call<ApiResponse> fall(@Field("device") String device, @Field("version") String version,
                           @Field("lang") String lang, @Field("sign") String sign,
                           @Field("longitude") String longitude, @Field("latitude") String latitude,
                           @Field("token") String token);

    /**
     * 添加紧急联系人
     */
    @FormUrlEncoded
    @POST("other/emergency/save")
    Observable<ApiResponse<EmergencyResp>> saveContacts(@Field("device") String device, @Field("version") String version,
                                                    @Field("lang") String lang, @Field("sign") String sign,
                                                    @Field("mobile") String mobile, @Field("zone") String zone, @Field("remarks") String remarks, @Field("email") String email,
                                                    @Field("token") String token);

    /**
     * 更新紧急联系人
     */
    @FormUrlEncoded
    @POST("other/emergency/update")
    Observable<ApiResponse> updateContacts(@Field("device") String device, @Field("version") String version,
                                                      @Field("lang") String lang, @Field("sign") String sign, @Field("mobile") String mobile,
                                                      @Field("zone") String zone, @Field("remarks") String remarks, @Field("ec_id") String ec_id, @Field("email") String email,
                                     @Field("token") String token);
}
