// Stand-in for CameraView 1.x (com.otaliastudios.cameraview; the served 2.x has another API). The
// camera is a device, so this is a plain dark view with no preview: start() reports the camera
// opened, and captureSnapshot() hands the listeners a small solid-grey JPEG.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private static final int SNAPSHOT_WIDTH = 480;
    private static final int SNAPSHOT_HEIGHT = 640;

    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.FRONT;
    private boolean opened;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (opened)
            return;
        opened = true;
        CameraLogger.v("start: " + facing + " camera opened");
        for (CameraListener listener : new ArrayList<>(listeners))
            listener.onCameraOpened(new CameraOptions());
    }

    public void stop() {
        opened = false;
        CameraLogger.v("stop");
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    /** The size of the pictures taken, or null while the camera is not open. */
    public Size getPictureSize() {
        return opened ? new Size(SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT) : null;
    }

    /** Delivers the snapshot to onPictureTaken on the main thread, after this call returns. */
    public void captureSnapshot() {
        if (!opened)
            return;
        CameraLogger.v("captureSnapshot");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                bitmap.recycle();
                byte[] jpeg = out.toByteArray();
                for (CameraListener listener : new ArrayList<>(listeners))
                    listener.onPictureTaken(jpeg);
            }
        });
    }
}
