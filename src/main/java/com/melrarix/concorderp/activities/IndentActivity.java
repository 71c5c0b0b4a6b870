/*
 * Lists an approver's pending purchase indents, fetched by POST from the server. The user can
 * narrow the list by indent number, reload it with a server-supplied filter, or swipe a row to
 * approve or reject it. A swipe opens a remark dialog; confirming fetches that indent's line
 * items, stamps them with the decision and remark, and hands them to IndentConfirmActivity. The
 * list reloads in onResume, so it refreshes after the confirm screen or the filter page returns. A
 * sticky EventBus event asks for the approvers at a level, which appear in a reusable bottom
 * sheet.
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LevelNamesListviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterIndentActivity;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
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

/**
 * Acts as its own touch, query-text and refresh listener; the query-text callbacks return false,
 * and live search runs through RxSearchView in initSearch instead.
 */
public class IndentActivity extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener
{
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    MaterialRippleLayout backIcon;
    ImageView filterIcon;
    LevelNamesListviewAdapter levelNamesAdapter2;
    /**
     * Server base URL from preferences; each endpoint is built by appending an api.php path to it.
     */
    String mainUrl="";
    private boolean hasLevelOne;
    private boolean hasLevelTwo;
    private boolean hasLevelThree;
    String userId;
    RequestQueue requestQueue;
    /**
     * Read from preferences in onCreate; token is read again whenever a request builds its
     * parameters, so a token saved later is still sent.
     */
    String token,siteId;
    /**
     * Adapter position of the last left swipe; the detail request's failure paths redraw the row
     * at this position.
     */
    private int mPosition;
    private AlertDialog alertDialog;
    JSONArray filterRecordArray; //use in dynamic filter activity
    /**
     * The full, unfiltered result of the last list request. Search filters a copy of it, and an
     * empty query shows it again. A new empty list replaces it when a load or a detail request
     * starts.
     */
    ArrayList<JSONObject> indentList;
    SharedPreferences sharedPrefs;
    /**
     * Sent as filter_record with every list request; starts as "none" and takes the value that
     * DynamicFilterPage returns.
     */
    String filterValue="none";
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SearchView searchView;
    Paint paint=new Paint();
    /**
     * Tag on list requests, so onStop can cancel the ones still queued or running.
     */
    String requestTag=getClass().getSimpleName();
    Paint swipePaint=new Paint();
    private RecyclerviewAdapterIndentActivity indentAdapter;
    private BottomSheetDialog bottomSheetDialog;
    private ArrayList<JSONObject> bottomSheetItems;
    private BottomSheetListView listView;
    private TextView title;
    /**
     * Closes this screen when an ACTION_SESSION_EXPIRED broadcast arrives, including the one this
     * activity sends itself on response code 3.
     */
    BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent);
        recyclerView=findViewById(R.id.recyclerView);
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
        backIcon=findViewById(R.id.backicon);
        filterIcon=findViewById(R.id.filter);
        swipeRefreshLayout=findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        backIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The filter icon reacts through onTouch rather than a click listener.
        filterIcon.setOnTouchListener(this);
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        // Registered here and unregistered in onDestroy, so it stays active while the activity
        // sits in the back stack.
        registerReceiver(broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
        siteId=getSharedPreferences().getString("lastsiteid","");
        token=getSharedPreferences().getString("token","");
        // The adapter starts empty; rows arrive only when getJsonData's response calls
        // setRecyclerLayout.
        indentAdapter = new RecyclerviewAdapterIndentActivity(this);
        recyclerView.setAdapter(indentAdapter);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager1);
        initSearch();
        initSwipe() ;

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // sharedPrefs is first assigned here; getMaterialRequestItemDetails reads the token from
        // it, so that request depends on onResume having run.
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // Reloading on each resume picks up decisions made on the confirm screen and a filter set
        // in onActivityResult, which Android delivers before onResume.
        getJsonData();

    }

    @Override
        protected void onStart() {
            super.onStart();
            // The check avoids a second registration, which EventBus rejects. Because the
            // subscriber is sticky, a level-name event posted before registration is delivered
            // now.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

    public void getJsonData()
    {
        // Both the success listener and the error listener close this dialog.
        showProgressDialog("Please wait...Loading data");
        String url = mainUrl+"/app/api.php?s=indent_pend";
         // A fresh list is created before the request is sent, so until the response arrives the
         // search sees no rows.
         indentList=new ArrayList<>();
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                System.out.println("response print payment req" +response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String mResponseCode = mainObject.getString("res_code");
                    String mResponseMessage = mainObject.getString("res_msg");
                    // Handled codes are 1 (success with data), 0 (server message) and 3 (expired
                    // session); any other code only closes the progress dialog.
                    if (mResponseCode.equals("1"))
                    {
                        JSONArray jsonArray = mainObject.getJSONArray("data");
                        // An empty data array shows the no-records view; the loop then adds
                        // nothing, and the adapter receives an empty list.
                        if(jsonArray.length()==0)
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject detailsObject = jsonArray.getJSONObject(i);
                            String  status =  "";
                            // status_text is added only when both keys exist; a status that
                            // contains none of pending, hold, approve or reject stores an empty
                            // string.
                            if(detailsObject.has("sanction_status") && detailsObject.has("pend_lvl")){
                                String sanctionStatus=detailsObject.getString("sanction_status");
                                // Pending or on-hold rows show their level, except that a level
                                // above 3 reads Done: pend_lvl "2" gives "Pending At Level: 2",
                                // while "4" gives "Done". The text is HTML font markup.
                                if (sanctionStatus.toLowerCase().contains("pending")|sanctionStatus.toLowerCase().contains("hold"))
                                { status="<font color=#FFFFFF>Pending At Level: </font> "+"<font color=#FFFFFF>" + (Integer.parseInt(detailsObject.getString("pend_lvl"))>3? "Done" : detailsObject.getString("pend_lvl")) + "</font>";
                                }
                                else if (sanctionStatus.toLowerCase().contains("approve")){
                                    status="<font color=#FFFFFF>Status: </font> "+ "<font color=#FFFFFF>" +"Approved" + "</font>";
                                }
                                else if (sanctionStatus.toLowerCase().contains("reject")){
                                    status="<font color=#FFFFFF>Status: </font> "+ "<font color=#FFFFFF>"+ "Rejected"+  "</font>";
                                }
                                detailsObject.put("status_text",status);
                            }
                                // status_color holds the resource colour as a decimal string: any
                                // user_allow other than "0" gets green, and "0" gets
                                // colorPrimaryDark. A row without user_allow makes getString
                                // throw, and the whole response then falls to the catch.
                                if (!detailsObject.getString("user_allow").equalsIgnoreCase("0"))
                                    detailsObject.put("status_color",String.valueOf(getResources().getColor(R.color.green)));
                                else
                                    detailsObject.put("status_color",String.valueOf(getResources().getColor(R.color.colorPrimaryDark)));

                            indentList.add(detailsObject);
                        }
                        // The filter icon appears only when filter_record is an array with
                        // entries. If the key is missing, the icon is hidden. If the value is
                        // "none" or an empty array, the icon keeps its current visibility and
                        // filterRecordArray keeps its earlier value.
                        if(mainObject.has("filter_record")) {
                            if (!mainObject.getString("filter_record").equalsIgnoreCase("none")) {
                                if (mainObject.getJSONArray("filter_record").length() != 0) {
                                    filterRecordArray = mainObject.getJSONArray("filter_record");
                                    filterIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }else
                            filterIcon.setVisibility(View.INVISIBLE);
                        // Pushes the full list to the adapter, replacing any filtered view the
                        // search had shown.
                        setRecyclerLayout();
                    }
                    else if(mResponseCode.equals("0")){
                        Toast.makeText(IndentActivity.this, mResponseMessage, Toast.LENGTH_SHORT).show();
                    }
                    else if (mResponseCode.equals("3")) {
                        Toast.makeText(IndentActivity.this, mResponseMessage, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent2 = new Intent(IndentActivity.this , EnterCpin.class);
                        startActivity(intent2);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported together with the raw response, and is also shown
                    // to the user in a toast.
                    GeneralUtility.sendErrorReportToServer(response,e,getApplicationContext());
                    cancelProgressDialog();
                    Toast.makeText(IndentActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                cancelProgressDialog();
                GeneralUtility.showError(error,IndentActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<>();
                // A null user id is sent as an empty string; siteId is sent as read from
                // preferences.
                map.put("user_id", userId==null?"":userId);
                map.put("site_id", siteId);
                map.put("filter_record",filterValue);
                // The token is re-read from preferences at request time and also written back to
                // the field.
                map.put("token", token=getSharedPreferences().getString("token",""));
                return GeneralUtility.filterParams(map);
            }
        };
        stringRequest.setTag(requestTag);
        // A 30-second timeout and one retry; with a backoff multiplier of 1, Volley doubles the
        // timeout to 60 seconds for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        requestQueue.add(stringRequest);

    }

    private void initSearch() {

        searchView=findViewById(R.id.searchbox);
        // search_src_text is the AppCompat SearchView's inner text field, recoloured here.
        EditText searchEditText1 = searchView.findViewById(R.id.search_src_text);
        searchEditText1.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText1.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // A touch anywhere on the collapsed box expands it on finger up; returning true consumes
        // every touch, so the default handling does not also run.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    searchView.onActionViewExpanded();
                }
                return true;
            }
        });
        // Removes the default width cap so the box can fill its row.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // Emits the query text on each change, starting with the current text. Debounce passes on
        // only a value that has stayed unchanged for 400 ms, and results are handled on the main
        // thread because they update the adapter.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)//debounce help in avoiding searching too frequently
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // Before the first load starts, indentList is null and queries are
                        // ignored.
                        if (indentList!=null) {
                            if(charSequence.length()==0)
                                indentAdapter.updateList(indentList);
                            else {
                                ArrayList<JSONObject> filteredList=new ArrayList<>();
                                for(int i=0;i<indentList.size();i++)
                                {
                                    JSONObject jsonObject=indentList.get(i);
                                    // Case-insensitive substring match on indent_sno only; for
                                    // example, typing "12" keeps an indent numbered "IND-0123".
                                    if (jsonObject.getString("indent_sno").toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        filteredList.add(jsonObject);
                                    }
                                }
                                // The adapter shows the filtered copy while indentList stays
                                // whole, so clearing the query restores every row.
                                indentAdapter.updateList(filteredList);
                            }
                        }
                    }
                });
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        // Cancels only requests tagged with requestTag, which is the list load; the item-detail
        // request carries no tag.
        if(MyApplicationClass.getInstance().getRequestQueue() != null){
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
    }


    private void initSwipe() {
        //attaching the touch helper to recycler view
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                // The position is the row's place in the adapter's current list, which may be the
                // filtered one.
                int position1 = viewHolder.getAdapterPosition();

                // swiping left approves, swiping right rejects
                if (direction == ItemTouchHelper.LEFT)
                {
                    mPosition=position1;
                    // The swiped row stays off-screen until a dialog path or a request path calls
                    // notifyItemChanged on it.
                    showAlertDialog("Approve",position1);
                }
                else {
                    showAlertDialog("Reject",position1);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                // Only swipes are painted. The band is drawn before super, so the row, moved by
                // dX, is drawn on top of it.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
                {
                    View view1 = viewHolder.itemView;
                    float height = (float) view1.getBottom() - (float) view1.getTop();
                    // dX is positive for a right swipe: the red band grows from the left edge as
                    // the row slides right, labelled Reject All 20 px in from the left.
                    if (dX > 0)
                    {
                        RectF rectF = new RectF((float) view1.getLeft(), (float) view1.getTop(), dX, (float) view1.getBottom());
                        swipePaint.setColor(Color.parseColor("#D32F2F"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.LEFT);
                        swipePaint.setTextSize(70);
                        String reject_all="Reject All";
                        // The text baseline sits at the row's vertical middle; the height is
                        // halved in integer arithmetic before it is added to the top.
                        c.drawText(reject_all, (float) view1.getLeft() + 20, (float) view1.getTop() + view1.getHeight() / 2, swipePaint);
                    } else {
                        // A left swipe has a negative dX, so getRight() + dX is the left edge of
                        // the green band uncovered as the row slides left; the label is
                        // right-aligned 20 px from the right edge.
                        RectF rectF = new RectF((float) view1.getRight() + dX, (float) view1.getTop(), (float) view1.getRight(), (float) view1.getBottom());
                        swipePaint.setColor(Color.parseColor("#388E3C"));
                        swipePaint.setStyle(Paint.Style.FILL);
                        c.drawRect(rectF, swipePaint);
                        swipePaint.setColor(Color.WHITE);
                        swipePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        swipePaint.setTextAlign(Paint.Align.RIGHT);
                        swipePaint.setTextSize(70);
                        String approve_all="Approve All";
                        c.drawText(approve_all, (float) view1.getRight() - 20, (float) view1.getTop() + view1.getHeight() / 2, swipePaint);
                    }
                }
                // The superclass moves the row by dX after the band and the text have been
                // painted.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(simpleItemTouchCallback);
        helper.attachToRecyclerView(recyclerView);
    }

    private void setRecyclerLayout() {
        // Always hands the adapter the full list, never a filtered one.
        indentAdapter.updateList(indentList);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ShowLevelNamesEvent event) {
        // Levels "1" to "3" map to lev1 to lev3 for the same approval module, and any other level
        // does nothing. Each callback opens the bottom sheet with the names returned for its
        // level.
        switch (event.getLevel()) {

            case "1":
                getLevelName("lev1", event.getSite_id(),"Purchase Indent Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> arrayList) {
                        showBottomList(arrayList,event.getLevel());
                    }
                });
                break;
            case "2":
                getLevelName("lev2", event.getSite_id(),"Purchase Indent Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> arrayList) {
                        showBottomList(arrayList,event.getLevel());
                    }
                });
                break;
            case "3":
                getLevelName("lev3", event.getSite_id(),"Purchase Indent Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> arrayList) {
                        showBottomList(arrayList,event.getLevel());
                    }
                });
                break;

        }

    }


    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 1 matches the DynamicFilterPage launch in onTouch, and a cancelled page
            // leaves filterValue unchanged. The new value takes effect when onResume reloads the
            // list right afterwards.
            if(requestCode == 1 && resultCode == RESULT_OK) {
                filterValue= data.getStringExtra("filter");
            }
        }

    /**
     * Asks for a remark before approving or rejecting every item of the swiped indent; action is
     * the word shown on the button and in the message, and it is passed on as the decision.
     */
    public void showAlertDialog(String action,final int position)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(IndentActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_material_request_approval, null, false);
        final TextView ok_button=view.findViewById(R.id.okbutton);
        TextView title=view.findViewById(R.id.title);
        final TextView message=view.findViewById(R.id.message);
        TextView exit=view.findViewById(R.id.exit);
        final EditText remark=view.findViewById(R.id.remark);
        alert.setView(view);
        ok_button.setText(action);
        message.setText(getString(R.string.do_you_want_to) +" "+ action+" "+getString(R.string.multiple_item)+getString(R.string.you_can)+" "+action+getString(R.string.multiple_item_individually));
        alertDialog = alert.create();
        alertDialog.setCancelable(true);
        if(alertDialog!=null)
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ok_button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A blank remark keeps the dialog open and shows a toast; only the exit button
                // redraws the swiped row.
                if(!TextUtils.isEmpty(remark.getText().toString()))
                {
                    try {
                        // position is the swiped adapter position, used as an index into
                        // the list the adapter shows.
                        getMaterialRequestItemDetails(indentAdapter.indentList.get(position).getString("indent_id"),action,remark.getText().toString());
                        // The dialog closes at once, and the detail request carries on after it.
                        alertDialog.cancel();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(IndentActivity.this,"Please enter remark",Toast.LENGTH_SHORT).show();
                }

            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (indentAdapter !=null)
                indentAdapter.notifyItemChanged(position);
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Fetches the line items of one indent and, on success, opens IndentConfirmActivity with all
     * of them marked for the chosen action.
     */
    public void getMaterialRequestItemDetails(final String materialId,final String actionName, final String remark)
    {
        // Collects the stamped items that are passed on as a single JSON string.
        final JSONArray requestItemDetailsArray=new JSONArray();
        indentList = new ArrayList<>();
        showProgressDialog(getString(R.string.wait_loading_data));
        String url=mainUrl+"/app/api.php?s=indent_pend_det";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {
                    cancelProgressDialog();
                    GeneralUtility.log("Response  "+ response);
                    JSONObject jsonObject = new JSONObject(response);
                    String mResponseCode = jsonObject.getString("res_code");
                    String mResponseMessage = jsonObject.getString("res_msg");
                    if (mResponseCode.equals("1"))
                    {
                        JSONArray sDetailsArray = jsonObject.getJSONArray("data");
                        for(int i=0;i<sDetailsArray.length();i++)
                        {
                            JSONObject SDetailsObject = sDetailsArray.getJSONObject(i);
                            // Each item carries the dialog's remark and a sanction quantity that
                            // starts equal to the requested indent_qty.
                            SDetailsObject.put("remark",remark);
                            SDetailsObject.put("sanction_qty", SDetailsObject.getString("indent_qty"));
                            // The action is matched without regard to case; any other word leaves
                            // status unset.
                            if (actionName.equalsIgnoreCase("approve"))
                                SDetailsObject.put("status","1"); // 1 for approved
                            else if(actionName.equalsIgnoreCase("reject"))
                                SDetailsObject.put("status","2"); // 2 for rejected
                            requestItemDetailsArray.put(SDetailsObject);
                        }
                        // An empty data array opens nothing.
                        if(sDetailsArray!=null&&sDetailsArray.length()!=0)
                        {
                            Intent intent=new Intent(IndentActivity.this, IndentConfirmActivity.class);
                            // The items travel as a JSON string extra named jsonArray.
                            intent.putExtra("jsonArray",requestItemDetailsArray.toString());
                            startActivity(intent);
                        }

                    }
                    else if(mResponseCode.equals("0")){
                        Toast.makeText(IndentActivity.this, mResponseMessage, Toast.LENGTH_SHORT).show();
                    }
                    else if (mResponseCode.equals("3")) {
                        Toast.makeText(IndentActivity.this, mResponseMessage, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent2 = new Intent(IndentActivity.this , EnterCpin.class);
                        startActivity(intent2);
                    }
                } catch (JSONException e) {
                    // On bad JSON or a network error, the row at mPosition is redrawn so that the
                    // swiped row returns.
                    if (indentAdapter !=null)
                        indentAdapter.notifyItemChanged(mPosition);
                    GeneralUtility.sendErrorReportToServer("",e,getApplicationContext());
                    GeneralUtility.log( e.toString());
                    Toast.makeText(IndentActivity.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (indentAdapter !=null)
                indentAdapter.notifyItemChanged(mPosition);
                GeneralUtility.showError(error,IndentActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parameters = new HashMap<>();
                // Reads the token through sharedPrefs, which onResume assigns.
                parameters.put("token", token=sharedPrefs.getString("token",""));
                parameters.put("user_id", userId==null?"":userId);
                parameters.put("indent_id", materialId);
                parameters.put("site_id", siteId);

                return GeneralUtility.filterParams(parameters);

            }
        };
        // The same 30-second timeout and single retry as the list request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Opens the filter screen on finger down rather than on a click. Both branches return
        // true, so every touch on the icon is consumed.
        // filterRecordArray is set only by a response with a non-empty filter_record; until then
        // there is no filter page to open.
        if(event.getAction()==MotionEvent.ACTION_DOWN && v.getId()==R.id.filter && filterRecordArray!=null)
        {
            // Request code 1 is the one onActivityResult checks; the page receives the server's
            // filter controls as a JSON string.
            Intent intent = new Intent(this, DynamicFilterPage.class);
            intent.putExtra("filter_control",filterRecordArray.toString());
            startActivityForResult(intent,1);
            return true;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once, and the progress dialog from getJsonData shows the
        // load instead.
        getJsonData();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation applies to the closing transition.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Shows the approvers for one level in a bottom sheet, or shows a snackbar naming that level
     * when the list is null or empty.
     */
    private void showBottomList(final ArrayList<JSONObject> list, final String level) {
        if (list != null && list.size()>0) {
            bottomSheetItems = list;
            // The sheet is built once and reused. Later calls only swap the adapter's data and the
            // list the click listener reads.
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter2 = new LevelNamesListviewAdapter(this, list);
                listView.setAdapter(levelNamesAdapter2);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Reads the field rather than the list captured when the sheet was first
                        // built, so clicks match the names currently shown.
                        ArrayList<JSONObject> list = bottomSheetItems;
                        try {
                            // Only a non-blank contact opens the dialer with a tel: URI;
                            // ACTION_DIAL fills in the number and leaves placing the call to the
                            // user.
                            if (list.get(position) != null && list.get(position).has("contact")&& !TextUtils.isEmpty(list.get(position).getString("contact").trim())) {
                                Intent phone_intent = new Intent(Intent.ACTION_DIAL);
                                try {
                                    phone_intent.setData(Uri.parse("tel:" + list.get(position).getString("contact")));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(phone_intent);
                            } else {
                                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.invalid_mobile_number), Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }
                        } catch (JSONException e) {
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
            } else {
                levelNamesAdapter2.updateList(list);
            }
            // The level is appended to the title string; for example, level "2" gives that string
            // followed by 2.
            title.setText(getString(R.string.approval_authorities_at_level)+level);
            bottomSheetDialog.show();
        } else {
            // The level appears after each of the two message parts.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set)+level, Snackbar.LENGTH_SHORT);

            snackbar.show();
        }
    }

}
