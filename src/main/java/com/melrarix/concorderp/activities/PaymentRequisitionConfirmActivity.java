/*
 * Confirms a batch of payment requisitions that arrive as a JSON array extra, shown in tabs
 * through a pager adapter, and submits them to the server. The confirm button opens an employee
 * picker. Its result either submits at once for hold or reject statuses, or opens a bottom sheet
 * where a pay mode must be chosen. confirmpayreq then checks amounts and posts the records with
 * the chosen employees and pay mode. Several public static fields hold the records and tab
 * settings, so they can be read without a reference to this activity. A session-expired broadcast
 * finishes the screen, and the same broadcast is sent when the server answers with code 3.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.PaymentConfirmActivityPayReqFragmentAdapter;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequisitionConfirmActivity extends CommonBaseActivity implements View.OnTouchListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    MaterialRippleLayout confirmButton;
    PaymentConfirmActivityPayReqFragmentAdapter pagerAdapter;
    /**
     * Static, so it is replaced on each onCreate and keeps the last batch even after this activity
     * is gone.
     */
    public static JSONArray jsonArray;
    public static String end_string, left_title, right_title;
    /**
     * Read from the tab_count extra, defaulting to 0 when the extra is absent.
     */
    static int tabCount;
    private TextView title;
    String mainUrl, token;
    SharedPreferences sharedPrefs;
    String userId;
    /**
     * Set to 0 by confirmpayreq when an approved record has a zero app_amt; while it is 0,
     * submission stops with a toast.
     */
    int amountValid = 1;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Empty means no pay mode. The hold and reject path clears it before submitting, and the radio
     * group sets it to Cash, NEFT, Cheque or RTGS.
     */
    String payMode = "";
    /**
     * Drives both the choice between submitting at once or asking for a pay mode, and the bottom
     * sheet's title.
     */
    private String approval_status;
    private String employee_ids;

    /**
     * Identifies the employee picker's result in onActivityResult.
     */
    final int requestCode = 100;
    String tag = getClass().getSimpleName();

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_requisition_confirm);
        // Finishes this screen whenever ACTION_SESSION_EXPIRED is broadcast, including the
        // broadcast this activity sends itself when the server returns code 3.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);

        try {
            jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
        } catch (JSONException e) {
            sendJsonErrorToServer(tag, jsonArray.toString(), e.toString());
            e.printStackTrace();
        }

        // The extra takes precedence over the first record's status. For example, with no extra
        // and a first record status of "10", approval_status becomes "10" and the hold path is
        // taken later.
        if (getIntent().hasExtra("approval_status")) {
            approval_status = getIntent().getStringExtra("approval_status");
        } else {
            try {
                approval_status = jsonArray.getJSONObject(0).getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                sendJsonErrorToServer(tag, jsonArray.toString(), e.toString());
            }
        }
        // These values are read again from shared preferences in onResume, which runs after
        // onCreate, so the click handlers use the preference values.
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();

        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewPager);
        confirmButton = findViewById(R.id.confirmButton);
        pagerAdapter = new PaymentConfirmActivityPayReqFragmentAdapter (getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // This button does not submit. It opens a multi-select picker fed by the spt_get_advice_by
        // API, keyed by employee_id and labelled by employee_name, and its result comes back under
        // requestCode.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is read fresh from preferences at click time, not from the field set
                // in onResume.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                Intent intent = new Intent(PaymentRequisitionConfirmActivity.this, CommonSelectedList.class);
                intent.putExtra("api", mainUrl + "/app/api.php?s=spt_get_advice_by");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "employee_id");
                intent.putExtra("ismulti", true);
                intent.putExtra("id_name", "employee_name");
                intent.putExtra("title", "Select Employee");
                startActivityForResult(intent, requestCode);
            }
        });
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Copies the tab settings into the static fields after the adapter is already attached, so
        // readers see them once they read the statics.
        if (getIntent() != null) {
            end_string = getIntent().getStringExtra("end_string");
            left_title = getIntent().getStringExtra("left_title");
            right_title = getIntent().getStringExtra("right_title");
            tabCount = getIntent().getIntExtra("tab_count", 0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the URL, user and token every time the screen returns to the foreground, for
        // example after the picker closes.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = ((MyApplicationClass) getApplication()).getToken();

    }

    /**
     * Handles only ACTION_DOWN on the back icon, and returns true for every event passed in, so
     * the touched view gets no further handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.backicon:
                    onBackPressed();
                    break;
            }
        }
        return true;
    }

    /**
     * Wraps the whole array as {"record": [...]} and sends it as detail_records, so the server
     * receives every record including its status and app_amt values.
     */
    private void confirmpayreq(String employee_id) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("record", jsonArray);
        } catch (JSONException e) {
            sendJsonErrorToServer(tag, jo.toString(), e.toString());
            e.printStackTrace();
        }
        // An empty array stops here with a toast, before any validation or network call.
        if (jsonArray != null && jsonArray.length() == 0) {
            Toast.makeText(this, "Nothing selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only records with status "1" and an app_amt key are checked. For example, "0" or "0.00"
        // parses to 0 and blocks the submission, while a non-numeric app_amt is caught and
        // ignored, so it does not block.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("status").equals("1"))
                    if (jsonObject.has("app_amt"))
                        if (Double.parseDouble(jsonObject.getString("app_amt")) == 0) {
                            amountValid = 0;
                        }
            } catch (JSONException e) {
                sendJsonErrorToServer(tag, jsonObject.toString(), e.toString());
                e.printStackTrace();
            } catch (NumberFormatException e) {

            }

        }
        if (amountValid == 0) {
            Toast.makeText(this, "Amount can't be zero", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is cancelled in both the success and error listeners.
        showProgressDialog("Please wait...Loading data");
        String url = mainUrl + "/app/api.php?s=pay_req_pend_2_approve";
        // method 1 is POST
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // Code 3 means the session expired: show the message, broadcast the expiry,
                    // open EnterCpin and finish. Code 0 shows the server message and stays. Code 1
                    // reports success and opens the requisition list. Any other code only closes
                    // the dialog.
                    switch (res_code) {
                        case "3": {
                            Toast.makeText(PaymentRequisitionConfirmActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            PaymentRequisitionConfirmActivity.this.sendBroadcast(intent);

                            Intent intent1 = new Intent(PaymentRequisitionConfirmActivity.this, EnterCpin.class);
                            startActivity(intent1);
                            finish();
                            break;
                        }
                        case "0":
                            Toast.makeText(PaymentRequisitionConfirmActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            break;
                        case "1": {
                            Toast.makeText(PaymentRequisitionConfirmActivity.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                            // The list screen is started on top without finishing this activity.
                            Intent intent1 = new Intent(PaymentRequisitionConfirmActivity.this, PaymentRequisitionActivity.class);
                            startActivity(intent1);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Crashlytics.logException(error);
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("user_id", userId == null ? "" : userId);
                params.put("employee_ids", employee_id);
                params.put("pay_mode", payMode);
                params.put("detail_records", jo.toString());
                return GeneralUtility.filterParams(params);
            }

        };
        // The tag lets onStop cancel this request if the screen stops while it is pending.
        stringRequest.setTag(tag);
        // Allows one retry. The first attempt waits 30 s, and Volley grows the timeout by timeout
        // × 1.0, so the retry waits 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every pending request tagged with this class name, so a cancelled submission
        // runs neither listener.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result from the employee picker started with this screen's request
        // code.
        if (resultCode == Activity.RESULT_OK && requestCode == PaymentRequisitionConfirmActivity.this.requestCode) {
            if (data != null) {
                String employee_id = data.getStringExtra("employee_id");
                // Since && binds looser than |, this reads as non-null && (any of the four
                // matches). For example, "onhold", "10", "reject" or "2" submit at once with an
                // empty pay mode; every other status opens the pay mode sheet.
                if (approval_status != null && approval_status.equalsIgnoreCase("onhold") | approval_status.equalsIgnoreCase("10") | approval_status.equalsIgnoreCase("reject") | approval_status.equalsIgnoreCase("2")) {
                    payMode = "";
                    confirmpayreq(employee_id);
                } else {
                    // The sheet is shown 200 ms later on the main looper, not directly inside the
                    // result callback.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectPaymentMode(employee_id);
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Does nothing for a null employee id. The sheet and its listeners are built on the first call
     * only, and later calls just show the same dialog again.
     */
    private void selectPaymentMode(String employee_id) {
        if (employee_id != null) {

            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(PaymentRequisitionConfirmActivity.this);
                bottomSheetDialog.setContentView(R.layout.select_payment_mode_bottomsheet);
                ImageView close = bottomSheetDialog.findViewById(R.id.imageView_delete);
                TextView title = bottomSheetDialog.findViewById(R.id.title);
                // Approve or "1" gets the plain title, reject or "2" gets " (Optional)" appended,
                // and any other status keeps the layout's own title.
                if (approval_status != null && approval_status.equalsIgnoreCase("approve") | approval_status.equalsIgnoreCase("1")) {
                    assert title != null;
                    title.setText(getString(R.string.select_payment_mode));
                } else if (approval_status != null && approval_status.equalsIgnoreCase("reject") | approval_status.equalsIgnoreCase("2")) {
                    assert title != null;
                    title.setText(getString(R.string.select_payment_mode) + " (Optional)");
                }
                MaterialRippleLayout btn = bottomSheetDialog.findViewById(R.id.btn_confirm);
                RadioGroup radioGroup = bottomSheetDialog.findViewById(R.id.radiogroup_payment_mode);
                // Each radio button maps to a fixed pay mode string, and confirmpayreq sends that
                // string as pay_mode.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.cash:
                                payMode = "Cash";
                                break;
                            case R.id.neft:
                                payMode = "NEFT";
                                break;
                            case R.id.cheque:
                                payMode = "Cheque";
                                break;
                            case R.id.rtgs:
                                payMode = "RTGS";
                                break;
                        }
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submission needs a non-empty pay mode. The sheet is dismissed before
                        // confirmpayreq shows its progress dialog.
                        if (payMode == null || TextUtils.isEmpty(payMode))
                            Toast.makeText(PaymentRequisitionConfirmActivity.this, "Please select Pay Mode to Continue", Toast.LENGTH_SHORT).show();
                        else {
                            bottomSheetDialog.dismiss();
                            confirmpayreq(employee_id);
                        }
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });
                // Back presses and outside taps do not close the sheet, so it closes only through
                // the close icon or a successful confirm.
                bottomSheetDialog.setCancelable(false);
            }
            bottomSheetDialog.show();
        }
    }
}
