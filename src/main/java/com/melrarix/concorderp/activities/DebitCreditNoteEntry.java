/*
 * Records a debit or credit note voucher: the user picks a main account and amount, then adds one
 * or more counter-account rows, and the activity posts them to the server. The "entry_type" intent
 * extra ("dr" or "cr") sets voucherType, which decides which amount fields are editable, which row
 * amount is collected and which amount is sent. Each Add click turns the second-account inputs
 * into a JSONObject appended to entryItems and a row view in dynamicLayout. Submitting runs
 * validateFields, which must pass before MyAsyncTask calls uploadImages off the main thread and
 * then acts on the reply's res_code.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitCreditNoteEntry extends CommonBaseActivity implements ConcordCalenderview.EventHandler {

    private ConcordCalenderview concordCalenderview;
    CustomLayoutForTouch dateTouchLayout;
    TextView defaultDateView;
    /**
     * Date in apiDateFormat form that is posted as "date"; it starts as today and is replaced by
     * onDaySelected.
     */
    String selectedDate;
    /**
     * Fixed to Locale.US so the string sent to the server does not vary with device locale
     * settings, while displayDateFormat follows the device locale for the on-screen text only.
     */
    DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    DateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private TextInputLayout account1Out;
    private ConcordEdittext account1In;

    private TextInputLayout account2Out;
    private ConcordEdittext account2In;
    com.koonat.easyfont.TextView ac1Title;
    com.koonat.easyfont.TextView ac2Title;

    LinearLayout dynamicLayout;

    //debitcredits

    ConcordEdittext debitac1;
    ConcordEdittext creditac1;
    ConcordEdittext creditac2;
    ConcordEdittext debitac2;


    String userId;
    String mainUrl;
    SharedPreferences prefs9;
    /**
     * Id of the main account, set only by the request-code 100 result and posted as
     * mainaccount_id.
     */
    private String account1Id;
    private RadioGroup entryType;
    private RadioButton credit;
    private RadioButton debit;
    /**
     * Id of the account for the next row; it is copied into each row's JSON when Add is pressed.
     */
    private String account2Id;
    /**
     * One JSON object per added row, holding account_name, account_id, account_head_id (set to
     * "0"), cr_amount and dr_amount as strings. Rows are only appended here, and the list is both
     * summed in validateFields and sent whole as crdrdata.
     */
    ArrayList<JSONObject> entryItems;
    /**
     * Reassigned to a fresh object on each Add click that passes the account check, so every list
     * entry is a distinct object.
     */
    private JSONObject jsonObject;
    LayoutInflater inflater;
    /**
     * For "dr" the main account is debited and the rows are credits; for "cr" it is the reverse.
     */
    String voucherType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_credit_note_entry);
        findViews();
    }

    private void findViews() {
        defaultDateView = findViewById(R.id.defaultdate);
        Date today = new Date();
        defaultDateView.setText(displayDateFormat.format(today));
        // Because the date defaults to today, submitting without opening the calendar posts the
        // current day.
        selectedDate = apiDateFormat.format(today);
        concordCalenderview = new ConcordCalenderview(this);
        // Single-day picking only, which is why onRangeSelected can stay empty.
        concordCalenderview.setRange_allowed(false);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs9 = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        account1Out = findViewById(R.id.account1_out);
        account1In = findViewById(R.id.account1_in);
        ac1Title = findViewById(R.id.ac1title);
        ac2Title = findViewById(R.id.ac2title);
        creditac1 = findViewById(R.id.creditac1);
        debitac1 = findViewById(R.id.debitac1);
        account2Out = findViewById(R.id.account2_out);
        account2In = findViewById(R.id.account2_in);
        creditac2 = findViewById(R.id.creditac2);
        debitac2 = findViewById(R.id.debitac2);


        dynamicLayout = findViewById(R.id.dynamic_linear);
        // The list starts empty each time the activity is created, since no saved state restores
        // it.
        entryItems = new ArrayList<>();

        dateTouchLayout = findViewById(R.id.date);
        // The extra must be present: the switches below and in validateFields switch on this
        // String, and a switch on a null String throws NullPointerException.
        voucherType = getIntent().getStringExtra("entry_type");
        findViewById(R.id.buttons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateFields shows its own toast on failure, so nothing else happens here;
                // only a form that passes starts an upload.
                if (validateFields()) {
                    new MyAsyncTask().execute();
                }
            }
        });
        dateTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    concordCalenderview.show();
                }
                // Returning false leaves the touch unconsumed so other handling still runs;
                // reacting only to ACTION_DOWN keeps ACTION_UP from opening the calendar a second
                // time.
                return false;
            }
        });

        concordCalenderview.setEventHandler(this);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Action added for account2 edittext
        account2In.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 100 and 200 pair with the cases in onActivityResult, which write
                // the chosen account into the first or second account fields.
                selectAccount(200);
            }
        });

        account1In.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(100);
            }
        });
        // Enables only the two amount fields that fit the voucher type, the main account's side
        // and the opposite side for rows, and greys out the other pair.
        switch (voucherType) {
            case "dr":
                // Debit note: the main account uses debitac1 and the rows use creditac2.
                ac1Title.setText("Debit Account Details");
                ac2Title.setText("Credit Account Details");
                creditac1.setEnabled(false);
                creditac1.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                debitac2.setEnabled(false);
                debitac2.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                creditac2.setEnabled(true);
                creditac2.setBackground(getResources().getDrawable(R.drawable.date_background));
                debitac1.setEnabled(true);
                debitac1.setBackground(getResources().getDrawable(R.drawable.date_background));
                break;
            case "cr":
                // Credit note: the main account uses creditac1 and the rows use debitac2.
                ac1Title.setText("Credit Account Details");
                ac2Title.setText("Debit Account Details");
                creditac2.setEnabled(false);
                creditac2.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                debitac1.setEnabled(false);
                debitac1.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                creditac1.setEnabled(true);
                creditac1.setBackground(getResources().getDrawable(R.drawable.date_background));
                debitac2.setEnabled(true);
                debitac2.setBackground(getResources().getDrawable(R.drawable.date_background));
                break;
        }

        findViewById(R.id.add_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row needs an account first; the amount is checked inside each voucher case.
                if (TextUtils.isEmpty(account2In.getText().toString())) {
                    Toast.makeText(DebitCreditNoteEntry.this, "Select Account first", Toast.LENGTH_SHORT).show();
                } else {
                    jsonObject = new JSONObject();
                    if (dynamicLayout != null) {
                        switch (voucherType) {

                            // Debit-note row: the entered amount goes to cr_amount and dr_amount
                            // is fixed at "0", so entering 250 shows "250 Cr" and "0 Dr.". Unlike
                            // the "cr" case, the chosen account and its id stay filled, so the
                            // next row reuses that account unless another is picked.
                            case "dr":
                                if (!TextUtils.isEmpty(creditac2.getText().toString())) {
                                    View view1 = inflater.inflate(R.layout.credit_dynamic_row, null);
                                    TextView debitView = (TextView) view1.findViewById(R.id.debit);
                                    TextView creditView = (TextView) view1.findViewById(R.id.credit);
                                    TextView accountView = (TextView) view1.findViewById(R.id.acount);
                                    creditView.setText(String.format("%s Cr", creditac2.getText().toString()));
                                    accountView.setText(account2In.getText().toString());
                                    debitView.setText("0 Dr.");
                                    try {
                                        jsonObject.put("cr_amount", creditac2.getText().toString());
                                        jsonObject.put("account_name", account2In.getText().toString());
                                        jsonObject.put("account_id", account2Id);
                                        jsonObject.put("account_head_id", "0");

                                        jsonObject.put("dr_amount", "0");
                                        entryItems.add(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    debitac2.setText("");
                                    creditac2.setText("");
                                    dynamicLayout.addView(view1);
                                } else {
                                    Toast.makeText(DebitCreditNoteEntry.this, "Please enter Credit Amount", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Credit-note row: the entered amount goes to dr_amount with cr_amount
                            // "0", and afterwards the account text and account2Id are cleared, so
                            // each row needs a fresh account pick.
                            case "cr":
                                if (!TextUtils.isEmpty(debitac2.getText().toString())) {
                                    View view2 = inflater.inflate(R.layout.credit_dynamic_row, null);
                                    TextView debitView = (TextView) view2.findViewById(R.id.debit);
                                    TextView creditView = (TextView) view2.findViewById(R.id.credit);
                                    TextView accountView = (TextView) view2.findViewById(R.id.acount);
                                    accountView.setText(account2In.getText().toString());
                                    debitView.setText(String.format("%s Dr", debitac2.getText().toString()));
                                    creditView.setText("0 Cr");
                                    try {
                                        jsonObject.put("account_name", account2In.getText().toString());
                                        jsonObject.put("account_id", account2Id);
                                        jsonObject.put("cr_amount", "0");
                                        jsonObject.put("account_head_id", "0");
                                        jsonObject.put("dr_amount", debitac2.getText().toString());
                                        entryItems.add(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    debitac2.setText("");
                                    creditac2.setText("");
                                    account2In.setText("");
                                    account2Id = "";
                                    dynamicLayout.addView(view2);
                                } else {
                                    Toast.makeText(DebitCreditNoteEntry.this, "Please enter Debit Amount", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }

                    }
                }
            }

        });

    }

    /**
     * For "dr" and "cr", returns true only when the main account is chosen, its amount field is
     * filled, and the rows' opposite-side amounts sum to a positive value equal to the main
     * amount. Checks run in that order, and the first one that fails shows one toast and returns
     * false.
     */
    private boolean validateFields() {
        if (TextUtils.isEmpty(account1In.getText().toString())) {
            Toast.makeText(this, "Please Select First Account", Toast.LENGTH_SHORT).show();
            return false;
        }
        switch (voucherType) {
            case "dr":
                if (TextUtils.isEmpty(debitac1.getText().toString())) {
                    Toast.makeText(this, "Please Enter Debit Amount", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case "cr":
                if (TextUtils.isEmpty(creditac1.getText().toString())) {
                    Toast.makeText(this, "Please Enter Credit Amount", Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
        }

        // For "dr" and "cr", an empty list is rejected in the else branch below, so a voucher
        // needs at least one row.
        if (entryItems != null && entryItems.size() > 0) {
            switch (voucherType){
                case "dr":
                    BigDecimal crval = BigDecimal.ZERO;
                    for (int i = 0; i < entryItems.size(); i++) {
                        try {
                            // getDouble converts the stored string, such as "100.5"; a value it
                            // cannot convert throws JSONException, which is caught, so that row
                            // adds nothing to the sum. BigDecimal.valueOf uses the double's
                            // shortest decimal form, so 100.5 stays 100.5 rather than its binary
                            // expansion.
                            crval = crval.add(BigDecimal.valueOf(entryItems.get(i).getDouble("cr_amount")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Rows that sum to zero or less, for example when every cr_amount is "0", are
                    // rejected before the comparison with the main amount.
                    if (crval.signum() <= 0) {
                        Toast.makeText(this, "Please Enter Credit Amount", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // The comparison uses decimal equality on the summed row amounts and the
                    // parsed main amount.
                    if (crval.compareTo(BigDecimal.valueOf(Double.parseDouble(debitac1.getText().toString()))) != 0) {
                        Toast.makeText(this, "Debit and Credit Amounts must be same", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case "cr":
                    // Mirror of the "dr" case, summing dr_amount and comparing it with creditac1.
                    BigDecimal dr = BigDecimal.ZERO;
                    for (int j = 0; j < entryItems.size(); j++) {
                        try {
                            dr = dr.add(BigDecimal.valueOf(entryItems.get(j).getDouble("dr_amount")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (dr.signum() <= 0) {
                        Toast.makeText(this, "Please Enter Debit Amount", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (dr.compareTo(BigDecimal.valueOf(Double.parseDouble(creditac1.getText().toString()))) != 0) {
                        Toast.makeText(this, "Debit and Credit Amounts must be same", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
            }

        } else {
            switch (voucherType){
                case "dr":
                    Toast.makeText(this, "Please Enter Credit Amount", Toast.LENGTH_SHORT).show();
                    return false;
                case "cr":
                    Toast.makeText(this, "Please Enter Debit Amount", Toast.LENGTH_SHORT).show();
                    return false;
            }
        }
        return true;
    }

    /**
     * Opens CommonSelectedList as a single-choice picker fed by the app_fill_account API with
     * user_id and token. The id_key and id_name values are the same extra names that
     * onActivityResult reads back.
     */
    private void selectAccount(int requestCode) {
        Intent intent = new Intent(this, CommonSelectedList.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", prefs9.getString("token", ""));
        intent.putExtra("api", mainUrl + "/app/api.php?s=app_fill_account");
        intent.putExtra("params", map);
        intent.putExtra("id_key", "account_id");
        intent.putExtra("ismulti", false);
        intent.putExtra("id_name", "account_name");
        intent.putExtra("title", "Select Account");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDayLongPress(Date date) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result leaves the current account untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    account1In.setText(data.getStringExtra("account_name"));
                    account1Id = data.getStringExtra("account_id");
                    break;
                case 200:
                    account2In.setText(data.getStringExtra("account_name"));
                    account2Id = data.getStringExtra("account_id");
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation applies to the closing transition.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onDaySelected(Date date) {
        // Both forms are updated together so the shown date and the posted date stay in step.
        defaultDateView.setText(displayDateFormat.format(date));
        selectedDate = apiDateFormat.format(date);
    }

    @Override
    public void onRangeSelected(Date date, Date date1) {

    }

    /**
     * Shows a progress dialog, runs uploadImages on a worker thread, then parses the reply on the
     * main thread and acts on res_code.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, String> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected String doInBackground(Void... params) {
            response = uploadImages();
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            cancelProgressDialog();
            // uploadImages returns "" rather than null when the request fails. An empty string
            // makes the JSONObject constructor throw, so those failures reach the catch below and
            // show the same toast.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resCode = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // "1" opens the success screen with the voucher number from the "Vch No." key
                    // and finishes this activity. "0" only shows the server message. "3" also
                    // broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin while this activity
                    // stays open. Any other code does nothing.
                    if (resCode.equals("1")) {
                        Intent intent = new Intent(DebitCreditNoteEntry.this, DebitCreditEntrySuccessfull.class);
                        intent.putExtra("entry_type", voucherType);
                        // ArrayList.toString wraps each JSONObject's JSON text in brackets, joined
                        // by ", ", which still reads as a JSON array, for example
                        // [{"cr_amount":"150",...}, {...}].
                        intent.putExtra("items", String.valueOf(entryItems));
                        intent.putExtra("vchrno", jsonObject.getString("Vch No."));
                        intent.putExtra("account", account1In.getText().toString());
                        // Both amount fields are passed; only the one enabled for the voucher type
                        // holds the user's main amount.
                        intent.putExtra("debit", debitac1.getText().toString());
                        intent.putExtra("credit", creditac1.getText().toString());
                        startActivity(intent);
                        finish();
                    } else if (resCode.equals("0")) {
                        Toast.makeText(DebitCreditNoteEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(DebitCreditNoteEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(i);
                        Intent i2 = new Intent(DebitCreditNoteEntry.this, EnterCpin.class);
                        startActivity(i2);
                    }
                } catch (JSONException e) {
                    Toast.makeText(DebitCreditNoteEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(DebitCreditNoteEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a multipart POST to the drcr_note_entry endpoint and returns the response body as a
     * string. It returns "" if building or sending the request throws or the reply has no entity.
     * It is called from doInBackground, so it runs on the worker thread.
     */
    public String uploadImages() {
        String resp = "";
        try {
            System.out.println(getUser_id());
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(getMain_url() + "/app/api.php?s=drcr_note_entry");
            MultipartEntity multipartEntity = new MultipartEntity();

            multipartEntity.addPart("user_id", new StringBody(getUser_id()));
            multipartEntity.addPart("mainaccount_id", new StringBody(account1Id));
            // The main amount comes from debitac1 for "dr" and from creditac1 otherwise, matching
            // the field that findViews enabled.
            multipartEntity.addPart("txtamt", new StringBody(voucherType.equalsIgnoreCase("dr") ? debitac1.getText().toString() : creditac1.getText().toString()));
            multipartEntity.addPart("token", new StringBody(getToken()));
            // Rows are sent as the same bracketed list text that is passed to the success screen.
            multipartEntity.addPart("crdrdata", new StringBody(String.valueOf(entryItems)));
            // Voucher codes for the server: "DBN" for "dr", and "CDN" for any other type.
            multipartEntity.addPart("vch_type", new StringBody(voucherType.equalsIgnoreCase("dr") ? "DBN" : "CDN"));
            multipartEntity.addPart("textremarks", new StringBody(""));
            multipartEntity.addPart("date", new StringBody(selectedDate));

            httpPost.setEntity(multipartEntity);


            try {
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();


                if (resEntity != null) {
                    resp = EntityUtils.toString(resEntity);
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager in finally releases the connection whether
                // execute succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }
}
