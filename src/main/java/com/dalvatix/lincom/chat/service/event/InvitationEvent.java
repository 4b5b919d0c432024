package com.dalvatix.lincom.chat.service.event;

/**
 * 刷新邀请提醒
 */
public class InvitationEvent {
}
