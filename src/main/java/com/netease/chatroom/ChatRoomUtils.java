/*
 * Holds one process-wide chat room session on the NIM SDK: it enters a room, tracks which room is
 * live and tears it down again. An enter request stages the channel, creator and room number in
 * temp fields. onSuccess promotes them, starts the keep-awake handle, registers the SDK observers
 * for messages, kick-out and online status, and notifies the ChatRoomCallbacks and the enter
 * callback. Incoming messages refresh the member cache when someone joins, apply channel updates
 * sent by the creator, or go to the parser. exitChatRoom, a kick, or certain enter error codes
 * after a logout call clear, which unregisters those observers and resets the room state.
 */
package com.netease.chatroom;

import android.text.TextUtils;

import app.account.UserProfileManager;
import app.account.UserSession;
import app.call.CallManager;
import app.channel.ChannelCache;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import app.util3.DebugLog;
import app.util3.JsonUtils;
import app.util3.TagLogger;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.Channel;
import com.zaltarix.data.MemberLocation;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.MemberLocationEvent;
import com.zaltarix.rxbus.event.TalkEvent;
import com.netease.nim.Preferences;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The singleton is the RequestCallback of every enter request, so onSuccess, onFailed and
 * onException below receive each enter result.
 */
public class ChatRoomUtils implements RequestCallback<EnterChatRoomResultData> {
    private static final String TAG = "ChatRoomUtils";
    /**
     * Page size for member fetches; every fetch here passes offset 0 with this limit, so at most
     * 120 members per query type are requested.
     */
    private static final int LIMIT = 120;
    private TagLogger log = new TagLogger(TAG);
    /**
     * Id of the live room; null means no room. isEnterRoom, exitChatRoom and clear decide on it.
     */
    private String mRoomId;
    /**
     * Pending enter request, kept so it can be aborted and dropped once any result arrives.
     */
    private AbortableFuture<EnterChatRoomResultData> mEnterChatRoomReq;
    /**
     * Callback of the current enter request; abortEnterReq nulls it after success, failure or
     * exception.
     */
    private EnterChatRoomCallBack<String> mEnterChatRoomCallBack;
    /**
     * Receives the outcome of the fetch started in acquireChatRoomMembers through
     * mRequestCallbackWrapper; a later call replaces it and clear resets it.
     */
    private EnterChatRoomCallBack<List<ChatRoomMember>> mAcquireCallback;
    private ParseNimMsgImp mParseNimMsgImp;
    private KeepAwakeHandle mKeepAwakeHandle;

    /**
     * Creator account of the live room, set in onSuccess; isCreator and accountIsCreator compare
     * against it.
     */
    private String createId;

    /**
     * Live channel of the room; parseMsg overwrites its audio and channel fields in place when the
     * creator sends an update.
     */
    private Channel channelFreq;


    /**
     * Values staged by enterChatRoom and copied into the live fields only in onSuccess.
     */
    private Channel tempFreq;
    private String tempCreateId;
    private String tempRoomNum;
    private String roomNum;


    /**
     * Both listener lists are created lazily and set back to null once empty, so null means there
     * are no listeners.
     */
    private List<ChatRoomCallback> mChatRoomCallbacks;
    private List<RoomMemberChangedObserver> mMemberChangedObservers;


    /**
     * Only logs the kick-out reason; the teardown after a kick runs in onlineStatus on KICKOUT.
     */
    private final Observer<ChatRoomKickOutEvent> mKickOutEventObserver = new Observer<ChatRoomKickOutEvent>() {
        @Override
        public void onEvent(ChatRoomKickOutEvent chatRoomKickOutEvent) {
            log.errorIfDebug("chatRoomKickOutEvent ===" + chatRoomKickOutEvent.getReason().name());

        }
    };

    /**
     * Handles the member fetch that reports back: code 200 passes the members to
     * mAcquireCallback.onSuccess, and any other code goes to its onFailed. Both are skipped when
     * no callback is set.
     */
    private final SimpleCallback<List<ChatRoomMember>> mRequestCallbackWrapper = new SimpleCallback<List<ChatRoomMember>>() {
        @Override
        public void onResult(int code, List<ChatRoomMember> members) {
            if (code == 200) {
                if (mAcquireCallback != null) {
                    mAcquireCallback.onSuccess(members);
                }
                log.errorIfDebug("mAcquireCallback ==null==" + (mAcquireCallback == null)+":" + getMembers().size());

            } else {
                if (mAcquireCallback != null) mAcquireCallback.onFailed(code);
                log.errorIfDebug("fetch members by page failed, code:" + code);
            }
        }
    };

