/*
 * Loads the signed-in user's visitor list from the server and shows it in a searchable,
 * pull-to-refresh list. onCreate calls findViews, which reads the stored server URL, user id and
 * token, wires the views and starts the first load through checkVisitorEntry. A successful reply
 * stores the full array in records and builds a fresh adapter in setRecyclerView.
 * onQueryTextChange then filters records into a new array on every keystroke and hands it to the
 * adapter, leaving records itself untouched. Swipe-to-refresh and the error snackbar's retry both
 * rerun the same request.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterVisitorList;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorList extends CommonBaseActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    private String main_url;
    private String user_id, token, visitor_id;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout searchLayout;
    RecyclerviewAdapterVisitorList adapter;
    /**
     * Unfiltered array from the last reply; search results are built from it and only passed to
     * the adapter, never stored back here.
     */
    JSONArray records;
    /**
     * Rebuilt on every request, so it always holds the fields of the most recent call.
     */
    HashMap<String, String> params;
    /**
     * Used both as the Volley request tag and as the source label in error reports.
     */
    final String tag = VisitorList.class.getSimpleName();
    SearchView searchView;
    TextView foundText;

    private Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_list);
        findViews();
    }

    private void findViews() {

        // Each value falls back to an empty string when absent; with an empty main_url the request
        // URL is just the path.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        foundText = findViewById(R.id.found);
        swipeRefreshLayout.setOnRefreshListener(this);

        searchLayout = findViewById(R.id.linear_search);
        searchView = findViewById(R.id.searchbox);
        // The appcompat SearchView does not expose its text field, so it is found through the
        // library's own id to recolour the typed text and hint.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Without this the SearchView caps its own width; Integer.MAX_VALUE lets it fill the row.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        // Any tap that lifts on the search view expands it; returning true consumes every touch
        // event on the view itself.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });

        checkVisitorEntry();

    }

    /**
     * Posts user_id, token and list=visitor to the visitor_list endpoint and switches the screen
     * on the reply's res_code; every reply path closes the progress dialog opened here.
     */
    private void checkVisitorEntry() {
        params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", token);
        params.put("list", "visitor");

        String url = main_url + "/app/api.php?s=visitor_list";
        showProgressDialog(getString(R.string.please_wait));

        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();
                try {
                    JSONObject jsonObjectResponse = new JSONObject(response);
                    System.out.println("response printaaa " + jsonObjectResponse);

                    // getString throws if either key is missing, which sends the reply to the JSON
                    // error path below.
                    String res_code = jsonObjectResponse.getString("res_code");
                    String res_msg = jsonObjectResponse.getString("res_msg");

                    if (res_code.equals("1")) {
                        records = jsonObjectResponse.getJSONArray("records");
                        foundText.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                        setRecyclerView();

                    } else if (res_code.equals("0")) {
                        // Empty result: records becomes an empty array so later searches loop zero
                        // times, the adapter is dropped, the "found" message shows and the search
                        // bar hides.
                        records = new JSONArray();
                        adapter = null;
                        recyclerView.setAdapter(null);
                        foundText.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);

                    } else if (res_code.equals("3")) {
                        // Code 3 means the session ended: other listeners get
                        // ACTION_SESSION_EXPIRED and the user is sent to EnterCpin. Codes other
                        // than 0, 1 and 3 only close the dialog.
                        Toast.makeText(VisitorList.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcastIntent);
                        Intent intent = new Intent(VisitorList.this, EnterCpin.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    cancelProgressDialog();
                    // The raw reply goes with the parse error so the report shows what could not
                    // be read.
                    sendJsonErrorToServer(tag, response, e.toString());
                    Toast.makeText(VisitorList.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry action reruns the whole request with fresh parameters.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkVisitorEntry();
                    }
                });
                sendErrorReportToServer(tag, error.toString());
                cancelProgressDialog();
            }
        });

        // Volley can cancel every queued request that carries this tag.
        request.setTag(tag);
        request.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Builds a new adapter over the full records array on each successful load, so any filter
     * shown before a refresh is replaced by the whole list.
     */
    public void setRecyclerView() {
        adapter = new RecyclerviewAdapterVisitorList(this, records);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        checkVisitorEntry();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        JSONArray temp = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            try {
                // The try sits inside the loop, so a row that lacks any of the three keys is
                // skipped and the rest are still checked.
                JSONObject object = records.getJSONObject(i);

                boolean fname = object.getString("fname").toLowerCase().contains(newText.toLowerCase());
                boolean name = object.getString("contact_name").toLowerCase().contains(newText.toLowerCase());
                boolean mob = object.getString("tel_mob").toLowerCase().contains(newText.toLowerCase());

                if (fname | name | mob ) {
                    temp.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is null before the first successful load and after an empty reply; the
        // filtered result is then discarded.
        if (adapter != null) {
            adapter.updateList(temp);
        }
        return true;
    }
}
