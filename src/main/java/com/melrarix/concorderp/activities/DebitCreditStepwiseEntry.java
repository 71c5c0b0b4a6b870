/*
 * Drives a two-page wizard for entering a debit or credit note, where the "entry_type" intent
 * extra ("dr" or "cr") picks the title, the amount that is checked and the voucher type that is
 * sent. Both step fragments get that type in their arguments; the account name, id and amount
 * texts that are validated and uploaded live in fields exposed through public setters. Continue
 * checks the current page, then moves a pager that ignores swipes and keeps the step progress bar
 * in step with it. On the second page, matching amounts start a background multipart upload whose
 * response code decides between the success screen, a toast or the PIN screen. A session-expired
 * broadcast closes the activity.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.debit_credit.FirstStep;
import com.melrarix.concorderp.fragments.debit_credit.SecondStep;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitCreditStepwiseEntry extends CommonBaseActivity {
    /**
     * Mirrors the pager index; each button click first reloads it from pager.getCurrentItem()
     * before moving it.
     */
    int currentStep = 0;

    public String getDate() {
        return date;
    }

    public void setDate(String date1) {
        this.date = date1;
    }

    /**
     * Set to today's date in the server format by findViews; setDate can overwrite it before
     * upload, where it is sent as "date".
     */
    private String date;
    private StateProgressBar stateProgress;
    /**
     * Labels for the progress bar states, in page order: index 0 is state ONE, index 1 is state
     * TWO.
     */
    String[] stepDescriptions = {
            "DPR Details",
            "Daily progress"
    };
    /**
     * Rows returned by SecondStep.forward(); they are summed by checkEqualAmount, sent as
     * "crdrdata" and passed to the success screen as "items".
     */
    private ArrayList<JSONObject> arrayList;
    /**
     * Bill data returned by FirstStep.goForward(); it is uploaded as "billdata", or "[]" when
     * null.
     */
    JSONArray accountBills;
    private ConcordViewpager pager;
    private AddActivityCommonPagerAdapter pagerAdapter;
    private LinearLayout buttons;
    private MaterialRippleLayout previous;
    private MaterialRippleLayout backicon;
    private MaterialRippleLayout continueBtn;
    private LayoutInflater layoutInflater;
    TextView titleText;
    private BroadcastReceiver broadcastReceiver;
    private String entry_type;
    /**
     * Amount texts for the main account; checkEqualAmount parses them with Double.parseDouble, so
     * a non-numeric value throws there.
     */
    private String debitac1text;
    private String creditac1text;

    public String getDebitac1text() {
        return debitac1text;
    }

    public void setDebitac1text(String debitac1text) {
        this.debitac1text = debitac1text;
    }

    public String getCreditac1text() {
        return creditac1text;
    }

    public void setCreditac1text(String creditac1text) {
        this.creditac1text = creditac1text;
    }

    public String getAcount1_id() {
        return account1Id;
    }

    public void setAcount1_id(String acount1_id) {
        this.account1Id = acount1_id;
    }

    public String getAccount1_name() {
        return account1Name;
    }

    public void setAccount1_name(String account1_name) {
        this.account1Name = account1_name;
    }

    String account1Name;
    String account1Id;

    /**
     * Creates an empty array on first use, so callers of the getter get an array rather than null.
     */
    public JSONArray getAccount_bills() {
        if (accountBills == null) accountBills = new JSONArray();
        return accountBills;
    }

    public void setAccount_bills(JSONArray account_bills) {
        this.accountBills = account_bills;
    }

    /**
     * Returns the inflater stored by findViews or setLayoutInflater; before findViews runs in
     * onCreate the field has no value.
     */
    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public String main_url;
    public String site_id;
    public String user_id;
    public String token;
    private SharedPreferences sharedPreferences;

    /**
     * Does all view and listener setup and must run after setContentView, because every
     * findViewById here needs the inflated layout.
     */
    private void findViews() {
        date = getServer_date_format().format(new Date());
        // The receiver is registered here and unregistered in onDestroy; MyAsyncTask sends this
        // same action on response code "3", which also closes this screen.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();

            }
        };
        registerReceiver(broadcastReceiver, filter);
        backicon = findViewById(R.id.backicon);
        titleText = findViewById(R.id.title);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ArrayList<Fragment> steps = new ArrayList<>();
        // The title line below calls equalsIgnoreCase on this value, so the extra has to be
        // present when the activity starts.
        entry_type = getIntent().getStringExtra("entry_type");
        Bundle bundle = new Bundle();
        bundle.putString("entry_type", entry_type);

        // Both steps share one argument bundle, so each sees the same entry type.
        FirstStep firstStep = new FirstStep();
        SecondStep secondStep = new SecondStep();
        firstStep.setArguments(bundle);
        secondStep.setArguments(bundle);
        steps.add(firstStep);
        steps.add(secondStep);


        /*Dynamic StepprogressBar*/
        stateProgress = findViewById(R.id.state_progress);
        stateProgress.setStateDescriptionData(stepDescriptions);


        pager = findViewById(R.id.pager);
        buttons = findViewById(R.id.buttons);
        previous = findViewById(R.id.previous);
        continueBtn = findViewById(R.id.continue_btn);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), steps);
        buttons = findViewById(R.id.buttons);
        pager = findViewById(R.id.pager);
        // A limit of 2 keeps both pages alive, so the fragment instances in steps still hold their
        // input when Continue reads them.
        pager.setOffscreenPageLimit(2);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleText.setText(entry_type.equalsIgnoreCase("dr") ? "Debit Note Entry" : "Credit Note Entry");
        // this disables the swiping
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so pages change only through setCurrentItem
                // calls from the Previous and Continue buttons.
                return true;
            }
        });
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new FadePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

                // Shows Previous only after the first page and maps the page index to a progress
                // state; any index other than 0 or 1 would leave the state at ONE.
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                if (position > 0) {
                    previous.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previous.setVisibility(View.GONE);
                }
                switch (position) {

                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                }
                stateProgress.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            // This field belongs to the listener instance, so an index outside 0 or 1 keeps
            // whichever state the last click set.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {

                currentStep = pager.getCurrentItem();

                // Clamps at the first page: clicking Previous on page 0 leaves the index at 0 and
                // the state at ONE.
                if (currentStep > 0) {
                    currentStep--;
                }
                pager.setCurrentItem(currentStep);
                switch (currentStep) {
                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                }

                stateProgress.setCurrentStateNumber(stateNumber);
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Asks the system to rebuild the options menu before the step changes.
                invalidateOptionsMenu();
                currentStep = pager.getCurrentItem();
                if (currentStep == 0) {
                    FirstStep firstStep = (FirstStep) steps.get(0);
                    // goForward runs before the checks, so accountBills is refreshed even when
                    // validation stops the step.
                    accountBills = firstStep.goForward();
                    if (account1Name==null|TextUtils.isEmpty(account1Name)){
                        Toast.makeText(DebitCreditStepwiseEntry.this, "Please Select Account", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (account1Name==null|TextUtils.isEmpty(account1Name)){
                        Toast.makeText(DebitCreditStepwiseEntry.this, "Please Select Account", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // a credit entry also goes through the debit amount check
                    switch (entry_type) {
                        case "cr":
                            if (creditac1text==null|TextUtils.isEmpty(creditac1text)){
                                Toast.makeText(DebitCreditStepwiseEntry.this, "Please Enter Credit Amount", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        case "dr":
                            if (debitac1text==null|TextUtils.isEmpty(debitac1text)){
                                Toast.makeText(DebitCreditStepwiseEntry.this, "Please Enter Debit Amount", Toast.LENGTH_SHORT).show();
                                return;
                            }
                    }
                }
                // On the second page an empty row list stops with a toast; otherwise the amounts
                // must balance before the upload task starts.
                if (currentStep == 1) {
                    SecondStep secondStep = (SecondStep) steps.get(1);
                    arrayList = secondStep.forward();
                    if (arrayList.size() > 0) {
                        boolean b = checkEqualAmount();
                        if (!b) {
                            Toast.makeText(DebitCreditStepwiseEntry.this, "Debit and credit amounts must be same", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            new MyAsyncTask().execute();
                        }
                    } else {
                        Toast.makeText(DebitCreditStepwiseEntry.this, "Please add atleast one account", Toast.LENGTH_SHORT).show();

                        return;
                    }

                }
                // Advances only from page 0: from 0 the pager moves to 1 and the state to TWO;
                // from 1 it stays on 1 while the upload runs.
                if (currentStep < 1) {
                    currentStep++;
                }
                pager.setCurrentItem(currentStep);
                switch (currentStep) {
                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                }

                stateProgress.setCurrentStateNumber(stateNumber);
            }
        });


    }

    /**
     * Sums the opposite-side amount of every row and compares it with the main amount. For "dr"
     * with debit text "100" and rows whose cr_amount values are 60 and 40, the sum 100.0 equals
     * 100.0, so this returns true. A row lacking the key throws JSONException, which is printed,
     * and that row adds nothing. An entry type other than "dr" or "cr" returns true.
     */
    private boolean checkEqualAmount() {
        BigDecimal temAmount = BigDecimal.ZERO;
        switch (entry_type) {
            case "dr":
                for (int i=0;i<arrayList.size();i++) {
                    try {
                        temAmount = temAmount.add(BigDecimal.valueOf(arrayList.get(i).getDouble("cr_amount")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Decimal equality on the summed row amounts and the parsed main amount.
                if (temAmount.compareTo(BigDecimal.valueOf(Double.parseDouble(debitac1text))) != 0)
                    return false;
                break;
            case "cr":
                for (int i=0;i<arrayList.size();i++) {
                    try {
                        temAmount = temAmount.add(BigDecimal.valueOf(arrayList.get(i).getDouble("dr_amount")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Credit case: the dr_amount total must equal the credit text, so 30 plus 70
                // against "100" passes while 30 plus 60 fails.
                if (temAmount.compareTo(BigDecimal.valueOf(Double.parseDouble(creditac1text))) != 0)
                    return false;
                break;

        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_credit_stepwise_entry);
        // Settings are read through the base class accessor, and each missing key defaults to an
        // empty string.
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs),
                MODE_PRIVATE);
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        // Runs last, after the layout and the stored settings are in place.
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in findViews.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Runs on MyAsyncTask's background thread and posts the note as multipart form fields to the
     * server path built from main_url. It returns the response body, or an empty string when the
     * request fails or the response has no entity; onPostExecute then cannot parse that string and
     * shows the upload-failed toast.
     */
    public String uploadImages() {
        String result = "";
        DefaultHttpClient httpClient;
        HttpPost httpPost;
        HttpResponse response;
        MultipartEntity entity;

        try {
            System.out.println(getUser_id());
            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(getMain_url() + "/app/api.php?s=drcr_note_entry");
            entity = new MultipartEntity();
            entity.addPart("user_id", new StringBody(getUser_id()));
            entity.addPart("mainaccount_id", new StringBody(account1Id));
            // The amount sent matches the entry type: debit text for "dr", credit text otherwise.
            entity.addPart("txtamt", new StringBody(entry_type.equalsIgnoreCase("dr") ? debitac1text : creditac1text));
            entity.addPart("token", new StringBody(getToken()));
            // String.valueOf on the list gives its bracketed, comma-separated form, with each row
            // written in JSON text.
            entity.addPart("crdrdata", new StringBody(String.valueOf(arrayList)));
            // The voucher type follows the entry type: "DBN" for debit, "CDN" for credit.
            entity.addPart("vch_type", new StringBody(entry_type.equalsIgnoreCase("dr") ? "DBN" : "CDN"));
            entity.addPart("textremarks", new StringBody(""));
            entity.addPart("billdata", new StringBody(accountBills != null ? String.valueOf(accountBills) : "[]"));
            entity.addPart("date", new StringBody(date));
            httpPost.setEntity(entity);
            try {
                response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    result = EntityUtils.toString(httpEntity);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows a progress dialog, uploads off the main thread, then closes the dialog and acts on the
     * server's "res_code".
     */
    class MyAsyncTask extends AsyncTask<Void, Void, String> {
        String uploadResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected String doInBackground(Void... voids) {
            uploadResponse = uploadImages();
            return uploadResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            cancelProgressDialog();
            if (uploadResponse != null) {
                try {
                    // Any parse failure, including the empty string from a failed upload or a
                    // missing key, lands in the JSONException handler below.
                    JSONObject jsonObject = new JSONObject(uploadResponse);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // Code "1" opens the success screen with the entry type, rows, voucher number,
                    // account name and both amounts, then closes this wizard. A missing "Vch No."
                    // key throws and falls to the failure toast.
                    if (res_code.equals("1")) {
                        Intent intent = new Intent(DebitCreditStepwiseEntry.this, DebitCreditEntrySuccessfull.class);
                        intent.putExtra("entry_type", entry_type);
                        intent.putExtra("items", String.valueOf(arrayList));
                        intent.putExtra("vchrno", jsonObject.getString("Vch No."));
                        intent.putExtra("account", account1Name);
                        intent.putExtra("debit", debitac1text);
                        intent.putExtra("credit", creditac1text);
                        startActivity(intent);
                        finish();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(DebitCreditStepwiseEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(DebitCreditStepwiseEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(i);
                        Intent intent = new Intent(DebitCreditStepwiseEntry.this, EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    Toast.makeText(DebitCreditStepwiseEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(DebitCreditStepwiseEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
