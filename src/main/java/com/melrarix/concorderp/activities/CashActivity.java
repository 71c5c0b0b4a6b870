/*
 * Lists the cash accounts and their closing balances. onCreate posts to acc_bank_bal with
 * for_bank_cash set to "cash", appends each returned object to records and builds a list whose
 * rows show the account name and balance marked Cr or Dr. Tapping a row opens CashAccountActivity
 * with that account's name, id, empty site ids and a range from the stored from_year to to_year.
 * balancesPending marks an outstanding request so that onStop's cancellation can be undone by
 * reissuing it in onRestart. The header total comes from the stored cash_balance preference, not
 * from the response.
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
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity extends CommonBaseActivity {

    MaterialRippleLayout backIcon;
    private TextView title, total_text;
    private TextView titletv;
    /**
     * Only appended to; nothing in this class clears it, so every successful response adds its
     * accounts to those already held.
     */
    ArrayList<JSONObject> records;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    private String main_url, user_id, token, cash_bal, bank_bal;
    private RecyclerView recyclerView;
    String className = this.getClass().getSimpleName();
    /**
     * Set true before each send and false in either callback. A request cancelled by onStop gets
     * no callback, so the flag stays true and onRestart knows to send again.
     */
    private boolean balancesPending = false;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cash);
        total_text = findViewById(R.id.total_text);
        titletv = findViewById(R.id.title);

        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Kept in a field so onDestroy can unregister this exact receiver.
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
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
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // Read once at creation, so the header shows the value stored then, even if the list is
        // reloaded later.
        cash_bal = sharedPreferences.getString("cash_balance", "");
        bank_bal = sharedPreferences.getString("bank_balance", "");

        records = new ArrayList<>();
        titletv.setText(R.string.cash_balance_as_on_date);
        // Loaded here, and again on restart only if onStop cancelled the load, unlike
        // CashAccountActivity, which reloads on each onResume.
        getData();
    }

    private void getData() {
        balancesPending = true;
        showProgressDialog("");
        String url = main_url + "/app/api.php?s=acc_bank_bal";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        balancesPending = false;
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            // res_code values other than "1", "0" and "3" match no case, and the
                            // screen shows nothing after the dialog closes.
                            switch (res_code) {
                                case "1":
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        records.add(obj);
                                    }
                                    setData();
                                    break;
                                case "0":
                                    Toast.makeText(CashActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    break;
                                case "3":
                                    Toast.makeText(CashActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(intent);
                                    Intent intent1 = new Intent(CashActivity.this, EnterCpin.class);
                                    startActivity(intent1);
                                    break;
                            }

                        } catch (JSONException e) {
                            sendJsonErrorToServer(className, response, e.toString());
                            cancelProgressDialog();
                            Toast.makeText(CashActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                balancesPending = false;
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id == null ? "" : user_id);
                // Selects cash rather than bank accounts from the balance endpoint.
                params.put("for_bank_cash", "cash");
                params.put("token", token = getSharedPreferences().getString("token", ""));
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(className);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The balance request that onStop cancelled is sent again.
        if (balancesPending)
            getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue()!=null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        // The cancelled request will deliver no response to close the dialog, so it is closed
        // here.
        if (balancesPending)
            cancelProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    public void setData() {
        // The rupee sign plus the stored cash balance passed through
        // GeneralUtility.removeZeroesDecimal.
        total_text.setText("\u20B9 " + GeneralUtility.removeZeroesDecimal(cash_bal));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Binds each JSONObject in records to one recyclerview_layout_cash_bank_profile row.
        CommonRecyclerViewAdapter adapter = new CommonRecyclerViewAdapter<JSONObject>(this, records, R.layout.recyclerview_layout_cash_bank_profile) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, final JSONObject account) {
                try {
                    // Tags the row with its position as a string; nothing in this class reads the
                    // tag.
                    holder.itemView.setTag("" + holder.getAdapterPosition());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(CashActivity.this,CashAccountActivity.class);

                            try {
                                intent.putExtra("title",account.getString("account_name"));
                                intent.putExtra("site_ids","");
                                intent.putExtra("acc_id",account.getString("account_id"));
                                // The range runs from April 1 of from_year to March 31 of to_year;
                                // if either key is missing, its year defaults to "0", giving
                                // "0-04-01" or "0-03-31".
                                intent.putExtra("fromdate",getSharedPreferences().getString("from_year", "0") + "-04-01");
                                intent.putExtra("todate",getSharedPreferences().getString("to_year", "0") + "-03-31");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    });
                    holder.setViewText(R.id.bankname,account.getString("account_name"));
                    // A cl_bal beginning with '-' is labelled Cr and any other value Dr. For
                    // example, "-1500" becomes "₹ " plus the formatted value plus " Cr", while
                    // "1500" ends in " Dr".
                    if(account.getString("cl_bal").charAt(0)=='-')
                        holder.setViewText(R.id.amount, "\u20B9 " + GeneralUtility.removeZeroesDecimal(account.getString("cl_bal")) + " Cr");
                    else
                        holder.setViewText(R.id.amount, "\u20B9 " + GeneralUtility.removeZeroesDecimal(account.getString("cl_bal")) + " Dr");
                } catch (JSONException e) {
                    // A row whose object lacks account_name or cl_bal is logged to Crashlytics,
                    // and the rest of its binding is skipped.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

}
