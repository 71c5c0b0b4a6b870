/*
 * Runs the first page of a stepwise debit or credit note entry. The user picks a date and an
 * account, enters the note amount, and splits that amount across the account's open bills. The
 * "entry_type" argument ("dr" or "cr") decides which amount field is editable, which bill row
 * layout is inflated and which voucher type is requested. Choosing an account opens a list screen,
 * and its result starts a POST for that account's bills; each bill becomes a row whose edits are
 * capped against the entered total. The host activity receives the date, account and amount, and
 * goForward writes the per-bill split back into the fetched records.
 */
package com.melrarix.concorderp.fragments.debit_credit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.DebitCreditStepwiseEntry;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calendar reports picks through EventHandler; only onDaySelected acts, while the long-press
 * and range callbacks are left empty.
 */
public class FirstStep extends BaseCommonFragment implements ConcordCalenderview.EventHandler {

    private TextInputLayout account1Out;
    private ConcordEdittext account1In;
    com.koonat.easyfont.TextView ac1Title, ac2Title;
    ArrayList<JSONObject> billList;

    private TextInputLayout account2Out;
    private ConcordEdittext account2In;

    private ConcordEdittext creditac1;
    private ConcordEdittext creditac2;
    private ConcordEdittext debitac1, debitac2;

    private ConcordCalenderview concordCalenderview;
    CustomLayoutForTouch dateTouchLayout;
    TextView dateText;
    /**
     * The simple class name is used as the tag on every bill request queued by this fragment.
     */
    String tag = this.getClass().getSimpleName();
    LinearLayout billContainer;
    private RadioGroup entryType;
    private RadioButton credit, debit;
    /**
     * mainUrl is the base that both API paths are appended to; it and userId come from
     * getSharedPreferences() in findViews.
     */
    String userId, mainUrl;
    @Override
    public void onDayLongPress(Date date) {

    }
    private String token;
    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        findViews(view);

    }

    LayoutInflater layoutInflater;
    /**
     * The screen shows dd-MM-yyyy, while the activity is sent yyyy-MM-dd; the API format uses
     * Locale.US so the string does not follow the device locale.
     */
    DateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String isoDate;
    /**
     * This is the named preferences file; selectAccount reads its token from here, while the token
     * field is read from getSharedPreferences().
     */
    SharedPreferences sharedPreferences3;
    /**
     * Called once from onContentReady; it binds views, shows today's date, loads credentials and
     * configures the screen for debit or credit.
     */
    private void findViews(View view) {
        dateText = (TextView)view.findViewById(R.id.defaultdate);
        Date date = new Date();
        dateText.setText(displayDateFormat.format(date));
        isoDate = apiDateFormat.format(date);
        concordCalenderview = new ConcordCalenderview(mContext);
        concordCalenderview.setRange_allowed(false);
        layoutInflater = ((DebitCreditStepwiseEntry)mContext).getLayoutInflater();
        sharedPreferences3 = mContext.getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl=  getSharedPreferences().getString("main_url","");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        this.account1Out = (TextInputLayout)view.findViewById(R.id.account1_out);
        this.account1In = (ConcordEdittext)view.findViewById(R.id.account1_in);
        ac1Title = (com.koonat.easyfont.TextView)view.findViewById(R.id.ac1title);
        ac2Title = (com.koonat.easyfont.TextView)view.findViewById(R.id.ac2title);
        this.creditac1 = (ConcordEdittext)view.findViewById(R.id.creditac1);
        this.debitac1 = (ConcordEdittext)view.findViewById(R.id.debitac1);
        this.account2Out = (TextInputLayout)view.findViewById(R.id.account2_out);
        this.account2In = (ConcordEdittext)view.findViewById(R.id.account2_in);
        this.creditac2 = (ConcordEdittext)view.findViewById(R.id.creditac2);
        this.debitac2 = (ConcordEdittext)view.findViewById(R.id.debitac2);
        billContainer = (LinearLayout) view.findViewById(R.id.dynamic_linear);
        billList = new ArrayList<>();
        dateTouchLayout = (CustomLayoutForTouch)view.findViewById(R.id.date);
        // The fragment must be created with arguments holding "entry_type"; a null value would
        // make the switch on entryKind below throw.
        entryKind = getArguments().getString("entry_type");
        dateTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // The calendar opens on ACTION_DOWN only, so one touch gesture opens it once;
                    // returning false leaves the event to other handlers.
                    concordCalenderview.show();

                }
                return false;
            }
        });

        concordCalenderview.setEventHandler(this);
        account1In.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 is the one onActivityResult checks to accept the chosen
                // account.
                selectAccount(100);
            }
        });
