package com.dalvatix.lincom.chat.service.event;

/**
 * 好友列表刷新事件
 */

public class RefreshEvent {
}
