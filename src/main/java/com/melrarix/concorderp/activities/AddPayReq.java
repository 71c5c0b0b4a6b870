/*
 * A step-by-step wizard for entering a payment requisition, built as a ViewPager of step fragments
 * that moves only through the Previous and Continue buttons. The data the steps collect lives in
 * public static fields: jsonObject1 for the first step, plus party_detail, thirdstepjsonobject,
 * email_sms and the contact lists. onCreate resets these, and the fragments and the Continue
 * handler read them. An "advance_against_po" launch takes the party and site from the intent and
 * drops the party-selection page, giving four pages instead of five, so every later step index
 * moves down by one. Continue validates the current page before advancing, a StateProgressBar
 * mirrors the page, and sticky EventBus events show the static reason text.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.add_payment_requisition.FifthStep;
import com.melrarix.concorderp.fragments.add_payment_requisition.FirstStep;
import com.melrarix.concorderp.fragments.add_payment_requisition.FourthStepAttachDocuments;
import com.melrarix.concorderp.fragments.add_payment_requisition.SecondStep;
import com.melrarix.concorderp.fragments.add_payment_requisition.StepThreee;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPayReq extends CommonBaseActivity {
    private static final String TAG = "AddPayReq";
    StateProgressBar progressBar;
    AddActivityCommonPagerAdapter pagerAdapter;
    MaterialRippleLayout previousButton;
    MaterialRippleLayout continueButton;
    ConcordViewpager viewPager;
    LinearLayout buttonsLayout;
    ArrayList<Fragment> fragments;
    /**
     * Text shown by onMessageEvent; it is read from this static field, not from the event object.
     */
    public static String reason;
    /**
     * Page index used by the button handlers; each click reloads it from the ViewPager before
     * changing it.
     */
    int currentStep = 0;
    /**
     * Progress bar labels: four in the advance-against-PO flow and five otherwise. onCreate must
     * fill this before setStateDescriptionData is called.
     */
    String[] stepDescriptions = null;
    /**
     * True for two seconds after the first back press; a second press within that window leaves
     * the screen.
     */
    boolean backPressedOnce = false;
    /**
     * Static values outlive this activity. onCreate overwrites acc_id, acc_name, total and
     * pur_order_no only in the advance-against-PO flow, so in the normal flow they keep whatever
     * an earlier run in the same process set.
     */
    public static String acc_id, acc_name, site_id, pur_order_no = "";
    public static String site_name, total;
    public static String main_url, user_id, company_id, token;
    public static JSONObject party_detail, jsonObject1, thirdstepjsonobject, email_sms;
    public static String client_id;
    public static ArrayList<String> images;
    public static String filepath, filename_str;
    public static boolean sending_data = true;
    /**
     * Contact lists shared with the fragments; onCreate replaces them with empty lists on every
     * launch.
     */
    public static ArrayList<JSONObject> smsjsonarray, emailjsonarray, selected_smsjsonarray, selected_emailjsonarray;
    /**
     * Set on each create from the launching intent's extra, and false when the extra is absent.
     */
    public static boolean advance_against_po;
    /**
     * Only "N", in any case, blocks Continue on the amount page; the empty default lets it pass.
     */
    public static String is_allow = "";

    /**
     * The layout is set through initWithLayout rather than a direct super.onCreate call, which is
     * why the missing-super lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.payment_requesition_entry_layout);
        // Each of these falls back to "0" when the preference is missing.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        // These objects are recreated on every launch, so a new requisition does not start with
        // the previous one's party, amount or contact data.
        party_detail = new JSONObject();
        thirdstepjsonobject = new JSONObject();
        email_sms = new JSONObject();

        advance_against_po = false;
        if (getIntent().hasExtra("advance_against_po")) {
            advance_against_po = getIntent().getBooleanExtra("advance_against_po", false);
            // In this flow the party is already known. party_detail is filled from the intent and
            // the party page is never added. site_id and site_name from the intent replace the
            // preference values read above.
            if (advance_against_po) {
                acc_id = getIntent().getStringExtra("acc_id");
                site_id = getIntent().getStringExtra("site_id");
                site_name = getIntent().getStringExtra("site_name");
                acc_name = getIntent().getStringExtra("acc_name");
                total = getIntent().getStringExtra("total");
                pur_order_no = getIntent().getStringExtra("pur_order_no");

                stepDescriptions = new String[]{getString(R.string.detail), getString(R.string.amount),
                        getString(R.string.attachments), getString(R.string.review)};

                try {
                    party_detail.put("account_id", acc_id);
                    party_detail.put("account_name", acc_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Default values for the first step. paymode starts empty, so Continue on the first
            // page is refused until something sets it.
            jsonObject1 = new JSONObject("{" +
                    "\"advice_by\":\"0\"," +
                    "\"is_urgent\":\"0\"," +
                    "\"paymode\": \"\"," +
                    "\"division\": \"contract\"," +
                    "\"req_date\":\"\"" +
                    "}");
        } catch (JSONException e) {
            sendJsonErrorToServer(TAG, jsonObject1.toString(), e.toString());
            e.printStackTrace();
        }
        try {
            email_sms.put("emails_ids", "");
            email_sms.put("sms_ids", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client_id = getSharedPreferences().getString("client_id", "");

        // Normal page order is detail, party, amount, attachments, review (indexes 0 to 4);
        // advance against PO is detail, amount, attachments, review (0 to 3). The Continue handler
        // casts fragments by these indexes, so any change here must be matched there.
        fragments = new ArrayList<>();
        fragments.add(new FirstStep());
        // When the extra is absent or false, this branch supplies the five labels, so
        // stepDescriptions is set in both flows before it reaches the progress bar.
        if (!advance_against_po) {
            fragments.add(new SecondStep());
            stepDescriptions = new String[]{getString(R.string.detail), getString(R.string.party_name), getString(R.string.amount),
                    getString(R.string.attachments), getString(R.string.review)};
        }
        fragments.add(new StepThreee());
        fragments.add(new FourthStepAttachDocuments());
        fragments.add(new FifthStep());

        smsjsonarray = new ArrayList<>();
        emailjsonarray = new ArrayList<>();
        selected_smsjsonarray = new ArrayList<>();
        selected_emailjsonarray = new ArrayList<>();
        previousButton = findViewById(R.id.previous);
        continueButton = findViewById(R.id.continue_btn);
        progressBar = findViewById(R.id.state_progress);

        progressBar.setStateDescriptionData(stepDescriptions);


        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttonsLayout = findViewById(R.id.buttons);


        viewPager = findViewById(R.id.pager);
        // ViewPager keeps pages created within this many positions of the current one. With the
        // limit equal to the page count, no step's page is torn down while the user moves between
        // steps.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping is disabled; pages change only through the buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new FadePageTransformer());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's back arrow follows the same double-press rule as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                System.out.println("pagescrolled" + position+is_allow);
                // The Previous button is hidden only on the first page.
                if (position > 0)
                    previousButton.setVisibility(View.VISIBLE);
                if (position == 0)
                    previousButton.setVisibility(View.GONE);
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
                progressBar.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Steps back one page and stops at 0. The bar is also set here, which keeps it
                // right when setCurrentItem does not change the page, such as a click on page 0.
                currentStep = viewPager.getCurrentItem();
                if (currentStep > 0)
                    currentStep--;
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
                progressBar.setCurrentStateNumber(stateNumber);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Validates the current page, then moves forward at most one page; each failed
                // check shows a snackbar and returns without moving. Both branches run the same
                // checks, at each flow's own page numbers.
                currentStep = viewPager.getCurrentItem();
                if (!advance_against_po) {
                    if (currentStep == 0) {
                        try {
                            if (jsonObject1 != null) {
                                // The check runs only when jsonObject1 exists, and the first
                                // step's data is forwarded only after paymode is non-empty.
                                if (TextUtils.isEmpty(jsonObject1.getString("paymode"))) {
                                    Snackbar.make(findViewById(android.R.id.content),"Please select Payment Mode",Snackbar.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(TAG,jsonObject1.toString(),e.toString());
                            e.printStackTrace();
                        }

                        ((FirstStep) fragments.get(0)).forwardData();
                    } else if (currentStep == 1) {
                        // The party page passes only once party_detail holds an account_id.
                        if (!party_detail.has("account_id")) {
                            Snackbar.make(findViewById(android.R.id.content),"Please select an item from list",Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (currentStep == 2) {
                        // An is_allow of "N" keeps the user on the amount page without any message
                        // from this handler.
                        if (AddPayReq.is_allow.equalsIgnoreCase("N"))
                            return;
                        ((StepThreee) fragments.get(2)).forwardButton();
                        try {
                            // Both amount and description must be non-empty. Amount is checked
                            // first, so when both are empty only the amount message appears.
                            if (TextUtils.isEmpty(thirdstepjsonobject.getString("amount"))) {
                                Snackbar.make(findViewById(android.R.id.content),"Please enter amount first",Snackbar.LENGTH_SHORT).show();
                                return;
                            } else if (TextUtils.isEmpty(thirdstepjsonobject.getString("description"))) {
                                Snackbar.make(findViewById(android.R.id.content),"Please enter description first",Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendJsonErrorToServer(TAG,thirdstepjsonobject.toString(),e.toString());
                        }
                    } else if (currentStep == 4) {
                        if (email_sms == null) {
                            email_sms = new JSONObject();
                        }
                    }

                    // Example: on page 2 with a valid amount and description, currentStep becomes
                    // 3 and the bar shows FOUR. On page 4 it stays at 4.
                    if (currentStep < 4)
                        currentStep++;
                }

                else {
                    // Advance-against-PO pages are 0 detail, 1 amount, 2 attachments and 3 review,
                    // which is why the amount fragment is taken from index 1 below.
                    if (currentStep == 0) {
                        try {
                            if (jsonObject1 != null) {
                                if (TextUtils.isEmpty(jsonObject1.getString("paymode"))) {
                                    Snackbar.make(findViewById(android.R.id.content),"Please select Payment Mode",Snackbar.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(TAG,jsonObject1.toString(),e.toString());
                            e.printStackTrace();
                        }
                        ((FirstStep) fragments.get(0)).forwardData();
                    } else if (currentStep == 1) {
                        if (AddPayReq.is_allow.equalsIgnoreCase("N"))
                            return;
                        ((StepThreee) fragments.get(1)).forwardButton();
                        try {
                            if (TextUtils.isEmpty(thirdstepjsonobject.getString("amount"))) {
                                Snackbar.make(findViewById(android.R.id.content),"Please enter amount first",Snackbar.LENGTH_SHORT).show();
                                return;
                            } else if (TextUtils.isEmpty(thirdstepjsonobject.getString("description"))) {
                                Snackbar.make(findViewById(android.R.id.content),"Please enter description first",Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendJsonErrorToServer(TAG,thirdstepjsonobject.toString(),e.toString());
                        }
                    } else if (currentStep == 3) {
                        if (email_sms == null) {
                            email_sms = new JSONObject();
                        }
                    }

                    // The last index in this flow is 3, one less than in the normal flow.
                    if (currentStep < 3)
                        currentStep++;

                }

                // Setting the bar here as well as in onPageSelected keeps it right even when the
                // page does not change, as in the Previous handler.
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
                progressBar.setCurrentStateNumber(stateNumber);

            }
        });
    }

    /**
     * Because the subscription is sticky, an event posted while this screen was stopped still
     * arrives once onStart registers. Removing it stops the same event from showing again at the
     * next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent addpaymentRAvent) {
        EventBus.getDefault().removeStickyEvent(addpaymentRAvent);
        Snackbar.make(findViewById(android.R.id.content),reason,Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so this check guards repeated
        // starts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so events reach this screen only between start
        // and stop.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }

        this.backPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content),"Please click BACK again to exit",Snackbar.LENGTH_LONG).show();
        // Example: a back press at 0 ms shows the hint, and a second press before 2000 ms finishes
        // the activity with the slide animation. After 2000 ms the flag is false again and the
        // next press shows the hint again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * Uses the same index-to-state mapping as the handlers above; any index outside 0 to 4 returns
     * null.
     */
    private StateProgressBar.StateNumber getStateNumber(int i) {
        StateProgressBar.StateNumber sstateNumber = null;
        switch (i) {
            case 0:
                sstateNumber = StateProgressBar.StateNumber.ONE;
                break;
            case 1:
                sstateNumber = StateProgressBar.StateNumber.TWO;
                break;
            case 2:
                sstateNumber = StateProgressBar.StateNumber.THREE;
                break;
            case 3:
                sstateNumber = StateProgressBar.StateNumber.FOUR;
                break;
            case 4:
                sstateNumber = StateProgressBar.StateNumber.FIVE;
                break;
        }
        return sstateNumber;
    }

}
