/*
 * Shows the records passed in as a JSON array in a tabbed pager and confirms them for approval.
 * Confirmation is a two-step flow. The confirm button opens a multi-select employee picker, and
 * the picked "employee_id" string that comes back in onActivityResult is then posted with the
 * records to the indent approval API. The response follows the res_code protocol: "1" success, "0"
 * message, "3" session expired.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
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
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.PaymentConfirmActivityIndentFragmentAdapter;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndentConfirmActivity extends CommonBaseActivity implements View.OnTouchListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    SharedPreferences prefs13;
    String mainUrl, token, userId;
    /**
     * Identifies the picker's result; onActivityResult's parameter of the same name shadows it,
     * hence this.requestCode there.
     */
    final int requestCode = 100;
    int pageNumber = 1;
    PaymentConfirmActivityIndentFragmentAdapter fragmentAdapter;
    String activityTag = getClass().getSimpleName();
    /**
     * Static, so it is held on the class rather than the instance and is replaced on every
     * onCreate; confirmRecords sends its current contents.
     */
    public static JSONArray jsonArray;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_requisition_confirm);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        try {
            jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
        } catch (JSONException e) {
            // Falling back to an empty array means confirmRecords later stops with "Nothing
            // selected" instead of posting.
            jsonArray = new JSONArray();
            sendJsonErrorToServer(activityTag, getIntent().getStringExtra("jsonArray"), e.toString());
            e.printStackTrace();
        }

        findViewById(R.id.backicon).setOnClickListener(v -> onBackPressed());
        fragmentAdapter = new PaymentConfirmActivityIndentFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Initial values only; onResume re-reads mainUrl and userId from preferences before any
        // confirm can happen.
        mainUrl = ((MyApplicationClass) this.getApplication()).getMain_url(); //getting global data
        token = getSharedPreferences().getString("token", "");
        userId = ((MyApplicationClass) this.getApplication()).getUser_id();

        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        // The button sends nothing itself; it only starts the picker, which calls the advice-by
        // API with these params.
        findViewById(R.id.confirmButton).setOnClickListener(v -> {
            Map<String, String> params1 = new HashMap<>();
            params1.put("user_id", userId == null ? "" : userId);
            token = getSharedPreferences().getString("token", "");
            params1.put("token", token);
            Intent intent1 = new Intent(IndentConfirmActivity.this, CommonSelectedList.class);
            intent1.putExtra("api", mainUrl + "/app/api.php?s=spt_get_advice_by");
            // Cast to HashMap so the map can be passed as a Serializable extra.
            intent1.putExtra("params", (HashMap) params1);
            intent1.putExtra("id_key", "employee_id");
            // Multi-select is on, and whatever string the picker returns under "employee_id" is
            // posted unchanged as employee_ids.
            intent1.putExtra("ismulti", true);
            intent1.putExtra("id_name", "employee_name");
            intent1.putExtra("title", "Select Employee");
            startActivityForResult(intent1, this.requestCode);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // prefs13 is assigned here and read by confirmRecords' getParams, which runs only after
        // the screen has resumed.
        prefs13 = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        motionEvent.getAction();
        return true;

    }

    /**
     * Posts the records, wrapped as {"record": [...]}, together with the chosen employee ids. The
     * progress dialog is closed on every response and error path.
     */
    private void confirmRecords(final String employeeIds) {
        JSONObject detailRecords = new JSONObject();
        try {
            detailRecords.put("record", jsonArray);
        } catch (JSONException e) {
            sendJsonErrorToServer(activityTag, detailRecords.toString(), e.toString());
            e.printStackTrace();
        }


        // Only an empty array stops here; a non-empty array goes on to the request.
        if (jsonArray != null && jsonArray.length() == 0) {
            Toast.makeText(this, "Nothing selected", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = mainUrl + "/app/api.php?s=indent_req_pend_2_approve";
        showProgressDialog("");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    cancelProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result_msg = jsonObject.getString("res_msg");
                        String result_code = jsonObject.getString("res_code");
                        switch (result_code) {
                            case "1":

                                // On success the dashboard is opened; this activity is not
                                // finished by this branch.
                                Toast.makeText(IndentConfirmActivity.this, "Record Updated Successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(IndentConfirmActivity.this, NewDashboardActivity.class);
                                startActivity(intent);


                                break;
                            case "0":
                                Toast.makeText(IndentConfirmActivity.this, result_msg, Toast.LENGTH_SHORT).show();
                                break;
                            case "3":
                                Toast.makeText(IndentConfirmActivity.this, result_msg, Toast.LENGTH_SHORT).show();
                                //your session is expired please login again to continue
                                Intent localIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(localIntent);
                                Intent intent1 = new Intent(IndentConfirmActivity.this, EnterCpin.class);
                                startActivity(intent1);
                                break;
                        }
                    } catch (JSONException e) {
                        cancelProgressDialog();
                        sendJsonErrorToServer(activityTag, response, e.toString());
                        e.printStackTrace();
                    }
                }, error -> {
            showVolleyErrorSnackBar(error, v -> confirmRecords(employeeIds));
            sendErrorReportToServer(activityTag, error.toString());
            cancelProgressDialog();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The token is read from prefs13 when Volley builds the body, so a token saved
                // after the click is the one sent.
                token = prefs13.getString("token", "");
                params.put("token", token);
                params.put("user_id", userId == null ? "" : userId);
                params.put("employee_ids", employeeIds);
                params.put("detail_records", detailRecords.toString());
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(activityTag);
        // 30000 ms initial timeout with one retry; with multiplier 1.0 the retry's timeout becomes
        // 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Only requests tagged with activityTag, such as the confirm request, are cancelled.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityTag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with the matching request code and non-null data posts anything; a
        // cancelled picker leaves the records untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                if (data != null) {

                    String stringExtra = data.getStringExtra("employee_id");
                    confirmRecords(stringExtra);
                }
            }
        }
    }


}
