/*
 * Empty event type; its class alone is the signal, since it carries no data.
 */
package com.dalvatix.lincom.chat.service.event;

public class ApplyForDoctorEvent {
}
