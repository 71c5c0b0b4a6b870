/*
 * Runs a four-step wizard for entering a service job sheet and posting it to the server. onCreate
 * reads session values from shared preferences and seeds a JSONObject with "0" defaults. It also
 * builds four step fragments in a pager that is moved only by the Previous and Continue buttons,
 * and the progress bar is kept in step with the current page. The JSONObject and a list of
 * line-item JSONObjects are exposed through public getters and setters. Continue checks them
 * before leaving the first and third steps. On the last step Continue asks for a remark, and
 * saveGrn posts both collections; a success code opens the saved-slip screen and closes this one.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.melrarix.concorderp.fragments.job_sheet_entry.FirstStepJobSheet;
import com.melrarix.concorderp.fragments.job_sheet_entry.FourthStepJobSheet;
import com.melrarix.concorderp.fragments.job_sheet_entry.SecondStepJobSheet;
import com.melrarix.concorderp.fragments.job_sheet_entry.ThirdStepJobSheet;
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

public class JobSheetEntryActivity extends CommonBaseActivity {
    /**
     * Tag put on the save request so that onDestroy can cancel it from the shared Volley queue.
     */
    private static final String requestTag = "JobSheetEntryActivity";
    public ArrayList<String> attachments;
    StateProgressBar stateProgressBar;
    MaterialRippleLayout previousButton, continueButton;
    LinearLayout buttonsLayout;
    TextView titleView;
    ConcordViewpager viewPager;
    AddActivityCommonPagerAdapter pagerAdapter;
    /**
     * Disposed in onStop when it is set and still active.
     */
    Disposable disposable;
    String locationName;
    String locationId;
    /**
     * Service header sent as "arr_serviceinfo". The "0" defaults mean "not chosen": Continue reads
     * "cmbmachine" and "js_for" with getInt, which turns the string "0" into 0.
     */
    private JSONObject jsonObject;
    /**
     * Line items sent as "service_item_details". Step three cannot be left while this list is null
     * or empty.
     */
    ArrayList<JSONObject> serviceItemDetails;

    public String getLocation_name() {
        return locationName;
    }

    public void setLocation_name(String locationName) {
        this.locationName = locationName;
    }

    public String getLocation_id() {
        return locationId;
    }

    public void setLocation_id(String locationId) {
        this.locationId = locationId;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The base class's initWithLayout is called in place of super.onCreate, and the
        // MissingSuperCall suppression above covers that.
        super.initWithLayout(savedInstanceState, R.layout.activity_job_card_entry);
        // Four labels for the progress bar, in the same order as the four fragments added below.
        stepNames = new String[] {
                getString(R.string.step1),
                getString(R.string.step2),
                getString(R.string.step3),
                getString(R.string.step4)
        };
        // Each preference falls back to the string "0" when it has never been stored.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        jsonObject = new JSONObject();
        serviceItemDetails = new ArrayList<>();
        try {
            // The date is stamped once, when the screen is created, using the base class's server
            // date format. The same value is later passed to the saved-slip screen.
            jsonObject.put("js_date", getServer_date_format().format(new Date()));
            jsonObject.put("apx_lbr_cost", "0");
            jsonObject.put("apx_other", "0");
            jsonObject.put("js_for", "0");
            // Apart from the date, "js_type" is the only field seeded with something other than
            // "0".
            jsonObject.put("js_type", "inspection");
            jsonObject.put("machinecategory", "0");
            jsonObject.put("cmbmachine", "0");
            jsonObject.put("veh_location_id", "0");
            jsonObject.put("meter_reading", "0");
            jsonObject.put("time_meter_reading", "0");
            jsonObject.put("driver_id", "0");
            jsonObject.put("est_days", "0");
            jsonObject.put("est_InHour", "0");
            jsonObject.put("est_InMin", "0");
            jsonObject.put("total_apx_amount", "0");
            jsonObject.put("inspected_by", "0");
            jsonObject.put("txtvalue", "0");
            jsonObject.put("mat_req_time", "0");
            jsonObject.put("msg", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }




        api = main_url + "/app/api.php?s=mat_to_indent";

        final Bundle bundle = new Bundle();
        bundle.putString("main_url", main_url);
        bundle.putString("token", token);
        bundle.putString("user_id", user_id);
        bundle.putString("site_id", site_id);

        FirstStepJobSheet firstStepJobSheet = new FirstStepJobSheet();
        SecondStepJobSheet secondStepJobSheet = new SecondStepJobSheet();
        ThirdStepJobSheet thirdStepJobSheet = new ThirdStepJobSheet();
        FourthStepJobSheet fourthStepJobSheet = new FourthStepJobSheet();
        // The order of this list fixes the page indices Continue checks: 0 is machine and service
        // choice, 2 is line items, and the last page submits.
        fragments = new ArrayList<>();
        fragments.add(firstStepJobSheet);
        fragments.add(secondStepJobSheet);
        fragments.add(thirdStepJobSheet);
        fragments.add(fourthStepJobSheet);

        previousButton = (MaterialRippleLayout) findViewById(R.id.previous);
        titleView = (TextView) findViewById(R.id.title);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        stateProgressBar = (StateProgressBar) findViewById(R.id.state_progress);
        stateProgressBar.setStateDescriptionData(stepNames);

        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        viewPager = (ConcordViewpager) findViewById(R.id.pager);
        // A limit equal to the fragment count keeps every step's fragment attached, so entries on
        // earlier pages survive moving back and forth.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Returning true consumes the touch events the pager would use for swiping, so pages
        // change only through the buttons.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new FadePageTransformer());
        titleView.setText(getResources().getString(R.string.job_sheet_entry));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the progress bar and the Previous button in step with the page. For example,
            // position 2 shows Previous and sets state THREE, while position 0 hides Previous and
            // sets ONE.
            @Override
            public void onPageSelected(int position) {

                StateProgressBar.StateNumber currentState = StateProgressBar.StateNumber.ONE;
                if (position > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                }

                switch (position) {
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

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each listener keeps its own currentState, starting at ONE. Going back is clamped at page
        // 0, so pressing Previous on the first page leaves the pager where it is.
        previousButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber currentState = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                currentPage = viewPager.getCurrentItem();
                if (currentPage > 0) {
                    currentPage--;
                }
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

        // Moves one page forward only after the current page passes its checks; a failing check
        // shows a toast and returns without changing page.
        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber currentState = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {

                currentPage = viewPager.getCurrentItem();

                // A setter may have stored null. In that case a fresh object is used so the checks
                // below have something to read.
                if (jsonObject == null)
                    jsonObject = new JSONObject();

                if (currentPage == 0) {
                    try {
                        // The seeded "0" means no machine was picked, so the user stays on page 0.
                        // Checks run in order: machine first, then "js_for".
                        if (jsonObject.getInt("cmbmachine") == 0) {
                            Toast.makeText(JobSheetEntryActivity.this, "Please Select Machine", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (jsonObject.getInt("js_for") == 0) {
                            Toast.makeText(JobSheetEntryActivity.this, "Please Select service for breakdown or service schedule !", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (jsonObject.getInt("js_for") == 0) {
                            Toast.makeText(JobSheetEntryActivity.this, "Please Select service for breakdown or service schedule !", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Step three needs at least one service or part line. Both a null list and an
                // empty list stop the user here.
                if (currentPage == 2) {
                    if (serviceItemDetails == null) {
                        Toast.makeText(JobSheetEntryActivity.this, "Please select  atleast one  Service name  or  partname!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (serviceItemDetails.size() == 0) {
                        Toast.makeText(JobSheetEntryActivity.this, "Please select  atleast one  Service name  or  partname!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // On the last page the cast relies on the last fragment being FourthStepJobSheet.
                // Its goForward runs before the remark dialog opens, and the submit itself happens
                // from that dialog.
                if (currentPage == fragments.size() - 1) {
                    FourthStepJobSheet fourthStepJobSheet = (FourthStepJobSheet) fragments.get(fragments.size() - 1);
                    fourthStepJobSheet.goForward();
                    setAlertDialog();
                }
                // On the last page currentPage is not incremented, so the pager stays put while
                // the dialog is shown.
                if (currentPage < fragments.size() - 1) {
                    currentPage++;
                }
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
     * Returns the live object, so a caller's put calls change what is validated and posted.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public ArrayList<JSONObject> getService_item_details() {
        return serviceItemDetails;
    }

    /**
     * The list passed in becomes the one validated on step three and posted by saveGrn.
     */
    public void setService_item_details(ArrayList<JSONObject> serviceItemDetails) {
        this.serviceItemDetails = serviceItemDetails;
    }

    /**
     * Sticky, so an event posted before registration in onStart is still delivered, on the main
     * thread. The snackbar shows the current "reason" field; the event's contents are not read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent event) {
        Snackbar.make(findViewById(android.R.id.content),
                reason, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered guard keeps a second onStart from registering this activity again,
        // which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending requests tagged requestTag are cancelled only in onDestroy, so a save still
        // in flight when the screen stops still delivers its callback.
        EventBus.getDefault().unregister(this);
        // The null check covers the case where the disposable was never assigned.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        // Any save still tagged with requestTag is cancelled before the activity is torn down, so
        // its callbacks do not run after destruction.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
        }
        super.onDestroy();
    }

    /**
     * True for 2000 ms after the first back press. A second press in that window leaves the
     * screen.
     */
    private boolean backPressedOnce = false;

    /**
     * Maps a page index to a progress-bar state. Any index outside 0–4 yields null.
     */
    private StateProgressBar.StateNumber getStateNumber(int pos) {
        StateProgressBar.StateNumber currentState = null;
        switch (pos) {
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
        return currentState;
    }

    /**
     * For example, a press at 0 s shows the snackbar and a press at 1.5 s exits with the slide
     * animation. If the second press comes at 2.5 s, the flag has already been reset, so it only
     * shows the snackbar again.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }
        this.backPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content),
                "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

    public String api = "", main_url, token, company_id, site_id, user_id;

    String extraText = "";
    ArrayList<Fragment> fragments;
    String[] stepNames = null;
    /**
     * Shared by both button listeners, and re-read from the pager at the start of each click.
     */
    int currentPage = 0;
    public ArrayList<JSONObject> sms_ids;
    public String site_name, acc_name, acc_id, client_id, total, filepath, reason;

    /**
     * Builds a new remark dialog on every call. Submit closes it and starts saveGrn with whatever
     * text was typed, an empty string included. Cancel only closes it, and the wizard stays on the
     * last page.
     */
    public void setAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final View view = LayoutInflater.from(this).inflate(R.layout.new_layout_for_remark, null);
        builder.setView(view);
        final EditText remarkEditText = (EditText) view.findViewById(R.id.editText2);
        final TextView submitButton = (TextView) view.findViewById(R.id.submit);
        final TextView cancelButton = (TextView) view.findViewById(R.id.cancel);

        final AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                saveGrn(String.valueOf(remarkEditText.getText()));

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }

    /**
     * Stores the remark under "txtremarks", shows a progress dialog and posts the form fields. The
     * return value is always empty; the outcome arrives only through the Volley callbacks, which
     * run on the main thread.
     */
    public String saveGrn(String remark) {


        try {
            jsonObject.put("txtremarks", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog("");
        String jobsheetURL = getMain_url() + "/app/api.php?s=service_jobsheet_entry";

        HashMap<String, String> data = new HashMap<>();
        data.put("token", getToken());
        // A null user id is sent as an empty string, not as the text "null".
        data.put("user_id", getUser_id() == null ? "" : getUser_id());
        data.put("site_id", getSite_id());
        // String.valueOf gives the object's JSON text.
        data.put("arr_serviceinfo", String.valueOf(jsonObject));
        // ArrayList.toString wraps the elements' JSON texts in brackets, separated by ", ". For
        // example, two items {"a":1} and {"b":2} become [{"a":1}, {"b":2}].
        data.put("service_item_details", String.valueOf(serviceItemDetails));

        ConcordNetworkRequests request = new ConcordNetworkRequests(
                Request.Method.POST,
                jobsheetURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject result = new JSONObject(response);
                            String res_code = result.getString("res_code");
                            String res_msg = result.getString("res_msg");
                            // "0" shows the server message, and "1" means saved. "3" shows the
                            // message and broadcasts ACTION_SESSION_EXPIRED. Any other code only
                            // dismisses the progress dialog.
                            switch (res_code) {
                                case "0":
                                    Toast.makeText(JobSheetEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    break;

                                case "1":
                                    Intent intent = new Intent(JobSheetEntryActivity.this, JobsheetSavedSlip.class);
                                    intent.putExtra("req_no", result.getString("vno"));
                                    // The slip shows the date stamped in onCreate, not a date from
                                    // the response.
                                    intent.putExtra("date", jsonObject.getString("js_date"));
                                    startActivity(intent);
                                    // Closing the wizard after opening the slip keeps Back on the
                                    // slip from returning to an already-saved entry.
                                    finish();
                                    break;

                                case "3":
                                    Toast.makeText(JobSheetEntryActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    Intent sessionIntent = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(sessionIntent);
                                    break;
                            }

                        } catch (JSONException e) {
                            // A reply that isn't JSON, or lacks "res_code" or "res_msg", is shown
                            // raw in a toast together with the exception text.
                            Toast.makeText(JobSheetEntryActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The snackbar's action does nothing. The error text is reported under
                        // "common" before the progress dialog is dismissed.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        sendErrorReportToServer("common", error.toString());
                        cancelProgressDialog();
                    }
                }
        );
        // Caching is off so that every submit reaches the server.
        request.setShouldCache(false);
        request.setmParams(data);
        // This tag must match the one cancelled in onDestroy.
        request.setTag(requestTag);
        // Add the request to the RequestQueue.
        MyApplicationClass.getInstance().getRequestQueue().add(request);
        return "";
    }
}
