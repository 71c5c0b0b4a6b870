package com.melrarix.concorderp.interfaces;

/**
 * Activate ("1") or deactivate ("2") the item with the given id, shown at the given position.
 */
public interface ActivateDeviceCallback {
    void changestatus(String status, String id, int position);
}
