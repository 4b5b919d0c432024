/*
 * Bean for a doctor's position: hospital, department and title, each held as a name plus an int
 * id, and a work-time value. For the empty Job that DoctorInfo builds when none is given, the
 * names are null and the ids and workTime are 0.
 */
package com.dalvatix.lincom.domain;

/**
 * 职称信息
 */
public class Job {

    private String hospital;   // 医院
    private int hospitalId;
    private String department;   // 科室
    private int departmentId;
    private String title;   // 职称
    private int titleId;
    /**
     * workTime is a long; nothing here converts it into a duration or a date.
     */
    private long workTime;   // 从业时间

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }
}
