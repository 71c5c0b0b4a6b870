/*
 * Loads the account list for the party picker on every onResume, filters it by name as the user
 * types, and opens AddMoreMaterialRequest with a tapped row's id and name. getJsonData posts a
 * Volley request tagged with the class name, fills accountList from a successful reply and builds
 * the adapter in setListView; onStop cancels pending requests under that tag. A receiver
 * registered in onCreate closes the screen on a session-expiry or payment-saved broadcast,
 * including the expiry broadcast this class sends itself. A network failure offers a retry that
 * runs getJsonData again.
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
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.SelectPartynameListviewAdapter;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists accounts fetched from the server and filters them live by name. Tapping a row opens
 * AddMoreMaterialRequest (the party's amount line) with that row's id and name.
 */
public class SelectPartyName extends CommonBaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    /**
     * The activity is its own listener for list clicks, query changes and touches; onTouch only
     * acts on the back icon and search box ids.
     */
    ListView listView;
    TextView doneView;
    SearchView searchBox;
    String mainUrl;
    String userId;
    String token;
    SelectPartynameListviewAdapter adapter;
    /**
     * Unfiltered accounts from the last successful reply, recreated empty at the start of each
     * load; the filter reads from it, and a clicked position is used as an index into it.
     */
    ArrayList<JSONObject> accountList;
    SharedPreferences prefs;
    /**
     * Volley tag equal to the simple class name, used by onStop to cancel only this screen's
     * requests.
     */
    String requestTag = getClass().getSimpleName();
    /**
     * Public static array reset to empty in every onCreate; this class does nothing else with it.
     */
    public static JSONArray jsonArray2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_party_name);
        // Either action finishes this screen. When a reply carries code "3", this activity
        // broadcasts ACTION_SESSION_EXPIRED itself, so it closes and leaves EnterCpin on top.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        intentFilter.addAction("ACTION_PAYMENT_SAVED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        jsonArray2 = new JSONArray();
        listView = findViewById(R.id.listView);
        doneView = findViewById(R.id.done);
        searchBox = findViewById(R.id.searchbox);

        // These values are overwritten from shared preferences in onResume, which runs before any
        // request is sent.
        mainUrl = ((MyApplicationClass) getApplication()).getMain_url();
        userId = ((MyApplicationClass) getApplication()).getUser_id();
        token = getSharedPreferences().getString("token", "");

        listView.setOnItemClickListener(this);
        searchBox = findViewById(R.id.searchbox);
        // Reaches the SearchView's inner text field through the AppCompat id to recolour typed
        // text and hint.
        EditText searchPlate = (EditText) searchBox.findViewById(androidx.appcompat.R.id.search_src_text);
        searchPlate.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchPlate.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Lifts the SearchView's width cap so it can fill the bar, and expanding it opens the
        // field without a tap on the icon.
        searchBox.setMaxWidth(Integer.MAX_VALUE);
        searchBox.setOnQueryTextListener(this);
        searchBox.onActionViewExpanded();
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        // Rereading here means returning from the next screen reloads the list; a missing key
        // gives an empty string.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        getJsonData();
    }

    /**
     * Shows a progress dialog, clears accountList and posts to the account endpoint; the dialog is
     * dismissed on the reply, on a parse failure and on a network error.
     */
    private void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        accountList = new ArrayList<>();

        // The service name and a user_id are fixed in the query string; the stored user id and
        // token are sent in the POST body from getParams.
        String url = mainUrl + "/app/api.php?s=spt_get_acc_by_site&user_id=1";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // Code "1" loads the data array, "0" only shows res_msg, and "3" shows it,
                    // broadcasts session expiry and opens EnterCpin. Other codes only close the
                    // dialog.
                    if (res_code.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject data = jsonArray.getJSONObject(k);
                            accountList.add(data);
                        }
                        // An empty array makes the no-records label visible, and an empty adapter
                        // is still installed. This is the only place in the class that changes the
                        // label's visibility.
                        if (jsonArray.length() == 0)
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);

                        setListView();
                    } else if (res_code.equals("0")){
                        Toast.makeText(SelectPartyName.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else if(res_code.equals("3")){
                        Toast.makeText(SelectPartyName.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent broadcast = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcast);
                        Intent enterCpin = new Intent(SelectPartyName.this,EnterCpin.class);
                        startActivity(enterCpin);
                    }
                } catch (JSONException e) {
                    // A non-JSON body or a missing key lands here; the raw response and the
                    // exception text go to sendJsonErrorToServer and a toast.
                    sendJsonErrorToServer(requestTag, response, e.toString());
                    cancelProgressDialog();
                    Toast.makeText(SelectPartyName.this, e.toString(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar's retry runs getJsonData again, which reopens the progress dialog
                // and clears accountList before the new request; the raw error is also toasted.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });
                Toast.makeText(SelectPartyName.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is reread from preferences while the body is built and stored back
                // into the field, so the latest saved token is sent.
                params.put("token", token = getSharedPreferences().getString("token", ""));
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(requestTag);
        // 30000 ms initial timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Each successful load builds a fresh adapter over accountList, dropping any filter the
     * earlier adapter held.
     */
    private void setListView() {
        adapter = new SelectPartynameListviewAdapter(this, accountList, null);
        listView.setAdapter(adapter);
    }

    /**
     * Cancelling by tag drops replies that would arrive while the screen is hidden; onResume
     * refetches on return.
     */
    protected void onStop(){
        super.onStop();
        if(MyApplicationClass.getInstance().getRequestQueue()!=null){
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
    }

    /**
     * The extras are read from the tapped row's id and name views. The JSON lookups must succeed
     * first: a missing key is logged to Crashlytics and toasted, and AddMoreMaterialRequest still
     * opens, without extras.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TextView txtId = view.findViewById(R.id.id);
        CheckedTextView txtName = view.findViewById(R.id.name);
        JSONObject account = accountList.get(position);
        Intent newIntent = new Intent(this, AddMoreMaterialRequest.class);
        try {
            String accountId = "" + account.getInt("account_id");
            String accountName = account.getString("account_name");
            newIntent.putExtra("account_id", txtId.getText().toString());
            newIntent.putExtra("account_name", txtName.getText().toString());
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        startActivity(newIntent);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // False lets the SearchView handle submit itself; results already update on every text
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        if (accountList != null) {
            Iterator iterator = accountList.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = (JSONObject) iterator.next();
                    String name = jsonObject.getString("account_name");
                    if (name.toLowerCase().contains(s.toLowerCase())) {
                        arrayList.add(jsonObject);
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(requestTag, accountList.toString(), e.toString());
                    e.printStackTrace();
                }
            }
            if (adapter != null) {
                adapter.updateList(arrayList);
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.backicon)
                onBackPressed();
            if (v.getId() == R.id.searchbox)
                searchBox.onActionViewExpanded();
        }
        return true;
    }
}
