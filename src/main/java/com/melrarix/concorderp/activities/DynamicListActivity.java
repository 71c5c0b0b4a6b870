/*
 * Shows a list whose rows and title come from the server. On each resume it rereads the base URL,
 * user id and token, then posts to the path stored under "dynamic_pag_url" and turns each returned
 * JSON object into a row with one labelled line per key. A response may also carry filter options,
 * which make the filter icon visible. Typing in the search box narrows the loaded records by their
 * "account_head_name" value and rebuilds the list with the same row builder. An
 * "ACTION_SESSION_EXPIRED" broadcast closes the screen, and requests tagged with the class name
 * are cancelled when it stops.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    LinearLayout rootLayout;
    RecyclerView recyclerView;
    String mainUrl = "", userId, token;
    RequestQueue requestQueue;
    SharedPreferences sharedPrefs;
    /**
     * Records from the latest load. The search filters this list on the device and never asks the
     * server again.
     */
    ArrayList<JSONObject> records;
    CommonRecyclerViewAdapter<JSONObject> adapter;
    RelativeLayout relativeLayout;
    ImageView filterIcon;
    TextView titleView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only when the response has "filter_record" and its value is not "none".
     */
    JSONArray filterRecords;
    /**
     * Sent as "filter_record" with every request. It starts as "none" and is replaced by the
     * "filter" extra of an OK result for request code 1.
     */
    String filterValue = "none";
    private Paint paint = new Paint();
    /**
     * Used as the Volley request tag, so onStop cancels only this screen's requests.
     */
    String logTag = getClass().getSimpleName();
    SearchView searchView;
    ArrayList<String> stringList;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    int retryLimit = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_device);
        // Any sender of this action closes the screen, including this screen itself when the
        // server answers with code 3.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        this.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);
        relativeLayout = findViewById(R.id.relative_layout);
        rootLayout = findViewById(R.id.rootLayout);
        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        filterIcon = findViewById(R.id.filter);
        filterIcon.setOnTouchListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);

        titleView = findViewById(R.id.title);
        searchView = findViewById(R.id.searchbox);

        //change search text colour
        EditText textView = searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        textView.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Without this the SearchView keeps its default maximum width instead of filling the bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are reread and the list reloaded on every resume, so coming back from another
        // screen fetches fresh data.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        stringList = new ArrayList<>();
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = ((MyApplicationClass) getApplication()).getToken();
        records = new ArrayList<>();
        getJsonData();
    }

    public void getJsonData() {
        showProgressDialog("Please wait...Loading data");
        String appendUrl = sharedPrefs.getString("dynamic_pag_url", "");
        // A "main_url" of "base" and a "dynamic_pag_url" of "list" give "base/list".
        String url = mainUrl + "/" + appendUrl;
        // The list is cleared before each request, so a retry from the error snackbar does not add
        // the same rows twice.
        records = new ArrayList<>();
        // Creating volley request obj
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject myJsonObject = new JSONObject(response);
                    // Code "1" carries data, "0" shows the server message, and "3" ends the
                    // session. The title is read before the check, so a response with no "title"
                    // goes straight to the catch block and no branch runs.
                    String responseCode = myJsonObject.getString("res_code");
                    String responseMessage = myJsonObject.getString("res_msg");
                    titleView.setText(myJsonObject.getString("title"));
                    if (responseCode.equals("1")) {
                        JSONArray myJsonArray = myJsonObject.getJSONArray("data");
                        for (int i = 0; i < myJsonArray.length(); i++) {
                            records.add(myJsonArray.getJSONObject(i));
                        }
                        // The icon is shown whenever the key exists, even when it is "none". Only
                        // a non-"none" value is read as an array.
                        if (myJsonObject.has("filter_record")) {
                            filterIcon.setVisibility(View.VISIBLE);
                            if (!myJsonObject.getString("filter_record").equalsIgnoreCase("none"))
                                filterRecords = myJsonObject.getJSONArray("filter_record");
                        }
                        // The adapter is rebuilt here only on success. Codes "0" and "3" leave the
                        // list that was already on screen.
                        setRecyclerLayout(records);
                    } else if (responseCode.equals("0")) {
                        Toast.makeText(DynamicListActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                    } else if (responseCode.equals("3")) {
                        Toast.makeText(DynamicListActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                        // This broadcast also reaches this screen's own receiver, so the screen
                        // finishes while the PIN entry screen opens.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        DynamicListActivity.this.sendBroadcast(intent);
                        Intent session = new Intent(DynamicListActivity.this, EnterCpin.class);
                        startActivity(session);
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    // The toast shows both the parse error and the raw response text.
                    Toast.makeText(DynamicListActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry goes back through getJsonData, which clears the records and
                        // shows the progress dialog again.
                        getJsonData();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                // The token is read from preferences at send time and replaces the one taken from
                // the application object in onResume.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }

        };
        // Adding request to request queue
        request.setTag(logTag);
        // The first attempt gets a 30000 ms timeout. Volley adds the timeout times the 1.0
        // multiplier, so the single retry gets 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A load still in flight when the screen stops is cancelled and does not deliver its
        // result afterwards.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
    }

    private void setRecyclerLayout(ArrayList<JSONObject> rows) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // A new adapter is built on each load and each search, bound to the loaded records or the
        // search result.
        adapter = new CommonRecyclerViewAdapter<JSONObject>(this, rows, R.layout.dynamic_row_layout) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, JSONObject object) {
                LinearLayout rowLayout;
                try {
                    rowLayout = (LinearLayout) holder.getView(R.id.rootLayout);
                    // Key i fills child i of the row layout, so the layout needs a TextView for
                    // each key. For example, {"a":"x","b":"y"} gives "a: x" and "b: y", with each
                    // label in grey and each value in dark grey.
                    for (int i = 0; i < object.names().length(); i++) {
                        TextView tv = ((TextView) rowLayout.getChildAt(i));
                        tv.setVisibility(View.VISIBLE);
                        CharSequence modifiedString = Html.fromHtml("<font color=#888888>" + object.names().getString(i) +
                                ":</font> <font color=#444444>" + object.getString(object.names().getString(i)) + "</font>");
                        tv.setText(modifiedString);
                    }
                    TextDrawable drawable;
                    // The icon letter is the first character of the first key's value; an empty
                    // value gives no letter.
                    String first = object.getString(object.names().getString(0));
                    String letter = first.isEmpty() ? "" : String.valueOf(first.charAt(0));
                    // A new random color is picked on every bind, so a row's icon color can change
                    // when the row is bound again.
                    int color = ColorGenerator.DEFAULT.getRandomColor();
                    drawable = TextDrawable.builder().buildRound(letter, color);
                    ((ImageView) holder.getView(R.id.left_icon)).setImageDrawable(drawable);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        return true;
    }


    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers this result before onResume, so the reload that follows already sends
        // the new filter value.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            filterValue = data.getStringExtra("filter");
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView. Filtering happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The match is a case-insensitive substring test, so "cash" matches "Petty Cash". Empty
        // text matches every record and brings back the full list.
        ArrayList<JSONObject> searchRecords = new ArrayList<>();
        for (JSONObject record : records) {
            try {
                if (((record.getString("account_head_name")).toLowerCase().contains(newText.toLowerCase()))) {
                    searchRecords.add(record);

                }
            } catch (JSONException e) {
                // A record without "account_head_name" is reported and left out of the results.
                sendJsonErrorToServer(logTag, record.toString(), e.toString());
                e.printStackTrace();
            }
        }
        setRecyclerLayout(searchRecords);
        return true;
    }
}
