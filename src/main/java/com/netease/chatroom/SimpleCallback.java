package com.netease.chatroom;

/**
 * Result of a chat-room member query: code 200 with the members, or another code with null.
 */
interface SimpleCallback<T> {
    void onResult(int code, T result);
}
