/*
 * Lets the user pick an account, enter one header amount on the debit or credit side, spread that
 * amount over the account's bills, and return the result to the calling screen as a JSON string.
 * Tapping the account field opens CommonSelectedList for a result. onActivityResult then stores
 * the account id, name and nature, enables only the matching amount field, and starts two
 * requests: one for the closing balances and one for the bill list. The bill list is kept twice,
 * as an untouched original and a working copy. Per-row callbacks from the adapter edit the working
 * copy, and calculateTotal clamps each edit against the header amount. Save checks the fields,
 * keeps only bills with a positive amount, and finishes with RESULT_OK.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterAccountBills;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddMoreAccountActivity extends CommonBaseActivity implements RecyclerViewAdapterAccountBills.ClickListener {
    /**
     * Used as the Volley tag on the bills request, so that request can be found in the shared
     * queue by this value.
     */
    private static final String TAG = "AddMoreAccountActivity";
    TextView accountNameLabel;
    ConcordEdittext accountNameInput;
    ConcordEdittext debitInput;
    ConcordEdittext creditInput;
    AutofitTextView siteBalance;
    AutofitTextView companyBalance;
    LinearLayout detailsLayout;
    RecyclerView billRecyclerView;
    RecyclerViewAdapterAccountBills billsAdapter;
    /**
     * Filled in onCreate with empty placeholder keys and completed on save, so the returned object
     * carries these keys even when they stay blank.
     */
    JSONObject resultJson;
    /**
     * Marks the account-picker result. onActivityResult has a parameter with the same name, so it
     * compares against this.requestCode.
     */
    final int requestCode = 100;
    /**
     * Stays "0" until an account is chosen. It is sent as the account id in both the balance
     * request and the bills request.
     */
    private String acc_id = "0";
    private String acc_name;
    /**
     * Empty until an account is chosen. "ASSETS", matched ignoring case, selects the credit side
     * throughout; any other value, including empty, selects the debit side.
     */
    private String acc_nature = "";
    private CompositeDisposable composite;
    /**
     * original holds the bill list as the server sent it. modified is the working copy that row
     * callbacks edit and getValidBills filters. Copies are made by reparsing the string form, so
     * edits never reach the original.
     */
    private JSONArray bill_detailsjs_modified, bill_detailsjs_original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_account);
        // The placeholders use empty strings, so the caller always finds these keys even though
        // this screen never sets them.
        resultJson = new JSONObject();
        try {
            resultJson.put("account_head_id", "");
            resultJson.put("cheque_no", "");
            resultJson.put("cheque_dt", "");
            resultJson.put("bank_name", "");
            resultJson.put("refid", "");
            resultJson.put("isreconcile", "");
            resultJson.put("bud_det_id", "");
            resultJson.put("pay_req_dt_id", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        accountNameLabel = findViewById(R.id.account_name);
        debitInput = findViewById(R.id.debit);
        creditInput = findViewById(R.id.credit);
        siteBalance = findViewById(R.id.sitebalance);
        composite = new CompositeDisposable();
        detailsLayout = findViewById(R.id.details_linear);
        TextView debitTotal = findViewById(R.id.debit_total);
        billsAdapter = new RecyclerViewAdapterAccountBills();
        billsAdapter.setListener(this);
        TextView creditTotal = findViewById(R.id.credit_total);
        billRecyclerView = findViewById(R.id.bill_recyclerView);
        billRecyclerView.setAdapter(billsAdapter);
        billRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        companyBalance = findViewById(R.id.companybalance);
        accountNameInput = findViewById(R.id.account_name_in);
        // The caller passes these totals as double extras, defaulting to 0. With %s, a missing
        // extra shows as "Debit 0.0".
        debitTotal.setText(String.format("Debit %s", getIntent().getDoubleExtra("debit_total", 0)));
        creditTotal.setText(String.format("Credit %s", getIntent().getDoubleExtra("credit_total", 0)));
        accountNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddMoreAccountActivity.this, CommonSelectedList.class);
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("user_id", getUser_id());
                param.put("token", getSharedPreferences().getString("token", ""));
                // The picker gets the endpoint and its POST params. It is asked for a single
                // choice, returning account_id as the id and account_name as the label.
                i.putExtra("api", getMain_url() + "/app/api.php?s=app_fill_account");
                i.putExtra("params", param);
                i.putExtra("id_key", "account_id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "account_name");
                i.putExtra("title", "Select Account");
                // The chosen account comes back through onActivityResult under requestCode 100.
                startActivityForResult(i, requestCode);
            }
        });
        // Debounce waits until typing pauses for 500 ms. Because debounce emits off the main
        // thread, observeOn moves the handler back to the main thread before it touches views.
        Disposable disposable = RxTextView.textChanges(debitInput)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) throws Exception {
                        // The debit watcher acts only for non-asset accounts; asset accounts are
                        // handled by the credit watcher below.
                        if (acc_nature.equalsIgnoreCase("ASSETS"))
                            return;
                        // An empty field or exactly "0" shows the viewDisableLayout overlay. "0.0"
                        // or "00" do not count as zero here.
                        if (TextUtils.isEmpty(s) | String.valueOf(s).equalsIgnoreCase("0"))
                            findViewById(R.id.viewDisableLayout).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.viewDisableLayout).setVisibility(View.GONE);
                        // Any change to the header amount throws away the per-bill allocations by
                        // recopying the original list. Earlier row edits are lost and must be
                        // entered again against the new header.
                        if (bill_detailsjs_original != null && bill_detailsjs_original.length() > 0) {
                            bill_detailsjs_modified = new JSONArray(String.valueOf(bill_detailsjs_original));
                            billsAdapter.updateList(bill_detailsjs_modified);
                        }
                    }
                });
        // Mirror of the debit watcher that acts only when the account nature is ASSETS.
        Disposable disposable2 = RxTextView.textChanges(creditInput)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) throws Exception {
                        if (!acc_nature.equalsIgnoreCase("ASSETS"))
                            return;
                        if (TextUtils.isEmpty(s) | String.valueOf(s).equalsIgnoreCase("0"))
                            findViewById(R.id.viewDisableLayout).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.viewDisableLayout).setVisibility(View.GONE);

                        if (bill_detailsjs_original != null && bill_detailsjs_original.length() > 0) {
                            bill_detailsjs_modified = new JSONArray(String.valueOf(bill_detailsjs_original));
                            billsAdapter.updateList(bill_detailsjs_modified);
                        }
                    }
                });
        // Both subscriptions are kept in the composite so onDestroy can dispose of them together.
        composite.add(disposable2);
        composite.add(disposable);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // validateFields shows its own toast on failure, so the click simply does
                    // nothing more.
                    if (validateFields()) {
                        // Amounts are stored as the typed text. The disabled side is sent as an
                        // empty string, because onActivityResult clears both fields.
                        resultJson.put("account_name", "" + accountNameInput.getText());
                        resultJson.put("account_id", "" + acc_id);
                        resultJson.put("cr_amount", "" + creditInput.getText());
                        resultJson.put("dr_amount", "" + debitInput.getText());
                        // Only bills holding a positive amount on the active side are included.
                        resultJson.put("bills", getValidBills());
                        Intent i = new Intent();
                        // The caller reads the extra "jsonObject" and parses it back from this
                        // string.
                        i.putExtra("jsonObject", resultJson + "");
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Returns an empty array when there is no working copy. For ASSETS it keeps bills whose
     * billamtcr is above 0 and adds billamtdr "0" where that key is missing; otherwise the sides
     * are swapped. For example, with a non-asset account, [{billamtdr:300},{billamtdr:0}] becomes
     * [{billamtdr:300,billamtcr:"0"}]. A bill whose amount cannot be read as a number is skipped
     * after its stack trace is printed. The added keys are written into the working-copy objects
     * themselves.
     */
    private JSONArray getValidBills() {
        if (bill_detailsjs_modified == null || bill_detailsjs_modified.length() <= 0) {
            return new JSONArray();
        }
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        for (int i = 0; i < bill_detailsjs_modified.length(); i++) {
            try {
                JSONObject billObject = bill_detailsjs_modified.getJSONObject(i);
                if (acc_nature.equalsIgnoreCase("ASSETS")) {
                    if (billObject.has("billamtcr") && billObject.getDouble("billamtcr") > 0) {
                        if (!billObject.has("billamtdr"))
                            billObject.put("billamtdr", "0");
                        arrayList.add(billObject);
                    }
                } else if (billObject.has("billamtdr") && billObject.getDouble("billamtdr") > 0) {
                    if (!billObject.has("billamtcr"))
                        billObject.put("billamtcr", "0");
                    arrayList.add(billObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray(arrayList);
    }

    /**
     * Requires an account, then only the amount on the active side. The value is not checked as a
     * number, so "0" passes.
     */
    private boolean validateFields() {
        if (TextUtils.isEmpty(accountNameInput.getText())) {
            Toast.makeText(this, "Please Select Account", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (acc_nature.equalsIgnoreCase("ASSETS")) {
            if (TextUtils.isEmpty(creditInput.getText())) {
                Toast.makeText(this, "Please enter Credit amount", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (TextUtils.isEmpty(debitInput.getText())) {
            Toast.makeText(this, "Please enter Debit amount", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returned data is handled; a cancelled picker leaves the
        // current state unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == this.requestCode) {
                try {
                    // Both arrays are cleared first, so bills from the previous account cannot
                    // survive if the new bills response has no record.
                    bill_detailsjs_modified = null;
                    bill_detailsjs_original = null;
                    // Expects account_id, account_name and nature. A missing key throws, and the
                    // catch leaves the arrays null and any fields already assigned in place.
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    acc_id = jsonObject.getString("account_id");
                    acc_name = jsonObject.getString("account_name");
                    acc_nature = jsonObject.getString("nature");
                    accountNameInput.setText(acc_name);
                    // Only the field on the side that matches the nature can be edited; the other
                    // is disabled.
                    if (acc_nature.equalsIgnoreCase("ASSETS")) {
                        debitInput.setEnabled(false);
                        creditInput.setEnabled(true);
                    } else {
                        debitInput.setEnabled(true);
                        creditInput.setEnabled(false);
                    }
                    // Clearing both fields also fires the debounced watchers, so the active side's
                    // watcher shows the disable overlay after 500 ms.
                    debitInput.setText("");
                    creditInput.setText("");
                    // The two requests run independently, and their responses may arrive in either
                    // order.
                    getJsonData();
                    getAccountBills(acc_id);
                    billsAdapter.setAccountNature(acc_nature);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts user_id, token and accid, with nulls replaced by empty strings. On res_code "1" the
     * record becomes both the original list and a separately parsed working copy. "0" shows the
     * server message. "3" announces session expiry and opens EnterCpin. A parse error or network
     * error clears the adapter list.
     */
    private void getAccountBills(String acc_id) {
        HashMap<String, String> parm = new HashMap<>();
        parm.put("user_id", (getUser_id() == null) ? "" : getUser_id());
        parm.put("token", (getToken() == null) ? "" : getToken());
        parm.put("accid", (acc_id == null) ? "" : acc_id);
        String url = getMain_url() + "/app/api.php?s=account_bill";
        ConcordNetworkRequests billsRequest = new ConcordNetworkRequests(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject j = new JSONObject(response);
                            String res_code = j.getString("res_code");
                            String res_msg = j.getString("res_msg");
                            if (res_code.equals("1")) {
                                if (!j.isNull("record")) {
                                    bill_detailsjs_original = j.getJSONArray("record");
                                    // The record is parsed a second time from its string form, so
                                    // the working copy shares no objects with the original.
                                    bill_detailsjs_modified = new JSONArray(j.getString("record"));
                                }
                                // This also runs when record is null; modified is then null
                                // because onActivityResult cleared it.
                                billsAdapter.updateList(bill_detailsjs_modified);
                            } else if (res_code.equals("0")) {
                                Toast.makeText(AddMoreAccountActivity.this, res_msg, Toast.LENGTH_SHORT).show();

                            } else if (res_code.equals("3")) {
                                Toast.makeText(AddMoreAccountActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                // Broadcast custom Intent for logout notification.
                                Intent notifyLogout = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(notifyLogout);
                                // After the broadcast, EnterCpin is opened on top of this screen.
                                Intent i = new Intent(AddMoreAccountActivity.this, EnterCpin.class);
                                startActivity(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Timber.e(e);
                            billsAdapter.updateList(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.e(error);
                        billsAdapter.updateList(null);
                    }
                }
        );
        // Caching is off, so each account selection fetches a fresh bill list.
        billsRequest.setShouldCache(false);
        billsRequest.setmParams(parm);
        billsRequest.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(billsRequest);
    }

    /**
     * Fetches the closing balances for acc_id while a progress dialog is shown; the dialog is
     * cancelled on both response and error. On res_code "1" it reads the first element of data and
     * shows opBal as the site balance and opBalall as the company balance, each prefixed with
     * "Rs.". On "0", an error or a parse failure the details layout is hidden.
     */
    private void getJsonData() {
        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=spt_get_closing_bal";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            System.out.println(response);
                            JSONObject j = new JSONObject(response);
                            String res_code = j.getString("res_code");
                            String res_msg = j.getString("res_msg");
                            switch (res_code) {
                                case "1":
                                    // An empty or missing data array throws here, and the catch
                                    // hides the details and reports the response.
                                    JSONObject data = j.getJSONArray("data").getJSONObject(0);
                                    detailsLayout.setVisibility(View.VISIBLE);
                                    findViewById(R.id.no_records_available).setVisibility(View.GONE);
                                    siteBalance.setText(String.format("Rs. %s", data.getString("opBal")));
                                    companyBalance.setText(String.format("Rs. %s", data.getString("opBalall")));
                                    break;
                                case "0":
                                    Toast.makeText(AddMoreAccountActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    detailsLayout.setVisibility(View.GONE);
                                    break;
                                case "3":
                                    Toast.makeText(AddMoreAccountActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    // Broadcast custom Intent for logout notification.
                                    Intent notifyLogout = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(notifyLogout);
                                    Intent i = new Intent(AddMoreAccountActivity.this, EnterCpin.class);
                                    startActivity(i);
                                    break;
                            }
                        } catch (JSONException Ex) {
                            detailsLayout.setVisibility(View.GONE);
                            // Sends the raw response and the exception to the server through
                            // GeneralUtility.
                            GeneralUtility.sendErrorReportToServer(response, Ex, AddMoreAccountActivity
                                    .this);
                            Toast.makeText(AddMoreAccountActivity.this, Ex.toString(), Toast.LENGTH_SHORT).show();
                            Ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        detailsLayout.setVisibility(View.GONE);
                        Toast.makeText(AddMoreAccountActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("acc_id", acc_id);
                return GeneralUtility.filterParams(params);
            }
        };
        // 30 s timeout with the default retry count. A backoff multiplier of 1 keeps the timeout
        // the same on each retry.
        int _time = 30000;
        sr.setRetryPolicy(new DefaultRetryPolicy(_time,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1f));
        queue.add(sr);
    }

    @Override
    public void onDeleteClicked(int position, JSONObject jsonObject) {

    }

    @Override
    public void onItemChecked(int position, JSONObject jsonObject, boolean isChecked, View itemView) {

    }

    @Override
    public void onItemClicked(int position, JSONObject jsonObject) {

    }

    /**
     * Called by the adapter when a row's credit amount changes. Empty, "0" or "0.0" unchecks the
     * row's checkbox and returns without touching the JSON. Otherwise calculateTotal clamps the
     * value against the header, and the result is written to billamtcr and to the row's field with
     * id debit, capped at the bill's billamt. For example, with billamt 400 and an allowed amount
     * of 500, billamtcr becomes "400".
     */
    @Override
    public void onCreditTextChanged(String enteredValue, int position, JSONObject jsonObject, View itemView) {
        if (enteredValue == null | TextUtils.isEmpty(enteredValue) | enteredValue.equalsIgnoreCase("0.0") | enteredValue.equalsIgnoreCase("0")) {
            AppCompatCheckBox checkbox = itemView.findViewById(R.id.checkBox);
            checkbox.setChecked(false);
            return;
        }
        try {
            // When the entered value already equals the stored billamtcr, nothing needs to change.
            // If the adapter reports the text written below, this check ends that round trip.
            if (Double.parseDouble(enteredValue) == ((jsonObject.has("billamtcr")) ? jsonObject.getDouble("billamtcr") : 0))
                return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConcordEdittext debitInput = itemView.findViewById(R.id.debit);
        double amount = calculateTotal(Double.parseDouble(enteredValue), jsonObject);
        // Double.MIN_VALUE is calculateTotal's signal that other bills already use the whole
        // header, so the row's field is reset to the stored amount.
        if (amount == Double.MIN_VALUE) {
            try {
                debitInput.setText(jsonObject.has("billamtcr") ? jsonObject.getString("billamtcr") : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The bill's own billamt caps the allocation. When the cap applies, the value is
                // stored as billamt's string form; otherwise it is stored as a double.
                if (amount > jsonObject.getDouble("billamt")) {
                    jsonObject.put("billamtcr", jsonObject.getString("billamt"));
                    debitInput.setText(jsonObject.getString("billamt"));
                } else {
                    jsonObject.put("billamtcr", amount);
                    debitInput.setText(String.valueOf(amount));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debit counterpart of onCreditTextChanged. It keeps billamtdr, is used for non-asset
     * accounts, and follows the same clamping and capping against billamt.
     */
    @Override
    public void onDebitTextChanged(String enteredValue, int position, JSONObject jsonObject, View itemView) {
        if (enteredValue == null | TextUtils.isEmpty(enteredValue) | enteredValue.equalsIgnoreCase("0.0") | enteredValue.equalsIgnoreCase("0")) {
            AppCompatCheckBox checkbox = itemView.findViewById(R.id.checkBox);
            checkbox.setChecked(false);
            return;
        }
        try {
            // Same guard as on the credit side: an unchanged billamtdr means there is nothing to
            // clamp or write.
            if (Double.parseDouble(enteredValue) == ((jsonObject.has("billamtdr")) ? jsonObject.getDouble("billamtdr") : 0))
                return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConcordEdittext debitInput = itemView.findViewById(R.id.debit);
        double amount = calculateTotal(Double.parseDouble(enteredValue), jsonObject);
        if (amount == Double.MIN_VALUE) {
            try {
                debitInput.setText(jsonObject.has("billamtdr") ? jsonObject.getString("billamtdr") : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (amount > jsonObject.getDouble("billamt")) {
                    jsonObject.put("billamtdr", jsonObject.getString("billamt"));
                    debitInput.setText(jsonObject.getString("billamt"));
                } else {
                    jsonObject.put("billamtdr", amount);
                    debitInput.setText(String.valueOf(amount));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns how much of amount the selected bill may take. It returns 0 when the active header
     * field is empty. It sums the active-side amount of every bill in the working copy, including
     * the selected bill's current value, then compares that sum with the header. For ASSETS with
     * header 1000, the selected bill at 0 and the others at 900: entering 300 gives 900 - 0 + 300
     * = 1200 > 1000, so the result is (1000 - 900) + 0 = 100.
     */
    private Double calculateTotal(double amount, JSONObject selectedBillJson) {
        if (acc_nature.equalsIgnoreCase("ASSETS")) {
            if (TextUtils.isEmpty(creditInput.getText()))
                return 0d;
        } else {
            if (TextUtils.isEmpty(debitInput.getText()))
                return 0d;
        }
        if (acc_nature.equalsIgnoreCase("ASSETS")) {
            double total = 0;
            for (int i = 0; i < bill_detailsjs_modified.length(); i++) {
                try {
                    JSONObject billobj = bill_detailsjs_modified.getJSONObject(i);
                    if (billobj.has("billamtcr")) {
                        // The selected bill is found by matching its hashCode against each entry
                        // in the working copy.
                        if (selectedBillJson.hashCode() == billobj.hashCode()) {
                            // Lowering a bill below its current value is returned as entered,
                            // without checking the header.
                            if (amount < selectedBillJson.getDouble("billamtcr")) {
                                return amount;
                            }
                        }
                        total += billobj.getDouble("billamtcr");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            double header = Double.parseDouble(String.valueOf(creditInput.getText()));
            // When the sum already reaches the header, Double.MIN_VALUE tells the caller to
            // restore the stored value. This happens even if the selected bill is one of the bills
            // making up that sum.
            if (total >= header) {
                return Double.MIN_VALUE;
            } else if (total - selectedBillJson.optDouble("billamtcr", 0) + amount <= header) {
                // The new amount fits once the bill's old value is replaced by it, so it is
                // allowed unchanged.
                return amount;
            } else {
                // Otherwise the bill gets the unused part of the header plus what it already
                // holds.
                return (header - total) + selectedBillJson.optDouble("billamtcr", 0);
            }
        } else {
            double total = 0;
            for (int i = 0; i < bill_detailsjs_modified.length(); i++) {
                try {
                    JSONObject billobj = bill_detailsjs_modified.getJSONObject(i);
                    if (billobj.has("billamtdr")) {
                        if (selectedBillJson.hashCode() == billobj.hashCode()) {
                            if (amount < selectedBillJson.getDouble("billamtdr")) {
                                return amount;
                            }
                        }
                        total += billobj.getDouble("billamtdr");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Debit branch: same rules as above, with the header read from debitInput at each
            // comparison.
            if (total >= Double.parseDouble(String.valueOf(debitInput.getText()))) {
                return Double.MIN_VALUE;
            } else if (total < Double.parseDouble(String.valueOf(debitInput.getText()))) {
                if (total - selectedBillJson.optDouble("billamtdr", 0) + amount <= Double.parseDouble(String.valueOf(debitInput.getText()))) {
                    return amount;
                } else {
                    try {
                        // Remaining header amount plus what this bill already holds. For example,
                        // with a header of 1000, this bill at 200 and other bills at 500, total is
                        // 700. Entering 600 gives 500 + 600 > 1000, so the result is (1000 - 700)
                        // + 200 = 500.
                        return (Double.parseDouble(String.valueOf(debitInput.getText())) - total) + (selectedBillJson.has("billamtdr") ? selectedBillJson.getDouble("billamtdr") : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when reading the selected bill's stored billamtdr fails in the final step;
        // 0 is returned then.
        return 0d;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the composite stops both debounced watchers, so they do not run after the
        // activity is destroyed.
        if (composite != null && !composite.isDisposed())
            composite.dispose();
    }
}
