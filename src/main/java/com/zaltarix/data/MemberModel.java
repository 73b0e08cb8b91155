/*
 * Wraps a chat room member for list display, with creator and selection flags and an action code
 * (NONE, INVITE or KICK) that starts as NONE.
 */
package com.zaltarix.data;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

public class MemberModel {
    public boolean isCreator;
    public boolean isSelected;
    public ChatRoomMember mChatRoomMember;
    public String account;
    public static final int NONE = 0;
    public static final int INVITE = 1;
    public static final int KICK = 2;
    public int action = NONE;

    public CallData.SimpleUserInfo roomMember;


    /**
     * Two models are equal when their account strings match, or when both are null, whatever their
     * flags, action or wrapped member; hashCode uses the same field, so sets and maps treat models
     * with one account as one entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MemberModel model = (MemberModel) o;

        return account != null ? account.equals(model.account) : model.account == null;
    }

    @Override
    public int hashCode() {
        return account != null ? account.hashCode() : 0;
    }

    /**
     * Prints only the wrapped member's account, and prints null when no member is set instead of
     * dereferencing it.
     */
    @Override
    public String toString() {
        return "MemberModel{" +
                "isCreator=" + isCreator +
                ", isSelected=" + isSelected +
                ", account=" + account +
                ", mChatRoomMember=" + (mChatRoomMember == null ? null : mChatRoomMember.getAccount()) +
                ", action=" + action +
                '}';
    }
}
