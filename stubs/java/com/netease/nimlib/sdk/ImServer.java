package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process IM server behind the NetEase IM stand-in (see NIMClient). Rooms are made on first entry,
 * and the account that made one is its creator; every account that enters is a guest. Codes as the real SDK's: 200 done, 302 wrong account or token,
 * 404 no such room or member, 414 bad argument, 13001 not logged in, 13002 not in the room.
 */
final class ImServer implements AuthService, ChatRoomService, ChatRoomServiceObserver {
    static final ImServer SERVER = new ImServer();
    static final AuthServiceObserver AUTH_OBSERVER = (observer, register) -> observe(SERVER.statusObservers, observer, register);

    volatile StatusCode status = StatusCode.UNLOGIN;
    volatile String account;
    /** room id -> account -> member, in order of entry */
    private final Map<String, Map<String, ChatRoomMember>> rooms = new HashMap<>();
    private final Map<String, Integer> enterCodes = new HashMap<>();
    /** room id -> the account that made it */
    private final Map<String, String> creators = new HashMap<>();
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<ChatRoomStatusChangeData>> roomStatusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<ChatRoomKickOutEvent>> kickOutObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<ChatRoomMessage>>> messageObservers = new CopyOnWriteArrayList<>();

    @Override
    public synchronized AbortableFuture<LoginInfo> login(LoginInfo info) {
        // A rejected pair answers 302 and leaves the status as it was. An accepted one goes from
        // LOGINING to LOGINED at once, with no server step in between, so both status events are
        // queued back to back on the main thread.
        if (!NIMClient.loginCheck.test(info.getAccount(), info.getToken())) {
            return new Answer<LoginInfo>().finish(302, null);
        }
        account = info.getAccount();
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.LOGINED);
        return new Answer<LoginInfo>().finish(200, info);
    }

    /** Leaves the rooms too, as logging out of the SDK does. */
    @Override
    public synchronized void logout() {
        for (String roomId : new ArrayList<>(rooms.keySet())) {
            leave(roomId, account, NotificationType.ChatRoomMemberExit);
        }
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    @Override
    public synchronized AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        String roomId = data.getRoomId();
        int code = account == null ? 13001 : TextUtils.isEmpty(roomId) ? 414 : 200;
        enterCodes.put(roomId, code);
        if (code != 200) {
            return new Answer<EnterChatRoomResultData>().finish(code, null);
        }
        Map<String, ChatRoomMember> members = rooms.get(roomId);
        if (members == null) {
            rooms.put(roomId, members = new LinkedHashMap<>());
            creators.putIfAbsent(roomId, account);
        }
        ChatRoomMember member = members.get(account);
        if (member == null) {
            member = new ChatRoomMember();
            member.setRoomId(roomId);
            member.setAccount(account);
            members.put(account, member);
        }
        Answer<EnterChatRoomResultData> answer = new Answer<EnterChatRoomResultData>().finish(200, new EnterChatRoomResultData(roomId, copy(member), new ChatRoomInfo(creators.get(roomId))));
        post(roomStatusObservers, new ChatRoomStatusChangeData(roomId, StatusCode.LOGINED));
        notifyRoom(roomId, NotificationType.ChatRoomMemberIn, account);
        return answer;
    }

    @Override
    public synchronized void exitChatRoom(String roomId) {
        leave(roomId, account, NotificationType.ChatRoomMemberExit);
    }

    @Override
    public synchronized int getEnterErrorCode(String roomId) {
        Integer code = enterCodes.get(roomId);
        return code == null ? 0 : code;
    }

    /**
     * The caller's role is not checked here, though the real service lets only a room's creator or
     * managers put members out. The notify extension is ignored rather than carried in the kick
     * notification.
     */
    @Override
    public synchronized InvocationFuture<Void> kickMember(String roomId, String target, Map<String, Object> notifyExtension) {
        if (!leave(roomId, target, NotificationType.ChatRoomMemberKicked)) {
            return new Answer<Void>().finish(404, null);
        }
        if (target.equals(account)) {
            post(kickOutObservers, new ChatRoomKickOutEvent(roomId, ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER));
        }
        return new Answer<Void>().finish(200, null);
    }

    /** Delivered to every message observer in this process, the sender's own included. */
    @Override
    public synchronized InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        Map<String, ChatRoomMember> members = rooms.get(message.getSessionId());
        if (members == null || account == null || !members.containsKey(account)) {
            return new Answer<Void>().finish(13002, null);
        }
        post(messageObservers, Collections.singletonList(message));
        return new Answer<Void>().finish(200, null);
    }

    /** GUEST gives the guests, ONLINE_NORMAL the other members; the time is not used. */
    @Override
    public synchronized InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time, int limit) {
        Map<String, ChatRoomMember> members = rooms.get(roomId);
        if (members == null) {
            return new Answer<List<ChatRoomMember>>().finish(404, null);
        }
        List<ChatRoomMember> list = new ArrayList<>();
        for (ChatRoomMember member : members.values()) {
            // Members are made with the default GUEST type and nothing here changes it, so
            // ONLINE_NORMAL always comes back empty in this stub, even for the room's creator.
            if ((member.getMemberType() == MemberType.GUEST) == (type == MemberQueryType.GUEST) && list.size() < limit) {
                list.add(copy(member));
            }
        }
        return new Answer<List<ChatRoomMember>>().finish(200, list);
    }

    @Override
    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        observe(roomStatusObservers, observer, register);
    }

    @Override
    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        observe(kickOutObservers, observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        observe(messageObservers, observer, register);
    }

    private boolean leave(String roomId, String target, NotificationType type) {
        Map<String, ChatRoomMember> members = rooms.get(roomId);
        if (members == null || target == null || members.remove(target) == null) {
            return false;
        }
        notifyRoom(roomId, type, target);
        return true;
    }

    private void notifyRoom(String roomId, NotificationType type, String target) {
        List<String> targets = Collections.singletonList(target);
        post(messageObservers, Collections.singletonList(
                new ChatRoomMessage(roomId, target, MsgTypeEnum.notification, null, new ChatRoomNotificationAttachment(type, targets))));
    }

    private void setStatus(StatusCode code) {
        status = code;
        post(statusObservers, code);
    }

    private static ChatRoomMember copy(ChatRoomMember member) {
        ChatRoomMember copy = new ChatRoomMember();
        copy.setRoomId(member.getRoomId());
        copy.setAccount(member.getAccount());
        copy.setMemberType(member.getMemberType());
        return copy;
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private static <T> void post(List<Observer<T>> observers, T event) {
        post(() -> {
            for (Observer<T> observer : observers) {
                observer.onEvent(event);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One request's answer, handed to its callback on the main thread unless dropped first. */
    static final class Answer<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean ready;
        private int code;
        private T result;

        Answer<T> finish(int code, T result) {
            this.code = code;
            this.result = result;
            post(() -> {
                synchronized (this) {
                    ready = true;
                }
                answer();
            });
            return this;
        }

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            post(this::answer);
        }

        @Override
        public synchronized boolean abort() {
            // The login or room entry has already taken effect by the time this can be called, so
            // abort only drops the callback and undoes nothing. It returns true while a callback
            // is still set.
            boolean pending = callback != null;
            callback = null;
            return pending;
        }

        private void answer() {
            RequestCallback<T> target;
            synchronized (this) {
                if (!ready || callback == null) {
                    return;
                }
                target = callback;
                callback = null;
            }
            // Only onSuccess or onFailed is ever called here; onException, which the real SDK uses
            // for errors thrown during a request, never fires from this stub.
            if (code == 200) {
                target.onSuccess(result);
            } else {
                target.onFailed(code);
            }
        }
    }
}
