/*
 * Runs a four-step job card entry wizard. A ViewPager holds the four step fragments with swiping
 * turned off, so the Previous and Continue buttons move between pages while a StateProgressBar
 * follows the current step. All steps share one form object, jsonObject, which onCreate seeds with
 * defaults, along with a list of service or part rows; both are reachable through public getters
 * and setters. Continue checks the current step before moving on: steps 1 and 2 need a service
 * type and a machine, step 3 needs at least one row, and the last step opens a remarks dialog.
 * Submitting that dialog posts the form and rows through Volley in saveGrn, and a successful reply
 * opens JobCardSavedSlip and closes this screen.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;
import com.melrarix.concorderp.fragments.job_card.FirstStepJobCard;
import com.melrarix.concorderp.fragments.job_card.FourthStepJobCard;
import com.melrarix.concorderp.fragments.job_card.SecondStepJobCard;
import com.melrarix.concorderp.fragments.job_card.ThirdStepJobCard;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class JobCardEntryActivity extends CommonBaseActivity {
    private static final String REQUEST_TAG = "JobCardEntryActivity";
    /**
     * Index of the page being shown, shared by both button handlers. Each handler reads it back
     * from the pager before moving and clamps it, so with four pages it stays within 0 to 3.
     */
    int currentPage = 0;
    StateProgressBar stateProgressBar;
    MaterialRippleLayout previousButton;
    MaterialRippleLayout continueButton;
    AddActivityCommonPagerAdapter pagerAdapter;
    ConcordViewpager viewPager;
    LinearLayout buttonsLayout;
    ArrayList<Fragment> fragments;
    /**
     * Labels for the four progress-bar states, filled from string resources in onCreate.
     */
    String[] descriptionData = null;

    public String api = "";
    String text = "";
    public String reason;
    public ArrayList<String> attachments;
    public ArrayList<JSONObject> sms_ids;
    public String site_name;


    public String site_id;
    public String user_id;
    public String client_id;
    public String acc_id;
    public String main_url;
    public String company_id;

    public String token;
    String locationName;

    public String getLocation_name() {
        return locationName;
    }

    public void setLocation_name(String location_name) {
        this.locationName = location_name;
    }

    String locationId;

    public String getLocation_id() {
        return locationId;
    }

    public void setLocation_id(String location_id) {
        this.locationId = location_id;
    }

    /**
     * The job card form shared by all steps. onCreate seeds it, the steps and Continue add keys to
     * it, and saveGrn sends its JSON text as arr_serviceinfo.
     */
    private JSONObject jsonObject;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Service or part rows picked for this job card. Step 3 needs at least one, each row's
     * row_vat_tax_id and disc_perc drive the form's tax and discount flags, and saveGrn sends the
     * whole list as data_arr.
     */
    ArrayList<JSONObject> service_item_details;

    public ArrayList<JSONObject> getService_item_details() {
        return service_item_details;
    }

    public void setService_item_details(ArrayList<JSONObject> service_item_details) {
        this.service_item_details = service_item_details;
    }

    public String filepath;
    public String acc_name;

    public String total;

    Disposable disposable;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // onCreate calls initWithLayout rather than super.onCreate directly, and the
        // MissingSuperCall suppression above keeps lint from flagging that.
        super.initWithLayout(savedInstanceState, R.layout.activity_job_card_entry);

        descriptionData = new String[]{getString(R.string.step1), getString(R.string.step2), getString(R.string.step3), getString(R.string.step4)};
        // Session values come from shared preferences, and a missing key gives the string "0"
        // rather than null.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        // Seeds the form so every key below exists before any step runs. Amounts and ids start as
        // "0", the three dates as today in yyyy-MM-dd, and the closed and all-sites flags as "N".
        jsonObject = new JSONObject();
        service_item_details = new ArrayList<>();
        Date date = new Date();

        try {
            // The servicedate written here is what the saved slip later shows as its date, unless
            // a step replaces it.
            jsonObject.put("break_down_date", getServer_date_format("yyyy-MM-dd").format(date));
            jsonObject.put("servicedate", getServer_date_format("yyyy-MM-dd").format(date));
            jsonObject.put("party_bill_date", getServer_date_format("yyyy-MM-dd").format(date));

            jsonObject.put("service_for", "SC");

            jsonObject.put("cmbsertype", "inspection");
            jsonObject.put("machinecategory", "0");
            jsonObject.put("cmbmachine", "0");
            jsonObject.put("time_meter_reading", "0");

            jsonObject.put("txtoperator", "0");
            jsonObject.put("total_apx_amount", "0");
            jsonObject.put("odometer", "0");
            jsonObject.put("txtvendorname", "0");
            jsonObject.put("msg", "0");
            jsonObject.put("txttotalamt", "0");
            jsonObject.put("txttotvalue", "0");
            jsonObject.put("txtlabouramt", "0");
            jsonObject.put("txtsubtotal", "0");
            jsonObject.put("txtdisamt", "0");
            jsonObject.put("discount_amount", "0");
            jsonObject.put("total_mech_cost", "0");
            jsonObject.put("vat_inclusive", "0");
            jsonObject.put("vat_tax_id", "0");
            jsonObject.put("vat_percentage", "0");
            jsonObject.put("vat", "0");
            jsonObject.put("row_vatadd_tax_id", "0");
            jsonObject.put("servicetax", "0");
            jsonObject.put("service_tax_id", "0");
            jsonObject.put("servicetax_type", "SERVICE");

            jsonObject.put("kkc_tax_per", "0");
            jsonObject.put("kkc_tax", "0");
            jsonObject.put("service_tax_id", "0");

            jsonObject.put("party_bill_no", "0");
            jsonObject.put("vatadd_inclusive", "0");
            jsonObject.put("vatadd_percentage", "0");
            jsonObject.put("servicetax_percentage", "0");
            jsonObject.put("service_inclusive", "0");
            jsonObject.put("servicetax_swachh", "0");
            jsonObject.put("is_interstate_status", "0");
            jsonObject.put("time_meter_reading", "0");
            jsonObject.put("time_in_min_done", "0");
            jsonObject.put("txtmiscamt", "0");
            jsonObject.put("txttaxamt", "0");
            // The user, site and company ids here are read through inherited getters, not from the
            // fields loaded from preferences above.
            jsonObject.put("userid", getUser_id());
            jsonObject.put("gsite", getSite_id());
            jsonObject.put("js_id", "0");
            jsonObject.put("company_id", getCompany_id());
            jsonObject.put("vatadd_tax_id", "0");
            jsonObject.put("vatadd", "0");
            jsonObject.put("chkclosed", "N");
            jsonObject.put("chk_all_sites", "N");
            // These two flags start false. The step-3 check clears them and then sets them to
            // true for rows that carry tax or a discount.
            jsonObject.put("item_tax_added", false);
            jsonObject.put("item_discount_added", false);

            jsonObject.put("odometer", "0");
            jsonObject.put("time_meter_reading", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("main_url", main_url);
        bundle.putString("token", token);
        bundle.putString("user_id", user_id);
        bundle.putString("site_id", site_id);



        FirstStepJobCard firstStep = new FirstStepJobCard();
        SecondStepJobCard secondStep = new SecondStepJobCard();
        ThirdStepJobCard thirdStep = new ThirdStepJobCard();
        FourthStepJobCard fourthStep = new FourthStepJobCard();


        // The order of this list fixes the step indexes used later: Continue casts
        // fragments.get(1) to SecondStepJobCard and fragments.get(3) to FourthStepJobCard, so
        // reordering the list breaks those casts.
        fragments = new ArrayList<>();
        fragments.add(firstStep);
        fragments.add(secondStep);
        fragments.add(thirdStep);
        fragments.add(fourthStep);

        previousButton = (MaterialRippleLayout) findViewById(R.id.previous);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        stateProgressBar = findViewById(R.id.state_progress);
        stateProgressBar.setStateDescriptionData(descriptionData);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttonsLayout = findViewById(R.id.buttons);
        viewPager = (ConcordViewpager) findViewById(R.id.pager);
        // A limit equal to the page count keeps all four step fragments in memory. None is
        // destroyed and rebuilt when the user moves away and comes back, so entered values stay in
        // place.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Because every touch is consumed, pages change only through Previous and Continue, and
        // the checks in Continue cannot be skipped by swiping.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Avoid sliding
                return true;
            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new FadePageTransformer());
        // Keeps the Previous button and the progress bar in step with the shown page. With four
        // pages i runs from 0 to 3, so the FIVE case is never taken here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

                if (i > 0)
                    previousButton.setVisibility(View.VISIBLE);
                if (i == 0)
                    previousButton.setVisibility(View.GONE);
                switch (i) {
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

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {


            }
        });


        previousButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber currentState = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Reads the pager rather than trusting the field, then steps back one page and
                // stops at 0. For example, on page 2 it moves to page 1 and sets the bar to TWO.
                currentPage = viewPager.getCurrentItem();

                if (currentPage > 0)
                    currentPage = currentPage - 1;

                viewPager.setCurrentItem(currentPage);

                switch (currentPage) {
                    case 0:
                        currentState = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        currentState = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        currentState = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        currentState = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        currentState = StateProgressBar.StateNumber.FIVE;
                        break;
                }
                stateProgressBar.setCurrentStateNumber(currentState);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber currentState = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // A null form is replaced by an empty one, which the service-type check refuses.
                currentPage = viewPager.getCurrentItem();
                if (jsonObject == null)
                    jsonObject = new JSONObject();

                if (currentPage == 0) {
                    try {
                        // The service type is service_for, seeded "SC" in onCreate; org.json's
                        // getInt also parses numeric strings, so the "0" machine seeded there counts
                        // as nothing selected.
                        if (TextUtils.isEmpty(jsonObject.optString("service_for"))) {
                            Toast.makeText(JobCardEntryActivity.this, "Please Select service for breakdown or service schedule !", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // If cmbmachine is missing or is not a number, getInt throws. The catch
                        // below only logs it, so the wizard still moves on to the next page.
                        if (jsonObject.getInt("cmbmachine") == 0) {
                            Toast.makeText(JobCardEntryActivity.this, "Please Select Machine", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // goForward runs before the checks, so anything it writes into the form is already
                // there when cmbmachine and service_for are read. Its effects remain even if a
                // check then keeps the user on this page.
                if (currentPage == 1) {
                    ((SecondStepJobCard) fragments.get(1)).goForward();
                    try {
                        if (jsonObject.getInt("cmbmachine") == 0) {
                            Toast.makeText(JobCardEntryActivity.this, "Please Select Machine", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(jsonObject.optString("service_for"))) {
                            Toast.makeText(JobCardEntryActivity.this, "Please Select service for breakdown or service schedule !", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (TextUtils.isEmpty(jsonObject.optString("service_for"))) {
                            Toast.makeText(JobCardEntryActivity.this, "Please Select service for breakdown or service schedule !", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (currentPage == 2) {

//check for atleast one item or service  name is selected or not

                    if (service_item_details == null) {
                        Toast.makeText(JobCardEntryActivity.this, "Please select  atleast one  Service name  or  partname!", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    // A null list and an empty list both keep the user on step 3 with the same
                    // message.
                    if (service_item_details.size() == 0) {
                        Toast.makeText(JobCardEntryActivity.this, "Please select  atleast one  Service name  or  partname!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        jsonObject.put("item_tax_added", false);
                        jsonObject.put("item_discount_added", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // One matching row is enough for each flag. With rows {row_vat_tax_id "0",
                    // disc_perc "10"} and {row_vat_tax_id "3", disc_perc "0"}, the first sets
                    // item_discount_added and the second sets item_tax_added, so both end up true.
                    // An empty or "0" value leaves a flag unchanged.
                    for (int i1 = 0; i1 < service_item_details.size(); i1++) {
                        // This local variable hides the form field, which is why the form is
                        // reached below as JobCardEntryActivity.this.jsonObject.
                        JSONObject jsonObject = service_item_details.get(i1);
                        try {
                            // getString throws when a row lacks the key, and the catch then skips
                            // the rest of that row. A row without row_vat_tax_id is therefore not
                            // checked for disc_perc either.
                            if (!TextUtils.isEmpty(jsonObject.getString("row_vat_tax_id")))
                                if (!jsonObject.getString("row_vat_tax_id").equalsIgnoreCase("0"))
                                    JobCardEntryActivity.this.jsonObject.put("item_tax_added", true);


                            if (!TextUtils.isEmpty(jsonObject.getString("disc_perc")))
                                if (!jsonObject.getString("disc_perc").equalsIgnoreCase("0"))
                                    JobCardEntryActivity.this.jsonObject.put("item_discount_added", true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // On the last page (index 3), FourthStepJobCard.goForward runs and the remarks
                // dialog opens. The counter below cannot pass 3, so the wizard stays on this page,
                // and the save happens only when the dialog is submitted.
                if (currentPage == fragments.size() - 1) {
                    ((FourthStepJobCard) fragments.get(3)).goForward();
                    setAlertDialog();

                }

                // Moves forward one page, capped at the last index, 3.
                if (currentPage < fragments.size() - 1)
                    currentPage = currentPage + 1;

                viewPager.setCurrentItem(currentPage);


                switch (currentPage) {
                    case 0:
                        currentState = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        currentState = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        currentState = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        currentState = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        currentState = StateProgressBar.StateNumber.FIVE;
                        break;
                }
                stateProgressBar.setCurrentStateNumber(currentState);
            }
        });

    }

    /**
     * Sticky subscription delivered on the main thread. An AddpaymentRAvent posted as sticky
     * before this screen registered is delivered as soon as onStart registers, and the snackbar
     * then shows the reason field.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent event) {
        Snackbar.make(findViewById(android.R.id.content), reason, Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice. onStop unregisters, so each onStart and onStop pair registers exactly
        // once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        if (disposable != null)
            if (!disposable.isDisposed())
                disposable.dispose();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Every request from this screen is tagged REQUEST_TAG. A save still in flight when
            // the screen is destroyed is cancelled here and none of its callbacks run.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
        }
    }

    /**
     * Set by the first BACK press and cleared by a delayed task 2000 ms later.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Two presses within 2 s exit the screen. A press at 0 s shows the snackbar and one at 1.5
        // s finishes with the slide animation, but one at 2.5 s finds the flag cleared and only
        // shows the snackbar again.
        if (backPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        } else {
            backPressedOnce = true;
            Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG)
                    .show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Maps a page index to its progress-bar state and returns null for any index outside 0 to 4,
     * such as 5 or -1.
     */
    private StateProgressBar.StateNumber getStateNumber(int i) {
        StateProgressBar.StateNumber stateNumber = null;
        switch (i) {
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
        return stateNumber;
    }

    /**
     * Asks for a remark before saving. Submit closes the dialog and passes the typed text to
     * saveGrn. Cancel, or tapping outside since the dialog is cancelable, closes it with nothing
     * sent and leaves the user on the last step.
     */
    public void setAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.new_layout_for_remark, null);
        alertDialogBuilder.setView(view);

        EditText edittext = view.findViewById(R.id.editText2);

        TextView submit = (TextView) view.findViewById(R.id.submit);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final AlertDialog dialog = alertDialogBuilder.create();

        if (!dialog.isShowing())
            dialog.show();


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                saveGrn(String.valueOf(edittext.getText()));


            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

            }
        });


    }

    /**
     * Sends the finished job card. The remark is first stored in the form as txtremarks, so a
     * repeat submission after a failed save replaces the earlier remark.
     */
    public void saveGrn(String text) {

        try {
            jsonObject.put("txtremarks", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog opened here is closed in both the success and the error callback.
        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=job_card_entry";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        // A null user id is sent as an empty string.
        String user_id = getUser_id() == null ? "" : getUser_id();
        params.put("user_id", user_id);
        params.put("site_id", getSite_id());
        // Both payloads travel as form strings. The form is sent as its JSON text, and the row
        // list uses ArrayList.toString, which joins each row's JSON text with ", " inside
        // brackets, e.g. [{"disc_perc":"0"}, {"disc_perc":"10"}], so data_arr reads as a JSON
        // array.
        params.put("arr_serviceinfo", String.valueOf(jsonObject));
        params.put("data_arr", String.valueOf(service_item_details));
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();
                //Success Callback
                try {

                    // The reply must be JSON with res_code and res_msg. A missing key or a
                    // non-JSON body lands in the catch, which shows the exception together with
                    // the raw reply.
                    JSONObject jsonObject1 = new JSONObject(response);
                    String res_code = jsonObject1.getString("res_code");
                    String res_msg = jsonObject1.getString("res_msg");
                    // "0" shows the server message and keeps the form on screen so it can be
                    // submitted again. "1" opens the saved slip with the server's vno and the
                    // form's servicedate, then finishes this screen. "3" shows the message and
                    // broadcasts ACTION_SESSION_EXPIRED. Any other code does nothing further.
                    switch (res_code) {
                        case "0":
                            Toast.makeText(JobCardEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "1":
                            Intent intent = new Intent(JobCardEntryActivity.this, JobCardSavedSlip.class);
                            intent.putExtra("req_no", jsonObject1.getString("vno"));
                            // jsonObject here is the activity's form, not the reply, which was
                            // parsed into jsonObject1.
                            intent.putExtra("date", jsonObject.getString("servicedate"));
                            startActivity(intent);
                            finish();
                            break;

                        case "3":
                            Toast.makeText(JobCardEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent1);
                            break;
                    }

                } catch (JSONException e) {
                    Toast.makeText(JobCardEntryActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar is given an empty click listener. The error text is also passed to
                // sendErrorReportToServer before the progress dialog closes.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        // With caching off, Volley neither stores nor reuses replies, so each submission's reply
        // comes from the server.
        request.setShouldCache(false);
        request.setmParams(params);
        request.setTag(REQUEST_TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);

    }


}
