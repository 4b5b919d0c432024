/*
 * Local record that one system message has been read; MessageFragment counts a server message as
 * unread when no stored row has its id as msgId.
 */
package com.dalvatix.lincom.domain;

/**
 * 已读的系统消息，存于本地数据库
 */
public class SystemMessageStatus {

    private int id;
    private int msgId;
    private int groupId;

    public void setId(int id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
