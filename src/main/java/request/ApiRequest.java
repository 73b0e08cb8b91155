/*
 * Builds the two talk calls on TalkRest: request fetches the channel list changed since
 * lastUpdate, and execute joins a room or changes its channel. The chained setters only fill
 * fields, and each call reads them when it runs, so they must be set before calling. Each call
 * puts the same values it passes to TalkRest into a ParamsBuilder and stores the built map in
 * params before the call goes out. device, version, lang and token come from BaseRequest.
 */
package request;

import com.zaltarix.http.talk.model.ChannelResp;
import com.zaltarix.http.talk.model.ChatRoomSession;
import com.zaltarix.http.talk.rest.TalkRest;

import java.util.List;

import app.http.BaseRequest;
import app.http.ParamsBuilder;
import io.reactivex.Observable;
import response.ApiResponse;

/**
 * The talk requests: the channel list (request) and joining a talk room with a channel (execute).
 * Each signs exactly the fields it sends.
 */
public class ApiRequest extends BaseRequest {
    /** The endpoint under skiing/group/ that joins a room or changes its channel. */
    private static final String JOIN_ROOM = "chatroomJoin";

    private final TalkRest talkRest;
    private String lastUpdate;
    private String roomId;
    private String channelTx;
    private String channelRx;
    private String subAudioTx;
    private String subAudioRx;

    public ApiRequest(TalkRest talkRest) {
        this.talkRest = talkRest;
    }

    public Observable<ApiResponse<List<ChannelResp>>> request() {
        ParamsBuilder builder = newParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        // The field lastUpdate goes out under the key last_updatetime.
        builder.put("last_updatetime", lastUpdate);
        // params is built from the same values passed as arguments below, so the map and the call
        // stay in step.
        params = builder.build();
        return talkRest.channelList(params, device, version, lang, lastUpdate);
    }

    public Observable<ApiResponse<ChatRoomSession>> execute() {
        ParamsBuilder builder = newParamsBuilder();
        builder.put("token", token);
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        // The room id travels under the key code.
        builder.put("code", roomId);
        builder.put("channel_tx", channelTx);
        builder.put("channel_rx", channelRx);
        builder.put("sub_audio_tx", subAudioTx);
        builder.put("sub_audio_rx", subAudioRx);
        params = builder.build();
        // One endpoint serves both a first join and a later channel change.
        return talkRest.joinOrChangeChatRoom(JOIN_ROOM, params, token, device, version, lang,
                roomId, channelTx, channelRx, subAudioTx, subAudioRx);
    }

    /**
     * Each setter returns this, so a request can be configured in one chain, e.g.
     * setRoomId(..).setChannelTx(..).execute().
     */
    public ApiRequest setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    public ApiRequest setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public ApiRequest setChannelTx(String channelTx) {
        this.channelTx = channelTx;
        return this;
    }

    public ApiRequest setChannelRx(String channelRx) {
        this.channelRx = channelRx;
        return this;
    }

    public ApiRequest setSubAudioTx(String subAudioTx) {
        this.subAudioTx = subAudioTx;
        return this;
    }

    public ApiRequest setSubAudioRx(String subAudioRx) {
        this.subAudioRx = subAudioRx;
        return this;
    }
}
