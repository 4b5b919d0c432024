/*
 * Mutable event bean holding a patient id and a black flag, filled through setters; unset fields
 * read as 0 and false.
 */
package com.dalvatix.lincom.chat.service.event;

/**
 * 患者移入或移出黑名单，患者页的发消息按钮随之显示或隐藏
 */

public class PatientBlacklistSendMsgButtonVisiblityEvent {

    private int patientId;
    private boolean isBlack;

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setIsBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }
}
