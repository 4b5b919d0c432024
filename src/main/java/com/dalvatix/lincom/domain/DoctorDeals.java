/*
 * Bean for one order in a list: patient, service name, creation time, status text and status
 * number. It is a shorter form of DoctorDealDetail without the doctors, price or ratings.
 */
package com.dalvatix.lincom.domain;

/**
 * 订单
 */
public class DoctorDeals {

    private Patient patient;
    private String serviceName;
    /**
     * createdTs is a primitive long and statusInt a primitive int, so unset values read as 0,
     * unlike the boxed Long timestamps in DoctorDealDetail.
     */
    private long createdTs;
    private String status;   // 订单状态
    private int statusInt;

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusInt() {
        return statusInt;
    }

    public void setStatusInt(int statusInt) {
        this.statusInt = statusInt;
    }
}
