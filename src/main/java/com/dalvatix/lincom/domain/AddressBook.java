/*
 * Plain bean for one contact-list patient, read and written field by field through its accessors.
 * Like Doctor and DoctorSearch, it implements ZimuSort and carries a sortLetters string.
 */
package com.dalvatix.lincom.domain;

/**
 * 通讯录中的患者
 */
public class AddressBook implements ZimuSort {

    private int id;
    private String name;
    private String photo;
    private int groupId;   // 分组
    private String sortLetters;   // 首字母
    /**
     * Selection flag that defaults to false; its accessors are named getIsCheck and setIsCheck,
     * not isCheck.
     */
    private boolean isCheck;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
