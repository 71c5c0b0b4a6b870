/*
 * Loads the pending purchase orders from the server, groups them by vendor account name and shows
 * them as one flat list in which each vendor name string is followed by that vendor's order
 * objects. getJsonData posts the request, hands the "data" array to formatData on an io thread,
 * and pushes the result to the adapter on the main thread. formatData also stores the grouped map
 * and flat list in volatile fields, which the debounced search box reads on the main thread to
 * filter the list. Tapping an order copies tax, discount and order fields into the host activity's
 * shared GRN JSON and moves the wizard to its next step. The fragment must be hosted by
 * GRNStepWiseEntryActivity, because every activity call casts to it.
 */
package com.melrarix.concorderp.fragments.grn_entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.GRNStepWiseEntryActivity;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterVendorPo;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstStep extends BaseCommonFragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    Context context;
    private String main_url;
    private String token;
    private String user_id;
    private RecyclerView recyclerView;
    private RecyclerViewAdapterVendorPo recyclerViewAdapterVendorPo;
    private SwipeRefreshLayout swipeView;
    private RequestQueue requestQueue;
    private ArrayList<Object> arrayList;
    private SearchView searchbox;
    /**
     * Vendor name to its orders, in first-seen order; written by formatData off the main thread
     * and read by the search consumer, hence volatile.
     */
    private volatile LinkedHashMap<String, ArrayList<JSONObject>> hashMap;
    /**
     * Flat list of vendor name strings, each followed by its orders; the unfiltered list that the
     * adapter shows.
     */
    private volatile ArrayList main_arrayList;
    TextView noRecordsText;
    JSONObject grnJson;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vendor_po;
    }

    @Override
    protected void onContentReady(View parent_view, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            main_url = bundle.getString("main_url");
            token = bundle.getString("token");
            user_id = bundle.getString("user_id");
        }

        // Shared GRN JSON that this step fills in; the same reference is handed back through
        // setJsonObject2 once an order is chosen.
        grnJson = ((GRNStepWiseEntryActivity)getActivity()).getJsonObject2();
        recyclerView = (RecyclerView) parent_view.findViewById(R.id.recyclerView);
        // The adapter starts with no list; rows arrive through updateList after the server
        // responds.
        recyclerViewAdapterVendorPo = new RecyclerViewAdapterVendorPo(context, null, new RvItemClicked() {
            @Override
            public void itemClicked(Object object) {
                JSONObject obj = (JSONObject) object;
                ((GRNStepWiseEntryActivity)getActivity()).setJsonObject(obj);
                try {
                    // Each tax and discount total is copied from the activity's getJsonObject() if
                    // present, else stored as "0", so later steps always find these four keys.
                    if (((GRNStepWiseEntryActivity)getActivity()).getJsonObject().has("total_item_vattax_igst"))
                        grnJson.put("total_item_vattax_igst", ((GRNStepWiseEntryActivity)getActivity()).getJsonObject().getString("total_item_vattax_igst"));
                    else
                        grnJson.put("total_item_vattax_igst","0");

                    if (((GRNStepWiseEntryActivity)getActivity()).getJsonObject().has("total_item_vattax_cgst"))
                        grnJson.put("total_item_vattax_cgst", ((GRNStepWiseEntryActivity)getActivity()).getJsonObject().getString("total_item_vattax_cgst"));
                    else
                        grnJson.put("total_item_vattax_cgst","0");

                    if (((GRNStepWiseEntryActivity)getActivity()).getJsonObject().has("total_item_vattax_sgst"))
                        grnJson.put("total_item_vattax_sgst", ((GRNStepWiseEntryActivity)getActivity()).getJsonObject().getString("total_item_vattax_sgst"));
                    else
                        grnJson.put("total_item_vattax_sgst","0");

                    if (((GRNStepWiseEntryActivity)getActivity()).getJsonObject().has("discount_percentage"))
                        grnJson.put("discount_percentage", ((GRNStepWiseEntryActivity)getActivity()).getJsonObject().getString("discount_percentage"));
                    else
                        grnJson.put("discount_percentage","0");

                    // getString throws JSONException when po_no, po_sno, po_date or vendor_id is
                    // missing; the catch then skips goForwardFirstStep, but any keys already put
                    // stay in grnJson.
                    grnJson.put("po_no", obj.getString("po_no"));
                    grnJson.put("po_sno", obj.getString("po_sno"));
                    grnJson.put("po_date",obj.getString("po_date"));
                    ((GRNStepWiseEntryActivity) getActivity()).setVendor_id(((GRNStepWiseEntryActivity) getActivity()).getJsonObject().getString("vendor_id"));
                    ((GRNStepWiseEntryActivity)getActivity()).setJsonObject2(grnJson);
                    ((GRNStepWiseEntryActivity) getActivity()).goForwardFirstStep();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        swipeView = (SwipeRefreshLayout) parent_view.findViewById(R.id.swipeView);
        noRecordsText = (TextView)parent_view.findViewById(R.id.no_records_available);
        swipeView.setOnRefreshListener(this);
        recyclerView.setAdapter(recyclerViewAdapterVendorPo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        initSearch(parent_view);
        getJsonData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is cleared at once because getJsonData shows its own progress dialog
        // for the reload.
        swipeView.setRefreshing(false);
        getJsonData();
    }

    /**
     * Each call starts a fresh request and does not cancel an earlier one, so a refresh during a
     * load can update the list twice.
     */
    public void getJsonData() {
        showProgressDialog();
        final String url = main_url + "/app/api.php?s=store_pend_po2grn";
        arrayList = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // The dialog is closed before parsing, so it also closes on the
                            // JSONException path when "res_code", "res_msg" or "data" is missing.
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            switch (res_code) {
                                case "1":
                                    final JSONArray dataArray = jsonObject.getJSONArray("data");
                                    // Grouping can be long for big arrays, so formatData runs on
                                    // an io thread and only the adapter update returns to the main
                                    // thread.
                                    Observable<ArrayList> formattedListObs = Observable.fromCallable(
                                            new Callable<ArrayList>() {
                                                @Override
                                                public ArrayList call() throws Exception {
                                                    return formatData(dataArray);
                                                }
                                            }
                                    );
                                    formattedListObs
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<ArrayList>() {
                                                @Override
                                                public void onSubscribe(@NonNull Disposable d) {
                                                }

                                                @Override
                                                public void onNext(@NonNull ArrayList arrayList) {
                                                    if (recyclerViewAdapterVendorPo != null) {
                                                        // formatData has already set main_arrayList to the
                                                        // same list it emitted, so this shows the freshly
                                                        // grouped data.
                                                        recyclerViewAdapterVendorPo.updateList(main_arrayList);
                                                    }
                                                }

                                                @Override
                                                public void onError(@NonNull Throwable e) {
                                                }

                                                @Override
                                                public void onComplete() {
                                                }
                                            });
                                    break;

                                // "0" shows only the server's message and leaves the current list
                                // as it is; codes other than "0", "1" and "3" do nothing beyond
                                // closing the dialog.
                                case "0":
                                    Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                                    break;

                                // "3" broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin,
                                // skipped when the fragment is no longer attached.
                                case "3":
                                    if (getActivity() != null) {
                                        Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                        context.sendBroadcast(intent);
                                        Intent intent2 = new Intent(context, EnterCpin.class);
                                        getActivity().startActivity(intent2);
                                    }
                                    break;

                            }

                        } catch (final JSONException e) {
                            cancelProgressDialog();
                            // The raw response is appended to the toast so a malformed server
                            // reply is visible on screen.
                            Toast.makeText(context, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressDialog();
                        GeneralUtility.showError(error, context);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A missing user_id is sent as an empty string rather than leaving the key null.
                params.put("user_id", user_id == null ? "" : user_id);
                params.put("token", token);
                params = GeneralUtility.filterParams(params);
                return params;
            }
        };
        // 30000 ms timeout with one retry; with multiplier 1.0 Volley doubles the timeout, so the
        // retry waits up to 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    private void initSearch(final View parent_view) {
        searchbox = (SearchView) parent_view.findViewById(R.id.searchbox);
        // The inner EditText of the SearchView is looked up by its id to recolour the typed text
        // and hint.
        EditText searchplate = (EditText) searchbox.findViewById(R.id.search_src_text);
        searchplate.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchplate.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Returning true consumes every touch on the search box; only ACTION_UP expands it.
        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    searchbox.onActionViewExpanded();
                }
                return true;
            }
        });
        // Removes the default width cap so the expanded box fills its parent.
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setIconifiedByDefault(true);
        // debounce waits until typing pauses for 400 ms, so typing "ab" quickly filters once on
        // "ab"; debounce emits off the main thread, so observeOn brings the filtering back to it.
        RxSearchView.queryTextChanges(searchbox)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence query) throws Exception {
                        // Reading the volatile field once gives a single consistent map for this
                        // pass even if formatData replaces it meanwhile.
                        LinkedHashMap<String, ArrayList<JSONObject>> hashMap = FirstStep.this.hashMap;
                        // Before the first load, or when no orders came back, queries are ignored.
                        if (hashMap != null && hashMap.size() > 0) {

                            if (query.length() == 0) {
                                recyclerViewAdapterVendorPo.updateList(main_arrayList);

                            } else {
                                // a matching vendor name keeps all its orders; otherwise only matching orders are kept under their vendor
                                ArrayList<Object> filteredArrayList = new ArrayList<>();
                                for (String key : hashMap.keySet()) {
                                    // Matching is a case-insensitive substring test: with vendor
                                    // "Acme" and orders 12 and 34, query "cm" keeps the header and
                                    // both orders, while query "34" under vendor "Beta" keeps
                                    // "Beta" and only order 34.
                                    if (key.toLowerCase().contains(query.toString().toLowerCase())) {
                                        filteredArrayList.add(key);
                                        filteredArrayList.addAll(hashMap.get(key));
                                    } else {
                                        for (JSONObject object : hashMap.get(key)) {
                                            if (object.optString("po_sno").toLowerCase().contains(query.toString().toLowerCase()) | object.optString("site_name").toLowerCase().contains(query.toString().toLowerCase())) {
                                                // The vendor header is added only before its first
                                                // matching order, so it appears once.
                                                if (!filteredArrayList.contains(key)) {
                                                    filteredArrayList.add(key);
                                                }
                                                filteredArrayList.add(object);
                                            }

                                        }
                                    }
                                }
                                recyclerViewAdapterVendorPo.updateList(filteredArrayList);
                            }
                        }
                    }
                });

    }

    /**
     * Runs on an io thread and builds new local collections, publishing them to the fields only at
     * the end so readers never see a half-built map.
     */
    private ArrayList formatData(JSONArray source) {
        ArrayList main_arrayList = new ArrayList();
        LinkedHashMap<String, ArrayList<JSONObject>> hashMap = new LinkedHashMap<>();
        if (source != null && source.length() > 0) {
            // View changes are posted to the view's UI thread because this method runs on a
            // background thread; visibility is only changed when it differs.
            if (noRecordsText != null && noRecordsText.getVisibility() == View.VISIBLE) {
                noRecordsText.post(() -> noRecordsText.setVisibility(View.GONE));
            }

            // group the orders by vendor account name
            for (int i = 0; i < source.length(); i++) {
                try {
                    JSONObject singleObj = source.getJSONObject(i);
                    // A source order [A1, B1, A2] groups to A: [A1, A2], B: [B1], later flattened
                    // to "A", A1, A2, "B", B1.
                    if (hashMap.containsKey(singleObj.getString("account_name"))) {
                        hashMap.get(singleObj.getString("account_name")).add(singleObj);
                    } else {
                        ArrayList<JSONObject> arrayList = new ArrayList<>();
                        arrayList.add(singleObj);
                        hashMap.put(singleObj.getString("account_name"), arrayList);
                    }
                } catch (JSONException e) {
                    // An entry that is not an object or lacks "account_name" is skipped and the
                    // rest are still grouped.
                    e.printStackTrace();
                }
            }

            for (String key : hashMap.keySet()) {
                main_arrayList.add(key);
                ArrayList<JSONObject> arrayList = hashMap.get(key);
                for (JSONObject singleObj : arrayList) {
                    main_arrayList.add(singleObj);
                }
            }

        } else {
            // A null or empty array leaves both collections empty and shows the no-records text.
            if (noRecordsText != null && noRecordsText.getVisibility() == View.GONE) {
                noRecordsText.post(() -> noRecordsText.setVisibility(View.VISIBLE));
            }
        }
        this.hashMap = hashMap;
        this.main_arrayList = main_arrayList;
        return main_arrayList;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
