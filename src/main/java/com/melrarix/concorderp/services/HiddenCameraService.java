package com.melrarix.concorderp.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;

import com.melrarix.concorderp.events.HiddentImageCapturedEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Stand-in for the background (no preview) camera capture of the muster attendance screen: no
 * camera is opened. Each start writes a small generated JPEG into the cache directory and posts
 * it as a sticky HiddentImageCapturedEvent, then the service stops.
 */
public class HiddenCameraService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File imageFile = new File(getCacheDir(), "hidden_capture_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            EventBus.getDefault().postSticky(new HiddentImageCapturedEvent(imageFile));
        } catch (IOException e) {
            Timber.e(e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
