/*
 * Shows a tabbed pager of leave records handed over as a JSON string extra and posts them for
 * approval when the confirm button is pressed. onCreate parses the extra into the static jsonArray
 * and wires the pager, its tabs and the back and confirm buttons. onResume reloads the base URL
 * and user id from preferences, and confirmRecords then wraps the array under "record" and sends
 * it with the token and LeaveApproval.leave_app_id. A session-expired broadcast closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LeaveConfirmActivityIndentFragmentAdapter;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveConfirmation extends CommonBaseActivity implements View.OnTouchListener {
    private static final String activityName = "LeaveConfirmation";

    TabLayout tabLayout;
    /**
     * Static, so it is shared by every instance and replaced on each onCreate; confirmRecords
     * reads it at submit time, so any change made to it after parsing is what gets sent.
     */
    public static JSONArray jsonArray;
    ViewPager viewPager;
    MaterialRippleLayout confirmButton;
    String mainUrl, userId, token;
    LeaveConfirmActivityIndentFragmentAdapter fragmentAdapter;
    SharedPreferences sharedPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave__cofirmation);
        // Any screen that broadcasts session expiry, such as LeaveDetailsActivity on res_code 3,
        // closes this screen too.
        IntentFilter iff = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                finish();
            }
        }, iff);
        try {
            // Malformed text falls back to an empty array, so pressing confirm shows the "select
            // at least one" toast instead of posting; the raw text is reported to the server.
            jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
        } catch (JSONException e) {
            jsonArray = new JSONArray();
            sendJsonErrorToServer(activityName,getIntent().getStringExtra("jsonArray"),e.toString());
            e.printStackTrace();
        }

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        confirmButton = (MaterialRippleLayout) findViewById(R.id.confirmButton);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveConfirmation.this.onBackPressed();
            }
        });

        fragmentAdapter = new LeaveConfirmActivityIndentFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRecords();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPrefs = this.getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // Reading these in onResume rather than onCreate picks up values changed while the screen
        // was in the background, before confirmRecords builds its URL.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return true;
    }


    /**
     * Posts the current records to the leave_pend_2_appr endpoint, keeping a progress dialog up
     * until the request finishes or fails.
     */
    private void confirmRecords() {
        showProgressDialog("");

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("record", jsonArray);
        } catch (JSONException e) {
            sendJsonErrorToServer(activityName,jsonObject.toString(),e.toString());
            e.printStackTrace();
        }

        // The dialog is already showing at this point, so it must be cancelled before returning; a
        // null array skips this check and is still sent.
        if(LeaveConfirmation.jsonArray != null && LeaveConfirmation.jsonArray.length() == 0){
            Toast.makeText(this,"Please select atleast one option",Toast.LENGTH_SHORT).show();
            cancelProgressDialog();
            return;
        }
        String url = mainUrl + "/app/api.php?s=leave_pend_2_appr";
        final RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not inspected; the dialog closes and the screen
                        // stays open.
                        cancelProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog closes before the snackbar shows, so the user can
                        // reach Retry; confirmRecords then opens it again.
                        cancelProgressDialog();
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelProgressDialog();
                                confirmRecords();
                            }
                        });

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                // The token is read when Volley builds the body and also stored in the field, so
                // onSaveInstanceState has it to save.
                params.put("token", token = getSharedPreferences().getString("token", ""));
                params.put("user_id", userId == null ? "":userId);
                params.put("detail_records", jsonObject.toString());
                // Taken from a static field on LeaveApproval, so that screen must have set it
                // before this request is built.
                params.put("leave_app_id", LeaveApproval.leave_app_id);

                return GeneralUtility.filterParams(params);
            }

        };
        // 20 * 1500 gives a 30000 ms timeout for each attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userid", userId);
        outState.putString("token", token);
        outState.putString("mainurl",mainUrl);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored values go to the application object, not to this activity's fields; onResume
        // reloads those from preferences anyway.
        super.onRestoreInstanceState(savedInstanceState);
        ((MyApplicationClass) getApplication()).setToken(savedInstanceState.getString("token"));
        ((MyApplicationClass) getApplication()).setUser_id(savedInstanceState.getString("userid"));
        ((MyApplicationClass) getApplication()).setMain_url(savedInstanceState.getString("mainurl"));
    }
}
