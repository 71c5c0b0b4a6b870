/*
 * Loads the salary records of one company for a given month and year from the server and lists
 * them, with a search box that filters by site name. onResume reads the company, month and year
 * from the launching intent and then calls getJsonData, which posts to the salary-list API. The
 * response handler adds a month name to each dated record, stores the records in salaryList and
 * binds that list to the RecyclerView through setRecyclerLayout. Swipe-to-refresh and the retry
 * snackbar reload the list the same way, and a session-expired broadcast closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterCompanySalaryDetailsActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the touch listener for the filter icon, the query listener for the search
 * box and the refresh listener for the swipe layout.
 */
public class CompanySalaryDetails extends CommonBaseActivity implements View.OnTouchListener,SearchView.OnQueryTextListener,SwipeRefreshLayout.OnRefreshListener{
    SharedPreferences sharedPrefs;
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    String mainUrl="",userId,token;
    ImageView filterIcon;
    TextView companyNameView;
    /**
     * Each sal_date must match this pattern or parsing throws ParseException. Only the month of
     * the parsed date is used.
     */
    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
    /**
     * Replaced by a new list on every load. The search filter always scans this list, not what the
     * adapter currently shows.
     */
    ArrayList<JSONObject> salaryList;
    String yearId,monthId,companyId, companyName;
    SwipeRefreshLayout swipeRefresh;
    SearchView searchView;
    /**
     * The simple class name serves as the Volley request tag, so onStop can cancel only this
     * screen's requests, and it also labels JSON error reports.
     */
    String tag = getClass().getSimpleName();
    BroadcastReceiver broadcastReceiver;
    RecyclerviewAdapterCompanySalaryDetailsActivity adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_salary_details);
        recyclerView = findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url","");
        userId = getSharedPreferences().getString("user_id","");
       findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               onBackPressed();
           }
       });
        filterIcon = findViewById(R.id.filter);
        swipeRefresh = findViewById(R.id.swipeView);
        companyNameView=findViewById(R.id.company_account_name);
        searchView = findViewById(R.id.searchbox);
        // The SearchView's inner text field is looked up by the platform id so that its text and
        // hint colours can be set.
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(this.getResources().getColor(R.color.radiobuttonUnChecked));
        searchText.setHintTextColor(this.getResources().getColor(R.color.radiobuttonUnChecked));
        // Without this the SearchView is capped at its default maximum width and does not stretch
        // across the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        swipeRefresh.setOnRefreshListener(this);
        filterIcon.setOnTouchListener(this);
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Registered here and unregistered in onDestroy. The response handler below sends this
        // same action on res_code 3, so this screen also closes itself when the session expires.
        registerReceiver(broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                CompanySalaryDetails.this.finish();
            }
        },intentFilter);
    }
	
	// overridden onResume
	@Override
    protected void onResume() {
        super.onResume();
		// getting intent
        if(getIntent() != null){
            companyName =  getIntent().getStringExtra("company_name");
            companyNameView.setText(companyName);
            companyId = getIntent().getStringExtra("company_id");
            monthId = getIntent().getStringExtra("sal_monthid");
            yearId = getIntent().getStringExtra("sal_yearid");
         }
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url","");
        userId = getSharedPreferences().getString("user_id","");
        // Runs on every resume, so each return to this screen triggers a fresh request.
        getJsonData();

    }
	//Method for getting json data 
    public void getJsonData() {
		// show progress dialog
        showProgressDialog("Please wait...Loading data");
        String url = mainUrl + "/app/api.php?s=hrm_site_salary_list";
        // The list is replaced before the request is sent. Until the response arrives, typing in
        // the search box filters an empty list.
        salaryList = new ArrayList<JSONObject>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        final StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
				//cancelling progress dialog
                cancelProgressDialog();
                System.out.println("response print payment req" + response);
                try {
                    GeneralUtility.log("Robin 007 "+response);
                    JSONObject jsonObject = new JSONObject(response);

                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                  
                    // Codes 1, 0 and 3 are handled. Any other code leaves the screen unchanged
                    // with no message.
                    if(res_code.equals("1")){
					
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Only records with a non-empty sal_date get a monthName. Records
                            // without one are still added to the list.
                            if (jsonObject1.has("sal_date") && !jsonObject1.isNull("sal_date") && !TextUtils.isEmpty(jsonObject1.getString("sal_date"))){
                                Date date = dateFormat.parse(jsonObject1.getString("sal_date"));
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                // Full month name in the default locale. For example, a sal_date
                                // in the fourth month becomes "April" in an English locale.
                                SimpleDateFormat monthName = new SimpleDateFormat("MMMM");
                                jsonObject1.put("monthName", monthName.format(cal.getTime()));
                            }
                            salaryList.add(jsonObject1);
                        }
                        // A new adapter is built on each successful load, which replaces the one
                        // the search filter updates.
                        setRecyclerLayout();
                      
                    }else if(res_code.equals("0")){
						// if response code 0  
                        Toast.makeText(CompanySalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(CompanySalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Every receiver of this action finishes, including this activity, before
                        // the PIN entry screen is opened.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent2 = new Intent(getApplicationContext(), EnterCpin.class);
                        startActivity(intent2);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported with the raw response, and the error is also
                    // shown to the user in a toast.
                    sendJsonErrorToServer(tag, response, e.toString());
                    Toast.makeText(CompanySalaryDetails.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }catch (ParseException e) {
                    // A date that fails to parse stops the loop. setRecyclerLayout is then not
                    // reached, so the list stays unbound for this load.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handling error
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry runs the whole load again, including a new progress dialog and
                        // a new list.
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
				// fill the parameters
                params.put("user_id", userId == null ? "" : userId);
                params.put("companyid", companyId);
                params.put("monthid", monthId);
                params.put("yearid", yearId);
                // The token is read from preferences when the request is sent and kept in the
                // field so that onSaveInstanceState can save it. It stays null until a request has
                // built its parameters.
                token = getSharedPreferences().getString("token","");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
		// setting the tag for the request
        jsonObjectRequest.setTag(tag);
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// add the request in queue
        requestQueue.add(jsonObjectRequest);
    }
	@Override
    protected void onStop() {
		// cancel volley requests
        super.onStop();
        // Cancels only requests tagged with this screen's tag. Volley does not deliver responses
        // for cancelled requests, so a load cut short here is not shown.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout(){
		// setting the adapter for the recycler view
       adapter = new RecyclerviewAdapterCompanySalaryDetailsActivity(this,salaryList);
        recyclerView.setAdapter(adapter);
        // A vertical, non-reversed list.
        LinearLayoutManager mlinearLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mlinearLayoutManager);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Opens the filter screen on ACTION_DOWN only. Returning true consumes every touch event
        // on the icon.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            int id=v.getId();
            if(id==R.id.filter){
                Intent intent = new Intent(CompanySalaryDetails.this,AmountDebitCredit.class);
                startActivity(intent);
            }
        }
        return true;
    }
	@Override
	//Swipe refresh listener
    public void onRefresh() {
        getJsonData();
        // The swipe spinner is hidden at once because the progress dialog shown by getJsonData
        // marks the loading instead.
        swipeRefresh.setRefreshing(false);
    }
    @Override
	//To save the instance of the activity
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved user id and token are handed to the application object on restore rather than
        // to this activity's fields.
        outState.putString("userid", userId);
        outState.putString("token", token);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((MyApplicationClass) getApplication()).setToken(savedInstanceState.getString("token"));
        ((MyApplicationClass) getApplication()).setUser_id(savedInstanceState.getString("userid"));
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView, because the filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
            // Case-insensitive substring match on site_name, so the query "nor" keeps "North Yard"
            // and an empty query keeps every record. Records without site_name are reported and
            // skipped. Before the first successful load the adapter is null, so nothing is
            // updated.
            ArrayList<JSONObject> temp = new ArrayList();
            for(JSONObject d : salaryList){
                try {
                    if(d.getString("site_name").toLowerCase().contains(s.toLowerCase()))
                        temp.add(d);
                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, d.toString(), e.toString());
                    e.printStackTrace();
                }
            }
            //update recyclerview
            if(adapter != null)
                adapter.updateList(temp);
        // Returning false lets the SearchView apply its default handling after the filter has run.
        return false;
    }
}
