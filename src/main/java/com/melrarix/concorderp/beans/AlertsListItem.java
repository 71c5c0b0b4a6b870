package com.melrarix.concorderp.beans;

/**
 * One row of the alerts list. getType() picks the row kind: 0 for a date header (DateItem), 1 for
 * an alert (GeneralItem).
 */
public abstract class AlertsListItem {

    public abstract int getType();
}
