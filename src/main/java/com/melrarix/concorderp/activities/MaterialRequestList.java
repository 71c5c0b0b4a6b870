/*
 * Shows the server's pending material requests in a searchable list, where swiping a row starts an
 * approve or reject flow for all of its items. Each onResume reloads the list with getJsonData.
 * That call rebuilds requisitionList, adds display status and colour to each row, and hands the
 * rows to the adapter, while the search box filters that same list in memory. A swipe opens a
 * remark dialog, and getMaterialRequestItemDetails then fetches the request's item lines, marks
 * them and passes them through ListHolder to the confirmation screen. A response code of 3
 * broadcasts ACTION_SESSION_EXPIRED, which finishes this screen and opens EnterCpin. Sticky
 * ShowLevelNamesEvent posts open a bottom sheet of approvers for a level.
 */
package com.melrarix.concorderp.activities;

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
import androidx.appcompat.app.AlertDialog;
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
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMaterialRequest;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.enums.ListHolder;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.ApproveRejectMaterialRequestCallback;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

import timber.log.Timber;

/**
 * Serves as its own touch listener for the filter icon, refresh listener for the swipe layout and
 * row-click listener for the adapter, so these callbacks all read the same fields.
 */
public class MaterialRequestList extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RecyclerviewAdapterMaterialRequest.MrClickedListener {
    SearchView searchView;
    RecyclerView recyclerView;
    /**
     * The adapter keeps its own displayed list in items, which may be a filtered subset, and swipe
     * positions index into that list, not into requisitionList.
     */
    private RecyclerviewAdapterMaterialRequest requisitionActivity;
    SharedPreferences sharedPrefs;
    private BroadcastReceiver broadcastReceiver;
    String token, userId, siteId, mainUrl = "";
    /**
     * Holds the full, unfiltered result of the last load. It stays null until getJsonData first
     * runs and is replaced by a new empty list at the start of every load.
     */
    ArrayList<JSONObject> requisitionList;
    String tag = getClass().getSimpleName();
    ImageView filterIcon;
    SwipeRefreshLayout swipeRefresh;
    MaterialRippleLayout backIcon;
    /**
     * Sent as the filter_record parameter on each load. It starts as "none" and is replaced by the
     * "filter" extra that DynamicFilterPage returns.
     */
    String filterRecord = "none";
    JSONArray filterRecords;
    /**
     * Set only on a left (approve) swipe. The detail request's failure paths use it to redraw the
     * swiped row.
     */
    int selectedPosition;
    private AlertDialog alertDialog;
    private boolean hasLevelOne, hasLevelTwo, hasLevelThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_request_list);
        recyclerView = findViewById(R.id.recyclerView);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        backIcon = findViewById(R.id.backicon);
        filterIcon = findViewById(R.id.filter);
        swipeRefresh = findViewById(R.id.swipeView);
        swipeRefresh.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);
        // The receiver stays registered from here until onDestroy, so a session-expired broadcast
        // from this screen or elsewhere finishes the activity at any point in between.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);
        // The token is always read from this named preferences file at request time, while the
        // other values come from getSharedPreferences() and are read once here.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        siteId = getSharedPreferences().getString("lastsiteid", "");
        // The approve/reject callback only shows a toast. The real approve and reject flow runs
        // through the swipe handler in initSwipe.
        requisitionActivity = new RecyclerviewAdapterMaterialRequest(this, new ApproveRejectMaterialRequestCallback() {
            @Override
            public void changestatus(String status, String targtlevel, int position) {
                Toast.makeText(MaterialRequestList.this, status + " " + targtlevel, Toast.LENGTH_SHORT).show();
            }
        }, this);
        recyclerView.setAdapter(requisitionActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        initSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initSwipe runs on every resume, not only in onCreate, and getJsonData reloads the list
        // so that changes made on screens opened from here show up on return.
        initSwipe();
        getJsonData();
    }

    private void initSearch() {
        searchView = findViewById(R.id.searchbox);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Consumes every touch, so the box expands on finger-up rather than through SearchView's
        // own click handling.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // debounce runs on RxJava's computation scheduler, so observeOn moves the results back to
        // the main thread before the adapter is touched. The filter runs only after typing pauses
        // for 400 ms.
        RxSearchView.queryTextChanges(searchView).debounce(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                // Queries are ignored until the first load has created the list. An empty query
                // puts the full list back.
                if (requisitionList != null) {
                    if (charSequence.length() == 0) {
                        requisitionActivity.updateList(requisitionList);
                    } else {
                        // match case-insensitively against request numbers
                        String query = charSequence.toString().toLowerCase();
                        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < requisitionList.size(); i++) {
                            JSONObject object = requisitionList.get(i);
                            // Uses the non-short-circuit |, so both keys are read on every row
                            // whatever the first test gives.
                            if ((object.getString("mat_req_no").toLowerCase().contains(query) | (object.getString("mat_req_sno").toLowerCase().contains(query)))) {
                                list.add(object);
                            }

                        }
                        requisitionActivity.updateList(list);
                    }
                }
            }
        });
    }

    public void getJsonData() {
        showProgressDialog("");
        // The list is emptied before the request is sent, so a search while loading matches
        // nothing. If the request fails, the list stays empty while the adapter still shows the
        // earlier rows.
        requisitionList = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=mat_req_pend";
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsnobj = new JSONObject(response);
                    String res_code = jsnobj.getString("res_code");
                    String res_msg = jsnobj.getString("res_msg");
                    // The server's res_code chooses the path: "1" carries data, "0" is a message
                    // to show, and "3" means the session has expired. Any other code does nothing,
                    // apart from closing the progress dialog.
                    if (res_code.equals("1")) {
                        JSONArray dataArr = jsnobj.getJSONArray("data");
                        if (dataArr.length() == 0) {
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                        }
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject jsnobj1 = dataArr.getJSONObject(i);
                            String status = "";
                            // A status line is built only when both keys exist. For example,
                            // sanction_status "Pending" with pend_lvl "2" gives the
                            // pending-at-level text followed by 2, while pend_lvl "4" shows "Done"
                            // instead of a level.
                            if (jsnobj1.has("sanction_status") && jsnobj1.has("pend_lvl")) {
                                String pend_lvl = jsnobj1.getString("sanction_status");
                                if (pend_lvl.toLowerCase().contains("pending") | pend_lvl.toLowerCase().contains("hold")) {
                                    if (Integer.parseInt(jsnobj1.getString("pend_lvl")) > 3) {
                                        status = "<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>" + "Done" + "</font>";
                                    } else {
                                        status = "<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>" + jsnobj1.getString("pend_lvl") + "</font>";
                                    }
                                } else if (pend_lvl.toLowerCase().contains("approve")) {
                                    status = "<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.approved) + "</font>";
                                } else if (pend_lvl.toLowerCase().contains("reject")) {
                                    status = "<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.rejected) + "</font>";
                                }
                                // When the status matches none of pending, hold, approve or
                                // reject, an empty status_text is still stored.
                                jsnobj1.put("status_text", status);
                            }
                            // The colour is stored as the decimal string of the ARGB int. Any
                            // user_allow other than "0" gets green.
                            if (jsnobj1.has("user_allow")) {
                                if (!jsnobj1.getString("user_allow").equalsIgnoreCase("0")) {
                                    jsnobj1.put("status_color", String.valueOf(getResources().getColor(R.color.green)));
                                } else {
                                    jsnobj1.put("status_color", String.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                                }
                            }
                            requisitionList.add(jsnobj1);

                        }
                        // If the key is missing, the icon is hidden. If the value is the string
                        // "none" or an empty array, the icon's visibility is left as it was.
                        // getString on an array gives its JSON text, so only a plain string can
                        // equal "none".
                        if (jsnobj.has("filter_record")) {
                            if (!jsnobj.getString("filter_record").equalsIgnoreCase("none")) {
                                if (jsnobj.getJSONArray("filter_record").length() != 0) {
                                    // onTouch passes this array to the filter screen, and opens
                                    // nothing before it is set.
                                    filterRecords = jsnobj.getJSONArray("filter_record");
                                    filterIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            filterIcon.setVisibility(View.INVISIBLE);
                        }
                        // Pushes the whole list, so text already in the search box is not applied
                        // again until the query changes.
                        setRecyclerLayout();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(MaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(MaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                        // This broadcast reaches this activity's own receiver and finishes it, and
                        // the PIN screen is then started in its place.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent2 = new Intent(MaterialRequestList.this, EnterCpin.class);
                        startActivity(intent2);
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar's action runs the whole load again with the same filter.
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
                final Map<String, String> params = new HashMap<String, String>();
                String userId1 = "";
                userId1 = userId != null ? userId : "";
                params.put("user_id", userId1);
                params.put("site_id", siteId);
                // The token is read again when Volley builds the body, so a token saved after
                // onCreate is still used.
                token = sharedPrefs.getString("token", "");
                params.put("token", token);
                params.put("filter_record", filterRecord);
                return GeneralUtility.filterParams(params);
            }
        };
        strRequest.setTag(tag);
        // Sets a 30 s timeout, with Volley's default retry count and backoff multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        com.melrarix.concorderp.utility_classes.MyApplicationClass.getInstance().getRequestQueue().add(strRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Listener callbacks for requests tagged here and
        // cancelled below are not delivered after the screen stops.
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout() {
        requisitionActivity.updateList(requisitionList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in onTouch. Android delivers this
        // result before onResume, so the reload that follows already sends the new filter.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            filterRecord = data.getStringExtra("filter");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.filter: {
                // The filter screen opens on ACTION_DOWN. Returning true consumes the gesture, so
                // no click is produced as well.
                // Until a load brings the filter controls there is no filter page to open.
                if (event.getAction() == MotionEvent.ACTION_DOWN && filterRecords != null) {
                    Intent intent = new Intent(this, DynamicFilterPage.class);
                    intent.putExtra("filter_control", filterRecords.toString());
                    startActivityForResult(intent, 1);
                }
            }
            break;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both query callbacks return false and leave SearchView's default handling in place,
        // because list filtering happens in the Rx subscription in initSearch.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // The spinner is stopped at once, and the progress dialog from getJsonData shows the load
        // instead.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * One Paint is reused for every swipe frame, and each branch of onChildDraw sets every
     * property it uses before drawing.
     */
    Paint paint = new Paint();
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private void initSwipe() {
        // With no drag directions, rows cannot be reordered, and they can be swiped either way.
        // onMove returning false backs this up.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // This position is in the adapter's current list, which is the same list
                // showAlertDialog reads through items.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    selectedPosition = position;
                    try {
                        showAlertDialog("Approve", position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        showAlertDialog("Reject", position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                try {
                    // Uses exact matches, unlike the contains checks in getJsonData. A row whose
                    // sanction_status is "Approved" returns 0 flags and cannot be swiped.
                    if ("approved".equalsIgnoreCase(requisitionActivity.items.get(viewHolder.getAdapterPosition()).getString("sanction_status")) | "rejected".equalsIgnoreCase(requisitionActivity.items.get(viewHolder.getAdapterPosition()).getString("sanction_status"))) {
                        return 0;
                    } else if (requisitionActivity.items.get(viewHolder.getAdapterPosition()).getInt("item") == 0) {
                        Toast.makeText(MaterialRequestList.this, R.string.no_item_for_approval, Toast.LENGTH_SHORT).show();
                        return 0;
                    } else {
                        return super.getMovementFlags(recyclerView, viewHolder);
                    }
                } catch (JSONException e) {
                    // On a missing key, the list is reported and the row is locked by returning 0
                    // below.
                    sendJsonErrorToServer(tag, requisitionList.toString(), e.toString());
                    e.printStackTrace();
                }
                return 0;
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    // A positive dX means a rightward swipe, which onSwiped treats as reject. The
                    // red area spans from the row's left edge to x = dX, and the label's baseline
                    // sits at the row's vertical middle.
                    if (dX > 0) {
                        RectF icon_dest = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        paint.setColor(Color.parseColor("#D32F2F"));
                        paint.setStyle(Paint.Style.FILL);
                        c.drawRect(icon_dest, paint);

                        paint.setColor(Color.WHITE);
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setTextSize(70);
                        c.drawText("Reject All", itemView.getLeft() + 20, itemView.getTop() + itemView.getHeight() / 2, paint);

                    } else {
                        // For a leftward swipe dX is negative. With right = 1080 and dX = -300,
                        // the green area runs from 780 to 1080, and the label is right-aligned 20
                        // px inside the edge.
                        RectF icon_dest = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        paint.setColor(Color.parseColor("#388E3C"));
                        paint.setStyle(Paint.Style.FILL);
                        c.drawRect(icon_dest, paint);

                        paint.setColor(Color.WHITE);
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setTextSize(70);
                        c.drawText("Approve All", itemView.getRight() - 20, itemView.getTop() + itemView.getHeight() / 2, paint);
                    }
                }
                // The super call moves the row itself. Without it the background would be drawn,
                // but the row would not follow the finger.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
    }

    private Paint swipePaint = new Paint();

    public void showAlertDialog(String action, final int position) throws JSONException {
        // Read before the dialog is built. If the key is missing, the exception goes to onSwiped,
        // which prints it and shows no dialog.
        final String sanction_status = requisitionActivity.items.get(position).getString("sanction_status");
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MaterialRequestList.this);
        View mView = LayoutInflater.from(MaterialRequestList.this).inflate(R.layout.confirm_material_request_approval, null, false);
        final TextView okButton = mView.findViewById(R.id.okbutton);
        TextView title = mView.findViewById(R.id.title);
        TextView message = mView.findViewById(R.id.message);
        TextView exit = mView.findViewById(R.id.exit);
        final EditText remark = mView.findViewById(R.id.remark);
        mBuilder.setView(mView);
        okButton.setText(action);
        message.setText(getString(R.string.do_you_want_to) + action + getString(R.string.multiple_item) + getString(R.string.you_can) + action + getString(R.string.multiple_item_individually));
        alertDialog = mBuilder.create();
        alertDialog.setCancelable(true);
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        if (alertDialog != null && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A remark is required. It is not trimmed, so a remark of only spaces passes this
                // check.
                if (!TextUtils.isEmpty(remark.getText().toString())) {
                    try {
                        getMaterialRequestItemDetails(requisitionActivity.items.get(position).getString("mat_req_id"), action, remark.getText().toString(), sanction_status);
                        // The dialog closes only after the detail request has been queued. If
                        // reading mat_req_id fails, the dialog stays open.
                        alertDialog.cancel();
                    } catch (JSONException e) {
                        sendJsonErrorToServer(tag, requisitionList.toString(), e.toString());
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MaterialRequestList.this, getString(R.string.enter_remark_here), Toast.LENGTH_SHORT).show();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requisitionActivity != null) {
                    // Redraws the swiped row so it slides back into place when the user backs out.
                    requisitionActivity.notifyItemChanged(position);
                }
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }


    /**
     * Fetches the item lines of a single request, fills each line with the remark and full
     * requested quantity, and opens the confirmation screen with them.
     */
    public void getMaterialRequestItemDetails(final String id, final String status, final String remark, final String sanction_status) {
        final JSONArray jsonArray = new JSONArray();
        ArrayList<JSONObject> items = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=mat_req_pend_det";
        RequestQueue queue = com.melrarix.concorderp.utility_classes.MyApplicationClass.getInstance().getRequestQueue();
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Closes any progress dialog, although this method does not open one itself.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONArray dataArr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject data = dataArr.getJSONObject(i);
                            data.put("remark", remark);
                            // Each line starts with its sanctioned quantity equal to the requested
                            // quantity, both as the original value and as the editable copy.
                            data.put("sanction_qty_changed", data.getString("mat_req_qty"));
                            data.put("sanction_qty", data.getString("mat_req_qty"));
                            // The comparison ignores case, so "Approve" from the dialog becomes
                            // status "1" and "Reject" becomes "2".
                            if (status.equalsIgnoreCase("approve")) {
                                data.put("status", "1");
                            } else if (status.equalsIgnoreCase("reject")) {
                                data.put("status", "2");
                            }
                            items.add(data);
                        }
                        // The lines are handed over through ListHolder rather than as intent
                        // extras. If the server returns no lines, nothing is opened.
                        if (items.size() > 0) {
                            Intent intent = new Intent(MaterialRequestList.this, MaterialRequestConfirActivityNew.class);
                            intent.putExtra("title", items.get(0).getString("mat_req_no") + " " + items.get(0).getString("mat_req_sno"));
                            ListHolder.setData(items);
                            startActivity(intent);
                        }
                    } else if (res_code.equals("0")) {
                        Toast.makeText(MaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(MaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent2 = new Intent(MaterialRequestList.this, EnterCpin.class);
                        startActivity(intent2);
                    }
                } catch (JSONException e) {
                    // A parse failure redraws the swiped row and also shows the raw response in a
                    // toast.
                    if (requisitionActivity != null) {
                        requisitionActivity.notifyItemChanged(selectedPosition);
                    }
                    Crashlytics.logException(e);
                    GeneralUtility.log(e.toString());
                    Toast.makeText(MaterialRequestList.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requisitionActivity != null) {
                    requisitionActivity.notifyItemChanged(selectedPosition);
                }
                GeneralUtility.showError(error, MaterialRequestList.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                token = sharedPrefs.getString("token", "");
                params.put("token", token);
                params.put("user_id", userId == null ? "" : userId);
                params.put("mat_req_id", id);
                params.put("site_id", siteId);
                params.put("sanction_status", sanction_status);
                return GeneralUtility.filterParams(params);
            }
        };
        jsonRequest.setTag(tag);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);

    }


    /**
     * Because the subscription is sticky, an event posted with postSticky that is still held by
     * EventBus is delivered again each time onStart registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent event) {
        final String level = event.getLevel();

        // Only levels "1" to "3" are handled and map to the keys lev1 to lev3. Any other level is
        // ignored.
        switch (level) {
            case "1":
                getLevelName("lev1", event.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelOneNames) {
                        showBottomList(levelOneNames, level);
                    }
                });
                break;
            case "2":
                getLevelName("lev2", event.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelTwoNames) {
                        showBottomList(levelTwoNames, level);
                    }
                });
                break;
            case "3":
                getLevelName("lev3", event.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelThreeNames) {
                        showBottomList(levelThreeNames, level);
                    }
                });
                break;
        }
    }

    private BottomSheetDialog bottomSheetDialog;
    private ArrayList<JSONObject> bottomSheetItems;
    private TextView title;
    private BottomSheetListView listView;
    LevelNamesListviewAdapter levelNamesAdapter5;

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is guarded by
        // this check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The bottom sheet, title and adapter are created on the first non-empty call. Later calls
     * only swap in the new list, for the adapter and the click listener, and retitle it.
     */
    private void showBottomList(final ArrayList<JSONObject> item, String target) {
        // A null or empty list shows a snackbar naming the level instead of the sheet.
        if (item != null && item.size() > 0) {
            bottomSheetItems = item;
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter5 = new LevelNamesListviewAdapter(MaterialRequestList.this, item);
                listView.setAdapter(levelNamesAdapter5);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        // Reads the field rather than the captured argument, because the listener
                        // is created only once and must dial from the latest list.
                        ArrayList<JSONObject> item = bottomSheetItems;
                        try {
                            // Dials only when the contact is present and not blank. Otherwise a
                            // snackbar reports an invalid number.
                            if (item.get(position1) != null && item.get(position1).has("contact") && !TextUtils.isEmpty(item.get(position1).getString("contact").trim())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                try {
                                    intent.setData(Uri.parse("tel:" + item.get(position1).getString("contact")));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(tag, item.toString(), e.toString());
                                    e.printStackTrace();
                                }

                                startActivity(intent);
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.invalid_mobile_number), Snackbar.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, item.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });
            } else {
                levelNamesAdapter5.updateList(item);
            }
            // The title is set on every call, so a reused sheet shows the new level.
            title.setText(getString(R.string.approval_authorities_at_level) + target);
            bottomSheetDialog.show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + target + getString(R.string.go_tp_admin_module_and_set) + target, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMRClicked(JSONObject object) {
        try {
            // Assumes mat_req_date has a date and a time separated by a space. Without a space,
            // reading the time part throws, the exception is caught below, and no detail screen
            // opens.
            String splitdate = object.getString("mat_req_date").split(" ")[0];
            String finaldate = "";
            // A midnight time is treated as a date-only value and only the reversed date part is
            // passed on. Any other time keeps the full original string.
            if (object.getString("mat_req_date").split(" ")[1].equals("00:00:00")) {
                finaldate = DateReverse.reverseDateyyyytodd(splitdate);
            } else {
                finaldate = object.getString("mat_req_date");
            }
            Intent intent = new Intent(this, MaterialRequestDetail.class);
            intent.putExtra("request_type", object.getString("request_type"));
            intent.putExtra("sitename", object.getString("site_name"));
            intent.putExtra("user_allow", object.getString("user_allow"));
            intent.putExtra("finaldate", finaldate);
            if (object.has("employee_name")) {
                intent.putExtra("empname", object.getString("employee_name"));
            }
            // The same formatted date is sent under both "finaldate" and "date".
            intent.putExtra("date", finaldate);
            intent.putExtra("detailid", object.getString("mat_req_id"));
            if (object.has("sanction_status")) {
                intent.putExtra("sanction_status", object.getString("sanction_status"));
            }
            // This sets user_allow again and replaces the value already put under that key above.
            if (object.has("user_allow")) {
                intent.putExtra("user_allow", object.getString("user_allow"));
            } else {
                intent.putExtra("user_allow", "0");
            }
            // Joins the number and serial with a hyphen, whereas the confirmation screen's title
            // joins them with a space.
            intent.putExtra("reqno", object.getString("mat_req_no") + "-" + object.getString("mat_req_sno"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }
    }
}
