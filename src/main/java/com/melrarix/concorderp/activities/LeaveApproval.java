/*
 * Shows one employee's pending leave request, lets an approver set an approve, reject or pending
 * status on each of its leave rows, and posts those rows back to the server. onCreate fills the
 * header from intent extras and then calls getJsonData, which fetches the request's rows and
 * history. The rows are kept in pendingArray, which the see-more bottom sheet built by setData
 * edits in place through its radio group and the adapter's onStatusChanged callback; acceptButton
 * then sends that same array. Both requests are tagged with the screen's class name so onStop can
 * cancel them, and detailsPending and approvalPending tell onRestart and onStop what was in
 * flight. A res_code of "3" from either request broadcasts ACTION_SESSION_EXPIRED, which this
 * screen's own receiver also answers by finishing.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.ConfirmLeaveApprovalRvAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewLeaveDetailsPopup;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for the call icon and the history link, and as the callback target
 * of both adapters; the status callback and the sheet's done button both work on pendingArray.
 */
public class LeaveApproval extends CommonBaseActivity implements View.OnTouchListener, ConfirmLeaveApprovalRvAdapter.EventListener, RecyclerviewLeaveDetailsPopup.ClickListener {
    /**
     * onDoneClicked dismisses this when it is non-null; this class itself does not assign it.
     */
    public AlertDialog alertDialog;
    /**
     * Last details reply parsed as JSON; the history link hands it whole to LeaveHistoryActivity,
     * so the link does nothing while this is null.
     */
    JSONObject responseJson;
    TextView siteNameText, empNameText, contactNoText, approvedByOneText, totalLeaveDayText, reasonText, toolbarText, balanceLeaveText, viewLeaveHistoryText, priorityText, workPassText, balanceText, usedLeaveText, approvedByTwoText, approvedDateOneText, approvedDateTwoText;
    MaterialRippleLayout cancelLayout, acceptLayout, rejectLayout;
    LinearLayout linearApproveByTwo, linearApproveByOne, buttonsLayout;
    ImageView callIcon;
    SharedPreferences sharedPrefs;
    String mainUrl, userId, token, siteName = "", empName = "", leaveContactNo = "", leaveDate = "", leaveDays = "", reason = "", payMode = "", placeholder = "", extraText = "", patReqId = "", leaveBalance = "", usedLeave = "", employeeNamePassedOn = "";
    String screenTag = getClass().getSimpleName();
    boolean isMyList;
    private ConfirmLeaveApprovalRvAdapter confirmLeaveApprovalRvAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private String usedLeaveValue;
    /**
     * Leave rows from the details reply, each given a status and remark; the sheet edits these
     * objects in place and acceptButton submits them, so this stays null until a res_code "1"
     * reply arrives.
     */
    private JSONArray pendingArray;
    BroadcastReceiver broadcastReceiver;
    /**
     * History rows from the last details reply; getJsonData replaces this with a new list on every
     * call, retries included.
     */
    public static ArrayList<JSONObject> arrayList = null;
    public static JSONArray jsonArray = null;
    public static ArrayList<JSONObject> arrayList2  = null;

