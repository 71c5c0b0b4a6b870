// Stand-in for CameraView 1.x's CameraListener (com.otaliastudios.cameraview; the served 2.x has
// another API): callbacks of the stand-in CameraView, each empty by default.
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
