/*
 * Shows the signed-in user's job cards for the last chosen site in a scrolling list, loaded from
 * the server each time the screen resumes or the user swipes down. getJsonData posts the user,
 * site, token and current filter to the job card endpoint and rewrites each returned record's
 * display fields before handing the array to the adapter. When the server sends filter controls,
 * the filter icon opens a filter page whose result is stored in filterValue and used on the next
 * load. Tapping a row opens the detail screen with that row's fields. A session-expired reply
 * broadcasts an event that closes this screen and opens the PIN screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.JobCardListRecyclerviewAdapter;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for filter icon touches, swipe refresh, search queries and adapter
 * row clicks, so these callbacks share the fields below.
 */
public class JobcardListActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RvItemClicked {

    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds the records from the latest successful load, already rewritten for display, and is
     * what setRecyclerLayout hands to the adapter.
     */
    private JSONArray jsonArray;
    private AlertDialog alertDialog;
    private JobCardListRecyclerviewAdapter jobCardListRecyclerviewAdapter;

    private BottomSheetListView listView;
    private TextView title;

    RecyclerView recyclerView;
    /**
     * tag marks this screen's requests so onStop can cancel them. filterValue goes out as the
     * filter_record parameter; it starts as "none" and keeps the filter page's last result across
     * reloads.
     */
    String tag = getClass().getSimpleName(), mainUrl = "", userId, siteId, token, filterValue = "none";
    ImageView filterIcon;
    MaterialRippleLayout backIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedPrefs;
    /**
     * Filter control definitions from the server, passed as JSON text to the filter page.
     */
    JSONArray filterRecords;
    SearchView searchView;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcardlist);

        recyclerView = findViewById(R.id.recyclerView);
        // These values are read again after sharedPrefs is set up below, and siteId is read only
        // there.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);


        //Initialize OnClickListeners
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobcardListActivity.this.onBackPressed();
            }
        });

        // Uses the activity's onTouch, which opens the filter page only on ACTION_DOWN.
        filterIcon.setOnTouchListener(this);

        //initialize broadcast
        IntentFilter f1 = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Any broadcast of this action closes the screen, including the one getJsonData sends on a
        // session-expired reply.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, f1);

        //Initialize the variables
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs),MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        siteId = getSharedPreferences().getString("lastsiteid", "");

        jobCardListRecyclerviewAdapter = new JobCardListRecyclerviewAdapter();
        recyclerView.setAdapter(jobCardListRecyclerviewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        jobCardListRecyclerviewAdapter.setClickListener(this);


        initSearch();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also covers the return from the filter page, because Android delivers
        // onActivityResult before onResume, so the new filterValue is already set.
        getJsonData();
    }



    private void initSearch(){
        searchView = findViewById(R.id.searchbox);

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Returning true consumes every touch, so the view's own handling never runs; the box is
        // expanded by hand on finger lift instead.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }

                return true;
            }
        });

        // Removes the default width cap so the expanded box can fill the available space.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);

        // Query changes are observed but not acted upon
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                    }
                });

    }


    ArrayList<JSONObject> records;

    public void getJsonData() {
        // The progress dialog is cancelled on every path: success, JSON error and network error.
        showProgressDialog("");
        records  = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=get_jobcard_list";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");

                            // A code of "1" is success, "0" shows the server message, and "3" is
                            // treated as an expired session. Any other code does nothing beyond
                            // closing the dialog.
                            if (res_code.equals("1")) {
                                jsonArray = jsonObject.getJSONArray("records");
                                if (jsonArray.length() == 0) {
                                    showNoRecordsAvailable(findViewById(R.id.no_records_available));
                                }else {
                                    // Rewrite the display fields as HTML snippets for the list rows
                                    for (int i= 0; i<jsonArray.length();i++){
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // For example, service_sno "12" and serviceno "345" become
                                        // "12-345".
                                        object.put("serviceno", object.getString("service_sno")+"-"+object.getString("serviceno"));
                                        // A null or blank servicetype shows "N.A."; otherwise the
                                        // value is wrapped in a grey label and a black value.
                                        object.put("servicetype", "<font color=#888888>Service. type: </font> <font color=#000000>"+(!object.isNull("servicetype")&&!TextUtils.isEmpty(object.getString("servicetype").trim())?object.getString("servicetype"):"N.A.")+"</font>");
                                        // Only "Y", in any case, shows "Yes"; every other value
                                        // shows "No".
                                        object.put("is_closed", "<font color=#888888>Job Card Done: </font> <font color=#000000>"+(object.getString("is_closed").equalsIgnoreCase("Y")?"Yes":"No")+"</font>");
                                        // A null or blank total shows as 0 after the currency
                                        // label from resources.
                                        object.put("totalamount", "<font color=#888888>"+getString(R.string.rs_)+" </font> <font color=#000000>"+(!object.isNull("totalamount")&&!TextUtils.isEmpty(object.getString("totalamount").trim())?object.getString("totalamount"):"0")+"</font>");
                                    }
                                    hideNoRecordsAvailable(findViewById(R.id.no_records_available));
                                }

                                // If filter_record is present but is "none" or an empty array, the
                                // icon keeps its current visibility. It is hidden only when the
                                // key is absent.
                                if (jsonObject.has("filter_record")) {
                                    if (!jsonObject.getString("filter_record").equalsIgnoreCase("none")&&jsonObject.getJSONArray("filter_record").length()!=0){
                                        filterRecords = jsonObject.getJSONArray("filter_record");
                                        filterIcon.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    filterIcon.setVisibility(View.INVISIBLE);
                                }

                                // Also runs when the array is empty, so the adapter's rows are
                                // replaced by an empty list.
                                setRecyclerLayout();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(JobcardListActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {


                                Toast.makeText(JobcardListActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                // This broadcast reaches this screen's own receiver too, so it
                                // finishes while the PIN screen starts.
                                Intent i = new Intent("ACTION_SESSION_EXPIRED");
                                JobcardListActivity.this.sendBroadcast(i);
                                Intent intent = new Intent(JobcardListActivity.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is logged to Crashlytics and leaves the list as it
                            // was.
                            cancelProgressDialog();
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        cancelProgressDialog();

                        // The snackbar's action repeats the whole request with the current
                        // parameters.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getJsonData();
                            }
                        });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                //the POST parameters:

                params.put("user_id", (userId==null?"":userId));
                params.put("site_id", siteId);
                params.put("token", token=sharedPrefs.getString("token",""));
                params.put("filter_record",filterValue);
                return GeneralUtility.filterParams(params);
            }
        };

        // The tag lets onStop cancel this request. Volley does not deliver responses for cancelled
        // requests, so no callback runs after the screen stops.
        postRequest.setTag(tag);
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MyApplicationClass.getInstance().getRequestQueue().add(postRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Cancelling by tag stops any load still in flight when the screen leaves view.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    private void setRecyclerLayout() {
        jobCardListRecyclerviewAdapter.updateList(jsonArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the filter page started from onTouch. Only an OK result replaces
        // filterValue, and the reload happens in onResume.
        if(requestCode == 1){
            if (resultCode == RESULT_OK){
                filterValue = data.getStringExtra("filter");
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting on ACTION_DOWN alone keeps the later MOVE and UP events of the same touch from
        // opening the page again.
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            // filterRecords is set only from a response with a non-empty filter_record array; the
            // icon shows from the start, so until then there is no filter page to open.
            if(v.getId() == R.id.filter && filterRecords != null){
                Intent intent = new Intent(JobcardListActivity.this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filterRecords.toString());
                startActivityForResult(intent, 1);
            }
        }
        // Returning true consumes every event on the filter icon.
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The swipe spinner is cleared at once, since the progress dialog from getJsonData shows
        // the load instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the exit animation for the screen that opens after this one closes.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void itemClicked(Object o) {
        // Rows arrive as the adapter's JSONObject records, already rewritten, so the detail screen
        // receives the combined number and the HTML snippets.
        JSONObject object = (JSONObject) o;
        Intent intent = new Intent(JobcardListActivity.this, JobCardDetail.class);
        try {
            // With serviceno rewritten to "12-345", the title reads "Jobcard No.-12-345".
            intent.putExtra("title", "Jobcard No.-"+object.getString("serviceno"));
            intent.putExtra("is_closed", object.getString("is_closed"));
            intent.putExtra("servicetype", object.getString("servicetype"));
            intent.putExtra("machine_no", object.getString("machine_no"));
            intent.putExtra("jobcard_detail", object.getString("jobcard_detail"));
            intent.putExtra("totalamount", object.getString("totalamount"));
        }  catch (JSONException e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
