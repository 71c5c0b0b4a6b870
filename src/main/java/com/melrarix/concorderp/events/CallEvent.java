/*
 * Holds one contact string set at construction and replaceable later through the setter or the
 * package-private field.
 */
package com.melrarix.concorderp.events;

public class CallEvent {

    public CallEvent(String contact) {
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    String contact;

}
