package com.zaltarix.http.talk.model;

/**
 * The data of a talk-token answer; nothing reads its fields.
 */
public class TalkToken {
}
