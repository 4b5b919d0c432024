/*
 * Bean for one order's full details: the patient, the treating and personal doctors, price,
 * service, contact phone, timestamps, location, description, status, rejection reason and the
 * ratings given. Nothing here is computed; every getter returns what was last set.
 */
package com.dalvatix.lincom.domain;

/**
 * 订单详情
 */
public class DoctorDealDetail {

    /**
     * The Patient and both Doctor references are null until set.
     */
    private Patient patient;
    private Doctor doctorDetail;   // 接诊医生
    private Doctor personalDoctor;   // 私人医生
    /**
     * price is a double here, while Deal keeps its price as a String.
     */
    private double price;
    private String serviceName;
    private String patientPhone;
    /**
     * The timestamps are boxed Longs and null until set; unboxing a null one to long throws
     * NullPointerException.
     */
    private Long createdTs;
    private Long appointmentTs;   // 预约时间
    private String location;
    private String patientDesc;
    private String status;   // 订单状态
    /**
     * statusInt is a primitive int kept alongside the status text. It reads 0 until set, and
     * nothing here keeps the two values in step.
     */
    private int statusInt;
    /**
     * rejectReason and rateComments are plain strings, null until set.
     */
    private String rejectReason;
    private String rateComments;
    /**
     * The three ratings are boxed Integers, so an unrated order can hold null, whereas the
     * primitive price and statusInt default to 0. Unboxing a null rating throws
     * NullPointerException.
     */
    private Integer rateDoctor;
    private Integer rateEnvironment;
    private Integer rateLincom;

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public Doctor getDoctorDetail() {
        return doctorDetail;
    }

    public void setDoctorDetail(Doctor doctorDetail) {
        this.doctorDetail = doctorDetail;
    }

    public Doctor getPersonalDoctor() {
        return personalDoctor;
    }

    public void setPersonalDoctor(Doctor personalDoctor) {
        this.personalDoctor = personalDoctor;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public Long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Long createdTs) {
        this.createdTs = createdTs;
    }

    public Long getAppointmentTs() {
        return appointmentTs;
    }

    public void setAppointmentTs(Long appointmentTs) {
        this.appointmentTs = appointmentTs;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPatientDesc() {
        return patientDesc;
    }

    public void setPatientDesc(String patientDesc) {
        this.patientDesc = patientDesc;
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

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getRateComments() {
        return rateComments;
    }

    public void setRateComments(String rateComments) {
        this.rateComments = rateComments;
    }

    public Integer getRateDoctor() {
        return rateDoctor;
    }

    public void setRateDoctor(Integer rateDoctor) {
        this.rateDoctor = rateDoctor;
    }

    public Integer getRateEnvironment() {
        return rateEnvironment;
    }

    public void setRateEnvironment(Integer rateEnvironment) {
        this.rateEnvironment = rateEnvironment;
    }

    public Integer getRateLincom() {
        return rateLincom;
    }

    public void setRateLincom(Integer rateLincom) {
        this.rateLincom = rateLincom;
    }
}
