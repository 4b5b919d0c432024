/*
 * Bean for a doctor found by search, with the id accid, name, photo, Job and sortLetters for
 * ZimuSort.
 */
package com.dalvatix.lincom.domain;

/**
 * 可添加的医生
 */
public class DoctorSearch implements ZimuSort {

    /**
     * accid is a primitive long and reads 0 when unset, unlike Doctor, whose id is a boxed Long.
     */
    private long accid;   // 医生ID
    private String name;
    private String photo;
    private Job job;
    private String sortLetters;   // 首字母

    public long getAccid() {
        return accid;
    }

    public void setAccid(long accid) {
        this.accid = accid;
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

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