String  entryKind = this.entryKind;
// Only "dr" and "cr" are handled: each enables its own amount field, greys out and disables the
// opposite one, and chooses the bill row layout used by addBills.
switch (entryKind){
    //debit
    case "dr":
        rowLayoutId = R.layout.account_bill_dynamic_debit_row;

        ac1Title.setText("Debit Account Details");
        this.creditac1.setEnabled(false);
        this.creditac1.setBackgroundColor(getResources().getColor(R.color.colorGrey));
        this.debitac1.setEnabled(true);
        this.debitac1.setBackground(getResources().getDrawable(R.drawable.date_background));




            break;
    case "cr":
        rowLayoutId = R.layout.account_bill_dynamic_credit_row;
        ac1Title.setText("Credit Account Details");
        this.debitac1.setEnabled(false);
        this.debitac1.setBackgroundColor(getResources().getColor(R.color.colorGrey));
        this.creditac1.setEnabled(true);
        this.creditac1.setBackground(getResources().getDrawable(R.drawable.date_background));

        break;

}

    }

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_drcr;
    }

    @Override
    public void onDaySelected(Date day) {
        // The label shows the display format, while the host activity keeps the API format. The
        // date picked here replaces the one shown by findViews, which is never sent to the
        // activity.
        dateText.setText(displayDateFormat.format(day));

        ((DebitCreditStepwiseEntry)mContext).setDate(apiDateFormat.format(day));
    }

    @Override
    public void onRangeSelected(Date startDate, Date endDate) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the current account and bills
        // unchanged.
        if(resultCode==Activity.RESULT_OK ) {

            // 100 is the request code used for the first account picker
            if(requestCode== 100 && data!=null){
                // The chosen name and id go both to this field and to the host activity. The bill
                // fetch then replaces any rows shown for a previously chosen account.
                this.account1In.setText(data.getStringExtra("account_name"));
                acount1_id = data.getStringExtra("account_id");
                ((DebitCreditStepwiseEntry)mContext).setAcount1_id(acount1_id);
                ((DebitCreditStepwiseEntry)mContext).setAccount1_name(data.getStringExtra("account_name"));
                getAccountBills(acount1_id);

            }
        }
    }
    private String acount1_id;
    private String acount2_id;
    private JSONObject jsonObject;
    /**
     * Opens the shared list screen and describes the request it should make: the api URL with
     * user_id and token params, the JSON keys for the id and display name, and single selection.
     * The pick comes back through onActivityResult under requestCode.
     */
    private void selectAccount(int requestCode) {
        Intent intent = new Intent(mContext, CommonSelectedList.class);
        HashMap<String,String> params = new HashMap<>();
        params.put("user_id",userId);
        params.put("token", sharedPreferences3.getString("token", ""));
        intent.putExtra("api", mainUrl+"/app/api.php?s=app_fill_account");
        intent.putExtra("params", params);
        intent.putExtra("id_key", "account_id");
        intent.putExtra("ismulti", false);
        intent.putExtra("id_name","account_name");
        intent.putExtra("title","Select Account");
        startActivityForResult(intent,requestCode);
    }
String entryKind = "";
    /**
     * This holds the last "record" array from a successful bill fetch; goForward writes the
     * entered amounts into these same objects and returns it.
     */
    private JSONArray bill_detailsjs;
    /**
     * Sends a POST for the account's bills. A null user id, token or account id is sent as an
     * empty string, so the params map never holds nulls.
     */
    private void getAccountBills(final String accountId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId ==null?"":userId);
        params.put("token", token ==null?"":token);
        params.put("accid", accountId==null?"":accountId);
        // A credit entry asks for voucher type "CDN"; every other value of entryKind, including
        // "dr", asks for "DBN".
        params.put("vch_type", entryKind.equalsIgnoreCase("cr")?"CDN":"DBN");

        String url = mainUrl + "/app/api.php?s=account_bill";

        ConcordNetworkRequests objectRequest = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String myresult) {

                    try {
                        JSONObject object = new JSONObject(myresult);
                        String res_code = object.getString("res_code");
                        String res_msg = object.getString("res_msg");
                        // Code 1 stores and renders the records, codes 0 and 3 show res_msg, and
                        // any other code does nothing. A malformed body is only printed, leaving
                        // the old rows in place.
                        if (res_code.equals("1")) {
                            // apply key "record"
                            bill_detailsjs = object.getJSONArray("record");

                            addBills(object.getJSONArray("record"));


                        } else if (res_code.equals("0")) {
                            Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();

                        } else if (res_code.equals("3")) {
                            // Code 3 shows the message, then broadcasts the expiry; the PIN screen
                            // starts only if the fragment is still attached.
                            Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                            // Announces the expired session by broadcast, then opens the PIN
                            // screen while the fragment is still attached.
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");

                            mContext.sendBroadcast(intent);
                            Intent intent1 = new Intent(mContext, EnterCpin.class);
                            if (isAdded())
                                startActivity(intent1);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();


                    }





        }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure only shows a toast, so rows from an earlier account
                // stay on screen.
                Toast.makeText(mContext, "Unable to load bills", Toast.LENGTH_SHORT).show();
            }
        });

        // Caching is off, so each account pick fetches current balances.
        objectRequest.setShouldCache(false);
        objectRequest.setmParams(params);
        objectRequest.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(objectRequest);

    }
