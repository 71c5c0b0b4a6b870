package com.melrarix.concorderp.interfaces;

/**
 * Out-time update of a visitor row, with the row's position.
 */
public interface OutTimeUpdateCallback {
    void changestatus(String visitorId, String status, int position);
}
