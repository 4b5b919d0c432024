/*
 * Pairs a conversation with an unread count fixed at construction, and reads the last message from
 * the conversation on each call.
 */
package com.dalvatix.lincom.chat.model;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 会话列表的一行：会话、最后一条消息和未读数
 */
public class Room {
    private AVIMConversation conversation;
    private int unreadCount;

    public Room(AVIMConversation conversation, int unreadCount) {
        this.conversation = conversation;
        this.unreadCount = unreadCount;
    }

    public AVIMConversation getConversation() {
        return conversation;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public AVIMTypedMessage getLastMessage() {
        // Nothing is stored here, so this always reflects what the conversation currently holds.
        return conversation.getLastMessage();
    }
}
