/*
 * Runs an attendance punch that first secures location permission and settings, starts a location
 * service and builds no screen until that service's "MyBroadcast" intent arrives. The first "GET"
 * broadcast stores latitude, longitude and address and picks a layout from the "type" extra. The
 * choices are a supervisor list of employees, a self punch that opens CaptureImageActivity, or an
 * in-screen camera that takes a snapshot. A photo's path ends up in imageFile. With connectivity,
 * sendData and uploadImages post the punch and, on success, sendImage stores a local row and
 * chains WorkManager jobs; without connectivity, saveOfflineData stores the row and schedules the
 * jobs itself. Fields such as latitude, longitude, address, deviceId, employeeId and imageFile
 * carry state between these steps, so a location broadcast must arrive before any punch can be
 * made.
 */
package com.melrarix.concorderp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.graphics.drawable.AnimatedVectorDrawable;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Size;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.GenericRecyclerviewAdapterWithImage;
import com.melrarix.concorderp.beans.EmpList;
import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.location.LocationInstance;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.BackBlazeAuthenticationManager;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;
import com.melrarix.concorderp.works.ImagesAttendanceSync;
import com.melrarix.concorderp.works.ImagesAttendanceSyncBackBlaze;
import com.melrarix.concorderp.works.TextAttendanceSync;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AttendanceActivity extends CommonBaseActivity  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GenericRecyclerviewAdapterWithImage.OnItemClicked {

    /**
     * Refilled from getCompleteAddressString on every "GET" broadcast; a punch made before any
     * broadcast sends an empty address.
     */
    String address = "";
    /**
     * Kept as strings because they arrive as broadcast extras and leave as request parameters;
     * "0.0" is what a punch carries if no location was received.
     */
    String longitude = "0.0";
    String latitude = "0.0";
    String userId;
    String token;
    String mainUrl;
    /**
     * Recomputed by sendData, saveOfflineData and sendImage on each call rather than kept between
     * punches.
     */
    String deviceId;
    private String client_id;

    private RequestQueue requestQueue;

    RelativeLayout relativePunchLayout;

    int counter = 0;

    ImageView userImage;
    TextView inTimeValue, outTimeValue;

    /**
     * Replaced in onCreate by the "type" extra, with null falling back to "self"; only "self" and
     * "supervisor" lead MyReceiver to set a layout.
     */
    String attendanceType = "self";

    //#################### Supervisor ########
    private View notice;
    private TextView emp_name;
    private String employee_name;
    private ProgressBar progressBar;
    private com.koonat.easyfont.TextView no_records_available;
    private RecyclerView recyclerView;

    /**
     * Set on the first "GET" broadcast so that later broadcasts refresh coordinates and address
     * without calling setContentView again.
     */
    boolean locationHandled;
    /**
     * The employee being punched in supervisor mode, set from a list tap or a request-code-200
     * result; it replaces the caller's own id in the file name and is sent as employee_user_id.
     */
    String employeeId;
    /**
     * Full list from the last successful getListFast; the search filter always works on this list,
     * never on what the adapter currently shows.
     */
    JSONArray empList;
    GenericRecyclerviewAdapterWithImage adapter;
    MyReceiver myReceiver;
    //#################### Supervisor ########

    private TextView in_time_label, out_time_label;

    private AppCompatImageView mImgCheck;
    private Disposable disposable;
    private SettingsClient mSettingsClient;
    private ProgressDialog mProgressDialog;
    private LocationSettingsRequest mLocationSettingsRequest;
    private GoogleApiClient googleApiClient;

    /**
     * onActivityResult starts the location service when this dialog returns OK and calls
     * finishAffinity when it is cancelled.
     */
    private static final int REQ_CODE_DIALOG_SETTING = 2;
    final int locationPermissionRequestCode = 550;



    private File nomedia;
    private File parent_directory;

    /**
     * Blocks a second capturePhoto until onPicture runs, which clears it before doing anything
     * else.
     */
    private boolean mCapturingPicture;
    private boolean mCapturingVideo;
    String tag = getClass().getSimpleName();
    private int CAMERA_FACING;

    private long mCaptureTime;
    private Size mCaptureNativeSize;
    /**
     * True only when client_id equals "36379" ignoring case; it selects the in-screen camera
     * layout and skips showing the captured photo after a successful punch.
     */
    boolean isHiddenCamera;
    File imageFile;

    private CameraView camera;

    MaterialRippleLayout backIcon;
    NotificationManager notificationManager;

    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");
    /**
     * Gives the eight-digit year-month-day part of the generated image name built in uploadImages.
     */
    SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd");
    ImageView filterIcon;
    /**
     * Taken once when the activity is created, so every file name generated by this instance
     * carries that instant's date.
     */
    Calendar calendar = Calendar.getInstance();

    private SearchView searchbox;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; MyReceiver calls setContentView only after the first location
        // fix, so every view lookup waits until then.
        super.onCreate(savedInstanceState);

        // get the auth token
        BackBlazeAuthenticationManager backBlazeAuthenticationManager = new BackBlazeAuthenticationManager(getApplicationContext());
        backBlazeAuthenticationManager.syncAuthToken();

        //########  Register Location service receiver
        myReceiver = new MyReceiver();
        //Register BroadcastReceiver
        //to receive event from our service
        ContextCompat.registerReceiver(this, myReceiver, new IntentFilter("MyBroadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // getStringExtra returns null when the extra is absent, which the check below turns into
        // "self".
        attendanceType = getIntent().getStringExtra("type");

        // Shown by startService while waiting for a fix and cancelled by any MyReceiver broadcast
        // or by a permanent permission denial; it cannot be dismissed by the user.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please wait getting your location.");
        mProgressDialog.setCancelable(false);

        if (attendanceType == null) {
            attendanceType = "self";
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // All four values default to "", so with no stored main_url every endpoint becomes a bare
        // path such as "/app/api.php?s=hrm_attend_punch".
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        client_id = getSharedPreferences().getString("client_id", "");
        token = getSharedPreferences().getString("token", "");

        isHiddenCamera = client_id.equalsIgnoreCase("36379");

        // mSettingsClient and mLocationSettingsRequest are kept for checkLocationSettings;
        // showLocationRequestDiolog builds its own client and request.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mSettingsClient = LocationServices.getSettingsClient(this);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        // Starts the chain permission, then settings check, then location service, then broadcast,
        // then layout.
        showLocationPermision_marshMallow();
    }

    public void showLocationPermision_marshMallow() {
        // Asks for fine location only; if it is already granted the flow skips straight to the
        // settings check.
        int locationPermissionChk = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermissionChk !=
                PackageManager.PERMISSION_GRANTED) {
            // On API 21 and below no request is made, so without the permission the flow stops
            // here and the screen stays empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        locationPermissionRequestCode);
            }
        } else {
            if (locationPermissionChk == PackageManager.PERMISSION_GRANTED) {
                showLocationRequestDiolog();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission,
                                           @NonNull int[] grantResults) {
        // A denial that can still show a rationale asks again, so the user stays here until
        // permission is given. A permanent denial only closes the progress dialog and does not
        // ask again.
        switch (requestCode) {
            case locationPermissionRequestCode:
                // Only ACCESS_FINE_LOCATION is requested with this code, so index 0 holds that
                // permission and its result.
                boolean showRationale = shouldShowRequestPermissionRationale(permission[0]);
                if (!showRationale && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    mProgressDialog.cancel();
                    break;
                }
                if (!showRationale && permission.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLocationRequestDiolog();
                } else {
                    showLocationPermision_marshMallow();
                }
        }
    }

    public void showLocationRequestDiolog() {
        // The client is built and connected only once per activity; its callbacks are empty, so
        // the settings task below alone decides what happens next.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(AttendanceActivity.this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
        }
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // These intervals apply only to the request whose settings are checked here; this class
        // never receives locations from this request.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(AttendanceActivity.this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult(ApiException.class) rethrows the task's ApiException, so each
                    // failed check lands in the catch block with its status code.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location requests here.
                    startService();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // The user's answer returns through onActivityResult under
                                // REQ_CODE_DIALOG_SETTING: OK starts the location service, cancel
                                // ends the task's activities.
                                resolvable.startResolutionForResult(AttendanceActivity.this, REQ_CODE_DIALOG_SETTING);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Any other status code gets no action, so neither the progress dialog
                            // nor a layout appears.
                            Toast.makeText(getApplicationContext(), "SETTINGS_CHANGE_UNAVAILABLE", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(JSONObject jsonObject) {
        try {
            // getString throws JSONException when "id" or "name" is missing, and then no camera is
            // opened.
            employeeId = jsonObject.getString("id");
            employee_name = jsonObject.getString("name");

            // Uses the same request code 100 as self attendance, so the photo follows the same
            // punch path, now with employeeId set for the supervisor branches.
            Intent intent = new Intent(this, CaptureImageActivity.class);
            intent.putExtra("CAMERA_FACING", 1);
            intent.putExtra("crop", false);
            intent.putExtra("flip_image", true);
            startActivityForResult(intent, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageClicked(String emp_image_url, String main_url, CircleImageView thumbnail) {
        // The thumbnail's transition name is passed both as an extra and as the shared-element
        // name, so the popup can tag its view to match; main_url becomes the "image_url" extra.
        Intent intent = new Intent(this, PopupFullImageSharedElementTransition.class);
        intent.putExtra("shared_transition_name", ViewCompat.getTransitionName(thumbnail));
        intent.putExtra("image_url", main_url);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create((View) thumbnail, ViewCompat.getTransitionName(thumbnail)), Pair.create((View) thumbnail, ViewCompat.getTransitionName(thumbnail))).toBundle());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // camera is only assigned in the in-screen camera layout; in the other layouts it stays
        // null and these lifecycle calls do nothing.
        if (camera != null) {
            camera.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stop();
        }
    }

    /**
     * Wires the in-screen camera layout, where a photo goes through capturePhoto, onPicture,
     * ImageCompressedAsyncTask and sendData without opening CaptureImageActivity.
     */
    private void setUpEntergySelfAttendance() {

        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        filterIcon = (ImageView) findViewById(R.id.filter);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        userImage = (ImageView) findViewById(R.id.user_image);
        inTimeValue = (TextView) findViewById(R.id.intime);
        camera = findViewById(R.id.camera);
        outTimeValue = (TextView) findViewById(R.id.outtime);

        relativePunchLayout = (RelativeLayout) findViewById(R.id.relative_punch);

        // Requires camera to be found first, because setUpCamera calls methods on it without a
        // null check.
        setUpCamera(Facing.FRONT);

        findViewById(R.id.bottombar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AttendanceActivity.this, AttendanceHistory.class));
            }
        });

        findViewById(R.id.punch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePhoto();
            }
        });
    }
    
    private void setUpCamera(Facing facing) {
        // Hardware acceleration is switched on for the window before the preview starts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        camera.setFacing(facing);

        camera.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
            }

            @Override
            public void onPictureTaken(byte[] jpeg) {
                // Snapshot bytes arrive here, so onPicture is the single entry point for saving an
                // in-screen photo.
                AttendanceActivity.this.onPicture(jpeg);
            }

            @Override
            public void onVideoTaken(File video) {
                super.onVideoTaken(video);
                AttendanceActivity.this.onVideo(video);
            }
        });

        // The layout is built from MyReceiver after onResume has already run with camera still
        // null, so the preview has to be started here.
        if (camera != null) {
            camera.start();
        }
    }

    private void message(String content, boolean important) {
        // Important messages use the long toast length and all others the short one.
        if (important) {
            Toast.makeText(this, content, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    private void onPicture(byte[] jpeg) {
        // Cleared before anything can fail, so a failed save still lets the user press punch
        // again.
        mCapturingPicture = false;
        long callbackTime = System.currentTimeMillis();
        // A picture taken during video capture is dropped with a toast: it is neither saved nor
        // punched.
        if (mCapturingVideo) {
            message("Captured while taking video. Size=" + mCaptureNativeSize, false);
            return;
        }

        // mCaptureTime and mCaptureNativeSize are filled here if capturePhoto did not set them and
        // reset at the end; neither affects the saved file or the punch.
        if (mCaptureTime == 0) mCaptureTime = callbackTime - 300;
        if (mCaptureNativeSize == null) mCaptureNativeSize = camera.getPictureSize();

        parent_directory = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/");
        if (!parent_directory.exists()) {
            // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
            // below throws FileNotFoundException and the toast reports it.
            parent_directory.mkdirs();
        }

        // Named by the current epoch milliseconds, so a value of 1234 gives "1234.jpg" in that
        // folder.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/", System.currentTimeMillis() + ".jpg");

        try {

            FileOutputStream fosPrimary = new FileOutputStream(file);
            try {
                fosPrimary.write(jpeg);
            } finally {
                // Closed in finally so the stream is released even when write throws.
                fosPrimary.close();
            }

            // Decoding and re-encoding run on a background thread; onPostExecute then calls
            // sendData on the main thread.
            new ImageCompressedAsyncTask().execute(new File[]{file});
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            message("Could not save the photo. Attendance was not punched.", true);
        } catch (IOException e) {
            e.printStackTrace();
            message("Could not save the photo. Attendance was not punched.", true);
        }

        mCaptureTime = 0;
        mCaptureNativeSize = null;
    }

    private void onVideo(File v) {

    }

    /**
     * RECYCLER VIEW CLASS START
     **/

    private void setUpSuperVisorAttendance() {
        notice = findViewById(R.id.notice);
        userImage = (ImageView) findViewById(R.id.user_image);
        emp_name = (TextView) findViewById(R.id.emp_name);
        inTimeValue = (TextView) findViewById(R.id.intime);
        outTimeValue = (TextView) findViewById(R.id.outtime);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // empList is still null here; the list is filled later by updateList in getListFast's
        // response.
        adapter = new GenericRecyclerviewAdapterWithImage(empList, "id", "name", "emp_img", mainUrl + "/hrm/", false);
        adapter.setOnItemClicked(this);
        recyclerView.setAdapter(adapter);

        no_records_available = (com.koonat.easyfont.TextView) findViewById(R.id.no_records_available);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getListFast();

        setSearchBar();

    }

    private void getListFast() {
        // The site comes from "lastsiteid" in preferences and goes in the query string, while user
        // and token go in the POST body.
        final String url = mainUrl + "/app/api.php?s=emp_list&site_id=" + getSharedPreferences().getString("lastsiteid", "");
        showProgress();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", getSharedPreferences().getString("token", ""));

        ConcordNetworkRequests jsonObjectRequest = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String responseString) {

                JSONObject response = null;
                try {
                    // Progress is hidden before parsing, so a malformed response still removes the
                    // spinner.
                    hideProgress();
                    response = new JSONObject(responseString);
                    String res_code = response.getString("res_code");
                    String res_msg = response.getString("res_msg");

                    // Any other res_code leaves empList and the adapter unchanged and shows
                    // nothing.
                    if (res_code.equals("1")) {
                        if (response.has("data") && !response.isNull("data")) {
                            empList = response.getJSONArray("data");
                        }
                        // "records" is read second and wins when both keys are present; with
                        // neither key, the previous list stays, or an empty array on first load.
                        if (response.has("records")) {
                            empList = response.getJSONArray("records");
                        }
                        if (empList == null) {
                            empList = new JSONArray();
                        }


                        //            delete already present entries
                        OfflineEntries.getAppDatabase(getApplicationContext()).musterEmpListDao().deleteLogs();
                        //            recursively insert all items
                        for(int i = 0 ; i < empList.length() ;i++){
                            // getString throws for an entry lacking "id" or "name", which ends the
                            // loop with earlier rows already inserted and the adapter not updated.
                            EmpList empListEntity = new EmpList();
                            empListEntity.setmuster_employee_id(empList.getJSONObject(i).getString("id"));
                            empListEntity.setmuster_employee_name(empList.getJSONObject(i).getString("name"));
                            // Rows are cleared through musterEmpListDao and inserted through
                            // empListDao, all on the main thread inside the Volley listener.
                            OfflineEntries.getAppDatabase(getApplicationContext()).empListDao().insertSingleItem(empListEntity);
                        }

                        adapter.updateList(empList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action calls getListFast again, which shows progress and sends a
                // fresh request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListFast();
                    }
                });
                sendErrorReportToServer("common", error.toString());
                hideProgress();
            }
        });
        jsonObjectRequest.setmParams(params);
        // The activity's class name as tag lets onStop cancel this request along with the punch
        // request.
        jsonObjectRequest.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    void showProgress() {
        // Visibility is only changed when it differs, so repeated calls are harmless.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * RECYCLER VIEW CLASS END
     **/

    public void startService() {
        // Starts the location service whose broadcasts reach MyReceiver; the dialog is skipped
        // while the activity is finishing, since there would be no window to show it in.
        startService(LocationInstance.getServiceIntent(this));
        if(!isFinishing()) {
            mProgressDialog.show();
        }
    }

    private void setSearchBar() {
        searchbox = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchbox.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Any touch expands the search view; returning false lets the touch continue to the view
        // itself.
        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchbox.onActionViewExpanded();
                return false;
            }
        });
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setIconifiedByDefault(true);

        // Filtering waits for 400 ms without typing, then runs on the main thread because it
        // updates the adapter.
        RxSearchView.queryTextChanges(searchbox).debounce(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                // Before the list loads empList is null and typing has no effect.
                if (empList != null) {
                    if (charSequence.length() == 0) {
                        adapter.updateList(empList);
                    }
                    JSONArray resultsArray = new JSONArray();
                    for (int i = 0; i < empList.length(); i++) {
                        JSONObject eachItem = empList.getJSONObject(i);
                        // Case-insensitive substring match on "name": a query "AN" keeps every
                        // entry whose lowercased name contains "an", and an empty query keeps all
                        // entries.
                        if (eachItem.getString("name").toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            resultsArray.put(eachItem);
                        }
                    }
                    adapter.updateList(resultsArray);
                }
            }
        });
    }

    //##################### Start Acess Camera ##################//

    private void setUpSelfAttendance() {

        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        mImgCheck = (AppCompatImageView) findViewById(R.id.circle_check);
        in_time_label = (TextView) findViewById(R.id.in_time_label);
        out_time_label = (TextView) findViewById(R.id.out_time_label);
        filterIcon = (ImageView) findViewById(R.id.filter);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        userImage = (ImageView) findViewById(R.id.user_image);
        inTimeValue = (TextView) findViewById(R.id.intime);
        outTimeValue = (TextView) findViewById(R.id.outtime);

        relativePunchLayout = (RelativeLayout) findViewById(R.id.relative_punch);

        // For client "268" only one time is shown, relabelled as the punched time, which matches
        // the single-time handling in uploadImages.
        if (getClient_id().equalsIgnoreCase("268")) {
            out_time_label.setVisibility(View.GONE);
            in_time_label.setText("Punched Time");
            outTimeValue.setVisibility(View.GONE);
        }

        findViewById(R.id.bottombar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AttendanceActivity.this, AttendanceHistory.class));
            }
        });

        // The photo is requested as soon as the layout is built; CAMERA_FACING 0 here versus 1 for
        // supervisor punches, and the result returns under request code 100.
        Intent intent = new Intent(this, CaptureImageActivity.class);
        intent.putExtra("CAMERA_FACING", 0);
        intent.putExtra("crop", false);
        intent.putExtra("flip_image", true);
        startActivityForResult(intent, 100);
    }

    private void checkLocationSettings() {
        // Uses the request built in onCreate; success is only logged, while a resolvable failure
        // opens the settings dialog under request code 300.
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(tag, "All location settings are satisfied.");
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The cast assumes the failure is an ApiException, which is what the
                        // settings client reports.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(tag, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(AttendanceActivity.this, 300);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(tag, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(tag, errorMessage);
                                Toast.makeText(AttendanceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The OK branch and the cancel branch below are checked independently; data may be null
        // for a cancel.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // CaptureImageActivity must return a non-null "file_path", because new File(null)
                // throws NullPointerException.
                imageFile = new File(data.getStringExtra("file_path"));
                // No connectivity stores the punch for later sync; otherwise the punch goes online
                // at once with the captured file as is.
                if (!checkInternet()) {
                    saveOfflineData();
                } else {
                    sendData();
                }
            } else if (requestCode == 200) {
                // A result with code 200 carries the chosen employee's id and name and then opens
                // the camera exactly as a list tap does.
                employeeId = data.getStringExtra("id");
                employee_name = data.getStringExtra("name");

                Intent intent = new Intent(this, CaptureImageActivity.class);
                intent.putExtra("CAMERA_FACING", 1);
                intent.putExtra("crop", false);
                intent.putExtra("flip_image", true);
                startActivityForResult(intent, 100);
            } else if (requestCode == REQ_CODE_DIALOG_SETTING) {
                startService();
            }
        }

        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case REQ_CODE_DIALOG_SETTING:
                    // Declining to turn on location ends this activity and those below it in the
                    // task.
                    finishAffinity();
                    break;
                case 100:
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                    break;

                case 200:
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    //##################### End Acess Camera ##################//


    private void capturePhoto() {
        // A second tap before onPicture runs is ignored.
        if (mCapturingPicture) return;
        mCapturingPicture = true;
        mCaptureTime = System.currentTimeMillis();
        mCaptureNativeSize = camera.getPictureSize();
        // Takes a snapshot of the preview; the bytes come back through onPictureTaken into
        // onPicture.
        camera.captureSnapshot();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is disconnected only if it exists and is connected, since it is created only
        // after the permission is granted.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        if (camera != null) {
            camera.destroy();
        }
        stopService(LocationInstance.getServiceIntent(this));
        // Paired with the unconditional registration in onCreate.
        unregisterReceiver(myReceiver);

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Volley delivers no callback for a cancelled request, so the listeners of getListFast
            // and uploadImages do not run after this point.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Raw AsyncTask: doInBackground gets the File array passed to execute and onPostExecute gets
     * the returned File.
     */
    class ImageCompressedAsyncTask extends AsyncTask {
        ImageCompressedAsyncTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return compressImage((File[]) params);
        }

        @Override
        protected void onPostExecute(Object file) {
            onImageCompressed((File) file);
        }

        protected File compressImage(File... files) {
            // Reads the photo through decodeAndResizeFile before the same path is opened for
            // writing below, so the decode finishes before the file is truncated.
            Bitmap bitmap = decodeAndResizeFile(files[0]);
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(files[0]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Quality 100 is the highest JPEG setting, so any size reduction comes from the bitmap
            // returned by decodeAndResizeFile.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // flush the buffered data to the file
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returns the same File, now overwritten, so imageFile keeps the path that onPicture
            // chose.
            return files[0];
        }

        protected void onImageCompressed(File file) {
            super.onPostExecute(file);
            // Setting imageFile here is what lets uploadImages and sendImage find the compressed
            // file.
            imageFile = file;
            sendData();
        }
    }

    public void sendData() {
        // Without fine or coarse location permission the punch is dropped silently: no request, no
        // message.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();

        // Device id order: a real Build.SERIAL first, then the telephony id, then
        // Build.FINGERPRINT, then a fixed string of zeros; for example, SERIAL "unknown" with a
        // null telephony id gives the fingerprint.
        if (Build.SERIAL != null && !Build.UNKNOWN.equalsIgnoreCase(Build.SERIAL) && !"Android".equalsIgnoreCase(Build.SERIAL) && !TextUtils.isEmpty(Build.SERIAL)) {
            deviceId = Build.SERIAL;
        } else if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            if (Build.FINGERPRINT != null && !TextUtils.isEmpty(Build.FINGERPRINT)){
                deviceId = Build.FINGERPRINT;
            } else {
                deviceId = "00000000000";
            }
        }

        uploadImages();
    }

    public void uploadImages() {
        final String attendancetype_generated = "attendance_img_";
        // For employee 42 at epoch millis 1234 this gives "attendance_img_", the date,
        // "_42_1234.jpg"; the same string goes to the server and into the row that sendImage
        // stores.
        final String generated_file_name =
                attendancetype_generated + fileDateFormat.format(calendar.getTime()) +
                        "_" +
                        (attendanceType.equalsIgnoreCase("supervisor") ? employeeId : getEmployee_id()) +
                        "_" +
                        System.currentTimeMillis() +
                        ".jpg" ;

        // Every response branch and the error listener cancel this dialog.
        showProgressDialog("Please wait...Punching attendance");

        String url = mainUrl + "/app/api.php?s=hrm_attend_punch";


        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                JSONObject jresults;
                try {
                    jresults = new JSONObject(response);
                    String res_code = jresults.getString("res_code");
                    String res_msg = jresults.getString("res_msg");
                    // Codes other than "0", "1" and "3" only close the dialog.
                    switch (res_code) {
                        case "0":
                            Toast.makeText(AttendanceActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;

                        case "1":
                            Toast.makeText(AttendanceActivity.this, "Punched Successfully", Toast.LENGTH_SHORT).show();

                            if (attendanceType.equalsIgnoreCase("self") && mImgCheck != null) {
                                // The check animation starts 500 ms after success and works with
                                // both platform and compat animated drawables.
                                disposable = Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        mImgCheck.setImageResource(R.drawable.toggle_unchecked_checked);
                                        if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawable) {
                                            ((AnimatedVectorDrawable) mImgCheck.getDrawable()).start();
                                        } else if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                                            ((AnimatedVectorDrawableCompat) mImgCheck.getDrawable()).start();
                                        }
                                    }
                                });
                            }

                            SharedPreferences.Editor editor = getSharedPreferences().edit();
                            String intime = "";
                            String outtime = "";
                            // getString throws if "punch_app_id", "intime" or "outtime" is
                            // missing, and the catch then skips the rest, sendImage included.
                            String punchAppId = jresults.getString("punch_app_id");

                            if (!TextUtils.isEmpty(jresults.getString("intime")) && !"null".equalsIgnoreCase(jresults.getString("intime"))) {
                                // Only the part after the first space is kept, so a date followed
                                // by "09:15:00" gives "09:15:00"; a value with no space gives "".
                                intime = jresults.getString("intime").split(" ").length > 1 ? jresults.getString("intime").split(" ")[1] : "";
                            }
                            if (!TextUtils.isEmpty(jresults.getString("outtime")) && !"null".equalsIgnoreCase(jresults.getString("outtime"))) {
                                outtime = jresults.getString("outtime").split(" ").length > 1 ? jresults.getString("outtime").split(" ")[1] : "";
                            }
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
                            // punch_date is the device's date, but it is saved only by the commit
                            // inside the self branch, so supervisor punches save nothing.
                            editor.putString("punch_date", simpleDateFormat.format(calendar.getTime()));

                            if (attendanceType.equalsIgnoreCase("self")) {
                                if (getClient_id().equalsIgnoreCase("268")) {
                                    // For client "268" an empty or zero in-time leaves the earlier
                                    // stored and shown values untouched; other clients get "N.A."
                                    // in preferences and the not-punched text on screen.
                                    if (!TextUtils.isEmpty(intime) && !"null".equalsIgnoreCase(intime) && !"00:00".equalsIgnoreCase(intime) && !"00:00:00".equalsIgnoreCase(intime)) {
                                        editor.putString("intime", GeneralUtility.convertTo12Hour(intime));
                                        inTimeValue.setText(GeneralUtility.convertTo12Hour(intime));
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(intime) && !"null".equalsIgnoreCase(intime) && !"00:00".equalsIgnoreCase(intime) && !"00:00:00".equalsIgnoreCase(intime)) {
                                        editor.putString("intime", GeneralUtility.convertTo12Hour(intime));
                                        inTimeValue.setText(GeneralUtility.convertTo12Hour(intime));
                                    } else {
                                        editor.putString("intime", "N.A.");
                                        inTimeValue.setText(getString(R.string.not_punched));
                                    }
                                    if (!TextUtils.isEmpty(outtime) && !"null".equalsIgnoreCase(outtime) && !"00:00".equalsIgnoreCase(outtime) && !"00:00:00".equalsIgnoreCase(outtime)) {
                                        editor.putString("outtime", GeneralUtility.convertTo12Hour(outtime));
                                        outTimeValue.setText(GeneralUtility.convertTo12Hour(outtime));
                                    } else {
                                        editor.putString("outtime", "N.A.");
                                        outTimeValue.setText(getString(R.string.not_punched));
                                    }
                                }
                                // commit writes synchronously, so the values are stored before the
                                // image row is queued below.
                                editor.commit();
                            }

                            // Self punches with the in-screen camera show no photo; supervisor
                            // punches show a 64x64 thumbnail.
                            if (imageFile != null && attendanceType.equalsIgnoreCase("self") && !isHiddenCamera) {
                                Picasso.with(AttendanceActivity.this).load(imageFile).into(userImage);
                            } else if (imageFile != null && attendanceType.equalsIgnoreCase("supervisor")) {
                                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), 64, 64);
                                userImage.setImageBitmap(ThumbImage);
                            }

                            // A missing "attendance_id" becomes "0"; the flag "0" makes sendImage
                            // queue only the ImagesAttendanceSync worker after the text sync.
                            sendImage(punchAppId, jresults.has("attendance_id") ? jresults.getString("attendance_id") : "0", "0",generated_file_name);

                            if (attendanceType.equalsIgnoreCase("supervisor")) {
                                // Only emptiness is checked here, so a zero time such as "00:00"
                                // is still converted and shown.
                                if (!TextUtils.isEmpty(intime)) {
                                    inTimeValue.setText("In:" + GeneralUtility.convertTo12Hour(intime));
                                } else {
                                    inTimeValue.setText("In:N.A.");
                                }

                                if (!TextUtils.isEmpty(outtime)) {
                                    outTimeValue.setText("Out:" + GeneralUtility.convertTo12Hour(outtime));
                                } else {
                                    outTimeValue.setText("Out:N.A.");
                                }

                                if (notice != null) {
                                    // Reveals the result panel and names the employee who was just
                                    // punched.
                                    if (notice.getVisibility() == View.GONE | notice.getVisibility() == View.INVISIBLE) {
                                        notice.setVisibility(View.VISIBLE);
                                    }
                                    emp_name.setText(employee_name);
                                }
                            }
                            break;

                        case "3":
                            Toast.makeText(AttendanceActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            //notify user for session expiry
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            // The session-expired broadcast goes out before EnterCpin opens; this
                            // activity stays on the back stack.
                            sendBroadcast(intent);

                            Intent intent1 = new Intent(AttendanceActivity.this, EnterCpin.class);
                            startActivity(intent1);
                            break;
                    }

                } catch (JSONException e) {
                    Timber.e(e);
                    Crashlytics.logException(e);
                    // The dialog is already cancelled at the top of onResponse; calling cancel
                    // again does no harm.
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog and log; unlike the offline path, nothing
                // is stored locally.
                cancelProgressDialog();
                Timber.e(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the location and device values are
                // the ones current at send time.
                Map<String, String> params = new HashMap<>();
                params.put("address", address != null ? address : "");
                params.put("longitude", String.valueOf(longitude));
                params.put("latitude", String.valueOf(latitude));
                params.put("deviceid", deviceId);
                params.put("user_id", userId);
                params.put("token", token);
                params.put("main_url", mainUrl);
                params.put("genrated_file_name", generated_file_name);

                // employee_user_id is sent only in supervisor mode with a chosen employee; self
                // punches are identified by user_id alone.
                if (attendanceType.equalsIgnoreCase("supervisor") && employeeId != null) {
                    params.put("employee_user_id", employeeId);
                }

                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest1.setTag(tag);
        // 30 s timeout with one retry: in Volley's DefaultRetryPolicy the timeout grows by itself
        // times 1.0, so the second attempt waits 60 s.
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest1);
    }

    private void saveOfflineData() {
        deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();

        // Same device id order as in sendData.
        if (Build.SERIAL != null && !Build.UNKNOWN.equalsIgnoreCase(Build.SERIAL) && !"Android".equalsIgnoreCase(Build.SERIAL) && !TextUtils.isEmpty(Build.SERIAL)) {
            deviceId = Build.SERIAL;
        } else if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            if (Build.FINGERPRINT != null && !TextUtils.isEmpty(Build.FINGERPRINT)){
                deviceId = Build.FINGERPRINT;
            } else {
                deviceId = "00000000000";
            }
        }

        SelfAttendanceOfflineEntry selfAttendanceOfflineEntry = new SelfAttendanceOfflineEntry();
        // Unlike sendImage's row, this one has no generated name, punch_app_id or attendance_id,
        // because the server has not seen this punch yet.
        selfAttendanceOfflineEntry.setAddress(address != null ? address : "");
        selfAttendanceOfflineEntry.setLongitude(this.longitude);
        selfAttendanceOfflineEntry.setLatitude(this.latitude);
        selfAttendanceOfflineEntry.setDeviceid(deviceId);
        selfAttendanceOfflineEntry.setUser_id(userId);
        selfAttendanceOfflineEntry.setMain_url(mainUrl);

        if (attendanceType.equalsIgnoreCase("supervisor") && employeeId != null) {
            selfAttendanceOfflineEntry.setEmployee_id(employeeId);
            if (imageFile != null && attendanceType.equalsIgnoreCase("supervisor")) {
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageFile.getAbsolutePath()), 64, 64);
                userImage.setImageBitmap(ThumbImage);
                // 12-hour time with AM/PM marker, shown only to the supervisor as a local record
                // of the punch.
                inTimeValue.setText("Punched time:" + getUi_date_format("yyyy-MM-dd hh:mm:ss a").format(new Date()));
            }
        }

        selfAttendanceOfflineEntry.setApi_url(mainUrl + "/app/offline_hrm_attend_punch.php");
        // An empty path is stored when no photo exists.
        selfAttendanceOfflineEntry.setImage_path(imageFile != null ? imageFile.getAbsolutePath() : "");
        // getUi_date_format gives minute precision, for example "2:05 pm" is stored as "14:05"
        // after the date.
        selfAttendanceOfflineEntry.setDate_time(getUi_date_format("yyyy-MM-dd HH:mm").format(new Date()));
        OfflineEntries.getAppDatabase(getApplicationContext()).selfAttendanceDao().insertSingleItem(selfAttendanceOfflineEntry);

        if (attendanceType.equalsIgnoreCase("supervisor")) {
            if (notice != null) {
                if (notice.getVisibility() == View.GONE | notice.getVisibility() == View.INVISIBLE) {
                    notice.setVisibility(View.VISIBLE);
                }
                emp_name.setText(employee_name);
            }
        }

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // text worker manager
        OneTimeWorkRequest textAttendanceSync = new OneTimeWorkRequest.Builder(TextAttendanceSync.class).addTag("offlineAttendace").setConstraints(constraints).build();
        // image worker manager
        OneTimeWorkRequest imagesAttendanceSync = new OneTimeWorkRequest.Builder(ImagesAttendanceSync.class).addTag("offlineAttendaceImages").setInitialDelay(1, TimeUnit.SECONDS).setConstraints(constraints).build();

        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // REPLACE cancels any unfinished work under "offlineAttendace" and starts this chain in
        // its place.
        workManager.beginUniqueWork("offlineAttendace", ExistingWorkPolicy.REPLACE, textAttendanceSync).then(imagesAttendanceSync).enqueue();

        Toast.makeText(this, "Attendance punched. Syncing data", Toast.LENGTH_SHORT).show();
    }

    private void sendImage(String punchAppId, String attendanceId, String back_blase_enabled,String generated_file_name) {
        // Same device id order as in sendData.
        deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        if (Build.SERIAL != null && !Build.UNKNOWN.equalsIgnoreCase(Build.SERIAL) && !"Android".equalsIgnoreCase(Build.SERIAL) && !TextUtils.isEmpty(Build.SERIAL)) {
            deviceId = Build.SERIAL;
        } else if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            if (Build.FINGERPRINT != null && !TextUtils.isEmpty(Build.FINGERPRINT)){
                deviceId = Build.FINGERPRINT;
            } else {
                deviceId = "00000000000";
            }
        }

        SelfAttendanceOfflineEntry selfAttendanceOfflineEntry = new SelfAttendanceOfflineEntry();
        selfAttendanceOfflineEntry.setAddress(address != null ? address : "");
        selfAttendanceOfflineEntry.setLongitude(this.longitude);
        selfAttendanceOfflineEntry.setLatitude(this.latitude);
        selfAttendanceOfflineEntry.setDeviceid(deviceId);
        selfAttendanceOfflineEntry.setUser_id(userId);
        selfAttendanceOfflineEntry.setMain_url(mainUrl);
        // The generated name, punch_app_id and attendance_id tie this row to the punch the server
        // just accepted.
        selfAttendanceOfflineEntry.setGenerated_image_name(generated_file_name);
        selfAttendanceOfflineEntry.setPunch_app_id(punchAppId);
        selfAttendanceOfflineEntry.setAttendance_id(attendanceId);
        if (attendanceType.equalsIgnoreCase("supervisor") && employeeId != null) {
            selfAttendanceOfflineEntry.setEmployee_id(employeeId);
        }
        // The flag is stored in the row and also chooses which image workers are chained below.
        selfAttendanceOfflineEntry.setBack_blaze_setting(back_blase_enabled);
        selfAttendanceOfflineEntry.setImage_path(imageFile != null ? imageFile.getAbsolutePath() : "");
        selfAttendanceOfflineEntry.setApi_url(mainUrl + "/app/offline_hrm_attend_punch.php");
        selfAttendanceOfflineEntry.setDate_time(getUi_date_format("yyyy-MM-dd HH:mm").format(new Date()));

        OfflineEntries.getAppDatabase(getApplicationContext()).selfAttendanceDao().insertSingleItem(selfAttendanceOfflineEntry);

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // text worker manager
        OneTimeWorkRequest tex_attendanceSync = new OneTimeWorkRequest.Builder(TextAttendanceSync.class).setConstraints(constraints).build();
        // image worker manager
        OneTimeWorkRequest images_attendanceSync = new OneTimeWorkRequest.Builder(ImagesAttendanceSync.class).setInitialDelay(2, TimeUnit.SECONDS).setConstraints(constraints).build();
        // image worker manager
        OneTimeWorkRequest images_attendanceSync_blase = new OneTimeWorkRequest.Builder(ImagesAttendanceSyncBackBlaze.class).setInitialDelay(2, TimeUnit.SECONDS).setConstraints(constraints).build();

        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // APPEND queues after any existing "offlineAttendace" chain instead of replacing it, so
        // punches made one after another keep their order. pruneWork first drops finished work,
        // a chain that failed or was cancelled included, so this one then starts a chain of its
        // own instead of failing behind it.
        workManager.pruneWork();
        WorkContinuation workContinuation = workManager.beginUniqueWork("offlineAttendace", ExistingWorkPolicy.APPEND , tex_attendanceSync );
        // "0" runs the text sync, then ImagesAttendanceSync; "1" runs the text sync, then
        // images_attendanceSync_blase; "2" runs both image workers in that order; any other value
        // stores the row but enqueues no work.
        if(back_blase_enabled.equalsIgnoreCase("0")){
            workContinuation.then(images_attendanceSync).enqueue();
        }else if (back_blase_enabled.equalsIgnoreCase("1")){
            workContinuation.then(images_attendanceSync_blase).enqueue();
        }else if (back_blase_enabled.equalsIgnoreCase("2")){
            workContinuation.then(images_attendanceSync).then(images_attendanceSync_blase).enqueue();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation to the transition that follows super.onBackPressed.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "Location" must be present: a null value would throw at the equalsIgnoreCase below.
            String word = intent.getStringExtra("Location");
            String type = intent.getStringExtra("type");
            String provider = intent.getStringExtra("provider");
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // Any broadcast, mock or real, ends the waiting dialog.
                mProgressDialog.cancel();
            }

            if (word.equalsIgnoreCase("MOCK")) {
                // A mock location leaves the activity without a layout, so no punch is possible in
                // this session.
                Snackbar.make(findViewById(android.R.id.content), "We have detected a Mock location activity. Please disable / Uninstall it and then restart your device to continue", Snackbar.LENGTH_INDEFINITE).show();

            } else if (word.equalsIgnoreCase("GET")) {
                latitude = intent.getStringExtra("latitude");
                longitude = intent.getStringExtra("longitude");

                // parseDouble throws if either extra is missing or not numeric; the
                // reverse-geocoded address is refreshed on every fix.
                address = getCompleteAddressString(Double.parseDouble(latitude), Double.parseDouble(longitude));
                if (!locationHandled) {
                    locationHandled = true;

                    // onCreate guarantees a non-null value, but any value other than the two cases
                    // leaves the screen without a layout.
                    switch (attendanceType) {
                        case "supervisor":
                            setContentView(R.layout.activity_attendance_supervisor);
                            setUpSuperVisorAttendance();
                            break;
                        case "self":
                            if (!isHiddenCamera) {
                                setContentView(R.layout.activity_attendance_self);
                                setUpSelfAttendance();
                            } else {
                                setContentView(R.layout.activity_attendance_self_hidden_camera);
                                setUpEntergySelfAttendance();
                            }
                            break;
                    }
                }

            }
        }
    }

    public static boolean isMockLocationOn(Location location, Context context) {
        // On API 18 and above the location's own mock flag decides; older versions read the
        // ALLOW_MOCK_LOCATION secure setting.
        boolean isMock = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMock = location.isFromMockProvider();
        } else {
            String mockSetting = "0";
            try {
                mockSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any setting other than "0" counts as mock; if reading the setting throws, the
            // default "0" means not mock.
            isMock = !mockSetting.equals("0");
        }
        return isMock;

    }
}
