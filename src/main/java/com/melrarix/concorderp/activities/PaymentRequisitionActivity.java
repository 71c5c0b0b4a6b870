/*
 * Shows the user's payment requisitions and lets them search, filter, swipe a row to approve or
 * reject it, tap a row to open its details, and view the approvers of a level. Each onResume calls
 * getJsonData, which posts the user, token, site and current filterRecord to the pending_req
 * endpoint, turns each row into a bean through parseJson, and hands the list to the adapter. A
 * swipe opens showAlertDialog; its confirm button needs a remark and then calls
 * getPaymentRequisitionDetails, which fetches the detail rows, adds the remark and chosen status
 * to each, and starts the confirm screen. A res_code of "3" from either request broadcasts
 * ACTION_SESSION_EXPIRED; the receiver registered in onCreate answers it by finishing this screen.
 */
package com.melrarix.concorderp.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LevelNamesListviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPaymentRequisitionActivity;
import com.melrarix.concorderp.beans.PaymentRequisitionBean;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.interfaces.RvItemClicked;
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
 * Acts as the touch listener of the filter icon, the pull-to-refresh listener and the row-click
 * target that the adapter calls back through itemClicked.
 */
public class PaymentRequisitionActivity extends CommonBaseActivity implements View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, RvItemClicked {
    RecyclerView recyclerView;
    /**
     * Adapter for the list on screen. The search swaps its contents with updateList, so its list
     * can be a filtered subset of requisitions.
     */
    private RecyclerviewAdapterPaymentRequisitionActivity requisitionActivity;
    /**
     * Full result of the last load. The search filters against it and never changes it. Each
     * request method replaces it with a new empty list before its request is sent.
     */
    ArrayList<PaymentRequisitionBean> requisitions;
    ImageView filterIcon;
    AlertDialog alertDialog;
    /**
     * Server root read from preferences in onCreate. Each request appends its own api.php path to
     * it.
     */
    String baseUrl = "";
    SwipeRefreshLayout swipeRefresh;
    /**
     * Filter control definitions from the server. They are only set when a load returns a
     * non-empty filter_record array, and onTouch needs them before it can open the filter page.
     */
    JSONArray filterRecords;

    MaterialRippleLayout backButton;

