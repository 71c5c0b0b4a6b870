/*
 * Runs a two-page wizard that records a material issue: a details page and an items page, both
 * hosted in a swipe-disabled pager. The activity's public fields hold the entry being built, with
 * getters and setters around them, and start from defaults where "0" marks an id not yet chosen.
 * The Continue button advances the pager. On the details page it first requires a location, and
 * for transfers a destination. On the items page it needs at least one item and then posts the
 * whole entry to the store_issue_entry API. Credentials and the server address come from shared
 * preferences in onCreate, before any request is built.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;
import com.melrarix.concorderp.fragments.material_issue.FirstPageMaterialIssue;
import com.melrarix.concorderp.fragments.material_issue.ThirdPageMaterialIssue;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialIssueActivity extends CommonBaseActivity {

    MaterialRippleLayout previousButton, continueButton;

    AddActivityCommonPagerAdapter pagerAdapter;
    ConcordViewpager viewPager;
    ArrayList<Fragment> pageFragments;
    StateProgressBar stateProgressBar;
    LinearLayout buttons;
    EventBus bus;
    RelativeLayout mainContent;
    public SharedPreferences sharedPreferences;
    /**
     * Double-back guard: the first back press sets this and shows a hint, and a delayed task
     * clears it 2000 ms later. A second press inside that window really leaves the screen.
     */
    boolean exitPressedOnce = false;

    /**
     * Filled from shared preferences in onCreate, with "" when a key is absent. The request itself
     * reads user and token through the base class getters, not these fields.
     */
    public String main_url, user_id, token, company_id;
    private String client_id;


    //data
    public String mr_date, mr_time, isself = "1", issue_from = "", conpartyid = "0", trn_to_location_id = "0", supplierid = "0",
            location_id = "0", txtgatepassno = "", txtvehicleno = "", txtcarveh_driver = "", loaded_via = "",
            v_type = "CON", loaded_party_id = "0", manualslipno = "", e_value1 = "", transporter_acc_id = "0", remark = "", prepared_employee_id = "",
            department = "", issued_id = "",
            req_employee_dept_id = "",
            recieved_id = "";
    /**
     * Item rows for item_details. They can be preloaded from the "items" intent extra. Use
     * getItems() to read them, because a failed parse in onCreate leaves this null.
     */
    public ArrayList<JSONObject> items;
    public JSONObject party_detail;


    /**
     * One label per pager page, in page order. The progress bar shows them as its step captions.
     */
    String[] stateDescriptions = {
            "Details",
            "Items"
    };


    /**
     * Index of the page the buttons last moved to. Each click first reloads it from
     * viewPager.getCurrentItem() and then changes it.
     */
    int current_item = 0;


    public MaterialIssueActivity() {
    }


    public String getV_type() {
        return v_type;
    }

    public void setV_type(String v_type) {
        this.v_type = v_type;
    }

    public String getConpartyid() {
        return conpartyid;
    }

    public void setConpartyid(String conpartyid) {
        this.conpartyid = conpartyid;
    }

    public String getTrn_to_location_id() {
        return trn_to_location_id;
    }

    public void setTrn_to_location_id(String trn_to_location_id) {
        this.trn_to_location_id = trn_to_location_id;
    }

    public JSONObject getParty_detail() {
        return party_detail;
    }

    public void setParty_detail(JSONObject party_detail) {
        this.party_detail = party_detail;
    }

    public RelativeLayout getMain_content() {
        return mainContent;
    }

    public void setMain_content(RelativeLayout main_content) {
        this.mainContent = main_content;
    }

    public int getCurrent_item() {
        return current_item;
    }

    public void setCurrent_item(int current_item) {
        this.current_item = current_item;
    }

    public LinearLayout getButtons() {
        return buttons;
    }

    public void setButtons(LinearLayout buttons) {
        this.buttons = buttons;
    }

    public EventBus getBus() {
        return bus;
    }

    public void setBus(EventBus bus) {
        this.bus = bus;
    }


    public String getMr_date() {
        return mr_date;
    }

    public void setMr_date(String mr_date) {
        this.mr_date = mr_date;
    }

    public String getMr_time() {
        return mr_time;
    }

    public void setMr_time(String mr_time) {
        this.mr_time = mr_time;
    }

    public String getIsself() {
        return isself;
    }

    public void setIsself(String isself) {
        this.isself = isself;
    }

    public String getIssue_from() {
        return issue_from;
    }

    public void setIssue_from(String issue_from) {
        this.issue_from = issue_from;
    }

    public String getSupplierid() {
        return supplierid;
    }

    public void setSupplierid(String supplierid) {
        this.supplierid = supplierid;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getTxtgatepassno() {
        return txtgatepassno;
    }

    public void setTxtgatepassno(String txtgatepassno) {
        this.txtgatepassno = txtgatepassno;
    }

    public String getTxtvehicleno() {
        return txtvehicleno;
    }

    public void setTxtvehicleno(String txtvehicleno) {
        this.txtvehicleno = txtvehicleno;
    }

    public String getTxtcarveh_driver() {
        return txtcarveh_driver;
    }

    public void setTxtcarveh_driver(String txtcarveh_driver) {
        this.txtcarveh_driver = txtcarveh_driver;
    }

    public String getLoaded_via() {
        return loaded_via;
    }

    public void setLoaded_via(String loaded_via) {
        this.loaded_via = loaded_via;
    }

    public String getLoaded_party_id() {
        return loaded_party_id;
    }

    public void setLoaded_party_id(String loaded_party_id) {
        this.loaded_party_id = loaded_party_id;
    }

    public String getManualslipno() {
        return manualslipno;
    }

    public void setManualslipno(String manualslipno) {
        this.manualslipno = manualslipno;
    }

    public String getE_value1() {
        return e_value1;
    }

    public void setE_value1(String e_value1) {
        this.e_value1 = e_value1;
    }

    public String getTransporter_acc_id() {
        return transporter_acc_id;
    }

    public void setTransporter_acc_id(String transporter_acc_id) {
        this.transporter_acc_id = transporter_acc_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Creates an empty list on first access when none was set, so callers never get null.
     * submitData uses its toString, which renders each JSONObject as JSON inside square brackets.
     */
    public ArrayList<JSONObject> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    public void setItems(ArrayList<JSONObject> items) {
        this.items = items;
    }

    public String getPrepared_employee_id() {
        return prepared_employee_id;
    }

    public void setPrepared_employee_id(String prepared_employee_id) {
        this.prepared_employee_id = prepared_employee_id;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getIssued_id() {
        return issued_id;
    }

    public void setIssued_id(String issued_id) {
        this.issued_id = issued_id;
    }

    public String getReq_employee_dept_id() {
        return req_employee_dept_id;
    }

    public void setReq_employee_dept_id(String req_employee_dept_id) {
        this.req_employee_dept_id = req_employee_dept_id;
    }

    public String getRecieved_id() {
        return recieved_id;
    }

    public void setRecieved_id(String recieved_id) {
        this.recieved_id = recieved_id;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set through the base class's initWithLayout instead of super.onCreate,
        // which is why the lint check for a missing super call is suppressed on this method.
        super.initWithLayout(savedInstanceState, R.layout.activity_material_issue);
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        company_id = getSharedPreferences().getString("lastcompanyid", "");
        client_id = getSharedPreferences().getString("client_id", "");
        // Defaults to "0" rather than "" when no department is stored. It is sent unchanged as
        // req_employee_dept_id.
        req_employee_dept_id = getSharedPreferences().getString("department_id", "0");
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("main_url", main_url);
        bundle.putString("client_id", client_id);


        // The extra must be a JSON array string. If parsing throws JSONException, the trace is
        // printed and items stays unset, and getItems later replaces it with an empty list.
        if (getIntent().hasExtra("items")) {
            try {
                items = jsonArrayToArrayList(new JSONArray(getIntent().getStringExtra("items")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            items = new ArrayList<>();
        }
        // Page order matters: index 0 must be FirstPageMaterialIssue, because the Continue handler
        // casts pageFragments.get(0) to it. Index 1 is the items page, where submission happens.
        pageFragments = new ArrayList<>();
        pageFragments.add(new FirstPageMaterialIssue());
        pageFragments.add(new ThirdPageMaterialIssue());


        previousButton = findViewById(R.id.previous);
        continueButton = findViewById(R.id.continue_btn);

        stateProgressBar = findViewById(R.id.state_progress);
        stateProgressBar.setStateDescriptionData(stateDescriptions);


        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), pageFragments);
        buttons = findViewById(R.id.buttons);

        viewPager = findViewById(R.id.pager);

        // With a limit of 2 both pages stay attached while the user moves between them, so neither
        // fragment is torn down.
        viewPager.setOffscreenPageLimit(2);
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // Returning true consumes every touch before the pager sees it, which turns off swiping.
        // Pages change only through the Previous and Continue buttons, so validation cannot be
        // skipped.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the selected page to a progress step: position 0 gives ONE, 1 gives TWO.
                // The Previous button is hidden on the first page and shown on any later one.
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                if (position > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                }

                switch (position) {
                    case 0: {
                        stateNumber = StateProgressBar.StateNumber.ONE;
                    }
                    break;
                    case 1: {
                        stateNumber = StateProgressBar.StateNumber.TWO;
                    }
                    break;
                    case 2: {
                        stateNumber = StateProgressBar.StateNumber.THREE;
                    }
                    break;
                    case 3: {
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                    }
                    break;
                    case 4: {
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                    }
                    break;
                }
                stateProgressBar.setCurrentStateNumber(stateNumber);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Steps back one page, clamped at 0. Example: on page 1 a click sets current_item to 0,
        // shows page 0 and marks step ONE, and on page 0 it stays at 0.
        previousButton.setOnClickListener(new View.OnClickListener() {
            // Kept per listener across clicks. When current_item matches no case, the step from
            // the previous click is applied again.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {

                current_item = viewPager.getCurrentItem();
                if (current_item > 0) {
                    current_item = current_item - 1;
                }
                viewPager.setCurrentItem(current_item);
                switch (current_item) {
                    case 0: {
                        stateNumber = StateProgressBar.StateNumber.ONE;
                    }
                    break;
                    case 1: {
                        stateNumber = StateProgressBar.StateNumber.TWO;
                    }
                    break;
                    case 2: {
                        stateNumber = StateProgressBar.StateNumber.THREE;
                    }
                    break;
                    case 3: {
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                    }
                    break;
                    case 4: {
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                    }
                    break;
                }
                stateProgressBar.setCurrentStateNumber(stateNumber);

            }
        });

        // Validates the current page before moving. Example: on page 0 with location_id "0", a
        // snackbar asks for a location and the click returns without changing the page.
        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {

                current_item = viewPager.getCurrentItem();

                if (current_item == 0) {
                    FirstPageMaterialIssue page = (FirstPageMaterialIssue) pageFragments.get(0);
                    // goForward runs before the checks below, which then read location_id, v_type
                    // and the transfer location from this activity.
                    page.goForward();
                    // The non-short-circuit | evaluates both tests. Either an empty id or "0"
                    // counts as no location chosen.
                    if (TextUtils.isEmpty(location_id) | location_id.equalsIgnoreCase("0")) {
                        Snackbar.make(findViewById(android.R.id.content), "Please select Location", Snackbar.LENGTH_SHORT).show();
                        // Because | binds tighter than &&, this reads: v_type is TRN AND (the
                        // transfer location is "0" OR empty). Only transfers need a destination.
                        return;
                    } else if (v_type.equalsIgnoreCase("TRN") && getTrn_to_location_id().equalsIgnoreCase("0") | TextUtils.isEmpty(getTrn_to_location_id())) {
                        Snackbar.make(findViewById(android.R.id.content), "Please select Transfer Location", Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                } else if (current_item == 1) {
                    // On the items page an empty list blocks submission. Otherwise the entry is
                    // posted asynchronously, and the pager stays on page 1 because of the clamp
                    // below.
                    if (items.size() == 0) {
                        Snackbar.make(findViewById(android.R.id.content), "Please add atleast one item", Snackbar.LENGTH_SHORT).show();
                        return;
                    } else {
                        submitData();
                    }
                }
                // Clamps at the last page index. Example: from page 0 the pager moves to 1 and
                // step TWO, while from page 1 it stays at 1.
                if (current_item < 1) {
                    current_item = current_item + 1;
                }

                viewPager.setCurrentItem(current_item);
                switch (current_item) {
                    case 0: {
                        stateNumber = StateProgressBar.StateNumber.ONE;
                    }
                    break;
                    case 1: {
                        stateNumber = StateProgressBar.StateNumber.TWO;
                    }
                    break;
                    case 2: {
                        stateNumber = StateProgressBar.StateNumber.THREE;
                    }
                    break;
                    case 3: {
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                    }
                    break;
                    case 4: {
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                    }
                    break;
                }
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible. EventBus throws when the same
        // subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Paired with the registration in onStart, so the bus no longer holds this activity after
        // destruction.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent event) {

    }


    /**
     * Shows a progress dialog and posts the entry as form parameters. res_code "1" goes to the
     * dashboard and finishes this screen. "3" broadcasts ACTION_SESSION_EXPIRED and opens the CPIN
     * screen without finishing. "0" shows the server's message, and any other code only closes the
     * dialog.
     */
    private void submitData() {

        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=store_issue_entry";
        final StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The dialog is closed before parsing, so it also closes when the
                            // response is not valid JSON.
                            cancelProgressDialog();
                            JSONObject responseObject = new JSONObject(response);
                            // getString throws when res_code or res_msg is missing. The catch
                            // below logs that and tells the user.
                            String resultcode = responseObject.getString("res_code");
                            String message = responseObject.getString("res_msg");
                            switch (resultcode) {
                                case "1": {
                                    Toast.makeText(MaterialIssueActivity.this, "Data successfully added.", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(MaterialIssueActivity.this, NewDashboardActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                                case "3": {
                                    Toast.makeText(MaterialIssueActivity.this, message, Toast.LENGTH_SHORT).show();
                                    Intent expired = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(expired);
                                    Intent intent = new Intent(MaterialIssueActivity.this, EnterCpin.class);
                                    startActivity(intent);
                                }
                                break;
                                case "0": {
                                    Toast.makeText(MaterialIssueActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        } catch (Exception e) {
                            Toast.makeText(MaterialIssueActivity.this, "An error occurred!!! Please try again", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MaterialIssueActivity.this, "An error occurred!!! Please try again", Toast.LENGTH_SHORT).show();
                cancelProgressDialog();
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mr_date", mr_date);
                params.put("mr_time", mr_time);
                params.put("v_type", v_type);
                params.put("trn_to_location_id", trn_to_location_id);
                params.put("isself", isself);
                params.put("supplierid", supplierid);
                params.put("location_id", location_id);
                // Sent as an empty string every time. The txtgatepassno field is not read here.
                params.put("txtgatepassno", "");
                params.put("txtvehicleno", txtvehicleno);
                params.put("txtcarveh_driver", txtcarveh_driver);
                params.put("loaded_via", loaded_via);
                params.put("loaded_party_id", loaded_party_id);
                params.put("manualslipno", manualslipno);
                params.put("e_value1", e_value1);
                params.put("user_id", getUser_id());
                params.put("token", getToken());
                params.put("transporter_acc_id", transporter_acc_id);
                // prepared_employee_id and issued_id both take getEmployee_id(). The fields of the
                // same names are not read here.
                params.put("prepared_employee_id", getEmployee_id());
                params.put("issued_id", getEmployee_id());
                params.put("req_employee_dept_id", req_employee_dept_id);
                params.put("recived_id", recieved_id);
                // The whole item list goes as one JSON-array string, built on each call, so it
                // holds the items present when the request is sent.
                params.put("item_details", getItems().toString());
                params.put("remark", getRemark());

                return GeneralUtility.filterParams(params);
            }
        };
        // 60000 ms initial timeout, one retry, backoff multiplier 1. Volley adds timeout times
        // multiplier per retry, so the second attempt waits 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }


    @Override
    public void onBackPressed() {

        if (exitPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }

        this.exitPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();

        // Created on the UI thread, so the reset runs on the main looper. Example: presses at 0 s
        // and 1.5 s exit; with presses at 0 s and 2.5 s, the second only shows the hint again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                exitPressedOnce = false;
            }
        }, 2000);
    }


}
