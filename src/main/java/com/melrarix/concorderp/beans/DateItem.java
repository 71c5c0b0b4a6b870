package com.melrarix.concorderp.beans;

/**
 * Date header of the alerts list, row type 0.
 */
public class DateItem extends AlertsListItem {

    String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getType() {
        return 0;
    }
}
