package com.melrarix.concorderp.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import timber.log.Timber;

/**
 * Location service of the punch screens. It asks the GPS and network providers for fixes and sends
 * each one as a "MyBroadcast" broadcast: "Location" is "GET" (or "MOCK" for a fix from a mock
 * provider) with "latitude", "longitude" and "provider" as strings. The last known fix, if any, is
 * sent at once.
 */
public class LocationInstance extends Service implements LocationListener {

    private LocationManager locationManager;

    public static Intent getServiceIntent(Context context) {
        return new Intent(context, LocationInstance.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, 10000, 0, this, Looper.getMainLooper());
                        Location last = locationManager.getLastKnownLocation(provider);
                        if (last != null)
                            onLocationChanged(last);
                    }
                }
            } catch (SecurityException e) {
                Timber.e(e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent("MyBroadcast");
        intent.setPackage(getPackageName());
        intent.putExtra("Location", location.isFromMockProvider() ? "MOCK" : "GET");
        intent.putExtra("latitude", String.valueOf(location.getLatitude()));
        intent.putExtra("longitude", String.valueOf(location.getLongitude()));
        intent.putExtra("provider", location.getProvider());
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
