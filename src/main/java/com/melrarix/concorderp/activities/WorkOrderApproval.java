/*
 * Shows the work orders pending for the current site as a list that can be searched and swiped,
 * and lets the user approve or reject each one with a remark. onResume fetches the list over HTTP
 * through getJsonData, which fills purchaseOrders and hands it to the adapter; the search stream
 * and the swipe callback then read from that list and from the adapter's own copy. A swipe stores
 * the row position and chosen action in fields that the confirmation dialog reads, and a confirmed
 * action is posted by changeStatus, which restarts the screen so the list reloads. Session expiry
 * is signalled by a broadcast this screen listens for, and level-name events arriving on EventBus
 * open a bottom sheet of approver contacts.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LevelNamesListviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterWorkOrderApproval;
import com.melrarix.concorderp.beans.PurchaseOrderBean;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own touch listener for the filter icon and as the refresh listener of the
 * pull-to-refresh layout; the query-text callbacks it implements do no filtering themselves.
 */
public class WorkOrderApproval extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so the values read from preferences in onCreate are shared by every instance of this
     * screen and read by each request's parameters.
     */
    public static String user_id;
    /**
     * Reassigned from preferences inside each request's getParams, so a request sends the token
     * stored at the moment its body is built.
     */
    public static String token;
    public static String main_url;
    RecyclerView recyclerView;
    ImageView filterIcon;
    MaterialRippleLayout backIcon;
    SearchView searchView;
    RecyclerviewAdapterWorkOrderApproval orderAdapter;
    RequestQueue requestQueue;
    /**
     * Raw data array of the last successful fetch; the beans built from it are kept in
     * purchaseOrders.
     */
    JSONArray dataArray;
    /**
     * Full, unfiltered list from the last fetch and the source the search stream filters. The
     * adapter may hold a filtered subset, so swipe positions index the adapter's list, not this
     * one.
     */
    ArrayList<PurchaseOrderBean> purchaseOrders;
    /**
     * Volley tag for the list request; onStop cancels every queued request carrying it.
     */
    String tag = getClass().getSimpleName();
    AlertDialog alertDialog;
    /**
     * Action picked by the last swipe, "approve" or "reject"; the dialog's OK handler switches on
     * this field rather than on its own status argument.
     */
    private String approve_reject_status;
    /**
     * Adapter position of the row last swiped; used to look up the work order id in
     * orderAdapter.purchaseOrders when the action is confirmed.
     */
    private int mPosition;
    /**
     * Filter definition sent by the server; passed as a JSON string to the filter screen.
     */
    JSONArray filterRecord;
    /**
     * Parses plain yyyy-MM-dd strings for getDaysBetweenDates, using the device's default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Sent as filter_record with every list request; starts as "none" and is replaced by the
     * filter screen's result in onActivityResult.
     */
    String filterState = "none";
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedPrefs;
    private String employee_ids;
    private String remark_str;
    private String site_id;
    private BottomSheetListView listView;
    /**
     * Starts as the screen header, but showBottomList reassigns it to the bottom sheet's title
     * view the first time the sheet is built.
     */
    private TextView title;
    private BottomSheetDialog bottomSheetDialog;
    private LevelNamesListviewAdapter bottomListAdapter;
    BroadcastReceiver br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);
        // Listens for the same action string that getJsonData and changeStatus broadcast on
        // res_code 3, so an expired session closes this screen too.
        @SuppressLint("WrongConstant") final IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");

        // Finishes the screen whenever ACTION_SESSION_EXPIRED is broadcast, including by this
        // screen's own requests; registered here and unregistered in onDestroy.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        //register to receive the intent if session expiered
        registerReceiver(br, intentFilter);

        recyclerView = findViewById(R.id.recyclerView);
        title = findViewById(R.id.textView);
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);
        // Base URL, user id and site id come from the base class's preferences; a missing key
        // yields an empty string, which then goes into the URL or request parameters as is.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        site_id = getSharedPreferences().getString("lastsiteid", "");
        title.setText(getString(R.string.work_contract_bill));

        // The adapter starts empty and gets its list only after the first successful fetch.
        orderAdapter = new RecyclerviewAdapterWorkOrderApproval(this);
        recyclerView.setAdapter(orderAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A second preferences handle opened by name; the values above are read through the
        // no-argument getSharedPreferences instead.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        initSearch();
    }


    @Override
    protected void onResume() {
        // Runs on every return to the foreground. onActivityResult runs before onResume, so a
        // filter chosen on the filter screen is already in filterState when this fetch is sent.
        super.onResume();
        initSwipe();
        getJsonData();
    }

    /**
     * Styles the search box and wires its text changes to a debounced filter over purchaseOrders.
     */
    private void initSearch() {
        searchView = findViewById(R.id.searchbox);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Consumes every touch on the search view and expands it when the finger lifts.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // expand the search view when it is touched
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });
        // Lets the expanded search box take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(true);

        // Emits the query text on each change; debounce waits until typing pauses for 400 ms and
        // then delivers only the latest text, on the main thread where the adapter can be updated.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // Before the first fetch has created the list, queries are ignored.
                        if (purchaseOrders != null) {
                            // An empty query restores the full list.
                            if (charSequence.length() == 0) {
                                orderAdapter.updateList(purchaseOrders);
                                return;
                            }
                            ArrayList<PurchaseOrderBean> matchingOrders = new ArrayList<>();
                            for (int i = 0; i < purchaseOrders.size(); i++) {
                                PurchaseOrderBean order = purchaseOrders.get(i);
                                // Case-insensitive substring match on serial number or account
                                // name; for example, the query "ab" matches a serial "XAB-12".
                                if (order.getPo_sno().toLowerCase().contains(charSequence.toString().toLowerCase()) | order.getAccount_name().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                    matchingOrders.add(order);
                                }
                            }
                            orderAdapter.updateList(matchingOrders);
                        }
                    }
                });
    }


    /**
     * Posts the user, site, token and current filter, and on success rebuilds purchaseOrders from
     * the response and pushes it to the adapter. Called on resume, on pull-to-refresh and from the
     * retry action of the error snackbar.
     */
    public void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        String mainUrl = main_url + "/app/api.php?s=work_order";
        // Replaced before the request is sent, so until the response arrives the search stream
        // filters an empty list.
        purchaseOrders = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                System.out.println("response print " + response);
                try {
                    // The response is a JSON object with res_code, res_msg and, on success, a data
                    // array; any missing key throws JSONException and lands in the catch below.
                    JSONObject jObj = new JSONObject(response);
                    String res_code = jObj.getString("res_code");
                    String res_msg = jObj.getString("res_msg");
                    // res_code "1" means success, "0" a server message to show, "3" an expired
                    // session; other codes do nothing after the progress dialog closes.
                    if (res_code.equals("1")) {
                        dataArray = jObj.getJSONArray("data");
                        // The "no records" view is shown for an empty array and hidden otherwise,
                        // so it reflects the latest fetch.
                        if (dataArray.length() == 0) {
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                        }
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jobj = dataArray.getJSONObject(i);
                            PurchaseOrderBean workOrder = new PurchaseOrderBean();
                            workOrder.setAccount_name(jobj.getString("account_name"));
                            workOrder.setAdd_emp_name(jobj.getString("employee_name"));
                            // The displayed number joins order number and serial with a hyphen:
                            // order "12" and serial "3" give "12-3".
                            workOrder.setPur_req_no(jobj.getString("c_work_order_no") + "-" + jobj.getString("c_work_order_sno"));
                            workOrder.setPur_order_id(jobj.getString("c_work_order_id"));
                            workOrder.setPo_sno(jobj.getString("c_work_order_sno"));
                            workOrder.setPo_date(jobj.getString("c_work_order_date"));
                            workOrder.setStatus(jobj.getString("sanction_status"));
                            workOrder.setPo_qty(jobj.getString("qty"));
                            workOrder.setDetails(jobj.getString("details"));
                            workOrder.setApp_amt(jobj.getString("amount"));
                            // The date field must hold a date and a time separated by a space for
                            // both split parts to exist. When the time is exactly 00:00:00, only
                            // the date part is kept and reformatted by DateReverse; any other time
                            // keeps the full original string.
                            String DateTime = workOrder.getPo_date();
                            String onlyDate = DateTime.split(" ")[0];
                            String onlyTime = DateTime.split(" ")[1];
                            if (onlyTime.equals("00:00:00")) {
                                workOrder.setPo_date(DateReverse.reverseDateyyyytodd(onlyDate));
                            } else {
                                workOrder.setPo_date(jobj.getString("c_work_order_date"));
                            }
                            purchaseOrders.add(workOrder);
                        }
                        // getString on the array returns its text, so the "none" test works
                        // whether the server sends that word or an array; getJSONArray is reached
                        // only when the value is not "none". The icon is shown only for a
                        // non-empty array and is never hidden again here.
                        if (jObj.has("filter_record") && !jObj.getString("filter_record").equalsIgnoreCase("none") && jObj.getJSONArray("filter_record").length() != 0) {
                            filterRecord = jObj.getJSONArray("filter_record");
                            filterIcon.setVisibility(View.VISIBLE);
                        }

                        // The adapter receives the list only after every row parsed; a
                        // JSONException partway through leaves the adapter showing the previous
                        // list.
                        setRecyclerLayout();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(WorkOrderApproval.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(WorkOrderApproval.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Broadcasting first lets every screen registered for this action finish
                        // itself, including this one, before the user lands on the PIN screen.
                        final Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent loginIntent = new Intent(WorkOrderApproval.this, EnterCpin.class);
                        startActivity(loginIntent);
                    }
                } catch (JSONException e) {
                    // Parsing failures are reported to Crashlytics and shown to the user together
                    // with the raw response text.
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    Toast.makeText(WorkOrderApproval.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.log(e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors show a snackbar whose action repeats the whole fetch.
                cancelProgressDialog();
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so the token and filterState are
                // read at send time; a null user_id is sent as an empty string.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id == null ? "" : user_id);
                params.put("site_id", site_id);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterState);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // 30-second timeout with Volley's default retry count; the backoff multiplier of 1.0 keeps
        // the timeout the same on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        stringRequest.setTag(tag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        requestQueue.add(stringRequest);
    }

    Paint defaultPaint = new Paint();
    Paint swipePaint = new Paint();

    /**
     * Attaches swipe handling to the list: a left swipe asks to approve, a right swipe asks to
     * reject, and rows already decided cannot be swiped. Called from onResume.
     */
    private void initSwipe() {
        // No drag directions; swipes are allowed both ways unless getMovementFlags refuses them
        // for a row.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false means rows are never reordered.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Position in the adapter's current, possibly filtered list, so it matches
                // orderAdapter.purchaseOrders rather than the full list.
                final int position = viewHolder.getAdapterPosition();


                // Both branches store the position and action in fields because the dialog's OK
                // handler reads them from there.
                if (direction == ItemTouchHelper.LEFT) {
                    mPosition = position;
                    approve_reject_status = "approve";
                    showAlertDialog("approve", position);
                } else {
                    mPosition = position;
                    approve_reject_status = "reject";
                    showAlertDialog("reject", position);
                }

            }

            //used for selective swipe right left
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A status of "approved" or "rejected", in any letter case, returns 0 so the row
                // cannot be swiped; any other status falls back to the constructor's left and
                // right swipe flags.
                if ("approved".equalsIgnoreCase(orderAdapter.purchaseOrders.get(viewHolder.getAdapterPosition()).getStatus()) | "rejected".equalsIgnoreCase(orderAdapter.purchaseOrders.get(viewHolder.getAdapterPosition()).getStatus())) {
                    return 0;
                } else {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }


            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;

                    // Positive dX means the row is moving right, which is the reject direction, so
                    // a red band is drawn from the row's left edge out to dX.
                    if (dX > 0) {
                        RectF rectF = new RectF();
                        rectF.set(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#D32F2F"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);


                        swipePaint.setColor(Color.WHITE);
                        Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        swipePaint.setTypeface(boldTypeface);
                        swipePaint.setTextAlign(Paint.Align.LEFT);
                        swipePaint.setTextSize(70);

                        // Text starts 20 px inside the left edge with its baseline at the row's
                        // vertical middle; the Paint is shared and reconfigured on every frame.
                        c.drawText("Reject All", itemView.getLeft() + 20, itemView.getTop() + (itemView.getHeight() / 2), swipePaint);


                    } else {
                        RectF rectF = new RectF();
                        // For a left swipe dX is negative, so the green band spans from right + dX
                        // to the right edge; with dX of -150 it is 150 px wide. A dX of exactly 0
                        // gives a zero-width band.
                        rectF.set(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#388E3C"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);

                        swipePaint.setColor(Color.WHITE);
                        Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        swipePaint.setTypeface(boldTypeface);
                        swipePaint.setTextAlign(Paint.Align.RIGHT);
                        swipePaint.setTextSize(70);


                        c.drawText("Approve All", itemView.getRight() - 20, itemView.getTop() + (itemView.getHeight() / 2), swipePaint);
                    }

                }
                // The superclass call moves the row by dX after the background is drawn, so the
                // band shows through behind it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };

        // The helper draws and dispatches swipes only after being attached to the RecyclerView.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Shows the full fetched list, discarding any filtered subset the adapter held.
     */
    private void setRecyclerLayout() {
        orderAdapter.updateList(purchaseOrders);
    }

    @SuppressLint("SetTextI18n")
    public void showAlertDialog(String status, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater infla = LayoutInflater.from(this);
        View view = infla.inflate(R.layout.confirm_material_request_approval, null, false);
        TextView okButton = view.findViewById(R.id.okbutton);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView dialog_exit_icon = view.findViewById(R.id.exit);
        EditText remark = view.findViewById(R.id.remark);

        alertDialogBuilder.setView(view);
        okButton.setText(status);
        // Message text is put together from string resources with the action word in between, e.g.
        // "approve" or "reject".
        message.setText(getString(R.string.do_you_want_to) + status + " item?\n" + getString(R.string.you_can) + status + getString(R.string.item_individually));
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(true);

        if (alertDialog != null) {
            // A transparent window background lets the custom layout's own background and shape
            // show instead of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty remark keeps the dialog open and shows a prompt instead of sending.
                if (!TextUtils.isEmpty(remark.getText().toString())) {
                    remark_str = remark.getText().toString();

                    // Maps the swipe action to the server status word; the work order id comes
                    // from the adapter's list at the stored swipe position.
                    switch (approve_reject_status) {
                        case ("approve"):
                            changeStatus("APPROVED", remark_str, orderAdapter.purchaseOrders.get(mPosition).getPur_order_id());
                            break;
                        case ("reject"):
                            changeStatus("REJECTED", remark_str, orderAdapter.purchaseOrders.get(mPosition).getPur_order_id());
                            break;
                    }
                    alertDialog.cancel();
                } else Toast.makeText(WorkOrderApproval.this, getString(R.string.enter_remark_here), Toast.LENGTH_SHORT).show();
            }
        });

        dialog_exit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a swipe the helper leaves the row moved aside; notifying a change for that
                // position redraws it in place.
                if (orderAdapter != null) {
                    orderAdapter.notifyItemChanged(position);
                }
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(br);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard stops a second registration if onStart runs again while still registered.
        // Being a sticky subscriber, this screen receives the last posted ShowLevelNamesEvent
        // right after registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping drops every pending request tagged with this screen's name, so list responses
        // do not arrive after the screen is hidden.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
        EventBus.getDefault().unregister(this);

        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Lists the approvers for a level in a bottom sheet, or shows a snackbar when the server
     * returned none. Tapping a contact opens the phone dialer.
     */
    private void showBottomList(ArrayList<JSONObject> items, final String level) {

        if (items != null && items.size() > 0) {

            // The sheet, list and adapter are built only on the first call; later calls reuse them
            // and just swap the adapter's items.
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                // From here on the title field points at the sheet's title view, not the screen
                // header.
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                bottomListAdapter = new LevelNamesListviewAdapter(this, items);
                listView.setAdapter(bottomListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            if (items.get(i) != null) {
                                // Entries without a "contact" key or with a blank one do nothing
                                // when tapped.
                                if (items.get(i).has("contact") && !TextUtils.isEmpty(items.get(i).getString("contact").trim())) {
                                    // ACTION_DIAL opens the dialer with the number filled in; it
                                    // does not place the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    try {
                                        intent.setData(Uri.parse("tel:" + items.get(i).getString("contact")));
                                    } catch (JSONException e) {
                                        sendJsonErrorToServer(tag, items.toString(), e.toString());
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, items.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the sheet's title closes it.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.cancel();
                    }
                });

            } else {
                bottomListAdapter.updateList(items);
            }
            // Title reads as the "approval authorities at level" text followed by the level
            // number.
            title.setText(getString(R.string.approval_authorities_at_level) + level);
            bottomSheetDialog.show();

        } else {
            // A null or empty list tells the user that no names are set for this level and where
            // to set them.
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set) + level, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Sticky with main-thread delivery, so the sheet can be shown directly from this handler.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent event) {
        final String level = event.getLevel();
        // Level "1", "2" or "3" becomes the key "lev1", "lev2" or "lev3"; any other level is
        // ignored. The callback hands the returned list to showBottomList.
        switch (level) {
            case "1":
                getLevelName("lev1", event.getSite_id(), "Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> items) {
                        showBottomList(items, level);
                    }
                });
                break;

            case "2":
                getLevelName("lev2", event.getSite_id(), "Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> items) {
                        showBottomList(items, level);
                    }
                });
                break;

            case "3":
                getLevelName("lev3", event.getSite_id(), "Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> items) {
                        showBottomList(items, level);
                    }
                });
                break;
        }

    }

    /**
     * Takes a View so it has the signature of a click handler; it only triggers the same back
     * navigation as the back icon.
     */
    public void goback(View view) {
        onBackPressed();
    }


    /**
     * Counts whole days between two yyyy-MM-dd strings by subtracting their parsed times in
     * milliseconds.
     */
    public long getDaysBetweenDates(String fromDate, String toDate) {
        Date from = null, to = null;
        try {
            from = dateFormat.parse(fromDate);
            to = dateFormat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = to.getTime() - from.getTime();
        // toDays truncates toward zero: a 36-hour difference gives 1, and a toDate three days
        // before fromDate gives -3.
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Opens the filter screen on finger down over the filter icon, passing the server's filter
        // definition; request code 1 is what onActivityResult checks. Every touch is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.filter:
                    Intent filterIntent = new Intent(this, DynamicFilterPage.class);
                    filterIntent.putExtra("filter_control", filterRecord.toString());
                    startActivityForResult(filterIntent, 1);
                    break;
            }
        }
        return true;
    }

    /**
     * Posts an APPROVED or REJECTED status with the remark for one work order. On success it
     * starts a fresh copy of this screen and finishes the current one, which reloads the list.
     */
    public void changeStatus(final String status, final String remark, final String workOrderId) {


        showProgressDialog("Please wait...");
        final String mainUrl = main_url + "/app/api.php?s=work_order_pend_2_appr";
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The progress dialog is closed before parsing, so it is gone even if parsing
                    // throws.
                    cancelProgressDialog();
                    JSONObject jObj = new JSONObject(response);
                    String res_code = jObj.getString("res_code");
                    String res_msg = jObj.getString("res_msg");
                    // Same res_code meanings as in getJsonData: "1" success, "0" a server message,
                    // "3" an expired session.
                    if (res_code.equals("1")) {
                        Toast.makeText(WorkOrderApproval.this, getString(R.string.purchase_order) + status + "successfully", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(WorkOrderApproval.this, WorkOrderApproval.class);
                        startActivity(intent);
                        finish();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(WorkOrderApproval.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(WorkOrderApproval.this, res_msg, Toast.LENGTH_SHORT).show();
                        final Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent loginIntent = new Intent(WorkOrderApproval.this, EnterCpin.class);
                        startActivity(loginIntent);
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Toast.makeText(WorkOrderApproval.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                // The snackbar's retry action resends the same status, remark and id.
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeStatus(status, remark, workOrderId);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id == null ? "" : user_id);
                // The token is read when the body is built, as in getJsonData.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("employee_ids", employee_ids);
                params.put("work_order_id", workOrderId);
                params.put("status", status);
                params.put("remark", remark);
                return GeneralUtility.filterParams(params);
            }
        };
        // This request gets no tag, so onStop's cancelAll(tag) does not cancel it and its response
        // still arrives after the screen stops.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the filter screen replaces filterState; the new filter is
        // sent by the fetch in the following onResume.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            filterState = data.getStringExtra("filter");
        }
    }

    @Override
    public void onRefresh() {
        // Reloading is shown by the progress dialog that getJsonData opens, so the pull-to-refresh
        // spinner is hidden at once instead of waiting for the response.
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom slide animation to the transition back to the previous screen.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

}
