/*
 * Runs a location-gated attendance punch screen, mainly for the "muster" flow in which a
 * supervisor picks a labour category, then an employee, photographs them and posts the punch.
 * onCreate registers a receiver and asks for fine location; a grant leads through a settings check
 * to a location service, whose "MyBroadcast" intents carry coordinates. The first "GET" update
 * inflates the muster layout and wires the category picker, employee list and search box. An
 * employee tap goes to CaptureImageActivity, and the returned file goes through sendData and
 * uploadImages to the server. A successful punch is saved as an offline row, and chained
 * WorkManager jobs are queued to sync its text and image.
 */
package com.melrarix.concorderp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.GenericRecyclerviewAdapter;
import com.melrarix.concorderp.beans.MusterEmpList;
import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.events.HiddentImageCapturedEvent;
import com.melrarix.concorderp.location.LocationInstance;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.services.HiddenCameraService;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;
import com.melrarix.concorderp.works.ImagesAttendanceSync;
import com.melrarix.concorderp.works.TextAttendanceSync;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GoogleApiClient callbacks are left empty because the settings check reports through its
 * PendingResult callback. OnItemClicked delivers the JSON row of a tapped employee to onClick.
 */
public class MusterAttendanceActivity extends CommonBaseActivity implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, GenericRecyclerviewAdapter.OnItemClicked {

    /**
     * Built lazily on the first showLocationRequestDiolog call and disconnected in onDestroy only
     * if it is still connected.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request code for the location-settings resolution dialog: RESULT_OK starts the location
     * service, while RESULT_CANCELED calls finishAffinity.
     */
    private static final int REQ_CODE_DIALOG_SETTING = 2;
    NotificationManager notificationManager;
    /**
     * Latest employee array from the server. It is the source that the search filter narrows, and
     * it stays null until getListFast succeeds.
     */
    JSONArray employeeList;
    String mainUrl;
    String userId;
    String token;
    /**
     * Geocoded from the most recent "GET" broadcast and sent both in the punch request and in the
     * offline entry, with null replaced by an empty string.
     */
    String address="";
    /**
     * Set on the first "GET" broadcast so the layout is inflated and wired once, even though later
     * location updates keep refreshing the coordinates.
     */
    boolean locationHandled;
    /**
     * Set either by a list tap in onClick or by a picker result with request code 200. It is sent
     * as employee_id only when type is "muster".
     */
    String employeeId;
    GenericRecyclerviewAdapter adapter;
    private RecyclerView recyclerView;
    ConcordEdittext categoryInput;
    TextView inTimeView,outTimeView,emp_name;
    File imageFile;
    File nomedia;
    private ProgressBar progressBar;
    ImageView userImage;
    private View notice;
    private com.koonat.easyfont.TextView no_records_available;
    /**
     * Kept as strings because they come straight from broadcast extras. They read "0.0" until the
     * first location update arrives.
     */
    String latitude ="0.0";
    String longitude ="0.0";
    /**
     * Taken from the launching intent and defaulted to "self" when absent. Only "muster" inflates
     * a layout in MyReceiver, and "self" only changes how a successful punch is shown.
     */
    String type="self";
    private RequestQueue requestQueue;

    /**
     * Built in onCreate from a high-accuracy request and read only by checkLocationSettings,
     * together with mSettingsClient.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;
    private SearchView searchbox;
    String deviceId;
    MyReceiver receiver;
    private ProgressDialog mProgressDialog;
    /**
     * Request code for CommonSelectedList; the chosen emp_cat_id is fed to getListFast.
     */
    private static final int CATEGORY = 5000;
    private String category_name;
    private String employee_name;
    String categoryId = "0";
    private File parent_directory;

