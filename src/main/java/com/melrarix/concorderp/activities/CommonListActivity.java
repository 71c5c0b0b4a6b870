/*
 * Shows a flat list of rows fetched from the server and lets the user narrow it through a filter
 * screen. onResume reads the base URL and user id from shared preferences and calls setSpinner
 * with the "api" extra, so the list reloads each time the screen comes back to the front.
 * setSpinner posts the user id, the token and the current filterRecord, copies the returned rows
 * into items, and hands them to a new adapter in setRecyclerLayout. A "filter_record" array in the
 * response enables the filter icon. The result from DynamicFilterPage replaces filterRecord in
 * onActivityResult, which runs before onResume, so the reload that follows already sends the new
 * filter.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.CommonListActivityRecyclerviewAdapter;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonListActivity extends CommonBaseActivity implements View.OnTouchListener
{
    RecyclerView recyclerView;
    TextView toolbarText, foundText;
    /**
     * baseUrl and userId are refreshed from preferences in every onResume.
     */
    String baseUrl = "", userId;
    ArrayList<JSONObject> items;
    Toolbar toolbar;
    ImageView filterIcon;
    CommonListActivityRecyclerviewAdapter adapter;
    TextView titleText;
    String logTag = getClass().getSimpleName();
    String token;
    SharedPreferences preferences;
    /**
     * Sent as the filter_record parameter; it holds "none" until DynamicFilterPage returns a
     * "filter" extra.
     */
    String filterRecord = "none";
    /**
     * Taken from the "pattern" extra and passed to the adapter as it is.
     */
    String pattern = null;
    /**
     * Filter definition from the last response whose filter_record was not "none"; it is handed to
     * DynamicFilterPage as text.
     */
    JSONArray filterControl;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate is not called directly here; the saved state and layout go to the base
        // class's initWithLayout instead, and the MissingSuperCall lint warning is suppressed.
        super.initWithLayout(savedInstanceState, R.layout.activity_common_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        toolbarText = (TextView) findViewById(R.id.toolbarText);
        titleText = (TextView) findViewById(R.id.title);
        foundText = (TextView) findViewById(R.id.found);
        filterIcon = (ImageView) findViewById(R.id.filter);
        if (getIntent() != null)
        {
            pattern = getIntent().getStringExtra("pattern");
            titleText.setText(getIntent().getStringExtra("title"));
            System.out.println("Pattern No. " + pattern);
        }


        filterIcon.setOnTouchListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        preferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        // Runs on first start and on every return to the screen, including from DynamicFilterPage
        // and after onStop has cancelled a load.
        setSpinner(getIntent().getStringExtra("api"));

    }

    // Fetch Data from the server
    public void setSpinner(String url)
    {
        // items is replaced before the request, so rows from an earlier load never mix with the
        // new ones.
        showProgressDialog("Please wait...Loading data");
        items = new ArrayList<>();
        // main_url, a slash and the given path, so main_url "X" with api "Y" gives "X/Y".
        String REQUEST_URL = baseUrl + "/" + url;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                try
                {
                    cancelProgressDialog();

                    JSONObject jsonObject = new JSONObject(s);

                    String status = jsonObject.getString("res_code");
                    String message = jsonObject.getString("res_msg");

                    if (status.equals("1"))
                    {
                        // Here "data" wins over "records" when both exist. With neither, array
                        // stays null and nothing below runs, so the previous adapter and foundText
                        // are left as they were.
                        JSONArray array = null;
                        if(jsonObject.has("data")) {
                            array = jsonObject.getJSONArray("data");
                        } else if(jsonObject.has("records")) {
                            array=jsonObject.getJSONArray("records");
                        }
                        
                        

                        if (array != null)
                        {
                            System.out.println("Length of Array " + array.length());
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject mObject = array.getJSONObject(i);
                                items.add(mObject);
                            }
                            // foundText appears only for an explicit empty array.
                            if (array.length() == 0)
                            {
                                foundText.setVisibility(View.VISIBLE);
                            } else
                            {
                                foundText.setVisibility(View.GONE);

                            }

                            // The key's presence alone shows the filter icon; its value is parsed
                            // as an array unless it is the text "none", in any case.
                            if (jsonObject.has("filter_record"))
                            {
                                filterIcon.setVisibility(View.VISIBLE);
                               if(!jsonObject.getString("filter_record").equalsIgnoreCase("none"))
                                filterControl = jsonObject.getJSONArray("filter_record");
                            }
                            setRecyclerLayout();

                        }

                    } else if (status.equals("0"))
                    {
                        Toast.makeText(CommonListActivity.this, message, Toast.LENGTH_SHORT).show();

                    } else if (status.equals("3"))
                    {
                        Toast.makeText(CommonListActivity.this, message, Toast.LENGTH_SHORT).show();
                        sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                        startActivity(new Intent(CommonListActivity.this, EnterCpin.class));

                    }
                } catch (JSONException e)
                {
                    sendJsonErrorToServer(logTag, s, e.toString());
                    cancelProgressDialog();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                cancelProgressDialog();
                // A network failure only closes the dialog and sends a report; the list on screen
                // keeps its previous adapter.
                sendErrorReportToServer(logTag, volleyError.toString());

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls getParams when it builds the body, so the token is read from
                // preferences at send time, and filterRecord is whatever value it holds at that
                // moment.
                HashMap<String, String> parameters = new HashMap<>();

                parameters.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                parameters.put("token", token);
                parameters.put("filter_record",filterRecord);
                return GeneralUtility.filterParams(parameters);
            }
        };
        //Setting log tag
        stringRequest.setTag(logTag);
        //Setting timeout for this request
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // The retry policy above allows one retry, and with a backoff multiplier of 1.0 the
        // timeout doubles: 30000 ms for the first attempt and 60000 ms for the retry.
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }


    // Volley Stop Request cancel all requests
    @Override
    protected void onStop()
    {
        super.onStop();
        // A cancelled load is requested again by onResume when the screen returns.
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
        {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);

        }

    }

    /**
     * Creates a fresh adapter around the current items on every successful load, rather than
     * refreshing the old one.
     */
    private void setRecyclerLayout()
    {

        adapter = new CommonListActivityRecyclerviewAdapter(CommonListActivity.this, items, pattern);
        recyclerView.setAdapter(adapter); // Setting Up RecyclerView Adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }


    /**
     * Opens DynamicFilterPage on ACTION_DOWN over the filter icon once a filter definition exists,
     * using request code 1. It returns true, so every touch on the icon counts as handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // filterControl stays null when the server sends "none"
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.filter && filterControl != null)
        {
            Intent intent = new Intent(CommonListActivity.this,DynamicFilterPage.class);
            intent.putExtra("filter_control",filterControl.toString());
            startActivityForResult(intent,1);

        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled filter screen leaves filterRecord unchanged; in either case onResume reloads
        // the list afterwards.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                filterRecord = data.getStringExtra("filter");
            }
        }

    }
}
