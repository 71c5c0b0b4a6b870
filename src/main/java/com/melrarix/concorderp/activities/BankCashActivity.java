/*
 * Shows the user's bank accounts with their closing balances, fetched from the server's
 * acc_bank_bal endpoint. onCreate wires the views, registers a session-expiry receiver, reads the
 * server URL, user id and stored bank total from preferences, and then calls getData. On a
 * successful response, getData appends each account to the accounts list and calls setData, which
 * shows the stored total and binds the list to a RecyclerView whose rows open CashAccountActivity.
 * The balancesPending flag links getData, onStop and onRestart, so that a request cancelled when
 * the screen stops is sent again when it comes back.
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

public class BankCashActivity extends CommonBaseActivity {
    private SharedPreferences sharedPreferences;
    private TextView totalText,titleView;
    private RecyclerView recyclerView;
    private RequestQueue requestQueue;
    /**
     * Used as the Volley tag on every request from this screen, so that cancelAll in onStop
     * removes only these requests.
     */
    String tag = getClass().getSimpleName();

    ArrayList<JSONObject> accounts;
    private String mainUrl, userId, token, bankBal;
    MaterialRippleLayout backIcon;
    /**
     * True from the moment getData sends a request until its response or error callback runs; a
     * request cancelled in between leaves it true.
     */
    private boolean balancesPending = false;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cash);
        totalText = (TextView) findViewById(R.id.total_text);
        titleView = (TextView) findViewById(R.id.title);

        // broadcast receiver for session management

        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // The receiver is kept in a field so that onDestroy can unregister the same instance. Any
        // ACTION_SESSION_EXPIRED broadcast finishes this screen, including the one this activity
        // sends itself on res_code "3".
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        backIcon = findViewById(R.id.backicon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // These come from the base class's getSharedPreferences(), while the balances below come
        // from the named preferences file.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");

        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        sharedPreferences.getString("cash_balance", "");
        // The total in the header comes from this stored value, not from the server response.
        bankBal = sharedPreferences.getString("bank_balance", "");
        accounts = new ArrayList<>();
        titleView.setText(R.string.bank_balance_as_on_date);
        getData();
    }

    private void getData() {
        balancesPending = true;
        showProgressDialog("");
        String url = mainUrl + "/app/api.php?s=acc_bank_bal";
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                balancesPending = false;
                try {
                    cancelProgressDialog();
                    JSONObject object = new JSONObject(response);
                    String res_code = object.getString("res_code");
                    String res_msg = object.getString("res_msg");

                    switch (res_code) {
                        case "1":
                            JSONArray jsonArray = object.getJSONArray("data");
                            // Rows are appended without clearing the list. A resend only happens
                            // while no response has arrived, so the list is filled once per
                            // activity.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                accounts.add(jsonObject);
                            }
                            // An empty array shows the "found" view but still calls setData, so
                            // the stored total appears above an empty list.
                            if (jsonArray.length() == 0) {
                                findViewById(R.id.found).setVisibility(View.VISIBLE);
                            }
                            setData();
                            break;
                        // Codes other than "1", "0" and "3" only close the dialog.
                        case "0":
                            Toast.makeText(BankCashActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(BankCashActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            // This broadcast also finishes this screen through its own receiver,
                            // and the PIN entry screen is started in its place.
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent intent1 = new Intent(BankCashActivity.this, EnterCpin.class);
                            startActivity(intent1);
                            break;
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks res_code or res_msg, ends here; the
                    // raw response is shown in the toast.
                    cancelProgressDialog();
                    Toast.makeText(BankCashActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                balancesPending = false;
                cancelProgressDialog();
                // The retry snackbar calls getData again, which sets the pending flag and shows
                // the dialog again.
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
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId == null ? "" : userId);
                map.put("for_bank_cash", "bank");
                token = getSharedPreferences().getString("token", "");
                map.put("token",token);
                return GeneralUtility.filterParams(map);
            }
        };
        request.setTag(tag);

        // Sets a 30-second timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The balance request that onStop cancelled is sent again.
        if (balancesPending) {
            getData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled Volley requests deliver no callback, so balancesPending stays true and the
        // dialog has to be closed here by hand.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
        if (balancesPending) {
            cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Each call builds a new adapter over the shared accounts list.
     */
    public void setData() {
        totalText.setText("\u20B9" + " " + GeneralUtility.removeZeroesDecimal(bankBal));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        CommonRecyclerViewAdapter adapter = new CommonRecyclerViewAdapter<JSONObject>(this, accounts, R.layout.recyclerview_layout_cash_bank_profile) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, final JSONObject account) {
                try {
                    // Stores the row's adapter position, as a string, as the view's tag.
                    holder.itemView.setTag("" + holder.getAdapterPosition());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The extras are filled inside a try block, so if account_name or
                            // account_id is missing the activity still starts, with only the
                            // extras set before the failure.
                            Intent intent = new Intent(BankCashActivity.this, CashAccountActivity.class);

                            try {
                                intent.putExtra("title", account.getString("account_name"));
                                intent.putExtra("site_ids", "");
                                intent.putExtra("acc_id", account.getString("account_id"));
                                // These give a span from 1 April of from_year to 31 March of
                                // to_year; if a key is missing, the year part falls back to "0".
                                intent.putExtra("fromdate", getSharedPreferences().getString("from_year", "0") + "-" + "04" + "-" + "01");
                                intent.putExtra("todate", getSharedPreferences().getString("to_year", "0") + "-" + "03" + "-" + "31");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    });
                    holder.setViewText(R.id.bankname, account.getString("account_name"));
                    // a negative closing balance is shown as credit, otherwise as debit
                    if (account.getString("cl_bal").charAt(0) == '-')
                        holder.setViewText(R.id.amount, "\u20B9" + " " + GeneralUtility.removeZeroesDecimal(account.getString("cl_bal")) + " " + "Cr");
                    else
                        holder.setViewText(R.id.amount, "\u20B9" + " " + GeneralUtility.removeZeroesDecimal(account.getString("cl_bal")) + " " + "Dr");

                } catch (JSONException e) {
                    // A JSON error in one row is logged to Crashlytics and leaves that row only
                    // partly bound; the other rows are unaffected.
                    Crashlytics.logException(e);
                    e.printStackTrace();

                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

}
