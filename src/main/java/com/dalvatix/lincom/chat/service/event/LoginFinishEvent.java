package com.dalvatix.lincom.chat.service.event;

/**
 * 登录完成
 */

public class LoginFinishEvent {
}
