/*
 * Collects expense entries for one reimbursement claim and sends them to the server. Each entry
 * comes back as JSON from the entry screen started for a result. It is appended to expenseItems
 * and its amount is added to the running totalExpenses, from which the totals and the
 * reimbursement figure are recomputed. A calendar picker sets the claim date, kept both as UI text
 * and as serverDate. Submitting posts the totals and all entries in one request. On success it
 * starts one attachment upload service per entry, using the id the server returns for that entry,
 * then returns to the dashboard.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterExpenseItems;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.expense_entry.FragmentExpenseEntry;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.services.AttachmentUploadIntentService;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseReimbursementList extends CommonBaseActivity implements ConcordCalenderview.EventHandler {
    private static final String requestTag = "ExpenseReimbursementList";
    /**
     * Session values read from shared preferences in findViews; a missing key leaves an empty
     * string, and the request URLs are built by appending to main_url.
     */
    public String client_id, token, user_id, main_url;
    RecyclerView recyclerView;
    /**
     * Entries in the order they were added; the submit handler pairs this order with the order of
     * ids in the server reply.
     */
    ArrayList<JSONObject> expenseItems = new ArrayList<>();
    RecyclerviewAdapterExpenseItems adapter;
    ConcordEdittext lessAdvanceInput;
    private MaterialRippleLayout backicon;
    private TextView billsrlno, addTask;
    private Date current_date;
    private TextInputLayout dateOut;
    private ConcordEdittext dateIn;
    private ConcordCalenderview concordCalenderview;
    private RelativeLayout topRelative;
    /**
     * Request code passed to startActivityForResult when opening the entry screen.
     */
    private static final int EXPENSE = 500;
    /**
     * Running sum of each entry's exp_amt; in this class it is only ever increased, in
     * onActivityResult.
     */
    double totalExpenses = 0;
    TextView totalExpensesView, totalReimburseView;
    /**
     * Claim date in server format; starts as today, is replaced in onDaySelected and is sent as
     * the date parameter.
     */
    String serverDate;

    private void findViews() {
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        client_id = getSharedPreferences().getString("client_id", "");
        topRelative = (RelativeLayout) findViewById(R.id.top_relative);
        billsrlno = (TextView) findViewById(R.id.billsrlno);
        totalExpensesView = (TextView) findViewById(R.id.total_expenses);
        totalReimburseView = (TextView) findViewById(R.id.total_reimburse);
        lessAdvanceInput = (ConcordEdittext) findViewById(R.id.less_advance);
        backicon = (MaterialRippleLayout) findViewById(R.id.backicon);
        dateOut = (TextInputLayout) findViewById(R.id.date_out);
        dateIn = (ConcordEdittext) findViewById(R.id.date_in);
        dateIn.setText(getUi_date_format().format(new Date()));
        // Zeroes the hours, minutes and seconds so today's serverDate matches what onDaySelected
        // produces for a picked day.
        current_date = new Date();
        current_date.setSeconds(0);
        current_date.setHours(0);
        current_date.setMinutes(0);
        serverDate = getServer_date_format().format(current_date);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new RecyclerviewAdapterExpenseItems(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        addTask = (TextView) findViewById(R.id.add_task);

        // onRangeSelected and onDayLongPress are empty, so only onDaySelected changes the claim
        // date.
        concordCalenderview = new ConcordCalenderview(this);
        concordCalenderview.setEventHandler(this);
        concordCalenderview.setRange_allowed(false);
        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                concordCalenderview.show();
            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.add_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpenseReimbursementList.this, FragmentExpenseEntry.class);
                startActivityForResult(intent, EXPENSE);
            }
        });
        lessAdvanceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the cursor to the end of the current text on each tap.
                lessAdvanceInput.setSelection(String.valueOf(lessAdvanceInput.getText()).length());
            }
        });
        // Recomputes the reimbursement figure 400 ms after typing stops. RxBinding also emits the
        // current text on subscribe, and debounce delivers on a background scheduler, so observeOn
        // is needed before touching the view. Example: a total of 1500.0 and input 200 show
        // 1300.0.
        RxTextView.textChanges(lessAdvanceInput)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // Skips the update while no expense has been added; an empty field shows the full total.
                        // Text that does not parse as a number leaves the previous figure shown.
                        if (totalExpenses == 0) {
                            return;
                        }
                        if (charSequence.length() == 0) {
                            totalReimburseView.setText(String.valueOf(totalExpenses));
                            return;
                        }
                        try {
                            totalReimburseView.setText(String.valueOf(totalExpenses - Double.parseDouble(String.valueOf(charSequence))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = main_url + "/app/api.php?s=exp_reimbursement";
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("date", serverDate);
                params.put("remark", "");
                params.put("user_id", user_id);
                params.put("total_exp", String.valueOf(totalExpenses));
                // An empty advance field is sent as 0; otherwise its raw text is sent as typed.
                params.put("less_cash", TextUtils.isEmpty(String.valueOf(lessAdvanceInput.getText())) ? "0" : String.valueOf(lessAdvanceInput.getText()));
                // Sends the reimbursement view's displayed text rather than a recomputed value, so
                // it can trail the advance field by up to the 400 ms debounce.
                params.put("total_rembr", String.valueOf(totalReimburseView.getText()));
                // ArrayList.toString joins each JSONObject's JSON text with comma and space inside
                // brackets, which yields a JSON array string.
                params.put("jsondata", String.valueOf(expenseItems));

                // Both the success and error listeners cancel this dialog.
                showProgressDialog("Please wait...Sending data");
                ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A res_code of 1 means saved; any other value shows the failure toast
                            // and keeps the screen open with the entries intact.
                            if (jsonObject.getString("res_code").equalsIgnoreCase("1")) {
                                JSONArray expenseTaskIds = jsonObject.getJSONArray("exp_rem_id");
                                // Pairs the i-th returned id with the i-th entry. If exp_rem_id
                                // holds fewer ids than there are entries, getString throws
                                // JSONException, which is logged below and skips the toast and the
                                // navigation. Each entry's files value is handed to its own
                                // service start.
                                for (int i = 0; i < expenseItems.size(); i++) {
                                    Intent uploadIntent = new Intent(ExpenseReimbursementList.this, AttachmentUploadIntentService.class);
                                    uploadIntent.putExtra("url", main_url + "/app/api.php?s=exp_reimbursement_file");
                                    uploadIntent.putExtra("exp_rem_id", expenseTaskIds.getString(i));
                                    uploadIntent.putExtra("files", expenseItems.get(i).getString("files"));
                                    startService(uploadIntent);
                                }
                                Toast.makeText(ExpenseReimbursementList.this, "Data Saved Successfully", Toast.LENGTH_SHORT).show();
                                // Opens the dashboard and finishes this screen, so pressing back
                                // does not return to the submitted claim.
                                Intent intent = new Intent(ExpenseReimbursementList.this,NewDashboardActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(ExpenseReimbursementList.this, "Data saving failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The snack bar's click handler is empty, so the snack bar only reports
                        // the error.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        sendErrorReportToServer("common", error.toString());
                        cancelProgressDialog();
                    }
                });
                request.setmParams(params);
                // Tags the request with this screen's name in the app-wide Volley queue.
                request.setTag(requestTag);
                MyApplicationClass.getInstance().getRequestQueue().add(request);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_reimbursement_list);
        findViews();
    }

    @Override
    public void onDaySelected(Date selectedDate) {
        // Zeroes the time of day on the picked Date in place, as findViews does for today, before
        // both formats are applied.
        selectedDate.setSeconds(0);
        selectedDate.setHours(0);
        selectedDate.setMinutes(0);
        dateIn.setText(getUi_date_format().format(selectedDate));
        serverDate = getServer_date_format().format(selectedDate);
    }

    @Override
    public void onRangeSelected(Date date1, Date date2) {

    }

    @Override
    public void onDayLongPress(Date date_a) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results carrying data are read; the jsonObject extra must hold an entry with a
        // numeric exp_amt.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (expenseItems == null) {
                    expenseItems = new ArrayList<>();
                }
                try {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    // The entry is appended before exp_amt is read, so a missing or non-numeric
                    // exp_amt leaves it listed but not counted in the totals.
                    expenseItems.add(jsonObject);
                    adapter.updateList(expenseItems);
                    //calculate expenses
                    totalExpenses += jsonObject.getDouble("exp_amt");
                    // Example: entries of 250.5 and 100 give 350.5, shown after the rs_ string.
                    totalExpensesView.setText(String.format("%s %s", getString(R.string.rs_), String.valueOf(totalExpenses)));
                    if (android.text.TextUtils.isEmpty(lessAdvanceInput.getText().toString())) {
                        totalReimburseView.setText(String.valueOf(totalExpenses));
                    } else {
                        // Non-numeric advance text throws NumberFormatException here, caught below
                        // after the total is already updated, so the reimbursement view keeps its
                        // earlier value.
                        totalReimburseView.setText(String.valueOf(totalExpenses - Double.parseDouble(lessAdvanceInput.getText().toString())));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
