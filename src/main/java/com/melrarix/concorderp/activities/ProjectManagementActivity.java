/*
 * Shows a project-management menu whose tiles open the running-bill list, DPR entry, or a dynamic
 * list aimed at the pending-project endpoint, and shows a badge with the pending running-bill
 * count fetched from the server. Each onResume reloads the base URL and user id from private
 * preferences and then POSTs a count request; swipe-to-refresh and the error snackbar's retry send
 * the same request again. The reply's res_code chooses between showing rowscnt, toasting the
 * message, or ending the session. Requests carry the class name as their tag so that onStop can
 * cancel them by that tag.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectManagementActivity extends CommonBaseActivity   implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener{
    TextView runingCountBill,countIndent;
    MaterialRippleLayout runingBillLayout,subContractorBillLayout,workOrderLayout,addDprLayout,projectCompletionReportLayout,backIconLayout;
    SwipeRefreshLayout swipeRefresh;
    SharedPreferences sharedPrefs;
    /**
     * Holds the last rowscnt string from a res_code "1" reply; it is only written and copied into
     * the badge.
     */
    String rowCount;
    String mainUrl,token;
    String userId;
    /**
     * Doubles as the Volley request tag and as the source name in JSON error reports, so setTag
     * and cancelAll in onStop must use this same value.
     */
    String className = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_management);

        // Any ACTION_SESSION_EXPIRED broadcast closes this screen, including the one this class
        // sends itself on res_code "3"; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        },intentFilter);
        runingCountBill=(TextView)findViewById(R.id.runingcountbill);
        countIndent=(TextView)findViewById(R.id.countindent);
        backIconLayout=(MaterialRippleLayout)findViewById(R.id.backicon);
        runingBillLayout=(MaterialRippleLayout)findViewById(R.id.runing_bill_linear);
        addDprLayout=(MaterialRippleLayout)findViewById(R.id.adddpr);
        subContractorBillLayout=(MaterialRippleLayout)findViewById(R.id.sub_contactorbill_linear);
        workOrderLayout=(MaterialRippleLayout)findViewById(R.id.workorder_linear);
        projectCompletionReportLayout=(MaterialRippleLayout)findViewById(R.id.project_completion_report);
        swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        runingBillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProjectManagementActivity.this,RuningBills.class);
                startActivity(intent);
            }
        });

        projectCompletionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProjectManagementActivity.this,DynamicListActivity.class);
                // sharedPrefs is assigned in onResume, which always runs before a tile can be
                // clicked, so the editor is not built on a null field here.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // The value is written with commit() before startActivity, so it is saved before
                // the next screen starts.
                editor.putString("dynamic_pag_url", "app/api.php?s=prj_project_pend");
                editor.commit();
                startActivity(intent);
            }
        });
        subContractorBillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        workOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        backIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        addDprLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ProjectManagementActivity.this,AddDprActivity.class);
                startActivity(intent);
            }
        });
        // These values are provisional: onResume runs after onCreate and replaces mainUrl and
        // userId with preference values, and getParams rereads the token, so the request never
        // sends the values fetched here.
        token = ((MyApplicationClass) getApplication()).getToken();
        userId = ((MyApplicationClass) getApplication()).getUser_id();
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
    }

    private void  getCountingRuning()
    {
        // getcnt=1 is appended to the endpoint path; the reply is expected as JSON with res_code,
        // res_msg and, on success, rowscnt.
        String url = mainUrl+"/app/api.php?s=prj_rabill_pend&getcnt=1";

        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();

        // Request a string response from the provided URL
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed first so that every res_code branch,
                            // including unrecognised codes that fall through, leaves no spinner
                            // behind.
                            ProjectManagementActivity.this.cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String resMsg = jsonObject.getString("res_msg");
                            String rescode = jsonObject.getString("res_code");

                            // res_code is compared as a string, so a reply holding it as a number
                            // still matches after getString converts it; codes other than "1", "0"
                            // and "3" change nothing on screen.
                            if(rescode.equals("1")){

                                rowCount = jsonObject.getString("rowscnt");
                                runingCountBill.setText(rowCount);
                            }

                            else if(rescode.equals("0")){

                                Toast.makeText(ProjectManagementActivity.this, resMsg, Toast.LENGTH_SHORT).show();

                            }else if (rescode.equals("3")) {

                                Toast.makeText(ProjectManagementActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                                // The broadcast is delivered asynchronously to this activity's own
                                // receiver, which calls finish(), so the PIN screen started next
                                // is left on top once this screen closes.
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent i = new Intent(ProjectManagementActivity.this, EnterCpin.class);
                                startActivity(i);
                            }



                        } catch (JSONException e) {
                            // Sends the raw reply and the parse error to the server under
                            // className, then shows both in a toast; a reply missing res_msg or
                            // res_code also lands here.
                            sendJsonErrorToServer(className,response,e.toString());
                            ProjectManagementActivity.this.cancelProgressDialog();
                            GeneralUtility.log(e.toString());
                            Toast.makeText(ProjectManagementActivity.this, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                            GeneralUtility.log(e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProjectManagementActivity.this.cancelProgressDialog();
                // The snackbar's retry action calls this same method, building a fresh request
                // with the current field values.
                showVolleyErrorSnackBar(error,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCountingRuning();
                    }
                });
            }
        }
        )
        { @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("user_id", userId);
            // The token is read from preferences when Volley builds the body, not when the request
            // is queued, and this assignment also overwrites the token field.
            token = getSharedPreferences().getString("token", "");
            params.put("token", token);

            // filterParams receives both entries; user_id is whatever onResume loaded, so it may
            // be empty.
            return GeneralUtility.filterParams(params);
        }
        };
        // Cancel request when activity destroyed / stopped.
        stringRequest.setTag(className);
        // Sets a 30-second initial timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy( 30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancel request when activity destroyed / stopped.
        if(MyApplicationClass.getInstance().getRequestQueue()!=null){
            // Cancelling by className drops any count request still in flight, so its listeners
            // don't run after the screen is hidden.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must pair with the registerReceiver call in onCreate; unregistering a receiver that
        // was never registered would throw.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field is filled here rather than in onCreate, so it is set on every return to the
        // screen.
        this.sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs),MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        // Because the fetch runs on every resume, returning from a child screen refreshes the
        // badge.
        getCountingRuning();

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        motionEvent.getAction();
        // Returning true consumes the touch for any view this listener is attached to, so that
        // view's own touch handling is skipped.
        return true;
    }

    @Override
    public void onRefresh() {
        getCountingRuning();
        // The spinner is hidden as soon as the request is queued, not when the reply arrives, so
        // the badge can update after the indicator disappears.
        swipeRefresh.setRefreshing(false);

    }
}
