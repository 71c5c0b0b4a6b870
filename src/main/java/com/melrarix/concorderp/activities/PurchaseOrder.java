/*
 * Shows the pending purchase orders for the saved site, and lets the user search, filter, open,
 * approve or reject them, or view a row's PDF. onResume fetches the list from the po_pend endpoint
 * into purchaseOrders and hands it to the adapter; the debounced search and the swipe handlers
 * then work on the list the adapter currently holds. Approving or rejecting takes three steps: a
 * swipe records the row and the action in mPosition and approve_reject_status, the confirm dialog
 * stores the remark and opens an employee picker under request 100, and onActivityResult posts the
 * decision with changeStatus. Result code 3 from any of the three endpoints broadcasts
 * ACTION_SESSION_EXPIRED, which the receiver from onCreate answers by finishing this screen, and
 * then opens EnterCpin. EventBus stays registered between onStart and onStop, so sticky level
 * events can open the bottom sheet of approvers.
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
 * Acts as the touch listener for the filter icon, the refresh listener for the swipe layout, and
 * the adapter's callback for row clicks and PDF buttons.
 */
public class PurchaseOrder extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener
        , RecyclerviewAdapterPurchaseOrderActivity.PurchaseItemClicked {

    /**
     * Shared application queue, kept so onStop can cancel this screen's tagged requests.
     */
    RequestQueue requestQueue;
    RecyclerView recyclerView;
    RecyclerviewAdapterPurchaseOrderActivity adapter;
    /**
     * Full list from the last load. Every getJsonData call replaces it with an empty list first,
     * so a search typed while a load is pending matches nothing until the response is parsed.
     */
    ArrayList<PurchaseOrderBean> purchaseOrders;
    SharedPreferences sharedPreferences;

    SearchView searchView;

    /**
     * Data array of the last successful response, used only as the source the beans are built
     * from.
     */
    JSONArray orderDataArray;

 
    SwipeRefreshLayout swipeRefreshLayout;

    ImageView filterImage;
    MaterialRippleLayout backIcon;

    /**
     * Static, so every instance shares them. main_url and user_id are set in onCreate, and token
     * is reread from preferences each time a request or intent is built.
     */
    public static String user_id, token;
    public static String main_url;

    /**
     * Confirm dialog from the latest swipe. Each showAlertDialog call replaces it, and its own
     * buttons cancel it.
     */
    AlertDialog alertDialog;

    /**
     * Site id read from preferences in onCreate and sent with the list and PDF requests.
     */
    private String site_id;

    /**
     * Filter controls from the last response that carried them. It stays null until then, which
     * keeps the filter icon inert.
     */
    JSONArray filterRecord;

    /**
     * Simple class name, used as the request tag that onStop cancels and as the source name in
     * JSON error reports.
     */
    String className = getClass().getSimpleName();

    /**
     * Returning false leaves a submitted query to the SearchView's default handling; filtering
     * runs through the debounced RxSearchView stream set up in initSearch.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Live text changes are handled by the debounced stream in initSearch, so nothing is done
     * here.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);

        // Any screen that sends ACTION_SESSION_EXPIRED, this one included on result code 3, makes
        // this receiver finish the activity.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);

        recyclerView = findViewById(R.id.recyclerView);
        backIcon = findViewById(R.id.backicon);
        filterImage = findViewById(R.id.filter);
        swipeRefreshLayout = findViewById(R.id.swipeView);

        swipeRefreshLayout.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filterImage.setOnTouchListener(this);

        // These connection values come from the preferences returned by the inherited no-argument
        // getSharedPreferences(), not from the named file opened further down.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        site_id = getSharedPreferences().getString("lastsiteid", "");

        // The adapter starts empty and is filled only when a load succeeds. It receives this
        // activity twice, as context and as its click callback.
        adapter = new RecyclerviewAdapterPurchaseOrderActivity(this, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Named preferences file, read later for the token passed to the detail screen.
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);

        // Search wiring runs after the adapter is set, because the stream's callback calls
        // adapter.updateList.
        initSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. Coming back from the filter page, the employee
        // picker or a detail screen therefore reloads the list. onActivityResult runs before
        // onResume, so the request is built with the filterValue just returned.
        initSwipe();
        getJsonData();
    }

    private void initSearch() {

        searchView = findViewById(R.id.searchbox);
        // Colours the SearchView's inner text field, found by its support-library id, so the query
        // and the hint share the unchecked radio button colour.
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // Consumes every touch and expands the search field when the finger lifts, so tapping
        // anywhere on the collapsed box opens it.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });

        // Lets the expanded search box take the full width of its parent.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // Text changes are debounced by 400 ms, so a burst of typing causes one filter pass.
        // Results are observed on the main thread because the adapter is updated there.
        RxSearchView.queryTextChanges(searchView).debounce(400, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                // Hint: Dont do any operation on UI(main thread) here if you're not sure of its
                //  time complexity, as this code can be executed on UI thread, depending on the rate
                // at which event is emitted, with this your app can block UI thread and eventually
                // lead to ANR
                if (purchaseOrders != null) {
                    // An empty query restores the full list and undoes any earlier filter.
                    if (charSequence.length() == 0) {
                        adapter.updateList(purchaseOrders);
                    } else {
                        ArrayList<PurchaseOrderBean> filteredList = new ArrayList<>();
                        for (int i = 0; i < purchaseOrders.size(); i++) {
                            PurchaseOrderBean poBean = purchaseOrders.get(i);
                            // A row matches when its lowercased po_sno or account_name contains
                            // the lowercased query as a substring.
                            if ((poBean.getPo_sno().toLowerCase().contains(charSequence.toString().toLowerCase()) |
                                    poBean.getAccount_name().toLowerCase().contains(charSequence.toString().toLowerCase()))) {
                                filteredList.add(poBean);
                            }
                        }
                        // The adapter now holds only the matches. Swipe and approval code index
                        // rows by position in this list.
                        adapter.updateList(filteredList);
                    }
                }
            }
        });


    }


    /**
     * Loads the pending orders with a POST to po_pend and rebuilds purchaseOrders from the reply.
     * The refresh gesture and the retry action of its own error snackbar also call it.
     */
    public void getJsonData() {

        showProgressDialog(getString(R.string.wait_loading_data));

        String url = main_url + "/app/api.php?s=po_pend";
        purchaseOrders = new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is closed before parsing, so it goes away even when parsing fails.
                cancelProgressDialog();

                System.out.println("response print " + response);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    // Result codes: 1 is success with data, 0 carries a message to show, and 3
                    // means the session expired. Any other code does nothing.
                    String res_code = mainJson.getString("res_code");
                    String res_msg = mainJson.getString("res_msg");
                    if (res_code.equals("1")) {
                        orderDataArray = mainJson.getJSONArray("data");

                        // On every successful load, the empty-state view is shown or hidden
                        // according to the length of the data array.
                        if (orderDataArray.length() == 0) {
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                        }

                        for (int i = 0; i < orderDataArray.length(); i++) {
                            JSONObject orderData = orderDataArray.getJSONObject(i);
                            PurchaseOrderBean purchaseOrderBean = new PurchaseOrderBean();
                            purchaseOrderBean.setAccount_name(orderData.getString("account_name"));
                            purchaseOrderBean.setVendor_id(orderData.getString("vendor_id"));
                            purchaseOrderBean.setCreate_by(orderData.getString("user_name"));
                            purchaseOrderBean.setSite_id(orderData.getString("site_id"));
                            purchaseOrderBean.setSite_name(orderData.getString("site_name"));
                            purchaseOrderBean.setAdd_emp_name(orderData.getString("add_emp_name"));
                            purchaseOrderBean.setPo_qty(orderData.getString("po_qty"));
                            // The bean's pur_req_no holds the server's po_no. Together with po_sno
                            // it forms the reference passed to the detail screen.
                            purchaseOrderBean.setPur_req_no(orderData.getString("po_no"));
                            purchaseOrderBean.setPur_order_id(orderData.getString("pur_order_id"));
                            purchaseOrderBean.setGst_amount(orderData.getString("gst_amount"));
                            purchaseOrderBean.setFreight_amount(orderData.getString("freight_amount"));
                            purchaseOrderBean.setPo_date(orderData.getString("po_date"));
                            purchaseOrderBean.setQuotid(orderData.getString("Quotid"));
                            // Date part before the space, in the yyyy-MM-dd form that dateFormat
                            // expects. It is kept for the pending-days count below.
                            String d = purchaseOrderBean.getPo_date().split(" ")[0];
                            // Remove time
                            if (purchaseOrderBean.getPo_date().split(" ")[1].equals("00:00:00")) {

                                // A timestamp whose time is 00:00:00 is reduced to its date part
                                // and passed through DateReverse.reverseDateyyyytodd. Any other
                                // time keeps the full timestamp from the response.
                                purchaseOrderBean.setPo_date(DateReverse.reverseDateyyyytodd(d));

                            } else {

                                purchaseOrderBean.setPo_date(orderData.getString("po_date"));
                            }
                            // pend_lvl, user_allow and status are optional keys that default to
                            // empty strings. Every other key read here is required, and a missing
                            // one throws into the JSONException handler.
                            if (orderData.has("pend_lvl"))
                                purchaseOrderBean.setPending_level(orderData.getString("pend_lvl"));
                            else
                                purchaseOrderBean.setPending_level("");
                            if (orderData.has("user_allow"))
                                purchaseOrderBean.setAllow_user(orderData.getString("user_allow"));
                            else
                                purchaseOrderBean.setAllow_user("");
                            if (orderData.has("status"))
                                purchaseOrderBean.setStatus(orderData.getString("status"));
                            else
                                purchaseOrderBean.setStatus("");

                            // Pending days count whole days from the order date to today, both as
                            // yyyy-MM-dd strings, so the time of day never adds a partial day.
                            Date date = new Date();
                            String today = dateFormat.format(date);
                            long days = getDaysBetweenDates(d, today);
                            purchaseOrderBean.setPendingDays(days + "");
                            purchaseOrderBean.setOrder_amount(orderData.getString("order_amount"));
                            purchaseOrderBean.setPo_sno(orderData.getString("po_sno"));
                            purchaseOrders.add(purchaseOrderBean);
                        }
                        // filter_record may be the text none or an array. When it is none, the &&
                        // stops before getJSONArray, which would throw on a string. An empty array
                        // leaves the icon hidden.
                        if (mainJson.has("filter_record")) {
                            if (!mainJson.getString("filter_record").equalsIgnoreCase("none") && mainJson.getJSONArray("filter_record").length() != 0) {
                                filterRecord = mainJson.getJSONArray("filter_record");
                                filterImage.setVisibility(View.VISIBLE);
                            }
                        }
                        // Hands the full list to the adapter, replacing any search-filtered view
                        // until the next query change.
                        setRecyclerLayout();
                    } else if (res_code.equals("0")) {

                        Toast.makeText(PurchaseOrder.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(PurchaseOrder.this, res_msg, Toast.LENGTH_SHORT).show();
                        // This broadcast also reaches the receiver from onCreate, so this screen
                        // finishes while EnterCpin opens.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent i = new Intent(PurchaseOrder.this, EnterCpin.class);
                        startActivity(i);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing required key ends here. The toast shows the
                    // exception together with the raw response text.
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    Toast.makeText(PurchaseOrder.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.log(e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On network failure, the snackbar's action reruns the whole load.
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley builds these parameters when it sends the request, so the token is read
                // fresh from preferences and is also written into the static token field.
                params.put("user_id", user_id == null ? "" : user_id);
                params.put("site_id", site_id);
                params.put("token", token = getSharedPreferences().getString("token", ""));
                // filterValue is none until the filter page returns a value.
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(className);
        // Sets a 30 second initial timeout and one retry. Volley grows the timeout by timeout
        // times multiplier, so with 1.0 the retry waits 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        stringRequest.setTag(className);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // The className tag lets onStop cancel this request if the screen stops first.
        requestQueue.add(stringRequest);
    }

    /**
     * Swipe actions for rows: left means approve and right means reject. The drawing below labels
     * each direction while the row moves.
     */
    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override

            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be dragged to reorder.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // The position indexes the adapter's current list, which may be search-filtered.
                // It is stored in mPosition so onActivityResult can find the same row after the
                // employee picker returns.
                final int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    mPosition = position;
                    approve_reject_status = "approve";
                    showAlertDialog("Approve", position);
                } else {
                    mPosition = position;
                    approve_reject_status = "reject";
                    showAlertDialog("Reject", position);
                }
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Rows whose status is approved or rejected, in any letter case, get no movement
                // flags and cannot be swiped. Other statuses, including the empty default, use the
                // swipe directions given to the constructor.
                String status = adapter.purchaseOrders.get(viewHolder.getAdapterPosition()).getStatus();
                if ("approved".equalsIgnoreCase(status) | "rejected".equalsIgnoreCase(status))
                    return 0;
                else
                    return super.getMovementFlags(recyclerView, viewHolder);

            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // A positive dX is a swipe to the right, the reject direction. A red band
                    // grows from the row's left edge to dX, with white bold text 20 px in from the
                    // left at the row's vertical middle.
                    if (dX > 0) {
                        RectF rectF = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#D32F2F"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        Typeface plain = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        swipePaint.setTypeface(plain);
                        swipePaint.setTextAlign(Paint.Align.LEFT);
                        swipePaint.setTextSize(70);
                        c.drawText("Reject All", itemView.getLeft() + 20, itemView.getTop() + (itemView.getHeight() / 2), swipePaint);


                    } else {
                        // A leftward swipe has a negative dX, so right plus dX is the band's left
                        // edge. For a row spanning x 0 to 300 moved by -100, the green band covers
                        // x 200 to 300.
                        RectF rectF = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#388E3C"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        Typeface plain = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        swipePaint.setTypeface(plain);
                        swipePaint.setTextAlign(Paint.Align.RIGHT);
                        swipePaint.setTextSize(70);
                        c.drawText("Approve All", itemView.getRight() - 20, itemView.getTop() + (itemView.getHeight() / 2), swipePaint);

                    }
                }
                // The default drawing still runs after the band, so the row itself is drawn
                // shifted by dX over it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    Paint defaultPaint = new Paint();
    /**
     * Paint for the swipe band and labels. It is reused for every frame, and colour, style,
     * typeface, alignment and size are reset each time before drawing.
     */
    Paint swipePaint = new Paint();


    /**
     * Shows the full, freshly loaded list.
     */
    private void setRecyclerLayout() {
        adapter.updateList(purchaseOrders);

    }


    /**
     * Confirm dialog for a swiped row. The remark is required, and confirming opens the employee
     * picker rather than posting straight away.
     */
    public void showAlertDialog(String actionType, int position) {
        final int positionNew=position;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Inflated with a null parent because the dialog supplies its own window.
        final View view = LayoutInflater.from(this).inflate(R.layout.confirm_material_request_approval, null, false);
        final TextView ok = view.findViewById(R.id.okbutton);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView exit = view.findViewById(R.id.exit);
        final EditText remark = view.findViewById(R.id.remark);
        alert.setView(view);

        ok.setText(actionType);
        // actionType sets the button text and is spliced into the message, so the prompt is
        // phrased in terms of Approve or Reject.
        message.setText(getString(R.string.do_you_want_to) + actionType + " item?\n" + getString(R.string.you_can) + actionType + getString(R.string.item_individually));

        alertDialog = alert.create();
        alertDialog.setCancelable(true);
        // The window background is made transparent so the inflated layout's own shape shows
        // instead of the dialog frame.
        if (alertDialog != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A blank remark keeps the dialog open and shows a toast. A non-empty remark is
                // stored in remark_str for the later changeStatus call.
                if (!TextUtils.isEmpty(remark.getText().toString())) {
                    remark_str = remark.getText().toString();

                    // These are the parameters the picker sends to spt_get_advice_by. The picker
                    // is asked for multiple selection, keyed by employee_id and labelled by
                    // employee_name, and its result comes back under request code 100.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("user_id", user_id == null ? "" : user_id);
                    map.put("token", token = getSharedPreferences().getString("token", ""));
                    Intent intent = new Intent(PurchaseOrder.this, CommonSelectedList.class);
                    intent.putExtra("api", main_url + "/app/api.php?s=spt_get_advice_by");
                    intent.putExtra("params", map);
                    intent.putExtra("id_key", "employee_id");
                    intent.putExtra("ismulti", true);
                    intent.putExtra("id_name", "employee_name");
                    intent.putExtra("title", "Select Employee");
                    startActivityForResult(intent, 100);
                    alertDialog.cancel();
                } else {
                    Toast.makeText(PurchaseOrder.this, getString(R.string.enter_remark_here), Toast.LENGTH_SHORT).show();
                }
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling redraws the row at the swiped position, bringing it back into view
                // after ItemTouchHelper moved it aside.
                if (adapter != null)
                    adapter.notifyItemChanged(positionNew);
                alertDialog.cancel();
            }
        });
        alertDialog.show();

    }

    /**
     * The guard avoids EventBus rejecting a second registration of the same subscriber. A sticky
     * ShowLevelNamesEvent that was already posted is delivered right after registering.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Leaving the screen cancels every request tagged with className on the shared queue, so their
     * callbacks no longer reach this activity. changeStatus sets no tag, so its request is not
     * cancelled here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(className);
        }
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    /**
     * Bottom sheet of approvers, built on first use and then reused. bottomSheetItems holds the
     * list most recently shown in it.
     */
    private BottomSheetListView listView;
    private BottomSheetDialog bottomSheetDialog;
    private ArrayList<JSONObject> bottomSheetItems;
    private LevelNamesListviewAdapter bottomListAdapter;
    private TextView title;

    /**
     * The bottom sheet is built once and reused. Later calls only swap the data of the adapter
     * and of the click listener, and the title.
     */
    private void showBottomList(final ArrayList<JSONObject> items, final String level) {

        // show bottom list view
        if (items != null && items.size() > 0) {
            // The click listener reads this field rather than its creation-time list, so taps map
            // onto the items shown now.
            bottomSheetItems = items;
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);

                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);

                bottomListAdapter = new LevelNamesListviewAdapter(this, items);
                listView.setAdapter(bottomListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<JSONObject> items = bottomSheetItems;
                        try {
                            if (items.get(position) != null) {
                                // Only entries with a non-blank contact react to a tap, opening
                                // the dialer with that number. ACTION_DIAL leaves placing the call
                                // to the user.
                                if (items.get(position).has("contact") && !TextUtils.isEmpty(items.get(position).getString("contact").trim())) {
                                    Intent intent1 = new Intent(Intent.ACTION_DIAL);
                                    try {
                                        intent1.setData(Uri.parse("tel:" + items.get(position).getString("contact")));
                                    } catch (JSONException e) {
                                        // JSON errors are reported through sendJsonErrorToServer
                                        // with the class name and the text of the list.
                                        sendJsonErrorToServer(className, items.toString(), e.toString());
                                        e.printStackTrace();
                                    }
                                    startActivity(intent1);
                                }
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(className, items.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the title closes the sheet.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });
            } else {
                bottomListAdapter.updateList(items);
            }

            // The title is set on every show, so a reused sheet names the level now displayed.
            title.setText(getString(R.string.approval_authorities_at_level) + level);
            bottomSheetDialog.show();
        } else {
            // When there are no approvers for the level, a snackbar names the level twice and
            // tells the user to set them in the admin module.
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set) + level, Snackbar.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Sticky and on the main thread, so an event posted before this screen registered still
     * arrives and can show UI. Levels 1 to 3 map to the keys lev1 to lev3, and any other level is
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent event) {
        String level = event.getLevel();
        switch (level) {
            case "1": {
                // The callback from getLevelName receives the approver list and shows it, labelled
                // with the level exactly as given in the event.
                getLevelName("lev1", event.getSite_id(), "Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> callbackItems) {
                        showBottomList(callbackItems, level);
                    }
                });
                break;
            }
            case "2": {
                getLevelName("lev2", event.getSite_id(),"Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> callbackItems) {
                        showBottomList(callbackItems, level);
                    }
                });
                break;
            }
            case "3": {

                getLevelName("lev3", event.getSite_id(),"Purchase Order Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> callbackItems) {
                        showBottomList(callbackItems, level);
                    }
                });
                break;
            }
        }
    }


    /**
     * Takes a View so it can serve as a click handler, and behaves like the back icon.
     */
    public void goback(View view) {
        onBackPressed();
    }

    /**
     * Shared parser and formatter for yyyy-MM-dd strings, used for both the order date and today's
     * date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Parses both strings with dateFormat and truncates the millisecond gap to whole days. A gap
     * of 864,000,000 ms gives 10, and an end before the start gives a negative count.
     */
    public long getDaysBetweenDates(String d1, String d2) {

        Date start = null;
        Date end = null;

        try {

            start = dateFormat.parse(d1);
            end = dateFormat.parse(d2);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = end.getTime() - start.getTime();

        return TimeUnit.MILLISECONDS.toDays(diff);

    }


    /**
     * Sent as filter_record with each list load. It is none until the filter page returns a
     * selection.
     */
    String filterValue = "none";

    /**
     * Only the filter icon is registered here. The touch is acted on at ACTION_DOWN and every
     * event is consumed, so the icon gets no click handling of its own.
     */
    @Override
    public boolean onTouch(android.view.View view, android.view.MotionEvent motionEvent) {
        if (motionEvent.getAction() == motionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.filter: {
                    // Until a load brings the filter controls there is no filter page to open.
                    if (filterRecord == null) break;
                    // The filter page receives the controls as JSON text and returns the chosen
                    // filter under request code 1.
                    Intent intent = new Intent(this, DynamicFilterPage.class);
                    intent.putExtra("filter_control", filterRecord.toString());
                    startActivityForResult(intent, 1);
                }
            }

        }

        return true;
    }

    /**
     * Posts the decision to po_pend_2_approve with status 1 for approve or 2 for reject, the
     * remark, and the employee ids picked earlier. On success the screen finishes and starts
     * again, so the list reloads without the handled order.
     */
    public void changeStatus(final String status, final String remark, final String purOrderId) {

        showProgressDialog("Please wait...");
        String url = main_url + "/app/api.php?s=po_pend_2_approve";

        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();

                    JSONObject mainObject = new JSONObject(response);
                    String res_code = mainObject.getString("res_code");
                    String res_msg = mainObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        Toast.makeText(PurchaseOrder.this, getString(R.string.purchase_order) + status + "successfully", Toast.LENGTH_SHORT).show();

                        finish();
                        startActivity(new Intent(PurchaseOrder.this, PurchaseOrder.class));

                    } else if (res_code.equals("0")) {
                        Toast.makeText(PurchaseOrder.this, res_msg, Toast.LENGTH_SHORT).show();

                    } else if (res_code.equals("3")) {
                        Toast.makeText(PurchaseOrder.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent i = new Intent(PurchaseOrder.this, EnterCpin.class);
                        startActivity(i);

                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Toast.makeText(PurchaseOrder.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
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
                        // The snackbar's retry resends with the same arguments. employee_ids is
                        // read from the field again when the request is built.
                        changeStatus(status, remark, purOrderId);
                    }
                });
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id == null ? "" : user_id);
                params.put("token", token = getSharedPreferences().getString("token", ""));
                // employee_ids comes from the field, not from a parameter, so onActivityResult
                // must set it before this request is built.
                params.put("employee_ids", employee_ids);
                params.put("pur_order_id", purOrderId);
                params.put("status", status);
                params.put("remark", remark);

                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * State carried from the swipe through the confirm dialog to the picker result: the remark
     * text, the chosen employee ids, the row position, and approve or reject.
     */
    private String remark_str, employee_ids;
    private int mPosition;
    private String approve_reject_status;


    /**
     * Request 1 is the filter page and only updates filterValue, which the following onResume
     * reload sends. Request 100 is the employee picker and triggers the status change for the row
     * saved at swipe time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                filterValue = data.getStringExtra("filter");
            }
        }
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {

            employee_ids = data.getStringExtra("employee_id");
            // approve_reject_status was set by onSwiped before the dialog opened. mPosition
            // indexes adapter.purchaseOrders, the list shown when the row was swiped, which may be
            // a search-filtered subset of purchaseOrders.
            switch (approve_reject_status) {
                case "approve":
                    // approve
                    changeStatus("1", remark_str, adapter.purchaseOrders.get(mPosition).getPur_order_id());
                    break;
                case "reject":
                    // reject
                    // Status "2" means reject. The remark and employee_ids captured earlier
                    // are sent with it.
                    changeStatus("2", remark_str, adapter.purchaseOrders.get(mPosition).getPur_order_id());
                    break;
            }
        }

    }

    /**
     * The spinner is stopped at once because getJsonData shows its own progress dialog.
     */
    @Override
    public void onRefresh() {
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Every back action, including the back icon and goback, slides this screen out with the same
     * pair of animations.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Opens the detail screen with the row's fields. reqno joins po_no and po_sno with a slash, so
     * po_no P12 and po_sno 7 give P12/7. The token is read from the named preferences file and
     * also stored in the static field.
     */
    @Override
    public void onPurchaseItemClicked(PurchaseOrderBean purchaseOrderBean) {

        Intent intent1 = new Intent(PurchaseOrder.this, PurchaseOrderDetail.class);

        intent1.putExtra("reqno", purchaseOrderBean.getPur_req_no() + "/" + purchaseOrderBean.getPo_sno());
        intent1.putExtra("empname", getString(R.string.for_f) + ": " + purchaseOrderBean.getAdd_emp_name());
        intent1.putExtra("accountname", purchaseOrderBean.getAccount_name());
        intent1.putExtra("acc_id", purchaseOrderBean.getVendor_id());
        intent1.putExtra("site_id", purchaseOrderBean.getSite_id());
        intent1.putExtra("site_name", purchaseOrderBean.getSite_name());
        intent1.putExtra("create_by", purchaseOrderBean.getCreate_by());
        intent1.putExtra("orderid", purchaseOrderBean.getPur_order_id());
        intent1.putExtra("token", token = sharedPreferences.getString("token", ""));
        intent1.putExtra("user_allow", purchaseOrderBean.getAllow_user());
        intent1.putExtra("pend_at_level", purchaseOrderBean.getPending_level());
        intent1.putExtra("status", purchaseOrderBean.getStatus());
        intent1.putExtra("gst_amount", purchaseOrderBean.getGst_amount());
        intent1.putExtra("freight_amount", purchaseOrderBean.getFreight_amount());
        intent1.putExtra("Quotid", purchaseOrderBean.getQuotid());
        startActivity(intent1);


    }

    /**
     * The PDF button asks the server for the link before anything opens.
     */
    @Override
    public void onPdfClicked(PurchaseOrderBean purchaseOrderBean) {
        getPurchaseOrderListViews(purchaseOrderBean.getPur_order_id());
    }

    /**
     * Uses ConcordNetworkRequests, with parameters passed through setmParams and the className
     * tag, so onStop cancels it like the list load.
     */
    private void getPurchaseOrderListViews(String purOrderId) {
        showProgressDialog("");
        String url = main_url + "/app/api.php?s=po_pend_d";
        HashMap<String, String> params = new HashMap<>();
        params.put("pur_order_id", purOrderId);
        params.put("token", getToken());
        params.put("site_id", site_id);
        params.put("user_id", getUser_id());
        ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();

                try {
                    JSONObject mainObject = new JSONObject(response);
                    String res_code = mainObject.getString("res_code");
                    String res_msg = mainObject.getString("res_msg");
                    switch (res_code) {
                        case "1":
                            // The reply's link is relative. ../upload_vchrdoc is rewritten to
                            // /upload_vchrdoc and main_url plus a slash is put in front, so
                            // ../upload_vchrdoc/a.pdf becomes main_url followed by
                            // //upload_vchrdoc/a.pdf.
                            String pdf_url = mainObject.getString("pdf_link");
                            pdf_url = pdf_url.replace("../upload_vchrdoc", "/upload_vchrdoc");
                            pdf_url = main_url + "/" + pdf_url;
                            Intent intent = new Intent(PurchaseOrder.this, PDFViewer.class);
                            intent.putExtra("pdf_link", pdf_url);
                            startActivity(intent);
                            break;
                        case "0":
                            Toast.makeText(PurchaseOrder.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        case "3":
                            Toast.makeText(PurchaseOrder.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent intent10 = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(intent10);
                            Intent i = new Intent(PurchaseOrder.this, EnterCpin.class);
                            startActivity(i);
                            // Here the screen also finishes itself, alongside the session-expired
                            // receiver.
                            finish();
                            break;
                    }

                } catch (JSONException e) {
                    // A malformed reply only prints the stack trace; the progress dialog is
                    // already closed by then.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // Network failures are also logged to Crashlytics before the dialog closes.
                Crashlytics.logException(error);
                cancelProgressDialog();
            }
        });
        stringRequest.setmParams(params);
        stringRequest.setTag(className);
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }
}
