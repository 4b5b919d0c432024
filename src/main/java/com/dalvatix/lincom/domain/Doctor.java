/*
 * Bean for a doctor with id, name, photo, Job details, a note, a selection flag and sortLetters
 * for ZimuSort; DoctorDealDetail nests it twice.
 */
package com.dalvatix.lincom.domain;

/**
 * 医生
 */
public class Doctor implements ZimuSort {

    /**
     * id is a boxed Long, so it is null until set, and unboxing an unset id to long throws
     * NullPointerException.
     */
    private Long id;
    private String name;
    private String photo;
    private Job job;
    private String note;   // 备注
    /**
     * Selection flag that stays false unless setSelect is called.
     */
    private boolean select;
    private String sortLetters;   // 首字母

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
