package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.melrarix.concorderp.R;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the camera facing given in CAMERA_FACING (Camera.CameraInfo values) and
 * returns the saved JPEG's path in "file_path". "flip_image" mirrors a front camera picture.
 */
public class CaptureImageActivity extends CommonBaseActivity {

    CameraView camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_image);

        camera = findViewById(R.id.camera);
        if (getIntent().getIntExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setFacing(Facing.FRONT);
        }
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                savePicture(jpeg);
            }
        });
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.captureSnapshot();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.start();
    }

    @Override
    protected void onPause() {
        camera.stop();
        super.onPause();
    }

    private void savePicture(byte[] jpeg) {
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (getIntent().getBooleanExtra("flip_image", false)) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                Matrix mirror = new Matrix();
                mirror.preScale(-1, 1);
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, false)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(jpeg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
        finish();
    }
}
