/*
 * Event object carrying a single unread count; the value is set at construction and can be
 * replaced later through its setter.
 */
package com.dalvatix.lincom.chat.service.event;

/**
 * 联系人界面通讯录的未读信息数
 */

public class AddressTabChangeEvent {
    private int unreadNum;

    public AddressTabChangeEvent(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
