/*
 * Polls a server every 3000 ms for the latest position of one vehicle, chosen by the machine_id
 * extra, and shows it on a Google map as a bus marker that glides toward each new fix while a
 * green line joins consecutive fixes. onResume starts the polling loop and a fused-location
 * client, onMapReady supplies the map that getCoordinates, setBusMarker and animateMarkerNew draw
 * on, and onStop cancels pending requests, the client and the loop. Each successful response also
 * fills the date, address, speed and ignition views and the text of the marker's info window. The
 * device's own location is drawn as a separate pegman marker that is replaced on every update.
 */
package com.melrarix.concorderp.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map callback, location-client callback and location listener, so the callbacks
 * below share the googleMap, marker and position fields directly.
 */
public class LiveVehicleActivity extends CommonBaseActivity implements View.OnTouchListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {

    TextView addressView;
    TextView ignitionSpeedView;
    TextView vehicleNoView;
    TextView dateTimeView;

    LatLng currentLatLng;
    /**
     * Position from the previous successful poll; null until the first fix arrives, so the first
     * response only records it and draws nothing on the map.
     */
    LatLng previousLatLng;
    GoogleMap googleMap;

    LocationRequest locationRequest;
    int refreshIntervalMs = 3500;
    GoogleApiClient googleApiClient;

    /**
     * The single device-location marker; each location callback removes it before adding a fresh
     * one.
     */
    Marker pegmanMarker = null;
    Handler handler;

    SharedPreferences sharedPrefs;
    RequestQueue requestQueue;
    String mainUrl;
    String userId;
    String token;
    String machineId;

    String logTag = getClass().getSimpleName();
    LinearLayout bottomLayout;

