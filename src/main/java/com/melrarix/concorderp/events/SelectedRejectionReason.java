/*
 * Holds one int position given at construction, exposed through a getter and setter with no range
 * checks.
 */
package com.melrarix.concorderp.events;

public class SelectedRejectionReason {
    public SelectedRejectionReason(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    int position;
}