    /**
     * Request code matched in onRequestPermissionsResult to tell the fine-location prompt apart
     * from other requests.
     */
    final int locationPermissionRequestCode = 550;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before anything else and unconditionally, which matches the
        // unconditional unregisterReceiver in onDestroy. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        receiver = new MyReceiver();
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("MyBroadcast"),
            ContextCompat.RECEIVER_NOT_EXPORTED);
        type = getIntent().getStringExtra("type");
        // Not cancelable, so the user cannot dismiss it while waiting for a location. It is shown
        // by startService and closed by MyReceiver or by a refused permission.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please wait getting your location.");
        mProgressDialog.setCancelable(false);


        if(type==null)
            type = "self";

        notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Read once here with empty-string defaults, so every URL built later is relative to
        // whatever main_url held when the screen opened.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        // Used only by checkLocationSettings; the active path builds its own request in
        // showLocationRequestDiolog.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mSettingsClient = LocationServices.getSettingsClient(this);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        // Starts the chain of permission, then settings, then location service; no layout is set
        // until the first "GET" broadcast.
        showLocationPermision_marshMallow();
    }


    /**
     * Name used as the Volley tag for the employee-list request, so onStop's cancelAll(tag) drops
     * it; the punch request appends "_punch".
     */
    String tag = getClass().getSimpleName();
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");

    /**
     * When the permission is granted, the method moves straight to the settings check. Otherwise
     * it asks for it only above Lollipop, so on Lollipop or lower with no grant nothing further
     * happens.
     */
    public void showLocationPermision_marshMallow() {
        int permission = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else if (permission == PackageManager.PERMISSION_GRANTED) {
            showLocationRequestDiolog();
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only the fine-location request code is handled here; any other request code falls
        // through and does nothing.
        if (requestCode == locationPermissionRequestCode) {
            // Any result other than a grant closes the progress dialog and does not ask again.
            if (permissions.length == 0 || grantResults.length == 0)
                return;
            // After a denial where the system would still show a rationale, this is true and the
            // else branch cancels the dialog. After a grant it is normally false, so the settings
            // check runs.
            boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);

            if (!showRationale && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                mProgressDialog.cancel();
            }
            if (!showRationale && permissions.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showLocationRequestDiolog();
            } else
                mProgressDialog.cancel();
        }
    }

    /**
     * Builds and connects the client once, then checks the device's location settings against a
     * high-accuracy request (30 s interval, 5 s fastest). Success starts the location service.
     * RESOLUTION_REQUIRED opens the system dialog, whose outcome comes back in onActivityResult
     * under REQ_CODE_DIALOG_SETTING. SETTINGS_CHANGE_UNAVAILABLE only shows a toast, leaving the
     * progress dialog unshown.
     */
    public void showLocationRequestDiolog() {

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
        }
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Asks the settings API to show its resolution dialog whenever the request is not met.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final LocationSettingsStates state = result.getLocationSettingsStates();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startService();
                        break;
                    // A failed send of the resolution intent is swallowed, so the screen stays
                    // without a location and without a layout.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(MusterAttendanceActivity.this, REQ_CODE_DIALOG_SETTING);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(getApplicationContext(), "SETTINGS_CHANGE_UNAVAILABLE", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });


    }


    /**
     * The isRegistered guard matters because EventBus throws if the same subscriber is registered
     * twice, and onStart runs again after each onStop. Registering here also delivers any pending
     * sticky capture event.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }

    /**
     * Saves the tapped employee's id and name first, because uploadImages and the success view
     * read these fields after the camera returns with request code 100. A row missing either key
     * throws, and the catch prints it without opening the camera.
     */
    @Override
    public void onClick(JSONObject object) {
        try {
            employeeId = object.getString("employee_id");
            employee_name = object.getString("employee_name");

            Intent intent = new Intent(this, CaptureImageActivity.class);
            intent.putExtra("crop", false);
            intent.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
            intent.putExtra("flip_image", true);
            startActivityForResult(intent, 100);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the index just before the first size shorter than height, 0 if the very first size
     * is shorter, and -1 if none is. For heights [1080, 720, 480] and a target of 700, index 2 is
     * the first below it, so 1 (720) is returned.
     */
    public int getPictureSizeIndexForHeight(List<Camera.Size> pictureSizes, int height) {
        for (int i = 0; i < pictureSizes.size(); ++i) {
            if (pictureSizes.get(i).height < height) {
                int index = i - 1;
                if (index == -1) index = 0;
                return index;
            }
        }
        return -1;
    }


    private void takePicture() {
        startService(new Intent(this, HiddenCameraService.class));
    }

    /**
     * The display rotation constant (0 to 3) is turned into degrees and added to the sensor
     * orientation, wrapping at 360. For example, sensor 270 with rotation 1 gives (270 + 90) % 360
     * = 0.
     */
    public int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay()
            .getRotation();
        int degrees = 0;
        degrees = rotation * 90;

        int rotateDegrees = (info.orientation + degrees) % 360;
        return rotateDegrees;
    }

    /**
     * Must run after setContentView(R.layout.activity_attendance_muster), because every
     * findViewById here depends on that layout. It is called from MyReceiver only on the first
     * "GET" update.
     */
    private void setUpmusterAttendance() {
        notice = findViewById(R.id.notice);

        categoryInput = findViewById(R.id.category_in);
        userImage = findViewById(R.id.user_image);
        emp_name = findViewById(R.id.emp_name);
        inTimeView = findViewById(R.id.intime);
        outTimeView = findViewById(R.id.outtime);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts from employeeList, which is still null here unless a list was loaded
        // earlier. getListFast and the search filter later swap its contents through updateList.
        adapter = new GenericRecyclerviewAdapter(employeeList, "employee_id", "employee_name", false);
        adapter.setOnItemClicked(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


        // Opens the shared picker with the category API, the auth params and a synthetic "ALL" row
        // with emp_cat_id "-1". It is single-select and titled for labour categories, and its
        // result returns under CATEGORY.
        categoryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MusterAttendanceActivity.this, CommonSelectedList.class);
                Map<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("token", token);

                i.putExtra("api", mainUrl + "/app/api.php?s=muster_emp_cat");
                i.putExtra("params", (HashMap) map);
                i.putExtra("id_key", "emp_cat_id");

                try {
                    JSONObject object = new JSONObject();
                    object.put("emp_cat_id", "-1");
                    object.put("category", "ALL");
                    object.put("emp_cat_name", "ALL");
                    i.putExtra("jsonObject", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                i.putExtra("ismulti", false);
                i.putExtra("id_name", "category");
                i.putExtra("title", "Select Labour Category");
                startActivityForResult(i, CATEGORY);
            }
        });

        no_records_available = findViewById(R.id.no_records_available);
        progressBar = findViewById(R.id.progressBar);
        setSearchBar();
    }


    /**
     * Posts the category id and reads res_code. "1" takes "data" when present and non-null, and
     * "records" overrides it when both exist; the local cache is rebuilt and the adapter refilled.
     * "0" clears the adapter. A network error shows a snackbar with a no-op action, reports the
     * error and hides the spinner.
     */
    private void getListFast(String category_id) {
        String url = mainUrl + "/app/api.php?s=muster_emp_list";
        showProgress();
        HashMap<String, String> map = new HashMap();
        map.put("user_id", userId);
        map.put("emp_cat_id", category_id);
        // The token is re-read from preferences here, while other requests use the copy taken in
        // onCreate.
        map.put("token", getSharedPreferences().getString("token", ""));

        ConcordNetworkRequests objectRequest = new ConcordNetworkRequests(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String jsonObject) {
                    hideProgress();
                    try {
                        JSONObject object = new JSONObject(jsonObject);

                        String res_code = object.getString("res_code");

                        if (res_code.equals("1")) {

                            if (object.has("data") && !object.isNull("data"))
                                employeeList = object.getJSONArray("data");

                            // When neither key is present, employeeList keeps whatever value it
                            // held before this response.
                            if (object.has("records"))
                                employeeList = object.getJSONArray("records");

                            // Deleting first and then inserting one row per employee leaves the
                            // cache holding exactly the latest server list.
                            OfflineEntries.getAppDatabase(getApplicationContext()).musterEmpListDao().deleteLogs();
                            for (int i = 0; i < employeeList.length(); i++) {
                                MusterEmpList musterEmpList = new MusterEmpList();
                                musterEmpList.setmuster_employee_id(employeeList.getJSONObject(i).getString("employee_id"));
                                musterEmpList.setmuster_employee_name(employeeList.getJSONObject(i).getString("employee_name"));
                                OfflineEntries.getAppDatabase(getApplicationContext()).musterEmpListDao().insertSingleItem(musterEmpList);
                            }

                            adapter.updateList(employeeList);

                        }

                        if (res_code.equals("0"))
                            adapter.updateList(null);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                sendErrorReportToServer("common", error.toString());
                hideProgress();
            }
        });

        objectRequest.setmParams(map);
        // The class-name tag lets onStop cancel this request, so its listener does not touch views
        // after the activity stops.
        objectRequest.setTag(tag);

        MyApplicationClass.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * The null check lets this run before setUpmusterAttendance has looked up the bar, and the
     * visibility check skips redundant updates.
     */
    void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts the location service from LocationInstance and shows the blocking dialog, skipping it
     * when the activity is finishing to avoid showing a window for a closing activity.
     */
    public void startService() {
        startService(LocationInstance.getServiceIntent(this));
        if(!isFinishing())
            mProgressDialog.show();
    }

    /**
     * Inner class that handles the "MyBroadcast" intents; it is registered in onCreate and removed
     * in onDestroy.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast closes the waiting dialog, whether it reports a mock location or a
            // real one.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.cancel();
            String status = intent.getStringExtra("Location");
            // A "MOCK" status shows a snackbar that stays until dismissed and leaves the
            // coordinates unchanged, so no layout is set on that path.
            if (status.equalsIgnoreCase("MOCK")) {
                Snackbar.make(findViewById(android.R.id.content),
                    "We have detected a Mock location activity. Please disable / Uninstall it and then restart your device to continue", Snackbar.LENGTH_INDEFINITE)
                    .show();
            } else {
                if (status.equalsIgnoreCase("GET")) {
                    // Coordinates are refreshed on every "GET" broadcast, so a later punch sends
                    // the latest values, not the first ones.
                    latitude = intent.getStringExtra("latitude");
                    longitude = intent.getStringExtra("longitude");
                    address = getCompleteAddressString(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    if (!locationHandled) {
                        locationHandled = true;
                        // Only "muster" inflates and wires a layout here; for any other type the
                        // content view stays unset.
                        switch (type) {
                            case "muster":
                                setContentView(R.layout.activity_attendance_muster);
                                setUpmusterAttendance();

                                break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Looks up the inner text field by the support SearchView id to recolour it, and expands the
     * view on touch while returning false so the touch still reaches the view.
     */
    private void setSearchBar() {
        searchbox = findViewById(R.id.searchbox);
        EditText searchEditText = searchbox.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchbox.onActionViewExpanded();

                return false;
            }
        });
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchbox.setIconifiedByDefault(true);

        // Debouncing at 400 ms means a burst of keystrokes filters once: typing "r", "ra" and
        // "ram" within 400 ms filters only for "ram".
        RxSearchView.queryTextChanges(searchbox).debounce(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                if (employeeList != null) {
                    // An empty query also passes through the loop below, where every name contains
                    // "", so the adapter ends up holding every entry either way.
                    if (charSequence.length() == 0)
                        adapter.updateList(employeeList);
                    JSONArray queried_array = new JSONArray();
                    for (int i = 0; i < employeeList.length(); i++) {
                        JSONObject object = employeeList.getJSONObject(i);
                        // The match is a case-insensitive substring test on the "employee_name" key
                        // of each entry.
                        if (object.getString("employee_name").toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            queried_array.put(object);
                        }
                    }
                    adapter.updateList(queried_array);
                }
            }
        });
    }

    /**
     * This is a SettingsClient variant of the settings check. On RESOLUTION_REQUIRED it opens the
     * resolution dialog under request code 300, and on SETTINGS_CHANGE_UNAVAILABLE it logs and
     * toasts.
     */
    private void checkLocationSettings() {
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
            .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    Log.i(tag, "All location settings are satisfied.");
                }
            })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            Log.i(tag, "Location settings are not satisfied. " +
                                "Attempting to upgrade location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(MusterAttendanceActivity.this, 300);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i(tag, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings.";
                            Log.e(tag, errorMessage);
                            Toast.makeText(MusterAttendanceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            break;
                    }

                }
            });
    }

    /**
     * Handles results from the camera (100), the employee picker (200), the settings dialog and
     * the category picker. The OK branch needs non-null data, while the cancel branch does not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // The camera screen returns the saved image path in "file_path". The punch is sent
                // at once when online; otherwise a snackbar's action retries sendData.
                imageFile = new File(data.getStringExtra("file_path"));

                if (!checkInternet()) {
                    snackBar(getString(R.string.no_internet), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendData();
                        }
                    });

                } else {
                    sendData();
                }


            } else if (requestCode == 200) {

                employeeId = data.getStringExtra("id");
                employee_name = data.getStringExtra("name");

                Intent intent = new Intent(this, CaptureImageActivity.class);
                intent.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                intent.putExtra("flip_image", true);
                startActivityForResult(intent, 100);

            } else if (requestCode == REQ_CODE_DIALOG_SETTING) {
                startService();
            }else if(requestCode == CATEGORY){
                categoryId = data.getStringExtra("emp_cat_id");
                category_name = data.getStringExtra("category");

                getListFast(categoryId);

                categoryInput.setText(category_name);
            }

        }

        //If the user do not turn on the GPS then
        if (resultCode == RESULT_CANCELED) {

            // Declining the settings dialog closes the whole task, since this screen cannot punch
            // without a location. Cancelling the camera or picker only shows a toast.
            switch (requestCode) {
                case REQ_CODE_DIALOG_SETTING:
                    finishAffinity();
                    break;
                case 200:
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    }

    @Override
    protected void onDestroy() {
        // Teardown undoes the setup steps: the Google client if connected, the location service,
        // the EventBus registration and then the receiver registered in onCreate.
        super.onDestroy();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        stopService(LocationInstance.getServiceIntent(this));

        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This cancels every request tagged with this class name, so their listeners do not run
        // after the activity stops. The punch request uses its own tag, so its listener still
        // calls sendImage.
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Needs fine or coarse location permission; without either nothing is sent. The device id is
     * chosen in this order: Build.SERIAL when it is non-empty and not "unknown" or "Android", else
     * the telephony id below Android Q, else Build.FINGERPRINT, else a fixed literal.
     */
    public void sendData() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // From Android Q on this is null, so the id comes from the serial or the fingerprint
            // checks below.
            deviceId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? telephonyManager.getDeviceId() : null;

            if (Build.SERIAL != null && !Build.SERIAL.equalsIgnoreCase("unknown") && !Build.SERIAL.equalsIgnoreCase("Android") && !TextUtils.isEmpty(Build.SERIAL)) {
                deviceId = Build.SERIAL;
            } else if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                if (Build.FINGERPRINT != null && !TextUtils.isEmpty(Build.FINGERPRINT))
                    deviceId = Build.FINGERPRINT;
                else
                    deviceId = "00000000000";
            }

            uploadImages();

        }

    }


    /**
     * Posts the punch with a blocking progress dialog. The response's res_code selects success, a
     * plain message, or session expiry.
     */
    public void uploadImages() {
        showProgressDialog("Please wait...Punching attendance");

        String url = mainUrl + "/app/api.php?s=hrm_muster_attendance";

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                try {

                    JSONObject object = new JSONObject(s);

                    String res_code = object.getString("res_code");
                    String msg = object.getString("res_msg");

                    switch (res_code) {
                        case "1":

                            // Success needs "punch_app_id" and "attendance_id"; if either key is
                            // missing, a JSONException goes to the catch, which shows an error
                            // toast and skips the offline sync.
                            Toast.makeText(MusterAttendanceActivity.this, "Punched Successfully", Toast.LENGTH_SHORT).show();

                            String inTime = "";
                            String outTime = "";

                            SharedPreferences.Editor edit = getSharedPreferences().edit();
                            String punch_app_id = object.getString("punch_app_id");
                            String attendance_id = object.getString("attendance_id");

                            // Only the part after the first space is kept. A value like "<day>
                            // 09:15:00" gives "09:15:00", while a value with no space leaves
                            // inTime empty.
                            if (!TextUtils.isEmpty(object.getString("intime")) && !"null".equalsIgnoreCase(object.getString("intime")) && object.getString("intime").split(" ").length > 1)
                                inTime = object.getString("intime").split(" ")[1];

                            if (!TextUtils.isEmpty(object.getString("outtime")) && !"null".equalsIgnoreCase(object.getString("outtime")) && object.getString("outtime").split(" ").length > 1)
                                outTime = object.getString("outtime").split(" ")[1];


                            Calendar calendar = Calendar.getInstance();

                            // Stores today's date as dd-MM-yyyy next to the times just saved.
                            edit.putString("punch_date", new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime()));

                            // For "self", the times are persisted and shown, and a missing, "null"
                            // or zero time is written as "Not punched". commit() writes
                            // synchronously, so the values are saved before this callback returns.
                            if (type.equalsIgnoreCase("self")) {
                                if (TextUtils.isEmpty(inTime) || "null".equalsIgnoreCase(inTime) || "00:00".equalsIgnoreCase(inTime) || "00:00:00".equalsIgnoreCase(inTime)) {
                                    edit.putString("intime", "Not punched");
                                    inTimeView.setText(getString(R.string.not_punched));
                                } else {
                                    edit.putString("intime", GeneralUtility.convertTo12Hour(inTime));
                                    inTimeView.setText(GeneralUtility.convertTo12Hour(inTime));
                                }
                                if (TextUtils.isEmpty(outTime) || "null".equalsIgnoreCase(outTime) || "00:00".equalsIgnoreCase(outTime) || "00:00:00".equalsIgnoreCase(outTime)) {
                                    edit.putString("outtime", "Not punched");
                                    outTimeView.setText(getString(R.string.not_punched));
                                } else {
                                    edit.putString("outtime", GeneralUtility.convertTo12Hour(outTime));
                                    outTimeView.setText(GeneralUtility.convertTo12Hour(outTime));
                                }
                                edit.commit();
                            }

                            // A self punch loads the full photo through Picasso, while a muster
                            // punch decodes it and shows a 64 by 64 thumbnail.
                            if (imageFile != null && type.equalsIgnoreCase("self")) {
                                Picasso.with(MusterAttendanceActivity.this).load(imageFile)
                                        .into(userImage);
                            } else if (imageFile != null && type.equalsIgnoreCase("muster")) {
                                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), 64, 64);
                                userImage.setImageBitmap(thumbnail);
                            }

                            // The offline entry is written and the sync work is queued only after
                            // the server accepts the punch, using the ids it returned.
                            sendImage(punch_app_id, attendance_id);

                            // The muster view labels the times with "In time:" and "Out time:"
                            // prefixes, reveals the notice area and shows the punched employee's
                            // name.
                            if (type.equalsIgnoreCase("muster")) {
                                showSnackBar();
                                if (!TextUtils.isEmpty(inTime))
                                    inTimeView.setText("In time:" + GeneralUtility.convertTo12Hour(inTime));
                                else
                                    inTimeView.setText("In time:" + "Not punched");
                                if (!TextUtils.isEmpty(outTime))
                                    outTimeView.setText("Out time:" + GeneralUtility.convertTo12Hour(outTime));
                                else
                                    outTimeView.setText("Out time:" + "Not punched");

                                if (notice != null) {
                                    // The non-short-circuit | checks both visibility states; the
                                    // result is the same as with ||.
                                    if (notice.getVisibility() == View.GONE | notice.getVisibility() == View.INVISIBLE)
                                        notice.setVisibility(View.VISIBLE);
                                    emp_name.setText(employee_name);

                                }
                            }
                            break;

                        case "0":
                            Toast.makeText(MusterAttendanceActivity.this, msg, Toast.LENGTH_SHORT).show();

                            break;

                        // Session expiry sends the app-wide "ACTION_SESSION_EXPIRED" broadcast and
                        // opens the PIN screen on top of this one.
                        case "3":
                            Toast.makeText(MusterAttendanceActivity.this, msg, Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                            Intent intent = new Intent(MusterAttendanceActivity.this, EnterCpin.class);
                            startActivity(intent);
                            break;

                    }


                } catch (JSONException e) {
                    Toast.makeText(MusterAttendanceActivity.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    GeneralUtility.sendErrorReportToServer(tag, e, getApplicationContext());
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // The retry action re-runs sendData, which re-derives the device id before posting
            // again.
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> jsonParams = new HashMap<String, String>();


                jsonParams.put("address", address != null ? address : "");
                jsonParams.put("longitude", String.valueOf(longitude));
                jsonParams.put("latitude", String.valueOf(latitude));
                jsonParams.put("deviceid", deviceId);
                jsonParams.put("user_id", userId);
                jsonParams.put("token", token);
                jsonParams.put("main_url", mainUrl);
                // The employee is attached only for muster punches, and only once one has been
                // chosen.
                if (type.equalsIgnoreCase("muster")) {
                    if (employeeId != null)
                        jsonParams.put("employee_id", employeeId);
                }

                return GeneralUtility.filterParams(jsonParams);
            }
        };
        jsonObjectRequest.setTag(tag + "_punch");

        // Each attempt waits 30 s. Under Volley's default policy, the one retry with a backoff
        // multiplier of 1 then gets 30000 + 30000 × 1 = 60000 ms.
        int timeOut = 30000;

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Make the request
        MyApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Resizes the captured image in the background and then sends the punch on the main thread.
     * The activity field must be assigned before execute, because both phases go through it.
     */
    class ImageCompressedAsyncTask extends AsyncTask<File, Void, File> {
        MusterAttendanceActivity activity;

        @Override
        protected File doInBackground(File... file) {

            return compressImage(file);
        }

        @Override
        protected void onPostExecute(File file) {
            onImageCompressed(file);
        }

        protected File compressImage(File... files) {
            Bitmap bitmap = activity.decodeAndResizeFile(files[0]);
            //Get the file output stream
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(files[0]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Writes the resized bitmap back over the same file at JPEG quality 100, so the path
            // stays the same and only its contents shrink.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return files[0];
        }

        /**
         * Stores the compressed file on the activity and punches at once when online; when
         * offline, the snackbar's action does nothing.
         */
        protected void onImageCompressed(File file) {
            super.onPostExecute(file);
            activity.imageFile = file;
            if (!activity.checkInternet()) {
                activity.snackBar(activity.getString(R.string.no_internet), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            } else {
                activity.sendData();
            }
        }
    }

    /**
     * Builds an offline entry from the current location, device, user and image path, and saves it
     * in Room. It then queues two chained sync jobs. The generated name looks like
     * "attendance_img_<yyyyMMdd>_42_<millis>.jpg" for employee 42, with the millisecond part
     * keeping names for one employee distinct.
     */
    private void sendImage(String punch_app_id, String attendance_id) {
        SelfAttendanceOfflineEntry offlineEntry = new SelfAttendanceOfflineEntry();
        offlineEntry.setAddress(address != null ? address : "");
        offlineEntry.setLongitude(longitude);
        offlineEntry.setLatitude(latitude);
        offlineEntry.setDeviceid(deviceId);
        offlineEntry.setUser_id(userId);
        offlineEntry.setMain_url(mainUrl);
        offlineEntry.setPunch_app_id(punch_app_id);
        offlineEntry.setAttendance_id(attendance_id);
        offlineEntry.setImage_path(imageFile != null ? imageFile.getAbsolutePath() : "");
        offlineEntry.setMuster_employee_id(employeeId);
        offlineEntry.setGenerated_image_name("attendance_img_" + getUi_date_format("yyyyMMdd").format(new Date()) + "_" + employeeId + "_" + System.currentTimeMillis() + ".jpg");
        offlineEntry.setApi_url(mainUrl + "/app/offline_hrm_muster_attendance.php");
        offlineEntry.setDate_time(getUi_date_format("yyyy-MM-dd HH:mm").format(new Date()));

        OfflineEntries.getAppDatabase(getApplicationContext()).selfAttendanceDao().insertSingleItem(offlineEntry);

        // Both jobs wait for any network connection before running.
        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED).build();

        OneTimeWorkRequest textAttendanceSync = new OneTimeWorkRequest.Builder(TextAttendanceSync.class)
            .addTag("offlineAttendace").setConstraints(constraints).build();

        OneTimeWorkRequest imagesAttendanceSync = new OneTimeWorkRequest.Builder(ImagesAttendanceSync.class)
            .addTag("offlineAttendaceImages").setInitialDelay(2, TimeUnit.SECONDS)
            .setConstraints(constraints).build();

        // The KEEP policy drops this chain when one named "offlineAttendace" is still unfinished;
        // the row inserted above stays in the database either way. The image job runs only after
        // the text job succeeds, and at least 2 s later.
        WorkManager.getInstance(this.getApplicationContext())
            .beginUniqueWork("offlineAttendace", ExistingWorkPolicy.KEEP, textAttendanceSync)
            .then(imagesAttendanceSync)
            .enqueue();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }



    /**
     * Because the subscription is sticky, the last HiddentImageCapturedEvent posted before
     * registration is delivered as soon as register() runs. The event is removed once handled, so
     * each event sends one punch.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HiddentImageCapturedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        this.imageFile = event.getFile();
        sendData();
    }

    private void showSnackBar(){
    }
}
