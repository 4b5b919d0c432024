/*
 * Holds a chat user's id, display name and photo, all set and read through plain accessors.
 */
package com.dalvatix.lincom.domain;

/**
 * 聊天用户
 */
public class UserInfo {

    private int id;
    private String name;
    private String photo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The photo string is stored as given; nothing here checks or loads it.
     */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
