/*
 * Keeps a per-room cache of chat room members, keyed by room id and then account, alongside one
 * ordered flat list used for counting and display. Members enter through saveMember, usually from
 * the pages returned by fetchRoomMembers. Once registerObservers(true) is called, chat room
 * notification messages update or remove cached members by their target accounts. Member arrivals
 * and removals are forwarded to the registered RoomMemberChangedObserver list. Notifications about
 * accounts not yet cached are ignored, so members must be fetched or saved first.
 */
package com.netease.chatroom;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import app.util3.TagLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 聊天室成员缓存
 */
class ChatRoomMemberCache {
    private static final String TAG = "ChatRoomMemberCache";

    private TagLogger log = new TagLogger(TAG);

    /**
     * Flat list across all rooms: saveMember puts the room creator at the front, and getMembers
     * rebuilds the list for one room.
     */
    private LinkedList<ChatRoomMember> mChatRoomMembers = new LinkedList<>();

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class,
     * relying on JVM class initialisation to run it once.
     */
    private static class InstanceHolder {
        private final static ChatRoomMemberCache sMemberCache = new ChatRoomMemberCache();
    }

    public static ChatRoomMemberCache getInstance() {
        return InstanceHolder.sMemberCache;
    }

    private ChatRoomMemberCache() {
    }

