/*
 * Shows the launch screen with the app version, then routes the user: to language selection when
 * no language code is stored, otherwise onward to EnterCpin. When a server URL is stored in shared
 * preferences, it first POSTs the installed version code to the server's update endpoint and
 * forwards the raw response to EnterCpin; without a URL it waits two seconds on a background
 * thread instead. Network failures go through snackBarRetry, which allows one retry prompt before
 * offering the offline screen. onPause interrupts the delay thread and onStop cancels requests
 * tagged with activityTag, so leaving the screen stops both routes from navigating.
 */
package com.melrarix.concorderp.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashScreen extends CommonBaseActivity {

    /**
     * Failure counter that starts at 1; snackBarRetry increments it before testing, so the first
     * failure (value 2) shows the retry prompt and the second (value 3) switches to the offline
     * prompt.
     */
    int retryCount = 1;
    ProgressBar progressBar;
    TextView versionText, statusText;
    RelativeLayout relativeLayout;
    /**
     * activityTag is the simple class name, set as the Volley request tag in getUpdataData and
     * passed to cancelAll in onStop.
     */
    String deviceInfo = "",  activityTag = getClass().getSimpleName(), mainUrl;
    /**
     * Optional follow-up destination and its parameters, read from the launching intent; both are
     * handed to EnterCpin only when next_activity is non-null.
     */
    private String params;
    private String next_activity;

    private PackageInfo packageInfo;
    private Snackbar snackbarRetry;
    private int version_code;
    /**
     * Background thread that delays the move to EnterCpin when no server URL is stored; kept in a
     * field so onPause can interrupt it.
     */
    private Thread delayThread;

    private final int CHOOSE_LANGUAGE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        boolean has = getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_RTT);
        System.out.println("Device has rtt: " + has);
        versionText = (TextView) findViewById(R.id.textView3);
        statusText = (TextView) findViewById(R.id.textView5);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        // An empty default means no server is configured, and goForward then takes the delayed
        // route instead of the update request.
        mainUrl = getSharedPreferences().getString("main_url", "");


        if (getIntent().hasExtra("next_activity")) {

            next_activity = getIntent().getStringExtra("next_activity");
            params = getIntent().getStringExtra("params");

        }


        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionCode is the integer sent as the version parameter of the update request; if
            // the package lookup fails it stays 0 and the version label keeps its layout text.
            version_code = packageInfo.versionCode;
            versionText.setText(String.format("Ver.:%s", packageInfo.versionName));
            ((MyApplicationClass) getApplication()).setVersion_name(packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This check runs on every resume, so returning from ChooseLanguageActivity re-reads the
        // stored language and continues once it is set; while it stays empty, each resume opens
        // the chooser again.
        String requestLang = getSharedPreferences().getString("language_code", "");
        if (TextUtils.isEmpty(requestLang)) {
            startActivity(new Intent(SplashScreen.this, ChooseLanguageActivity.class));
        } else {
            goForward();
        }
    }

    /**
     * Exit closes every activity in the task through finishAffinity; OK wipes local state and
     * relaunches the splash screen.
     */
    public void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.alertfor_logged_out_all, null, false);
        builder.setView(dialogView);

        TextView exitbutton = (TextView) dialogView.findViewById(R.id.exit);
        TextView okbutton = (TextView) dialogView.findViewById(R.id.okbutton);


        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCancelable(true);

        exitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });

        okbutton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {


                // OK deletes the cached company logo and clears all shared preferences read
                // through getSharedPreferences, including main_url and language_code, so the
                // relaunched splash screen starts as on a fresh install; commit writes
                // synchronously, so the values are cleared before the restart fires.
                final File imgFile = new File(getCacheDir(), "company_logo.png");
                if (imgFile.exists()) {
                    imgFile.delete();
                }

                getSharedPreferences().edit().clear().commit();

                // schedule a restart of the splash screen shortly after clearing the data
                Intent mStartActivity = new Intent(SplashScreen.this, SplashScreen.class);
                // CLEAR_TASK together with NEW_TASK removes the existing activities when the
                // relaunch starts, and FLAG_ONE_SHOT lets the pending intent fire only once.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT
                );
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // RTC does not wake a sleeping device; the alarm is due about 100 ms after the
                // current wall-clock time.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            }
        });

        if (mAlertDialog != null) {
            mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mAlertDialog.show();

    }


    /**
     * Requests update data when a server URL is stored, otherwise opens EnterCpin after a short delay.
     */
    private void goForward() {

        if (mainUrl != null && !TextUtils.isEmpty(mainUrl)) {
            getUpdataData();
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt from onPause during this sleep raises InterruptedException,
                        // which is caught below, so navigation is skipped; the isInterrupted check
                        // covers an interrupt that arrives just after the sleep ends.
                        Thread.sleep(2000);
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        Intent intent = new Intent(SplashScreen.this, EnterCpin.class);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            delayThread = thread;
            thread.start();
        }
    }

    /**
     * api to get Update version data
     */
    private void getUpdataData() {
        if (checkInternet()) {

            // The endpoint path is appended directly to the stored base URL.
            String mReqUrl = mainUrl + "/app/update_info_pace.php";
            StringRequest sReq = new StringRequest(Request.Method.POST, mReqUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Every successful response leads to EnterCpin whatever its content;
                            // the raw body travels as update_response for that screen to
                            // interpret.
                            Intent intent = new Intent(SplashScreen.this, EnterCpin.class);
                            if (next_activity != null) {
                                intent.putExtra("next_activity", next_activity);
                                intent.putExtra("params", params);
                            }

                            intent.putExtra("update_response", response);
                            intent.putExtra("device_info", deviceInfo);
                            startActivity(intent);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the spinner is hidden and the failure is
                    // counted in snackBarRetry.
                    progressBar.setVisibility(View.GONE);
                    snackBarRetry();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Sends the installed versionCode as a string, for example 42 becomes "42";
                    // the map passes through GeneralUtility.filterParams before it is sent.
                    params.put("version", "" + version_code);
                    return GeneralUtility.filterParams(params);
                }
            };

            sReq.setTag(activityTag);
            // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
            // multiplier.
            sReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplicationClass.getInstance().getRequestQueue().add(sReq);

        } else {
            // A missing connection counts as a failure, just like an error response.
            snackBarRetry();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delayThread != null) {
            delayThread.interrupt();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag drops the pending update request, so its listener cannot start
        // EnterCpin after the screen has stopped.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityTag);
        }
    }

    public void snackBarRetry() {

        retryCount++;
        if (retryCount > 2) {
            if (snackbarRetry != null && snackbarRetry.isShown()) {
                snackbarRetry.dismiss();
            }
            snackBarOffline();
            return;
        }

        // The retry snackbar is created once and reused, so later calls only show it again.
        if (snackbarRetry == null) {

            // Indefinite length keeps the prompt up until the user taps Try Again, which re-runs
            // getUpdataData through RetryListener.
            snackbarRetry = Snackbar
                    .make(relativeLayout, R.string.an_error_occured_please_try, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Try Again", new RetryListener());

            snackbarRetry.setActionTextColor(Color.RED);
            View sbView = snackbarRetry.getView();
            sbView.setBackgroundColor(Color.DKGRAY);

            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
        }

        snackbarRetry.show();
    }

    public void snackBarOffline() {

        // A new snackbar is built on every call; its Offline action opens OfflineItemsActivity and
        // finishes this screen.
        Snackbar snackbarRetry = Snackbar
                .make(relativeLayout, R.string.an_error_occured_please_try, Snackbar.LENGTH_INDEFINITE)
                .setAction("Offline", new OfflineAccessListener());

        snackbarRetry.setActionTextColor(Color.RED);
        View sbView = snackbarRetry.getView();
        sbView.setBackgroundColor(Color.DKGRAY);

        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarRetry.show();
    }

    public class RetryListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            getUpdataData();
        }
    }

    public class OfflineAccessListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(SplashScreen.this, OfflineItemsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sticky subscription on the main thread: a String event posted before this subscriber
     * registers is still delivered and shown as a toast.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
