/*
 * Lists purchase and contract bills passed for payment, fetched again each time the screen
 * resumes, and lets the user narrow them by account name or by a server-defined filter.
 * getJsonData replaces the bills list, posts the user id, token and current filterValue, and
 * passes the parsed rows to the adapter through setRecyclerLayout. The search box filters that
 * in-memory list after a 400 ms pause in typing. The filter icon opens DynamicFilterPage with the
 * filter_record controls from the last response, and the filter string it returns is stored and
 * sent with the next load.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPurchaseContractBillsActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAndContractBill extends CommonBaseActivity implements View.OnTouchListener , SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    private RecyclerviewAdapterPurchaseContractBillsActivity billsAdapter;
    /**
     * Null until the first getJsonData, which assigns a fresh empty list before each request, so a
     * search typed during a load sees no bills.
     */
    ArrayList<JSONObject> bills;
    String userId, token, requestTag = this.getClass().getSimpleName(), mainUrl = "";
    SharedPreferences sharedPrefs;
    ImageView filterButton;
    /**
     * Set only when the response's filter_record is an array; it stays null until then, which the
     * onTouch handler checks.
     */
    JSONArray filterRecord;
    private SearchView searchbox;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Sent as filter_record on every load; it stays "none" until DynamicFilterPage returns a
     * value.
     */
    String filterValue="none";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_and_contract_bill);

        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);

        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterButton = (ImageView) findViewById(R.id.filter);

        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);

        filterButton.setOnTouchListener(this);

        // Read once here, so a changed main_url or user_id takes effect only when the activity is
        // recreated.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);

        // bills is still null at this point; the adapter gets the real list later through
        // updateList.
        billsAdapter = new RecyclerviewAdapterPurchaseContractBillsActivity(this, bills);
        recyclerView.setAdapter(billsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        initSearch();
    }

    private void initSearch(){
        searchbox = (SearchView) findViewById(R.id.searchbox);
        // search_src_text is the inner text field of the support SearchView, tinted here to match
        // the theme colour.
        EditText searchEditText = searchbox.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Expanding on finger-up opens the field when any part of the collapsed box is
                // tapped, and returning true consumes the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchbox.onActionViewExpanded();
                }
                return true;
            }
        });

        // Lifts the SearchView's default width cap so the expanded field can fill the available
        // space.
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setIconifiedByDefault(true);

        // debounce waits until typing pauses for 400 ms, then the filter runs on the main thread
        // because it updates the adapter.
        RxSearchView.queryTextChanges(searchbox)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {

                        if (bills != null) {

                            // An empty query restores the full list.
                            if (charSequence.length() == 0 && billsAdapter != null) {
                                billsAdapter.updateList(bills);
                            } else {
                                ArrayList<JSONObject> filteredList = new ArrayList<>();
                                for (int i = 0; i < bills.size(); i++) {
                                    JSONObject bill = bills.get(i);
                                    // Case-insensitive substring match: the query "tr" keeps a
                                    // bill whose account_name is "Steel Traders"; getString throws
                                    // if a bill has no account_name.
                                    if (bill.getString("account_name").toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        filteredList.add(bill);
                                    }
                                }
                                billsAdapter.updateList(filteredList);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getJsonData();
    }
    //method to get all records of Purchase and Contract bills
    public void getJsonData() {
        showProgressDialog("Please wait...Loading data");

        String url = mainUrl + "/app/api.php?s=acc_bill_pass_for_pay";
        // The old list is dropped before the request, so the search never mixes rows from two
        // loads.
        bills = new ArrayList<>();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    bills.add(json);
                                }

                                // Shows the empty-state view when the server returns no rows;
                                // setRecyclerLayout below checks the same condition again.
                                if (jsonArray.length() == 0) {
                                    findViewById(R.id.found).setVisibility(View.VISIBLE);
                                }
                                if(jsonObject.has("filter_record")){
                                    filterButton.setVisibility(View.VISIBLE);
                                    // getString on an array returns its JSON text, which never
                                    // equals "none", so only the literal string "none" skips
                                    // parsing; in that case filterRecord keeps any array from an
                                    // earlier load.
                                    if(!jsonObject.getString("filter_record").equalsIgnoreCase("none")){
                                        filterRecord = jsonObject.getJSONArray("filter_record");
                                    }
                                }
                                // Shows the full list even if the search box still holds text, so
                                // the visible rows can differ from the query until it is edited.
                                setRecyclerLayout();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(PurchaseAndContractBill.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(PurchaseAndContractBill.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent myIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(myIntent);
                                Intent intent = new Intent(PurchaseAndContractBill.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            cancelProgressDialog();
                            GeneralUtility.sendErrorReportToServer(response,e,getApplicationContext());
                            GeneralUtility.log(e.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure is reported and the dialog closed with no toast, leaving the
                        // list empty.
                        sendErrorReportToServer(requestTag, error.toString());
                        cancelProgressDialog();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // userId can be null, and null becomes "" here; token already defaults to "".
                params.put("user_id", userId==null?"":userId);
                token = getSharedPreferences().getString("token","");
                params.put("token", token);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setTag(requestTag);
        postRequest.setRetryPolicy(policy);
        MyApplicationClass.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Parses yyyy-MM-dd dates and truncates the millisecond gap to whole days: a 9-day gap is
     * 777600000 ms, which gives 9, and a toDate earlier than fromDate gives a negative count.
     */
    public long getDaysBetweenDates(String fromDate, String toDate) {
        Date fDate = null,tDate = null;
        try {
            fDate = dateFormat.parse(fromDate);
            tDate = dateFormat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = tDate.getTime() - fDate.getTime();

        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    //setting recycler view
    private void setRecyclerLayout() {
        // Also called after a successful response with rows, so it hides the empty-state view that
        // an earlier empty load may have shown.
        if (bills != null && bills.size() > 0) {
            findViewById(R.id.found).setVisibility(View.GONE);
        } else{
            findViewById(R.id.found).setVisibility(View.VISIBLE);
        }
        billsAdapter.updateList(bills);
    }

    public void filter(View view){
        // Starts the filter page without extras or a request code, so nothing it returns reaches
        // onActivityResult.
        startActivity(new Intent(this, DynamicFilterPage.class));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on finger-down, and returning true consumes every touch on the icon, so it never
        // raises a click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // PRESSED
            switch (v.getId()) {
                case R.id.filter:
                    // the server may send "none" instead of a filter list
                    if (filterRecord == null) {
                        break;
                    }
                    Intent i = new Intent(this,DynamicFilterPage.class);
                    i.putExtra("filter_control",filterRecord.toString());
                    // Request code 1 is the one onActivityResult checks to read the chosen filter.
                    startActivityForResult(i,1);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(resultCode == RESULT_OK) {
                // onActivityResult runs before onResume, so the onResume reload already posts the
                // new filter.
                filterValue = data.getStringExtra("filter");
            }
        }
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The spinner stops immediately; the progress dialog in getJsonData covers the load
        // itself.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Swaps the default exit animation for the slide pair after the activity finishes.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
