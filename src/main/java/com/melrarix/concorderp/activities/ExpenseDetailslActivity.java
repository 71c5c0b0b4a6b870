/*
 * Shows the line items of one expense, chosen by the "seid" extra, and lets the user approve or
 * reject changed lines or edit a single line. onCreate fills the header from intent extras and
 * then calls getExpenseDetails, which POSTs to the server and keeps the returned "records" array
 * in jsonArray for the adapter and for getApprovalDetails. The accept and reject buttons gather
 * the flagged records and send them through applyChanges. Edits go out to AddMoreExpenseActivity
 * and come back through onActivityResult to editExpense, which reloads the list on success. All
 * three requests read the same reply fields, res_code and res_msg, and carry one tag, which onStop
 * uses to cancel them.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.DownloadDocumentsListviewAdapter;
import com.melrarix.concorderp.adapters.ExpenseDetailsListRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.GenericRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseDetailslActivity extends CommonBaseActivity implements View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener, ExpenseDetailsListRecyclerviewAdapter.ExpenseItemListener, GenericRecyclerviewAdapter.OnItemClicked {
    /**
     * Request code for the edit screen. onEditClicked starts AddMoreExpenseActivity with it, and
     * onActivityResult passes a result on to editExpense only when the code matches this value.
     */
    private static final int EDIT_EXPENSE = 100;
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    String userId;
    String token;
    ImageView filterIcon;
    SwipeRefreshLayout refreshLayout;
    ArrayList<JSONObject> listItems;
    SearchView searchView;
    SharedPreferences prefs11;
    ExpenseDetailsListRecyclerviewAdapter adapter;
    /**
     * Read from the "main_url" preference in onCreate, and empty until then. It is the prefix of
     * every API URL here and of the attachment file links built in showBottomList.
     */
    String baseUrl = "";
    /**
     * Set only when a load reply has a "filter_record" value other than noFilter. onTouch sends it
     * as a string to DynamicFilterPage.
     */
    JSONArray filterRecords;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * The "filter_record" value that stands for no filter list. When the reply carries it, the
     * filter icon is still shown, but filterRecords is not replaced.
     */
    String noFilter = "none";
    /**
     * The simple class name, set on every request this screen sends so that onStop can cancel all
     * of them with a single call.
     */
    String requestTag = getClass().getSimpleName();
    private TextView expense_titletv, date_time, site_nametv, entry_bytv, created_date, amount;
    private BottomSheetDialog bottomSheetDialog;
    private String fromdate;
    private boolean my_list;
    private String expense_title, expense_date, expense_total, created_by, expense_site_name;
    /**
     * The "records" array from the latest successful load. It is null before the first reply with
     * res_code "1" arrives, and getApprovalDetails reads it when accept or reject is pressed.
     */
    private JSONArray jsonArray;
    private String acceptOrReject;
    /**
     * Taken from the intent and sent as the "seid" parameter in getExpenseDetails, which selects
     * whose line items the server returns.
     */
    private String seid;
    private ArrayList<String> months;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanse_details);
        // Any sender of ACTION_SESSION_EXPIRED closes this screen. Each request handler here sends
        // that broadcast itself on res_code "3" before it opens EnterCpin.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);
        recyclerView = findViewById(R.id.recyclerView);
        expense_titletv = findViewById(R.id.expanse_title);
        date_time = findViewById(R.id.date_time);
        site_nametv = findViewById(R.id.site_name);
        entry_bytv = findViewById(R.id.entry_by);
        created_date = findViewById(R.id.created_date);
        amount = findViewById(R.id.amount);
        filterIcon = findViewById(R.id.filter);
        // These come from the inherited getSharedPreferences(), and a missing key gives an empty
        // string.
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (months == null) {
            months = new ArrayList<>();
        }
        seid = getIntent().getStringExtra("seid");
        expense_title = getIntent().getStringExtra("expense_title");
        expense_date = getIntent().getStringExtra("expense_date");
        expense_total = getIntent().getStringExtra("expense_total");
        created_by = getIntent().getStringExtra("created_by");
        expense_site_name = getIntent().getStringExtra("site_name");
        // Defaults to false. It is passed to the adapter, and when true it keeps the accept and
        // reject buttons hidden after a load.
        my_list = getIntent().getBooleanExtra("my_list", false);
        created_date.setText(getIntent().getStringExtra("entry_date"));
        adapter = new ExpenseDetailsListRecyclerviewAdapter(this, my_list);
        // Accept sends status "1" and reject sends status "2". Only records whose Approvedchanged
        // is "1" are sent, and with none flagged the user sees a toast and no request goes out.
        findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = getApprovalDetails("1");
                if (jsonArray.length() == 0) {
                    Toast.makeText(ExpenseDetailslActivity.this, "No change detected", Toast.LENGTH_SHORT).show();
                } else {
                    applyChanges(String.valueOf(jsonArray));
                }
            }
        });
        findViewById(R.id.rejectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = getApprovalDetails("2");
                if (jsonArray.length() == 0) {
                    Toast.makeText(ExpenseDetailslActivity.this, "No change detected", Toast.LENGTH_SHORT).show();
                } else {
                    applyChanges(String.valueOf(jsonArray));
                }
            }
        });
        expense_titletv.setText(expense_title);
        date_time.setText(expense_date);
        // The rs_ string resource is put before the total as its prefix.
        amount.setText(getString(R.string.rs_) + expense_total);
        site_nametv.setText(expense_site_name);
        entry_bytv.setText(created_by);
        recyclerView.setLayoutManager(new LinearLayoutManager(ExpenseDetailslActivity.this));
        recyclerView.setAdapter(adapter);
        prefs11 = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // Called last, so the adapter, the layout manager and the views its reply touches are
        // already set up.
        getExpenseDetails();
    }

    /**
     * Does nothing for a null or empty list. The dialog and its list are created on the first call
     * only; each call gives the list a new adapter on listItems and shows that same dialog again.
     */
    private void showBottomList(ArrayList<String> listItems) {
        if (listItems != null && listItems.size() > 0) {
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                TextView bottomTltle = bottomSheetDialog.findViewById(R.id.title);
                bottomTltle.setText(getString(R.string.attached_documents));
                BottomSheetListView listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The file name is read from the tapped row's own view. A name without a
                        // dot is refused. Otherwise "bill.pdf" becomes baseUrl +
                        // "/upload_vchrdoc/bill.pdf" and opens in DocViewer.
                        android.widget.TextView textView = view.findViewById(R.id.file_name);
                        if (textView.getText() != null && String.valueOf(textView.getText()).contains(".")) {

                            Intent intent = new Intent(ExpenseDetailslActivity.this, DocViewer.class);
                            intent.putExtra("file_url", baseUrl + "/upload_vchrdoc/" + textView.getText());
                            startActivity(intent);
                        } else {
                            Toast.makeText(ExpenseDetailslActivity.this, "Invalid file name", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Tapping the sheet's title closes the sheet.
                bottomTltle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });
            }
            ((BottomSheetListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet)).setAdapter(new DownloadDocumentsListviewAdapter(this, listItems));
            bottomSheetDialog.show();
        }
    }

    /**
     * Sends appr_det, the JSON array text built by getApprovalDetails. On res_code "1" the screen
     * closes. On "0" it shows the server message and stays open. On "3" it takes the
     * session-expired path. Any other code only dismisses the progress dialog. A reply that won't
     * parse is logged to Crashlytics and shown together with the raw response.
     */
    private void applyChanges(final String appr_det) {
        showProgressDialog("Please wait...Applying changes", true);
        String URL = baseUrl + "/app/api.php?s=expense_approve";

        listItems = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress dialog is dismissed before parsing, and the catch
                            // dismisses it again, so it closes whether or not the reply parses.
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                Toast.makeText(ExpenseDetailslActivity.this, "Changes applied successfully", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(ExpenseDetailslActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(ExpenseDetailslActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                // The broadcast finishes this screen and any other screen
                                // listening for it, then EnterCpin opens to ask for the PIN again.
                                Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent1);
                                Intent intent = new Intent(ExpenseDetailslActivity.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            GeneralUtility.log(e.toString());
                            Toast.makeText(ExpenseDetailslActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        GeneralUtility.showError(error, ExpenseDetailslActivity.this);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId == null ? "" : userId);
                // Volley builds the params when it sends the request, so the token is read again
                // at that point and a token saved after the request was queued is still used.
                token = getSharedPreferences().getString("token", "");
                map.put("token", token);
                map.put("appr_det", appr_det);
                return GeneralUtility.filterParams(map);
            }
        };
        stringRequest.setTag(requestTag);
        // A 30000 ms timeout with one retry and a backoff multiplier of 1.0. The retry's timeout
        // grows by 30000 × 1.0 to 60000 ms, so there are at most two attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a {sedid, Amount, status} object for each stored record whose Approvedchanged is "1".
     * Amount is the record's current value, including any value onApprAmountChanged wrote. For
     * example, three records where only the second is flagged give an array of one object. A
     * record missing a key is skipped, and the loop goes on with the rest.
     */
    private JSONArray getApprovalDetails(String status) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = this.jsonArray.getJSONObject(i);
                if (jsonObject.getString("Approvedchanged").equalsIgnoreCase("1")) {
                    JSONObject object = new JSONObject();
                    object.put("sedid", jsonObject.getString("sedid"));
                    object.put("Amount", jsonObject.getString("Amount"));
                    object.put("status", status);
                    jsonArray.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Also called from onRefresh and after a successful editExpense. Each call shows the progress
     * dialog and replaces jsonArray when the reply succeeds.
     */
    public void getExpenseDetails() {
        showProgressDialog("Please wait...Loading data", true);
        String URL = baseUrl + "/app/api.php?s=expense_det_list";

        listItems = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                jsonArray = jsonObject.getJSONArray("records");
                                // An empty records array shows the "found" view.
                                if (jsonArray.length() == 0)
                                    findViewById(R.id.found).setVisibility(View.VISIBLE);
                                // The filter icon is shown whenever the key is present, even when
                                // its value is noFilter.
                                if (jsonObject.has("filter_record")) {
                                    filterIcon.setVisibility(View.VISIBLE);
                                    if (!jsonObject.getString("filter_record").equalsIgnoreCase(noFilter))
                                        filterRecords = jsonObject.getJSONArray("filter_record");
                                }
                                // Counts the records whose Approved is "0". For example, values
                                // "1", "0", "0" give a count of 2, so the buttons are shown unless
                                // my_list is true.
                                int count = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String approved = jsonArray.getJSONObject(i).getString("Approved");
                                    if (approved.equalsIgnoreCase("0")) {
                                        count++;
                                    }
                                }
                                {
                                    if (count > 0 && !my_list)
                                        findViewById(R.id.buttons).setVisibility(View.VISIBLE);
                                }
                                // The adapter gets the full records array only after the counting
                                // above.
                                adapter.updateList(jsonArray);
                            } else if (res_code.equals("0")) {
                                Toast.makeText(ExpenseDetailslActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(ExpenseDetailslActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent1);
                                Intent intent = new Intent(ExpenseDetailslActivity.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            GeneralUtility.log(e.toString());
                            Toast.makeText(ExpenseDetailslActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        GeneralUtility.showError(error, ExpenseDetailslActivity.this);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                map.put("token", token);
                map.put("seid", seid);
                return GeneralUtility.filterParams(map);
            }
        };
        stringRequest.setTag(requestTag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        requestQueue.add(stringRequest);
    }


    /**
     * Cancels every request tagged with requestTag, so no reply is handled after the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    /**
     * Acts only on ACTION_DOWN, and returns true for every event, so it consumes all touches on
     * views it is set on. The filter page opens with request code 1, and onActivityResult acts
     * only on EDIT_EXPENSE.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.filter) {
                Intent intent = new Intent(ExpenseDetailslActivity.this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecords.toString());
                startActivityForResult(intent, 1);
            }
            if (v.getId() == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getExpenseDetails();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onApprAmountChanged(String value, int position, JSONObject jsonObject) {
        try {
            jsonObject.put("Amount", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == EDIT_EXPENSE) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    editExpense(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends site_id, sedid, account_id and expenseAmount taken from jo. These are read in one try
     * block, so a missing key stops the rest. For example, without account_id only site_id and
     * sedid are sent. On res_code "1" the list reloads and the screen stays open.
     */
    private void editExpense(JSONObject jo) {
        showProgressDialog("Please wait...Loading data", true);
        String URL = baseUrl + "/app/api.php?s=expense_update";


        listItems = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                Toast.makeText(ExpenseDetailslActivity.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                                getExpenseDetails();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(ExpenseDetailslActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(ExpenseDetailslActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent1);
                                Intent intent = new Intent(ExpenseDetailslActivity.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            cancelProgressDialog();
                            GeneralUtility.log(e.toString());
                            Toast.makeText(ExpenseDetailslActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        GeneralUtility.showError(error, ExpenseDetailslActivity.this);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                map.put("token", token);
                try {
                    map.put("site_id", jo.getString("site_id"));
                    map.put("sedid", jo.getString("sedid"));
                    map.put("account_id", jo.getString("account_id"));
                    map.put("expenseAmount", jo.getString("expenseAmount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GeneralUtility.filterParams(map);
            }
        };
        stringRequest.setTag(requestTag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(JSONObject jsonObject) {

    }

    @Override
    public void onEditClicked(JSONObject jsonObject) {
        Intent intent = new Intent(ExpenseDetailslActivity.this, AddMoreExpenseActivity.class);
        intent.putExtra("jsonObject", String.valueOf(jsonObject));
        startActivityForResult(intent, EDIT_EXPENSE);
    }

    @Override
    public void onAttachmentClicked(JSONArray attachments) {
        // The sheet is shown once with every name read; an empty attachments array shows nothing.
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (int i = 0; i < attachments.length(); i++) {
            try {
                // A record without "file_name" is skipped, and the names that could be read are
                // still listed.
                stringArrayList.add(attachments.getJSONObject(i).getString("file_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showBottomList(stringArrayList);
    }
}