/**
 * Set in findViews to the debit or credit row layout; addBills inflates every bill row from it.
 */
int rowLayoutId;
    /**
     * Rebuilds the bill rows from a records array, one row per object, and shows its "refno" and
     * "billamt". The column matching entryKind gets an editable field with watchers; the other
     * column is fixed at zero.
     */
    private void addBills(JSONArray bills) {
        if (bills == null | billContainer==null) return;
        // Old rows are cleared first, so getTotal and goForward only see rows for the latest
        // account.
        if(billContainer.getChildCount() > 0)
            billContainer.removeAllViews();

            for (int i=0;i<bills.length();i++) {
                try {
                    final JSONObject bill = bills.getJSONObject(i);

                    View rowLayout = layoutInflater.inflate(rowLayoutId, null);
                    TextView acount = (TextView)rowLayout.findViewById(R.id.acount);
                    TextView due_amount = (TextView)rowLayout.findViewById(R.id.due_amount);
                    acount.setText(bill.getString("refno"));
                    // The due label uses the rs_ currency string, so a "billamt" of 1200 shows as
                    // that prefix followed by "1200 due".
                    due_amount.setText(String.format("%s %s due", mContext.getString(R.string.rs_), bill.getString("billamt")));


                    final String  entryKind = this.entryKind;
                    switch (entryKind){
                        //debit
                        case "dr":


                            final ConcordEdittext debitEdit = (ConcordEdittext) rowLayout.findViewById(R.id.debit) ;
                            TextView creditText = (TextView)rowLayout.findViewById(R.id.credit);
                            creditText.setText("0 Cr.");

                            // A click on an already focused field selects its text, so a new
                            // amount replaces the old one instead of being appended.
                            debitEdit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(debitEdit.hasFocus()){
                                        debitEdit.selectAll();
                                    }
                                }
                            });
                            // Debit checks run 400 ms after typing stops. A setText inside the
                            // handler changes the text again, so the capped value is checked on
                            // the next debounced pass.
                            RxTextView.textChanges(debitEdit)
                                    .debounce(400, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<CharSequence>() {
                                        @Override
                                        public void accept(@NonNull CharSequence charSequence) throws Exception {
                                            if (TextUtils.isEmpty(charSequence)) return;
                                            // A bill amount is only accepted after the account's
                                            // debit amount is filled in; otherwise the row is
                                            // cleared.
                                            if(TextUtils.isEmpty(debitac1.getText().toString())){
                                                Toast.makeText(mContext, "Please Enter Debit Amount First", Toast.LENGTH_SHORT).show();
                                                debitEdit.setText("");
                                                return;
                                            }
                                            try {
                                            Toast.makeText(mContext, String.valueOf(getTotal()), Toast.LENGTH_SHORT).show();

                                    // This caps the row at the bill's "balamt". For example,
                                    // typing 900 against a balance of 700 sets the row to "700".
                                    if(Double.parseDouble(charSequence.toString())>bill.getDouble("balamt")){

                                        debitEdit.setText(bill.getString("balamt"));
                                    }

                                            // This trims the row so that all rows together do not
                                            // exceed the debit amount. With an amount of 500 and
                                            // rows of 300 and 350, the total is 650, so the edited
                                            // row becomes max(0, 350 - 150) = 200.
                                            if(getTotal()>Double.parseDouble(debitac1.getText().toString())){

                                               debitEdit.setText(String.valueOf(Math.max(0, Double.parseDouble(debitEdit.getText().toString()) - (getTotal() - Double.parseDouble(debitac1.getText().toString())) )));
                                            }
                                            } catch (NumberFormatException e) {
                                                // Incomplete input such as a lone "." waits for more typing.
                                            }

                                        }
                                    });

                            break;
                        case "cr":
                            final ConcordEdittext creditEdit = (ConcordEdittext) rowLayout.findViewById(R.id.credit) ;
                            TextView debitText = (TextView)rowLayout.findViewById(R.id.debit);
                            debitText.setText("0 Dr.");
                            creditEdit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(creditEdit.hasFocus()){
                                        creditEdit.selectAll();
                                    }
                                }
                            });
                            // Credit rows wait 800 ms and, unlike debit rows, are not capped at
                            // the bill balance; only the total against creditac1 is enforced.
                            RxTextView.textChanges(creditEdit)
                                    .debounce(800, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<CharSequence>() {
                                        @Override
                                        public void accept(@NonNull CharSequence charSequence) throws Exception {
                                            if (TextUtils.isEmpty(charSequence)) return;
                                           if(TextUtils.isEmpty(creditac1.getText().toString())){
                                               Toast.makeText(mContext, "Please Enter Credit Amount First", Toast.LENGTH_SHORT).show();
                                               creditEdit.setText("");
                                               return;
                                           }
try {
// This applies the same trim as the debit side: with 1000 entered in creditac1 and rows totalling
// 1200, a row of 500 becomes max(0, 500 - 200) = 300.
if(getTotal()>Double.parseDouble(creditac1.getText().toString())){
    creditEdit.setText(String.valueOf(Math.max(0, Double.parseDouble(creditEdit.getText().toString()) - (getTotal() - Double.parseDouble(creditac1.getText().toString())) )));
}
} catch (NumberFormatException e) {
    // Incomplete input such as a lone "." waits for more typing.
}




                                        }
                                    });
                            break;

                    }

                    // A bill whose object lacks "refno" or "billamt" throws before this line, so
                    // that row is skipped and later rows still render.
                    billContainer.addView(rowLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

    }

    /**
     * Sums the editable column of every row and treats empty fields as 0. A non-numeric field
     * makes parseDouble throw, which both row watchers catch as NumberFormatException.
     */
    private double getTotal() {
        double total=0;
        if(billContainer!=null && billContainer.getChildCount()>0){
            for (int i = 0; i < billContainer.getChildCount(); i++) {
                View ll = billContainer.getChildAt(i);

         final String  entryKind = this.entryKind;
        switch (entryKind){
    case "cr":
        final ConcordEdittext creditEdit = (ConcordEdittext) ll.findViewById(R.id.credit) ;
if(!TextUtils.isEmpty(creditEdit.getText().toString())) {
    total = total + Double.parseDouble(creditEdit.getText().toString());
}
    break;
    case "dr":
        final ConcordEdittext debitEdit = (ConcordEdittext) ll.findViewById(R.id.debit) ;
if(!TextUtils.isEmpty(debitEdit.getText().toString())) {
    total = total +Double.parseDouble(debitEdit.getText().toString());
}
    break;

}
            }
        }

        return total;
    }

    /**
     * Passes the account amount to the host activity, with "0" for the opposite side, and returns
     * the bill records with the per-row split added. The result is null if no bill fetch has
     * succeeded.
     */
    public JSONArray goForward(){

        ((DebitCreditStepwiseEntry)mContext).setDebitac1text(entryKind.equalsIgnoreCase("dr")?debitac1.getText().toString():"0");
        ((DebitCreditStepwiseEntry)mContext).setCreditac1text(entryKind.equalsIgnoreCase("cr")?creditac1.getText().toString():"0");

        // Amounts are written only when the row count matches the record count, because row i is
        // paired with record i. After a failed render the records are returned without them.
        if(bill_detailsjs!=null && billContainer!=null && billContainer.getChildCount()==bill_detailsjs.length()) {
            for (int i = 0; i < billContainer.getChildCount(); i++) {
                View ll = billContainer.getChildAt(i);
                final String entryKind = this.entryKind;
                switch (entryKind) {
                    case "cr":
                        try {
                            final ConcordEdittext creditEdit = (ConcordEdittext) ll.findViewById(R.id.credit);
                            // The entered side gets the row's text, or "0" when it is empty, and
                            // the other side always gets "0". The objects inside bill_detailsjs
                            // are changed in place.
                            bill_detailsjs.getJSONObject(i).put("billamtcr", TextUtils.isEmpty(creditEdit.getText().toString()) ? "0" : creditEdit.getText().toString());
                            bill_detailsjs.getJSONObject(i).put("billamtdr","0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case "dr":
                        try {
                            final ConcordEdittext debitEdit = (ConcordEdittext) ll.findViewById(R.id.debit);
                            bill_detailsjs.getJSONObject(i).put("billamtdr", TextUtils.isEmpty(debitEdit.getText().toString()) ? "0" : debitEdit.getText().toString());
                            bill_detailsjs.getJSONObject(i).put("billamtcr","0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;

                }
            }
        }


        // The same array object is returned on each call, so repeated calls overwrite the amounts
        // from earlier calls.
        return bill_detailsjs;

    }
}
