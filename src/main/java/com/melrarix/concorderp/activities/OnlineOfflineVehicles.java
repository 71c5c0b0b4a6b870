/*
 * Entry screen for vehicles with three actions. The online and offline buttons both open
 * VehicleList and differ only by the "online_or_offline" extra. The third opens a separately
 * installed GPS app, or that app's store page when it is not installed.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;

public class OnlineOfflineVehicles extends CommonBaseActivity {
    MaterialRippleLayout onlineVehicles ,offlineVehicles,launchGpsApp;
    SharedPreferences sharedPrefs;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_offline_vehicles);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        // Reads the session token from the base class's preferences.
        token = getSharedPreferences().getString("token", "");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        onlineVehicles = findViewById(R.id.online_vehicles);
        offlineVehicles= findViewById(R.id.offline_vehicles);
        launchGpsApp=findViewById(R.id.launch_gps_app);

        onlineVehicles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OnlineOfflineVehicles.this, VehicleList.class);
                // VehicleList chooses which vehicles to show from this "online" or "offline"
                // value.
                intent.putExtra("online_or_offline","online");
                startActivity(intent);

            }
        });

        offlineVehicles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlineOfflineVehicles.this, VehicleList.class);
                intent.putExtra("online_or_offline","offline");
                startActivity(intent);

            }
        });

        launchGpsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns null when the package is not installed or has no launcher entry, which
                // selects the store branch below.
                Intent intent = getPackageManager().
                        getLaunchIntentForPackage("com.melrarix.concordgps");
                if (intent != null) {
                    // We found the activity now start the activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Otherwise open the store listing of the GPS app
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Opens the app's page through the market: URI scheme. If nothing on the
                        // device handles it, startActivity throws, and the catch shows a toast
                        // instead of crashing.
                        intent.setData(Uri.parse("market://details?id=" + "com.melrarix.concordgps"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(OnlineOfflineVehicles.this,"No application installed to perform this action",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
