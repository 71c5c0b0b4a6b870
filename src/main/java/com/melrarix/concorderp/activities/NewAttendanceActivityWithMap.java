/*
 * Runs the attendance punch screen. Once location permission and device location settings are
 * confirmed, it starts a single-shot location service and then either opens the camera directly
 * or, in supervisor mode, first opens an employee picker whose choice leads to the camera. After a
 * photo is captured, the latitude, longitude and address taken from a sticky EventBus location
 * event are posted with Volley to the punch API, together with a device ID and session values read
 * from shared preferences. A successful reply stores the day's in and out times in preferences and
 * starts a background upload of the photo keyed by the returned punch id. Outside self mode it
 * then loops back to the picker for the next employee.
 */
package com.melrarix.concorderp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.events.LocationTrackedEvent;
import com.melrarix.concorderp.services.GetSingleShotLocationService;
import com.melrarix.concorderp.services.ImageUploadIntentService;
import com.melrarix.concorderp.utility_classes.GPSTracker;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map fragment found in onCreate hands its GoogleMap to
 * onMapReady. Helpers called without a receiver, such as getSharedPreferences(),
 * showProgressDialog, snackBar and checkInternet, come from CommonBaseActivity.
 */
public class NewAttendanceActivityWithMap extends CommonBaseActivity implements OnMapReadyCallback {
    /**
     * Request codes that route results in onActivityResult: 200 is used for the employee picker,
     * 300 for the location-settings resolution dialog and 100 for the capture screen.
     */
    static final int PERMISSION_CAMERA_CODE = 200;
    static final int REQUEST_CHECK_SETTINGS = 300;
    static final int CAPTURE_IMAGE_INTENT = 100;
    ImageView userImage;
    TextView inTimeView, outTimeView;
    /**
     * latitude and longitude start as "0.0" and, like address, are filled from
     * LocationTrackedEvent; attendanceType becomes "self" when the launching intent has no type;
     * employeeUserId is only set after a supervisor picks an employee.
     */
    String latitude = "0.0", longitude = "0.0", deviceId, address, userId, mainUrl, token, employeeUserId,attendanceType="",punchDate;
    String logTag = this.getClass().getSimpleName();
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");
    File imageFile;
    private File parent_directory;
    GoogleMap googleMap;
    NotificationManager notificationManager;
    ImageView filterIcon;
    MaterialRippleLayout backIcon;
    RelativeLayout punchLayout;
    private RequestQueue requestQueue;
    private File nomedia;
    private String employee_name;
    GPSTracker gpsTracker;