    /**
     * Rebuilt on each response; its text becomes the bus marker's title, which the custom info
     * window shows as lines for date and time, speed and ignition.
     */
    StringBuilder infoBuilder;
    /**
     * Created once by setBusMarker on the second fix, then only moved, rotated and retitled.
     */
    Marker busMarker;
    /**
     * Kept so that a new animation can cancel the one still running.
     */
    ValueAnimator markerAnimator;
    /**
     * Heading in degrees computed during animation; used as the initial rotation when the marker
     * is first placed, and 0 before any animation has run.
     */
    double bearing;
    /**
     * Set together with busMarker; both guard setBusMarker against adding a second bus marker.
     */
    boolean markerPlaced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_vehicle);
        GoogleApiAvailability googleApiAvailability;
        googleApiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            // 10 is the request code passed with the dialog. Dismissing the dialog closes every
            // activity of this task through finishAffinity, and touching outside it cannot dismiss
            // it; when getErrorDialog returns null nothing is shown and setup carries on.
            Dialog errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, 10);
            if (errorDialog != null) {
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finishAffinity();
                    }
                });
                errorDialog.show();
            }
        }


        //Check for Permissions
        checkForPhoneStatePermission();

        // machine_id identifies the vehicle in every poll; rto_no is only displayed in the header
        // view.
        machineId = getIntent().getStringExtra("machine_id");

        vehicleNoView = (TextView) findViewById(R.id.vehivle_no);
        dateTimeView = (TextView) findViewById(R.id.date_time);
        ignitionSpeedView = (TextView) findViewById(R.id.ignition_speed);
        addressView = (TextView) findViewById(R.id.address);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLinear);
        vehicleNoView.setText(getIntent().getStringExtra("rto_no"));

        //Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later; googleMap stays null until then.
        mapFragment.getMapAsync(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while this screen is in the foreground so the live view is not
        // interrupted.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // Read on each resume so values changed on other screens apply to the following polls.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        // The client from an earlier resume is disconnected before a new one is built, so only the
        // newest client requests location updates.
        if (googleApiClient != null) googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        // Runs once right away, then posts itself again every 3000 ms until onStop clears the
        // handler. Each resume stops the earlier loop before it starts a new one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getCoordinates();
                handler.postDelayed(this, 3000);
            }
        });

        // Connecting leads to onConnected, which is where location updates are actually requested.
        if (googleApiClient != null) googleApiClient.connect();
    }

    public void getCoordinates() {
        // Built from main_url as read in onResume; user_id, token and machine_id go as POST form
        // fields from getParams.
        String urlToHit = mainUrl + "/app/api.php?s=gps_veh_live";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlToHit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("response print payment req" + response);

                try {
                    infoBuilder = new StringBuilder();

                    // The progress dialog closes as soon as any response arrives, whatever its
                    // res_code.
                    cancelProgressDialog();

                    JSONObject mainObject = new JSONObject(response);
                    String resCode = mainObject.getString("res_code");
                    String resMsg = mainObject.getString("res_msg");

                    // res_code 1 carries a position; 0 shows res_msg; 3 shows res_msg, broadcasts
                    // ACTION_SESSION_EXPIRED and opens EnterCpin; any other code is ignored.
                    if (resCode.equals("1")) {
                        JSONArray currentLoc = mainObject.getJSONArray("currentloc");
                        // Only the first element of currentloc is used; an empty array leaves the
                        // map and the views as they were.
                        if (currentLoc.length() > 0) {

                            JSONObject object = currentLoc.getJSONObject(0);

                            // Coordinates arrive as strings, so they are read with getString and
                            // parsed to doubles.
                            double currentLat = Double.parseDouble(object.getString("latitude"));
                            double currentLong = Double.parseDouble(object.getString("longitude"));

                            currentLatLng = null;

                            currentLatLng = new LatLng(currentLat, currentLong);
                            GeneralUtility.log(currentLat + " " + currentLong);
                            // date_timestamp must hold a date and a time separated by a space:
                            // part 0 goes to DateReverse, part 1 is converted to 12-hour form.
                            infoBuilder.append(DateReverse.reverseDateyyyytodd(object.getString("date_timestamp").split(" ")[0])
                                    + " " + GeneralUtility.convertTo12Hour(object.getString("date_timestamp").split(" ")[1]) + "\n");
                            infoBuilder.append("Speed: " + object.getString("speed") + " Km/h\n");

                            dateTimeView.setText(DateReverse.reverseDateyyyytodd(object.getString("date_timestamp").split(" ")[0])
                                    + "\n" + GeneralUtility.convertTo12Hour(object.getString("date_timestamp").split(" ")[1]));
                            addressView.setText(object.getString("location"));

                            String ignitionStatus = object.getString("ignition");
                            // "1" paints the bottom bar green and shows ON, "0" paints it dark and
                            // shows OFF; any other value is shown as received and the background
                            // keeps its last colour.
                            if (ignitionStatus.equals("1")) {
                                bottomLayout.setBackgroundColor(getResources().getColor(R.color.green));
                                ignitionStatus = "ON";
                            } else if (ignitionStatus.equals("0")) {
                                bottomLayout.setBackgroundColor(getResources().getColor(R.color.blackdull));
                                ignitionStatus = "OFF";
                            }

                            ignitionSpeedView.setText(getString(R.string.speed) + object.getString("speed") + " Km/h  " + getString(R.string.ibnition) + ignitionStatus);
                            infoBuilder.append("Ignition: " + ignitionStatus);

                            // The title is refreshed before the marker moves so an open info
                            // window shows this fix's data; on first placement setBusMarker takes
                            // the title from infoBuilder itself.
                            if (busMarker != null) {
                                busMarker.setTitle(infoBuilder.toString());
                            }

                            // From the second fix on, the marker is placed if needed at the
                            // previous position, a segment is drawn from previous to current, and
                            // the marker is animated to current. Example: fixes A then B: the
                            // first response stores A; the second places the marker at A, draws A
                            // to B and animates from A to B.
                            if (previousLatLng != null) {

                                // Does nothing once the marker exists.
                                setBusMarker(previousLatLng);

                                PolylineOptions polylineOptions = new PolylineOptions();
                                polylineOptions.add(currentLatLng);
                                polylineOptions.add(previousLatLng);
                                polylineOptions.color(getResources().getColor(R.color.darkgreen));
                                polylineOptions.width(10f);
                                polylineOptions.zIndex(1f);
                                // Segments are never removed, so the map keeps the whole path
                                // since this screen was opened.
                                googleMap.addPolyline(polylineOptions);

                                Location currentLocation = new Location("");
                                currentLocation.setLatitude(currentLatLng.latitude);
                                currentLocation.setLongitude(currentLatLng.longitude);

                                Location prevLocation = new Location("");
                                prevLocation.setLatitude(previousLatLng.latitude);
                                prevLocation.setLongitude(previousLatLng.longitude);

                                // The marker animates only when the position differs between
                                // polls.
                                if (previousLatLng.latitude != currentLatLng.latitude || previousLatLng.longitude != currentLatLng.longitude) {
                                    if (previousLatLng.latitude != currentLatLng.latitude || previousLatLng.longitude != currentLatLng.longitude) {
                                        // The animation starts from wherever the marker is now,
                                        // not from previousLatLng. It lasts 6000 ms while polls
                                        // come every 3000 ms, so a new animation cancels the last
                                        // one if it is still running.
                                        animateMarkerNew(currentLocation, busMarker);
                                    }
                                }
                            }

                            // Stored after drawing so the next poll draws from this fix.
                            previousLatLng = currentLatLng;

                        }
                    } else if (resCode.equals("0")) {
                        Toast.makeText(LiveVehicleActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(LiveVehicleActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(LiveVehicleActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported with the raw response through
                    // sendJsonErrorToServer and shown in a toast; the polling loop keeps running
                    // on its own schedule.
                    sendJsonErrorToServer(logTag, response, e.toString());
                    cancelProgressDialog();
                    GeneralUtility.log(e.toString());
                    Toast.makeText(LiveVehicleActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // On a network or server error a snackbar offers a retry that sends one extra
                // request; the 3000 ms loop keeps running regardless.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCoordinates();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is read when the request is sent, so a token saved after EnterCpin is
                // used by the next poll.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("machine_id", machineId);

                return GeneralUtility.filterParams(params);
            }
        };

        // Tagged with logTag so onStop can cancel every request of this screen in one call.
        stringRequest.setTag(logTag);
        // 30000 ms timeout per attempt with Volley's default retry count and backoff multiplier;
        // since polls start every 3000 ms, several requests can be in flight at once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Adds the bus marker once: zooms the camera to level 17 on that position and uses the current
     * bearing and infoBuilder text for rotation and title.
     */
    public void setBusMarker(LatLng latLng) {
        if (!markerPlaced && busMarker == null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            busMarker = googleMap.addMarker(new MarkerOptions()
                    .rotation((float) bearing)
                    .position(latLng)
                    .title(infoBuilder.toString())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
            markerPlaced = true;
        }
    }

    /**
     * Linear interpolation between two positions, giving a at fraction 0 and b at fraction 1.
     */
    private interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // Example: a.longitude 170 and b.longitude -170 give a delta of -340, adjusted
                    // to 20, so fraction 0.5 yields 180 rather than 0.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

    }

    /**
     * Moves the marker from its current position to destination over 6000 ms at constant speed,
     * keeps the camera centred on it at zoom 17 and rotates it toward the destination; a null
     * marker leaves nothing to animate.
     */
    private void animateMarkerNew(final Location destination, final Marker marker) {

        if (marker != null) {

            // Read at start, so a leg cut short by cancel begins the next leg from where the
            // marker stopped.
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.getLatitude(), destination.getLongitude());

            final LatLngInterpolatorNew latLngInterpolatorNew = new LatLngInterpolatorNew.LinearFixed();

            if (markerAnimator != null) markerAnimator.cancel();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            markerAnimator = valueAnimator;
            valueAnimator.setDuration(6000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // The fraction grows linearly from 0 to 1; at 3000 ms it is 0.5 and the
                        // marker sits halfway between start and end.
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolatorNew.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        // moveCamera jumps without its own animation, so the camera stays in step
                        // with each frame of the marker.
                        googleMap.moveCamera(CameraUpdateFactory
                                .newCameraPosition(new CameraPosition.Builder().target(newPosition)
                                        .zoom(17).build()));
                        // The heading depends only on start and destination, so it is the same on
                        // every frame of one animation.
                        bearing = getBearing(startPosition, new LatLng(destination.getLatitude(), destination.getLongitude()));
                        marker.setRotation(getBearing(startPosition, new LatLng(destination.getLatitude(), destination.getLongitude())));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The info window is inflated from info_window_layout each time it opens and shows the
        // marker title; because getInfoWindow returns a view, the map does not use
        // getInfoContents.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                View view = LayoutInflater.from(LiveVehicleActivity.this).inflate(R.layout.info_window_layout, null);
                final TextView addr = (TextView) view.findViewById(R.id.addr);
                addr.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(final Marker marker) {

                return null;
            }
        });
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void checkForPhoneStatePermission() {
        // Runs only on API 23 and above, when fine location is not granted and
        // shouldShowRequestPermissionRationale is false, which holds on the first request and
        // after the user chose not to be asked again. Request code 200 covers phone state and both
        // location permissions in one prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch event it receives by returning true.
        event.getAction();
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // the pegman marker never appears through onLocationChanged.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // High-accuracy updates every 1000 ms, delivered to onLocationChanged through this
        // activity.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(1000);

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing before adding keeps at most one pegman marker on the map.
        if (pegmanMarker != null) {
            pegmanMarker.remove();
        }
        if (location != null) {

            pegmanMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.pegman)));
        }

    }

    @Override
    public void onMyLocationChange(Location location) {
        // Same replacement as onLocationChanged, for positions reported through the map's location
        // callback.
        if (pegmanMarker != null) {
            pegmanMarker.remove();
        }
        if (location != null) {

            pegmanMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.pegman)));
        }
    }

    /**
     * Compass heading in degrees, clockwise from north, treating latitude and longitude
     * differences as flat coordinates; each branch picks one quadrant. If the latitudes match,
     * dy/dx is infinite and atan gives 90, so due east yields 90; due north goes to the last
     * branch and yields 360.
     */
    private float getBearing(LatLng start, LatLng end) {
        double dx = Math.abs(start.latitude - end.latitude);
        double dy = Math.abs(start.longitude - end.longitude);

        float angle = -1f;

        if (start.latitude < end.latitude && start.longitude < end.longitude) {
            // Example: start (0,0) and end (1,1) give atan(1) = 45 degrees, north-east.
            angle = (float) Math.toDegrees(Math.atan(dy / dx));
        } else if (start.latitude >= end.latitude && start.longitude < end.longitude) {
            // Example: start (1,0) and end (0,1) give 180 - 45 = 135 degrees, south-east.
            angle = (float) (90 - Math.toDegrees(Math.atan(dy / dx)) + 90);
        } else if (start.latitude >= end.latitude && start.longitude >= end.longitude) {
            // Example: start (1,1) and end (0,0) give 45 + 180 = 225 degrees, south-west.
            angle = (float) (Math.toDegrees(Math.atan(dy / dx)) + 180);
        } else if (start.latitude < end.latitude && start.longitude >= end.longitude) {
            // Example: start (0,1) and end (1,0) give 90 - 45 + 270 = 315 degrees, north-west.
            angle = (float) (90 - Math.toDegrees(Math.atan(dy / dx)) + 270);
        }

        return angle;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every in-flight poll tagged logTag, so no response updates the views after the
        // screen stops.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        if (handler != null) {
            // Stop the repeating polling runnable as well as any pending messages.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
