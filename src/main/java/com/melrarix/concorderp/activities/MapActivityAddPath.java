/*
 * Lets the user tap points on a map and sends each tapped point to the server's tracking endpoint,
 * placing a marker first and removing it if the request fails or the reply is not JSON. onCreate
 * reads the user id, token and base URL from shared preferences into one shared parameter map and
 * asks for the map. onMapReady then attaches the click listener, which adds the tap's coordinates
 * and time to that same map and queues a POST. Clicks can only arrive after onMapReady, so
 * onCreate's fields are always filled by then.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapActivityAddPath extends CommonBaseActivity implements OnMapReadyCallback {
    private static final String requestTag = "MapActivityAddPath";

    private GoogleMap mMap;
    private String activity = "SIMULATED";
    /**
     * Captured once when the activity is created, so every point sent from this screen carries the
     * same stamp.
     */
    private String date_time_stamp = String.valueOf(System.currentTimeMillis());
    ArrayList<String> points = new ArrayList<>();
    /**
     * One map is reused for every request; each tap overwrites the coordinate and datetime keys
     * while the credential keys stay as onCreate set them.
     */
    HashMap<String, String> params = new HashMap<>();
    private String user_id;
    private String token;
    private String api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_add_path);

        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        // With no stored main_url the empty default leaves just "/app/api.php?s=emp_tracking".
        api = getSharedPreferences().getString("main_url", "") + "/app/api.php?s=emp_tracking";

        params.put("user_id", user_id);
        params.put("token", token);
        params.put("date_time_stamp", date_time_stamp);

        params.put("activity", activity);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                // The marker is shown before the server answers; both failure paths below remove
                // it through this captured reference.
                final Marker marker = mMap.addMarker(new MarkerOptions().position(latLng));

                // The key is spelled "latitute", and the server request is built with that exact
                // key.
                params.put("latitute", String.valueOf(latLng.latitude));
                params.put("longitude", String.valueOf(latLng.longitude));
                // hh with a gives a 12-hour clock, so 2:05 in the afternoon becomes "02:05:00 PM"
                // after the date.
                params.put("datetime", getServer_date_format("yyyy-MM-dd hh:mm:ss a").format(new Date()));


                ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, api, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            // Success means only that the body parses as a JSON object; its fields
                            // are not checked.
                            JSONObject object = new JSONObject(response);
                            Toast.makeText(MapActivityAddPath.this, "Point added to path", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            cancelProgressDialog();
                            e.printStackTrace();
                            marker.remove();
                            Toast.makeText(MapActivityAddPath.this, "Point could not be added", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        System.out.println(error.getMessage());
                        marker.remove();
                        Toast.makeText(MapActivityAddPath.this, "Point could not be added", Toast.LENGTH_SHORT).show();
                    }
                });
                request.setmParams(params);
                // Volley can cancel every queued request carrying this tag in one call.
                request.setTag(requestTag);
                MyApplicationClass.getInstance().getRequestQueue().add(request);

            }
        });
    }
}
