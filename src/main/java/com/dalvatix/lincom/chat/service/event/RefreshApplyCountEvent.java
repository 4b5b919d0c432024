package com.dalvatix.lincom.chat.service.event;

/**
 * 刷新好友申请数目
 */
public class RefreshApplyCountEvent {
}
