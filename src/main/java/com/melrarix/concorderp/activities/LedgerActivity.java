/*
 * Shows the account ledger. Each resume posts the user id, token and current filter value to the
 * server's acc_ledger endpoint, keeps the returned rows in ledgerItems and hands them to a
 * RecyclerView adapter. The search box narrows that list by account head name without another
 * request. The filter icon opens DynamicFilterPage with the server's filter controls and stores
 * the returned filter for the next load. Tapping a row opens CashAccountActivity with the row's
 * ids and totals, and a session-expired broadcast finishes the screen.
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

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterLedgerActivity;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;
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

public class LedgerActivity extends CommonBaseActivity implements View.OnTouchListener,SearchView.OnQueryTextListener,SwipeRefreshLayout.OnRefreshListener,
                                                                        LedgerClickHandler {
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    String mainUrl="";
    String userId,token;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced by a new list at the start of each load, so refreshing never duplicates rows;
     * search always filters against this list.
     */
    ArrayList<JSONObject> ledgerItems;
    SearchView searchView;
    /**
     * Assigned only when a response carries a filter_record other than "none"; otherwise it keeps
     * its earlier value, which is null before any list arrives.
     */
    JSONArray filterControls;
    RecyclerviewAdapterLedgerActivity adapter;
    /**
     * Sent as filter_record on every load; stays "none" until DynamicFilterPage returns a result.
     */
    String filterValue="none";
    /**
     * Tags this screen's requests so onStop can cancel them, and names the screen in JSON error
     * reports.
     */
    String tag =getClass().getSimpleName();
    SharedPreferences sharedPreferences;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger);


        //register logout BR
        IntentFilter filter=new IntentFilter("ACTION_SESSION_EXPIRED");
        // This activity sends the same action itself on res_code 3, so it finishes along with any
        // other registered screens; it is unregistered in onDestroy.
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        },filter);

        recyclerView = findViewById(R.id.recyclerView);
        mainUrl=getSharedPreferences().getString("main_url", "");
        userId= getSharedPreferences().getString("user_id", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        filterIcon=findViewById(R.id.filter);
        filterIcon.setOnTouchListener(this);
        swipeRefreshLayout=findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        searchView=findViewById(R.id.searchbox);
        // The SearchView's inner text field is reached through the appcompat id so its text and
        // hint colours can be set.
        EditText txtSearch = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        txtSearch.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        txtSearch.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Integer.MAX_VALUE stops the SearchView capping its width, so the box can span the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnTouchListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences=getSharedPreferences(getString(R.string.my_shared_prefs),MODE_PRIVATE);
        mainUrl=getSharedPreferences().getString("main_url", "");
        userId= getSharedPreferences().getString("user_id", "");
        // Reloading on every resume means a filter chosen on DynamicFilterPage takes effect:
        // onActivityResult runs before onResume and sets filterValue first.
        getJsonData();
    }

    public void getJsonData(){
        showProgressDialog("Please wait...Loading data");
        String url = mainUrl +"/app/api.php?s=acc_ledger";

        ledgerItems=new ArrayList<>();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();



        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Closed before parsing; the catch closes it as well, so the dialog never
                    // stays up after a reply.
                    cancelProgressDialog();
                    JSONObject obj = new JSONObject(response);
                    String res_code = obj.getString("res_code");
                    String res_msg = obj.getString("res_msg");
                    // Code "1" carries the rows, "0" shows the server message, "3" ends the
                    // session; any other code is ignored.
                    switch (res_code) {
                        case "1": {
                            JSONArray jsonArray=obj.getJSONArray("data");
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject singleObj = jsonArray.getJSONObject(x);
                                ledgerItems.add(singleObj);
                            }
                            // An empty data array reveals the "found" view instead of a list.
                            if (jsonArray.length()==0) {
                                findViewById(R.id.found).setVisibility(View.VISIBLE);
                            }
                            // The presence of filter_record alone shows the icon, even when its
                            // value is "none".
                            if(obj.has("filter_record")){
                                filterIcon.setVisibility(View.VISIBLE);
                                if(!obj.getString("filter_record").equalsIgnoreCase("none"))
                                    filterControls=obj.getJSONArray("filter_record");
                            }
                            setRecyclerLayout();
                        }
                        break;
                        case "0": {
                            Toast.makeText(LedgerActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                        case "3": {
                            Toast.makeText(LedgerActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            // Sent before EnterCpin starts, so every listening screen, this one
                            // included, finishes and the PIN screen is left on top.
                            Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent intent1 = new Intent(LedgerActivity.this,EnterCpin.class);
                            startActivity(intent1);
                        }
                        break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // The raw response is reported along with the exception and shown in the
                    // toast.
                    sendJsonErrorToServer(tag,response,e.toString());
                    cancelProgressDialog();
                    GeneralUtility.log(e.toString());
                    Toast.makeText(LedgerActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error,LedgerActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A null user id is sent as an empty string.
                params.put("user_id", userId==null?"":userId);
                // The token is read at send time and kept in the field.
                params.put("token",token=getSharedPreferences().getString("token", ""));
                params.put("filter_record",filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        int timeOut=30000;
        // Each attempt waits 30 seconds, with Volley's default retry count and backoff multiplier.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(timeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(defaultRetryPolicy);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(MyApplicationClass.getInstance().getRequestQueue()!=null){
            // Cancelling by tag drops pending replies so their callbacks don't touch the stopped
            // screen; onResume loads again.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout() {
        // A new adapter is built for every load rather than updating the old one.
        adapter = new RecyclerviewAdapterLedgerActivity(LedgerActivity.this,ledgerItems,this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN is handled, yet true is returned for every event. The views' own touch
        // handling never runs, which is why the search box is expanded by hand.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            // the server may send "none" instead of a filter list
            if(view.getId()==R.id.filter&&filterControls!=null){
                Intent intent=new Intent(LedgerActivity.this,DynamicFilterPage.class);
                intent.putExtra("filter_control",filterControls.toString());
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent,1);
            }if(view.getId()==R.id.searchbox){
                searchView.onActionViewExpanded();
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The swipe spinner is cleared at once; the progress dialog shows the load instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 changes the filter; a cancelled filter page leaves the
        // old value.
        if(requestCode==1&&resultCode==RESULT_OK){
            filterValue=data.getStringExtra("filter");
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matching is a case-insensitive substring test on account_head_name. "cash" matches
        // "Petty Cash", and empty text matches every row, so clearing the box restores the full
        // list.
        ArrayList<JSONObject> filteredItems=new ArrayList<>();
        for (JSONObject jsonObject:ledgerItems) {

                try {
                    if(jsonObject.getString("account_head_name").toLowerCase().contains(newText.toLowerCase()))
                        filteredItems.add(jsonObject);
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag,jsonObject.toString(),e.toString());
                    e.printStackTrace();
                }
        }
        // Before the first successful load there is no adapter, so typing has no visible effect.
        if(adapter!=null){
            adapter.updateList(filteredItems);
        }
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default; filtering already happens on
        // each change.
        return false;
    }

    /**
     * Dates and site ids come from the filter controls' "default" values. When the filter icon is
     * hidden or no filter list has come, they are passed on as empty strings. The date control
     * supplies fromdate, and its nested "isjson" object supplies todate. Only a spinner named
     * site_id supplies site_ids.
     */
    @Override
    public void onClickPerformed(JSONObject singleledgerrecord) {
        String fromdate="";
        String todate="";
        String siteids="";
        try {

            if(filterIcon.getVisibility()==View.VISIBLE&&filterControls!=null){
                for (int i = 0; i < filterControls.length(); i++) {
                    JSONObject singleValue = filterControls.getJSONObject(i);
                    // When several date controls are present, the last one in the array supplies
                    // the dates.
                    if(singleValue.getString("control").equalsIgnoreCase("date")){
                        fromdate=singleValue.getString("default");
                        if(singleValue.has("isjson"))
                            todate=singleValue.getJSONObject("isjson").getString("default");
                    }
                    if(singleValue.getString("control").equalsIgnoreCase("spinner")&&singleValue.getString("control_name").equalsIgnoreCase("site_id")){
                        siteids=singleValue.getString("default");
                    }
                }
            }
            Intent intent=new Intent(this, CashAccountActivity.class);
            intent.putExtra("title",singleledgerrecord.getString("account_head_name"));
            intent.putExtra("site_ids",siteids);
            intent.putExtra("acc_id",singleledgerrecord.getString("account_head_id"));
            intent.putExtra("cr",singleledgerrecord.getString("cr"));
            intent.putExtra("dr",singleledgerrecord.getString("dr"));
            intent.putExtra("fromdate",fromdate);
            intent.putExtra("todate",todate);
            startActivity(intent);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
