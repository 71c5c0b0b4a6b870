/*
 * Collects the first part of a daily progress report entry (location, task, contractor and work
 * date) and hands each chosen value to the hosting AddDprActivity through its setters. Location,
 * task and contractor come from picker activities started for a result; onActivityResult tells
 * them apart by request code and writes the choice back. Picking a task also calls getTaskData,
 * which fetches that task's completed and pending quantities over Volley. The date starts as today
 * and changes through a ConcordCalenderview that calls back into onDaySelected. While registered
 * on EventBus between onStart and onStop, a sticky FirstEvent makes the fragment validate the
 * location field.
 */
package com.melrarix.concorderp.fragments.add_dpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddDprActivity;
import com.melrarix.concorderp.activities.CommonGroupedListActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.FirstEvent;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstStepAddDpr extends BaseCommonFragment implements ConcordCalenderview.EventHandler {

    /**
     * Application-wide Volley queue, fetched in onCreate before any view exists; getTaskData adds
     * its request here.
     */
    RequestQueue requestQueue;
    private Context mcontext;
    private TextInputLayout locationOut;
    private ConcordEdittext locationIn;
    private ConcordEdittext dateIn;
    private ConcordEdittext contractor_in;
    private ConcordEdittext taskIn;
    /**
     * Request codes that onActivityResult uses to tell which picker returned, so the three values
     * must stay distinct.
     */
    final int locationRequestCode=100;
    final int taskRequestCode=200;
    final int contractorRequestCode=300;
    /**
     * Holds user_id, token and site_id, built in onContentReady. It is sent to every picker as the
     * "params" extra and, after GeneralUtility.filterParams, as the POST body of getTaskData.
     */
    HashMap<String,String> requestParams;
    /**
     * The default contractor entry ("Self", wo_id 0), given to the contractor picker as its
     * "jsonObject" extra.
     */
    JSONObject contractorData;

    private TextView totalValue;
    private TextView completedValue;
    private TextView pendingValue;
    /**
     * Both formats are applied to the same Date: dd-MM-yyyy is what dateIn shows, and yyyy-MM-dd
     * is what setWorkdate receives. The day, month and year are the same, only reordered.
     */
    DateFormat displayDateFormat=new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    DateFormat apiDateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private ConcordCalenderview concordCalenderview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue= MyApplicationClass.getInstance().getRequestQueue();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building intents and toasts. The calendar in onContentReady is built with the
        // inherited mContext instead.
        this.mcontext=context;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because EventBus throws if an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        System.out.println("Event unresistered");
        // Unregistering here stops delivery while the fragment is stopped. Because the
        // subscription is sticky, the last FirstEvent is delivered again on the next register in
        // onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


/**
 * sticky means a FirstEvent posted before this fragment registered still reaches it on
 * registration. MAIN delivers it on the UI thread, so touching the views is allowed.
 */
@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FirstEvent event) {
        validateFields();
    }

    /**
     * Returns whatever GeneralUtility.verifyEdittext reports for the location input and its
     * TextInputLayout, using the given message.
     */
    private boolean validateFields() {
    return    GeneralUtility.verifyEdittext(locationIn,locationOut,"Please select location");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no Intent, leaves the fields and the activity
        // unchanged.
        if(resultCode==Activity.RESULT_OK&&data!=null)
        {
            switch (requestCode)
            {

                case  locationRequestCode:
                    // The location picker returns "name", which is displayed, and "id", which goes
                    // to the activity.
                    locationIn.setText(data.getStringExtra("name"));
                    ((AddDprActivity)getActivity()).setLocation_id(data.getStringExtra("id"));
                break;
                case  taskRequestCode:
                    try {
                        // The task picker returns the whole selected row as a JSON string under
                        // "json". Each getString throws JSONException if its key is missing, and
                        // any setters already run stay applied. setCost_id must run before
                        // getTaskData, because getTaskData reads cost_id back from the activity to
                        // build its URL.
                        JSONObject taskdata = new JSONObject(data.getStringExtra("json"));
                        ((AddDprActivity)getActivity()).setTask(taskdata.getString("sub_category"));
                        taskIn.setText(taskdata.getString("sub_category"));
                        ((AddDprActivity)getActivity()).setCost_id(taskdata.getString("cost_id"));
                        ((AddDprActivity)getActivity()).setTask_unit(taskdata.getString("short_name"));
                        getTaskData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case    contractorRequestCode:
                    // is_contract becomes "N" only when detail equals "self" ignoring case, which
                    // is the default entry. Every other contractor gives "Y".
                    contractor_in.setText(data.getStringExtra("detail"));
                    ((AddDprActivity)getActivity()).setWo_id(data.getStringExtra("wo_id"));
                    if (data.getStringExtra("detail").equalsIgnoreCase("self")) {
                        ((AddDprActivity)getActivity()).setIs_contract("N");
                    }else {
                        ((AddDprActivity)getActivity()).setIs_contract("Y");
                    }

                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_adddpr;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        // The calendar allows single days only, since range selection is off. This fragment
        // handles its callbacks, so a picked day arrives in onDaySelected.
        concordCalenderview=new ConcordCalenderview(mContext);
        concordCalenderview.setRange_allowed(false);
        concordCalenderview.setEventHandler(this);

        requestParams=new HashMap<>();
        requestParams.put("user_id",getUser_id());
        requestParams.put("token",getToken());
        requestParams.put("site_id",getSite_id());
        totalValue = (TextView) view.findViewById(R.id.total_value);
        completedValue = (TextView) view.findViewById(R.id.completed_value);
        pendingValue = (TextView) view.findViewById(R.id.pending_value);
        locationOut = (TextInputLayout) view.findViewById(R.id.location_out);
        locationIn = (ConcordEdittext) view.findViewById(R.id.location_in);
        dateIn = (ConcordEdittext) view.findViewById(R.id.date_in);
        contractor_in = (ConcordEdittext) view.findViewById(R.id.contractor_in);

        // The field shows "Self" to match contractorData, but no contractor setter on the activity
        // is called until the user picks one.
        contractor_in.setText("Self");
        taskIn = (ConcordEdittext) view.findViewById(R.id.task_in);

        //Set current date by default
        Date currentDate = new Date();
        try {
            contractorData=new JSONObject("{\"wo_id\":0,\"detail\":\"Self\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Today is written to the field and to the activity, so a work date exists even if the
        // user never opens the calendar.
        dateIn.setText(displayDateFormat.format(currentDate));
        ((AddDprActivity)getActivity()).setWorkdate(apiDateFormat.format(currentDate));

        locationIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mcontext,CommonSelectedList.class);
                // This is a single-select list from the app_fill_spinner Location endpoint; each
                // item's "id" and "name" become the result extras.
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_spinner&for=Location");
                intent.putExtra("params", requestParams);
                intent.putExtra("id_key","id");
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","name");
                intent.putExtra("title","Select Location");
                startActivityForResult(intent,locationRequestCode);
            }
        });

        taskIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key extras name the JSON fields that the grouped list uses, and the chosen
                // row comes back through taskRequestCode.
                Intent intent=new Intent(mcontext,CommonGroupedListActivity.class);
                intent.putExtra("api",getMain_url()+"/app/api.php?s=app_fill_group_task");
                intent.putExtra("params", requestParams);
                intent.putExtra("send_key","parent_cost_strid");
                intent.putExtra("send_value_key","cost_strid");
                intent.putExtra("status_key","istask");
                intent.putExtra("click_key","cost_id");
                intent.putExtra("name_key","sub_category");
                intent.putExtra("ismulti",false);
                intent.putExtra("title","Select Task");
                startActivityForResult(intent,taskRequestCode);
            }
        });

        contractor_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Self entry in contractorData is passed along with the endpoint. The picker
                // returns its "wo_id" and "detail" fields.
                Intent intent=new Intent(mcontext,CommonSelectedList.class);
                intent.putExtra("api",getMain_url()+"/app/api.php?s=get_contractor_list");
                intent.putExtra("params", requestParams);
                intent.putExtra("id_key","wo_id");
                intent.putExtra("jsonObject",String.valueOf(contractorData));
                intent.putExtra("ismulti",false);
                intent.putExtra("id_name","detail");
                intent.putExtra("title","Select Contractor name");
                startActivityForResult(intent,contractorRequestCode);
            }
        });

        dateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                concordCalenderview.show();

            }
        });
    }

    public void getTaskData()
    {
        // cost_id goes in the query string, while user_id, token and site_id travel in the POST
        // body supplied by getParams.
        String url = getMain_url() + "/app/api.php?s=proj_get_task_info&cost_id="+((AddDprActivity) getActivity()).getCost_id();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String res_code = jsonObj.getString("res_code");
                            String res_msg = jsonObj.getString("res_msg");

                            // Code "1" fills the figures. Code "0" shows res_msg, and code "3"
                            // shows res_msg and opens EnterCpin. Any other code changes nothing.
                            switch (res_code) {
                                case "1":
                                    JSONArray dataObjArray = jsonObj.getJSONArray("data");
                                    // Only the first element of data is read. Each quantity loses
                                    // its trailing zeros through GeneralUtility and is followed by
                                    // a space and munit_name.
                                    completedValue.setText(GeneralUtility.removeTrailingZeros(dataObjArray.getJSONObject(0).getString("completed_qty")) + " "+dataObjArray.getJSONObject(0).getString("munit_name"));
                                    pendingValue.setText(GeneralUtility.removeTrailingZeros(dataObjArray.getJSONObject(0).getString("pending_qty"))+ " "+dataObjArray.getJSONObject(0).getString("munit_name"));
                                    try {
                                        // The total is the sum of the two raw strings parsed as
                                        // doubles, so it keeps Java's double text. For example,
                                        // "12.5" and "7.5" give "20.0" followed by the unit. If
                                        // either quantity fails to parse, the catch shows "0"
                                        // followed by the unit instead.
                                        totalValue.setText(String.valueOf(Double.parseDouble(dataObjArray.getJSONObject(0).getString("completed_qty"))+
                                                Double.parseDouble(dataObjArray.getJSONObject(0).getString("pending_qty")))+" "+dataObjArray.getJSONObject(0).getString("munit_name"));
                                    }catch (Exception e)
                                    {
                                        totalValue.setText("0 "+dataObjArray.getJSONObject(0).getString("munit_name"));
                                    }
                                    break;
                                case "0":
                                    Toast.makeText(mcontext, res_msg, Toast.LENGTH_SHORT).show();
                                    break;

                                case "3":
                                    Toast.makeText(mcontext, res_msg, Toast.LENGTH_SHORT).show();

                                    Intent session_expired__intent = new Intent("ACTION_SESSION_EXPIRED");
                                    Intent reset_cpin_intent = new Intent(mcontext, EnterCpin.class);
                                    startActivity(reset_cpin_intent);

                                    break;
                            }

                        } catch (JSONException e) {
                            // When the response is not valid JSON or lacks res_code or res_msg,
                            // the raw response and the exception are reported to the server and
                            // shown as a toast.
                            GeneralUtility.sendErrorReportToServer(response,e,mcontext);
                            Toast.makeText(mcontext, e.toString(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            // Network errors clear the three figures and show the error as a toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                totalValue.setText("");
                completedValue.setText("");
                pendingValue.setText("");
                Toast.makeText(mcontext, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return GeneralUtility.filterParams(requestParams);
            }
        };
        // Each attempt waits 30000 ms, the request is retried once, and the default backoff
        // multiplier applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Long press and range callbacks do nothing; range selection was switched off in
     * onContentReady.
     */
    @Override
    public void onDayLongPress(Date date) {

    }

    /**
     * The activity gets the yyyy-MM-dd form, matching the default set in onContentReady.
     */
    @Override
    public void onDaySelected(Date date) {
        ((AddDprActivity)getActivity()).setWorkdate(apiDateFormat.format(date));
        // The displayed text comes from the base class's getUi_date_format with the same pattern
        // as displayDateFormat, not from displayDateFormat itself.
        dateIn.setText(getUi_date_format("dd-MM-yyyy").format(date));
    }

    @Override
    public void onRangeSelected(Date startDate, Date endDate) {

    }
}
