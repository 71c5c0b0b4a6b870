/*
 * Runs a paged wizard for entering a material request, with a step progress bar and previous and
 * continue buttons instead of swipes. The request data lives in public static fields that any
 * class can read or write without an instance. onCreate seeds them from shared preferences and
 * fresh containers, then builds the pager from the inherited `steps` list plus two step fragments.
 * The continue handler runs step-specific work before moving on: it posts a `FirstEvent`, checks
 * that items exist, or uploads images. EventBus carries events between this activity and the
 * steps, registered in onStart and released in onDestroy.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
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
import com.melrarix.concorderp.fragments.add_material_request.FifthStep;
import com.melrarix.concorderp.fragments.add_material_request.FirstStep;
import com.melrarix.concorderp.fragments.add_material_request.StepThreee;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.FirstEvent;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.FourthEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMaterialRequestActivity extends MaterialRequestStepwiseEntry implements SearchView.OnQueryTextListener {

    /**
     * `request_type` starts as "medium", the same priority that onCreate writes into
     * `jsonObject1`.
     */
    public static String token, main_url, user_id, site_id, request_type = "medium", mat_req_date, reason, filepath, filename_str;
    public static ArrayList<JSONObject> smsjsonarray, emailjsonarray, selected_smsjsonarray, item_details, selected_emailjsonarray;
    public static JSONObject thirdstepjsonobject, email_sms, jsonObject1;
    public static ArrayList<String> images;
    StateProgressBar stateProgressBar;
    AddActivityCommonPagerAdapter pagerAdapter;
    MaterialRippleLayout previousButton, continueButton;
    ConcordViewpager viewPager;
    /**
     * Five labels are given to the progress bar, and the switch statements below map page indexes
     * 0 to 4 onto them.
     */
    String[] stepNames = {"Details", "Item name", "Items", "Attachments", "Review"};
    int currentStep = 0;
    LinearLayout buttonsLayout;
    RadioGroup priorityRadioGroup;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_material_request);
        try {
            // Seeds the request JSON with a medium priority and a `req_date` key, so later steps
            // find both keys present.
            jsonObject1 = new JSONObject("{\"req_priority\":\"medium\",\"req_date\":\"\"}");
        } catch (JSONException e) {
            sendJsonErrorToServer(tag2, jsonObject1.toString(), e.toString());
            e.printStackTrace();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each preference falls back to "0" when its key is missing.
        token = getSharedPreferences().getString("token", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        // The shared containers are recreated on every onCreate, so a new activity instance starts
        // with empty lists and objects.
        smsjsonarray = new ArrayList<>();
        emailjsonarray = new ArrayList<>();
        selected_emailjsonarray = new ArrayList<>();
        selected_smsjsonarray = new ArrayList<>();
        item_details = new ArrayList<>();
        thirdstepjsonobject = new JSONObject();
        email_sms = new JSONObject();
        try {
            // Both keys are created up front, so anything reading `email_sms` later finds them
            // whether or not recipients were chosen.
            email_sms.put("emails_ids", "");
            email_sms.put("sms_ids", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first page is the fragment taken from the inherited `steps` list, followed by
        // `StepThreee` and `FifthStep`. The pager's pages follow this order.
        ArrayList<Fragment> listFragments = new ArrayList<>();
        listFragments.add(steps.get(0));
        listFragments.add(new StepThreee());
        listFragments.add(new FifthStep());
        previousButton = findViewById(R.id.previous);
        continueButton = findViewById(R.id.continue_btn);
        stateProgressBar = findViewById(R.id.state_progress);
        stateProgressBar.setStateDescriptionData(stepNames);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), listFragments);
        buttonsLayout = findViewById(R.id.buttons);
        priorityRadioGroup = findViewById(R.id.rdg_req_priority);
        viewPager = findViewById(R.id.pager);
        // Keeps up to five pages on each side of the current one alive, so step fragments keep
        // their entered state while the user moves back and forth.
        viewPager.setOffscreenPageLimit(5);
        // Consume touches so steps can only be changed with the buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new FadePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Called for every page change, including those made by the buttons. It keeps the
                // previous button hidden on the first page and sets the progress bar from the
                // position.
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                if (position > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                }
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
                stateProgressBar.setCurrentStateNumber(stateNumber);

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
           // The last chosen state is kept in this listener's field. For an index outside 0 to 4
           // the switch changes nothing, and the earlier state is reapplied.
           StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
            @Override
            public void onClick(View view) {
                // The step is read back from the pager rather than trusted from the field.
                // Pressing on page 0 stays on page 0, and pressing on page 2 goes to page 1 with
                // state TWO.
                currentStep = viewPager.getCurrentItem();
                if(currentStep > 0){
                    currentStep--;
                }
                viewPager.setCurrentItem(currentStep);
                switch (currentStep){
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
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View view) {
                // Asks for the options menu to be rebuilt on every continue press, before any step
                // checks run.
                invalidateOptionsMenu();
                currentStep = viewPager.getCurrentItem();
                if (currentStep == 0) {
                    // On the first page, subscribers to `FirstEvent` are notified before the pager
                    // advances in the same click.
                    EventBus.getDefault().post(new FirstEvent());
                }
                // The item step blocks until the steps have added at least one item, and stays on
                // the page.
                if (currentStep == 1 && getItem_details().size() == 0) {
                    Snackbar.make(findViewById(android.R.id.content), "Please add atleast one item", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // On the third page, `uploadImages` is started and then the pager advances right
                // away without waiting for it to finish.
                if (currentStep == 2) {
                    uploadImages();
                }
                int step = currentStep;
                // The index is capped at the last page, so repeated presses never go past it.
                if(currentStep < pagerAdapter.getCount() - 1){
                    currentStep++;
                }
                // Example: on page 0 with more pages available, the index becomes 1 and the bar
                // shows TWO. If the adapter reports three pages, pressing on page 2 keeps the
                // index at 2.
                viewPager.setCurrentItem(currentStep);
                switch (currentStep){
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
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });


    }

    /**
     * Because the subscription is sticky, an `AddpaymentRAvent` posted before registration is
     * still delivered when onStart registers. Delivery happens on the main thread, so the Snackbar
     * can be shown directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent event) {
        // Shows the static `reason` string, which is not assigned anywhere in this class. Its text
        // is whatever another class stored there.
        Snackbar.make(findViewById(android.R.id.content), reason, Snackbar.LENGTH_SHORT).show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns to the foreground, and the guard stops
        // a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made in onStart, so the bus does not keep delivering events to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private boolean exitPending = false;

    @Override
    public void onBackPressed() {
        // Needs two back presses within 2000 ms to leave. The toolbar's navigation icon routes
        // through here too, so it also needs two taps.
        if (this.exitPending) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            this.exitPending = true;
            Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();
            // The Handler posts to the looper of the thread it is created on, here the main
            // thread, and clears the flag after two seconds.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    AddMaterialRequestActivity.this.exitPending = false;
                }
            }, 2000);
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Posts each change of the search text as a plain String event, so any subscriber taking a
        // String receives it. Returning true marks the change as handled.
        EventBus.getDefault().post(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default behaviour.
        return false;
    }


}
