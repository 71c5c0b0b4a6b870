/*
 * Fetches material requests from the server's mat_req_pend endpoint with indent set to 1 and shows
 * them in a searchable, pull-to-refresh list. Connection values come from the fragment arguments
 * or the saved state. onContentReady builds the request parameters, including an April-to-March
 * date filter built from a bundled asset and shared preferences, then issues the first POST. Each
 * response row is given display text and colour before it goes into mrList, which the debounced
 * search filters locally without another request. A row click is forwarded to the hosting
 * MaterialToIndent activity through MrClickedInterface.
 */
package com.melrarix.concorderp.fragments.mrtoindent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.MaterialToIndent;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMaterialRequest;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.interfaces.ApproveRejectMaterialRequestCallback;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialRequestListForIndent extends BaseCommonFragment
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerviewAdapterMaterialRequest.MrClickedListener {

    /**
     * Used as the Volley request tag, so the queued requests from this screen can be cancelled
     * together by tag.
     */
    String tag = getClass().getSimpleName();
    private RecyclerviewAdapterMaterialRequest materialRequestAdapter;
    private String user_id, site_id, token, main_url, api;
    private HashMap<String, String> params;
    RecyclerView recyclerView;
    ViewPager viewPager;
    SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchbox;
    private ArrayList<Object> formatted_arraylist;
    /**
     * Full list from the last successful response after decoration; search results are filtered
     * from it and an empty query restores it.
     */
    ArrayList<JSONObject> mrList;
    /**
     * JSON text of the filter array sent as filter_record; stays null if the asset cannot be
     * parsed.
     */
    String filterRecord;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Arguments are read first; a saved-state bundle in onActivityCreated replaces these
        // values.
        Bundle bundle = getArguments();
        if (bundle != null) {
            main_url = bundle.getString("main_url");
            site_id = bundle.getString("site_id");
            token = bundle.getString("token");
            user_id = bundle.getString("user_id");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only when a saved-state bundle is present; otherwise the argument values stay.
        if (savedInstanceState != null) {
            main_url = savedInstanceState.getString("main_url");
            site_id = savedInstanceState.getString("site_id");
            token = savedInstanceState.getString("token");
            user_id = savedInstanceState.getString("user_id");
        }
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeView);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The pager is part of the activity layout, so it is looked up only while the activity
        // exists and is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            viewPager = getActivity().findViewById(R.id.pager);
        }
        swipeRefreshLayout.setOnRefreshListener(this);

        // Created before the first request so that onResponse and the search callback always have
        // a list to use.
        mrList = new ArrayList();
        // Every request, including refreshes, goes to this URL built from main_url.
        api = main_url + "/app/api.php?s=mat_req_pend";
        try {
            String json = readJSONFromAsset("filter_for_approve.json", mContext);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("filter_record");
            // Only the first filter entry is edited: its default becomes from_year followed by
            // -04-01 and its nested isjson default becomes to_year followed by -03-31. With no
            // stored years both fall back to "0", giving 0-04-01 and 0-03-31.
            JSONObject recordObject = jsonArray.getJSONObject(0);
            String date = getSharedPreferences().getString("from_year", "0") + "-04-01";
            recordObject.put("default", date);
            JSONObject isjsonObject = recordObject.getJSONObject("isjson");
            date = getSharedPreferences().getString("to_year", "0") + "-03-31";
            isjsonObject.put("default", date);
            System.out.println(jsonArray);

            filterRecord = String.valueOf(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //creating a parameters
        params = new HashMap<>();
        // A missing user id is sent as an empty string, while site_id and token are passed on as
        // read, even when null.
        params.put("user_id", user_id == null ? "" : user_id);
        params.put("site_id", site_id);
        params.put("token", token);
        params.put("indent", "1");
        params.put("filter_record", filterRecord);


        // The fragment itself is passed as the MrClickedListener, so row clicks come back through
        // onMRClicked.
        materialRequestAdapter = new RecyclerviewAdapterMaterialRequest(mContext, new ApproveRejectMaterialRequestCallback() {
            @Override
            public void changestatus(String mr_id, String status, int position) {

            }
        }, this);


        recyclerView.setAdapter(materialRequestAdapter);

        // Search is wired before the first fetch; until the response arrives mrList is empty, so
        // early queries show no rows.
        initSearch(view);
        getMrList();
    }


    private void initSearch(View view) {
        searchbox = view.findViewById(R.id.searchbox);

        // The SearchView's inner EditText is fetched by its appcompat id so its text and hint
        // colours can be changed.
        EditText searchEditText = searchbox.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));


        // Returning true consumes every touch on the box; lifting the finger expands it as an
        // action view.
        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                    searchbox.onActionViewExpanded();
                }
                return true;
            }
        });

        // Removes the default width cap so the expanded box can take the full width its parent
        // allows.
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setIconifiedByDefault(true);

        // Query changes are debounced by 400 ms, so quickly typing several characters causes one
        // filter pass, and the result is handled on the main thread because it updates the
        // adapter.
        RxSearchView.queryTextChanges(searchbox)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence cs) throws Exception {
                        // No filtering happens while mrList is null.
                        if (mrList != null) {
                            if (cs.length() == 0) {
                                materialRequestAdapter.updateList(mrList);
                                return;
                            }

                            ArrayList<JSONObject> result = new ArrayList<>();

                            for (int i = 0; i < mrList.size(); i++) {

                                // The non-short-circuit | means both keys are read on every row,
                                // even when the first already matches.
                                JSONObject j = mrList.get(i);

                                // A row is kept if its lowercased request number or serial number
                                // contains the lowercased query text.
                                if ((j.getString("mat_req_no").toLowerCase().contains(cs.toString().toLowerCase())
                                        | j.getString("mat_req_sno").toLowerCase().contains(cs.toString().toLowerCase())))
                                    result.add(j);

                            }

                            // Only the adapter contents change; mrList is untouched, so clearing
                            // the query shows all rows again.
                            materialRequestAdapter.updateList(result);
                        }
                    }
                });
    }

    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    MrClickedInterface listener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (MaterialToIndent) context;
        } catch (ClassCastException castException) {
            // The activity isn't a MaterialToIndent, throw exception
            throw new ClassCastException(context.toString() + " must implement TextClicked");
        }
    }

    private void getMrList() {

        // The dialog is closed on every response path: each result code, a JSON error, and a
        // network error.
        showProgressDialog();
        ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();

                try {
                    JSONObject j = new JSONObject(response);
                    String res_code = j.getString("res_code");
                    String msg = j.getString("res_msg");
                    // Codes other than 0, 1 and 3 change nothing, with the dialog already closed.
                    switch (res_code) {
                        case "0":
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "1":
                            JSONArray jsonArray = j.getJSONArray("data");
                            // Cleared before refilling so each refresh replaces the list rather
                            // than appending to it.
                            mrList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String status_text = "";
                                // Status text is computed only when both keys are present; a
                                // status matching none of the words below stores an empty
                                // status_text.
                                if (jsonObject.has("sanction_status") && jsonObject.has("pend_lvl")) {
                                    String status = jsonObject.getString("sanction_status");
                                    if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {


                                        // Levels above 3 show Done instead of a number: pend_lvl
                                        // "2" gives the pending label followed by 2, while "4"
                                        // gives the label followed by Done. The text is HTML font
                                        // markup in white.
                                        status_text =
                                                Integer.parseInt(jsonObject.getString("pend_lvl")) > 3 ?
                                                        "<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>Done</font>" :
                                                        "<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>" + jsonObject.getString("pend_lvl") + "</font>";

                                    } else if (status.toLowerCase().contains("approve"))
                                        status_text = "<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.approved) + "</font>";
                                    else if (status.toLowerCase().contains("reject"))
                                        status_text = "<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.rejected) + "</font>";
                                    jsonObject.put("status_text", status_text);
                                }
                                // status_color holds the colour int as a decimal string: green
                                // when user_allow is anything other than "0" (compared ignoring
                                // case), colorPrimaryDark when it is "0". Rows without user_allow
                                // get no status_color.
                                if (jsonObject.has("user_allow")) {
                                    if (!jsonObject.getString("user_allow").equalsIgnoreCase("0"))
                                        jsonObject.put("status_color", String.valueOf(getResources().getColor(R.color.green)));
                                    else
                                        jsonObject.put("status_color", String.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                                }
                                mrList.add(jsonObject);
                            }
                            // The adapter receives mrList itself, the same list the search
                            // filters.
                            setRecyclerLayout(mrList);

                            break;
                        case "3":
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            // The expiry is announced by broadcasting ACTION_SESSION_EXPIRED, and
                            // then the EnterCpin screen is opened.
                            Intent i = new Intent("ACTION_SESSION_EXPIRED");
                            mContext.sendBroadcast(i);
                            Intent sessionIntent = new Intent(mContext, EnterCpin.class);
                            startActivity(sessionIntent);
                            break;
                    }


                } catch (JSONException e) {
                    // A response that is not valid JSON or lacks res_code, res_msg or data is
                    // reported to the server, and the adapter is not updated.
                    cancelProgressDialog();
                    sendJsonErrorToServer(e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // Network and HTTP failures show the VolleyError text as a short toast.
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        //adding parameters to the request
        stringRequest.setmParams(params);
        stringRequest.setTag(tag);
        // Requests go through the application-wide Volley queue, which delivers responses on the
        // main thread.
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);


    }

    private void setRecyclerLayout(ArrayList mrList) {
        materialRequestAdapter.updateList(mrList);
    }


    @Override
    public void onMRClicked(JSONObject mrObject) {
        // Clicks that arrive after onDetach are dropped because the listener is null by then.
        if (listener != null)
            listener.mrClicked(mrObject);
    }


    @Override
    public void onDetach() {
        // Cleared before super so that no later click reaches a detached activity.
        listener = null;
        super.onDetach();
    }


    @Override
    public void onRefresh() {
        getMrList();
        // The swipe spinner is hidden right away without waiting for the response; progress is
        // shown by the dialog that getMrList opens.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Implemented by the host activity to receive the JSON object of the tapped request.
     */
    public interface MrClickedInterface {
        void mrClicked(JSONObject mrObject);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mrlistforindent;
    }

}
