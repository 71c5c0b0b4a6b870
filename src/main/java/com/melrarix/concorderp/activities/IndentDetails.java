/*
 * Shows one purchase indent request. The header details come from the launching intent, and the
 * item list is fetched from the server on every resume and shown as a horizontal pager that moves
 * one item at a time. The accept button reduces the shared static jsonArray to the last entry for
 * each indent_detail_id and passes it to IndentConfirmActivity. A sticky ShowLevelNamesEvent
 * received while the screen is started asks for the approver names at a level and lists them in a
 * reusable bottom sheet whose rows open the dialer. A session-expired broadcast finishes the
 * screen, and EventBus registration and pending network requests follow onStart and onStop.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LevelNamesListviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterIndentDetailActivity;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndentDetails extends CommonBaseActivity implements View.OnTouchListener {
    TextView toolbarTextView, siteNameView, empNameView, reqAmountView, dateView, approvedAmountView, paidAmountView;
    TextView payModeView, priorityView, pendingTextView, approvedTextView, rejectedTextView, onHoldTextView;
    TextView pendingView, approvedView, rejectedView;
    RecyclerView recyclerView;

    String siteName, empName, reqAmount, approvedAmount, paidAmount, payMode;
    String priority, requestNo, token, mainUrl;
    String userId, date, patReqId, detailId, sanctionStatus = "";
    /**
     * userAllow is compared with "0" at the end of onCreate, and together with the stored user
     * type it decides whether the accept and reject buttons are shown.
     */
    String lastSiteId, userAllow = "";


    LevelNamesListviewAdapter levelNamesAdapter3;
    private TextView title;
    private BottomSheetListView listView;
    private BottomSheetDialog bottomSheetDialog;
    private ArrayList<JSONObject> bottomSheetItems;
    View listViewDemoView;
    LinearLayout buttonsLayout;
    MaterialRippleLayout acceptButton, rejectButton;

    /**
     * finalDate is static and is overwritten from the intent each time the screen is created.
     */
    public static String action = "ACTION_INDENT_DETAILS", finalDate;
    /**
     * Static selection buffer: every getJsonData call replaces it with an empty array and
     * acceptData reads it, so any entries must be added after the latest reload.
     */
    public static JSONArray jsonArray;

    /**
     * indentList holds the rows from the latest server response; indentItems is created once and
     * handed to every adapter that setRecyclerView builds.
     */
    ArrayList<JSONObject> indentItems = new ArrayList<>(), indentList;
    /**
     * Evaluates to "IndentDetails" and tags the item request so onStop can cancel it.
     */
    String requestTag = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent_details);
        if (getIntent() != null) {
            siteName = getIntent().getStringExtra("sitename");
            empName = getIntent().getStringExtra("empname");
            reqAmount = getIntent().getStringExtra("reqamt");
            date = getIntent().getStringExtra("date");
            approvedAmount = getIntent().getStringExtra("apprAmount");
            paidAmount = getIntent().getStringExtra("paidamt");
            payMode = getIntent().getStringExtra("paymode");
            priority = getIntent().getStringExtra("priority");
            requestNo = getIntent().getStringExtra("reqno");
            patReqId = getIntent().getStringExtra("patReqId");
            detailId = getIntent().getStringExtra("detailid");
            sanctionStatus = getIntent().getStringExtra("sanction_status");
            userAllow = getIntent().getStringExtra("user_allow");
            finalDate = getIntent().getStringExtra("finaldate");

            // The receiver is registered here and unregistered in onDestroy, so the screen closes
            // on a session-expired broadcast even while it is stopped, including the broadcast
            // that getJsonData itself sends.
            IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
            registerReceiver(broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            }, intentFilter);
        }

        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        siteNameView = (TextView) findViewById(R.id.siteName);
        empNameView = (TextView) findViewById(R.id.empName);
        reqAmountView = (TextView) findViewById(R.id.reqAmount);
        dateView = (TextView) findViewById(R.id.date);
        approvedAmountView = (TextView) findViewById(R.id.approvedamount);
        paidAmountView = (TextView) findViewById(R.id.paidamount);
        payModeView = (TextView) findViewById(R.id.paymode);
        priorityView = (TextView) findViewById(R.id.priority);
        pendingTextView = (TextView) findViewById(R.id.pendingtext);
        approvedTextView = (TextView) findViewById(R.id.approvedtext);
        rejectedTextView = (TextView) findViewById(R.id.rejectedtext);
        toolbarTextView = (TextView) findViewById(R.id.toolbarText);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_indent);
        onHoldTextView = (TextView) findViewById(R.id.onholdtext);
        pendingView = (TextView) findViewById(R.id.pending);
        approvedView = (TextView) findViewById(R.id.approved);
        rejectedView = (TextView) findViewById(R.id.rejected);
        acceptButton = (MaterialRippleLayout) findViewById(R.id.acceptButton);
        rejectButton = (MaterialRippleLayout) findViewById(R.id.rejectButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                acceptData();
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Label and value are coloured separately with HTML font tags, and Html.fromHtml turns the
        // markup into styled text.
        String reqName = "<font color=#888888>" + getString(R.string.request_by) + ": " + "</font> <font color=#444444>" + empName + "</font>";
        empNameView.setText(Html.fromHtml(reqName));

        listViewDemoView = LayoutInflater.from(this).inflate(R.layout.listviewdemo, null, false);
        // A siteName equal to the text "null" shows the label with an empty value instead of that
        // word.
        if (siteName.equals("null")) {
            String locationStr = "<font color=#888888>" + getString(R.string.location) + ": " + "</font> <font color=#444444></font>";
            siteNameView.setText(Html.fromHtml(locationStr));
        } else {
            String locationStr = "<font color=#888888>" + getString(R.string.location) + ": " + "</font> <font color=#444444>" + siteName + "</font>";
            siteNameView.setText(Html.fromHtml(locationStr));
        }
        toolbarTextView.setText(requestNo);

        // Session values saved in shared preferences supply the base URL and the request
        // parameters used by getJsonData.
        token = getSharedPreferences().getString("token", "");
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        lastSiteId = getSharedPreferences().getString("lastsiteid", "");
        // Accept and reject appear only when the status contains "pending" or "hold" (case
        // ignored) and either user_allow is not "0" or the stored user type contains "admin". For
        // example, status "On Hold" with user_allow "0" and user type "Site Admin" shows them. The
        // single | operators evaluate both sides, which gives the same result as || here.
        if ((sanctionStatus.toLowerCase().contains("pending") | sanctionStatus.toLowerCase().contains("hold")) && (!userAllow.equalsIgnoreCase("0") | getSharedPreferences().getString("user_type", "").toLowerCase().contains("admin")))
            buttonsLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the items after returning from the confirmation screen, and
        // each reload also empties jsonArray.
        getJsonData();
    }

    public void getJsonData() {
        jsonArray = new JSONArray();
        indentList = new ArrayList<>();
        // The dialog is closed by both the response and the error listener.
        showProgressDialog(getString(R.string.wait_loading_data));

        String url = mainUrl + "/app/api.php?s=indent_pend_det";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            // res_code 1 carries items in data, 0 only a message and 3 an expired
                            // session; any other code just closes the dialog.
                            String resCode = jsonObject.getString("res_code");
                            String resMsg = jsonObject.getString("res_msg");
                            if (resCode.equals("1")) {
                                JSONArray indentArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < indentArray.length(); i++) {
                                    indentList.add(indentArray.getJSONObject(i));
                                    // The adapter is rebuilt after each appended row, so the pager
                                    // ends up showing every row of the response.
                                    setRecyclerView();
                                }
                            } else if (resCode.equals("0")) {
                                Toast.makeText(IndentDetails.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(IndentDetails.this, resMsg, Toast.LENGTH_SHORT).show();
                                // The broadcast also reaches this screen's own receiver, so it
                                // finishes while EnterCpin opens.
                                Intent intentBroadcast = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intentBroadcast);
                                Intent intent = new Intent(IndentDetails.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            // A response that is not the expected JSON is reported to the server,
                            // logged and shown raw in a toast.
                            GeneralUtility.sendErrorReportToServer("", e, getApplicationContext());
                            GeneralUtility.log(e.toString());
                            Toast.makeText(IndentDetails.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                // The snackbar gets a click listener that does nothing, so tapping it starts no
                // retry.
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                // A null user id is sent as an empty string, and the whole map passes through
                // GeneralUtility.filterParams before it is returned.
                map.put("user_id", (userId == null ? "" : userId));
                map.put("indent_id", detailId);
                map.put("site_id", lastSiteId);
                return GeneralUtility.filterParams(map);
            }
        };
        stringRequest.setTag(requestTag);
        // 30-second socket timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; cancelAll drops any in-flight item request so
        // its callbacks do not run after the screen stops.
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only set when the launching intent was present, hence the null check.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isRegistered guards against a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky, so a level event posted before this screen registered is still delivered on
     * registration; the handler runs on the main thread because it shows UI.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent event) {
        final String level = event.getLevel();

        // Only levels "1" to "3" are handled, mapping to the keys lev1 to lev3, and any other
        // level is ignored. Each callback passes the fetched names and the level string to
        // showBottomList.
        switch (level) {
            case "1":
                getLevelName("lev1", event.getSite_id(), "Purchase Indent Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> nameList) {
                        showBottomList(nameList, level);
                    }
                });
                break;

            case "2":
                getLevelName("lev2", event.getSite_id(), "Purchase Indent Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> nameList) {
                        showBottomList(nameList, level);
                    }
                });
                break;
            case "3":
                getLevelName("lev3", event.getSite_id(), "Purchase Indent Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> nameList) {
                        showBottomList(nameList, level);
                    }
                });
                break;
        }
    }

    private void setRecyclerView() {
        // Every call builds a new adapter over indentList and attaches a PagerSnapHelper so the
        // horizontal list snaps to one item per swipe.
        RecyclerviewAdapterIndentDetailActivity recyclerviewAdapter = new RecyclerviewAdapterIndentDetailActivity(this, indentList, indentItems);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        recyclerView.setAdapter(recyclerviewAdapter);
        // attachToRecyclerView throws if a fling listener is already set, so the listener of the
        // previous snap helper is cleared first.
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * KITKAT is required because JSONArray.remove exists only from API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void acceptData() {
        // Walks backwards and drops entry i whenever a later entry has the same indent_detail_id,
        // so only the last occurrence of each id survives. For example, ids [A, B, A]: i=2 has no
        // later entry, i=1 finds no B, and i=0 matches the A at index 2 and is removed, leaving
        // [B, A].
        for (int i = jsonArray.length() - 1; i < jsonArray.length() && i >= 0; i--) {
            String id = null;
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                // If reading the id fails, id stays null, no later entry equals it, and the entry
                // is kept.
                id = object.getString("indent_detail_id");
            } catch (JSONException e) {
                GeneralUtility.sendErrorReportToServer("", e, getApplicationContext());
                e.printStackTrace();
            }
            for (int j = i + 1; j < jsonArray.length(); j++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(j);
                    if (object.getString("indent_detail_id").equals(id)) {
                        // Removing index i only shifts the entries after it, which the backward
                        // walk has already passed.
                        jsonArray.remove(i);
                        break;
                    }
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("", e, getApplicationContext());
                    e.printStackTrace();
                }
            }
        }
        if (jsonArray != null && jsonArray.length() != 0) {
            Intent intent = new Intent(IndentDetails.this, IndentConfirmActivity.class);
            intent.putExtra("jsonArray", jsonArray.toString());
            startActivity(intent);
        } else {
            Toast.makeText(IndentDetails.this, getString(R.string.no_items_selected_for_approval), Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
            }
        }
        // Returning true marks every touch event as handled.
        return true;
    }

    /**
     * The dialog is built once and reused; later calls only swap the list that the adapter shows
     * and the click listener reads. A null or empty list shows a hint naming the level instead.
     */
    private void showBottomList(final ArrayList<JSONObject> nameList, final String level) {
        if (nameList != null && nameList.size() > 0) {
            bottomSheetItems = nameList;
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter3 = new LevelNamesListviewAdapter(this, nameList);
                listView.setAdapter(levelNamesAdapter3);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the field rather than the captured parameter, so taps match the
                        // list shown most recently.
                        ArrayList<JSONObject> nameList = bottomSheetItems;
                        // opens the dialer with the selected authority's contact number, if one is set
                        try {
                            if (nameList.get(position) != null && nameList.get(position).has("contact") && !TextUtils.isEmpty(nameList.get(position).getString("contact").trim())) {
                                // ACTION_DIAL only fills in the dialer, so no call permission is
                                // needed.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                try {
                                    callIntent.setData(Uri.parse("tel:" + nameList.get(position).getString("contact")));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(requestTag, nameList.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                startActivity(callIntent);
                            } else {
                                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.invalid_mobile_number), Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(requestTag, nameList.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the title dismisses the sheet.
                        bottomSheetDialog.cancel();
                    }
                });
            } else {
                levelNamesAdapter3.updateList(nameList);
            }
            // The level is appended directly after the label text, so level "2" makes the title
            // end in 2.
            title.setText(getString(R.string.approval_authorities_at_level) + level);
            bottomSheetDialog.show();
        } else {
            // Null and empty lists both land here, and the level is inserted twice, once after
            // each text resource.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set) + level, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }

    }
}