    /**
     * Only notification messages are passed on; other message types and null entries in the batch
     * are skipped.
     */
    private Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (IMMessage msg : messages) {
                if (msg == null) {
                    log.errorIfDebug("receive chat room message null");
                    continue;
                }
                if (msg.getMsgType() == MsgTypeEnum.notification) {
                    handleNotification(msg);
                }
            }
        }
    };

    /**
     * Assumes every notification attachment is a ChatRoomNotificationAttachment. Each target
     * account is looked up in this room's cache, so a target that was never saved yields null and
     * is dropped in handleMemberChanged.
     */
    private void handleNotification(IMMessage message) {
        if (message.getAttachment() == null) {
            return;
        }

        String roomId = message.getSessionId();
        ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();

        List<String> targets = attachment.getTargets();
        if (targets != null) {
            for (String account : targets) {
                ChatRoomMember member = getChatRoomMember(roomId, account);
                handleMemberChanged(attachment.getType(), account, member);
            }
        }
    }

    /**
     * Role, blacklist and mute changes edit the cached member object in place without notifying
     * observers; only entry and exit or kick reach them. Entry of an already cached member
     * re-dispatches it but does not add it.
     */
    private void handleMemberChanged(NotificationType type, String account, ChatRoomMember member) {
        log.errorIfDebug("handleMemberChanged ==" + (member == null ? "null" : member.getAccount()));
        log.errorIfDebug("handleMemberChanged type==" + type);
        if (member == null) {
            return;
        }

        switch (type) {
            case ChatRoomMemberIn:
                dispatchRoomMemberIn(member);
                break;
            case ChatRoomMemberExit:
            case ChatRoomMemberKicked:
                removeMember(account, member);
                break;
            case ChatRoomManagerAdd:
                member.setMemberType(MemberType.ADMIN);
                break;
            case ChatRoomManagerRemove:
                member.setMemberType(MemberType.NORMAL);
                break;
            case ChatRoomMemberBlackAdd:
                member.setInBlackList(true);
                break;
            case ChatRoomMemberBlackRemove:
                member.setInBlackList(false);
                break;
            case ChatRoomMemberMuteAdd:
                member.setMuted(true);
                break;
            case ChatRoomMemberMuteRemove:
                member.setMuted(false);
                break;
            case ChatRoomCommonAdd:
                member.setMemberType(MemberType.NORMAL);
                break;
            case ChatRoomCommonRemove:
                member.setMemberType(MemberType.GUEST);
                break;
            default:
                break;
        }
    }

    /**
     * Room id to (account to member); saveMember creates a room's inner map on first use.
     */
    private Map<String, Map<String, ChatRoomMember>> cache = new HashMap<>();

    private List<ChatRoomUtils.RoomMemberChangedObserver> roomMemberChangedObservers = new ArrayList<>();

    private void dispatchRoomMemberExit(ChatRoomMember member) {
        for (ChatRoomUtils.RoomMemberChangedObserver o : roomMemberChangedObservers) {
            o.onRoomMemberExit(member);
        }
    }

    private void dispatchRoomMemberIn(ChatRoomMember member) {
        for (ChatRoomUtils.RoomMemberChangedObserver o : roomMemberChangedObservers) {
            o.onRoomMemberIn(member);
        }
    }

    /**
     * Drops every room and the flat list; registered observers stay registered.
     */
    public void clear() {
        cache.clear();
        mChatRoomMembers.clear();
    }

    private ChatRoomMember getChatRoomMember(String roomId, String account) {
        if (cache.containsKey(roomId)) {
            return cache.get(roomId).get(account);
        }
        return null;
    }

    /**
     * Returns a fresh list, empty when the room is unknown, so callers cannot alter the map
     * through it.
     */
    private List<ChatRoomMember> getChatRoomMembers(String roomId) {
        List<ChatRoomMember> members = new ArrayList<>();
        Map<String, ChatRoomMember> membersMap = cache.get(roomId);
        if (membersMap != null && membersMap.size() > 0) {
            members.addAll(membersMap.values());
        }
        return members;
    }

    /**
     * Returns true only for a new member with a non-empty room id and account. Example: saving
     * account A in room R twice returns true and then false, and observers hear of A once.
     * Observers are told before the member is put into the room map.
     */
    boolean saveMember(ChatRoomMember member) {
        if (member == null || TextUtils.isEmpty(member.getRoomId()) || TextUtils.isEmpty(member.getAccount())) {
            return false;
        }

        String roomId = member.getRoomId();
        String account = member.getAccount();
        Map<String, ChatRoomMember> members = cache.get(roomId);
        if (members == null) {
            members = new HashMap<>();
            cache.put(roomId, members);
        }
        if (members.get(account) != null) {
            // 单个room里不需要重复保存
            return false;
        }
        // The creator id comes from ChatRoomUtils; a matching account goes to the head of the flat
        // list, all others to the tail.
        String createId = ChatRoomUtils.getInstance().getCreateId();
        if (!TextUtils.isEmpty(createId) && createId.equals(member.getAccount())) {
            mChatRoomMembers.addFirst(member);
        } else {
            mChatRoomMembers.add(member);
        }
        log.errorIfDebug("saveMember " + member.getAccount());
        log.errorIfDebug("saveMember " + mChatRoomMembers.size());
        dispatchRoomMemberIn(member);


        members.put(account, member);
        return true;
    }

    /**
     * Removes by account from the room map, then removes that same object from the flat list;
     * returns null if the account was not cached.
     */
    ChatRoomMember removeMember(String roomId, String account) {
        ChatRoomMember member = cache.get(roomId).remove(account);
        mChatRoomMembers.remove(member);
        return member;
    }

    private void removeMember(String account, ChatRoomMember member) {
        // Exit is dispatched only when a cached member was actually removed. The room map is keyed
        // by the IM account, which ChatRoomUtils may have stripped of skiing_ on the member itself.
        if (getInstance().removeMember(member.getRoomId(), account) != null) {
            dispatchRoomMemberExit(member);
        }
    }

    private void saveMembers(List<ChatRoomMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }

        for (ChatRoomMember m : members) {
            saveMember(m);
        }
    }

    /**
     * An empty room id reports code 100 to the callback without making any request. On code 200
     * the page is cached through saveMembers, which fires member-in events, before the callback
     * receives the same list.
     */
    void fetchRoomMembers(final String roomId, MemberQueryType type, long time, int limit, final SimpleCallback<List<ChatRoomMember>> callback) {
        if (TextUtils.isEmpty(roomId)) {
            callback.onResult(100, null);
            return;
        }

        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(roomId, type, time, limit).setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
            @Override
            public void onResult(int code, List<ChatRoomMember> members, Throwable exception) {
                if (code == 200) {
                    saveMembers(members);
                } else {
                    log.errorIfDebug("fetch members by page failed, code:" + code);
                }
                if (callback != null) {
                    callback.onResult(code, members);
                }
            }
        });
    }

    /**
     * Replaces the flat list with this room's cached members in map iteration order and returns
     * the list itself, so later saves and removals show through it.
     */
    List<ChatRoomMember> getMembers(String roomId) {
        mChatRoomMembers.clear();
        List<ChatRoomMember> members = getChatRoomMembers(roomId);
        mChatRoomMembers.addAll(members);
        return mChatRoomMembers;
    }

    /**
     * Size of the flat list, which may hold members of several rooms saved since the last
     * getMembers or clear.
     */
    int getNumber() {
        return mChatRoomMembers != null ? mChatRoomMembers.size() : 0;
    }

    /**
     * Pass true to start receiving chat room messages and false to stop; without it, notifications
     * never update the cache.
     */
    void registerObservers(boolean register) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
    }

    /**
     * Null is ignored, and an observer is added at most once.
     */
    void registerRoomMemberChangedObserver(ChatRoomUtils.RoomMemberChangedObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!roomMemberChangedObservers.contains(observer)) {
                roomMemberChangedObservers.add(observer);
            }
        } else {
            roomMemberChangedObservers.remove(observer);
        }
    }
}
