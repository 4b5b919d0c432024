package com.dalvatix.lincom.chat.service.event;

/**
 * 刷新会话列表事件
 */

public class MsgFragmentRefreshEvent {
}
