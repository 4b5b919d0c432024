/*
 * Event carrying one integer type, fixed at construction, with no setter.
 */
package com.dalvatix.lincom.chat.service.event;

public class FinishEvent {
    public FinishEvent(int type) {
        this.type = type;
    }

    private int type;

    public int getType() {
        return type;
    }
}
