/*
 * Runs a multi-step wizard that collects a payment requisition and uploads it as one multipart
 * request. onCreate reads session values from shared preferences and builds five step fragments,
 * or four when the requisition is an advance against a purchase order, because the party step is
 * then left out. Every fragment gets the same argument bundle. The Continue button checks the
 * current step and pulls its data from the fragment into shared fields (jsonObject1, party_detail,
 * payReqDetailRecords, email_sms, images), and on the last step savePaymentRequisition posts those
 * fields. The buttons and the page listener keep the pager index and progress bar in step, and
 * public getters let other code read the collected state back.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.fragments.add_payment_requisition.FifthStep;
import com.melrarix.concorderp.fragments.add_payment_requisition.FirstStepPR;
import com.melrarix.concorderp.fragments.add_payment_requisition.FourthStepAttachDocumentsPR;
import com.melrarix.concorderp.fragments.add_payment_requisition.SecondStepPR;
import com.melrarix.concorderp.fragments.add_payment_requisition.StepThreeePR;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequisitionEntry extends CommonBaseActivity {
    /**
     * Tag passed with the failing JSON to sendJsonErrorToServer when a parse fails in this screen.
     */
    private static final String screenName = "PaymentRequisitionEntry";

    public ArrayList<JSONObject> emailjsonarray;
    public ArrayList<JSONObject> smsjsonarray;
    public ArrayList<JSONObject> selected_emailjsonarray;
    public ArrayList<JSONObject> selected_smsjsonarray;
    public ArrayList<String> images;
    /**
     * main_url, token, user_id, company_id, site_id, site_name and client_id are filled from
     * shared preferences in onCreate. acc_id and acc_name come only from the intent in the advance
     * flow. site_balance and company_balance are set only through their setters and are forwarded
     * to the success screen.
     */
    public String reason, main_url, filepath, filename_str, token, user_id, company_id,
            site_name, company_balance, site_id, site_balance,
            acc_id, acc_name, client_id;
    /**
     * jsonObject1 holds the first step's data and is sent as pay_req_record. email_sms starts with
     * empty email and SMS id strings and is replaced when the attachments step is passed.
     */
    public JSONObject thirdstepjsonobject, jsonObject1, email_sms;
    /**
     * Index of the pager page being handled; each button click reloads it from the pager before
     * changing it.
     */
    int currentStep = 0;
    /**
     * total and pur_order_no keep these empty defaults unless the advance flow supplies them from
     * the intent.
     */
    public String total = "";
    public String pur_order_no = "";
    /**
     * Last value read from the amount step; "N" in any letter case stops Continue there.
     */
    public String is_allow = "";
    /**
     * When true, the flow has four steps and every step from the amount step onward sits one pager
     * position lower than in the five-step flow.
     */
    public boolean advance_against_po = false;
    public String division_id;

    public String getDivision_id() {
        return division_id;
    }

    public void setDivision_id(String division_id) {
        this.division_id = division_id;
    }

    public String getSite_balance() {
        return site_balance;
    }

    public void setSite_balance(String site_balance) {
        this.site_balance = site_balance;
    }

    public String getCompany_balance() {
        return company_balance;
    }

    public void setCompany_balance(String company_balance) {
        this.company_balance = company_balance;
    }

    @Override
    public String getSite_name() {
        return site_name;
    }

    @Override
    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    StateProgressBar stateProgress;
    AddActivityCommonPagerAdapter pagerAdapter;
    MaterialRippleLayout previousButton, continueButton;
    ConcordViewpager viewPager;
    ArrayList<Fragment> stepFragments;
    /**
     * Holds at most one detail record, because the amount step clears the list before adding its
     * object.
     */
    ArrayList<JSONObject> payReqDetailRecords;
    /**
     * Stays "0" unless the advance flow supplies po_id, and is always sent as the po_id form
     * field.
     */
    String poId = "0";
    LinearLayout buttonsLayout;
    /**
     * Set on both branches of onCreate, with four labels for the advance flow and five otherwise,
     * so its length matches the number of step fragments.
     */
    String[] stepLabels = null;
    /**
     * In the advance flow it is prefilled from the intent, and in the normal flow it is replaced
     * by the party step's account details.
     */
    private JSONObject party_detail;


    /**
     * initWithLayout is called in place of super.onCreate, and the annotation silences the lint
     * check for the missing super call.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.payment_requesition_entry_layout);
        // Missing preferences fall back to "0", except client_id, which falls back to an empty
        // string.
        company_id = getSharedPreferences().getString("lastcompanyid","0");
        main_url = getSharedPreferences().getString("main_url","0");
        token = getSharedPreferences().getString("token","0");
        user_id = getSharedPreferences().getString("user_id","0");
        site_id = getSharedPreferences().getString("lastsiteid","0");
        site_name = getSharedPreferences().getString("site_name","0");
        client_id = getSharedPreferences().getString("client_id","");
        payReqDetailRecords = new ArrayList<>();
        party_detail = new JSONObject();
        thirdstepjsonobject = new JSONObject();
        email_sms = new JSONObject();
        // In the advance flow the intent's site_id and site_name overwrite the values just read
        // from preferences, so the fragments receive the order's site.
        if (getIntent().hasExtra("advance_against_po")) {
            advance_against_po = getIntent().getBooleanExtra("advance_against_po", false);
            if (advance_against_po) {
                acc_id = getIntent().getStringExtra("acc_id");
                poId = getIntent().getStringExtra("po_id");
                site_id = getIntent().getStringExtra("site_id");
                site_name = getIntent().getStringExtra("site_name");
                acc_name = getIntent().getStringExtra("acc_name");
                total = getIntent().getStringExtra("total");
                pur_order_no = getIntent().getStringExtra("pur_order_no");
                // Four labels, with no party label, to match the four fragments added below when
                // step2 is skipped.
                stepLabels = new String[]{getString(R.string.detail),  getString(R.string.amount), getString(R.string.attachments), getString(R.string.review)};
                try {
                    // The party comes from the intent here because no fragment in this flow asks
                    // for it.
                    party_detail.put("account_id", acc_id);
                    party_detail.put("account_name", acc_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Defaults so the request carries an email_sms object even if the attachments step
            // never replaces it.
            email_sms.put("emails_ids", "");
            email_sms.put("sms_ids", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One Bundle instance is handed to all five fragments, so each one sees the same flow flag
        // and session values.
        Bundle args = new Bundle();
        args.putBoolean("advance_against_po", advance_against_po);
        args.putString("site_name", site_name);
        args.putString("user_id", user_id);
        args.putString("token", token);
        args.putString("main_url", main_url);
        args.putString("client_id", client_id);
        args.putString("site_id", site_id);
        args.putString("total",total);
        args.putString("company_id",company_id);
        // getStringExtra can return null when the extra is absent, so this key gets an empty
        // string instead.
        args.putString("pur_order_no", (pur_order_no == null ? "" : pur_order_no));
        stepFragments = new ArrayList<>();
        FirstStepPR step1 = new FirstStepPR();
        SecondStepPR step2 = new SecondStepPR();
        StepThreeePR step3 = new StepThreeePR();
        FourthStepAttachDocumentsPR step4 = new FourthStepAttachDocumentsPR();
        FifthStep step5 = new FifthStep();
        step1.setArguments(args);
        step2.setArguments(args);
        step3.setArguments(args);
        step4.setArguments(args);
        step5.setArguments(args);
        // The order of these adds sets each fragment's pager position, which the casts in the
        // Continue handler depend on.
        stepFragments.add(step1);
        // The party selection step is skipped when the advance is against a purchase order
        if (!advance_against_po) {
            stepFragments.add(step2);
            stepLabels = new String[]{getString(R.string.detail),  getString(R.string.party_name), getString(R.string.amount), getString(R.string.attachments), getString(R.string.review)};
        }
        stepFragments.add(step3);
        stepFragments.add(step4);
        stepFragments.add(step5);

        smsjsonarray = new ArrayList<>();
        emailjsonarray = new ArrayList<>();
        selected_smsjsonarray = new ArrayList<>();
        selected_emailjsonarray = new ArrayList<>();


        previousButton = findViewById(R.id.previous);
        continueButton = findViewById(R.id.continue_btn);
        stateProgress = findViewById(R.id.state_progress);
        // Labels must be set before any state number is chosen, since the bar shows one label per
        // state.
        stateProgress.setStateDescriptionData(stepLabels);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), stepFragments);
        buttonsLayout = findViewById(R.id.buttons);


        viewPager = findViewById(R.id.pager);
        // Keeps every step page retained at once, so Continue can read data from a fragment the
        // user has left.
        viewPager.setOffscreenPageLimit(stepFragments.size());

        // Swiping is disabled; steps change only through the buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        viewPager.setAdapter(pagerAdapter);



        // The page listener updates the button and progress bar whenever setCurrentItem moves the
        // pager to another page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                System.out.println("pagescrolled" + position + is_allow);

                // The Previous button shows on every page except the first, where it is hidden.
                if (position > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                }

                // Position n maps to state n+1, for example position 2 to THREE. Positions past 4
                // leave ONE in place.
                switch (position) {
                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        stateNumber = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                }
                stateProgress.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Moves one page back without any checks. The collected data stays as it is.
        previousButton.setOnClickListener(new View.OnClickListener() {
            // This field lives in the listener, so a position outside 0 to 4 keeps the state from
            // the previous click.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
            @Override
            public void onClick(View v) {
                currentStep = viewPager.getCurrentItem();
                // Clamps at the first page, so pressing Previous there leaves the index at 0.
                if (currentStep > 0) {
                    currentStep -= 1;
                }
                viewPager.setCurrentItem(currentStep);
        
                switch (currentStep) {
                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        stateNumber = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                }
                stateProgress.setCurrentStateNumber(stateNumber);
            }
        });

        // Validates the current step, copies its data into the shared fields, then moves forward
        // one page. Any failed check returns before the page changes.
        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
            @Override
            public void onClick(View v) {
                currentStep = viewPager.getCurrentItem();
                // Five-step flow: 0 is details, 1 party, 2 amount, 3 attachments, 4 review and
                // submit.
                if (!advance_against_po) {
                    if (currentStep == 0) {
                        // The check only runs when getData returns an object, and it needs an
                        // empty paymode to stop.
                        jsonObject1 = ((FirstStepPR) stepFragments.get(0)).getData();
                        try {
                            if (jsonObject1 != null && TextUtils.isEmpty(jsonObject1.getString("paymode"))) {
                                Snackbar.make(findViewById(android.R.id.content), "Please select Payment Mode", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (currentStep == 1) {

                        // Passes only when the party step returns an object that contains
                        // account_id. A null object or one without that key shows the same
                        // message.
                        party_detail = ((SecondStepPR) stepFragments.get(1)).getAccountDetails();
                        if(party_detail == null) {
                            Snackbar.make(findViewById(android.R.id.content), "Please select an item from list", Snackbar.LENGTH_SHORT).show();
                            return;
                        }else {
                            if (!party_detail.has("account_id")) {
                                Snackbar.make(findViewById(android.R.id.content), "Please select an item from list", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    } else if (currentStep == 2) {

                        // Read before the checks below. An "N" returns without a message from this
                        // class.
                        is_allow = ((StepThreeePR) stepFragments.get(2)).getIs_allow();

                        if (is_allow != null && is_allow.equalsIgnoreCase("N")) {
                            return;
                        }

                        ((StepThreeePR) stepFragments.get(2)).forwardButton();

                        // forwardButton on the same fragment is called just before this object is
                        // read.
                        JSONObject payReqDetailObject = ((StepThreeePR) stepFragments.get(2)).getSelectedAccountDetails();
                        
                        try {
                            // Amount is checked before description, so only the first empty field
                            // is reported. For example, an empty amount with a filled description
                            // shows the amount message.
                            if (TextUtils.isEmpty(payReqDetailObject.getString("amount"))) {
                                Snackbar.make(findViewById(android.R.id.content), "Please enter Amount first", Snackbar.LENGTH_SHORT).show();
                                return;
                            } else if (TextUtils.isEmpty(payReqDetailObject.getString("description"))) {
                                Snackbar.make(findViewById(android.R.id.content), "Please enter Description first", Snackbar.LENGTH_SHORT).show();
                                return;

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key is reported to the server, and execution then falls
                            // through to store the object below.
                            sendJsonErrorToServer(screenName, payReqDetailObject.toString(), e.toString());
                        }

                        // Clearing first means returning to this step replaces the earlier record
                        // instead of adding a second one.
                        payReqDetailRecords.clear();
                        payReqDetailRecords.add(payReqDetailObject);

                    } else if (currentStep == 3) {
                        // The email/SMS choice and the attachment paths are read together, so
                        // images is still null if this step was never passed.
                        email_sms = ((FourthStepAttachDocumentsPR) stepFragments.get(3)).getEmail_sms();
                        images = ((FourthStepAttachDocumentsPR) stepFragments.get(3)).getAttachments();
                    } else if (currentStep == 4) {
                        // Submitting does not advance the index, because the check below caps it
                        // at 4 and the pager stays on the review page.
                        savePaymentRequisition();
                    }
                    if (currentStep < 4) {
                        currentStep += 1;
                    }
                } else {

                    // Advance flow: the same checks, with amount at 1, attachments at 2 and review
                    // at 3. There is no party check, because party_detail was prefilled in
                    // onCreate.
                    if (currentStep == 0) {
                        jsonObject1 = ((FirstStepPR) stepFragments.get(0)).getData();
                        try {
                            if (jsonObject1 != null && TextUtils.isEmpty(jsonObject1.getString("paymode"))) {
                                Snackbar.make(findViewById(android.R.id.content), "Please select Payment Mode", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (currentStep == 1) {

                        // Pager position 1 holds the amount fragment here, because step2 was not
                        // added in this flow.
                        is_allow = ((StepThreeePR) stepFragments.get(1)).getIs_allow();

                        if (is_allow != null && is_allow.equalsIgnoreCase("N")) {
                            return;
                        }

                        ((StepThreeePR) stepFragments.get(1)).forwardButton();

                        JSONObject payReqDetailObject = ((StepThreeePR) stepFragments.get(1)).getSelectedAccountDetails();
                        try {
                            if (TextUtils.isEmpty(payReqDetailObject.getString("amount"))) {
                                Snackbar.make(findViewById(android.R.id.content), "Please enter Amount first", Snackbar.LENGTH_SHORT).show();
                                return;
                            } else if (TextUtils.isEmpty(payReqDetailObject.getString("description"))) {
                                Snackbar.make(findViewById(android.R.id.content), "Please enter Description first", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendJsonErrorToServer(screenName, payReqDetailObject.toString(), e.toString());
                        }

                        payReqDetailRecords.clear();
                        payReqDetailRecords.add(payReqDetailObject);

                    } else if (currentStep == 2) {
                        email_sms = ((FourthStepAttachDocumentsPR) stepFragments.get(2)).getEmail_sms();
                        images = ((FourthStepAttachDocumentsPR) stepFragments.get(2)).getAttachments();
                    } else if (currentStep == 3) {
                        savePaymentRequisition();
                    }
                    // The cap is 3 here, because the last page of the four-step flow is position
                    // 3.
                    if (currentStep < 3) {
                        currentStep += 1;
                    }
        
                }
                // Moving the pager also fires onPageSelected, which sets the same state number
                // again.
                viewPager.setCurrentItem(currentStep);
                switch (currentStep) {
                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        stateNumber = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                }
                stateProgress.setCurrentStateNumber(stateNumber);
            }
        });
    }



    /**
     * Shows a progress dialog, posts every collected field as multipart form data, and handles the
     * server's res_code. Success opens the summary screen and closes this one.
     */
    private void savePaymentRequisition() {
        showProgressDialog("");
        ConcordMultipartRequests multipartRequest = new ConcordMultipartRequests(main_url + "/app/api.php?s=acc_pay_req_entry", new ConcordMultipartRequests.ResponseListener() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                // A null response or unparseable JSON makes the buttons visible and shows an
                // upload failure toast.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resCode = jsonObject.getString("res_code");
                        String resMsg = jsonObject.getString("res_msg");
                        // "1" means created, "0" shows the server message, and "3" shows it and
                        // starts the session-expired path. Any other code only dismisses the
                        // dialog.
                        if (resCode.equals("1")) {
                            OfflineEntries database = OfflineEntries.getAppDatabase(PaymentRequisitionEntry.this);
                            String string = "Created Payment Requisition Number " + jsonObject.getString("pay_req_no");
                            // The log entry records the returned pay_req_no with the current time
                            // in the format given to getUi_date_format.
                            OneDayActivityLogItem model = new OneDayActivityLogItem(string, getUi_date_format("hh:mm:ss a").format(new Date()));
                            // The activity log row is written only when the local database exists
                            // and is open. Otherwise this step is skipped and navigation still
                            // happens.
                            if (null != database && database.isOpen()) {
                                database.logListDao().insertSingleItem(model);
                            }
                            Intent intent = new Intent(PaymentRequisitionEntry.this, PaymentRequisitionAddSuccessfull.class);
                            intent.putExtra("pr_no", jsonObject.getString("pay_req_no"));
                            intent.putExtra("site_balance", site_balance);
                            intent.putExtra("company_balance", company_balance);
                            intent.putExtra("site_name", getSite_name());
                            // Sends the single detail record as its JSON text, so the success
                            // screen gets the amount step's object.
                            intent.putExtra("account_details", String.valueOf(payReqDetailRecords.get(0)));
                            startActivity(intent);
                            // Finishing removes this activity, so going back from the success
                            // screen does not return to the filled wizard.
                            finish();
                        } else if (resCode.equals("0")) {
                            Toast.makeText(PaymentRequisitionEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                        } else if (resCode.equals("3")) {
                            Toast.makeText(PaymentRequisitionEntry.this, resMsg, Toast.LENGTH_SHORT).show();
                            // Broadcasts ACTION_SESSION_EXPIRED, then opens EnterCpin, without
                            // finishing this screen.
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent);
                            Intent i = new Intent(PaymentRequisitionEntry.this, EnterCpin.class);
                            startActivity(i);
                        }
                    } catch (JSONException e) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(PaymentRequisitionEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                        // The dialog was already dismissed at the top of onResponse, so this
                        // second cancel runs after the earlier one.
                        cancelProgressDialog();
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(PaymentRequisitionEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ConcordMultipartRequests.ErrorListener() {
            @Override
            public void onError(Exception error) {
                // Network errors dismiss the dialog and go to Crashlytics. No message is shown to
                // the user.
                cancelProgressDialog();
                Crashlytics.logException(error);
            }
        });
        try {
            // String.valueOf turns a null jsonObject1 into the text "null" instead of throwing.
            multipartRequest.addFormData("pay_req_record", String.valueOf(jsonObject1));
            // ArrayList.toString joins the elements inside brackets, so one record {"amount":"5"}
            // is sent as [{"amount":"5"}], which is JSON array text.
            multipartRequest.addFormData("pay_req_dt_records", String.valueOf(payReqDetailRecords));
            multipartRequest.addFormData("email_sms", String.valueOf(email_sms));
            multipartRequest.addFormData("po_id", String.valueOf(poId));
            multipartRequest.addFormData("user_id", String.valueOf(getUser_id()));
            multipartRequest.addFormData("main_url", String.valueOf(getMain_url()));
            multipartRequest.addFormData("site_id", String.valueOf(site_id));
            multipartRequest.addFormData("token", String.valueOf(getToken()));
            // Files are attached only when the attachments step was passed. Otherwise the request
            // has no file_name[] part.
            if (images != null) {
                multipartRequest.addMultipleFiles("file_name[]", images);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request runs only after every form field above has been added.
        multipartRequest.execute();
    }


    public ArrayList<String> getImages() {
        return images;
    }

    public JSONObject getPay_req_dt_records() {
        // ArrayList.get throws IndexOutOfBoundsException if the amount step has not yet stored a
        // record.
        return payReqDetailRecords.get(0);
    }

    /**
     * Replaces the list object itself, so the amount step's later clear and add act on the list
     * passed in here.
     */
    public void setPay_req_dt_records(ArrayList<JSONObject> pay_req_dt_records) {
        this.payReqDetailRecords = pay_req_dt_records;
    }

    public void setSiteId(String site_id) {
        this.site_id = site_id;
    }

    /**
     * True for two seconds after the first BACK press, and reset by the delayed runnable below.
     */
    boolean exitPending = false;
    @Override
    public void onBackPressed() {
            if(exitPending){
               super.onBackPressed();
                // The transition override comes after super.onBackPressed so it applies to the
                // exit animation.
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }else{
                // Require a second BACK press within two seconds to leave
                exitPending = true;
                Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                        exitPending = false;
                    }
                };

                handler.postDelayed(runnable, 2000);

            }

    }

    /**
     * Maps a zero-based step to its progress state the same way as the listeners above. Any step
     * outside 0 to 4 returns null.
     */
    private StateProgressBar.StateNumber getStateNumber(int step) {
        StateProgressBar.StateNumber stateNumber = null;
        switch (step) {
            case 0: stateNumber = StateProgressBar.StateNumber.ONE;
                break;
            case 1: stateNumber = StateProgressBar.StateNumber.TWO;
                break;
            case 2: stateNumber = StateProgressBar.StateNumber.THREE;
                break;
            case 3: stateNumber = StateProgressBar.StateNumber.FOUR;
                break;
            case 4: stateNumber = StateProgressBar.StateNumber.FIVE;
                break;
        }
        return stateNumber;
    }

    public JSONObject getJsonObject1() {
        return jsonObject1;
    }

    public JSONObject getPartyDetails()
    {
        return party_detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled. Other results are
        // ignored.
        if (requestCode == 1) {
            if ((data != null) && (resultCode == Activity.RESULT_OK)) {
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                JSONArray filter_ = null;
                try {
                    // The filter array is read by position: index 0 is company, 1 is site and 2 is
                    // login year, each from default_str. The site id comes from index 1's default.
                    filter_ = new JSONArray(data.getStringExtra("filter"));
                    editor.putString("company_name", filter_.getJSONObject(0).getString("default_str"));
                    editor.putString("site_name", filter_.getJSONObject(1).getString("default_str"));
                    editor.putString("login_year", filter_.getJSONObject(2).getString("default_str"));
                    editor.putString("lastsiteid", filter_.getJSONObject(1).getString("default"));
                    // from_year is the third space-separated token before "TO", and to_year is the
                    // fourth token after it, counting the empty token left by the space after
                    // "TO". For example, "p q X TO r s Y" gives X and Y.
                    editor.putString("from_year", filter_.getJSONObject(2).getString("default_str").split("TO")[0].split(" ")[2]);
                    editor.putString("to_year", filter_.getJSONObject(2).getString("default_str").split("TO")[1].split(" ")[3]);
                    changeWithFilter(filter_.toString(), "1");
                } catch (JSONException e) {
                    sendJsonErrorToServer(screenName, String.valueOf(filter_), e.toString());
                    e.printStackTrace();
                }
                // The commit sits outside the try, so values put before a failing lookup are still
                // saved.
                editor.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
