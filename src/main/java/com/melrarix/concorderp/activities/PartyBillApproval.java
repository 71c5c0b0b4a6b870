/*
 * Loads the bills awaiting payment approval for one account and site from the server, shows them
 * in a horizontal list, and hands a de-duplicated selection to PartyBillApprovalConfirm. onResume
 * copies the intent extras and the stored URL and user id into public static fields, then calls
 * getJsonData, so every return to this screen reloads the list and replaces the static jsonArray
 * with a new empty array. acceptButton removes repeated ids from that static array and then opens
 * the confirm screen, which reads jsonArray and account_name directly. A session-expired broadcast
 * from any screen closes this one.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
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
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPartyBillApprovalActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyBillApproval extends CommonBaseActivity {

    TextView toolbarText;
    RecyclerView recyclerView;
    MaterialRippleLayout acceptLayout,rejectLayout;
    SharedPreferences sharedPrefs;
    /**
     * Static so PartyBillApprovalConfirm can read the account name without an intent extra;
     * overwritten on each onResume.
     */
    public static String account_name;
    public static String site_id;
    public static String main_url;
    public static String user_id;
    public static String account_id;
    public static String company_cr;
    public static String token;
    ArrayList<JSONObject> billList;
    /**
     * Shared with PartyBillApprovalConfirm, which takes this same array object as its records;
     * getJsonData replaces it with an empty array, and acceptButton works on whatever entries it
     * holds at click time.
     */
    public static JSONArray jsonArray;

    RequestQueue requestQueue;
    /**
     * Simple class name used to tag this screen's Volley requests so onStop can cancel only them.
     */
    String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_bill_approval);


        acceptLayout = (MaterialRippleLayout)findViewById(R.id.acceptButton);
        rejectLayout = (MaterialRippleLayout)findViewById(R.id.rejectButton);

        acceptLayout.setOnClickListener(new View.OnClickListener() {
            // JSONArray.remove, used inside acceptButton, exists only from API 19, hence the
            // KITKAT requirement.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                acceptButton();
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarText = (TextView)findViewById(R.id.toolbarText);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any screen that broadcasts this action, including this one on res_code "3", makes the
        // receiver finish this activity.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are read on each resume rather than once in onCreate; a missing extra leaves the
        // matching static field null.
        if (getIntent() != null) {
            account_id = getIntent().getStringExtra("account_id");
            site_id = getIntent().getStringExtra("site_id");
            account_name = getIntent().getStringExtra("accname");
            company_cr = getIntent().getStringExtra("company_cr");
        }
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs),MODE_PRIVATE);

        toolbarText.setText(account_name);
        // The no-argument getSharedPreferences() is inherited from CommonBaseActivity; both
        // lookups fall back to an empty string.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        // Because the load runs here, coming back from the confirm screen refetches the list and
        // discards the previous jsonArray contents.
        getJsonData();
    }

    /**
     * Keeps only the last entry for each "id" before moving on: walking from the end, an entry is
     * removed when any later entry has the same id. For ids [A, B, A], i=2 has nothing after it,
     * i=1 finds no later B, and i=0 finds A at index 2 and removes index 0, leaving [B, A].
     * Removing at i only shifts entries that were already checked, so the downward walk stays
     * valid.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void acceptButton()
    {
        //code to avoid duplicate pass id
        for (int i = jsonArray.length() - 1; i < jsonArray.length() && i >= 0; i--) {
            // If reading the id fails, the error is reported and id1 stays null, so equals never
            // matches and that entry is kept.
            String id1 = null;
            try {
                id1 = jsonArray.getJSONObject(i).getString("id");

            } catch (JSONException e) {
                sendJsonErrorToServer(tag, jsonArray.toString(), e.toString());
                e.printStackTrace();
            }
            for (int j = i + 1; j < jsonArray.length(); j++) {
                try {
                    JSONObject json2 = jsonArray.getJSONObject(j);
                    if (json2.getString("id").equals(id1)) {
                        jsonArray.remove(i);
                        break;
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, jsonArray.toString(), e.toString());
                    e.printStackTrace();
                }
            }
        }
        //ends
        Intent intent = new Intent(this, PartyBillApprovalConfirm.class);
        startActivity(intent);
        GeneralUtility.log(jsonArray.toString());
    }



    private void getJsonData() {
        // A fresh array on each load, created before the request is sent, so entries from an
        // earlier visit do not reach the confirm screen.
        jsonArray = new JSONArray();
        showProgressDialog("Please wait...Loading data");
        // Bills are fetched with a POST whose form fields come from getParams below.
        String url = main_url+"/app/api.php?s=acc_bill_pass_for_pay_d";
        billList = new ArrayList<>();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                System.out.println("response print payment req" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    if (res_code.equals("1")) {
                        // This local array shadows the static jsonArray; the response rows go only
                        // into billList, and the static field stays as the empty array created
                        // above.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            billList.add(jsonObject1);
                        }
                        // The adapter is built only after a successful response; on "0" or "3" the
                        // list keeps whatever adapter it already had.
                        setRecyclerLayout();
                    }
                    else if (res_code.equals("0")) {
                        Toast.makeText(PartyBillApproval.this, res_msg, Toast.LENGTH_SHORT).show();
                    }
                    else if (res_code.equals("3")){
                        Toast.makeText(PartyBillApproval.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(PartyBillApproval.this,EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, response, e.toString());
                    GeneralUtility.log(e.toString());
                    // Parsing failures show the exception text and the raw response to the user as
                    // well as reporting them.
                    Toast.makeText(PartyBillApproval.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action reruns getJsonData, which resets jsonArray and billList
                // and shows the progress dialog again.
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


                HashMap<String, String> params = new HashMap<String, String>();
                // user_id falls back to an empty string; account_id and site_id are put unchanged,
                // so they may be null.
                params.put("user_id", user_id == null ? "" : user_id);
                params.put("account_id", account_id);
                params.put("site_id", site_id);
                 // The token is read when Volley asks for the parameters, so a token saved after
                 // the request was queued is still used.
                 token = getSharedPreferences().getString("token", "");
                params.put("token", token);

                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // 30-second timeout, one retry, backoff multiplier 1.0, so the retry also waits 30 seconds
        // and an unreachable server takes about a minute to reach the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag means a response arriving after the screen stops is dropped, and
        // onResume will fetch again.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    private void setRecyclerLayout()
    {
        RecyclerviewAdapterPartyBillApprovalActivity recyclerviewAdapterMaterialrequested = new RecyclerviewAdapterPartyBillApprovalActivity(PartyBillApproval.this, billList);
        recyclerView.setAdapter(recyclerviewAdapterMaterialrequested);
        // Horizontal layout, one bill beside another; the adapter gets the same billList object
        // that the response loop filled.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the custom slide replaces the default exit animation.
        this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);


    }
}
