package com.melrarix.concorderp.services;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.melrarix.concorderp.events.LocationTrackedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Gets one location fix from whichever of the GPS and network providers answers first, looks up
 * its address and posts both as a sticky LocationTrackedEvent. Started or bound, it asks for the
 * fix only once; later starts and binds reuse it. Without location permission nothing is posted.
 */
public class GetSingleShotLocationService extends Service implements LocationListener {

    private final IBinder binder = new MyBinder();
    private LocationManager locationManager;
    private boolean requested = false;
    private boolean fixReceived = false;

    public class MyBinder extends Binder {
        public GetSingleShotLocationService getService() {
            return GetSingleShotLocationService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestSingleFix();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        requestSingleFix();
        return binder;
    }

    private void requestSingleFix() {
        if (requested)
            return;
        requested = true;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (fixReceived)
            return;
        fixReceived = true;
        locationManager.removeUpdates(this);
        // Geocoder blocks, so the lookup runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new LocationTrackedEvent(getAddress(location),
                        String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
            }
        }).start();
    }

    // The address lines joined by ", ", or "" when none is found.
    private String getAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    if (i > 0)
                        builder.append(", ");
                    builder.append(addresses.get(0).getAddressLine(i));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return "";
    }

    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
