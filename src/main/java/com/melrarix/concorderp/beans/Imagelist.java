package com.melrarix.concorderp.beans;

/**
 * A picked image: its file path and its index among the images of the form.
 */
public class Imagelist {

    public String path;
    public int index;

    public Imagelist(String path, int index) {
        this.path = path;
        this.index = index;
    }
}
