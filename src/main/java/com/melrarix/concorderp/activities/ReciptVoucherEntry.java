/*
 * Runs a two-step receipt voucher wizard: a non-swipeable pager holds a FirstStep and a SecondStep
 * fragment, and the Continue and Previous buttons move between them and keep the state progress
 * bar in step. On the second page, Continue takes the debit/credit lines and totals from
 * SecondStep and checks that at least one account is picked and that the totals match. If they
 * pass, it opens a remark dialog, and submitting that dialog sends the voucher as a multipart
 * form. The header values sent come from fields held here, with defaults set in findViews and
 * public setters for changing them. A session-expired broadcast, which the upload also sends,
 * closes the screen.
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
import com.melrarix.concorderp.fragments.recipt_voucher.FirstStep;
import com.melrarix.concorderp.fragments.recipt_voucher.SecondStep;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciptVoucherEntry extends CommonBaseActivity {
    private BroadcastReceiver broadcastReceiver;
    private MaterialRippleLayout backicon;
    private MaterialRippleLayout continueBtn;
    private ConcordViewpager pager;
    private MaterialRippleLayout previous;
    private LinearLayout buttons;
    private AddActivityCommonPagerAdapter pagerAdapter;
    private StateProgressBar stateProgress;
    private LayoutInflater layoutInflater;
    /**
     * Index of the page being acted on (0 or 1); both button handlers read it again from the pager
     * before changing it.
     */
    int currentStep = 0;
    /**
     * Labels for the progress bar, one for each pager page, so step numbers ONE and TWO line up
     * with positions 0 and 1.
     */
    String[] stateDescriptions = {"DPR Details", "Daily progress"};
    TextView titleView;
    //------------------------------Common Data--------------------------------------------------
    public String main_url;
    public String user_id;
    public String token;
    public String site_id;
    /**
     * Sent as the "division" form field; stays "0" unless setDivision is called.
     */
    private String division_id = "0";
    private String entry_type;
    private String ref_no;
    private String creditac1text;
    private JSONArray accountBills;
    private String date;
    String fdrId;
    /**
     * Sent as "pay_mode"; it stays "Cheque" unless setPay_mode replaces it.
     */
    String payMode = "Cheque";
    /**
     * Both totals are copied from SecondStep during validation and sent as totalamount (debit) and
     * totalamount2 (credit).
     */
    private double credit_total;
    private double debit_total;
    private ArrayList<JSONObject> arrayList;
    /**
     * Lines returned by SecondStep.goForward(). A null or empty result blocks the upload. The list
     * is sent as String.valueOf(list), so two objects become text like "[{...}, {...}]".
     */
    private ArrayList<JSONObject> drCrDetails;
    /**
     * fdrList is read from SecondStep on each Continue at step two and sent as "fdr_ids"; if it is
     * null, String.valueOf sends the text "null".
     */
    ArrayList<String> fdrList, tempList;

    //-----------------------------------Getter Setter--------------------------------------------
    public String getRef_no() {
        return ref_no;
    }

    public String getPay_mode() {
        return payMode;
    }

    public void setPay_mode(String pay_mode) {
        payMode = pay_mode;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public JSONArray getAccount_bills() {
        // Created on first access so callers can append to it without a null check.
        if (accountBills == null) {
            accountBills = new JSONArray();
        }
        return accountBills;
    }

    public String getFdr_id() {
        return fdrId;
    }

    public void setFdr_id(String fdr_id) {
        this.fdrId = fdr_id;
    }

    public void setAccount_bills(JSONArray accountBills) {
        this.accountBills = accountBills;
    }

    /**
     * Returns the inflater taken from the system service in findViews, or the one installed
     * through setLayoutInflater.
     */
    @Override
    public @NonNull
    LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    //-----------------------------------Set Up Views---------------------------------------------
    private void findViews() {
        // The voucher date defaults to today, formatted as yyyy-MM-dd, and is sent as "cash_date"
        // unless setDate changes it.
        date = getUi_date_format("yyyy-MM-dd").format(new Date());
        // Any ACTION_SESSION_EXPIRED broadcast closes this screen, including the one uploadImages
        // sends for res_code "3". The receiver must stay registered until onDestroy removes it.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
        backicon = (MaterialRippleLayout) findViewById(R.id.backicon);
        tempList = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.title);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final ArrayList<Fragment> fragments = new ArrayList<>();
        // Both fragments get the same bundle, so each sees the entry_type the launching intent
        // passed.
        entry_type = getIntent().getStringExtra("entry_type");
        Bundle bundle = new Bundle();
        bundle.putString("entry_type", entry_type);
        FirstStep firstStep = new FirstStep();
        SecondStep accoutGroupListsecondStep = new SecondStep();
        firstStep.setArguments(bundle);
        accoutGroupListsecondStep.setArguments(bundle);
        fragments.add(firstStep);
        fragments.add(accoutGroupListsecondStep);
        stateProgress = findViewById(R.id.state_progress);
        stateProgress.setStateDescriptionData(stateDescriptions);
        pager = (ConcordViewpager) findViewById(R.id.pager);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        previous = (MaterialRippleLayout) findViewById(R.id.previous);
        continueBtn = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        pagerAdapter =
                new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        pager = (ConcordViewpager) findViewById(R.id.pager);
        // A limit of 2 keeps both pages alive, so the fragment instances in the list keep their
        // entered data while the user moves between steps.
        pager.setOffscreenPageLimit(2);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleView.setText("Recipt Voucher Entry");
        // Swiping is disabled; pages change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new FadePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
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
            public void onPageScrollStateChanged(int i) {

            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View view) {
                // Steps back one page but never below 0, so pressing Previous on the first page
                // leaves it there.
                currentStep = pager.getCurrentItem();
                if (currentStep > 0) currentStep--;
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
            public void onClick(View view) {
                // Redraws the options menu, then handles the current page. On page 0,
                // FirstStep.goForward() runs and the pager moves to page 1.
                invalidateOptionsMenu();
                currentStep = pager.getCurrentItem();
                if (currentStep == 0) {
                    FirstStep firstStep1 = null;
                    firstStep1 = (FirstStep) fragments.get(0);
                    firstStep1.goForward();
                }
                // On the last page every check below must pass before the remark dialog opens. For
                // example, credit 500 and debit 500 passes; credit 500 and debit 450 shows the
                // mismatch message; 0 and 0 asks for an account.
                if (currentStep == 1) {
                    SecondStep secondStep = (SecondStep) fragments.get(1);
                    fdrList = secondStep.getFdrList();
                    secondStep = (SecondStep) fragments.get(1);
                    drCrDetails = secondStep.goForward();
                    if(drCrDetails==null){
                        Toast.makeText(ReciptVoucherEntry.this,"Please select atleast one account",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(drCrDetails.size()==0){
                        Toast.makeText(ReciptVoucherEntry.this,"Please select atleast one account",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    credit_total=secondStep.getCredit_total();
                    debit_total=secondStep.getDebit_total();
                    if(credit_total==0) {
                        if(debit_total==0) {
                            Toast.makeText(ReciptVoucherEntry.this, "Please select atleast one account", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    };
                    // Compares the totals as exact double values, so they must be equal to the
                    // last bit, not just when rounded.
                    if(secondStep.getCredit_total()!=secondStep.getDebit_total()){
                        Toast.makeText(ReciptVoucherEntry.this,"Debit and credit amounts must be same",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog only collects the remark; the upload starts when its Submit
                    // button is pressed.
                    setAlertDialog();
                }
                // The step is capped at 1, so after the dialog opens the pager stays on the second
                // page, and leaving page 0 always moves to page 1.
                if (currentStep < 1) currentStep++;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_credit_stepwise_entry);
        // The base-class preferences have to be set before the getters below read from them;
        // missing keys become empty strings.
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in findViews.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Posts the voucher to main_url + "/app/api.php?s=receipt_entry" and reads res_code and
     * res_msg from the JSON reply. Code "1" shows the message and closes the screen. Code "0"
     * shows the message and stays. Code "3" shows the message, broadcasts session expiry and opens
     * EnterCpin. Any other code only dismisses the progress dialog.
     */
    public void uploadImages(String RemarkText) {
        showProgressDialog("");
        ConcordMultipartRequests concordMultipartRequests = new ConcordMultipartRequests(main_url + "/app/api.php?s=receipt_entry", new ConcordMultipartRequests.ResponseListener() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                if (response != null) {
                    try {
                        JSONObject mainJson = new JSONObject(response);
                        String resCode = mainJson.getString("res_code");
                        String resMsg = mainJson.getString("res_msg");
                        if (resCode.equals("1")) {
                            Toast.makeText(ReciptVoucherEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (resCode.equals("0")) {
                            Toast.makeText(ReciptVoucherEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                        } else if (resCode.equals("3")) {
                            Toast.makeText(ReciptVoucherEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent intent2 = new Intent(ReciptVoucherEntry.this, EnterCpin.class);
                            startActivity(intent2);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ReciptVoucherEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                        cancelProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } else {
                    Toast.makeText(ReciptVoucherEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ConcordMultipartRequests.ErrorListener() {
            @Override
            public void onError(Exception ex) {
                cancelProgressDialog();
                Crashlytics.logException(ex);
            }
        });
        try {
            concordMultipartRequests.addFormData("user_id", getUser_id());
            concordMultipartRequests.addFormData("cash_date", getDate());
            concordMultipartRequests.addFormData("ref_no",getRef_no());
            // Validation has already required these two totals to be equal, so both fields carry
            // the same amount.
            concordMultipartRequests.addFormData("totalamount", String.valueOf(debit_total));
            concordMultipartRequests.addFormData("totalamount2", String.valueOf(credit_total));
            concordMultipartRequests.addFormData("textremarks", RemarkText);
            concordMultipartRequests.addFormData("pay_mode", getPay_mode());
            concordMultipartRequests.addFormData("dr_cr_details", String.valueOf(drCrDetails));
            concordMultipartRequests.addFormData("fdr_ids", String.valueOf(fdrList));
            concordMultipartRequests.addFormData("token", String.valueOf(getToken()));
            concordMultipartRequests.addFormData("division", division_id);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        concordMultipartRequests.execute();
    }

    /**
     * Builds a cancelable dialog from new_layout_for_remark. Submit closes it and uploads the
     * typed remark, which may be empty. Cancel closes it and leaves the user on step two, where
     * Continue can run the checks again.
     */
    public void setAlertDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setCancelable(true);
        View mView = LayoutInflater.from(this).inflate(R.layout.new_layout_for_remark, null);
        mBuilder.setView(mView);
        final EditText editText = (EditText) mView.findViewById(R.id.editText2);
        final TextView submit = (TextView) mView.findViewById(R.id.submit);

        final TextView cancel = (TextView) mView.findViewById(R.id.cancel);
        final AlertDialog alertDialog = mBuilder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
                uploadImages(editText.getText().toString());

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });
    }



    /**
     * Stores the division id sent as "division"; until it is called the value is "0".
     */
    public void setDivision(String id) {
        division_id = id;
    }

}
