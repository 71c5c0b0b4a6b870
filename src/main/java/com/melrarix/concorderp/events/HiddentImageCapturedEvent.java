/*
 * Holds one File reference passed to the constructor; the getter and setter read and replace it.
 */
package com.melrarix.concorderp.events;

import java.io.File;

public class HiddentImageCapturedEvent {

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    File file;

    public HiddentImageCapturedEvent(File file) {
        this.file = file;
    }


}
