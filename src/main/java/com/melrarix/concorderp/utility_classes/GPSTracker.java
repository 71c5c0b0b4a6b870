package com.melrarix.concorderp.utility_classes;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.IBinder;

/**
 * Service that keeps the last location fix it was given.
 */
public class GPSTracker extends Service implements LocationListener {

    Location location;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }
}
