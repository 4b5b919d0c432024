/*
 * Bean for a group of system messages with id, title, count, url and the list of SystemMessage
 * entries.
 */
package com.dalvatix.lincom.domain;

import java.util.List;

/**
 * 系统消息分组
 */
public class SystemMessageGroup {

    private int id;
    private String title;
    private int count;   // 消息数
    private String url;
    /**
     * msgList is null until set, and count is stored separately instead of being derived, so count
     * and msgList.size() can differ.
     */
    private List<SystemMessage> msgList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<SystemMessage> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<SystemMessage> msgList) {
        this.msgList = msgList;
    }
}