    /**
     * 监听聊天室消息通知
     */
    private final Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            // A null or empty batch is ignored.
            if (messages == null || messages.size() <= 0) {
                return;
            }
            for (ChatRoomMessage message : messages) {
                // Notification messages carry a ChatRoomNotificationAttachment. When a member
                // joins, guest and normal online members are both refetched without a callback,
                // and a MemberLocationEvent with code 200 is posted on the bus.
                if (MsgTypeEnum.notification == message.getMsgType()) {
                    String account = message.getFromAccount(); //入群人id
                    String nickName = message.getFromNick(); // 入群人nickname
                    ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();
                    NotificationType type = attachment.getType();
                    if (NotificationType.ChatRoomMemberIn == type) {//监控房间有成员进入的变化
                        log.errorIfDebug("acquireChatRoomMembers ====");
                        ChatRoomMemberCache.getInstance().fetchRoomMembers(message.getSessionId(), MemberQueryType.GUEST,
                                0, LIMIT, null);
                        ChatRoomMemberCache.getInstance().fetchRoomMembers(message.getSessionId(), MemberQueryType.ONLINE_NORMAL,
                                0, LIMIT, null);
                        MemberLocationEvent rxEvent = new MemberLocationEvent();
                        rxEvent.code = 200;
                        RxBus.get().postObj(rxEvent);
                    }
                } else if (MsgTypeEnum.text == message.getMsgType()) {
                    //解析json
                    String content = message.getContent();

                    // Text with a remote extension is treated as a command, and only up_channel is
                    // acted on. Text without an extension goes to the parser as a chat message.
                    Map<String, Object> map = message.getRemoteExtension();
                    if (map != null) {
                        String command = (String) map.get("command");
                        if ("up_channel".equals(command)) {
                            // Only a non-creator applies the update, and only when the sender is
                            // the creator, so the creator never applies its own message.
                            if (!isCreator() && isSentByCreator(message.getFromAccount())) {
                                Object params = map.get("params");
                                if (params != null) {
                                    String json = params.toString();
                                    log.errorIfDebug("json ===" + json);
                                    // Params are parsed only when their text starts with { and
                                    // ends with }, the outer shape of a JSON object.
                                    if (!TextUtils.isEmpty(json) && json.startsWith("{") && json.endsWith("}")) {
                                        parseMsg(json);
                                    }
                                }
                            }
                        }
                    } else {
                        if (mParseNimMsgImp != null) {
                            mParseNimMsgImp.parseTextMsg(message);
                        }
                    }

                } else if (MsgTypeEnum.location == message.getMsgType()) {
                    if (mParseNimMsgImp != null) {
                        mParseNimMsgImp.parseLocationMsg(message);
                    }
                }
            }
        }
    };

    private final Observer<ChatRoomStatusChangeData> onlineStatus = new Observer<ChatRoomStatusChangeData>() {

        @Override
        public void onEvent(ChatRoomStatusChangeData chatRoomStatusChangeData) {
            log.errorIfDebug("ChatRoomStatusChangeData  statues ==" + chatRoomStatusChangeData.status );
            StatusCode status = chatRoomStatusChangeData.status;

            // On UNLOGIN the SDK's enter error code for the room decides the outcome. For 403,
            // 404, 414 and 13001 to 13003 the session exits if it still counts as entered, and any
            // other code keeps the state.
            if (status == StatusCode.UNLOGIN) {
                int code = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(mRoomId);
                log.errorIfDebug("ChatRoomStatusChangeData  statues =="+code);
                switch (code) {
                    case 403:
                    case 404:
                    case 414:
                    case 13001:
                    case 13002:
                    case 13003:
                     if (isEnterRoom()) {
                         exitChatRoom();
                     }
                     break;
                 default:
                     break;
                }
            } else if (status == StatusCode.KICKOUT) {
                if (mKeepAwakeHandle != null) {
                    mKeepAwakeHandle.stop();
                    mKeepAwakeHandle = null;
                }
                if (isEnterRoom()) {
                    clear(true);
                }
            }
        }
    };

    /**
     * Relays member join and exit events from ChatRoomMemberCache to the registered observers. It
     * first removes every "skiing_" substring from the member's account on the passed object
     * itself, so "skiing_42" becomes "42".
     */
    private final RoomMemberChangedObserver roomMemberChangedObserver = new RoomMemberChangedObserver() {
        @Override
        public void onRoomMemberExit(ChatRoomMember chatRoomMember) {
            log.errorIfDebug("onRoomMemberExit ==" + chatRoomMember.getAccount());
            if (mMemberChangedObservers != null) {
                chatRoomMember.setAccount(chatRoomMember.getAccount().replaceAll("skiing_", ""));
                dispatchRoomMemberChangedObserver(false, chatRoomMember);
            } else {
                log.errorIfDebug("onRoomMemberIn =mRoomMemberChangedObserver = null");
            }
        }

        @Override
        public void onRoomMemberIn(ChatRoomMember chatRoomMember) {
            log.errorIfDebug("onRoomMemberIn ==" + chatRoomMember.getAccount());
            if (mMemberChangedObservers != null) {
                chatRoomMember.setAccount(chatRoomMember.getAccount().replaceAll("skiing_", ""));
                dispatchRoomMemberChangedObserver(true,chatRoomMember);
            } else {
                log.errorIfDebug("onRoomMemberIn =mRoomMemberChangedObserver = null");
            }

        }
    };


    /**
     * Holder idiom: the singleton is built on the first getInstance call, and class initialization
     * runs that creation once.
     */
    private static final class Holder {
        private static ChatRoomUtils sChatRoomUtils = new ChatRoomUtils();
    }

    public static ChatRoomUtils getInstance() {
        return ChatRoomUtils.Holder.sChatRoomUtils;
    }

    /**
     * The channel, creator and room number are only staged in temp fields and become live in
     * onSuccess. mRoomId is not set here; it is taken from the enter result.
     */
    public void enterChatRoom(String roomNum, String roomId, Channel channelFreq, String createId, EnterChatRoomCallBack<String> callBack) {
        mEnterChatRoomCallBack = callBack;
        tempFreq = channelFreq;
        tempCreateId = createId;
        tempRoomNum = roomNum;
        EnterChatRoomData data = new EnterChatRoomData(roomId);
        mEnterChatRoomReq = NIMClient.getService(ChatRoomService.class).enterChatRoom(data);
        mEnterChatRoomReq.setCallback(this);
    }

    /**
     * This overload sets mRoomId before the request completes, so isEnterRoom already reports true
     * while entry is pending. The call's channel name is the room number; the creator comes from
     * the enter result, and no channel is staged.
     */
    public void enterChatRoom(String roomId, EnterChatRoomCallBack<String> callBack) {
        mEnterChatRoomCallBack = callBack;
        this.mRoomId = roomId;
        tempRoomNum = CallManager.acquire().getCallData().channelName;
        EnterChatRoomData data = new EnterChatRoomData(roomId);
        mEnterChatRoomReq = NIMClient.getService(ChatRoomService.class).enterChatRoom(data);
        mEnterChatRoomReq.setCallback(this);
    }


    /**
     * Does nothing when no room id is set. Otherwise it stops keep-awake, asks the SDK to leave,
     * then clears with isKick false, so ChatRoomCallbacks get exit(false).
     */
    public void exitChatRoom() {
        DebugLog.logDebug("exitChatRoom===>"+mRoomId);
        if (mRoomId == null) {
            return;
        }

        if (mKeepAwakeHandle != null) {
            mKeepAwakeHandle.stop();
            mKeepAwakeHandle = null;
        }
        exitChatRoomAction();
        clear(false);
    }

    /**
     * Counts the users in the current call data, not the chat room members.
     */
    public int getCallUserCount() {
        return CallManager.acquire().getCallData().userList.size();
    }

    public String getCreateId() {
        return createId;
    }

    public Channel getFreq() {
        return channelFreq;
    }

    /**
     * Returns null before entry succeeds and after clear, because the parser only exists between
     * those two points.
     */
    public ConcurrentHashMap<String, MemberLocation> getMemberLocations(){
        if (mParseNimMsgImp != null) {
            return mParseNimMsgImp.getMemberLocations();
        }
        return null;
    }

    public List<ChatRoomMember> getMembers() {
        return ChatRoomMemberCache.getInstance().getMembers(mRoomId);
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getRoomNum() {
        return roomNum;
    }

    /**
     * True when createId equals the NIM account stored in Preferences while a net token exists.
     * Failing that, it is true when createId equals the logged-in user's id. An empty createId
     * always gives false.
     */
    public boolean isCreator() {
        if (!TextUtils.isEmpty(createId)) {
            if (UserProfileManager.getInstance().hasNetToken()) {
                String account = Preferences.getUserAccount();
                if (createId.equals(account)) {
                    return true;
                }
            }
            if (UserSession.getInstance().isLoggedIn()) {
                String userId = UserSession.getInstance().getUserId();
                return createId.equals(userId);
            }
        }

        return false;
    }

    /**
     * Also true while a call is active, so it can report entered with no room id set.
     */
    public boolean isEnterRoom() {
        return !TextUtils.isEmpty(mRoomId) || CallManager.acquire().isCalling();
    }

    public void kickMember(String roomId, String account, Map<String, Object> ext) {
        NIMClient.getService(ChatRoomService.class).kickMember(roomId, account, ext);
    }

    @Override
    public void onException(Throwable throwable) {
        if (mEnterChatRoomCallBack != null) {
            mEnterChatRoomCallBack.onException(throwable);
        }
        // After notifying the caller, abortEnterReq drops the request and the staged channel and
        // creator, leaving the live room fields as they were.
        abortEnterReq();
    }

    @Override
    public void onFailed(int i) {
        // A failed enter leaves any room id set by the two-argument overload in place.
        DebugLog.logDebug("onFailed==" + i+": mRoomId="+mRoomId);
        if (mEnterChatRoomCallBack != null) {
            mEnterChatRoomCallBack.onFailed(i);
        }
        abortEnterReq();
    }

    /**
     * A callback already in the list is not added twice.
     */
    public synchronized void registerChatRoomCallback(ChatRoomCallback observer) {
        if (mChatRoomCallbacks == null) {
            mChatRoomCallbacks = new ArrayList<>();
        }
        if (!mChatRoomCallbacks.contains(observer)) {
            mChatRoomCallbacks.add(observer);
        }
    }

    /**
     * Not synchronized, unlike the ChatRoomCallback registration; an observer already present is
     * skipped.
     */
    public void registerRoomMemberChangedObserver(RoomMemberChangedObserver observer) {
        if (mMemberChangedObservers == null) {
            mMemberChangedObservers = new ArrayList<>();
        }
        if (!mMemberChangedObservers.contains(observer)) {
            mMemberChangedObservers.add(observer);
        }
    }

    /**
     * Sends with an empty address to the current room, through sendLocationMessage.
     */
    public void sendCurrLocation(double lat, double lng) {
        sendLocationMessage(mRoomId, lat, lng, "");
    }

    /**
     * Sends an empty message stamped with the current time to the live room.
     */
    public void sendKeepAwakeMsg() {
        ChatRoomMessage message = ChatRoomMessageBuilder.createEmptyChatRoomMessage(mRoomId, System.currentTimeMillis());
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
    }

    public void setChannel(Channel mFreq) {
        this.channelFreq = mFreq;
    }


    /**
     * Nulls the list when it becomes empty, which the null check in dispatchChatRoomCallback
     * relies on.
     */
    public synchronized void unregisterChatRoomCallback(ChatRoomCallback observer) {
        if (mChatRoomCallbacks != null) {
            mChatRoomCallbacks.remove(observer);
            if (mChatRoomCallbacks.size() <= 0) {
                mChatRoomCallbacks = null;
            }
        }
    }

    public void unregisterRoomMemberChangedObserver(RoomMemberChangedObserver observer) {
        if (mMemberChangedObservers != null) {
            if (mMemberChangedObservers.contains(observer)) {
                mMemberChangedObservers.remove(observer);
            }
            if (mMemberChangedObservers.size() <= 0) {
                mMemberChangedObservers = null;
            }
        }
    }


    /**
     * create fires after a successful enter; exit fires from clear, with kick true only after a
     * KICKOUT status.
     */
    public interface ChatRoomCallback {
        void exit(boolean kick);

        void create();
    }

    /**
     * Members arrive with "skiing_" already removed from their account.
     */
    public interface RoomMemberChangedObserver {
        void onRoomMemberIn(ChatRoomMember member);

        void onRoomMemberExit(ChatRoomMember member);
    }

    /**
     * Promotes the staged values and falls back to the room info's creator when none was staged.
     * The parser and keep-awake handle exist before callbacks fire and before the message
     * observers are registered. The enter callback is read before abortEnterReq nulls it.
     */
    @Override
    public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {
        String roomId = enterChatRoomResultData.getRoomId();
        DebugLog.logDebug("onSuccess mRoomId"+mRoomId);
        mRoomId = roomId;
        channelFreq = tempFreq;
        createId = tempCreateId != null ? tempCreateId : enterChatRoomResultData.getRoomInfo().getCreator();
        roomNum = tempRoomNum;
        mParseNimMsgImp = new ParseNimMsgImp();
        mKeepAwakeHandle = new KeepAwakeHandle();
        mKeepAwakeHandle.start();
        dispatchChatRoomCallback(true, false);
        ChatRoomMemberCache.getInstance().saveMember(enterChatRoomResultData.getMember());
        ChatRoomMemberCache.getInstance().registerObservers(true);
        ChatRoomMemberCache.getInstance().registerRoomMemberChangedObserver(roomMemberChangedObserver, true);
        registerReceiveMessageObservers(incomingChatRoomMsg, true);
        registerKickOutEventObserver(true);
        observerChatRoomOnlineListener(true);
        if (mEnterChatRoomCallBack != null) {
            mEnterChatRoomCallBack.onSuccess(roomId);
        }
        MemberLocationEvent rxEvent = new MemberLocationEvent();
        rxEvent.code = 200;
        RxBus.get().postObj(rxEvent);
        abortEnterReq();
    }

    private void abortEnterReq() {
        if (mEnterChatRoomReq != null) {
            mEnterChatRoomReq.abort();
            mEnterChatRoomReq = null;
        }
        mEnterChatRoomCallBack = null;
        tempFreq = null;
        tempCreateId = null;
    }


    /**
     * Notifies ChatRoomCallbacks first, while the room fields are still set. It then drops the
     * member observers, unregisters every SDK observer that onSuccess registered, empties the
     * member cache and resets the room fields. The ChatRoomCallbacks stay registered for the next
     * room.
     */
    private void clear(boolean isKick) {
        dispatchChatRoomCallback(false, isKick);
        if (mMemberChangedObservers != null) {
            mMemberChangedObservers.clear();
            mMemberChangedObservers = null;
        }
        registerKickOutEventObserver(false);
        registerReceiveMessageObservers(incomingChatRoomMsg, false);
        observerChatRoomOnlineListener(false);

        ChatRoomMemberCache.getInstance().clear();
        ChatRoomMemberCache.getInstance().registerObservers(false);
        ChatRoomMemberCache.getInstance().registerRoomMemberChangedObserver(roomMemberChangedObserver, false);

        // the room id may be set before entering succeeded, so the parser can still be missing
        if (mParseNimMsgImp != null) {
            mParseNimMsgImp.release();
        }
        mParseNimMsgImp = null;
        mRoomId = null;
        mAcquireCallback = null;
        tempFreq = null;
        tempCreateId = null;
        createId = null;
        channelFreq = null;
        roomNum = null;
    }

    /**
     * With isCreate true each callback gets create(); otherwise each gets exit(isKick).
     */
    private void dispatchChatRoomCallback(boolean isCreate, boolean isKick) {
        if (mChatRoomCallbacks != null) {
            Iterator<ChatRoomCallback> iterator = mChatRoomCallbacks.iterator();
            while (iterator.hasNext()) {
                ChatRoomCallback callback = iterator.next();
                if (isCreate) {
                    callback.create();
                } else {
                    callback.exit(isKick);
                }
            }
        }
    }

    private void dispatchRoomMemberChangedObserver(boolean isIn, ChatRoomMember member) {
        if (mMemberChangedObservers != null && mMemberChangedObservers.size() > 0) {
            Iterator<RoomMemberChangedObserver> iterator = mMemberChangedObservers.iterator();
            while (iterator.hasNext()) {
                if (isIn) {
                    iterator.next().onRoomMemberIn(member);
                } else  {
                    iterator.next().onRoomMemberExit(member);
                }
            }
        }
    }

    /**
     * Reads mRoomId before clear nulls it, which is why exitChatRoom calls this first.
     */
    private void exitChatRoomAction() {
        // 退出聊天室
        String roomId = mRoomId;
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);

    }


    /**
     * The flag registers the status observer when true and unregisters it when false; the other
     * register helpers below follow the same pattern.
     */
    private void observerChatRoomOnlineListener(boolean b) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, b);
    }

    /**
     * ************************ 消息收发 ********************************
     */

    private void parseMsg(String json) {
        // Works on the io scheduler. It copies the sub audio and channel tx and rx fields from the
        // received channel into the live channelFreq, loads the area codes if needed, and looks up
        // display values for the two sub audio codes. The map step returns 0 when a live channel
        // exists and -1 otherwise, and only 0 posts a TalkEvent with code 1. Any error goes to the
        // second consumer and is only logged.
        Observable.just(json).subscribeOn(Schedulers.io())
                .map(s -> {
                    Channel mChannel = JsonUtils.fromJson2(s, Channel.class);
                    log.errorIfDebug("sub_audio_rx ==" + mChannel);
                    int success = -1;

                    Channel current = channelFreq;
                    if (current != null) {

                        current.sub_audio_tx = mChannel.sub_audio_tx;
                        current.sub_audio_rx = mChannel.sub_audio_rx;
                        current.channel_tx = mChannel.channel_tx;
                        current.channel_rx = mChannel.channel_rx;

                        if (!ChannelCache.getInstance().hasAreaCodes())
                            ChannelCache.getInstance().loadAreaCodes(SkiApplication.instance);

                        Map<String, String> map = ChannelCache.getInstance().getAreaCodes();
                        // A code missing from the area map gives a null display value.
                        current.sub_tx_value = map.get(current.sub_audio_tx);
                        current.sub_rx_value = map.get(current.sub_audio_rx);
                        log.errorIfDebug("parseMsg ==" + current);
                        success = 0;
                    }
                    return success;
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        log.errorIfDebug("parseMsg int ==" + result);
                        if (result == 0) {
                                TalkEvent rxEvent = new TalkEvent();
                                rxEvent.code = 1;
                                RxBus.get().postObj(rxEvent);
                        }
                    }
                }, throwable -> log.errorIfDebug("parseMsg ==" + throwable.getMessage()));
    }

    private void registerKickOutEventObserver(boolean b) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(mKickOutEventObserver, b);

    }

    private void registerReceiveMessageObservers(Observer<List<ChatRoomMessage>> incomingChatRoomMsg, boolean b) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, b);
    }

    /**
     * Builds a location message with the given coordinates and address, and puts CoordType 0 in
     * its remote extension before sending.
     */
    private void sendLocationMessage(String roomId, double latitude, double longitude, String address) {
        log.errorIfDebug("roomId:" + roomId+"--latitude:"+latitude+"--longitude:"+longitude+"--address:"+address);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomLocationMessage(roomId, latitude, longitude, address);
        Map<String, Object> map = new HashMap<>();
        map.put("CoordType", 0);
        message.setRemoteExtension(map);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, true);
    }

    /**
     * Exact comparison with createId; an empty createId never matches.
     */
    public boolean accountIsCreator(String account){
        return !TextUtils.isEmpty(createId) && createId.equals(account);
    }

    private boolean isSentByCreator(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        // Matches the account as given or with every "skiing_" removed, so "skiing_7" matches a
        // createId of "7". An empty account gives false.
        return accountIsCreator(account) || accountIsCreator(account.replaceAll("skiing_", ""));
    }

    /**
     * Fetches two member types: the requested one reports to the stored callback through
     * mRequestCallbackWrapper, and the other only fills the cache. GUEST pairs with ONLINE_NORMAL,
     * and any other type pairs with GUEST, so ONLINE_NORMAL also fetches GUEST.
     */
    public void acquireChatRoomMembers(String roomId, MemberQueryType type, EnterChatRoomCallBack<List<ChatRoomMember>> mAcquireCallback) {
        this.mAcquireCallback = mAcquireCallback;
        MemberQueryType typeOnline = MemberQueryType.GUEST;
        if (MemberQueryType.GUEST == type) {
            typeOnline = MemberQueryType.ONLINE_NORMAL;
        }

        ChatRoomMemberCache.getInstance().fetchRoomMembers(roomId, typeOnline,
                0, LIMIT, null);
        ChatRoomMemberCache.getInstance().fetchRoomMembers(roomId, type,
                0, LIMIT, mRequestCallbackWrapper);
    }


    /**
     * Shared result callback: T is the room id for an enter request and the member list for a
     * member fetch.
     */
    public interface EnterChatRoomCallBack<T> {

        void onException(Throwable exception);

        void onFailed(int code);

        void onSuccess(T t);
    }

}
