package com.dalvatix.lincom.chat.service.event;

/**
 * 刷新会话界面的昵称
 */

public class RefreshMsgNameEvent {
}
