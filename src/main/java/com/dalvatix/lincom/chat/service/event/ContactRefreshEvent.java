package com.dalvatix.lincom.chat.service.event;

/**
 * 刷新联系人界面
 */

public class ContactRefreshEvent {
}
