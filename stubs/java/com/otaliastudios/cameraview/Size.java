// Stand-in for CameraView 1.x's Size (com.otaliastudios.cameraview; the served 2.x has another
// API): a picture size in pixels.
package com.otaliastudios.cameraview;

public class Size {
    private final int width;
    private final int height;

    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