    String userId;
    String token;
    /**
     * Used both to format today and to parse the date part of pay_req_date. Pending-day counts
     * therefore rely on the server sending that part as yyyy-MM-dd.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    String siteId;
    SearchView searchView;
    LinearLayout searchLayout;
    /**
     * The bottom sheet and its views below are created on the first showBottomList call that has
     * data, and are reused after that.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Latest approver list. The item click listener reads this field at click time, so it always
     * works on the list the sheet is showing now.
     */
    private ArrayList<JSONObject> bottomSheetItems;
    private TextView title;
    private BottomSheetListView listView;
    LevelNamesListviewAdapter levelNamesAdapter9;
    /**
     * Sent as filter_record on every load. It stays "none" until the filter page returns RESULT_OK
     * with a new value.
     */
    String filterRecord = "none";
    private Paint paint = new Paint();
    /**
     * One paint shared by both swipe directions. Each branch of onChildDraw sets color, style,
     * typeface, alignment and size again before drawing.
     */
    Paint swipePaint = new Paint();
    /**
     * Tag placed on every request, so onStop can cancel them all with cancelAll. The same value
     * names this screen in error reports.
     */
    String tag = getClass().getSimpleName();
    /**
     * The row last swiped left. Error paths of the detail request redraw it. It is -1 until the
     * first such swipe.
     */
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_requisition);

        // This screen sends the same action itself on res_code "3". The screen therefore finishes
        // while EnterCpin opens.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, filter);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backButton = (MaterialRippleLayout) findViewById(R.id.backicon);

        filterIcon = (ImageView) findViewById(R.id.filter);
        // Filter taps go to onTouch below, which reacts to ACTION_DOWN rather than to a click.
        filterIcon.setOnTouchListener(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefresh.setColorSchemeResources(
                R.color.one, R.color.two, R.color.three,
                R.color.four, R.color.five, R.color.six,
                R.color.seven, R.color.eight, R.color.nine,
                R.color.ten);
        swipeRefresh.setOnRefreshListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Session values are read once here with empty-string defaults. Both request methods read
        // these fields when they build their parameters.
        baseUrl = this.getSharedPreferences().getString("main_url", "");
        userId = this.getSharedPreferences().getString("user_id", "");
        token = this.getSharedPreferences().getString("token", "");
        siteId = this.getSharedPreferences().getString("lastsiteid", "");

        searchLayout = (LinearLayout) findViewById(R.id.search);
        // The adapter starts without loaded data. getJsonData supplies the list later through
        // setRecyclerLayout.
        requisitionActivity = new RecyclerviewAdapterPaymentRequisitionActivity(this, requisitions, this);
        recyclerView.setAdapter(requisitionActivity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        initSearch();

    }

    /**
     * Styles the search box and wires its text changes to an in-memory filter over requisitions.
     * No request is made while searching.
     */
    private void initSearch() {
        searchView = findViewById(R.id.searchbox);
        // The text field inside the SearchView is reached by its appcompat id so that its text and
        // hint colors can be changed.
        EditText searchEdit = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEdit.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEdit.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));

        // A touch anywhere on the view expands it on ACTION_UP. Returning true consumes every
        // touch, so the view's default touch handling does not run.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });
        // Removing the width cap lets the expanded box take the full row.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        //search through pending requisitions
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // Query changes that arrive before any load has set requisitions are
                        // ignored.
                        if (requisitions != null) {
                            // Clearing the query puts the full list back in the adapter.
                            if (charSequence.length() == 0) {
                                requisitionActivity.updateList(requisitions);
                            } else {
                                // Matching is a case-insensitive substring test. For example,
                                // typing "pr-01" keeps a row whose pay_req_no is "PR-0123".
                                String query = charSequence.toString().toLowerCase();
                                ArrayList<PaymentRequisitionBean> searchWithReqNO = new ArrayList<>();
                                for (int i = 0; i < requisitions.size(); i++) {
                                    PaymentRequisitionBean searchabaleBean = requisitions.get(i);
                                    // A row is kept if its request number, employee name or site
                                    // name contains the query. The non-short-circuit | evaluates
                                    // all three on every row.
                                    if (searchabaleBean.getPay_req_no().toLowerCase().contains(query) | searchabaleBean.getEmployee_name().toLowerCase().contains(query) |
                                            searchabaleBean.getSite_name().toLowerCase().contains(query)) {
                                        searchWithReqNO.add(searchabaleBean);
                                    }
                                }
                                // Only the adapter receives the subset. requisitions keeps every
                                // row, so the next query is matched against the full list again.
                                requisitionActivity.updateList(searchWithReqNO);
                            }
                        }
                    }
                });
    }


    /**
     * Reloading here means that coming back from the confirm, detail or filter screen refreshes
     * the list with the current filterRecord.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initSwipe();

        getJsonData();
    }

    /**
     * Attaches a swipe handler to the list. Right and left swipes open the Reject and Approve
     * dialogs, and the background behind the moving row shows which one is coming.
     */
    private void initSwipe() {
         ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows are never reordered by dragging.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // A left swipe opens the Approve dialog and records the row in mPosition. Any
                // other direction opens Reject.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    mPosition = position;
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
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // The position indexes the adapter's current list, which may be the search subset.
                // Rows whose status is exactly approved or rejected, in any case, get no movement
                // flags and cannot be swiped.
                RecyclerviewAdapterPaymentRequisitionActivity adapter = (RecyclerviewAdapterPaymentRequisitionActivity) recyclerView.getAdapter();
                PaymentRequisitionBean bean = (PaymentRequisitionBean) adapter.getArrayList().get(viewHolder.getAdapterPosition());
                if ("approved".equalsIgnoreCase(bean.getStatus()) | "rejected".equalsIgnoreCase(bean.getStatus())) {
                    return 0;
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only swipe drags get the custom background. Any other action state goes straight
                // to the default drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // A positive dX is a rightward drag, which onSwiped treats as Reject. The
                    // label is drawn 20 px in from the left edge.
                    if (dX > 0) {
                        // The fill runs from the row's left edge to x = dX. With the left edge at
                        // 0 and dX 300, the strip covers 0..300.
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#D32F2F"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(background, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.LEFT);
                        swipePaint.setTextSize(70);
                        // The text baseline sits at the vertical middle of the row: top plus half
                        // of the int height.
                        c.drawText("Reject", ((float) itemView.getLeft()) + 20, (float) itemView.getTop() + itemView.getHeight() / 2, swipePaint);
                    } else {
                        // A leftward drag has a negative dX, so the strip grows in from the right
                        // edge. With right 1080 and dX -300, it covers 780..1080.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#388E3C"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(background, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.RIGHT);
                        swipePaint.setTextSize(70);
                        c.drawText("Approve", ((float) itemView.getRight()) - 20, (float) itemView.getTop() + itemView.getHeight() / 2, swipePaint);

                    }
                }

                // The default drawing translates the row after the strip is painted, so the row is
                // drawn over the background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * item is "Approve" or "Reject". It becomes the button text, part of the message, and the
     * approval_status passed on. position indexes the list the adapter is showing now.
     */
    public void showAlertDialog(String item, final int position) throws JSONException {
        // The status is read when the dialog opens. The request id is looked up again by position
        // when confirm is pressed.
        final String status = requisitionActivity.getArrayList().get(position).getStatus();
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(PaymentRequisitionActivity.this);
        View convertView = LayoutInflater.from(PaymentRequisitionActivity.this).inflate(R.layout.confirm_material_request_approval, null, false);
        TextView buttonOk = (TextView) convertView.findViewById(R.id.okbutton);
        TextView header = (TextView) convertView.findViewById(R.id.title);
        TextView message = (TextView) convertView.findViewById(R.id.message);
        TextView exit = (TextView) convertView.findViewById(R.id.exit);
        final EditText remarkEdit = (EditText) convertView.findViewById(R.id.remark);
        alertDialogBuilder.setView(convertView);
        buttonOk.setText(item);
        // The message is built from string resources, with the action label inserted twice.
        message.setText(getString(R.string.do_you_want_to) + item + getString(R.string.multiple_item) + getString(R.string.you_can) + item + getString(R.string.multiple_item_individually));
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(true);
        // A transparent window background lets the inflated layout's own background show instead
        // of the dialog frame.
        if (alertDialog != null && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty remark only shows a toast and keeps the dialog open. A non-empty remark
                // sends the detail request and then closes the dialog.
                if (!TextUtils.isEmpty(remarkEdit.getText().toString())) {
                    getPaymentRequisitionDetails((requisitionActivity.getArrayList().get(position).getPay_req_id()), item, remarkEdit.getText().toString(), status);
                    alertDialog.cancel();
                } else {
                    Toast.makeText(PaymentRequisitionActivity.this, "Please enter remark", Toast.LENGTH_SHORT).show();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requisitionActivity != null) {
                    // Redrawing the position brings the swiped-away row back into view when the
                    // user backs out.
                    requisitionActivity.notifyItemChanged(position);
                }
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }


    /**
     * Fetches the detail rows of one requisition from pay_req_d and opens the confirm screen with
     * those rows, each carrying the remark and the chosen status.
     */
    private void getPaymentRequisitionDetails(final String pay_req_id, final String approval_status, final String remark, final String status) {
        final JSONArray jsonArray = new JSONArray();
        // requisitions is reset here while the adapter still shows the earlier rows. The search
        // has nothing to match until the reload in onResume refills it.
        requisitions = new ArrayList<>();
        String url = baseUrl + "/app/api.php?s=pay_req_d";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The progress dialog is dismissed before parsing starts, so it also closes on
                    // the JSON error path.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject inner_obj = data.getJSONObject(i);
                            // Each row gets the user's remark, an app_amt that starts equal to
                            // req_amt, and acc_name copied from account_name.
                            inner_obj.put("remark", remark);
                            inner_obj.put("app_amt", inner_obj.getString("req_amt"));
                            inner_obj.put("acc_name", inner_obj.getString("account_name"));
                            // Labels are compared case-insensitively: "Approve" sets status "1"
                            // and "Reject" sets "2". Any other label leaves the server's status as
                            // it is.
                            if (approval_status.equalsIgnoreCase("approve")) {
                                inner_obj.put("status", "1");
                            } else if (approval_status.equalsIgnoreCase("reject")) {
                                inner_obj.put("status", "2");
                            }
                            jsonArray.put(inner_obj);
                        }
                        // The confirm screen opens only when at least one detail row came back. An
                        // empty data array does nothing.
                        if (data.length() != 0) {

                            Intent intent = new Intent(PaymentRequisitionActivity.this, PaymentRequisitionConfirmActivity.class);
                            intent.putExtra("jsonArray", jsonArray.toString());
                            intent.putExtra("approval_status", approval_status);
                            startActivity(intent);
                        }

                    } else if (res_code.equals("0")) {
                        Toast.makeText(PaymentRequisitionActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(PaymentRequisitionActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        // The broadcast closes this screen through the receiver from onCreate, and
                        // EnterCpin is started for the user to sign in again.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(PaymentRequisitionActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                } catch (JSONException e) {
                    if (requisitionActivity != null) {
                        // Redraws the row of the last left swipe, bringing it back into view after
                        // the request fails.
                        requisitionActivity.notifyItemChanged(mPosition);
                    }
                    sendJsonErrorToServer(tag, response, e.toString());
                    GeneralUtility.log(e.toString());
                    // The toast shows the parse error together with the raw response text.
                    Toast.makeText(PaymentRequisitionActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requisitionActivity != null) {
                    requisitionActivity.notifyItemChanged(mPosition);
                }
                GeneralUtility.showError(error, PaymentRequisitionActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("user_id", userId == null ? "" : userId);
                // Only token, user and request id are posted. The remark and status are applied to
                // the returned rows above, not sent with this request.
                params.put("pay_req_id", pay_req_id);
                return GeneralUtility.filterParams(params);
            }
        };
        // Tagged so that onStop can cancel the request if the screen stops before it finishes.
        stringRequest.setTag(tag);
        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);


    }


    /**
     * Shows the approvers of one level. The sheet is built on first use; later calls only swap the
     * data of the adapter and of the click listener.
     */
    private void showBottomList(ArrayList<JSONObject> list, String level) {
        // A null or empty list opens no sheet. A snackbar instead names the level whose approvers
        // still have to be set.
        if (list != null && list.size() > 0) {
            bottomSheetItems = list;
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter9 = new LevelNamesListviewAdapter(this, list);
                listView.setAdapter(levelNamesAdapter9);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the field rather than a captured list, because this listener is
                        // created once while the data changes on later calls.
                        ArrayList<JSONObject> list = bottomSheetItems;
                        try {
                            // Only entries with a non-blank contact react to a tap. Others are
                            // ignored without any message.
                            if (list.get(position) != null && list.get(position).has("contact") && !TextUtils.isEmpty(list.get(position).getString("contact").trim())) {
                                // ACTION_DIAL opens the dialer with the number filled in. The call
                                // itself is left to the user.
                                Intent intent_call = new Intent(Intent.ACTION_DIAL);
                                try {
                                    intent_call.setData(Uri.parse("tel:" + list.get(position).getString("contact")));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(tag, list.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                startActivity(intent_call);
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, list.toString(), e.toString());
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
                levelNamesAdapter9.updateList(list);
            }
            // The title is set on every show, with the level appended to the resource text.
            title.setText(getString(R.string.approval_authorities_at_level) + level);
            bottomSheetDialog.show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set) + level, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Loads the list for the saved site and current filterRecord, shows or hides the empty-state
     * view, updates the filter controls and pushes the parsed beans to the adapter.
     */
    public void getJsonData() {
        swipeRefresh.setRefreshing(true);
        String url = baseUrl + "/app/api.php?s=pending_req";
        // Replaced before the request, so a search typed during the load matches nothing until
        // parseJson fills it again.
        requisitions = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The spinner is stopped only after the body parses as JSON.
                    swipeRefresh.setRefreshing(false);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // A successful but empty data array shows the no-records view. Any rows
                        // hide it again.
                        if (data.length() == 0) {
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                        }
                        if (jsonObject.has("filter_record")) {
                            // The server sends either the text "none" or an array. getString gives
                            // the array's text, which is not "none", and getJSONArray then reads
                            // it.
                            if (!jsonObject.getString("filter_record").equalsIgnoreCase("none")) {
                                // Only a non-empty array replaces filterRecords and shows the
                                // icon. Otherwise the earlier controls and icon state stay as they
                                // were.
                                if (jsonObject.getJSONArray("filter_record").length() != 0) {
                                    filterRecords = jsonObject.getJSONArray("filter_record");
                                    filterIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Beans are appended to requisitions first. setRecyclerLayout then shows
                        // the whole list, replacing any search subset.
                        parseJson(jsonObject, data);
                        setRecyclerLayout();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(PaymentRequisitionActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(PaymentRequisitionActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(PaymentRequisitionActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    sendJsonErrorToServer(tag, response, e.toString());
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action runs the whole load again with the same parameters.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
                sendErrorReportToServer(tag, error.toString());
                swipeRefresh.setRefreshing(false);


            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);
                params.put("site_id", siteId);
                // The value last returned by the filter page, or "none".
                params.put("filter_record", filterRecord);
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so events are only handled while the screen is
        // visible.
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // Cancelling by tag stops delivery of any pending list or detail response after the
            // screen stops.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Sticky, so a level event posted before onStart registers is still delivered then, on the
     * main thread.
     */
    @Subscribe(sticky = true, threadMode = (ThreadMode.MAIN))
    public void onMessageEvent(ShowLevelNamesEvent levelNamesEvent) {
        String level = levelNamesEvent.getLevel();
        // Levels "1" to "3" map to lev1 to lev3. Any other value is ignored, and the returned
        // approver list is passed to showBottomList.
        switch (level) {
            case "1":
                getLevelName("lev1", levelNamesEvent.getSite_id(), "Payment Requisition Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> list) {
                        showBottomList(list, level);
                    }
                });

                break;
            case "2":
                getLevelName("lev2", levelNamesEvent.getSite_id(), "Payment Requisition Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> list) {
                        showBottomList(list, level);
                    }
                });

                break;
            case "3":
                getLevelName("lev3", levelNamesEvent.getSite_id(), "Payment Requisition Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> list) {
                        showBottomList(list, level);
                    }
                });
                break;
        }
    }

    /**
     * Turns each server row into a bean and appends it to requisitions. Any missing key throws
     * JSONException, which ends the loop and lands in getJsonData's catch.
     */
    private void parseJson(JSONObject jsonObject, JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject1 = data.getJSONObject(i);
            PaymentRequisitionBean paymentRequisitionBean = new PaymentRequisitionBean();
            paymentRequisitionBean.setPay_req_no(jsonObject1.getString("pay_req_no"));
            paymentRequisitionBean.setSite_id(jsonObject1.getString("site_id"));
            paymentRequisitionBean.setCreated_by(jsonObject1.getString("employee_name1"));
            paymentRequisitionBean.setPay_req_id(jsonObject1.getString("pay_req_id"));
            paymentRequisitionBean.setPay_req_date(jsonObject1.getString("pay_req_date"));
            paymentRequisitionBean.setReq_amt(jsonObject1.getString("req_amt"));
            paymentRequisitionBean.setAcc_id(jsonObject1.getString("account_id"));
            // pay_req_date is expected as a date and a time separated by a space. The date part
            // feeds both the display date and the pending-day count.
            String[] date = paymentRequisitionBean.getPay_req_date().split(" ");
            // A time of exactly 00:00:00 means only the date part is kept, passed through
            // DateReverse.reverseDateyyyytodd. Any other time keeps the full string.
            if (paymentRequisitionBean.getPay_req_date().split(" ")[1].equals("00:00:00")) {
                paymentRequisitionBean.setPay_req_date(DateReverse.reverseDateyyyytodd(date[0]));
            } else {
                paymentRequisitionBean.setPay_req_date(jsonObject1.getString("pay_req_date"));
            }
            Date date1 = new Date();
            // Pending days are counted from the request date to today, both as yyyy-MM-dd strings.
            paymentRequisitionBean.setPendingDays(String.valueOf(getDaysBetweenDates(date[0], dateFormat.format(date1))));
            paymentRequisitionBean.setSite_name(jsonObject1.getString("site_name"));
            paymentRequisitionBean.setPending_level(jsonObject1.getString("pend_lvl"));

            String status = jsonObject1.getString("status");
            // Rows whose status contains "pending" or "hold" get a level label and are marked
            // clickable. Approved or rejected rows only get a status label.
            if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
                // pend_lvl must be an integer. A value above 3 (e.g. "4") shows Done and stores
                // Done as the pending level, while "2" shows 2.
                if (Integer.parseInt(jsonObject1.getString("pend_lvl")) > 3) {
                    paymentRequisitionBean.setLevelText("<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>" + "Done" + "</font>");
                    paymentRequisitionBean.setPending_level("Done");
                } else {
                    paymentRequisitionBean.setLevelText("<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>" + jsonObject1.getString("pend_lvl") + "</font>");
                }
                if (jsonObject1.has("level_name")) {
                    paymentRequisitionBean.setLevel_names((jsonObject1.getString("level_name")));
                }
                paymentRequisitionBean.setClickable(true);
            } else if (status.toLowerCase().contains("approve")) {
                paymentRequisitionBean.setLevelText("<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.approved) + "</font>");
            } else if (status.toLowerCase().contains("reject")) {
                paymentRequisitionBean.setLevelText("<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.rejected) + "</font>");
            }

            // Any user_allow other than "0" gets the green card with dull amount text. "0" gets
            // the primary-dark card with green amount text.
            if (!jsonObject1.getString("user_allow").equalsIgnoreCase("0")) {
                paymentRequisitionBean.setCardBackgroundColor(String.valueOf(getResources().getColor(R.color.green)));
                paymentRequisitionBean.setAmount_color(String.valueOf(getResources().getColor(R.color.blackdull)));
            } else {
                paymentRequisitionBean.setCardBackgroundColor(String.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                paymentRequisitionBean.setAmount_color(String.valueOf(getResources().getColor(R.color.green)));
            }

            paymentRequisitionBean.setEmployee_name(jsonObject1.getString("employee_name"));
            // The raw server status is stored here. getMovementFlags checks it to block swipes on
            // approved or rejected rows.
            paymentRequisitionBean.setStatus(jsonObject1.getString("status"));
            paymentRequisitionBean.setAllow_user(jsonObject1.getString("user_allow"));
            paymentRequisitionBean.setApp_amt(jsonObject1.getString("app_amt"));
            paymentRequisitionBean.setAct_paid_paid(jsonObject1.getString("act_paid_paid"));
            paymentRequisitionBean.setPaymode(jsonObject1.getString("paymode"));
            paymentRequisitionBean.setIs_urgent(jsonObject1.getString("is_urgent"));
            requisitions.add(paymentRequisitionBean);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Parses both yyyy-MM-dd strings and returns the millisecond gap converted to whole days,
     * truncated. A gap of 86,400,000 ms gives 1. A start after the end gives a negative count.
     */
    public long getDaysBetweenDates(String start, String end) {
        Date dateStart = null;
        Date dateEnd = null;

        try {
            dateStart = dateFormat.parse(start);
            dateEnd = dateFormat.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Comparing dates
        long difference = dateEnd.getTime() - dateStart.getTime();
        return TimeUnit.MILLISECONDS.toDays(difference);
    }

    /**
     * Shows the full loaded list, replacing any search subset the adapter held.
     */
    private void setRecyclerLayout() {
        requisitionActivity.updateList(requisitions);
    }

    /**
     * Opens the filter page on ACTION_DOWN and consumes the touch, once filterRecords holds a
     * non-empty array. Request code 1 must match onActivityResult.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.filter:
                    // Until a load brings the filter controls there is no filter page to open.
                    if (filterRecords == null) break;
                    Intent intent_filter = new Intent(this, DynamicFilterPage.class);
                    intent_filter.putExtra("filter_control", filterRecords.toString());
                    startActivityForResult(intent_filter, 1);
                    break;
            }
        }
        // Every touch on the icon is consumed, including moves and ups.
        return true;
    }

    @Override
    public void onRefresh() {
        getJsonData();
        // getJsonData has just turned the spinner on, so this hides it right away while the load
        // continues.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Request code 1 is the filter page. Its result is only stored here, and the onResume that
     * follows sends it with the next load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Read only on RESULT_OK. Any other result keeps the previous filterRecord.
                    filterRecord = data.getStringExtra("filter");
                }
                break;
        }
    }

    /**
     * Opens the detail screen for a tapped bean, passing its fields as bundle strings. Objects of
     * any other type are ignored.
     */
    @Override
    public void itemClicked(Object o) {
        if (o instanceof PaymentRequisitionBean) {
            PaymentRequisitionBean bean = (PaymentRequisitionBean) o;
            Intent i = new Intent(PaymentRequisitionActivity.this, PaymentDetailsActivity.class);
            Bundle bundle = new Bundle();
            // The creator line is sent as HTML with two font colors, for the detail screen to
            // render as styled text.
            String created_by = "<font color=#888888>" + getString(R.string.created_by) + " </font> <font color=#444444>" + bean.getCreated_by() + "</font>";
            bundle.putString("sitename", bean.getSite_name());
            bundle.putString("empname", bean.getEmployee_name());
            bundle.putString("reqamt", bean.getReq_amt());
            bundle.putString("date", bean.getPay_req_date());
            bundle.putString("apprAmount", bean.getApp_amt());
            bundle.putString("paidamt", bean.getAct_paid_paid());
            bundle.putString("paymode", bean.getPaymode());
            bundle.putString("priority", bean.getIs_urgent());
            bundle.putString("patReqId", bean.getPay_req_id());
            bundle.putString("reqno", bean.getPay_req_no());
            bundle.putString("user_allow", bean.getAllow_user());
            bundle.putString("pend_at_level", bean.getPending_level());
            bundle.putString("status", bean.getStatus());
            bundle.putString("site_id", bean.getSite_id());
            bundle.putString("created_by", created_by);
            bundle.putString("acc_id", bean.getAcc_id());
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
