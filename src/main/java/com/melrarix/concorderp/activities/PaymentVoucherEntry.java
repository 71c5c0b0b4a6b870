/*
 * Runs a two-page payment voucher wizard: a pager holds FirstStep and SecondStep, and the
 * previous/continue buttons move between the pages while keeping the step progress bar in line.
 * Continuing from page one calls FirstStep.goForward and advances. Continuing from page two takes
 * the debit/credit rows from SecondStep. It requires at least one row, totals that are not both
 * zero, and equal totals, and then asks for a remark. Submitting the remark posts the date,
 * reference, pay mode, totals, rows and division as multipart form data. Receiving the
 * "ACTION_SESSION_EXPIRED" broadcast closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.payment_voucher.FirstStep;
import com.melrarix.concorderp.fragments.payment_voucher.SecondStep;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentVoucherEntry extends CommonBaseActivity {

    /**
     * Index of the page a button last acted on; each click re-reads it from the pager, so it never
     * drifts from the visible page.
     */
    int currentStep = 0;

    private String date;
    private String ref_no;

    public String getRef_no() {
        return ref_no;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    /**
     * Defaults to "Cheque" and is sent as "pay_mode" unchanged unless setPay_mode is called first.
     */
    private String pay_mode = "Cheque";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    JSONArray account_bills;

    /**
     * Creates an empty array on first read so callers never get null; passing null to the setter
     * just causes a fresh empty array on the next read.
     */
    public JSONArray getAccount_bills() {
        if(account_bills == null)
            account_bills = new JSONArray();
        return account_bills;
    }

    public void setAccount_bills(JSONArray account_bills) {
        this.account_bills = account_bills;
    }

    private String entry_type;


    private ConcordViewpager pager;


    private StateProgressBar stateProgress;
    private LinearLayout buttons;
    String[] stepNames = new String[]{"First Step", "Second Step"};


    /**
     * Returns the inflater stored by findViews or setLayoutInflater instead of the framework's, so
     * it reflects whichever of those assigned it last.
     */
    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    private LayoutInflater layoutInflater;

    private String creditac1text;
    private ArrayList<JSONObject> arrayList;
    private ArrayList<JSONObject> drCrDetails;

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    TextView titleView;
    private AddActivityCommonPagerAdapter pagerAdapter;

    private MaterialRippleLayout previous;
    private MaterialRippleLayout continueBtn;


    private MaterialRippleLayout backicon;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Builds the whole screen. The step fragments get their entry_type arguments before being
     * handed to the adapter, and the button listeners cast the list entries by position, so index
     * 0 must stay FirstStep and index 1 SecondStep.
     */
    private void findViews() {
        // The date defaults to today in yyyy-MM-dd form; this is what "cash_date" carries unless
        // setDate replaces it.
        date = getUi_date_format("yyyy-MM-dd").format(new Date());
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Any component sending this action closes the screen, including this activity's own
        // upload when the server answers with code 3.
        broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                finish();
            }
        };
        registerReceiver(broadcastReceiver,intentFilter);
        backicon = findViewById(R.id.backicon);
        titleView = (TextView) findViewById(R.id.title);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        final ArrayList<Fragment> steps = new ArrayList<>();
        entry_type = getIntent().getStringExtra("entry_type");

        // A single bundle is shared by both fragments, so both see the same entry_type taken from
        // the launching intent.
        Bundle bundle = new Bundle();
        bundle.putString("entry_type", entry_type);

        FirstStep firstStep = new FirstStep();
        SecondStep secondStep = new SecondStep();

        firstStep.setArguments(bundle);
        secondStep.setArguments(bundle);


        steps.add(firstStep);
        steps.add(secondStep);


        stateProgress = (StateProgressBar) findViewById(R.id.state_progress);
        stateProgress.setStateDescriptionData(stepNames);

        pager = (ConcordViewpager) findViewById(R.id.pager);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        previous = (MaterialRippleLayout) findViewById(R.id.previous);
        continueBtn = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), steps);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        pager = (ConcordViewpager) findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both fragments attached, so entries made on
        // either page stay in place while the user moves back and forth.
        pager.setOffscreenPageLimit(2);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleView.setText("Payment Voucher Entry");


        // Swiping is disabled; steps change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new FadePageTransformer());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            // Hides "previous" on the first page and shows it on any later one, then maps the
            // position to a progress state; a position other than 0 or 1 leaves the state at ONE.
            @Override
            public void onPageSelected(int position) {

                StateProgressBar.StateNumber st = StateProgressBar.StateNumber.ONE;
                if (position > 0)
                    previous.setVisibility(View.VISIBLE);
                if (position == 0) {
                    previous.setVisibility(View.GONE);
                }
                switch (position) {

                    case 0:
                        st = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        st = StateProgressBar.StateNumber.TWO;
                        break;
                }

                stateProgress.setCurrentStateNumber(st);
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        // Steps back one page but never below 0, then moves the progress bar to match; currentStep
        // is always 0 or 1 here, so st is always reassigned before use.
        previous.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber st = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {

                currentStep = pager.getCurrentItem();
                if (currentStep > 0)
                    currentStep--;

                pager.setCurrentItem(currentStep);

                switch (currentStep) {

                    case 0:
                        st = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        st = StateProgressBar.StateNumber.TWO;
                        break;

                }
                stateProgress.setCurrentStateNumber(st);
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber st = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {

                invalidateOptionsMenu();

                currentStep = pager.getCurrentItem();
                // On the first page the step is only told to go forward; no result from it is
                // checked, and the advance below always happens.
                if(currentStep == 0){
                    FirstStep firstStep = (FirstStep) steps.get(0);
                    firstStep.goForward();
                }


                // Each failed check shows a toast and returns early, leaving the user on page two.
                // For example, credit 500 and debit 500 passes, while credit 500 and debit 400
                // shows the mismatch message.
                if (currentStep == 1) {
                    drCrDetails = ((SecondStep) steps.get(1)).goForward();
                    if (drCrDetails == null) {
                        Toast.makeText(PaymentVoucherEntry.this, "Please select atleast one account", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (drCrDetails.size() == 0) {
                        Toast.makeText(PaymentVoucherEntry.this, "Please select atleast one account", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Totals are kept in fields because uploadImages sends them later as
                    // totalamount2 (credit) and totalamount (debit).
                    credit_total = ((SecondStep) steps.get(1)).getCredit_total();
                    debit_total = ((SecondStep) steps.get(1)).getDebit_total();
                    if (credit_total == 0 && debit_total == 0) {
                        Toast.makeText(PaymentVoucherEntry.this, "Please select atleast one account", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (((SecondStep) steps.get(1)).getCredit_total() != ((SecondStep) steps.get(1)).getDebit_total()) {
                        Toast.makeText(PaymentVoucherEntry.this, "Debit and credit amounts must be same", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // After the dialog opens, control falls through: currentStep stays 1 because
                    // the increment needs it below 1, so the pager stays on page two.
                    setAlertDialog();
                }


                // From page 0 this moves to page 1; from page 1 it stays put.
                if (currentStep < 1)
                    currentStep++;
                pager.setCurrentItem(currentStep);
                switch (currentStep) {

                    case 0:
                        st = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        st = StateProgressBar.StateNumber.TWO;
                        break;

                }
                stateProgress.setCurrentStateNumber(st);


            }
        });
    }


    public String main_url, token, user_id, site_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_credit_stepwise_entry);
        // Preferences are loaded before findViews so main_url, user_id and token are ready for the
        // upload.
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        findViews();
    }

    private double credit_total;
    private double debit_total;

    /**
     * Shows a progress dialog and posts the voucher to main_url plus "/app/api.php?s=pay_entry".
     * Code "1" shows the message and closes the screen. Code "0" shows the message and stays. Code
     * "3" shows the message, broadcasts session expiry and opens EnterCpin. Any other code only
     * dismisses the progress dialog.
     */
    public void uploadImages(String remarks) {
        showProgressDialog("");
        ConcordMultipartRequests multipartRequests = new ConcordMultipartRequests(main_url + "/app/api.php?s=pay_entry", new ConcordMultipartRequests.ResponseListener() {
            @Override
            public void onResponse(String responseJSON) {
                cancelProgressDialog();

                if (responseJSON != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseJSON);

                        // getString throws when a key is missing, so a reply without res_code or
                        // res_msg ends in the catch and shows "Data uploading failed".
                        String res_code = jsonObject.getString("res_code");
                        String res_msg = jsonObject.getString("res_msg");

                        if (res_code.equals("1")) {
                            Toast.makeText(PaymentVoucherEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                            finish();

                        } else if (res_code.equals("0")) {
                            Toast.makeText(PaymentVoucherEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                        } else if (res_code.equals("3"))
                        {
                            Toast.makeText(PaymentVoucherEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                            // This broadcast also reaches the receiver registered in findViews, so
                            // this screen finishes while EnterCpin starts.
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent i = new Intent(PaymentVoucherEntry.this, EnterCpin.class);
                            startActivity(i);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(PaymentVoucherEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                        cancelProgressDialog();
                        Crashlytics.logException(e);

                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(PaymentVoucherEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ConcordMultipartRequests.ErrorListener() {
            @Override
            public void onError(Exception e) {
                cancelProgressDialog();
                Crashlytics.logException(e);

            }
        });

        // All fields share one try block, so if one addFormData call throws, the fields after it
        // are skipped, yet execute still runs.
        try {
            multipartRequests.addFormData("user_id", getUser_id());
            multipartRequests.addFormData("cash_date", getDate());
            multipartRequests.addFormData("ref_no", getRef_no());
            multipartRequests.addFormData("totalamount", String.valueOf(debit_total));
            multipartRequests.addFormData("totalamount2", String.valueOf(credit_total));
            multipartRequests.addFormData("textremarks", remarks);
            multipartRequests.addFormData("pay_mode", getPay_mode());
            // String.valueOf on the list uses ArrayList.toString, which joins each JSONObject's
            // compact JSON text as "[{...}, {...}]", giving JSON-array-shaped text.
            multipartRequests.addFormData("dr_cr_details", String.valueOf(drCrDetails));
            multipartRequests.addFormData("token", String.valueOf(getToken()));
            multipartRequests.addFormData("division", String.valueOf(getDivisionId()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        multipartRequests.execute();
    }

    /**
     * Asks for a remark before upload. Submit closes the dialog and uploads the typed text, which
     * may be empty. Cancel only closes it, leaving page two in place; pressing continue again
     * re-runs every check.
     */
    public void setAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        View dialogview = LayoutInflater.from(this).inflate(R.layout.new_layout_for_remark, null);
        dialogBuilder.setView(dialogview);
        final EditText remarkInput = (EditText) dialogview.findViewById(R.id.editText2);
        TextView submitButton = (TextView) dialogview.findViewById(R.id.submit);
        TextView cancelButton = (TextView) dialogview.findViewById(R.id.cancel);
        final AlertDialog alertDialog = dialogBuilder.create();
        if (!alertDialog.isShowing())
            alertDialog.show();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.cancel();
                uploadImages(remarkInput.getText().toString());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.cancel();
            }
        });
    }

    /**
     * Defaults to "0" and is sent as "division" unless setDivision replaces it.
     */
    private String division_id = "0";

    public void setDivision(String division_id) {
        this.division_id = division_id;
    }


    String getDivisionId() {
        return division_id;
    }
}
