// Stand-in for CameraView 1.x's CameraOptions (com.otaliastudios.cameraview; the served 2.x has
// another API): what the opened camera supports; the stand-in camera describes nothing.
package com.otaliastudios.cameraview;

public class CameraOptions {
    CameraOptions() {
    }
}
