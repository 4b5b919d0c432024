/*
 * Plain data holder for one friend application, read and written only through getters and setters
 * with no validation or derived values.
 */
package com.dalvatix.lincom.domain;

/**
 * 好友申请类
 */

public class ApplyForFriend {

    /**
     * Primitive, so an unset id reads as 0 rather than null.
     */
    private long applyId;
    /**
     * Boxed Long, unlike applyId, so it stays null until set and callers must check before
     * unboxing.
     */
    private Long fromId;      //对方的ID
    private String addTime;   //申请时间
    /**
     * A primitive int defaulting to 0; the codes it may take are not defined in this class.
     */
    private int status;       //申请状态
    private String photo; //对方的头像
    private String fromName;      //对方的昵称
    private String fromHospital; //对方的医院
    private String fromTitle;    //对方的标题

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromHospital() {
        return fromHospital;
    }

    public void setFromHospital(String fromHospital) {
        this.fromHospital = fromHospital;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public long getApplyId() {
        return applyId;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }

}
