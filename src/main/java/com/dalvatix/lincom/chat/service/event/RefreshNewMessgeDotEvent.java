/*
 * Event holding one convid string, set only through the constructor and never changed afterwards.
 */
package com.dalvatix.lincom.chat.service.event;

public class RefreshNewMessgeDotEvent {
    private String convid;

    public String getConvid() {
        return convid;
    }

    public RefreshNewMessgeDotEvent(String convid) {
        this.convid = convid;
    }
}
