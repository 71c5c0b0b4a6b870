/*
 * Lists material-received records fetched from the server, lets the user open one for editing or
 * tick several, then posts the ticked ones as a GRN. onCreate wires the views and the adapter,
 * then getData posts to the material_received endpoint and fills records, which setData hands to
 * the adapter. Edits go out through edit to EditGrnFromTransferItemActivity and come back in
 * onActivityResult, which replaces the record at the same position. The save button collects
 * records whose "checked" flag is true and passes them to saveGrn. Both requests carry the
 * class-name tag, so onStop can cancel whatever is still pending.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterListForGrnFromTransferActivity;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrnFromTransferActivity extends CommonBaseActivity implements RecyclerviewAdapterListForGrnFromTransferActivity.ClickListener {
    RecyclerviewAdapterListForGrnFromTransferActivity adapter;
    private SharedPreferences sharedPreferences;
    private String cash_bal;
    private String bank_bal;
    private RecyclerView recyclerView;
    private RequestQueue requestQueue;
    private String token;
    private String main_url;
    private String user_id;
    /**
     * List of record objects used by the adapter, the save button and onActivityResult. The save
     * button looks for a "checked" key on these objects, and onActivityResult replaces entries by
     * index.
     */
    ArrayList<JSONObject> records;
    private TextView total_text;
    private TextView titletv;
    /**
     * Volley tag shared by both requests; onStop cancels everything still queued under it.
     */
    String tag = getClass().getSimpleName();
    MaterialRippleLayout backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grn_from_transfer);
        total_text = findViewById(R.id.total_text);
        titletv = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        // Any ACTION_SESSION_EXPIRED broadcast finishes this activity, including the one this
        // activity sends itself when a response returns code "3".
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        backIcon = findViewById(R.id.backicon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both values come from the base class's preferences accessor with empty defaults, so a
        // missing main_url leaves the request URL as just the path.
        main_url = getSharedPreferences().getString("main_url","");
        user_id = getSharedPreferences().getString("user_id", "");
        adapter = new RecyclerviewAdapterListForGrnFromTransferActivity(this, this);

        // The cash and bank balances are read from the named preferences file, with empty strings
        // as defaults.
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        cash_bal = sharedPreferences.getString("cash_balance", "");
        bank_bal = sharedPreferences.getString("bank_balance", "");


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<JSONObject> selectItems = new ArrayList<>();
                // getData sets records to an empty list before its response arrives, so a tap
                // while loading collects nothing.
                if (records != null) {

                    for (JSONObject object : records) {
                        try {
                            // The has check keeps getBoolean from throwing on records that were
                            // never ticked. A value that is neither a boolean nor "true"/"false"
                            // still throws; it is only logged, and that record is left out.
                            if (object.has("checked") && object.getBoolean("checked"))
                                selectItems.add(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // For example, three records with only the second ticked send one object. If none
                // are ticked, a toast is shown and no request is made.
                if (selectItems.size() > 0) {
                    saveGrn(selectItems);

                } else
                    Toast.makeText(GrnFromTransferActivity.this, "No items selected", Toast.LENGTH_SHORT).show();


            }
        });
        recyclerView.setAdapter(adapter);
        // records has not been assigned yet at this point; getData fills the list, and setData
        // pushes it again once the response is parsed.
        adapter.updateList(records);
        getData();

    }

    /**
     * Posts user_id and token to the material_received endpoint; on code "1" it appends every
     * object from "records" and refreshes the adapter. Code "0" only shows the server message.
     * Code "3" shows it, broadcasts session expiry (which finishes this activity) and opens
     * EnterCpin. A network error offers a snackbar whose action re-runs this method.
     */
    private void getData() {
        showProgressDialog("");
        // A new list replaces the old one, so a retry from the snackbar does not duplicate rows.
        records = new ArrayList<>();
        String url = main_url + "/app/api.php?s=material_received";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject object = new JSONObject(response);
                    String res_code = object.getString("res_code");
                    String res_msg = object.getString("res_msg");
                    switch (res_code) {
                        case "1":
                            JSONArray jsonArray = object.getJSONArray("records");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                records.add(jsonArray.getJSONObject(i));
                            }
                            // The found view is made visible on an empty result; nothing here
                            // hides it again.
                            if (jsonArray.length() == 0)
                                findViewById(R.id.found).setVisibility(View.VISIBLE);
                            setData();
                            break;
                        case "0":
                            Toast.makeText(GrnFromTransferActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            break;
                        case "3":
                            Toast.makeText(GrnFromTransferActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent intent1 = new Intent(GrnFromTransferActivity.this, EnterCpin.class);
                            startActivity(intent1);
                            break;
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    Toast.makeText(GrnFromTransferActivity.this, e + " " + response,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id == null ? "" : user_id);
                // The token is reread from preferences each time Volley builds the body, so a
                // retry sends the latest stored value.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(tag);
        // 30-second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 30
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                1.0f));

        requestQueue.add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }




    /**
     * Hands the current records list to the adapter; getData calls this after a successful load.
     */
    public void setData() {
        adapter.updateList(records);
    }


    /**
     * Sends the tapped record as a string along with its position. Request code 200 ties the reply
     * to onActivityResult, which writes the edited record back at that position.
     */
    @Override
    public void edit(JSONObject object, int position) {
        Intent intent = new Intent(this, EditGrnFromTransferItemActivity.class);
        intent.putExtra("jsonObject", String.valueOf(object));
        intent.putExtra("position", position);
        startActivityForResult(intent, 200);
    }

    /**
     * Posts the ticked records as mr_array through ConcordNetworkRequests with caching off. Code
     * "1" shows a toast and closes the activity, "0" shows the server message, and "3" shows it
     * and broadcasts session expiry, which this activity's own receiver answers by finishing. On a
     * network error it reports to the server through sendErrorReportToServer and does not retry.
     */
    public void saveGrn(ArrayList<JSONObject> selectItems) {
        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=material_to_grn";
         HashMap<String, String> mParams = new HashMap<>();
         mParams.put("token", getToken());
         mParams.put("user_id", getUser_id());
         // ArrayList.toString joins each JSONObject's text with ", " inside brackets; two items
         // give "[{...}, {...}]", which parses as a JSON array.
         mParams.put("mr_array", selectItems+"");

        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String resCode = object.getString("res_code");
                    String resMsg = object.getString("res_msg");

                    switch (resCode) {
                        case "1": {
                            Toast.makeText(GrnFromTransferActivity.this, "Grn Saves successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        break;

                        case "0":
                            Toast.makeText(GrnFromTransferActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3": {
                            Toast.makeText(GrnFromTransferActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                        }
                        break;
                    }
                } catch (JSONException e) {
                    Toast.makeText(GrnFromTransferActivity.this, e + " " + response,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();

            }
        });

        request.setShouldCache(false);
        request.setmParams(mParams);
        request.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with RESULT_OK and non-null data is handled. The returned string
        // is parsed and replaces the entry at the returned position (0 if that extra is absent),
        // then the adapter is refreshed.
        if (resultCode == RESULT_OK && data != null && requestCode == 200) {
            try {
                JSONObject object = new JSONObject(data.getStringExtra("jsonObject"));
                records.set(data.getIntExtra("position", 0), object);
                adapter.updateList(records);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

}
