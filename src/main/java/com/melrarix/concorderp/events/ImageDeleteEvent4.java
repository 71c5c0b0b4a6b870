/*
 * Holds one int position fixed at construction, readable and changeable through its getter and
 * setter.
 */
package com.melrarix.concorderp.events;

public class ImageDeleteEvent4 {
    public ImageDeleteEvent4(int position) {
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
