/*
 * Lists a user's pending purchase orders for the current site and lets them search, filter and
 * open each order's PDF. Each onResume calls getJsonData, which posts to po_pend_list and rebuilds
 * purchaseOrders from the JSON reply, then pushes it to the adapter. A debounced search filters a
 * copy of that list. The filter icon opens DynamicFilterPage, and the choice it returns becomes
 * filterValue, which the next onResume load sends. Sticky ShowLevelNamesEvent posts load the
 * approvers for a level into a bottom sheet. An ACTION_SESSION_EXPIRED broadcast finishes the
 * screen, and requests tagged with tag are cancelled in onStop.
 */
package com.melrarix.concorderp.activities;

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
import androidx.annotation.Nullable;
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
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPurchaseOrderActivity;
import com.melrarix.concorderp.beans.PurchaseOrderBean;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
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
 * The activity is its own touch, refresh and adapter-callback listener. Search text is read
 * through RxSearchView inside initSearch rather than through the OnQueryTextListener methods.
 */
public class PurchaseOrderListView extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, RecyclerviewAdapterPurchaseOrderActivity.PurchaseItemClicked {

    RecyclerView recyclerView;
    /**
     * Every request this screen queues carries this tag, so onStop can cancel exactly these
     * requests with cancelAll(tag).
     */
    String tag = getClass().getSimpleName();
    private String site_id;
    /**
     * One pattern serves both for formatting today and for parsing dates, so getDaysBetweenDates
     * always compares two values built the same way.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    AlertDialog confirmDialog;
    /**
     * These are static, so they are shared by every instance of the activity. The token is re-read
     * from preferences right before each request is built.
     */
    public static String user_id;
    public static String token, main_url;
    SharedPreferences sharedPreferences;
    RecyclerviewAdapterPurchaseOrderActivity adapter;
    SearchView searchView;
    ArrayList<PurchaseOrderBean> purchaseOrders;
    SwipeRefreshLayout swipeRefreshLayout;
    MaterialRippleLayout backIcon;
    JSONArray dataArray;
    /**
     * This stays null until a successful load returns a non-empty filter_record array, and onTouch
     * opens no filter page while it is null.
     */
    JSONArray filterRecord;
    ImageView filterIcon;
    /**
     * This is sent as the filter_record parameter of every list load. It starts as "none" and is
     * replaced by the "filter" extra that DynamicFilterPage returns.
     */
    String filterValue = "none";
    Paint paint = new Paint();
    Paint swipePaint = new Paint();
    private TextView title;
    private BottomSheetListView listView;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * This holds the list last shown in the bottom sheet. The click listener is created only once,
     * so it reads this field instead of the list it first captured.
     */
    private ArrayList<JSONObject> bottomSheetItems;
    private LevelNamesListviewAdapter bottomListAdapter;
    private boolean hasLevelOne;
    private boolean hasLevelTwo;
    private boolean hasLevelThree;
    RequestQueue requestQueue;
    /**
     * The receiver is kept in a field so onDestroy can unregister the same instance that onCreate
     * registered.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);

        // The receiver is registered here and unregistered in onDestroy, so any
        // ACTION_SESSION_EXPIRED broadcast in that window finishes this screen. That includes the
        // one this class sends itself on res_code "3".
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver(){
            public void onReceive(Context context, Intent intent){
                PurchaseOrderListView.this.finish();

            }
        },filter);
        recyclerView = findViewById(R.id.recyclerView);
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);
        // These come from the base class's getSharedPreferences(). A missing key yields an empty
        // string, so main_url can prefix the endpoints with nothing.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        site_id = getSharedPreferences().getString("lastsiteid", "");
        // The adapter receives this activity both as its context and as the PurchaseItemClicked
        // callback for PDF and row taps.
        adapter = new RecyclerviewAdapterPurchaseOrderActivity(PurchaseOrderListView.this, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PurchaseOrderListView.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        initSearch();


    }

    @Override
    protected void onResume() {
        super.onResume();
        getJsonData();
    }

    private void initSearch() {
        searchView = findViewById(R.id.searchbox);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Lifting the finger anywhere on the search view expands it. Returning true consumes every
        // touch event on it.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                   searchView.onActionViewExpanded();
               }
               return true;
            }
        });
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // Debounce waits for 400 ms of no typing, so quickly typing "abc" gives one filter pass
        // instead of three. Debounce emits off the main thread, and observeOn moves the emission
        // back to it before the adapter is updated.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {

                        // Before the first load starts there is no list to search, so the query is
                        // ignored.
                        if (purchaseOrders != null) {
                            // An empty query restores the full list instead of filtering with an
                            // empty string.
                            if (charSequence.length() == 0) {
                                adapter.updateList(purchaseOrders);
                            } else {
                                // fields are lowercased, so the query is too
                                String query = charSequence.toString().toLowerCase();
                                ArrayList<PurchaseOrderBean> filterdNames = new ArrayList<>();
                                for (int i=0; i<purchaseOrders.size(); i++){
                                    final PurchaseOrderBean data = purchaseOrders.get(i);
                                    // A row is kept when either its po_sno or its account_name
                                    // contains the query after lowercasing. For example, query
                                    // "ab" keeps a row whose po_sno is "AB-12".
                                    if (  (data.getPo_sno().toLowerCase().contains(query))
                                            | (data.getAccount_name().toLowerCase().contains(query))
                                    ){
                                        filterdNames.add(data);

                                    }
                                }
                                adapter.updateList(filterdNames);
                            }
                        }
                    }
                });
    }

    /**
     * Shows a progress dialog, posts user, site, token and filter to po_pend_list, and on res_code
     * "1" rebuilds purchaseOrders and shows it. purchaseOrders is replaced with an empty list
     * before the request is sent, so a search during the load finds nothing.
     */
    public void getJsonData(){
        showProgressDialog(getString(R.string.wait_loading_data));
        String hitUrl = main_url+"/app/api.php?s=po_pend_list";
        purchaseOrders = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, hitUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                System.out.println("response print "+response);
                try {
                    JSONObject responseOjb = new JSONObject(response);
                    // Only res_code "1", "0" and "3" are acted on. Any other code just closes the
                    // progress dialog.
                    String resCode = responseOjb.getString("res_code");
                    String resMsg = responseOjb.getString("res_msg");
                    if (resCode.equals("1")){
                         dataArray = responseOjb.getJSONArray("data");
                         // The "no records" view depends only on whether the server array is
                         // empty, not on what search or filter is applied later.
                         if (dataArray.length() == 0){
                             findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                         }else {
                             findViewById(R.id.no_records_available).setVisibility(View.GONE);
                         }
                         // Each required key is read with getString. A missing key throws
                         // JSONException, which ends the loop and skips setRecyclerLayout, so the
                         // half-built list is never shown.
                         for (int i=0; i<dataArray.length(); i++){
                             JSONObject orderData = dataArray.getJSONObject(i);
                             PurchaseOrderBean purchaseOrderBean = new PurchaseOrderBean();
                             purchaseOrderBean.setAccount_name(orderData.getString("account_name"));
                             purchaseOrderBean.setVendor_id(orderData.getString("vendor_id"));
                             purchaseOrderBean.setSite_id(orderData.getString("site_id"));
                             purchaseOrderBean.setSite_name(orderData.getString("site_name"));
                             purchaseOrderBean.setAdd_emp_name(orderData.getString("add_emp_name"));
                             purchaseOrderBean.setPo_qty(orderData.getString("po_qty"));
                             purchaseOrderBean.setPur_req_no(orderData.getString("po_no"));
                             purchaseOrderBean.setPur_order_id(orderData.getString("pur_order_id"));
                             purchaseOrderBean.setGst_amount(orderData.getString("gst_amount"));
                             purchaseOrderBean.setFreight_amount(orderData.getString("freight_amount"));
                             purchaseOrderBean.setPo_date(orderData.getString("po_date"));
                             // po_date is expected as "<date> <time>" split on one space; orderDate
                             // keeps the yyyy-MM-dd part for the pending-day count below, even
                             // when the shown date is reformatted.
                             String orderDate = purchaseOrderBean.getPo_date().split(" ")[0];
                             String time = purchaseOrderBean.getPo_date().split(" ")[1];
                             // A time of exactly midnight means the server sent a date only, so
                             // just the date part is shown after DateReverse reformats it. Any
                             // other time keeps the full original string.
                             if (time.equals("00:00:00")){
                                 purchaseOrderBean.setPo_date(DateReverse.reverseDateyyyytodd(orderDate));
                             }else {
                                 purchaseOrderBean.setPo_date(orderData.getString("po_date"));
                             }
                             // The keys pend_lvl, user_allow and status are optional and default
                             // to an empty string.
                             if (orderData.has("pend_lvl")){
                                 purchaseOrderBean.setPending_level(orderData.getString("pend_lvl"));
                             }else {
                                 purchaseOrderBean.setPending_level("");
                             }
                             if (orderData.has("user_allow")){
                                 purchaseOrderBean.setAllow_user(orderData.getString("user_allow"));
                             }else {
                                 purchaseOrderBean.setAllow_user("");
                             }
                             if (orderData.has("status")){
                                 purchaseOrderBean.setStatus(orderData.getString("status"));
                             }else {
                                 purchaseOrderBean.setStatus("");
                             }
                             // Today is formatted with the same pattern as orderDate so both parse
                             // back to local midnight and compare as whole days.
                             Date date = new Date();
                             String today = dateFormat.format(date);
                             // toDays truncates the millisecond difference. An order placed three
                             // calendar days before today gives 259,200,000 ms, which is 3 days,
                             // stored as the string "3".
                             purchaseOrderBean.setPendingDays(getDaysBetweenDates(orderDate, today)+"");
                             purchaseOrderBean.setOrder_amount(orderData.getString("order_amount"));
                             purchaseOrderBean.setPo_sno(orderData.getString("po_sno"));
                             purchaseOrders.add(purchaseOrderBean);
                         }
                        // filter_record is either the string "none" or an array. getString on an
                        // array returns its JSON text, which is not "none", so the array check
                        // runs. A non-array string other than "none" makes getJSONArray throw.
                        if (responseOjb.has("filter_record")){
                            if (!responseOjb.getString("filter_record").equalsIgnoreCase("none")){
                                if (responseOjb.getJSONArray("filter_record").length() != 0){
                                    filterRecord = responseOjb.getJSONArray("filter_record");
                                    // The icon is only ever made visible here, so once a load
                                    // reveals it, it stays visible.
                                    filterIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                         // Pushing the full list drops whatever search filter was shown until the
                         // query text changes again.
                         setRecyclerLayout();
                    }else if (resCode.equals("0")){
                        Toast.makeText(PurchaseOrderListView.this, resMsg, Toast.LENGTH_SHORT).show();
                    }else if (resCode.equals("3")){
                        Toast.makeText(PurchaseOrderListView.this,resMsg,Toast.LENGTH_SHORT).show();
                        // The broadcast also reaches this activity's own receiver, so this screen
                        // finishes while EnterCpin starts for re-entry.
                        Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1=new Intent(PurchaseOrderListView.this,EnterCpin.class);
                        startActivity(intent1);

                    }
                } catch (JSONException e) {
                    // A malformed reply is logged to Crashlytics, and a toast shows both the
                    // exception and the raw response text.
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    Toast.makeText(PurchaseOrderListView.this, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.log(e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar action runs the same load again with the current filterValue.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> params = new HashMap<>();
                params.put("user_id",user_id==null? "":user_id);
                params.put("site_id", site_id);
                token = getSharedPreferences().getString("token","");
                params.put("token",token);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // The timeout is 30 s with one retry. A backoff multiplier of 1.0 keeps the retry's
        // timeout at 30 s.
        stringRequest .setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        stringRequest.setTag(tag);
        stringRequest .setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * Sets up swipe actions on the list rows: a left swipe records "approve" and a right swipe
     * records "reject", and each opens the confirmation dialog for that row.
     */
    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT){
                    mPosition = position;
                    approve_reject_status = "approve";
                    showAlertDialog("Approve", position);
                }else {
                    approve_reject_status = "reject";
                    showAlertDialog("Reject", position);

                }
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows whose status is approved or rejected get zero movement flags, so they
                // cannot be swiped at all.
                if ( ("approved".equalsIgnoreCase(purchaseOrders.get(viewHolder.getAdapterPosition()).getStatus()) |
                                    ("rejected".equalsIgnoreCase(purchaseOrders.get(viewHolder.getAdapterPosition()).getStatus())) )) {
                                return 0;
                }else {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging to reorder rows is not supported, so a move is never accepted.
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // While a row is swiped, a colored band is painted in the space it uncovers. For a
                // left swipe with dX = -200 on a row whose right edge is 1080, the green band
                // spans x 880 to 1080.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){

                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();

                    if (dX > 0){
                        RectF rectF = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#D32F2F"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.LEFT);
                        swipePaint.setTextSize(70);
                        // The label's baseline sits at the row's vertical midpoint. The text size
                        // of 70 is in pixels.
                        c.drawText("Reject All", itemView.getLeft() + 20, (float) itemView.getTop() + (itemView.getHeight()/2), swipePaint);

                    }else {
                        RectF rectF = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#388E3C"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.RIGHT);
                        swipePaint.setTextSize(70);
                        c.drawText("Approve All", itemView.getRight() - 20, (float) itemView.getTop() + (itemView.getHeight()/2), swipePaint);

                    }
                }
                // The base call moves the row by dX after the band is drawn, so the band stays
                // visible behind the row.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


    }


    private void setRecyclerLayout(){
        adapter.updateList(purchaseOrders);

    }

    /**
     * Shows a confirmation dialog with a remark field for the swiped row. OK requires a remark,
     * then opens CommonSelectedList for a multi-select of employees under request code 100. The
     * exit button restores the row.
     */
    public void showAlertDialog(String title, final int position){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.confirm_material_request_approval, null, false);
        final TextView okButton;
        TextView titleText;
        TextView message;
        TextView exit;
        final EditText remarkEditText;

        okButton = (TextView) dialogView.findViewById(R.id.okbutton);
        titleText = (TextView) dialogView.findViewById(R.id.title);
        message = (TextView) dialogView.findViewById(R.id.message);
        exit = (TextView) dialogView.findViewById(R.id.exit);
        remarkEditText = dialogView.findViewById(R.id.remark);

        builder.setView(dialogView);
        okButton.setText(title);
        // The message is built from string resources around the action word, for example "Approve"
        // or "Reject".
        String messageStr = (getString(R.string.do_you_want_to) + title + " item?\n" + getString(R.string.you_can)  + title +  getString(R.string.item_individually) );
        message.setText(messageStr);
        confirmDialog = builder.create();
        confirmDialog.setCancelable(true);
        if (confirmDialog !=null)
            confirmDialog.getWindow().setBackgroundDrawable
                    (new ColorDrawable(Color.TRANSPARENT));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty remark, the dialog stays open and a toast asks for one.
                if (!TextUtils.isEmpty(remarkEditText.getText().toString())){
                    remark_str = remarkEditText.getText().toString();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", user_id == null ? "" : user_id);
                    token = getSharedPreferences().getString("token", "");
                    params.put("token", token);
                    Intent intent = new Intent(PurchaseOrderListView.this, CommonSelectedList.class);
                    intent.putExtra("api", main_url + "/app/api.php?s=spt_get_advice_by");
                    intent.putExtra("params", params);
                    intent.putExtra("id_key", "employee_id");
                    intent.putExtra("ismulti", true);
                    intent.putExtra("id_name", "employee_name");
                    intent.putExtra("title", "Select Employee");
                    startActivityForResult(intent, 100);
                    confirmDialog.cancel();
                }else {
                    Toast.makeText(PurchaseOrderListView.this, getString(R.string.enter_remark_here), Toast.LENGTH_SHORT).show();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyItemChanged rebinds the row, which draws it back in place after the swipe
                // moved it off screen.
                if (adapter != null)
                    adapter.notifyItemChanged(position);
                confirmDialog.cancel();
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if a subscriber registers twice, so the check guards repeated onStart
        // calls. Registering here delivers any pending sticky ShowLevelNamesEvent.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the filter page opened in onTouch. Only the value is stored
        // here; onResume, which runs next, reloads the list with it.
        if (requestCode == 1){
            if (resultCode == RESULT_OK) {
                this.filterValue = data.getStringExtra("filter");

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag in onStop keeps this screen's queued responses from reaching a stopped
        // activity. It is done for both the stored queue reference and the application's queue.
        if (requestQueue != null)
            requestQueue.cancelAll(tag);
        EventBus.getDefault().unregister(this);
        if(MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * A non-empty list is shown in the bottom sheet, titled with the level number. A null or empty
     * list shows a snackbar saying no approvers are set for that level.
     */
    private void showBottomList(final ArrayList<JSONObject> levelNames, final String levelName){
        if (levelNames!= null && levelNames.size() > 0){
            bottomSheetItems = levelNames;
            // The sheet, title, list and adapter are built once. Later calls only swap the data of
            // the adapter and of the click listener, and retitle.
            if (bottomSheetDialog == null){
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                bottomListAdapter = new LevelNamesListviewAdapter(this, levelNames);
                listView.setAdapter(bottomListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ArrayList<JSONObject> levelNames = bottomSheetItems;
                        try {
                            // Only a row with a non-blank contact opens the dialer. ACTION_DIAL
                            // fills in the number but places no call.
                            if (levelNames.get(i) != null && levelNames.get(i).has("contact") && !TextUtils.isEmpty(levelNames.get(i).getString("contact").trim())){
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                try{
                                    intent.setData(Uri.parse("tel:"+levelNames.get(i).getString("contact")));
                                }catch (JSONException jsonException){
                                    // If reading the number fails here, the error is reported and
                                    // the dial intent still starts, with no number set.
                                    sendJsonErrorToServer(tag, levelNames.toString(), jsonException.toString());
                                    jsonException.printStackTrace();
                                }
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, levelNames.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.cancel();
                    }
                });
            }else {
                bottomListAdapter.updateList(levelNames);
            }
            // The title is reset on every call, because the sheet is reused across levels.
            title.setText(getString(R.string.approval_authorities_at_level)+levelName);
            bottomSheetDialog.show();
        }else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set)+levelName+getString(R.string.go_tp_admin_module_and_set)+levelName, Snackbar.LENGTH_SHORT).show();
        }
    }
    private String approve_reject_status;
    private int mPosition;
    private String employee_ids;
    private String remark_str;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent test) {
        final String level = test.getLevel();
        switch (level) {
            case "1":
                // getLevelName returns the approvers asynchronously through the callback, which
                // passes them to showBottomList with the original level number.
                getLevelName("lev1", test.getSite_id(), "Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelNames) {
                        showBottomList(levelNames, level);
                    }
                });
                break;
            case "2":
                getLevelName("lev2", test.getSite_id(), "Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelNames) {
                        showBottomList(levelNames, level);
                    }
                });
                break;
            case "3":
                getLevelName("lev3", test.getSite_id(), "Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelNames) {
                        showBottomList(levelNames, level);
                    }
                });
                break;
        }
    }

    public void goback (View view){
        // Does the same as the back icon, including its slide transition.
        onBackPressed();
    }

    /**
     * Get difference between two dates
     * @return the days difference between the two dates
     */
    public long getDaysBetweenDates(String dt1, String  dt2)  {

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = dateFormat.parse(dt1);
            date2 = dateFormat.parse(dt2);
        }catch (ParseException e){
            e.printStackTrace();
        }
        long diff = date2.getTime() - date1.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both methods return false, so the SearchView handles submit and text changes in its
        // default way.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the filter icon is handled, and every touch is consumed because the method returns
        // true.
        switch (view.getId()){
            case R.id.filter:
                // Opens the filter page on finger-down rather than on click. Returning true
                // consumes every touch on the view.
                // Until a load brings the filter controls there is no filter page to open.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && filterRecord != null){
                    Intent intent = new Intent(this, DynamicFilterPage.class);
                    intent.putExtra("filter_control", filterRecord.toString());
                    startActivityForResult(intent, 1);
                }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The pull-to-refresh spinner stops at once, because getJsonData shows its own progress
        // dialog while the asynchronous load runs.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the activity starts to finish.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onPdfClicked(PurchaseOrderBean purchaseOrderBean) {
        // Tapping an order's PDF fetches that order's PDF path by its pur_order_id.
        getPurchaseOrderListViews(purchaseOrderBean.getPur_order_id());
    }

    @Override
    public void onPurchaseItemClicked(PurchaseOrderBean purchaseOrderBean) {

    }

    /**
     * Posts the order id with token, site and user to po_pend_d. On success, the returned pdf_link
     * is opened in PDFViewer. On res_code "3", the session-expiry broadcast is sent, EnterCpin
     * starts and this screen finishes.
     */
    private void getPurchaseOrderListViews(final String pur_order_id){
        showProgressDialog("");
        String hitUrl = main_url+"/app/api.php?s=po_pend_d";
        HashMap<String, String> params = new HashMap<>();
        params.put("pur_order_id", pur_order_id);
        token = getSharedPreferences().getString("token", "");
        params.put("token", token);
        params.put("site_id", site_id);
        params.put("user_id", user_id == null ? "" : user_id);
        final ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, hitUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String res_code = responseObj.getString("res_code");
                    String res_msg = responseObj.getString("res_msg");
                    if (res_code.equals("1")) {
                        String pdf = responseObj.getString("pdf_link");
                        // pdf_link is treated as a path relative to the server, so a value p
                        // becomes main_url + "/" + p.
                        String ulr = main_url +"/"+ pdf;
                        Intent intent = new Intent(PurchaseOrderListView.this, PDFViewer.class);
                        intent.putExtra("pdf_link", ulr);
                        startActivity(intent);
                    }else if (res_code.equals("0")){
                        Toast.makeText(PurchaseOrderListView.this, res_msg, Toast.LENGTH_SHORT).show();
                    }else if (res_code.equals("3")){
                        Toast.makeText(PurchaseOrderListView.this,res_msg,Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1=new Intent(PurchaseOrderListView.this,EnterCpin.class);
                        startActivity(intent1);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action does nothing, so this request has no retry. The error is
                // reported to the server and the progress dialog closes.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        // Parameters are fixed here when the request is created, unlike getJsonData, which builds
        // them inside getParams when the request is sent.
        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }
}
