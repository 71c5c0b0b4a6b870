/*
 * Lists goods receipt (GRN) entries stored on the device and uploads a chosen one to the server.
 * onCreate wires the views and registers a receiver that closes the screen on a session-expired
 * broadcast. It then calls getList, which runs getJsonData on an io thread to turn each stored row
 * into a display object and passes the array to the adapter. The search box filters that cached
 * array. Tapping a row posts its stored data, and on code "1" gotoSuccessScreen deletes the row
 * and opens the success screen. The "slNo" index written by getJsonData links each shown row back
 * to directGRNOfflineEntryList, so the two must come from the same load.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.GRNListRecyclerviewAdapter;
import com.melrarix.concorderp.beans.DirectGRNOfflineEntry;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.interfaces.RvItemClicked;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineGRNListActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RvItemClicked {

    /**
     * Database handle opened in onCreate; its directGrnAccess reads all stored rows in getJsonData
     * and deletes the uploaded row in deleteRow.
     */
    private OfflineEntries offlineEntries;
    /**
     * Rows from the last getJsonData call, in the order they were read; itemClicked indexes this
     * list by each display object's "slNo", so it must match the array the adapter is showing.
     */
    private List<DirectGRNOfflineEntry> directGRNOfflineEntryList;
    RecyclerView recyclerView;
    String lastSiteId, userId, mainUrl = "";
    ImageView filterIcon;
    MaterialRippleLayout backIcon;
    /**
     * Unfiltered display array from the last getList; the search filters it and an empty query
     * restores it. It stays null until the first load finishes, so searches typed before then are
     * ignored.
     */
    private JSONArray jsonArray;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Nothing in this class assigns it, and onTouch opens the filter page only when it is
     * non-null.
     */
    JSONArray filterControl;
    private TextView title;
    private AlertDialog alertDialog;
    private BottomSheetListView listView;
    private BroadcastReceiver broadcastReceiver;
    SharedPreferences sharedPreferences;
    private GRNListRecyclerviewAdapter grnListRecyclerviewAdapter;
    ArrayList<JSONObject> jsonObjectList;
    SearchView searchView;
    /**
     * Tag passed to cancelAll in onStop, so only queued requests tagged with this simple class
     * name are cancelled.
     */
    String className = getClass().getSimpleName();
    String token;
    /**
     * Holds the "filter" extra returned by the filter page through onActivityResult; stays "none"
     * until a result arrives.
     */
    String filter = "none";
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grnlist);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        backIcon = (MaterialRippleLayout) findViewById(R.id.backicon);
        filterIcon = (ImageView) findViewById(R.id.filter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        filterIcon.setOnTouchListener(this);


        // The receiver finishes this screen whenever ACTION_SESSION_EXPIRED is broadcast,
        // including the broadcast that itemClicked sends itself on code "3"; it is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);


        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        lastSiteId = getSharedPreferences().getString("lastsiteid", "");


        // Must be opened before getList runs, because getJsonData reads through it.
        offlineEntries = OfflineEntries.getAppDatabase(this);

        grnListRecyclerviewAdapter = new GRNListRecyclerviewAdapter();
        grnListRecyclerviewAdapter.setClickListener(this);
        recyclerView.setAdapter(grnListRecyclerviewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Subscribes to the search box before any data exists; the null check on jsonArray covers
        // that gap.
        initSearch();

        getList();

    }

    private void getList() {


        // getJsonData runs on an io thread because it queries the database; results are observed
        // on the main thread so the adapter can be updated from onNext.
        Observable.fromCallable(new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                return getJsonData();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONArray>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The dialog opened here is closed in both onNext and onError, so a failed
                        // load does not leave it on screen.
                        showProgressDialog("");
                    }

                    @Override
                    public void onNext(JSONArray jsonArray) {
                        // Keeps the full array so the search can filter it and an empty query can
                        // restore it.
                        OfflineGRNListActivity.this.jsonArray = jsonArray;
                        grnListRecyclerviewAdapter.updateList(jsonArray);
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the adapter keeps whatever it showed before.
                        e.printStackTrace();
                        cancelProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void initSearch() {
        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Expands the box on finger lift so a tap anywhere on it opens the text field; returning
        // true consumes every touch on the view.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    searchView.onActionViewExpanded();
                return true;
            }
        });

        searchView.setMaxWidth(Integer.MAX_VALUE);
        //to show search icon in toolbar
        searchView.setIconifiedByDefault(true);
        // Only the text left after 400 ms without changes is filtered, so typing "ab" quickly runs
        // one pass for "ab". debounce emits on a background scheduler, which is why observeOn
        // switches back to the main thread before the adapter is touched.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence queryText) throws Exception {
                        if (jsonArray != null) {
                            // An empty query shows the whole cached array again rather than
                            // filtering with "".
                            if (queryText.length() == 0) {
                                grnListRecyclerviewAdapter.updateList(jsonArray);
                                return;
                            }
                            JSONArray tempArray = new JSONArray();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Case-insensitive substring match on three fields. For example,
                                // the query "steel" keeps an object whose account_name is "Best
                                // Steel Works". optString gives "" for a missing key, so an absent
                                // field never matches a non-empty query.
                                if (jsonObject.optString("grnno").toLowerCase().contains(queryText.toString().toLowerCase()) |
                                        jsonObject.optString("grnsrno").toLowerCase().contains(queryText.toString().toLowerCase()) |
                                        jsonObject.getString("account_name").toLowerCase().contains(queryText.toString().toLowerCase()))
                                    tempArray.put(jsonObject);
                            }

                            // The filtered array goes to the adapter while jsonArray itself stays
                            // untouched, so the next query still searches every row.
                            grnListRecyclerviewAdapter.updateList(tempArray);
                        }
                    }
                });
    }


    public JSONArray getJsonData() {
        JSONArray array = new JSONArray();

        // Synchronous database read, so callers must be off the main thread, as getList is. It
        // also replaces directGRNOfflineEntryList, which itemClicked later indexes.
        directGRNOfflineEntryList = offlineEntries.directGrnAccess().getAllOfflineGrnList();
        for (int i = 0; i < directGRNOfflineEntryList.size(); i++) {
            DirectGRNOfflineEntry directGRNOfflineEntry = directGRNOfflineEntryList.get(i);
            JSONObject jsonObject;
            // Each row is converted on its own. Bad JSON, a missing key or an unparsable date logs
            // the error and skips only that row.
            try {
                jsonObject = new JSONObject(directGRNOfflineEntry.getGrninfo());
                // Every stored row shows "OFFLINE" in place of a GRN number.
                jsonObject.put("grn_no", "OFFLINE");
                // Uses vendor_name as the display name when present and not JSON null, otherwise
                // the placeholder text.
                jsonObject.put("account_name", !jsonObject.isNull("vendor_name") ? jsonObject.getString("vendor_name") : "Vendor Not Selected");
                // Converts the stored date from the base class's server format to its UI format; a
                // value that does not parse throws, and the row is skipped.
                jsonObject.put("grn_date", getUi_date_format().format(getServer_date_format().parse(jsonObject.getString("grn_date"))));
                // Stores the source list index i, not the position in the output array. If row 1
                // fails, rows 0 and 2 are shown with slNo 0 and 2, which still point to the right
                // entries.
                jsonObject.put("slNo", i);

                // These four lines build HTML font markup with a grey label and a black value. A
                // null or blank value shows as "N.A.", and blank qty or amount shows as "0".
                jsonObject.put("rec_by", "<font color=#888888>Rec. by: </font> <font color=#000000>" + (jsonObject.isNull("rec_by_name") || TextUtils.isEmpty(jsonObject.getString("rec_by_name").trim()) ? "N.A." : jsonObject.getString("rec_by_name")) + "</font>");
                jsonObject.put("rec_loc", "<font color=#888888>Rec. loc: </font> <font color=#000000>" + (jsonObject.isNull("rec_location_name") || TextUtils.isEmpty(jsonObject.getString("rec_location_name").trim()) ? "N.A." : jsonObject.getString("rec_location_name")) + "</font>");
                jsonObject.put("veh_no", "<font color=#888888>Vehicle No: </font> <font color=#000000>" + (jsonObject.isNull("truck_no") || TextUtils.isEmpty(jsonObject.getString("truck_no").trim()) ? "N.A." : jsonObject.getString("truck_no")) + "</font>");
                jsonObject.put("qty", "<font color=#888888>Qty: </font> <font color=#000000>" + (jsonObject.isNull("qty") || TextUtils.isEmpty(jsonObject.getString("qty").trim()) ? "0" : jsonObject.getString("qty")) + "</font>");
                jsonObject.put("amount", "<font color=#888888>" + getString(R.string.rs_) + " </font> <font color=#000000>" + (jsonObject.isNull("amount") || TextUtils.isEmpty(jsonObject.getString("amount").trim()) ? "0" : jsonObject.getString("amount")) + "</font>");
                array.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return array;
    }

    /**
     * Unregisters from the event bus and cancels pending requests tagged with this class name.
     */
    @Override
    protected void onStop() {
        super.onStop();


        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout() {

        grnListRecyclerviewAdapter.updateList(jsonArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one onTouch uses to start the filter page, and only a RESULT_OK
        // result updates filter.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                filter = data.getStringExtra("filter");

            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Perform action on touch
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Acts on ACTION_DOWN only, and returning true consumes every touch on the icon.
            switch (v.getId()) {
                case R.id.filter:
                    // No load brings filter controls to this list, so there is no filter page to open.
                    if (filterControl == null) break;


                    Intent intent = new Intent(OfflineGRNListActivity.this, DynamicFilterPage.class);
                    intent.putExtra("filter_control", filterControl.toString());
                    startActivityForResult(intent, 1);

                    break;
            }
        }

        return true;
    }


    /**
     * Filtering is done by the RxSearchView subscription in initSearch, so this callback and
     * onQueryTextSubmit do nothing and return false.
     */
    @Override
    public boolean onQueryTextChange(String searchrequest) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String searchrequest) {
        return false;
    }



    @Override
    public void onRefresh() {

        // Stops the refresh spinner at once without reloading the list.
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation after the screen has started finishing.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

    }

    @Override
    public void itemClicked(Object object ) {
        // Finds the stored row through the "slNo" written by getJsonData; optInt gives 0 when the
        // key is missing.
        DirectGRNOfflineEntry directGRNOfflineEntry = directGRNOfflineEntryList.get(((JSONObject) object).optInt("slNo"));
        showProgressDialog("");
        try {
            // grninfo is parsed here so gotoSuccessScreen can read its fields for the success
            // screen.
            JSONObject jsonObject = new JSONObject(directGRNOfflineEntry.getGrninfo());
            String url = mainUrl + "/app/api.php?s=direct_grn_entry";
            // Sends the stored item details and grninfo strings as they are, along with the
            // session token and user id.
            HashMap<String, String> params = new HashMap<>();
            params.put("item_details", String.valueOf(directGRNOfflineEntry.getItem_details()));
            params.put("grninfo", String.valueOf(directGRNOfflineEntry.getGrninfo()));
            params.put("token", token);
            params.put("user_id", userId);
            ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    cancelProgressDialog();
                    if (response != null) {

                        try {


                            JSONObject jsonObject1 = new JSONObject(response);
                            String res_code = jsonObject1.getString("res_code");
                            String res_msg = jsonObject1.getString("res_msg");

                            // "0" shows the server message. "1" means the upload was accepted, and
                            // "Vno" carries the server-issued number. "3" is a session expiry: the
                            // broadcast closes screens that listen for it, then the PIN screen
                            // opens. Any other code only closes the dialog.
                            switch (res_code) {
                                case "0":
                                    Toast.makeText(OfflineGRNListActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    break;

                                case "1":
                                   gotoSuccessScreen(directGRNOfflineEntry, jsonObject,jsonObject1.getString("Vno"));
                                    break;

                                case "3":
                                    Toast.makeText(OfflineGRNListActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(intent);
                                    Intent intent2 = new Intent(OfflineGRNListActivity.this, EnterCpin.class);
                                    startActivity(intent2);

                                    break;

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(OfflineGRNListActivity.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                // A network error closes the dialog with no message; the row stays stored, so it
                // can be tapped again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressDialog();
                }
            });

            // Params must be attached before the request is queued.
            request.setmParams(params);
            MyApplicationClass.getInstance().getRequestQueue().add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the server returns "1". It deletes the uploaded row on an io thread, then
     * opens the success screen and finishes this list.
     */
    private void gotoSuccessScreen(DirectGRNOfflineEntry directGRNOfflineEntry, JSONObject jsonObject,String grnno) {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return deleteRow(directGRNOfflineEntry);

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgressDialog("");
                    }

                    @Override
                    public void onNext(Integer integer) {

                        try {
                            cancelProgressDialog();
                                // "veh_number" takes "sel_veh_num" when "isselfcarryvehicle" is
                                // "1" and "truck_no" otherwise; rec_by and rec_location fall back
                                // to "" when absent.
                                Intent intent = new Intent(OfflineGRNListActivity.this, DirectGRNEntrySuccessfull.class);
                                intent.putExtra("items", String.valueOf(directGRNOfflineEntry.getItem_details()));
                                intent.putExtra("vno","GRN No. "+grnno);
                                intent.putExtra("manual_slip_no", jsonObject.getString("manual_slip_no"));
                                intent.putExtra("vendor_name",jsonObject.getString("vendor_name"));
                                intent.putExtra("rec_by",jsonObject.has("rec_by_name")?jsonObject.getString("rec_by_name"):"");
                                intent.putExtra("rec_location",jsonObject.has("rec_location_name")?jsonObject.getString("rec_location_name"):"");
                                intent.putExtra("veh_number",jsonObject.getString("isselfcarryvehicle").equals("1")?jsonObject.getString("sel_veh_num"):jsonObject.getString("truck_no"));

                            startActivity(intent);
                           // Closes the list, so coming back later rebuilds it without the deleted
                           // row.
                           finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        cancelProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private int deleteRow(DirectGRNOfflineEntry directGRNOfflineEntry) {
        // Returns whatever the DAO's delete returns; onNext ignores the value and only uses the
        // call as a completion signal.
        return offlineEntries.directGrnAccess().delete(directGRNOfflineEntry);
    }
}
