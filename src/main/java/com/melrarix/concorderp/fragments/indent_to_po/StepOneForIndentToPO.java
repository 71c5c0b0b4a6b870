/*
 * Loads the indent lines that can be turned into purchase order lines and lets the user pick them
 * for the host IndentToPoEntry activity. onContentReady wires up the views and calls getData,
 * which posts to the indent_for_po_list endpoint. A successful reply fills itemList, and
 * setRecyclerLayout binds that list to a new adapter. Each tap on a row comes back through
 * onClick, which converts the row into a PO line object. That object is then added to, or removed
 * from, the host's item_details list, which ThirdFragmentIndentToPO also reads and changes.
 */
package com.melrarix.concorderp.fragments.indent_to_po;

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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.IndentToPoEntry;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterIndentToPOMultiItem;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepOneForIndentToPO extends BaseCommonFragment implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, RecyclerviewAdapterIndentToPOMultiItem.OnItemClicked {
    JSONObject payload;
    SearchView searchView;
    LinearLayout searchContainer;
    ProgressBar progressBar;
    /**
     * Indent rows from the server; each successful getData reply appends its rows to this list.
     */
    ArrayList<JSONObject> itemList;
    SwipeRefreshLayout swipeRefresh;
    ViewStub viewStub;
    RecyclerviewAdapterIndentToPOMultiItem adapter;
    String userId;
    String token;
    String tag = getClass().getSimpleName();
    String mainUrl = "";
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    JSONObject grnInfo;
    int position = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.indent_to_po_first_step;
    }

    public void goForward() {
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // Arguments are read without a null check, so this fragment must be created with an
        // arguments Bundle.
        Bundle bundle = getArguments();
        // The cast requires the host activity to be an IndentToPoEntry.
        grnInfo=((IndentToPoEntry) getActivity()).getGrninfo();
        userId = bundle.getString("user_id");
        token = bundle.getString("token");
        mainUrl = bundle.getString("main_url");
        itemList = new ArrayList<>();
        swipeRefresh = rootView.findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        viewStub = rootView.findViewById(R.id.viewstub_commonlist);
        // The stub is given the notice_text layout but is not inflated here.
        viewStub.setLayoutResource(R.layout.notice_text);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        searchContainer = rootView.findViewById(R.id.search);
        searchView = rootView.findViewById(R.id.searchbox);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchView.setOnTouchListener(StepOneForIndentToPO.this);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);

        // These shared-preference values overwrite the user_id and main_url taken from the
        // arguments, so getData uses the stored ones; a missing key gives an empty string.
        userId = getSharedPreferences().getString("user_id","");
        mainUrl = getSharedPreferences().getString("main_url","");
        payload = new JSONObject();
        getData();

    }

    public void getData() {
        showProgressDialog();
        // The request posts user_id and a token read from shared preferences at call time, not the
        // token field read from the arguments.
        String url = mainUrl + "/app/api.php?s=indent_for_po_list";
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", getSharedPreferences().getString("token",""));

        ConcordNetworkRequests networkRequest = new ConcordNetworkRequests(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress dialog is dismissed before parsing, so it closes even
                            // when the reply is not valid JSON.
                            cancelProgressDialog();
                            JSONObject jObject = new JSONObject(response);
                            String res_code = jObject.getString("res_code");
                            String res_msg = jObject.getString("res_msg");

                            // res_code 0 shows the server message, 1 carries the data and 3 means
                            // the session expired; any other code is silently ignored.
                            switch (res_code) {
                                case "0":
                                    Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();

                                    break;
                                case "1":
                                    // When data is an array, its objects are appended to itemList
                                    // and a new adapter is built. This happens even for an empty
                                    // array, which only adds a No Data Found toast. A non-array
                                    // data value shows res_msg instead.
                                    if (jObject.get("data") instanceof JSONArray) {
                                        JSONArray data = jObject.getJSONArray("data");
                                        JSONObject sObj;
                                        if (data.length() > 0) {
                                            for (int j = 0; j < data.length(); j++) {
                                                sObj = data.getJSONObject(j);
                                                itemList.add(sObj);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "No Data Found", Toast.LENGTH_SHORT).show();
                                        }
                                        setRecyclerLayout();
                                    } else {
                                        Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case "3":
                                    Toast.makeText(mContext, res_msg, Toast.LENGTH_SHORT).show();
                                    // Session expiry is broadcast with the ACTION_SESSION_EXPIRED
                                    // action before EnterCpin is started.
                                    Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                    mContext.sendBroadcast(intent);
                                    intent = new Intent(mContext, EnterCpin.class);
                                    startActivity(intent);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures only dismiss the dialog; nothing is shown to the user.
                        cancelProgressDialog();
                    }
                });

        networkRequest.setmParams(map);
        // Tagging with the class name lets Volley cancel this fragment's requests as a group
        // through the queue.
        networkRequest.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(networkRequest);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the SearchView keeps its default
        // handling.
        return false;
    }

    private void setRecyclerLayout() {
        // A fresh adapter and layout manager are created on every successful load, and this
        // fragment is registered as the row click listener.
        adapter = new RecyclerviewAdapterIndentToPOMultiItem(itemList, mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClicked(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only hides the indicator; no reload is requested.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(JSONObject item, int pos) {

        // Builds the PO line for the tapped indent row. Identity, quantity, weight, rate and
        // description fields are copied, and rec_qty_unit_name comes from the row's unit_name.
        // Every pricing field without a source is set to "0". Any JSONException or
        // NumberFormatException stops the filling at that key and is only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemid", item.getString("itemid"));
            jsonObject.put("item_group_name", item.getString("item_group_name"));
            jsonObject.put("item_name",item.getString("item_name"));
            jsonObject.put("rec_qty", item.getString("rec_qty"));
            jsonObject.put("rec_wt", item.getString("rec_wt"));
            jsonObject.put("rec_wt_unit_name", "0");
            jsonObject.put("unit_rate", item.getString("unit_rate"));

            jsonObject.put("rec_wt_unit_id", item.getString("rec_wt_unit_id"));
            jsonObject.put("indent_detail_id", item.getString("indent_detail_id"));
            jsonObject.put("rec_qty_unit_id", item.getString("rec_qty_unit_id"));
            jsonObject.put("tax_value_selected_string", "0");
            jsonObject.put("rec_qty_unit_name", item.getString("unit_name"));
            jsonObject.put("rec_unit_id", "0");
            jsonObject.put("rate", "0");

            jsonObject.put("calby", "0");
            jsonObject.put("cmbcalby", "0");
            jsonObject.put("dis_cal_by", "0");
            jsonObject.put("dis_rate", "0");
            jsonObject.put("tax_cal_by", "0");

            // Net amount = rec_qty × unit_rate, e.g. "4" and "12.5" give "50.0". A non-numeric
            // value throws NumberFormatException, which is handled with the JSON errors below.
            jsonObject.put("item_amount_net", String.valueOf(Double.parseDouble(item.getString("rec_qty")) * Double.parseDouble(item.getString("unit_rate"))));

            jsonObject.put("tax_per", "0");
            jsonObject.put("tax_id", "0");
            jsonObject.put("tax_amount", "0");
            jsonObject.put("dis_amount", "0");
            // The after-discount and taxable totals start equal to the net amount, because
            // discount and tax are both zero at this step.
            jsonObject.put("total_after_discount", String.valueOf(Double.parseDouble(item.getString("rec_qty")) * Double.parseDouble(item.getString("unit_rate"))));
            jsonObject.put("total_amount", "0");

            jsonObject.put("technical_description", item.getString("technical_description"));
            jsonObject.put("warranty_description", item.getString("warranty_description"));
            jsonObject.put("other_description", item.getString("other_description"));

            jsonObject.put("total_taxable_amount", String.valueOf(Double.parseDouble(item.getString("rec_qty")) * Double.parseDouble(item.getString("unit_rate"))));


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // The row's selected flag decides whether the line is added or removed; a row without
            // that key changes nothing. Adding does not check for an existing entry with the same
            // indent_detail_id, so selecting twice adds two entries.
            if (item.has("selected") && item.getBoolean("selected")) {
                ((IndentToPoEntry) getActivity()).getItem_details().add(jsonObject);

            } else if (item.has("selected") && !item.getBoolean("selected")) {
                // Deselected: drop the entry for this indent line if it exists
                IndentToPoEntry host = (IndentToPoEntry) getActivity();
                // Only the first entry whose indent_detail_id matches the row is removed;
                // optString avoids an exception when an entry lacks the id.
                if (host.getItem_details() != null) {
                    for (int i = 0; i < host.getItem_details().size(); i++) {
                        if (host.getItem_details().get(i).optString("indent_detail_id").equals(item.optString("indent_detail_id"))) {
                            host.getItem_details().remove(i);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors here are reported through sendJsonErrorToServer as well as logged.
            sendJsonErrorToServer(e);
            e.printStackTrace();
        }

    }

}
