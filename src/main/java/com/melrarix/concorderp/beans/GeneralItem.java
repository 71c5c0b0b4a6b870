package com.melrarix.concorderp.beans;

/**
 * One alert of the alerts list, row type 1. color is the "#RRGGBB" tint of its marker.
 */
public class GeneralItem extends AlertsListItem {

    String title;
    String message;
    String date;
    String color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public int getType() {
        return 1;
    }
}
