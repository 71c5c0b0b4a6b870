/*
 * Lists the employees of one attendance report, such as present or absent staff, and lets the user
 * search them and open a photo full screen. onCreate builds the request URL from the stored
 * main_url and the "api" intent extra, picks the title from that URL, sets up search and starts
 * the load. getListData posts the credentials, and parseResponse hands the rows to
 * FormatDataAsyncTask, which adds display-ready in and out times off the main thread. Only after
 * that does jsonArray hold the list that search filters and the adapter shows.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterAbsentPresent;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsentPresentListActivity extends CommonBaseActivity implements RecyclerviewAdapterAbsentPresent.ImageClickListener{
    private static final String requestTag = "AbsentPresentListActivity";

    RecyclerviewAdapterAbsentPresent adapter;
    RecyclerView recyclerView;
    /**
     * Holds the formatted list from the last load. It is null before that load arrives and while a
     * reload is pending.
     */
    private JSONArray jsonArray;
    private SearchView searchbox;
    String listUrl;
    TextView titleView;


    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public String main_url, user_id, token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absent_present_list);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        recyclerView = findViewById(R.id.recyclerView);
        titleView = findViewById(R.id.title_name);
        // The activity is passed both as the context and as the ImageClickListener, so photo taps
        // arrive at onImageClicked.
        adapter = new RecyclerviewAdapterAbsentPresent(AbsentPresentListActivity.this, main_url, AbsentPresentListActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The "api" extra is a path appended after main_url, and the title checks below depend on
        // it ending in present or absent.
        listUrl=main_url+"/"+getIntent().getStringExtra("api");

        // The report names are not substrings of one another. For example, an api of
        // total_muster_attend_emp/present fails the first two checks and sets the third title. If
        // nothing matches, the layout's own title stays.
        if (listUrl.endsWith("absent") && listUrl.contains("total_attend_emp")) {
            titleView.setText("Absent Employees List");
        } else if (listUrl.endsWith("present") && listUrl.contains("total_attend_emp")) {
            titleView.setText("Present Employees List");
        } else if (listUrl.endsWith("present") && listUrl.contains("total_muster_attend_emp")) {
            titleView.setText("Present Muster Employees List");
        } else if (listUrl.endsWith("absent") && listUrl.contains("total_muster_attend_emp")) {
            titleView.setText("Absent Muster Employees List");
        } else if (listUrl.endsWith("present") && listUrl.contains("total_yesterday_attend_emp")) {
            titleView.setText("Yesterday Total Present Employee List");
        } else if (listUrl.endsWith("absent") && listUrl.contains("total_yesterday_attend_emp")) {
            titleView.setText("Yesterday Total Absent Employee List");
        }

        initSearch();
        getListData();

    }


    private void initSearch() {
        searchbox = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchbox.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Expanding on finger-up opens the search field from a tap anywhere on the view,
                // and returning true consumes every touch event on it.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    searchbox.onActionViewExpanded();
                return true;
            }
        });

        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setIconifiedByDefault(true);

        // Filter the loaded list by employee name or code as the query changes
        RxSearchView.queryTextChanges(searchbox)
                .debounce(400, TimeUnit.MILLISECONDS)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {

                    // The 400 ms debounce emits only after typing pauses, on a background
                    // scheduler, which is why observeOn moves the result to the main thread before
                    // the adapter is touched. Queries typed before the data arrives are ignored
                    // because jsonArray is still null.
                    @Override

                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        if(jsonArray!=null){
                            if(charSequence.length()==0){
                                // An empty query, including clearing the box, restores the full
                                // loaded list.
                                adapter.updateList(jsonArray);
                            }
                            else {
                                // Filtering always scans the full jsonArray, not the last filtered
                                // result, so deleting characters widens the match again. For
                                // example, the query "e1" keeps a row with code E12 because "e12"
                                // contains "e1".
                                JSONArray filteredJsonArray = new JSONArray();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Names, codes and the query are lowercased before matching.
                                    // A row matches if either field contains it.
                                    boolean contains = jsonObject.getString("employee_name").toLowerCase().contains(charSequence.toString().toLowerCase()) |
                                            jsonObject.getString("employee_code").toLowerCase().contains(charSequence.toString().toLowerCase());
                                    if (contains) {
                                        filteredJsonArray.put(jsonObject);
                                    }
                                }
                                adapter.updateList(filteredJsonArray);

                            }
                        }
                    }
                });
    }

    private void getListData() {
        showProgressDialog("");

        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("user_id", user_id);
        ConcordNetworkRequests request = new ConcordNetworkRequests(
                Request.Method.POST, listUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog closes before parsing, so a malformed response only logs a
                        // stack trace and leaves the current list untouched.
                        cancelProgressDialog();
                        try {
                            JSONObject res = new JSONObject(response);
                            parseResponse(res);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's retry action calls getListData again, which shows a fresh
                // progress dialog and resends the same request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListData();
                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        request.setmParams(param);
        request.setTag(requestTag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    private void parseResponse(JSONObject response) {
        // Cleared first so the search box ignores queries until the newly formatted rows are in
        // place.
        jsonArray = null;
        try {
            String res_code = response.getString("res_code");

            String res_msg = response.getString("res_msg");
            if (res_code.equals("1")) {

                JSONArray rows = null;
                // Rows come from "data" when it is present and not JSON null, otherwise from
                // "records". If neither exists, the adapter keeps its current rows and search
                // stays off.
                if (response.has("data") && !response.isNull("data")) {
                    rows = response.getJSONArray("data");
                } else if (response.has("records")) {
                    rows = response.getJSONArray("records");
                }

                // Time formatting runs off the main thread. The adapter and the searchable list
                // are updated only in onPostExecute.
                if (rows != null) {
                    new FormatDataAsyncTask().execute(new JSONArray[]{rows});
                }

            } else if (res_code.equals("0")) {

                Toast.makeText(AbsentPresentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();

            } else if (res_code.equals("3")) {

                Toast.makeText(AbsentPresentListActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                // res_code 3 is handled as an expired session: besides the toast, a global
                // broadcast is sent and EnterCpin is started on top of this activity. Any code
                // other than 0, 1 or 3 gets no feedback at all.
                Intent sessionExpired = new Intent("ACTION_SESSION_EXPIRED");
                sendBroadcast(sessionExpired);
                startActivity(new Intent(AbsentPresentListActivity.this, EnterCpin.class));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs formatTimes on a background thread and delivers the rows to showResult on the main
     * thread, so jsonArray and the adapter are changed only from the UI thread.
     */
    class FormatDataAsyncTask extends AsyncTask<JSONArray, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(JSONArray... lists) {
            return formatTimes(lists);
        }

        @Override
        protected void onPostExecute(JSONArray s) {
            showResult(s);
        }

        protected JSONArray formatTimes(JSONArray... lists) {
            // Only the first array passed in is processed. Its JSONObjects are changed in place,
            // so the array returned is the same one that was passed in.
            for (int i = 0; i < lists[0].length(); i++) {
                try {
                    JSONObject jsonObject = lists[0].getJSONObject(i);

                    if (!jsonObject.isNull("in_time")) {
                        // The server time is parsed as yyyy-MM-dd HH:mm:ss and reprinted as hh:mm
                        // a. A value whose time part is 14:05:00 becomes "02:05 PM" in an English
                        // locale, wrapped in HTML font and strong tags.
                        jsonObject.put("intime", "<font color=#444444>In Time: </font> <font color=#4cae50><strong>" + timeFormat.format(dateTimeFormat.parse(jsonObject.getString("in_time"))) + "</strong></font>");
                    } else {
                        jsonObject.put("intime", "<font color=#444444>In Time: </font> <font color=#4cae50><strong>N.A.</strong></font>");
                    }
                    if (!jsonObject.isNull("out_time")) {
                        jsonObject.put("outtime", "<font color=#444444>Out Time: </font> <font color=#EC0047><strong>" + timeFormat.format(dateTimeFormat.parse(jsonObject.getString("out_time"))) + "</strong></font>");
                    } else {
                        jsonObject.put("outtime", "<font color=#444444>Out Time: </font> <font color=#EC0047><strong>N.A.</strong></font>");
                    }
                    if (jsonObject.isNull("out_time")) {
                        // Rows without an out_time get an empty thumbnailout, even when the server
                        // left the key out.
                        jsonObject.put("thumbnailout", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    // A failure ends work on that row only. If in_time fails to parse, that row
                    // also gets no outtime or thumbnailout, while later rows are still formatted.
                    e.printStackTrace();
                }
            }
            return lists[0];
        }

        protected void showResult(JSONArray result) {
            super.onPostExecute(result);
            // The formatted list becomes the search source before the adapter shows it, so search
            // and display use the same rows.
            jsonArray = result;
            if (adapter != null) {
                adapter.updateList(result);
            }
        }
    }

    @Override
    public void onImageClicked(String url, String full_url,CircleImageView circleImageView) {
        // The full-size image URL and the thumbnail's transition name are passed on so the popup
        // can animate the photo out of this row's CircleImageView.
        Intent intent = new Intent(AbsentPresentListActivity.this, PopupFullImageSharedElementTransition.class);
        intent.putExtra("shared_transition_name",ViewCompat.getTransitionName(circleImageView));
        intent.putExtra("image_url", full_url);
        startActivity( intent,ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                new Pair<View, String>(circleImageView, ViewCompat.getTransitionName(circleImageView)),
                new Pair<View, String>(circleImageView, ViewCompat.getTransitionName(circleImageView)))
                .toBundle() );
    }
}
