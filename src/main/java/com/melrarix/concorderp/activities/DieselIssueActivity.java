/*
 * Runs a two-step diesel issue form: a details page and a diesel item page sit in a pager that
 * cannot be swiped, so only the previous and continue buttons move between them, and a state
 * progress bar follows the page. On creation it reads auth values from shared preferences. If no
 * diesel item id is cached there, it fetches one from the get_desiel_info endpoint and stores it.
 * Continue on the first page calls FirstPageMaterialIssue.goForward and then checks the location
 * fields held in this activity. Continue on the second page replaces the items list with the one
 * entry from DieselPageMaterialIssue and posts the whole form to store_issue_entry; on success it
 * opens the dashboard and closes this screen.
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
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;
import com.melrarix.concorderp.fragments.material_issue.DieselPageMaterialIssue;
import com.melrarix.concorderp.fragments.material_issue.FirstPageMaterialIssue;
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

public class DieselIssueActivity extends MaterialIssueActivity {
    /**
     * Form state for one issue entry, read by the continue handler's checks and posted by
     * submitData. Id fields start at "0" and text fields start empty, so an untouched form still
     * posts defined values. mr_date, mr_time and party_detail start as null.
     */
    public String mr_date;
    public String mr_time;
    /**
     * Starts as CON. Only a value of TRN, in any case, makes the continue handler also require
     * trn_to_location_id.
     */
    public String v_type = "CON";
    public String isself = "1";
    public String issue_from = "";
    public String supplierid = "0";
    public JSONObject party_detail;
    public String conpartyid = "0";
    public String location_id = "0";
    /**
     * submitData always posts an empty txtgatepassno, whatever this field holds.
     */
    public String txtgatepassno = "";
    public String txtvehicleno = "";
    public String txtcarveh_driver = "";
    public String loaded_via = "";
    public String loaded_party_id = "0";
    public String manualslipno = "";
    public String e_value1 = "";
    public String transporter_acc_id = "0";
    public String remark = "";
    /**
     * Used only through the accessors. submitData posts getEmployee_id() for both
     * prepared_employee_id and issued_id instead of these fields.
     */
    public String prepared_employee_id = "";
    public String department = "";
    public String trn_to_location_id = "0";
    public String issued_id = "";
    /**
     * Set in onCreate from the department_id preference, which defaults to "0".
     */
    public String req_employee_dept_id = "";
    public String recieved_id = "";
    /**
     * pager for first and second fragments,
     */
    ConcordViewpager pager;
    /**
     * adapter for fragments
     */
    AddActivityCommonPagerAdapter pagerAdapter2;
    /**
     * Follows the pager position. Each navigation path maps the page index to a StateNumber and
     * sets it here.
     */
    StateProgressBar stateProgressBar2;
    MaterialRippleLayout previousButton2, continueButton2;
    TextView title;
    /**
     * States for state progress bar
     */
    String[] stateDescriptions2 = new String[]{
            "Details",
            "Items",
    };
    /**
     * state progress bar current state
     */
    int currentItem2 = 0;
    /**
     * base url of api
     */
    public String main_url;
    /**
     * user id, token and company id read from shared preferences
     */
    public String user_id,token,company_id;
    /**
     * Read from the client_id preference in onCreate and put into the auth bundle built there.
     */
    private String client_id;
    /**
     * holds items
     */
    public ArrayList<JSONObject> items;
    /**
     * shared preferences of the app
     */
    public SharedPreferences sharedPreferences;
    /**
     * Holds the two page fragments. The continue handler casts index 0 and index 1 to their
     * concrete types, so the order in which onCreate adds them must be kept.
     */
    ArrayList<Fragment> fragments;
    /**
     * Reached through getBus and setBus. The lifecycle methods below register and unregister with
     * EventBus.getDefault(), not with this field.
     */
    EventBus bus2;
    RelativeLayout mainContent2;
    LinearLayout buttons2;
    /**
     * prevent back button from closing act
     */
    boolean backPressedOnce = false;

    /**
     * These accessors override the parent's, so code in the parent that calls them reads and
     * writes this class's fields rather than its own.
     */
    @Override
    public String getV_type() {
        return v_type;
    }

    @Override
    public void setV_type(String v_type) {
        this.v_type = v_type;
    }

    @Override
    public String getConpartyid() {
        return conpartyid;
    }

    @Override
    public void setConpartyid(String conpartyid) {
        this.conpartyid = conpartyid;
    }

    @Override
    public String getTrn_to_location_id() {
        return trn_to_location_id;
    }

    @Override
    public void setTrn_to_location_id(String trn_to_location_id) {
        this.trn_to_location_id = trn_to_location_id;
    }

    @Override
    public JSONObject getParty_detail() {
        return party_detail;
    }

    @Override
    public void setParty_detail(JSONObject party_detail) {
        this.party_detail = party_detail;
    }

    @Override
    public RelativeLayout getMain_content() {
        return mainContent2;
    }

    @Override
    public void setMain_content(RelativeLayout mainContent) {
        this.mainContent2 = mainContent;
    }

    @Override
    public int getCurrent_item() {
        return currentItem2;
    }

    @Override
    public void setCurrent_item(int current_item) {
        this.currentItem2 = current_item;
    }

    @Override
    public LinearLayout getButtons() {
        return buttons2;
    }

    @Override
    public void setButtons(LinearLayout buttons) {
        this.buttons2 = buttons;
    }

    @Override
    public EventBus getBus() {
        return bus2;
    }

    @Override
    public void setBus(EventBus bus) {
        this.bus2 = bus;
    }

    @Override
    public String getMr_date() {
        return mr_date;
    }

    @Override
    public void setMr_date(String mr_date) {
        this.mr_date = mr_date;
    }

    @Override
    public String getMr_time() {
        return mr_time;
    }

    @Override
    public void setMr_time(String mr_time) {
        this.mr_time = mr_time;
    }

    @Override
    public String getIsself() {
        return isself;
    }

    @Override
    public void setIsself(String isself) {
        this.isself = isself;
    }

    @Override
    public String getIssue_from() {
        return issue_from;
    }

    @Override
    public void setIssue_from(String issue_from) {
        this.issue_from = issue_from;
    }

    @Override
    public String getSupplierid() {
        return supplierid;
    }

    @Override
    public void setSupplierid(String supplierid) {
        this.supplierid = supplierid;
    }

    @Override
    public String getLocation_id() {
        return location_id;
    }

    @Override
    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    @Override
    public String getTxtgatepassno() {
        return txtgatepassno;
    }

    @Override
    public void setTxtgatepassno(String txtgatepassno) {
        this.txtgatepassno = txtgatepassno;
    }

    @Override
    public String getTxtvehicleno() {
        return txtvehicleno;
    }

    @Override
    public void setTxtvehicleno(String txtvehicleno) {
        this.txtvehicleno = txtvehicleno;
    }

    @Override
    public String getTxtcarveh_driver() {
        return txtcarveh_driver;
    }

    @Override
    public void setTxtcarveh_driver(String txtcarveh_driver) {
        this.txtcarveh_driver = txtcarveh_driver;
    }

    @Override
    public String getLoaded_via() {
        return loaded_via;
    }

    @Override
    public void setLoaded_via(String loaded_via) {
        this.loaded_via = loaded_via;
    }

    @Override
    public String getLoaded_party_id() {
        return loaded_party_id;
    }

    @Override
    public void setLoaded_party_id(String loaded_party_id) {
        this.loaded_party_id = loaded_party_id;
    }

    @Override
    public String getManualslipno() {
        return manualslipno;
    }

    @Override
    public void setManualslipno(String manualslipno) {
        this.manualslipno = manualslipno;
    }

    @Override
    public String getE_value1() {
        return e_value1;
    }

    @Override
    public void setE_value1(String e_value1) {
        this.e_value1 = e_value1;
    }

    @Override
    public String getTransporter_acc_id() {
        return transporter_acc_id;
    }

    @Override
    public void setTransporter_acc_id(String transporter_acc_id) {
        this.transporter_acc_id = transporter_acc_id;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Creates an empty list on first use, so callers such as submitData's item_details never get
     * null, even before onCreate assigns items.
     */
    @Override
    public ArrayList<JSONObject> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public void setItems(ArrayList<JSONObject> items) {
        this.items = items;
    }

    @Override
    public String getPrepared_employee_id() {
        return prepared_employee_id;
    }

    @Override
    public void setPrepared_employee_id(String prepared_employee_id) {
        this.prepared_employee_id = prepared_employee_id;
    }

    @Override
    public String getDepartment() {
        return department;
    }

    @Override
    public void setDepartment(String department) {
        this.department = department;
    }

    @Override
    public String getIssued_id() {
        return issued_id;
    }

    @Override
    public void setIssued_id(String issued_id) {
        this.issued_id = issued_id;
    }

    @Override
    public String getReq_employee_dept_id() {
        return req_employee_dept_id;
    }

    @Override
    public void setReq_employee_dept_id(String req_employee_dept_id) {
        this.req_employee_dept_id = req_employee_dept_id;
    }

    @Override
    public String getRecieved_id() {
        return recieved_id;
    }

    @Override
    public void setRecieved_id(String recieved_id) {
        this.recieved_id = recieved_id;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Calls the parent's initWithLayout with the issue layout instead of calling
        // super.onCreate here, which is why the MissingSuperCall lint is suppressed.
        super.initWithLayout(savedInstanceState, R.layout.activity_material_issue);

        // The diesel item id is fetched once and cached in preferences, so later launches skip the
        // request. The fetch is asynchronous, so onCreate goes on building the screen before the
        // id is stored.
        if (!getSharedPreferences().contains("diesel_item_id")) {
            //get diesel item info
            getDieselInfo();
        }

        //assign values
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        company_id = getSharedPreferences().getString("lastcompanyid", "");
        client_id = getSharedPreferences().getString("client_id", "");
        setReq_employee_dept_id(getSharedPreferences().getString("department_id", "0"));

        //create bundle for auth params
        Bundle data = new Bundle();
        data.putString("user_id", user_id);
        data.putString("token", token);
        data.putString("main_url", main_url);
        data.putString("client_id", client_id);

        // If an items extra is present it must be a JSON array string, which is converted through
        // jsonArrayToArrayList. A parse failure is only logged.
        if (getIntent().hasExtra("items")) {
            try {
                items = jsonArrayToArrayList(new JSONArray(getIntent()
                        .getStringExtra("items")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            items = new ArrayList<>();
        }

        //create and add fragments to arraylist, will be used in adapter
        fragments = new ArrayList<>();
        // The order here fixes the page indexes: 0 is the details page and 1 is the diesel item
        // page.
        fragments.add(new FirstPageMaterialIssue());
        fragments.add(new DieselPageMaterialIssue());

        //initialize views
        previousButton2 = findViewById(R.id.previous);
        continueButton2 = findViewById(R.id.continue_btn);
        stateProgressBar2 = findViewById(R.id.state_progress);
        title = findViewById(R.id.title);

        // There are two descriptions, so the bar shows two states, one for each page.
        stateProgressBar2.setStateDescriptionData(stateDescriptions2);

        //instantiate adapter
        pagerAdapter2 = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttons2 = findViewById(R.id.buttons);

        pager = findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both pages alive while the other is shown, so
        // values entered on one page survive a move to the other.
        pager.setOffscreenPageLimit(2);

        // This field uses the named preferences file. The other reads in onCreate go through
        // getSharedPreferences() called without arguments.
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);

        //to prevent viewpager from swiping
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the pager cannot be swiped and only the
                // buttons change the page.
                return true;
            }
        });
        pager.setAdapter(pagerAdapter2);

        pager.setPageTransformer(true, new FadePageTransformer());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                StateProgressBar.StateNumber stateNumber;
                stateNumber = StateProgressBar.StateNumber.ONE;
                // The previous button is shown on any page after the first and hidden on the first
                // page.
                if (position > 0) {
                    previousButton2.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previousButton2.setVisibility(View.GONE);
                }
                // Positions 2 to 4 map to further states, but with the two fragments added above
                // only positions 0 and 1 occur. Any other position leaves the state at ONE.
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
                stateProgressBar2.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //on previous click listener
        previousButton2.setOnClickListener(new View.OnClickListener() {
            // Kept across clicks and set again from the new page index on each click.
            StateProgressBar.StateNumber stateNumber;

            {
                stateNumber = StateProgressBar.StateNumber.ONE;
            }

            @Override
            public void onClick(View v) {
                //get current item position
                currentItem2 = pager.getCurrentItem();
                // Steps back one page and stops at 0. For example, on page 1 the pager moves to 0
                // and the bar to ONE; on page 0 the pager stays where it is.
                if (currentItem2 > 0) {
                    currentItem2 = currentItem2 - 1;
                }
                pager.setCurrentItem(currentItem2);
                switch (currentItem2) {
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
                stateProgressBar2.setCurrentStateNumber(stateNumber);
            }
        });
        //on next click listener
        continueButton2.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber;

            {
                stateNumber = StateProgressBar.StateNumber.ONE;
            }

            @Override
            public void onClick(View v) {
                currentItem2 = pager.getCurrentItem();
                // goForward is called before the checks below, which read location_id and
                // trn_to_location_id from this activity.
                if (currentItem2 == 0) {
                    //goes forward in the first page fragment and collects the data for next pages
                    ((FirstPageMaterialIssue) fragments.get(0)).goForward();

                    // The non-short-circuit | evaluates both operands, so location_id must not be
                    // null here. An empty or "0" value shows a snackbar and returns, leaving the
                    // pager on page 0.
                    if (TextUtils.isEmpty(location_id) | location_id.equalsIgnoreCase("0")) {
                        Snackbar.make(findViewById(android.R.id.content),
                                "Please select Location", Snackbar.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // | binds tighter than &&, so this reads as: v_type is TRN and the transfer
                    // location is "0" or empty. For example, CON with trn_to_location_id "0"
                    // passes, while TRN with "0" is blocked.
                    if (v_type.equalsIgnoreCase("TRN") && getTrn_to_location_id()
                            .equalsIgnoreCase("0") | TextUtils
                            .isEmpty(getTrn_to_location_id())) {
                        Snackbar.make(findViewById(android.R.id.content), "Please select Transfer Location",
                                Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                } else if (currentItem2 == 1) {
                    //add item to items array
                    items.clear();
                    items.add(((DieselPageMaterialIssue) fragments.get(1)).goForward());

                    if (items.size() == 0) {
                        Snackbar.make(findViewById(android.R.id.content), "Please add atleast one item",
                                Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    //submit the data to server
                    submitData();
                }
                // From page 0 this moves to page 1. From page 1 currentItem2 stays 1, so after
                // submitData the pager stays put and the response handler decides where to go.
                if (currentItem2 < 1) {
                    currentItem2 = currentItem2 + 1;
                }
                pager.setCurrentItem(currentItem2);
                switch (currentItem2) {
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
                stateProgressBar2.setCurrentStateNumber(stateNumber);
            }
        });
    }

    /**
     * method to get diesel id
     */
    private void getDieselInfo() {
        //show progressdialog
        showProgressDialog("");

        // Uses the parent's getMain_url(). onCreate calls this method before it assigns the
        // main_url field, and this local name hides that field.
        String main_url = getMain_url();
        String url = main_url + "/app/api.php?s=get_desiel_info";
        StringRequest request = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //hide progress dialog
                    cancelProgressDialog();

                    // The reply must be JSON with string res_code and res_msg. A body that is not
                    // JSON or lacks either key throws, and the catch only logs it; the dialog is
                    // already hidden by then.
                    JSONObject jsonObject = new JSONObject(response);

                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    switch (res_code) {
                        // For res_code 1, the item_id of the first record is stored as
                        // diesel_item_id. An empty records array makes getJSONObject(0) throw,
                        // which is logged and nothing is cached, so the next launch fetches again.
                        case "1":
                            //data is not  empty
                            JSONArray records = jsonObject.getJSONArray("records");

                            //first object is diesel id
                            getSharedPreferences().edit().putString("diesel_item_id",
                                    records.getJSONObject(0).getString("item_id"))
                                    .commit();

                            break;
                        // For res_code 0, the server message is shown and the activity closes
                        // without an item id cached.
                        case "0":
                            //some problem occurred
                            Toast.makeText(DieselIssueActivity.this, res_msg,
                                    Toast.LENGTH_SHORT).show();

                            finish();
                            break;
                        // For res_code 3, an ACTION_SESSION_EXPIRED broadcast is sent and
                        // EnterCpin is started. This activity itself is not finished.
                        case "3":
                            //session expired
                            Toast.makeText(DieselIssueActivity.this, res_msg,
                                    Toast.LENGTH_SHORT).show();
                            //logout
                            Intent local = new Intent();
                            local.setAction("ACTION_SESSION_EXPIRED");
                            sendBroadcast(local);
                            Intent intent = new Intent(DieselIssueActivity.this,
                                    EnterCpin.class);
                            startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP failures show a generic toast. Unlike res_code 0, the activity stays
            // open and nothing is cached, so the next onCreate fetches the id again.
            @Override
            public void onErrorResponse(VolleyError error) {
                //error occurred
                Toast.makeText(DieselIssueActivity.this,
                        "An error occurred!!! Please try again", Toast.LENGTH_SHORT).show();
                //hide progress dialog
                cancelProgressDialog();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only user_id and token are sent, both read through the parent's getters, and the
                // map is passed through GeneralUtility.filterParams before Volley posts it.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("token", getToken());

                // filter params and return
                return GeneralUtility.filterParams(params);
            }
        };

        //set a high timout for api
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MyApplicationClass.getInstance().

                getRequestQueue().

                add(request);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registers only when not already registered. EventBus throws if the same subscriber
        // registers twice, and onStart runs each time the activity comes back to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than in onStop, so events still arrive while the
        // activity is stopped but not yet destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This empty sticky handler overrides the parent's. Registering delivers the last posted
     * AddpaymentRAvent to it at once, and this class ignores that event.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent event) {
    }

    /**
     * method to submit data to server
     */
    private void submitData() {
        //show progressdialog
        showProgressDialog("");

        // Same request pattern as getDieselInfo: a POST with a 60000 ms initial timeout and
        // Volley's default retry count and backoff multiplier, queued on the application's request
        // queue.
        String main_url = getMain_url();
        String url = main_url + "/app/api.php?s=store_issue_entry";
        StringRequest request = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //hide progress dialog
                    cancelProgressDialog();

                    JSONObject jsonObject = new JSONObject(response);

                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    switch (res_code) {
                        // For res_code 1, a success toast is shown, the dashboard is started and
                        // this activity is finished, so Back does not return to the submitted
                        // form.
                        case "1":
                            //data is not  empty
                            Toast.makeText(DieselIssueActivity.this, "Data successfully added.",
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(DieselIssueActivity.this,
                                    NewDashboardActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        // For res_code 0, only the server message is shown. The user stays on the
                        // item page, and pressing Continue again rebuilds items and submits again.
                        case "0":
                            //some problem occurred
                            Toast.makeText(DieselIssueActivity.this, res_msg,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            //session expired
                            Toast.makeText(DieselIssueActivity.this, res_msg,
                                    Toast.LENGTH_SHORT).show();
                            //logout
                            Intent local = new Intent();
                            local.setAction("ACTION_SESSION_EXPIRED");
                            sendBroadcast(local);
                            // Reuses the intent variable declared in case 1. The switch shares one
                            // scope, and the assignment here is what gives it a value on this
                            // path.
                            intent = new Intent(DieselIssueActivity.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    // Unlike getDieselInfo, a malformed reply here also shows a toast. The
                    // progress dialog was already hidden at the top of the try block.
                    Toast.makeText(DieselIssueActivity.this,
                            "An error occurred!!! Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //error occurred
                Toast.makeText(DieselIssueActivity.this,
                        "An error occurred!!! Please try again", Toast.LENGTH_SHORT).show();
                //hide progress dialog
                cancelProgressDialog();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Most values come straight from the form fields that the first page filled in.
                // The user and auth values come from the parent's getters, and the whole map
                // passes through GeneralUtility.filterParams.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mr_date", mr_date);
                params.put("mr_time", mr_time);
                params.put("v_type", v_type);
                params.put("trn_to_location_id", trn_to_location_id);
                params.put("isself", isself);
                params.put("supplierid", supplierid);
                params.put("location_id", location_id);
                // Always an empty string, whatever the txtgatepassno field holds.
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
                // prepared_employee_id and issued_id both take getEmployee_id() from the parent,
                // not the fields of the same names.
                params.put("prepared_employee_id", getEmployee_id());
                params.put("issued_id", getEmployee_id());
                params.put("req_employee_dept_id", req_employee_dept_id);
                // The key sent is recived_id, while the field it reads is recieved_id.
                params.put("recived_id", recieved_id);
                // ArrayList.toString wraps its elements' JSON text in brackets separated by ", ".
                // For one item {"item_id":"5"} this posts [{"item_id":"5"}], which parses as a
                // JSON array.
                params.put("item_details", getItems().toString());
                params.put("remark", getRemark());

                // filter params and return
                return GeneralUtility.filterParams(params);
            }
        };

        //set a high timout for api
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MyApplicationClass.getInstance().

                getRequestQueue().

                add(request);
    }

    @Override
    public void onBackPressed() {
        // The first press sets the flag and shows a hint. A second press before the flag resets
        // calls super and plays the slide animation. For example, presses at 0 s and 1.5 s exit;
        // presses at 0 s and 2.5 s show the hint again, because the flag was reset at 2 s.
        if (backPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right,
                    R.anim.slide_to_left);
            return;
        }
        this.backPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit",
                Snackbar.LENGTH_LONG).show();

        // new Handler() binds to the calling thread's looper, here the main thread. So the reset
        // after 2000 ms runs on the UI thread, the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }
}
