/*
 * Shows the ledger entries of one account. The title, account id, site ids, date range and
 * credit/debit totals come from the launching intent, and each onResume posts them to the server's
 * acc_ledger_book endpoint. A successful response replaces the list adapter with the returned data
 * array. Tapping a row reaches clicked, which fills one reusable bottom sheet with that row's
 * "record" array and "particular" text. Any ACTION_SESSION_EXPIRED broadcast finishes the screen,
 * whether sent here or by CashActivity on res_code "3", and onStop cancels requests tagged with
 * the class name.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.CashBankBottomListRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterCashAccount;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The query listeners both return false and leave the list untouched, so typing in the search box
 * does not filter entries. Row taps arrive through the adapter's OnClick callback.
 */
public class CashAccountActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RecyclerViewAdapterCashAccount.OnClick {
    SharedPreferences sharedPreferences;
    String mainUrl = "";
    String userId;
    String token;
    String siteIds;
    String accountId;
    public static String online_or_offline;
    String fromDate;
    String toDate;
    private TextView crtv1, drtv1;
    TextView crAmount, drAmount;
    RequestQueue requestQueue;
    ImageView filterIcon;
    MaterialRippleLayout backIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Reset to an empty array at the start of every load, so the "found" check after a response
     * sees zero entries whenever the server does not send res_code "1".
     */
    JSONArray dataArray;
    SearchView searchView;
    RecyclerView recyclerView;
    RecyclerViewAdapterCashAccount adapter;
    TextView titleView;
    private BottomSheetDialog bottomSheetDialog;
    private CashBankBottomListRecyclerviewAdapter cashBankBottomListRecyclerviewAdapter;
    private com.koonat.easyfont.TextView particular;
    private RecyclerView recyclerView1;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Serves as the Volley request tag, so onStop can cancel this screen's requests, and as the
     * source name in JSON error reports.
     */
    String className = this.getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_account);

        // The receiver finishes this screen even when it sends the broadcast itself, so a session
        // expiry closes it before EnterCpin is shown.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        searchView = findViewById(R.id.searchbox);
        titleView = findViewById(R.id.title);
        crAmount = findViewById(R.id.cr);
        drAmount = findViewById(R.id.dr);
        crtv1 = findViewById(R.id.cr1);
        drtv1 = findViewById(R.id.dr1);
        // Reaches the SearchView's internal EditText to recolor its text and hint, which the
        // SearchView does not offer directly.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.requestFocusFromTouch();
        searchView.setOnTouchListener(this);
        searchView.setOnQueryTextListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        filterIcon.setOnTouchListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Missing site_ids, fromdate or todate extras stay null or empty and are later left out of
        // the request, because getParams checks each with TextUtils.isEmpty; acc_id is put in
        // unchecked.
        if(getIntent()!=null)
        {
            titleView.setText(getIntent().getStringExtra("title"));
            siteIds=getIntent().getStringExtra("site_ids");
            accountId=getIntent().getStringExtra("acc_id");
            fromDate=getIntent().getStringExtra("fromdate");
            toDate=getIntent().getStringExtra("todate");
            // The same cr and dr strings fill two pairs of views.
            crAmount.setText(getIntent().getStringExtra("cr"));
            drAmount.setText(getIntent().getStringExtra("dr"));
            crtv1.setText(getIntent().getStringExtra("cr"));
            drtv1.setText(getIntent().getStringExtra("dr"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        MyApplicationClass app = (MyApplicationClass) getApplication();
        // getParams overwrites this token with the value stored under "token" when Volley builds
        // the request body.
        token=app.getToken();
        // Runs on every resume, so returning from another activity reloads the ledger and rebuilds
        // the adapter.
        getJsonData();
    }

    public void getJsonData() {
        // Without this reset, a failed or res_code "0" reload would test the previous load's array
        // and could hide the empty-result message.
        dataArray=new JSONArray();
        showProgressDialog("Please wait...Loading data");
        String url = mainUrl + "/app/api.php?s=acc_ledger_book";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("response print payment req" + response);
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            // Example: res_code "1" with a data array of 3 entries builds the
                            // list. res_code "0" shows res_msg, and since the array is still
                            // empty, it also shows the "found" view.
                            if (res_code.equals("1")) {
                                dataArray = jsonObject.getJSONArray("data");
                                setRecyclerLayout();
                            }
                            if (dataArray.length() == 0) {
                                findViewById(R.id.found).setVisibility(View.VISIBLE);
                            }
                            if (res_code.equals("0")) {
                                Toast.makeText(CashAccountActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(CashAccountActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                // Other screens registered for this action close too, then
                                // EnterCpin is opened for the user to sign in again.
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent1 = new Intent(CashAccountActivity.this, EnterCpin.class);
                                startActivity(intent1);
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or lacks res_code or res_msg, is
                            // reported with its raw text and shown in a toast.
                            sendJsonErrorToServer(className, response, e.toString());
                            cancelProgressDialog();
                            Toast.makeText(CashAccountActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar action reissues the whole request, with a fresh empty array and
                // progress dialog.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token = getSharedPreferences().getString("token", ""));
                params.put("acc_id", accountId);
                if(!TextUtils.isEmpty(siteIds))
                    params.put("site_ids", siteIds);
                if(!TextUtils.isEmpty(fromDate))
                    params.put("fromdate", fromDate);
                if(!TextUtils.isEmpty(toDate))
                    params.put("todate", toDate);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(className);
        // 30 second timeout and one retry; with a backoff multiplier of 1.0 the retry also waits
        // about 30 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled Volley requests deliver no callback, so a load cut off here leaves the
        // progress dialog to onResume's next load.
        if (MyApplicationClass.getInstance().getRequestQueue()!=null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
    }

    /**
     * A new adapter and layout manager are set on each load, which resets the scroll position to
     * the top.
     */
    private void setRecyclerLayout() {
        adapter = new RecyclerViewAdapterCashAccount(CashAccountActivity.this, dataArray,this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the search box and the filter icon, so the filter
        // icon does nothing else in this class.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.searchbox) {
            searchView.onActionViewExpanded();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }
    private void showBottomList(JSONObject jsonObject) {
        JSONArray jsonArray = null;
        try {
            jsonArray = jsonObject.getJSONArray("record");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A row without a "record" array, or with an empty one, opens no sheet; the JSONException
        // is only printed.
        if(jsonArray==null || jsonArray.length()<=0) return;

        // The dialog, its list and its adapter are built on the first tap only; later taps reuse
        // them, replacing the text and the list contents.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(R.layout.cash_bottom_layout);
            recyclerView1 = bottomSheetDialog.findViewById(R.id.recyclerView);
            particular = bottomSheetDialog.findViewById(R.id.particular);

            cashBankBottomListRecyclerviewAdapter = new CashBankBottomListRecyclerviewAdapter( this);
            recyclerView1.setLayoutManager(new LinearLayoutManager(this));
            recyclerView1.setAdapter(cashBankBottomListRecyclerviewAdapter);
            cashBankBottomListRecyclerviewAdapter.updateList(jsonArray);
            try {
                particular.setText(jsonObject.getString("particular"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                particular.setText(jsonObject.getString("particular"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cashBankBottomListRecyclerviewAdapter.updateList(jsonArray);
        }
        bottomSheetDialog.show();
    }
    @Override
    public void clicked(JSONObject jsonObject) {
        showBottomList(jsonObject);
    }
}
