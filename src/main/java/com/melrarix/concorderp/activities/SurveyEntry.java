/*
 * Collects one or more survey entries, one pager page each, and sends them together as a single
 * JSON array to the server. On submit it empties the shared static list, posts an
 * ExpensesSubmitEvent on the default EventBus, and then checks each JSONObject in the list for
 * item_id, unit and estimate_qty. Only when all of them pass does it add token, user_id,
 * survey_type and the list's text to the params received through the intent and send them. Pages
 * are added and removed through addTab and deleteTab. Any request still in flight is cancelled
 * under the class tag when the activity stops.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.events.ExpensesSubmitEvent;
import com.melrarix.concorderp.fragments.expense_entry.FragmentSurveyEntry;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyEntry extends CommonBaseActivity {
    /**
     * The simple class name is the Volley tag, so onStop cancels just this screen's requests; it
     * is also the source name passed to sendJsonErrorToServer.
     */
    String tag=getClass().getSimpleName();
    public static String client_id;
    private AddActivityCommonPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    TabLayout tabLayout;
    ViewPager viewPager;
    public static String main_url,user_id,token;
    MaterialRippleLayout submitLayout;
    public static String project_id;
    /**
     * Public and static, so it can be reached without a reference to this activity. It is
     * recreated in onCreate and emptied on every submit press.
     */
    public static ArrayList<JSONObject> arrayList;
    TextView deleteTaskView,titleView;
    HashMap<String,String> params;

    public static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * HH is the 24-hour field, so afternoon times stay apart from morning ones.
     */
    public static DateFormat serverdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_entry);
        fragments = new ArrayList<>();
        arrayList = new ArrayList<>();
        // A missing preference reads as an empty string, so these URL and credential fields are
        // never null.
        main_url=getSharedPreferences().getString("main_url","");
        user_id=getSharedPreferences().getString("user_id","");
        token=getSharedPreferences().getString("token","");
        client_id=getSharedPreferences().getString("client_id","");

        fragments.add(new FragmentSurveyEntry());
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        tabLayout= findViewById(R.id.tablayout);
        viewPager=findViewById(R.id.container);
        submitLayout=findViewById(R.id.submit);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        deleteTaskView=findViewById(R.id.delete_task);
        titleView=findViewById(R.id.title);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // params is only filled when the caller supplied a title. The received map becomes the
        // base of the request body, and the title text later becomes survey_type.
        if (getIntent().hasExtra("title")){
            params=new HashMap<>();
            titleView.setText(getIntent().getStringExtra("title"));
            params= (HashMap<String, String>) getIntent().getSerializableExtra("params");
            project_id=getIntent().getStringExtra("project_id");
        }
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the list before the event is posted keeps entries from an earlier press
                // out of this submission.
                if (arrayList!=null){
                arrayList.clear();
                }
                EventBus.getDefault().post(new ExpensesSubmitEvent());
                System.out.println("data"+arrayList.toString());
                // params is filled and sent only after every entry passes. jsondata carries the
                // list's toString, which joins each JSONObject's JSON text as [{...}, {...}], a
                // valid JSON array.
                if (validateFields()){
                    params.put("token",token);
                    params.put("user_id",user_id);
                    params.put("survey_type",titleView.getText().toString());
                    params.put("jsondata",arrayList.toString());
                    // keep the session token out of the log output
                    HashMap<String,String> loggedParams=new HashMap<>(params);
                    loggedParams.remove("token");
                    System.out.println("Params :- "+loggedParams);
                    sendData();
                }
            }
        });
    }
//    checking for required fields
    private boolean validateFields() {
        // Returns false at the first entry whose item_id, unit or estimate_qty is empty, and
        // switches the pager to that entry's index i. An empty or null list passes. An entry
        // lacking one of those keys throws JSONException, which is printed, and that entry is
        // skipped rather than failed.
        if (arrayList!=null && arrayList.size()>0){
            for (int i=0;i<arrayList.size();i++){
                JSONObject jsonObject=arrayList.get(i);
                try {
                    // The non-short-circuit | evaluates every getString, so a missing key throws
                    // even when an earlier field is already empty.
                    boolean empty= TextUtils.isEmpty(jsonObject.getString("item_id")) |
                    TextUtils.isEmpty(jsonObject.getString("unit"));
                    if (empty | TextUtils.isEmpty(jsonObject.getString("estimate_qty"))){
                        viewPager.setCurrentItem(i);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }



        return true;
    }

    /**
     * Posts params to the endpoint built from main_url, behind a progress dialog that both
     * callbacks close.
     */
    private void sendData() {
        String url=main_url+"/app/api.php?s=purchase_energy_servey_entry";
        showProgressDialog("Please wait...Sending data");
        ConcordNetworkRequests requests=new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // res_code "1" means saved: the user goes to NewDashboardActivity and this
                    // screen finishes. Any other code leaves the form open for another try. A body
                    // that is not JSON, or that lacks res_code, is reported through
                    // sendJsonErrorToServer together with the raw response.
                    if (jsonObject.getString("res_code").equalsIgnoreCase("1")){
                        Toast.makeText(SurveyEntry.this, "Data Saved Successfully", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(SurveyEntry.this, NewDashboardActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(SurveyEntry.this, "Data saving failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendJsonErrorToServer(tag,response,e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar action calls sendData again, which rebuilds the request from the
                // same params.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendData();
                    }
                });
                sendErrorReportToServer("common",error.toString());
                cancelProgressDialog();

            }
        });
        requests.setmParams(params);
        requests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(requests);
    }

    /**
     * Appends a new entry page and jumps to it. Raising the offscreen limit to the page count
     * keeps every page's fragment alive while the user moves between pages, so entered values are
     * not dropped. The delete control becomes visible once a second page exists.
     */
    public void addTab(View view) {
        if (fragments!=null && pagerAdapter!=null){
            if (deleteTaskView.getVisibility()==View.GONE){
                deleteTaskView.setVisibility(View.VISIBLE);
            }
            fragments.add(new FragmentSurveyEntry());
            pagerAdapter.notifyDataSetChanged();
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setCurrentItem(fragments.size()-1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled Volley request delivers no response, so no callback runs against this
        // activity after it stops.
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);

    }

    /**
     * Removes the current page only while more than one page exists, so the last remaining page
     * can never be deleted. At exactly two pages the delete control is hidden, because one will
     * remain. The pager then steps back one from the position it reports after the refresh.
     */
    public void deleteTab(View view) {
        if (fragments!=null && fragments.size()==0){
            Toast.makeText(this, "Nothing to delete", Toast.LENGTH_SHORT).show();
        }else if (fragments!=null && fragments.size()>1){
            if (fragments.size()==2){
                deleteTaskView.setVisibility(View.GONE);
            }
            fragments.remove(viewPager.getCurrentItem());
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
        }

    }




}
