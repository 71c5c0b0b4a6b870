package com.melrarix.concorderp.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.GpsTrackingItem;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;
import com.melrarix.concorderp.works.SyncOfflineLocationData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Foreground service that requests fused location updates. Each accepted fix is posted to the
 * server or stored offline.
 */
public class LocationUpdatesService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;
    private static final String TAG = "LocationService";
    private static String activityType = "";
    private static ConnectivityManager connection_manager;
    double accuracy = 0.0;
    float[] orientationValues = new float[3];
    int updateCount = 0;
    double previousLatitude = 0.0;
    double previousLongitude = 0.0;
    double latitude = 0.0;
    double longitude = 0.0;
    LocationRequest locationRequest;
    SharedPreferences sharedPreferences;
    public static Location mLocation;
    /**
     * Milliseconds. Replaced by the "interval" extra on each start.
     */
    private int interval = 10000;
    private FusedLocationProviderApi fusedLocationProviderApi;
    private GoogleApiClient googleApiClient;
    private SimpleDateFormat simpleDateFormat;
    private RequestQueue requestQueue;
    private OfflineEntries offlineEntries;
    private HashMap<String, String> params;
    private IntentFilter ifilter;
    private Intent batteryStatus;
    String timestamp;
    private Context mContext;
    private String IMEI;

    private int fixedValue;


    @Override
    public void onCreate() {
        // The notification channel and the foreground notification are set up only on API 26+.
        // startForeground runs only in the call that creates the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "ChannelID")
            ;

            if (notificationManager.getNotificationChannel("ChannelID") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("ChannelID", "ChannelID",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = notificationBuilder.setContentTitle("Concord ERP is running")
                        .setContentText("")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.iconsmall)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(""))
                        .build();
                startForeground(1, notification);
            }
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "ChannelID")
            ;

            if (notificationManager.getNotificationChannel("ChannelID") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("ChannelID", "ChannelID",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = notificationBuilder.setContentTitle("Concord ERP is running")
                        .setContentText("")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.iconsmall)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(""))
                        .build();
                startForeground(1, notification);
            }
        }
        System.out.println("getting location called");
        // Non-short-circuit: preferences are read even when intent is null. A sticky restart (null
        // intent) or an "act" value of "0" returns without requesting updates.
        if (intent == null | getSharedPreferences().getString("act", "").equalsIgnoreCase("0"))
            return START_STICKY;
        timestamp = String.valueOf(System.currentTimeMillis());
        // Fixes that could not be posted wait in Room until SyncOfflineLocationData resends them.
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("offlineLocation", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SyncOfflineLocationData.class, 15, TimeUnit.MINUTES).setConstraints(
                        new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method returns before any location request, so no tracking
        // starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return START_STICKY;
        }
        IMEI = telephonyManager.getDeviceId();
        // Defaults to 1000000 ms (about 16.7 min) when no interval is passed.
        interval = intent.getIntExtra("interval", 1000000);
        // A missing activity extra is reported as "STILL".
        activityType = getActivityType(intent.getIntExtra("activity",STILL));
        // Drops updates from the previous client before a new client is built. Otherwise both
        // would keep delivering fixes.
        if (fusedLocationProviderApi != null && googleApiClient != null && googleApiClient.isConnected())
            fusedLocationProviderApi.removeLocationUpdates(googleApiClient, this);
        mContext = this;
        getLocation(interval);
        return START_STICKY;
    }

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null)
            sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * API 18+ checks the fix itself. Older versions read the global setting, where any value other
     * than "0" counts as on.
     */
    public boolean isMockLocationOn(Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return location.isFromMockProvider();
        else {
            String mockLocation = "0";
            try {
                mockLocation = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return !mockLocation.equals("0");
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void getLocation(int interval) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY); // Accuracy of the location updates
        locationRequest.setInterval(interval); // Location interval in milli-second
        // The fastest interval is twice the interval, for example 10000 gives 20000.
        locationRequest.setFastestInterval(interval * 2); // Minimum interval for location updating
        // Zero displacement: updates arrive regardless of movement.
        locationRequest.setSmallestDisplacement(0.000f);

        fusedLocationProviderApi = LocationServices.FusedLocationApi;
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only requests updates while connected. If neither location permission is granted,
        // nothing is requested.
        if (googleApiClient.isConnected())
            fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Returns the percentage as a float, for example level 45 of scale 100 gives 45.0. Returns 0
     * when no battery broadcast is available.
     */
    float getBatteryLevel() {
        float level = 0, max_level = 0;

        if (ifilter == null)
            ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // The sticky broadcast is read once and cached, so later calls reuse that first snapshot.
        if (batteryStatus == null)
            batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            max_level = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            level = (level / max_level) * 100;
            return level;
        }
        return level;
    }

    @Override
    public void onLocationChanged(final Location location) {

        // Stored before the mock check, so the static mLocation also holds mocked fixes.
        mLocation = location;

        Timber.i("onLocationChanged:%s", interval);

        // Mocked fixes are dropped without being sent or stored.
        if (isMockLocationOn(location)) {
            return;
        }

        latitude = mLocation.getLatitude();
        longitude = mLocation.getLongitude();

        // Fixes less accurate than 150 m are dropped.
        if (mLocation.getAccuracy() <= 150.0f) {
            if (isNetworkAvailable()) {
                Timber.i("onLocationChanged:" + "mLocation.getAccuracy() <= 150");
                final String url = getSharedPreferences().getString("main_url", "") +
                        "/app/offline_emp_track.php";
                // One map is shared across fixes and handed to each request. Every key is
                // rewritten before each send.
                getParamsHashMap().put("latitute", String.valueOf(location.getLatitude()));
                getParamsHashMap().put("longitude", String.valueOf(location.getLongitude()));
                getParamsHashMap().put("activity", activityType);
                // The timestamp comes from the last onStartCommand, not from this fix. "datetime"
                // is taken per fix.
                getParamsHashMap().put("date_time_stamp", timestamp);
                getParamsHashMap().put("user_id", getSharedPreferences().getString("user_id", ""));
                getParamsHashMap().put("token", getSharedPreferences().getString("token", ""));
                getParamsHashMap().put("client_id", getSharedPreferences().getString("client_id", ""));
                getParamsHashMap().put("datetime", getSimpleDateFormat().format(new Date()));
                getParamsHashMap().put("IMEI", IMEI == null ? "0000" : IMEI);
                getParamsHashMap().put("battery_percentage", String.valueOf(getBatteryLevel()));
                System.out.println(getParamsHashMap());
                ConcordNetworkRequests requests = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            System.out.println(jsonObject);
                            Timber.i("locationsaved:" + response);
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    // A failed post is saved to the offline table, including battery percentage.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.i("onLocationChanged:" + "VolleyError");
                        GpsTrackingItem gpsTrackingItem = new GpsTrackingItem();
                        gpsTrackingItem.setLatitude(String.valueOf(location.getLatitude()));
                        gpsTrackingItem.setLongitude(String.valueOf(location.getLongitude()));
                        gpsTrackingItem.setActivity(activityType);
                        gpsTrackingItem.setDate_time_stamp(timestamp);
                        gpsTrackingItem.setUser_id(getSharedPreferences().getString("user_id", ""));
                        gpsTrackingItem.setToken(getSharedPreferences().getString("token", ""));
                        gpsTrackingItem.setClient_id(getSharedPreferences().getString("client_id", ""));
                        gpsTrackingItem.setDatetime(getSimpleDateFormat().format(new Date()));
                        gpsTrackingItem.setBatteryPerc(String.valueOf(getBatteryLevel()));
                        gpsTrackingItem.setIMEI(IMEI == null ? "0000" : IMEI);
                        try {
                            getOfflineDatabase().gpsDataDao().insertSingleItem(gpsTrackingItem);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                });

                requests.setmParams(getParamsHashMap());
                requests.setTag(TAG);
                // With no request queue, the fix is neither sent nor stored.
                if (MyApplicationClass.getInstance().getRequestQueue() != null)
                    MyApplicationClass.getInstance().getRequestQueue().add(requests);
            } else {
                Timber.i("offline saving data");
                // Offline rows carry no battery percentage.
                GpsTrackingItem gpsTrackingItem = new GpsTrackingItem();
                gpsTrackingItem.setLatitude(String.valueOf(location.getLatitude()));
                gpsTrackingItem.setLongitude(String.valueOf(location.getLongitude()));
                gpsTrackingItem.setActivity(activityType);
                gpsTrackingItem.setDate_time_stamp(timestamp);
                gpsTrackingItem.setUser_id(getSharedPreferences().getString("user_id", ""));
                gpsTrackingItem.setToken(getSharedPreferences().getString("token", ""));
                gpsTrackingItem.setClient_id(getSharedPreferences().getString("client_id", ""));
                gpsTrackingItem.setDatetime(getSimpleDateFormat().format(new Date()));
                gpsTrackingItem.setIMEI(IMEI == null ? "0000" : IMEI);
                try {
                    getOfflineDatabase().gpsDataDao().insertSingleItem(gpsTrackingItem);
                } catch (Exception e) {
                    Timber.e(e);
                }

            }
        }
    }

    private OfflineEntries getOfflineDatabase() {
        if (offlineEntries == null)
            offlineEntries = OfflineEntries.getAppDatabase(this);
        return offlineEntries;
    }

    public boolean isNetworkAvailable() {
        connection_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connection_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Devices without a wifi or mobile radio report no info for that type
        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    private HashMap<String, String> getParamsHashMap() {
        if (params == null)
            params = new HashMap<>();
        return params;
    }

    /**
     * 12-hour clock with an AM/PM marker, for example "02:30:00 PM", in the default locale.
     */
    private SimpleDateFormat getSimpleDateFormat() {
        if (simpleDateFormat == null)
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
        return simpleDateFormat;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Reconnects an existing client. A client is only built by getLocation.
        if (googleApiClient != null)
            googleApiClient.connect();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending fixes are flushed before the client disconnects.
        if (fusedLocationProviderApi != null && googleApiClient.isConnected())
            fusedLocationProviderApi.flushLocations(googleApiClient);
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    /**
     * Unlisted codes map to "UNDEFINED".
     */
    private String getActivityType(int detectedActivityType) {
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE:
                return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT:
                return "ON_FOOT";
            case DetectedActivity.RUNNING:
                return "RUNNING";
            case DetectedActivity.STILL:
                return "STILL";
            case DetectedActivity.TILTING:
                return "TILTING";
            case DetectedActivity.UNKNOWN:
                return "UNKNOWN";
            case DetectedActivity.WALKING:
                return "WALKING";
            default:
                return "UNDEFINED";
        }
    }
}
