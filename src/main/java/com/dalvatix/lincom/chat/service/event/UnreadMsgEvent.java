/*
 * Event carrying a single unread count, given at construction and replaceable through its setter;
 * no range check, so negative values pass through.
 */
package com.dalvatix.lincom.chat.service.event;

/**
 * 聊天主界面的每个会话列表的未读信息数
 */

public class UnreadMsgEvent {

    private int unreadNum;

    public UnreadMsgEvent(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