    /**
     * Static, so opening a second instance of this screen overwrites it for every instance; both
     * requests send it as leave_app_id.
     */
    public static String leave_app_id;
    /**
     * Each flag is true from the moment its request is queued until a response or error arrives;
     * onRestart and onStop read them to resend or clean up after a cancel.
     */
    private boolean detailsPending = false, approvalPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_approval);
        // Registered before any request is sent, so a session-expired broadcast, including one
        // this screen sends itself on res_code "3", finishes it.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
        if (getIntent() != null) {
            siteName = getIntent().getStringExtra("sitename");
            empName = getIntent().getStringExtra("empname");
            leaveContactNo = getIntent().getStringExtra("leave_contact_no");
            GeneralUtility.log(leaveContactNo + " Robin");
            leaveDate = getIntent().getStringExtra("date");
            leaveDays = getIntent().getStringExtra("leavedays");
            reason = getIntent().getStringExtra("reason");
            payMode = getIntent().getStringExtra("paymode");
            leaveBalance = getIntent().getStringExtra("leavebalance");
            patReqId = getIntent().getStringExtra("patReqId");
            leave_app_id = getIntent().getStringExtra("leave_app_id");

        }
        // True makes the see-more sheet view-only: setData hides its radio group and done button
        // and retitles it.
        isMyList = getIntent().getBooleanExtra("my_list", false);

        linearApproveByTwo = (LinearLayout) findViewById(R.id.linearapprovebytwo);
        linearApproveByOne = (LinearLayout) findViewById(R.id.linearapprovebyone);
        buttonsLayout = findViewById(R.id.buttons);
        buttonsLayout.setVisibility(View.GONE);

        callIcon = (ImageView) findViewById(R.id.call);
        siteNameText = (TextView) findViewById(R.id.sitename);
        usedLeaveText = (TextView) findViewById(R.id.usedleave);
        balanceLeaveText = (TextView) findViewById(R.id.balanceleave);
        balanceText = (TextView) findViewById(R.id.balancetext);
        empNameText = (TextView) findViewById(R.id.empname);
        contactNoText = (TextView) findViewById(R.id.reqAmount);
        approvedByTwoText = (TextView) findViewById(R.id.approvedbytwo);
        approvedByOneText = (TextView) findViewById(R.id.approvedbyone);
        totalLeaveDayText = (TextView) findViewById(R.id.totalleaveday);
        reasonText = (TextView) findViewById(R.id.paidamount);
        viewLeaveHistoryText = (TextView) findViewById(R.id.viewleavehistory);
        priorityText = (TextView) findViewById(R.id.priority);
        workPassText = (TextView) findViewById(R.id.workpass);
        approvedDateOneText = (TextView) findViewById(R.id.approveddateone);
        approvedDateTwoText = (TextView) findViewById(R.id.approveddatetwo);
        toolbarText = (TextView) findViewById(R.id.toolbarText);
        cancelLayout = (MaterialRippleLayout) findViewById(R.id.cancel);
        // onTouch serves both the call icon and the history link and acts only on ACTION_DOWN.
        callIcon.setOnTouchListener(this);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        acceptLayout = (MaterialRippleLayout) findViewById(R.id.acceptButton);
        rejectLayout = (MaterialRippleLayout) findViewById(R.id.rejectButton);

        empNameText.setText(empName);
        // Requires leaveBalance to be non-null. A zero balance such as "0.00" is shown as "0", and
        // any other value has its trailing zeroes trimmed.
        if (leaveBalance.matches("0+(\\.0+)?"))
            balanceLeaveText.setText("0");
        else
            balanceLeaveText.setText(GeneralUtility.trimTrailingZeroes(leaveBalance));
        // Opens the sheet when the finger lifts and reports every touch as consumed; before the
        // detail rows arrive a tap does nothing.
        findViewById(R.id.seemoredetails).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (pendingArray != null) setData(pendingArray);
                }
                return true;
            }
        });
        // A missing sitename extra is formatted as the text null after the label.
        siteNameText.setText(String.format("%s%s", getString(R.string.site_name), siteName));
        contactNoText.setText(leaveContactNo);
        totalLeaveDayText.setText(leaveDays);
        reasonText.setText(reason);
        toolbarText.setText(R.string.leave_approval);
        viewLeaveHistoryText.setOnTouchListener(this);

        // Both requests read the token again from the base activity's preferences while building
        // their parameters, so this value is replaced before anything is sent.
        token = ((MyApplicationClass) getApplication()).getToken();
        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
            }
        });
        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject only closes this screen; no request is sent from here.
                finish();
            }
        });


        // mainUrl and userId must be set before the next call, because getJsonData builds its URL
        // from mainUrl immediately.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        getJsonData();

    }

    public void getJsonData() {
        jsonArray = new JSONArray();
        arrayList = new ArrayList<>();
        detailsPending = true;
        String url = mainUrl + "/app/api.php?s=leave_pend_det";

        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                detailsPending = false;
                try {
                    // Assigned before the result code is checked, so even a failed or
                    // session-expired reply becomes the history link's data.
                    responseJson = new JSONObject(response);
                    String resCode = responseJson.getString("res_code");
                    String resMsg = responseJson.getString("res_msg");

                    switch (resCode) {
                        case "1":
                            pendingArray = responseJson.getJSONArray("data");
                            for (int i = 0; i < pendingArray.length(); i++) {
                                JSONObject object = pendingArray.getJSONObject(i);
                                // Each row starts from its stored appr_status with an empty
                                // remark, so the sheet opens on the current decision and a row
                                // left untouched is submitted with that same status.
                                object.put("status", object.getString("appr_status"));
                                object.put("remark", "");
                                // Overwritten on every pass, so the labels show the last row's
                                // values; with an empty data array they keep their earlier values.
                                usedLeave = object.getString("used_leave");
                                employeeNamePassedOn = object.getString("employee_name_passed_on");
                                usedLeaveValue = object.getString("used_leave");
                            }
                            workPassText.setText(employeeNamePassedOn);
                            usedLeaveText.setText(usedLeaveValue);
                            // This local shadows the static jsonArray, so the history rows go only
                            // into arrayList and the static field stays the empty array made
                            // above.
                            JSONArray jsonArray = responseJson.getJSONArray("data_history");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                arrayList.add(object);
                            }
                            break;
                        case "0":
                            Toast.makeText(LeaveApproval.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        // The broadcast also reaches this screen's receiver, which finishes it
                        // while the PIN entry screen opens.
                        case "3":
                            Toast.makeText(LeaveApproval.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                            Intent intent = new Intent(LeaveApproval.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                    }
                } catch (JSONException e) {
                    // A missing key or a body that is not JSON lands here; detailsPending is
                    // already false, so onRestart will not resend.
                    Crashlytics.logException(e);
                    GeneralUtility.log(e.toString());
                    Toast.makeText(LeaveApproval.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared before the snackbar appears, so the request is repeated only through the
                // retry action, which calls getJsonData again and resets the history list.
                detailsPending = false;
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                String userId = LeaveApproval.this.userId;
                // A missing user id is sent as an empty string, and the whole map passes through
                // GeneralUtility.filterParams before it is posted.
                if (userId == null) userId = "";
                params.put("user_id", userId);
                params.put("leave_app_id", leave_app_id);
                params.put("app_type", "ALL");
                return GeneralUtility.filterParams(params);
            }
        };

        // The tag lets onStop cancel this request. A response that arrives after the cancel is
        // never delivered; onRestart then sends the request again.
        stringRequest.setTag(screenTag);
        // Volley adds timeout times multiplier on each retry: the first try waits 30 s and the
        // single retry waits 30000 + 30000 × 1.0 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The details request that onStop cancelled is sent again.
        if (detailsPending) {
            getJsonData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This also cancels an approval submitted by acceptButton, because it uses the same tag.
        // Its listeners then never run, so its progress dialog is closed here; it is not sent
        // again, and the sheet's done button can send it.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(screenTag);
        }
        if (approvalPending) {
            cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    public void acceptButton() {
        // The progress dialog is dismissed on every path below: success, parse failure and network
        // error, and by onStop when it cancels the request.
        approvalPending = true;
        showProgressDialog("");
        // The URL comes from the base activity's getMain_url(), not from the mainUrl field that
        // getJsonData uses.
        String url = getMain_url() + "/app/api.php?s=leave_pend_2_appr";
        final HashMap<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();

        try {
            // Wraps the edited rows so detail_records reads like
            // {"record":[{…,"status":"2","remark":""}]}, one object per leave row, carrying
            // whatever statuses were set in the sheet.
            jsonObject.put("record", pendingArray);

        } catch (JSONException e) {
            sendJsonErrorToServer(screenTag, jsonObject.toString(), e.toString());
            e.printStackTrace();
        }

        token = getSharedPreferences().getString("token", "");
        params.put("token", token);
        String userId = this.userId;
        if (userId == null) userId = "";
        params.put("user_id", userId);

        params.put("detail_records", String.valueOf(jsonObject));
        params.put("leave_app_id", leave_app_id);


        ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                approvalPending = false;
                try {
                    cancelProgressDialog();
                    JSONObject responseJson = new JSONObject(response);
                    String resCode = responseJson.getString("res_code");
                    String resMsg = responseJson.getString("res_msg");
                    switch (resCode) {
                        case "1": {
                            // This screen is not finished here; only the dashboard is started.
                            Toast.makeText(LeaveApproval.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                            Intent intent= new Intent(LeaveApproval.this,NewDashboardActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case "0":
                            Toast.makeText(LeaveApproval.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            // As in getJsonData, the broadcast also finishes this screen.
                            Toast.makeText(LeaveApproval.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                            Intent intent = new Intent(LeaveApproval.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    Toast.makeText(LeaveApproval.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                approvalPending = false;
                // The snackbar's action is empty, so after a network error the approval is sent
                // again only through the sheet's done button.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });

        // The body is set through setmParams rather than a getParams override, and unlike the
        // details request it is not passed through filterParams.
        stringRequest.setShouldCache(false);
        stringRequest.setmParams(params);
        stringRequest.setTag(screenTag);
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {

                case R.id.call:

                    // The number must parse as a double: "98765432" and "+6598765432" pass, while
                    // "98765 43210", "98-76" or an empty label fail, show a toast and leave the
                    // touch unconsumed.
                    String number = contactNoText.getText().toString();
                    try {
                        Double.parseDouble(number);
                    } catch (NumberFormatException e) {
                        Toast.makeText(LeaveApproval.this, R.string.invalid_mobile_number, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);

                    break;
                case R.id.viewleavehistory:
                    // the details response may not have arrived yet
                    if (responseJson == null) break;
                    Intent historyIntent = new Intent(this, LeaveHistoryActivity.class);
                    historyIntent.putExtra("jsonObject", responseJson.toString());
                    startActivity(historyIntent);
                    break;
            }
        }

        // Every touch is reported as consumed, except the one that fails the phone number check.
        return true;
    }

    @Override
    public void onDoneClicked() {
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Builds a new bottom sheet over the given rows on each call (pendingArray at its one call
     * site). Because the adapter and the radio group change those row objects directly, closing
     * the sheet with cancel keeps any edits, and the next opening and submission see them.
     */
    private void setData(final JSONArray leaveDates) { ///onclick see more

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.leave_confirm_bottomlist_layout);

        final TextView doneButton, title, cancel;
        title = bottomSheetDialog.findViewById(R.id.title);
        doneButton = bottomSheetDialog.findViewById(R.id.done);
        cancel = (TextView) bottomSheetDialog.findViewById(R.id.cancel);
        title.setText(getString(R.string.confirm));
        RadioGroup radioGroup = (RadioGroup) bottomSheetDialog.findViewById(R.id.radio);
        RecyclerView listViewBtmSheet = (RecyclerView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
        assert listViewBtmSheet != null;
        listViewBtmSheet.setLayoutManager(new LinearLayoutManager(this));
        confirmLeaveApprovalRvAdapter = new ConfirmLeaveApprovalRvAdapter(this, LeaveApproval.this, isMyList);
        listViewBtmSheet.setAdapter(confirmLeaveApprovalRvAdapter);
        assert cancel != null;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.cancel();
            }
        });

        assert radioGroup != null;
        if (isMyList) {
            radioGroup.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            title.setText(getString(R.string.leave_details));
        }
        // Picking approve or reject overwrites every row's status with "1" or "2" and redraws the
        // list; a row changed afterwards through onStatusChanged keeps its own value until the
        // radio choice changes again.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.approve:
                        setStatusAll("1", leaveDates);
                        confirmLeaveApprovalRvAdapter.updateList(leaveDates);
                        break;
                    case R.id.reject:
                        setStatusAll("2", leaveDates);
                        confirmLeaveApprovalRvAdapter.updateList(leaveDates);
                        break;
                }
            }
        });
        assert doneButton != null;
        // The sheet stays open while the approval is sent; the progress dialog covers the wait.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             acceptButton();
            }
        });

        confirmLeaveApprovalRvAdapter.updateList(leaveDates);
        if (!bottomSheetDialog.isShowing())
            bottomSheetDialog.show();
    }


    /**
     * Sets status on every row of the array; a row that is not a JSON object is logged and
     * skipped, and the loop goes on.
     */
    void setStatusAll(String value, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonArray.getJSONObject(i).put("status", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(int id, JSONObject object) {
        switch (id) {
            case R.id.approve:
                try {
                    object.put("status", "1");
                    object.put("remark", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.reject:
                try {
                    object.put("status", "2");
                    object.put("remark", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pending:
                try {
                    object.put("status", "0");
                    object.put("remark", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
