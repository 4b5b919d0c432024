/*
 * Plain bean for one income record, grouped by month in Deals. It holds the patient's name and
 * description, the service name, a creation timestamp, and the price and status as strings.
 */
package com.dalvatix.lincom.domain;

/**
 * 一条收入
 */
public class Deal {

    /**
     * id and createdTs are primitive longs, so an unset value reads as 0, not null.
     */
    private long id;
    private String patientName;
    private String patientDesc;
    private String serviceName;
    private long createdTs;
    /**
     * The price is kept as text, so any arithmetic on it needs parsing first.
     */
    private String price;
    private String status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientDesc() {
        return patientDesc;
    }

    public void setPatientDesc(String patientDesc) {
        this.patientDesc = patientDesc;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
