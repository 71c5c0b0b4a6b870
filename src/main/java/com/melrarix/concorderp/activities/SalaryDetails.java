/*
 * Loads salary records for the user id kept in preferences and shows them in a vertical list. It
 * also adds a month name to each record that has a salary date. onResume rereads the base URL and
 * user id, then calls getJsonData, which posts the user id and token and hands the parsed records
 * to setRecyclerLayout. The same load runs again on swipe-to-refresh and from the retry action of
 * the network error snackbar. A session-expired reply broadcasts ACTION_SESSION_EXPIRED, which
 * this activity's own receiver answers by finishing, and then opens EnterCpin. Requests carry the
 * class name as their tag so that onStop can cancel them.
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
import android.widget.LinearLayout;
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
import com.melrarix.concorderp.adapters.RecyclerviewAdapterSalaryDetailsActivity;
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

public class SalaryDetails extends CommonBaseActivity  implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Records from the latest load. getJsonData replaces this with a new list before each request,
     * and the adapter is built from it.
     */
    ArrayList<JSONObject> salaryList;
    RequestQueue requestQueue;

    /**
     * Base server address read from preferences, in onCreate and again in each onResume.
     */
    String mainUrl = "";
    String userId;
    /**
     * Token last read in getParams; onSaveInstanceState stores it along with the user id.
     */
    String token;

    LinearLayout searchLayout;
    SearchView searchView;
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared parser for sal_date values. Text that does not fit this pattern makes parse throw
     * ParseException, which ends the whole response loop.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
    SharedPreferences sharedPreferences;
    /**
     * Serves both as the Volley request tag that onStop cancels and as the screen label sent with
     * JSON error reports.
     */
    String activityName = getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_details);

        // Any broadcast with this action closes the activity, including the one this screen sends
        // itself on res_code 3.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Also read in onResume, which runs after onCreate, so the request always uses the values
        // read there.
        mainUrl = getSharedPreferences().getString("main_url","");
        userId = getSharedPreferences().getString("user_id","");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon = (ImageView) findViewById(R.id.filter);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        filterIcon.setOnTouchListener(this);
        searchLayout = (LinearLayout)findViewById(R.id.search);
        searchView = (SearchView) findViewById(R.id.searchbox);
        // Reaches the SearchView's inner text field by its appcompat id so the typed text and the
        // hint can be recolored.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Touches on the search view go to onTouch, which only acts on the filter icon but returns
        // true for every event.
        searchView.setOnTouchListener(this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
            // Reread on every resume, so any value changed elsewhere in preferences is used by the
            // next load.
            sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
            mainUrl = getSharedPreferences().getString("main_url", "");
            userId = getSharedPreferences().getString("user_id", "");
            // Reloads each time the screen returns to the foreground, not just on first creation.
            getJsonData();
    }

    public void getJsonData(){
        // onResponse cancels this dialog at its start, whatever the res_code.
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = mainUrl + "/app/api.php?s=hrm_salary_list" ;
        // A fresh list means records from an earlier load are dropped rather than duplicated.
        salaryList = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                GeneralUtility.log(res + " Memo");
                cancelProgressDialog();
                System.out.println("response print payment req"+res);
                try {
                    JSONObject response = new JSONObject(res);
                    String res_code = response.getString("res_code");
                    String res_msg = response.getString("res_msg");
                    // res_code 1 is success, 0 shows the server message and 3 means the session
                    // expired. Any other code changes nothing beyond closing the dialog.
                    if (res_code.equals("1")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // An empty data array shows the no-records view. A non-empty array hides
                        // it again after an earlier empty load.
                        if (jsonArray.length()==0)
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Records without a usable sal_date are still listed; they just get no
                            // monthName key.
                            if(jsonObject.has("sal_date") && !jsonObject.isNull("sal_date") && !TextUtils.isEmpty(jsonObject.getString("sal_date"))){
                                    Date date = dateFormat.parse(jsonObject.getString("sal_date"));
                                Calendar c = Calendar.getInstance();
                                c.setTime(date);
                                // MMMM gives the full month name in the default locale. For
                                // example, a sal_date whose month field is 04 yields April under
                                // an English locale.
                                SimpleDateFormat   monthFormat = new SimpleDateFormat("MMMM");
                                String monthName = monthFormat.format(c.getTime());
                                // Adds monthName to the same JSONObject that goes into salaryList,
                                // so the record handed to the adapter carries it.
                                jsonObject.put("monthName", monthName);
                                }
                            salaryList.add(jsonObject);
                        }
                        // Reached only after every item has been handled; a JSONException or
                        // ParseException on any item skips it.
                        setRecyclerLayout();
                    }
                    else if (res_code.equals("0")){
                        Toast.makeText(SalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                    }
                    else if (res_code.equals("3")){
                        Toast.makeText(SalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                        // The broadcast reaches this activity's own receiver, so the activity
                        // finishes as EnterCpin starts.
                        Intent localIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(localIntent);
                        Intent intent = new Intent(getApplicationContext(), EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // Reports the raw reply and the error under the screen name, then shows both
                    // in a toast.
                    sendJsonErrorToServer(activityName, res, e.toString());
                    GeneralUtility.log(e.toString());
                    Toast.makeText(SalaryDetails.this, e.toString()+" "+ res, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                catch (ParseException e)
                {
                    // A date that doesn't match dateFormat ends the loop here, so no list is set
                    // for this response.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action repeats the whole load, including a new progress dialog.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId==null?"":userId);
                // Volley calls getParams when it builds the request body. The token is therefore
                // read at send time, and it is also kept in the field for onSaveInstanceState.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        strReq.setTag(activityName);
        // The timeout is 30000 ms with one retry. Volley grows the timeout by itself times the 1.0
        // multiplier, so the retry waits 60000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(strReq);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only requests tagged with this class name, so loads from other screens on the
        // shared queue continue.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityName);
        }

    }
    private void setRecyclerLayout() {
        // A new adapter is built on every load from the current salaryList.
        RecyclerviewAdapterSalaryDetailsActivity recyclerviewAdapter = new RecyclerviewAdapterSalaryDetailsActivity(this,salaryList);
        recyclerView.setAdapter(recyclerviewAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Acts only on the press. Returning true marks every touch on the filter icon and the
        // search view as handled.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.filter:

                    Intent in = new Intent(SalaryDetails.this, AmountDebitCredit.class);
                    startActivity(in);
                    break;
                default:
                    break;
            }
        }
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is turned off at once; the progress dialog shown by getJsonData shows
        // the load instead.
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putString("userid", userId);
        outState.putString("token", token);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Puts the saved token and user id back into the application object when the activity is
        // recreated from saved state.
        super.onRestoreInstanceState(savedInstanceState);
        ((MyApplicationClass) getApplication()).setToken(savedInstanceState.getString("token"));
        ((MyApplicationClass) getApplication()).setUser_id(savedInstanceState.getString("userid"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so that the slide animation applies to this screen's
        // exit.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
