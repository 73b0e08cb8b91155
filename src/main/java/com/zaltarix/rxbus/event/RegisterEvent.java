package com.zaltarix.rxbus.event;

/**
 * Describe：注册事件
 *
 */
public class RegisterEvent extends RxEvent {
}
