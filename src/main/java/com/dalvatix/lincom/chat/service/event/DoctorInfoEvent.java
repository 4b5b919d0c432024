package com.dalvatix.lincom.chat.service.event;

/**
 * 通知大夫信息页面刷新
 */

public class DoctorInfoEvent {
}
