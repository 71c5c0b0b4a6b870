// Stand-in for CameraView 1.x's CameraLogger (com.otaliastudios.cameraview; the served 2.x has
// another API): the level below which the stand-in CameraView's messages are not logged.
package com.otaliastudios.cameraview;

import android.util.Log;

public class CameraLogger {
    public static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_INFO = 1;
    private static int logLevel = LEVEL_INFO;

    private CameraLogger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void v(String message) {
        if (logLevel <= LEVEL_VERBOSE)
            Log.v("CameraView", message);
    }
}
