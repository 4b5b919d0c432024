/*
 * Immutable event carrying a single count that is fixed in the constructor.
 */
package com.dalvatix.lincom.chat.service.event;

/**
 * 未读系统消息数
 */

public class SysMsgRefreshEvent {

    private int num;

    public SysMsgRefreshEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
