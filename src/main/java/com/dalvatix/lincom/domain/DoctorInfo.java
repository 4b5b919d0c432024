/*
 * Bean for the signed-in doctor's profile: identity, contact details, description, address, QR
 * code, two work-permit and two qualification certificate images, certification status and a Job.
 * Every accessor returns what was set, except setJob, which replaces null with an empty Job, so
 * job is never null through the shown code.
 */
package com.dalvatix.lincom.domain;

/**
 * 当前登录医生的个人信息
 */
public class DoctorInfo {

    /**
     * id, birthday and certifyStatus are primitives, so unset values read as 0; birthday is a
     * long.
     */
    private int id;
    private String name;
    private String photo;   // 头像
    private String gender;
    private long birthday;   // 生日
    private String email;
    private String linkage;   // 联系方式
    private String description;   // 简介
    private String address;   // 地址
    private String qrCode;   // 二维码
    /**
     * Certificates come in numbered pairs, and each slot is a separate string that can be null on
     * its own.
     */
    private String workPermitCert1;   // 执业证
    private String workPermitCert2;
    private String qualPermitCert1;   // 资格证
    private String qualPermitCert2;
    private int certifyStatus;   // 认证状态
    private Job job = new Job();   // 新医生还没有职称信息，也不为空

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLinkage() {
        return linkage;
    }

    public void setLinkage(String linkage) {
        this.linkage = linkage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getWorkPermitCert1() {
        return workPermitCert1;
    }

    public void setWorkPermitCert1(String workPermitCert1) {
        this.workPermitCert1 = workPermitCert1;
    }

    public String getWorkPermitCert2() {
        return workPermitCert2;
    }

    public void setWorkPermitCert2(String workPermitCert2) {
        this.workPermitCert2 = workPermitCert2;
    }

    public String getQualPermitCert1() {
        return qualPermitCert1;
    }

    public void setQualPermitCert1(String qualPermitCert1) {
        this.qualPermitCert1 = qualPermitCert1;
    }

    public String getQualPermitCert2() {
        return qualPermitCert2;
    }

    public void setQualPermitCert2(String qualPermitCert2) {
        this.qualPermitCert2 = qualPermitCert2;
    }

    public int getCertifyStatus() {
        return certifyStatus;
    }

    public void setCertifyStatus(int certifyStatus) {
        this.certifyStatus = certifyStatus;
    }

    public Job getJob() {
        return job;
    }

    /**
     * Example: setJob(null) stores new Job(), so getJob().getHospital() returns null and
     * getJob().getHospitalId() returns 0 instead of throwing NullPointerException. A non-null Job
     * is stored as given, not copied.
     */
    public void setJob(Job job) {
        this.job = job != null ? job : new Job();
    }
}
