/*
 * Shows the payment requisitions returned for the stored user and site in a swipeable, searchable
 * list and lets the user start approving or rejecting one. Each resume attaches swipe handling and
 * posts my_pending_req with the stored user, token, site and current filter. parseJson turns the
 * reply into PaymentRequisitionBean rows, which the adapter shows and the search box filters
 * locally. A left swipe asks to approve and a right swipe asks to reject; once a remark is
 * entered, pay_req_d fetches the request lines, stamps them with the decision and hands them to
 * PaymentRequisitionConfirmActivity. A sticky ShowLevelNamesEvent opens a bottom sheet of
 * approvers who can be dialled, and a reply code of 3 broadcasts ACTION_SESSION_EXPIRED, which
 * also closes this screen, before opening EnterCpin.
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
 * Implements three callbacks: touches on the filter icon, pull-to-refresh, and row clicks from the
 * adapter. Each is routed back into this activity's own methods.
 */
public class MyPaymentRequisitionActivity extends CommonBaseActivity implements View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener, RvItemClicked {
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    /**
     * Read from shared preferences in onCreate and sent with every request; the getString defaults
     * make them empty strings when a key is unset.
     */
    String userId,token,siteId;
    /**
     * Host prefix; both endpoints append /app/api.php with a selector query.
     */
    String baseUrl="";
    /**
     * Used both to parse the date part of pay_req_date and to format today, so getDaysBetweenDates
     * always compares two values in the same yyyy-MM-dd form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    LinearLayout searchLayout;
    SearchView searchView;
    /**
     * Full, unfiltered rows of the last load. Search results are filtered copies of it, and an
     * empty query restores it to the adapter. getJsonData and getPaymentRequisitionDetails each
     * replace it with a new empty list before their request returns.
     */
    ArrayList<PaymentRequisitionBean> requisitionList;
    private RecyclerviewAdapterPaymentRequisitionActivity requisitionActivity;
    /**
     * Sent as filter_record on each load. It starts as none and becomes the string
     * DynamicFilterPage returns with RESULT_OK.
     */
    String filterRecord="none";
    MaterialRippleLayout backIcon;
    ImageView filterIcon;
    /**
     * Filter controls from the last load, passed to DynamicFilterPage. It stays null until a reply
     * carries a non-empty filter_record array.
     */
    JSONArray filterRecords;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Latest level names shown in the bottom sheet. The item click listener reads this field
     * rather than its creation-time argument, so a reused sheet dials from the current list.
     */
    private ArrayList<JSONObject> bottomSheetItems;
    private TextView title;
    LevelNamesListviewAdapter levelNamesAdapter8;
    private BottomSheetListView listView;
    private Paint paint=new Paint();
    /**
     * Shared by every onChildDraw call. Its colour, typeface, alignment and size are set again
     * before each fill and label, so earlier draws leave no trace.
     */
    Paint swipePaint=new Paint();
    AlertDialog alertDialog ;
    /**
     * Tags every Volley request so onStop can cancel them together, and names this screen in error
     * reports.
     */
    String activityName=getClass().getSimpleName();
    // position of the last item swiped to approve
    private  int mPosition = -1 ;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_requisition);
        // Any ACTION_SESSION_EXPIRED broadcast finishes this activity, including the one this
        // screen sends itself on reply code 3.
        IntentFilter filter=new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               finish();
            }
        },filter);
        recyclerView=findViewById(R.id.recyclerView);
        backIcon=findViewById(R.id.backicon);
        filterIcon=findViewById(R.id.filter);
        // The filter icon reacts through onTouch, which opens the filter page only on ACTION_DOWN.
        filterIcon.setOnTouchListener(this);
        swipeRefresh=findViewById(R.id.swipeView);
        swipeRefresh.setColorSchemeResources(R.color.one,R.color.two,R.color.three,R.color.four,R.color.five,
                R.color.six,R.color.seven,R.color.eight,R.color.nine,R.color.ten);
        swipeRefresh.setOnRefreshListener(this);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv=findViewById(R.id.textView);
        tv.setText("My Payment Requisition");
        // Endpoint and credentials come from shared preferences; missing keys yield empty strings.
        baseUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
        token=getSharedPreferences().getString("token","");
        siteId=getSharedPreferences().getString("lastsiteid", "");
        searchLayout=findViewById(R.id.search);
        // The adapter is created before any data has loaded; rows arrive through updateList once
        // getJsonData parses a reply.
        requisitionActivity =new RecyclerviewAdapterPaymentRequisitionActivity(this,requisitionList, this);
        recyclerView.setAdapter(requisitionActivity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator() );
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        initSearch();////method to initialize search of the screen
    }
    /**
     * Wires the search box to a debounced, case-insensitive filter over requisitionList.
     */
    private void initSearch(){
        searchView = findViewById(R.id.searchbox);
        EditText txt=searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        txt.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        txt.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Consumes every touch and expands the search box when the finger lifts, so a tap anywhere
        // on the view opens it.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });
        // Lets the expanded box use the full available width instead of the default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // Query changes are debounced by 400 ms, so typing abc quickly yields one filter pass for
        // abc rather than three. Results are handled on the main thread because they update the
        // adapter.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence searchQuery) throws Exception {
                        // Queries are ignored until a load has set the list.
                        if(requisitionList!=null) {
                            if (searchQuery.length() == 0) {
                                requisitionActivity.updateList(requisitionList);
                                return;
                            }
                            ArrayList<PaymentRequisitionBean> filteredSiteInfoList;
                            filteredSiteInfoList = new ArrayList<>();
                            for (int i = 0; i < requisitionList.size(); i++) {
                                PaymentRequisitionBean item = requisitionList.get(i);
                                // A row matches when the lower-cased query occurs in its request
                                // number, employee name or site name; the non-short-circuit |
                                // evaluates all three. For the query ab, a row numbered PR-AB12
                                // matches.
                                if (item.getPay_req_no().toLowerCase().contains(searchQuery.toString().toLowerCase()) |
                                        item.getEmployee_name().toLowerCase().contains(searchQuery.toString().toLowerCase()) | item.getSite_name().toLowerCase().contains(searchQuery.toString().toLowerCase())) {
                                    filteredSiteInfoList.add(item);
                                }
                            }
                            requisitionActivity.updateList(filteredSiteInfoList);
                        }
                    }
                });
    }
    /**
     * Swipe handling is attached and the list reloaded on every resume. Returning from the filter
     * page or the confirm screen therefore shows fresh data with the current filterRecord.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initSwipe();
        getJsonData();
    }
    /**
     * Builds a swipe-only ItemTouchHelper: a left swipe asks to approve, a right swipe asks to
     * reject, and finished rows cannot be swiped.
     */
    private void initSwipe(){
        // Drag flags are 0, so rows cannot be reordered; only horizontal swipes are enabled.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position indexes the list the adapter currently shows, which may be
                // a search result rather than requisitionList.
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
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows whose status equals approved or rejected, ignoring case, return 0 flags and
                // cannot be swiped. Any other status, such as pending, gets the LEFT and RIGHT
                // swipes set in the constructor.
                if ("approved".equalsIgnoreCase(((RecyclerviewAdapterPaymentRequisitionActivity) recyclerView.getAdapter())
                                .getArrayList().get(viewHolder.getAdapterPosition()).getStatus()) | "rejected".equalsIgnoreCase(((RecyclerviewAdapterPaymentRequisitionActivity) recyclerView.getAdapter())
                                .getArrayList().get(viewHolder.getAdapterPosition()).getStatus())) {
                    return 0;
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Paints only during swipes; other action states fall through to the default
                // drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // A positive dX means a right swipe: a red band fills from the row's left edge
                    // to dX, with Reject at its left. For a row spanning 0 to 1080 swiped 300 px
                    // right, the band spans 0 to 300.
                    if (dX > 0) {
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#D32F2F"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(background, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.LEFT);
                        swipePaint.setTextSize(70f);
                        // The label baseline sits at the row's vertical middle, 20 px in from the
                        // edge.
                        c.drawText("Reject", itemView.getLeft()+20, (float) itemView.getTop() + ((itemView.getHeight() / 2)), swipePaint);
                    } else {
                        // A negative dX means a left swipe: a green band runs from right + dX to
                        // the right edge. A 300 px left swipe on a row ending at 1080 fills 780 to
                        // 1080, with Approve right-aligned.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        swipePaint.setColor(Color.parseColor("#388E3C"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(background, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.RIGHT);
                        swipePaint.setTextSize(70f);
                        c.drawText("Approve", (float) itemView.getRight() - 20, (float) itemView.getTop() + ((itemView.getHeight() / 2)), swipePaint);
                    }
                }
                // The default drawing runs after the band, so the row itself slides over it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
    /**
     * The status is "Approve" or "Reject" and is shown on the OK button. The position indexes
     * the list the adapter is showing now.
     */
    public void showAlertDialog(final String status, int position) throws JSONException {
        // The status seen when the dialog opens is captured here and passed on as reqStatus.
        final String level_status = requisitionActivity.getArrayList().get(position).getStatus();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflatedView = LayoutInflater.from(this).inflate(R.layout.confirm_material_request_approval, null, false);
        TextView okButton = inflatedView.findViewById(R.id.okbutton);
        TextView title = inflatedView.findViewById(R.id.title);
        TextView text = inflatedView.findViewById(R.id.message);
        TextView exit = inflatedView.findViewById(R.id.exit);
        final EditText remarkEdit = inflatedView.findViewById(R.id.remark);
        builder.setView(inflatedView);
        okButton.setText(status);
        // The message is assembled from string resources, with the action word inserted twice.
        text.setText(getString(R.string.do_you_want_to)+status+getString(R.string.multiple_item) + getString(R.string.you_can) + status + getString(R.string.multiple_item_individually));
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // Clears the window background so only the inflated layout is drawn.
        if (alertDialog != null && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A remark is required: only an empty field is refused, and the text is sent as
                // typed. The row's pay_req_id is looked up when OK is pressed, not when the dialog
                // opened.
                if (!TextUtils.isEmpty(remarkEdit.getText().toString())) {
                    getPaymentRequisitionDetails(requisitionActivity.getArrayList().get(position).getPay_req_id(),status,remarkEdit.getText().toString(), level_status);
                    alertDialog.cancel();

                } else {
                    Toast.makeText(MyPaymentRequisitionActivity.this, "Please enter remark", Toast.LENGTH_SHORT).show();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding the row slides the swiped item back into place, because
                // ItemTouchHelper leaves a swiped view translated off-screen.
                if (requisitionActivity != null) {
                    requisitionActivity.notifyItemChanged(position);
                }
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }
    /**
     * Fetches the lines of one requisition from pay_req_d, marks each line with the chosen
     * decision and remark, and opens the confirm screen with them.
     */
    private void getPaymentRequisitionDetails(final String pay_req_id, final String status, final String remark, String reqStatus){
        final JSONArray jsonArray = new JSONArray();
        requisitionList = new ArrayList<>();
        String url=baseUrl+"/app/api.php?s=pay_req_d";
        RequestQueue obj= MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject json=new JSONObject(response);
                    String res_code=json.getString("res_code");
                    String res_msg=json.getString("res_msg");
                    if(res_code.equals("1")){
                        JSONArray data=json.getJSONArray("data");
                        for(int i=0;i<data.length();i++){
                            JSONObject obj= data.getJSONObject(i);
                            // Each returned line is rewritten in place: the remark is added,
                            // app_amt is copied from req_amt and acc_name from account_name.
                            // Status becomes 1 for approve or 2 for reject, matched ignoring case;
                            // any other action word leaves status as the server sent it.
                            obj.put("remark",remark);
                            obj.put("app_amt",obj.getString("req_amt"));
                            obj.put("acc_name",obj.getString("account_name"));
                            if(status.equalsIgnoreCase("approve")){
                                obj.put("status", "1");
                            }else if(status.equalsIgnoreCase("reject")){
                                obj.put("status", "2");
                            }
                            jsonArray.put(obj);
                        }
                        // An empty data array opens nothing and shows no message.
                        if(data.length()!=0){
                            Intent intent = new Intent(MyPaymentRequisitionActivity.this, PaymentRequisitionConfirmActivity.class);
                            intent.putExtra("jsonArray", jsonArray.toString());
                            intent.putExtra("approval_status", status);
                            startActivity(intent);
                        }
                    }else if(res_code.equals("0")){
                        Toast.makeText(MyPaymentRequisitionActivity.this,res_msg,Toast.LENGTH_SHORT).show();
                    }else if(res_code.equals("3")){
                        Toast.makeText(MyPaymentRequisitionActivity.this,res_msg,Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(MyPaymentRequisitionActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                }
                catch(JSONException e){
                    // A malformed reply redraws the row recorded in mPosition, reports the raw
                    // response and shows it in a toast.
                    if (requisitionActivity != null) requisitionActivity.notifyItemChanged(mPosition);
                    sendJsonErrorToServer(activityName, response, e.toString());
                    GeneralUtility.log(e.toString());
                    Toast.makeText(MyPaymentRequisitionActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure likewise redraws that row before showing the error.
                if (requisitionActivity != null) requisitionActivity.notifyItemChanged(mPosition);
                GeneralUtility.showError(error, MyPaymentRequisitionActivity.this);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("user_id",userId==null?"":userId);
                params.put("pay_req_id", pay_req_id);
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(activityName);
        // Uses a 30 s timeout with Volley's default retry count and backoff; the tag lets onStop
        // cancel the request.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        obj.add(request);
    }
    /**
     * Shows who approves at a level. The bottom sheet is built on the first call and reused
     * afterwards, so later calls only swap the data of the adapter and of the click listener. A
     * null or empty list shows a snackbar telling the user to set the names in the admin module.
     */
    private void showBottomList(final ArrayList<JSONObject> levelNames, final String level) {
        if (levelNames != null && levelNames.size() > 0) {
            bottomSheetItems = levelNames;
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter8 = new LevelNamesListviewAdapter(MyPaymentRequisitionActivity.this, levelNames);
                listView.setAdapter(levelNamesAdapter8);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<JSONObject> levelNames = bottomSheetItems;
                        try {
                            // Dials only when the entry has a non-blank contact. ACTION_DIAL opens
                            // the dialler with the number filled in and does not place the call.
                            if (levelNames.get(position) != null && levelNames.get(position).has("contact") && !TextUtils.isEmpty(levelNames.get(position).getString("contact").trim())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                try {
                                    intent.setData(Uri.parse("tel:" + levelNames.get(position).getString("contact")));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(activityName, levelNames.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(activityName, levelNames.toString(), e.toString());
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
                levelNamesAdapter8.updateList(levelNames);
            }
            // The title is set on every call, so a reused sheet shows the current level.
            title.setText(getString(R.string.approval_authorities_at_level)+level);
            bottomSheetDialog.show();
        } else {
            Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set)+level+ getString(R.string.go_tp_admin_module_and_set)+level, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }
    /**
     * Loads the list from my_pending_req and uses the reply to drive the refresh spinner, the
     * no-records view and the filter icon.
     */
    public void getJsonData() {
        swipeRefresh.setRefreshing(true);
        String url=baseUrl+"/app/api.php?s=my_pending_req";
        // The list is reset before the request, so rows are never appended to a previous load; a
        // search typed during loading filters this empty list.
        requisitionList = new ArrayList<>();
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json=new JSONObject(response);
                    // The spinner stops only after the reply parses as JSON.
                    swipeRefresh.setRefreshing(false);
                    String res_code=json.getString("res_code");
                    String res_msg=json.getString("res_msg");
                    if(res_code.equals("1")){
                        JSONArray data=json.getJSONArray("data");
                        // Shows the no-records view for an empty data array and hides it
                        // otherwise, so the view matches each load.
                        if(data.length()==0){
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        }else{
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                        }
                        if(json.has("filter_record"))
                        {
                            // filter_record is either the string none or an array. getString on an
                            // array returns its JSON text, which is not none, so the array is then
                            // read and kept when non-empty. Any other string makes getJSONArray
                            // throw, and the catch below reports the reply.
                            if(!json.getString("filter_record").equalsIgnoreCase("none") && json.getJSONArray("filter_record").length()!=0) {
                                filterRecords=json.getJSONArray("filter_record");
                                // The filter icon appears only once a non-empty filter definition
                                // has arrived. onTouch opens nothing before filterRecords is set.
                                filterIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        // Rows are parsed into requisitionList and the whole list is handed to the
                        // adapter; any active search query is not applied again.
                        parseJson(json,data);
                        setRecyclerLayout();
                    }else if(res_code.equals("0")){
                        Toast.makeText(MyPaymentRequisitionActivity.this,res_msg,Toast.LENGTH_SHORT).show();
                    }else if(res_code.equals("3")){
                        Toast.makeText(MyPaymentRequisitionActivity.this,res_msg,Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(MyPaymentRequisitionActivity.this, EnterCpin.class);
                        startActivity(intent1);
                    }
                }
                catch(JSONException e){
                    sendJsonErrorToServer(activityName, response, e.toString());
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load shows a snackbar whose action calls getJsonData again, reports the
                // error and stops the spinner.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
                sendErrorReportToServer(activityName, error.toString());
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId==null?"":userId);
                params.put("token", token);
                params.put("site_id", siteId);
                // Carries none or the last value returned by DynamicFilterPage.
                params.put("filter_record",filterRecord);
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(activityName);
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
    /**
     * Unregistering EventBus here pairs with onStart. Cancelling by tag drops pending loads and
     * detail fetches, so their listeners do not run after the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(activityName);
        }
    }
    /**
     * Because delivery is sticky, each registration in onStart also receives the most recent
     * ShowLevelNamesEvent posted before it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent dataEvent) {
        final String Level = dataEvent.getLevel();

        // Levels 1, 2 and 3 map to the keys lev1, lev2 and lev3 for getLevelName, each with the
        // same module label, and any other level is ignored. The callback passes the names and the
        // level to showBottomList.
        switch (Level) {
            case "1":
                getLevelName("lev1", dataEvent.getSite_id(), "Payment Requisition Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelNames) {
                        showBottomList(levelNames, Level);
                    }
                });
                break;
            case "2":
                getLevelName("lev2", dataEvent.getSite_id(), "Payment Requisition Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelNames) {
                        showBottomList(levelNames, Level);
                    }
                });
                break;
            case "3":
                getLevelName("lev3", dataEvent.getSite_id(), "Payment Requisition Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelNames) {
                        showBottomList(levelNames, Level);
                    }
                });
                break;
        }
    }
    /**
     * Turns each data object into a PaymentRequisitionBean and appends it to requisitionList. A
     * missing required key throws JSONException, which stops parsing and reaches the caller's
     * catch, so setRecyclerLayout is skipped.
     */
    private void parseJson(JSONObject response_data, JSONArray data) throws JSONException {
        for(int i=0;i<data.length();i++) {
            JSONObject records = data.getJSONObject(i);
            PaymentRequisitionBean bean=new PaymentRequisitionBean();
            bean.setPay_req_no(records.getString("pay_req_no"));
            bean.setSite_id(records.getString("site_id"));
            // created_by takes employee_name1, while employee_name below is the field the search
            // box matches.
            bean.setCreated_by(records.getString("employee_name1"));
            bean.setPay_req_id(records.getString("pay_req_id"));
            bean.setPay_req_date(records.getString("pay_req_date"));
            bean.setReq_amt(records.getString("req_amt"));
            // pay_req_date is split at spaces into date and time parts. A time of 00:00:00 is
            // shown as DateReverse.reverseDateyyyytodd of the date part; any other time keeps the
            // full string.
            String reqDate=bean.getPay_req_date().split(" ")[0];
            if(bean.getPay_req_date().split(" ")[1].equals("00:00:00")){
                bean.setPay_req_date(DateReverse.reverseDateyyyytodd(reqDate));
            }else {
                bean.setPay_req_date(records.getString("pay_req_date"));
            }
            Date df = new Date();
            // Pending days count whole days from the date part to today, both in yyyy-MM-dd; a
            // request made three days ago gives 3.
            bean.setPendingDays(""+getDaysBetweenDates(reqDate,dateFormat.format(df)));
            bean.setSite_name(records.getString("site_name"));
            bean.setPending_level(records.getString("pend_lvl"));
            String sta= records.getString("status");
            // Status is matched by substring, ignoring case, in this order: pending or hold, then
            // approve, then reject. A status that matches none leaves levelText unset, and
            // setClickable is only called in the pending or hold case.
            if(sta.toLowerCase().contains("pending") | sta.toLowerCase().contains("hold")){
                // A level above 3 means every level is past. For pend_lvl 4 the text shows Done
                // and Done is stored as the pending level, while 2 shows the pending_at_level text
                // with 2.
                if (Integer.parseInt(records.getString("pend_lvl"))>3) {
                    bean.setLevelText("<font color=#FFFFFF>" + getString(R.string.pending_at_level)+" </font> <font color=#FFFFFF>" + "Done" + "</font>");
                    bean.setPending_level("Done");
                } else {
                    bean.setLevelText("<font color=#FFFFFF>" + getString(R.string.pending_at_level)+" </font> <font color=#FFFFFF>" + records.getString("pend_lvl") + "</font>");
                }
                if (records.has("level_name")){
                    bean.setLevel_names(records.getString("level_name"));
                }
                bean.setClickable(true);
            }
            else if(sta.toLowerCase().contains("approve")){
                bean.setLevelText("<font color=#FFFFFF>" + getString(R.string.status)+": </font> <font color=#FFFFFF>" + getString(R.string.approved) + "</font>");
            }
            else if(sta.toLowerCase().contains("reject")){
                bean.setLevelText("<font color=#FFFFFF>" + getString(R.string.status)+": </font> <font color=#FFFFFF>" + getString(R.string.rejected) + "</font>");
            }
            // A user_allow other than 0 gives the green card with a blackdull amount, and 0 gives
            // colorPrimaryDark with a green amount. Colours are stored as the decimal string of
            // the ARGB int.
            if(!records.getString("user_allow").equalsIgnoreCase("0")){
                bean.setCardBackgroundColor(String.valueOf(getResources().getColor(R.color.green)));
                bean.setAmount_color(String.valueOf(getResources().getColor(R.color.blackdull)));
            }
            else{
                bean.setCardBackgroundColor(String.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                bean.setAmount_color(String.valueOf(getResources().getColor(R.color.green)));
            }
            bean.setEmployee_name(records.getString("employee_name"));
            bean.setStatus(records.getString("status"));
            bean.setAllow_user(records.getString("user_allow"));
            bean.setApp_amt(records.getString("app_amt"));
            bean.setAct_paid_paid(records.getString("act_paid_paid"));
            bean.setPaymode(records.getString("paymode"));
            bean.setIs_urgent(records.getString("is_urgent"));
            requisitionList.add(bean);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    /**
     * Returns the whole days from startDate to endDate, both yyyy-MM-dd. The millisecond
     * difference is truncated by toDays, so dates 10 days apart give 10 and an end before the
     * start gives a negative count.
     */
    public  long getDaysBetweenDates(String startDate, String endDate){
        Date sDate = null;
        Date eDate = null;
        try {
            sDate = dateFormat.parse(startDate);
            eDate = dateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff= eDate.getTime() - sDate.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }
    /**
     * Shows the full requisitionList and replaces whatever the adapter held, including a filtered
     * result.
     */
    private void setRecyclerLayout(){
        requisitionActivity.updateList(requisitionList);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.filter:
                    // Until a load brings the filter controls there is no filter page to open.
                    if (filterRecords == null) break;
                    Intent i = new Intent(this, DynamicFilterPage.class);
                    i.putExtra("filter_control", filterRecords.toString());
                    // Request code 1 is the one onActivityResult checks for the filter result.
                    startActivityForResult(i, 1);
                    break;
            }
        }
        return true;
    }
    @Override
    public void onRefresh() {
        getJsonData();
        swipeRefresh.setRefreshing(false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the filter page stores its filter string. The reload happens in
        // onResume, which runs after this result is delivered.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                filterRecord=data.getStringExtra("filter");
            }
        }
    }
    @Override
    public void itemClicked(Object object) {
        if(object instanceof PaymentRequisitionBean){
            PaymentRequisitionBean paymentRequisitionBean=(PaymentRequisitionBean)object;
            Intent intent = new Intent(MyPaymentRequisitionActivity.this, PaymentDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("sitename", paymentRequisitionBean.getSite_name());
            bundle.putString("empname", paymentRequisitionBean.getEmployee_name());
            bundle.putString("reqamt", paymentRequisitionBean.getReq_amt());
            bundle.putString("date", paymentRequisitionBean.getPay_req_date());
            bundle.putString("apprAmount", paymentRequisitionBean.getApp_amt());
            bundle.putString("paidamt", paymentRequisitionBean.getAct_paid_paid());
            bundle.putString("paymode", paymentRequisitionBean.getPaymode());
            bundle.putString("priority", paymentRequisitionBean.getIs_urgent());
            bundle.putString("patReqId", paymentRequisitionBean.getPay_req_id());
            bundle.putString("reqno", paymentRequisitionBean.getPay_req_no());
            bundle.putString("user_allow", paymentRequisitionBean.getAllow_user());
            bundle.putString("pend_at_level", paymentRequisitionBean.getPending_level());
            bundle.putString("status", paymentRequisitionBean.getStatus());
            bundle.putString("created_by", paymentRequisitionBean.getCreated_by());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
