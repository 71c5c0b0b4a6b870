/*
 * Shows a purchase dashboard with three pending counts (purchase orders, indents and material
 * requests) and tiles that open the matching list screens. Each time the screen resumes it reloads
 * the server base URL and user id from preferences and fires three independent POST requests. Each
 * response hides its own progress bar, reveals its count view and writes the returned rowscnt into
 * it. A res_code of 0 shows the server message, and 3 sends the user to EnterCpin.
 * Swipe-to-refresh reruns the same three requests.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class PurchaseActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    MaterialRippleLayout poLayout,indentLayout,materialRequestLayout,backLayout;
    TextView poCountView,indentCountView,materialRequestCountView,indentApprovalView,poApprovalView;
    /**
     * Shared by all three response callbacks and overwritten by whichever answers last; each
     * callback writes it to its own view straight away, so the value only matters inside that
     * callback.
     */
    String rowCount;
    ProgressBar materialProgressBar,indentProgressBar,purchaseProgressBar;
    SharedPreferences sharedPrefs;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * requestTag is the simple class name, used to cancel tagged requests in onStop; mainUrl and
     * userId stay null until onResume fills them, so the count methods must only run after
     * onResume.
     */
    String mainUrl,userId,token,requestTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // Any screen that registered for this action finishes when a session expiry is broadcast,
        // so stacked activities close before the PIN screen takes over; getTotalPo's code-3 branch
        // sends this broadcast, which also finishes this activity.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);

        poCountView =findViewById(R.id.countpo);
        indentCountView = findViewById(R.id.countindent);
        materialRequestCountView = findViewById(R.id.countmaterialrequest);
        indentApprovalView = findViewById(R.id.indentapproval);
        poApprovalView = findViewById(R.id.poapproval);
        backLayout = findViewById(R.id.backicon);
        poLayout = findViewById(R.id.polinear);
        indentLayout = findViewById(R.id.indentlinear);
        materialProgressBar = findViewById(R.id.progressbarmaterial);
        indentProgressBar = findViewById(R.id.progressbarindent);
        purchaseProgressBar = findViewById(R.id.progressbarpurchse);
        materialRequestLayout = findViewById(R.id.materialreqlinear);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        // onRefresh below reruns the three count requests.
        swipeRefreshLayout.setOnRefreshListener(this);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //po layout clicked
        poLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseActivity.this,PurchaseOrder.class);
                startActivity(intent);
            }
        });
        //indent layout clicked
        indentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseActivity.this,IndentActivity.class);
                startActivity(intent);
            }
        });
        //material request layout clicked
        materialRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseActivity.this,MaterialRequestList.class);
                startActivity(intent);
            }
        });
    }

    //method to get total count of po waiting for approval
    private void getTotalPo(){
        // Only this method shows the dialog, and its success path never dismisses it; it is closed
        // by the indent or material-request response, by an error, or by a parse failure here.
        showProgressDialog("Please wait...Loading data");
        // The base comes from onResume; if main_url was never stored, mainUrl is empty and the URL
        // is just the path "/app/api.php?s=po_pend&getcnt=1".
        String url = mainUrl+"/app/api.php?s=po_pend&getcnt=1";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The bar is hidden before parsing, so it disappears for every
                            // res_code; a code other than 0, 1 or 3 leaves the count view visible
                            // with its previous text.
                            purchaseProgressBar.setVisibility(View.GONE);
                            poCountView.setVisibility(View.VISIBLE);
                            JSONObject jsonObject =new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");

                            if (res_code.equals("1") ) {
                                rowCount = jsonObject.getString("rowscnt");
                                poCountView.setText(rowCount);
                            } else if (res_code.equals("0")) {
                                Toast.makeText(PurchaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")){
                                Toast.makeText(PurchaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                // Broadcasting before starting EnterCpin closes every registered
                                // screen, including this one, so the PIN screen is left on top.
                                Intent myIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(myIntent);
                                Intent intent =new Intent(PurchaseActivity.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            purchaseProgressBar.setVisibility(View.GONE);
                            // The raw response goes with the exception, so a non-JSON body such as
                            // an HTML error page reaches the report and the toast.
                            GeneralUtility.sendErrorReportToServer(response,e,getApplicationContext());
                            cancelProgressDialog();
                            Toast.makeText(PurchaseActivity.this, e.toString()+ " " + response, Toast.LENGTH_SHORT).show();
                            GeneralUtility.log(e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        purchaseProgressBar.setVisibility(View.GONE);
                        GeneralUtility.showError(error,PurchaseActivity.this);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id",userId);
                // The token is read when Volley builds the request body, not when the request is
                // queued, so a token saved after queuing is still sent.
                token = getSharedPreferences().getString("token","");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };

        // Volley grows each retry's timeout by its current value times the backoff multiplier;
        // with a multiplier of 1 the first attempt waits 30000 ms and a retry waits 60000 ms.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // The tag lets onStop drop this request if the screen leaves before it answers.
        postRequest.setTag(requestTag);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // sharedPrefs is assigned here, but the three values below are read through the base
        // class's getSharedPreferences(), and the same call supplies the token in each getParams.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        // The three requests run in parallel and may complete in any order, which is why each
        // callback touches only its own views.
        getTotalPo();
        getTotalIndent();
        getTotalMatrialReq();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancelAll matches by tag, so it drops only requests tagged with requestTag; the indent
        // and material-request requests are queued without a tag.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    //method to get total count of indent waiting for approval
    private void getTotalIndent(){

    String url = mainUrl+"/app/api.php?s=indent_pend&getcnt=1";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closes the dialog that getTotalPo opened, whichever of the three
                            // responses lands first.
                            cancelProgressDialog();
                            indentProgressBar.setVisibility(View.GONE);
                            indentCountView.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            System.out.println("Res_code Alex  -- "+res_code);

                            if (res_code.equals("1")) {

                                rowCount = jsonObject.getString("rowscnt");
                                System.out.println("Count Alex  -- "+rowCount);
                                indentCountView.setText(rowCount);

                            } else if (res_code.equals("0")) {
                                Toast.makeText(PurchaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(PurchaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PurchaseActivity.this, EnterCpin.class);
                                startActivity(intent);
                                // Unlike getTotalPo, code 3 here finishes only this activity and
                                // sends no broadcast.
                                finish();
                            }
                        } catch (JSONException e) {
                            indentProgressBar.setVisibility(View.GONE);
                            GeneralUtility.sendErrorReportToServer(response,e,getApplicationContext());
                            cancelProgressDialog();
                            Toast.makeText(PurchaseActivity.this, e.toString()+ " " + response, Toast.LENGTH_SHORT).show();

                            GeneralUtility.log(e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                indentProgressBar.setVisibility(View.GONE);
                GeneralUtility.showError(error,PurchaseActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",userId);
                token = getSharedPreferences().getString("token","");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        // Queued with Volley's default retry policy and no tag.
        queue.add(stringRequest);
    }

    //method to get total count of material request waiting for approval
    private void getTotalMatrialReq(){

        String url = mainUrl+"/app/api.php?s=mat_req_pend&getcnt=1";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            materialProgressBar.setVisibility(View.GONE);
                            materialRequestCountView.setVisibility(View.VISIBLE);
                            // Also closes the getTotalPo dialog.
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                rowCount = jsonObject.getString("rowscnt");
                                materialRequestCountView.setText(rowCount);
                            } else if (res_code.equals("0")) {
                                Toast.makeText(PurchaseActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            }else if (res_code.equals("3")){
                                Toast.makeText(PurchaseActivity.this,res_msg,Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PurchaseActivity.this, EnterCpin.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            materialProgressBar.setVisibility(View.GONE);
                            GeneralUtility.sendErrorReportToServer(response,e,getApplicationContext());
                            cancelProgressDialog();
                            Toast.makeText(PurchaseActivity.this, e.toString()+ " " + response, Toast.LENGTH_SHORT).show();

                            GeneralUtility.log(e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                materialProgressBar.setVisibility(View.GONE);
                GeneralUtility.showError(error,PurchaseActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",userId);

                token = getSharedPreferences().getString("token","");
                params.put("token", token);

                return GeneralUtility.filterParams(params);
            }
        };
        queue.add(stringRequest);
    }

    @Override
    public void onRefresh() {
        getTotalPo();
        getTotalIndent();
        getTotalMatrialReq();
        // The spinner is stopped at once instead of when the responses arrive; the per-count
        // progress bars were hidden on the first load and are not shown again, so the getTotalPo
        // dialog is the only loading cue during a refresh.
        swipeRefreshLayout.setRefreshing(false);
    }
}
