/*
 * Pairs a display name with a room number for someone who can be invited; toString shows both for
 * logging.
 */
package com.zaltarix.data;

/**
 * 可以邀请员信息
 */
public class InviteMember {

    /**
     * 名称
     */
    public String inviteName;
    /**
     * 房间号
     */
    public String roomNum;

    @Override
    public String toString() {
        return "InviteMember{" +
                "inviteName='" + inviteName + '\'' +
                ", roomNum='" + roomNum + '\'' +
                '}';
    }
}
