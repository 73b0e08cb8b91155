package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

/** Stand-in for NetEase IM's ChatRoomMember (see NIMClient): each fetch hands out fresh copies. */
public class ChatRoomMember {
    private String roomId;
    private String account;
    /**
     * No setter exists, so nick and avatar always read null in this stub, where the real member
     * carries the nick and avatar given on entry.
     */
    private String nick;
    private String avatar;
    private MemberType memberType = MemberType.GUEST;
    private boolean inBlackList;
    private boolean muted;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
    }

    public void setInBlackList(boolean inBlackList) {
        this.inBlackList = inBlackList;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
