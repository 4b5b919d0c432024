/*
 * Single-field bean holding one device id string named lcd_device_id.
 */
package com.dalvatix.lincom.domain;

public class MobileDevice {

    private String lcd_device_id;   // 推送设备ID

    public String getLcd_device_id() {
        return lcd_device_id;
    }

    public void setLcd_device_id(String lcd_device_id) {
        this.lcd_device_id = lcd_device_id;
    }
}
