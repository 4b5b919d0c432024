/*
 * Bean for one system message with id, groupId, title and url; the int fields read 0 until set.
 */
package com.dalvatix.lincom.domain;

/**
 * 系统消息
 */
public class SystemMessage {

    private int id;
    /**
     * groupId is a plain int, and nothing here checks it against any group.
     */
    private int groupId;
    private String title;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