    /**
     * Built once in onCreate from a high-accuracy request and reused by each checkLocationSettings
     * call.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    private SettingsClient mSettingsClient;
    /**
     * Set by serviceConnection once bound; null before binding and after a disconnect.
     */
    GetSingleShotLocationService locationService;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_attendance_with_map);
        // The non-short-circuit OR stops the screen here if either fine or coarse location is
        // missing, so nothing below runs and the map, views and session fields stay unset.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED | ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),getString(R.string.location_permission_message),Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.grant_permission), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The snackbar action opens this app's system details page so the user can
                    // grant location there.
                    final Intent i = new Intent();
                    i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    i.setData(Uri.fromParts("package", "com.melrarix.concorderp", null));

                    startActivity(i);
                }
            });
            snackbar.show();
            return;
        }

        attendanceType = getIntent().getStringExtra("type");
        // getMapAsync delivers the map later through onMapReady; until then googleMap stays null,
        // which onMessageEvent checks before placing its marker.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The high-accuracy request is wrapped in a LocationSettingsRequest so the settings client
        // can test whether the device's current location settings can serve it.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mSettingsClient = LocationServices.getSettingsClient(this);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
       // Its listeners are bound to this activity and fire after onCreate returns, so
       // attendanceType, mainUrl and userId set below are already in place when the camera or
       // picker flow starts.
       checkLocationSettings();

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        userImage = findViewById(R.id.user_image);
        inTimeView = findViewById(R.id.intime);
        outTimeView = findViewById(R.id.outtime);
        // Creates the app's folder under external storage when it does not exist yet.
        parent_directory = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/");
        if (!parent_directory.exists())
            parent_directory.mkdirs();

        // Session values are captured once here; uploadImages and sendImage send these copies,
        // while the picker params below read the token from preferences each time.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        attendanceType = getIntent().getStringExtra("type");
        // Without a "type" extra the screen runs in self mode: camera first, no employee picker.
        if (attendanceType == null) {
            attendanceType = "self";
        }

        nomedia = new File(parent_directory.getAbsolutePath(), ".nomedia");

        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        punchLayout = findViewById(R.id.relative_punch);
        // The bottom bar opens the attendance history screen.
        findViewById(R.id.bottombar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewAttendanceActivityWithMap.this, AttendanceHistory.class);
                startActivity(intent);
            }
        });

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();


    }

    /**
     * Asks Play services whether location settings satisfy the high-accuracy request. On success
     * it starts and binds the location service and begins the capture flow; on failure it either
     * shows the system dialog to change settings, whose outcome returns to onActivityResult as
     * REQUEST_CHECK_SETTINGS, or shows a toast when the settings cannot be changed from this
     * screen.
     */
    private void checkLocationSettings() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(logTag, "All location settings are satisfied.");
                        Intent intent = new Intent(NewAttendanceActivityWithMap.this, GetSingleShotLocationService.class);
                        startService(intent);
                        // startService keeps the service running independently of the binding, and
                        // bindService hands its binder to serviceConnection; onDestroy and
                        // onBackPressed stop it.
                        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                        // Supervisor mode opens a single-choice employee list for the last
                        // selected site; the extras tell the list which JSON keys hold id, name
                        // and image and where images are served from, and the chosen id and name
                        // come back under PERMISSION_CAMERA_CODE.
                        if (attendanceType.equalsIgnoreCase("supervisor")) {
                            Intent intent1 = new Intent(NewAttendanceActivityWithMap.this, CommonSelectedListWithImage.class);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("user_id", userId);
                            params.put("token", getSharedPreferences().getString("token", ""));
                            intent1.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
                            intent1.putExtra("params", params);
                            intent1.putExtra("id_key", "id");
                            intent1.putExtra("image_base_url", mainUrl + "/hrm/");
                            intent1.putExtra("image_key", "emp_img");
                            intent1.putExtra("ismulti", false);
                            intent1.putExtra("id_name", "name");
                            intent1.putExtra("title", "Select Employee Name");
                            startActivityForResult(intent1, PERMISSION_CAMERA_CODE);
                        } else {
                            // Self mode goes straight to the capture screen with CAMERA_FACING 0.
                            Intent cameraIntent = new Intent(NewAttendanceActivityWithMap.this, CaptureImageActivity.class);
                            cameraIntent.putExtra("CAMERA_FACING", 0);

                            startActivityForResult(cameraIntent, CAPTURE_IMAGE_INTENT);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The cast expects the failure to be an ApiException from the settings
                        // client; status codes other than the two handled below match no case and
                        // nothing further happens.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(logTag, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(NewAttendanceActivityWithMap.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(logTag, "PendingIntent unable to execute request.");
                                }
                                break;
                            // These settings cannot be fixed through a dialog, so the flow stops
                            // with a toast and no photo is captured.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(logTag, errorMessage);

                                Toast.makeText(NewAttendanceActivityWithMap.this, errorMessage, Toast.LENGTH_LONG).show();

                        }

                    }
                });
    }

    /**
     * Holds the bound location service in locationService for as long as the connection lasts.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("ServiceConnection", "connected");
            // The binder is cast to the service's own MyBinder to reach the running service
            // instance.
            GetSingleShotLocationService.MyBinder b = (GetSingleShotLocationService.MyBinder) service;
            locationService = b.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("ServiceConnection", "disconnected");
            locationService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        TextView welcome = findViewById(R.id.text2);
        // Falls back to "User" when no name is stored.
        welcome.setText(getString(R.string.welcome) + ", " + getSharedPreferences().getString("name", "User"));
        Calendar c = Calendar.getInstance();

        // Today's date in the same dd-MM-yyyy form that uploadImages stores as punch_date, so the
        // two compare as plain strings.
        punchDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(c.getTime());
        // The time views are unset when onCreate stopped for a missing location permission.
        if (inTimeView != null && getSharedPreferences().contains("intime")) {
            // Times stamped with today's date are shown; times stamped with any earlier day are
            // removed along with punch_date. For example, times saved yesterday fail this match
            // and are cleared on today's first resume, so a new day starts blank.
            if (getSharedPreferences().getString("punch_date", "").equalsIgnoreCase(punchDate)) {
                inTimeView.setText(getSharedPreferences().getString("intime", null));
                if (getSharedPreferences().contains("outtime")) {
                    outTimeView.setText(getSharedPreferences().getString("outtime", null));
                }

            } else {
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.remove("intime");
                editor.remove("outtime");
                editor.remove("punch_date");
                // commit writes synchronously, so the cleared keys are gone before this method
                // returns.
                editor.commit();
            }

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, settings dialog or camera, or a result without data, is ignored, so
        // no punch is sent.
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == CAPTURE_IMAGE_INTENT) {
                // Path of the captured photo, read later by sendImage once the punch succeeds.
                imageFile = new File(data.getStringExtra("file_path"));

                // Online, the punch is sent only when checkLocationServices passes; offline, a
                // snackbar offers a retry that calls sendData directly, without that check.
                if (checkInternet()) {
                    if (!checkLocationServices())
                        return;
                    sendData();
                } else
                    snackBar(getString(R.string.no_internet), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendData();
                        }
                    });
            } else if (requestCode == PERMISSION_CAMERA_CODE) {
                // The chosen employee's id is later sent as employee_user_id and the name appears
                // in the success notice; the camera then opens with CAMERA_FACING 1.
                employeeUserId = data.getStringExtra("id");
                employee_name = data.getStringExtra("name");
                Intent cameraIntent = new Intent(NewAttendanceActivityWithMap.this, CaptureImageActivity.class);
                cameraIntent.putExtra("CAMERA_FACING", 1);

                startActivityForResult(cameraIntent, CAPTURE_IMAGE_INTENT);

            } else if (requestCode == REQUEST_CHECK_SETTINGS) {
                if (attendanceType.equalsIgnoreCase("supervisor")) {
                    Intent intent = new Intent(NewAttendanceActivityWithMap.this, CommonSelectedListWithImage.class);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", userId);
                    params.put("token", getSharedPreferences().getString("token", ""));
                    intent.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
                    intent.putExtra("params", params);
                    intent.putExtra("id_key", "id");
                    intent.putExtra("ismulti", false);
                    intent.putExtra("image_base_url", mainUrl + "/hrm/");
                    intent.putExtra("image_key", "emp_img");
                    intent.putExtra("id_name", "name");
                    intent.putExtra("title", "Select Employee Name");
                    startActivityForResult(intent, PERMISSION_CAMERA_CODE);
                } else {
                    Intent cameraIntent = new Intent(NewAttendanceActivityWithMap.this, CaptureImageActivity.class);
                    cameraIntent.putExtra("CAMERA_FACING", 0);

                    startActivityForResult(cameraIntent, CAPTURE_IMAGE_INTENT);

                }

            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        // Stops the location service started by checkLocationSettings.
        stopService(new Intent(getApplicationContext(), GetSingleShotLocationService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every queued request tagged with logTag, so a punch still in flight when the
        // screen stops has its response handler skipped, including the photo upload that follows a
        // success.
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(this.logTag);
    }

    /**
     * Works out a device identifier and then posts the punch through uploadImages.
     */
    public void sendData() {
        // Returns silently only when both location permissions are denied; with either one granted
        // the punch goes ahead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        // Identifier order: Build.SERIAL when it is non-empty and not "unknown" or "Android", else
        // the telephony device ID if present, else Build.FINGERPRINT, else a fixed fallback
        // string. A serial of "unknown" with a non-empty telephony ID, for example, sends the
        // telephony ID.
        TelephonyManager tManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tManager.getDeviceId();
        if (Build.SERIAL != null && !"unknown".equalsIgnoreCase(Build.SERIAL) && !"Android".equalsIgnoreCase(Build.SERIAL) && !TextUtils.isEmpty(Build.SERIAL))
            deviceId = Build.SERIAL;
        else if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            if (Build.FINGERPRINT != null && !TextUtils.isEmpty(Build.FINGERPRINT))
                deviceId = Build.FINGERPRINT;
            else
                deviceId = "00000000000";
        }

        uploadImages();
    }

    /**
     * Posts the punch form with location, address, device and session values to the
     * hrm_attend_punch endpoint. The photo is not part of this request; sendImage uploads it
     * afterwards using the punch id in the reply. The progress dialog shown here is dismissed on
     * every reply and on every error.
     */
    public void uploadImages() {
        showProgressDialog(getString(R.string.wait_loading_data));
        final String regUrl = mainUrl + "/app/api.php?s=hrm_attend_punch";


        StringRequest request = new StringRequest(Request.Method.POST, regUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Both res_code and res_msg must be present: a missing key throws
                    // JSONException and ends in the catch below with a generic error toast. Codes
                    // other than 1, 0 and 3 match no case and leave the screen unchanged.
                    String dataStatus = jsonObject.getString("res_code");
                    String resMsg = jsonObject.getString("res_msg");
                    switch (dataStatus) {
                        case "1":
                            Toast.makeText(NewAttendanceActivityWithMap.this, "Punched Successfully", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = getSharedPreferences().edit();
                            String punchId = jsonObject.getString("punch_app_id");

                            String inTime = "";
                            // Server times are split on a space and the second part is kept, so a
                            // value such as "d 09:05:00" yields "09:05:00"; an empty or literal
                            // "null" value leaves the time empty.
                            if (!TextUtils.isEmpty(jsonObject.getString("intime")) && !"null".equalsIgnoreCase((jsonObject.getString("intime"))))
                                inTime = jsonObject.getString("intime").split(" ")[1];
                            String outTime = "";
                            if (!TextUtils.isEmpty(jsonObject.getString("outtime")) && !"null".equalsIgnoreCase((jsonObject.getString("outtime"))))
                                outTime = jsonObject.getString("outtime").split(" ")[1];

                            Calendar c = Calendar.getInstance();

                            // Stamps the stored times with today's date so onResume can tell
                            // whether they still belong to the current day.
                            editor.putString("punch_date", new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(c.getTime()));

                            // Empty, "null", "00:00" and "00:00:00" all count as no punch; the
                            // literal "Not punched" goes into preferences while the view shows the
                            // localized string.
                            if (!TextUtils.isEmpty(inTime) && !"null".equalsIgnoreCase(inTime) && !"00:00".equalsIgnoreCase(inTime) && !"00:00:00".equalsIgnoreCase(inTime)) {
                                editor.putString("intime", GeneralUtility.convertTo12Hour(inTime));
                                inTimeView.setText(GeneralUtility.convertTo12Hour(inTime));
                            } else {
                                editor.putString("intime", "Not punched");
                                inTimeView.setText(getString(R.string.not_punched));
                            }
                            if (!TextUtils.isEmpty(outTime) && !"null".equalsIgnoreCase(outTime) && !"00:00".equalsIgnoreCase(outTime) && !"00:00:00".equalsIgnoreCase(outTime)) {
                                editor.putString("outtime", GeneralUtility.convertTo12Hour(outTime));
                                outTimeView.setText(GeneralUtility.convertTo12Hour(outTime));
                            } else {
                                editor.putString("outtime", "Not punched");
                                outTimeView.setText(getString(R.string.not_punched));
                            }
                            editor.commit();
                            // The photo upload goes to ImageUploadIntentService only after the
                            // punch record exists, keyed by its punch_app_id.
                            sendImage(punchId);
                            // Any type other than self reopens the employee picker with a notice
                            // summarising the punch just made, so the next employee can be
                            // punched; its result returns under PERMISSION_CAMERA_CODE and starts
                            // the camera again.
                            if (!attendanceType.equalsIgnoreCase("self")) {
                                Intent intent = new Intent(NewAttendanceActivityWithMap.this, CommonSelectedListWithImage.class);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("user_id", userId);
                                params.put("token", getSharedPreferences().getString("token", ""));
                                intent.putExtra("api", mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", ""));
                                intent.putExtra("params", params);
                                intent.putExtra("image_base_url", mainUrl + "/hrm/");
                                intent.putExtra("image_key", "emp_img");
                                intent.putExtra("id_key", "id");
                                StringBuilder msgBuilder = new StringBuilder();
                                msgBuilder.append("Successfully punched attendance\n");
                                msgBuilder.append("Employee Name:");
                                msgBuilder.append(employee_name);
                                msgBuilder.append("\n");
                                msgBuilder.append("In time:");
                                if (!TextUtils.isEmpty(inTime))
                                    msgBuilder.append(GeneralUtility.convertTo12Hour(inTime));
                                else
                                    msgBuilder.append("Not punched");
                                msgBuilder.append("  Out time:");
                                if (!TextUtils.isEmpty(outTime))
                                    msgBuilder.append(GeneralUtility.convertTo12Hour(outTime));
                                else
                                    msgBuilder.append("Not punched");
                                intent.putExtra("show_notice", msgBuilder.toString());
                                intent.putExtra("ismulti", false);
                                intent.putExtra("id_name", "name");
                                intent.putExtra("title", "Select Employee Name");
                                startActivityForResult(intent, PERMISSION_CAMERA_CODE);
                            }

                            break;
                        // Code 0 shows the server's message and stores nothing.
                        case "0":
                            Toast.makeText(NewAttendanceActivityWithMap.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        // Code 3 shows the server's message, broadcasts ACTION_SESSION_EXPIRED to
                        // any registered receivers and opens EnterCpin.
                        case "3":
                            Toast.makeText(NewAttendanceActivityWithMap.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent intent1 = new Intent(NewAttendanceActivityWithMap.this, EnterCpin.class);
                            startActivity(intent1);
                            break;
                    }
                } catch (JSONException e) {
                    Toast.makeText(NewAttendanceActivityWithMap.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    GeneralUtility.sendErrorReportToServer(logTag, e, getApplicationContext());
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                // The snackbar's retry calls sendData, which works out the device ID again and
                // posts a fresh request.
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("address", address);
                params.put("longitude", String.valueOf(longitude));
                params.put("latitude", String.valueOf(latitude));
                params.put("deviceid", deviceId);
                params.put("user_id", userId);
                params.put("token", token);
                params.put("main_url", mainUrl);
                if (attendanceType.equalsIgnoreCase("supervisor") && employeeUserId != null)
                    params.put("employee_user_id", employeeUserId);
                return GeneralUtility.filterParams(params);
            }
        };
        // The tag is what lets onStop cancel this request.
        request.setTag(logTag);
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    /**
     * Starts ImageUploadIntentService with the session values, the punch endpoint, the punch id
     * and the captured file's path; imageFile must already be set by the camera result.
     */
    private void sendImage(String id) {
        Intent intent = new Intent(this, ImageUploadIntentService.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("url", mainUrl + "/app/api.php?s=hrm_attend_punch");
        intent.putExtra("token", token);
        intent.putExtra("punch_app_id", id);
        intent.putExtra("file_url", imageFile.getAbsolutePath());

        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the location service on back as well as in onDestroy; stopping a service that is
        // already stopped has no effect.
        stopService(new Intent(getApplicationContext(), GetSingleShotLocationService.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    //LOCATION TRACKING SECTION
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationTrackedEvent address) {

        // Being sticky, the subscription also receives the latest LocationTrackedEvent posted
        // before registration, right after onStart registers, on the main thread. Values are
        // copied only while latitude, longitude or address is null; address starts null, so the
        // first event fills all three and later events are ignored unless the copied address was
        // null.
        if (latitude == null | longitude == null | this.address == null) {
            latitude = address.getLatitude();
            longitude = address.getLongitude();
            this.address = address.getAddress();
            // The marker is added only if onMapReady has already run; the event's coordinate
            // strings are parsed with Double.parseDouble.
            if(googleMap!=null)
               googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).title(this.address).icon(BitmapDescriptorFactory.fromResource(R.drawable.pegman)));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Checking first avoids the exception EventBus throws on a second registration when
        // onStart runs again after onStop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    //LOCATION TRACKING SECTION ENDS HERE

    @Override
    public void onMapReady(GoogleMap map) {
        // Keeps the map so onMessageEvent can place the location marker on it.
        googleMap = map;
        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        googleMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }
}
