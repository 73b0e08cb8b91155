package com.zaltarix.rxbus.event;

/**
 * Describe：登录事件
 *
 */
public class LoginEvent extends RxEvent {
}
