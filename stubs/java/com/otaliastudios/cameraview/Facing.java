// Stand-in for CameraView 1.x's Facing (com.otaliastudios.cameraview; the served 2.x has another
// API): which camera to use.
package com.otaliastudios.cameraview;

public enum Facing {
    FRONT
}
