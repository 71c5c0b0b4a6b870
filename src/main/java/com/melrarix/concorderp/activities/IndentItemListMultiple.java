/*
 * Fetches the indent items available for a purchase order, shows them in a vertical list and lets
 * the user toggle items into a selection. Row taps reported by the adapter add or remove the
 * tapped JSONObject in selectedItems, and the Done button returns that selection to the caller as
 * JSON text under the extra "item_details" with RESULT_OK. The list is loaded once from onCreate,
 * and swipe-to-refresh only stops its spinner.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterIndentToPOMultiItem;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndentItemListMultiple extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {
    private String Userid;
    TextView noRecordsText;
    RecyclerView recyclerView;
    RecyclerviewAdapterIndentToPOMultiItem itemAdapter;
    String userId;

    LinearLayout searchLayout;
    String pageTitle;
    String apiName;
    ViewStub noticeStub;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    SearchView searchView;
    TextView doneButton;
    View addView;
    String idKey, idName;
    /**
     * Items currently ticked, kept in the order they were ticked.
     */
    ArrayList<JSONObject> selectedItems;
    HashMap<String, String> params;
    /**
     * getData appends to this list and nothing clears it; the adapter is built directly over it.
     */
    ArrayList<JSONObject> itemList;
    SwipeRefreshLayout swipeRefresh;
    final int timeoutMs = 5000;
    boolean clickable = true;
    /**
     * Tags the list request in the shared Volley queue.
     */
    String requestTag = getClass().getSimpleName();
    String mainUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent_item_list_multiple);
        selectedItems = new ArrayList<>();
        itemList = new ArrayList<>();

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        doneButton = (TextView) findViewById(R.id.done);
        addView = findViewById(R.id.add);
        noticeStub = (ViewStub) findViewById(R.id.viewstub_commonlist);
        noticeStub.setLayoutResource(R.layout.notice_text);
        noRecordsText = (TextView) findViewById(R.id.no_records_available);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        searchLayout = (LinearLayout) findViewById(R.id.search);
        searchView = (SearchView) findViewById(R.id.searchbox);
        // search_src_text is the EditText inside the appcompat SearchView, so recolouring it
        // changes the colours of the typed text and the hint.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setOnTouchListener(this);
        // Integer.MAX_VALUE lifts the SearchView's width cap so the expanded box can fill the row.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);

        // These values come from the launching intent, and clickable defaults to true when the
        // extra is absent.
        pageTitle = getIntent().getStringExtra("title");
        clickable = getIntent().getBooleanExtra("clickable", true);
        apiName = getIntent().getStringExtra("api");
        // The cast yields null when the caller put no "params" extra.
        params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        idKey = getIntent().getStringExtra("id_key");
        idName = getIntent().getStringExtra("id_name");
        userId = getSharedPreferences().getString("user_id", "");
        mainUrl = getSharedPreferences().getString("main_url", "");

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps the selection in an object under "item_details" and returns its string
                // form. Leaving through the back icon finishes without setResult, so the caller
                // then gets RESULT_CANCELED.
                JSONObject object = new JSONObject();
                try {
                    object.put("item_details", selectedItems);
                    Intent intent = new Intent();
                    intent.putExtra("item_details", object.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

       
        // The list is fetched only here, because onRefresh does not reload it.
        getData();
    }

    public void getData() {
        showProgressDialog("Please wait.. Logging data.");
        String url = mainUrl + "/app/api.php?s=indent_for_po_list";
        HashMap<String, String> hashMap = new HashMap<>();
        // Only user_id and token are sent, and ConcordNetworkRequests receives them through
        // setmParams.
        hashMap.put("user_id", userId);
        hashMap.put("token", getSharedPreferences().getString("token", ""));

        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String resCode, resMsg;
                    resCode = jsonObject.getString("res_code");
                    resMsg = jsonObject.getString("res_msg");
                    // Codes other than 1, 0 and 3 only close the progress dialog.
                    switch (resCode) {
                        case "1":
                            // data must be an array; any other type shows res_msg in a toast
                            // instead of building the list.
                            if (jsonObject.get("data") instanceof JSONArray) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    itemList.add(jsonArray.getJSONObject(i));
                                }
                                setRecyclerLayout();
                            } else
                                Toast.makeText(IndentItemListMultiple.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case "0":
                            Toast.makeText(IndentItemListMultiple.this, resMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(IndentItemListMultiple.this, resMsg, Toast.LENGTH_SHORT).show();
                            // The broadcast lets other screens listening for it close before
                            // EnterCpin starts.
                            Intent intentBroadcast = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intentBroadcast);
                            Intent intent = new Intent(IndentItemListMultiple.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                    }

                } catch (JSONException e) {
                    // Parse failures are only printed, after the dialog has already been closed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog, with no message or retry.
                cancelProgressDialog();
            }
        });
        concordNetworkRequests.setmParams(hashMap);
        concordNetworkRequests.setTag(requestTag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    private void setRecyclerLayout() {
        itemAdapter = new RecyclerviewAdapterIndentToPOMultiItem(itemList, this);
        itemAdapter.setOnItemClicked(new RecyclerviewAdapterIndentToPOMultiItem.OnItemClicked() {
            @Override
            public void onClick(JSONObject item, int position) {
                // The item's "selected" flag decides the action: true appends it and false removes
                // it. The removal matches by reference, because JSONObject does not override
                // equals.
                if (item.optBoolean("selected"))
                    selectedItems.add(item);
                else
                    selectedItems.remove(item);
            }
        });
        // Vertical list, laid out top to bottom without reversal.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemAdapter);
    }

    @Override
    public void onRefresh() {
        // Refreshing only hides the spinner; the list is not fetched again.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the SearchView handle the touch itself.
        return false;
    }
}
