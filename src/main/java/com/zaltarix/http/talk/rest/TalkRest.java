/*
 * Declares the Retrofit calls for talk channels: fetching the channel catalogue, and creating,
 * joining or changing a chat room. Each is a form-encoded POST that returns an RxJava Observable
 * over ApiResponse, sent only when subscribed. Both room calls yield a ChatRoomSession whose field
 * names mirror the channel and sub_audio values sent here.
 */
package com.zaltarix.http.talk.rest;

import com.zaltarix.http.talk.model.ChannelResp;
import com.zaltarix.http.talk.model.ChatRoomSession;

import io.reactivex.Observable;

import java.util.List;

import response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TalkRest {

    /**
     * The catalogue call sends no token field, unlike the room calls. last_updatetime goes out
     * exactly as the caller formats it.
     */
    @FormUrlEncoded
    @POST("skiing/channel/index")
    Observable<ApiResponse<List<ChannelResp>>> channelList(@Field("sign") String sign, @Field("device") String device,
                                                      @Field("version") String appVersion, @Field("lang") String lang,
                                                      @Field("last_updatetime") String last_updatetime);

    @FormUrlEncoded
    @POST("skiing/group/chatroomCreate")
    Observable<ApiResponse<ChatRoomSession>> createChatRoom(@Field("sign") String sign, @Field("token") String token, @Field("device") String device,
                                                @Field("version") String appVersion, @Field("lang") String lang,
                                                @Field("channel_tx") String tx, @Field("channel_rx") String rx,@Field("sub_audio_tx") String sub_audio_tx,
                                                @Field("sub_audio_rx") String sub_audio_rx);

    /**
     * cl_id fills the last path segment, URL-encoded by Retrofit, so cl_id "abc" posts to
     * skiing/group/abc. The caller's value therefore picks the endpoint, and the same field set
     * goes to each one.
     */
    @FormUrlEncoded
    @POST("skiing/group/{cl_id}")
    Observable<ApiResponse<ChatRoomSession>> joinOrChangeChatRoom(@Path("cl_id") String cl_id,@Field("sign") String sign, @Field("token") String token, @Field("device") String device,
                                                        @Field("version") String appVersion, @Field("lang") String lang,
                                                        @Field("code") String code,@Field("channel_tx") String tx, @Field("channel_rx") String rx,@Field("sub_audio_tx") String sub_audio_tx,
                                                        @Field("sub_audio_rx") String sub_audio_rx);


}
