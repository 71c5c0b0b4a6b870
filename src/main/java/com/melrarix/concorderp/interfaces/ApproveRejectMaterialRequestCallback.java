package com.melrarix.concorderp.interfaces;

/**
 * Approve or reject action on a material request row, with the row's position.
 */
public interface ApproveRejectMaterialRequestCallback {
    void changestatus(String status, String targetLevel, int position);
}
