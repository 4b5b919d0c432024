/*
 * Plain data holder for one order: its patient, two doctor references, appointment and creation
 * times, service, price, status and ratings. Every field is read and written only through getters
 * and setters, with no validation or cross-field logic, so any consistency between fields is left
 * to the code that fills it.
 */
package com.dalvatix.lincom.domain;

public class TDealDetail {

    /**
     * Primitive id that reads as 0 until set, while the other numeric fields are boxed and start
     * as null.
     */
    private long id;
    private String patientName;
    /**
     * Two separate Doctor references kept side by side; nothing here links or compares them, so
     * either may be null independently.
     */
    private Doctor doctorDetail;
    private Doctor personalDoctor;
    /**
     * Both timestamps are boxed Longs, so unboxing either before it is set throws a
     * NullPointerException.
     */
    private Long appointmentTs;
    private String location;
    private String patientDesc;
    /**
     * The status is stored twice, as text here and as a code in statusInt; each setter updates
     * only its own field, so callers must set both to keep them in step.
     */
    private String status;         // 订单状态
    private Integer statusInt;     // 订单状态
    private Long createdTs;
    private String serviceName;             //	服务名称
    /**
     * Kept as a String, so any arithmetic on the price requires parsing by the caller.
     */
    private String price;
    private Patient patient;
    private String rejectReason;
    private String rateComments;
    /**
     * The three ratings are boxed Integers that stay null until set, which lets callers tell an
     * unrated order from a score of 0; no range is enforced.
     */
    private Integer rateDoctor; // 对大夫的评分
    private Integer rateEnvironment; // 对环境的评分
    private Integer rateLincom; // 对Lincom的评分
    private String patientPhone;

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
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

    public Integer getStatusInt() {
        return statusInt;
    }

    public void setStatusInt(Integer statusInt) {
        this.statusInt = statusInt;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public Long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Long createdTs) {
        this.createdTs = createdTs;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
