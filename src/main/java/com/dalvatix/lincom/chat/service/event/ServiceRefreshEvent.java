package com.dalvatix.lincom.chat.service.event;

/**
 * 刷新服务信息fragment
 */
public class ServiceRefreshEvent {
}
