/*
 * Displays either one recorded location or a recorded path on a map, with start and end addresses
 * and times. onCreate fills the time labels from the "date", "from_time" and "to_time" extras and
 * requests the map. onMapReady branches on the "type" extra: "single" places one marker from "lat"
 * and "longg", and any other value parses "path" as pipe-separated "lat,lng" pairs, marks the
 * first and last, draws a line through all of them and fits the camera once the map has loaded.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.melrarix.concorderp.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MapCheckActivity extends CommonBaseActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    String type;
    private PolylineOptions rectLine;
    private ArrayList<String> latLngs;
    String path;
    private LatLngBounds build;
    TextView toAddressView;
    TextView fromAddressView;
    TextView toTimeView;
    TextView fromTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_check);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        toAddressView = (TextView) findViewById(R.id.to_address);
        fromAddressView = (TextView) findViewById(R.id.from_address);
        toTimeView = (TextView) findViewById(R.id.to_time);
        fromTimeView = (TextView) findViewById(R.id.from_time);

        // The date is prefixed to each time, so date "D" and from_time "T" show "D T"; a missing
        // extra prints as "null".
        fromTimeView.setText(String.format("%s %s", getIntent().getStringExtra("date"), getIntent().getStringExtra("from_time")));
        toTimeView.setText(String.format("%s %s", getIntent().getStringExtra("date"), getIntent().getStringExtra("to_time")));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        type = getIntent().getStringExtra("type");
        // The comparison ignores case, and the extra must be present.
        if (type.equalsIgnoreCase("single")) {
            double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
            double longg = Double.parseDouble(getIntent().getStringExtra("longg"));
            LatLng latLng = new LatLng(lat, longg);
            mMap.addMarker(new MarkerOptions().position(latLng));
            // Zoom 17 is a street-level close-up.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17F));

            // With one location both labels show the same address.
            fromAddressView.setText(getCompleteAddressString(latLng.latitude, latLng.longitude));
            toAddressView.setText(getCompleteAddressString(latLng.latitude, latLng.longitude));


        } else {
            path = getIntent().getStringExtra("path");
            // The pipe is escaped because split takes a regex, where a bare | means alternation;
            // "1.5,2.5|3.5,4.5" yields two entries.
            latLngs = new ArrayList<>(Arrays.asList(path.split("\\|")));
            // Each entry is split on its comma, with latitude first and longitude second, so every
            // entry needs both parts.
            LatLng start = new LatLng(Double.parseDouble(latLngs.get(0).split(",")[0]), Double.parseDouble(latLngs.get(0).split(",")[1]));
            LatLng end = new LatLng(Double.parseDouble(latLngs.get(latLngs.size() - 1).split(",")[0]), Double.parseDouble(latLngs.get(latLngs.size() - 1).split(",")[1]));
            String start_address = getCompleteAddressString(start.latitude, start.longitude);
            String end_address = getCompleteAddressString(end.latitude, end.longitude);

            fromAddressView.setText(start_address);
                toAddressView.setText(end_address);

            mMap.addMarker(new MarkerOptions().position(start).title(start_address));
            mMap.addMarker(new MarkerOptions().position(end).title(end_address));
            // Width is in pixels and the colour comes from resources.
            rectLine = new PolylineOptions().width(5).color(getResources().getColor(R.color.pink_red));
            for (int i = 0; i < latLngs.size(); i++) {
                LatLng latLng = new LatLng(Double.parseDouble(latLngs.get(i).split(",")[0]), Double.parseDouble(latLngs.get(i).split(",")[1]));
                // Each point is added three times in total, twice here and once below, so the
                // extra vertices form zero-length segments and leave the drawn shape unchanged.
                rectLine.add(latLng, latLng);
                // Caps and joint type are reapplied with the same values on every pass, so the
                // final line has round ends and corners.
                rectLine.startCap(new RoundCap()).endCap(new RoundCap()).jointType(JointType.ROUND).add(latLng);
            }
            mMap.addPolyline(rectLine);

            // newLatLngBounds with padding needs the map's size, so the camera move waits until
            // the map has loaded.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // The bounds include only the start and end, so intermediate points lying
                    // beyond them can fall outside the view; the padding is 100 pixels.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(start).include(end).build(), 100));
                }
            });
        }
    }
}
