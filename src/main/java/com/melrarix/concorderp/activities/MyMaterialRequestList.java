/*
 * Shows the signed-in user's material requests from the my_mat_req_pend endpoint in a searchable
 * list. Rows can be swiped to approve or reject all of a request's items, tapped to open a detail
 * screen, or narrowed through a filter page. onCreate wires the views, the adapter and a
 * session-expired receiver, and onResume attaches the swipe helper and reloads. Each loaded row
 * gets display fields added before the list goes to the adapter. A confirmed swipe fetches the
 * request's items with mat_req_pend_det, marks them, hands them over through ListHolder and opens
 * the confirmation screen, while sticky level events show approver names in a reusable bottom
 * sheet.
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

public class MyMaterialRequestList extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, RecyclerviewAdapterMaterialRequest.MrClickedListener {
    /**
     * The adapter holds the rows on screen. Its items list is what adapter positions index, and it
     * may be a search-filtered subset of requisitionList.
     */
    private RecyclerviewAdapterMaterialRequest requisitionActivity;
    SearchView searchView;
    /**
     * The full, unfiltered result of the last load. Every search query filters this list, not the
     * rows currently shown, so each query starts again from all rows.
     */
    ArrayList<JSONObject> requisitionList;
    SharedPreferences mySharedPrefs;
    private BroadcastReceiver broadcastReceiver;
    String userId, siteId, authToken;
    private boolean hasLevelOne, hasLevelTwo, hasLevelThree;
    /**
     * Holds the approve/reject dialog most recently built by showAlertDialog; its button handlers
     * cancel it through this field.
     */
    private AlertDialog alertDialog;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Holds the list most recently given to showBottomList. The reused item click listener reads
     * this field, so a tap always looks up the current list rather than the one the sheet was
     * first built with.
     */
    private ArrayList<JSONObject> bottomSheetItems;
    private TextView title;
    private BottomSheetListView listView;
    RecyclerView recyclerView;
    LevelNamesListviewAdapter levelNamesAdapter7;
    ImageView filterIcon;
    /**
     * Every Volley request from this screen carries this tag, so onStop can cancel all of them
     * with one cancelAll call.
     */
    String requestTag=getClass().getSimpleName();
    String mainUrl="";
    /**
     * Filter definitions from the last load, sent to the filter page as a JSON string. It stays
     * null until the server returns a non-empty filter_record array.
     */
    JSONArray filterRecords;
    /**
     * Sent as filter_record with every list request. It holds the literal none until the filter
     * page returns a choice through onActivityResult.
     */
    String filterValue="none";
    MaterialRippleLayout backButton;
    SwipeRefreshLayout swipeLayout;
    /**
     * One Paint reused on every swipe frame: its colour, typeface, alignment and size are set
     * again before each draw, so no earlier setting carries over.
     */
    Paint drawPaint=new Paint();
    /**
     * Adapter position of the row most recently swiped left, read by the failure paths of
     * getMaterialRequestItemDetails.
     */
    int pendingPosition;
    private Paint paint=new Paint();
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_request_list);
        recyclerView = findViewById(R.id.recyclerView);
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
        authToken=getSharedPreferences().getString("token","");
        backButton=findViewById(R.id.backicon);
        filterIcon=findViewById(R.id.filter);
        swipeLayout=findViewById(R.id.swipeView);
        swipeLayout.setOnRefreshListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterIcon.setOnTouchListener(this);
        // Each activity registered for ACTION_SESSION_EXPIRED finishes when it is broadcast. This
        // screen sends the action itself on res_code 3, so it closes too, while the CPIN screen it
        // starts stays open.
        IntentFilter filter= new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver,filter);
        // The token is read from this file each time request params are built, not from the value
        // cached in onCreate. A token saved after this screen opened is therefore the one sent.
        mySharedPrefs=getSharedPreferences(getString(R.string.my_shared_prefs),Context.MODE_PRIVATE);
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");
        siteId=getSharedPreferences().getString("lastsiteid","");
        // The callback only shows a toast of type and status. The trailing this registers the
        // activity as the MrClickedListener, so tapping a row calls onMRClicked.
        requisitionActivity=new RecyclerviewAdapterMaterialRequest(this, new ApproveRejectMaterialRequestCallback() {
            @Override
            public void changestatus(String type, String status, int position) {
                Toast.makeText(MyMaterialRequestList.this, type+" "+status, Toast.LENGTH_SHORT).show();
            }
        },this );
        recyclerView.setAdapter(requisitionActivity);
        LinearLayoutManager recyclermanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclermanager);
        initSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The swipe helper is set up and the list reloaded on every resume. Coming back from the
        // filter page or the confirmation screen therefore brings fresh data, sent with the
        // current filterValue.
        initSwipe();
        // Android calls onActivityResult before onResume, so a filter just chosen on the filter
        // page is already in filterValue when this request builds its params.
        getJsonData();
    }

    private void initSearch() {
        searchView = findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Expands the search field on finger-up. Returning true consumes every touch, so the
        // SearchView never handles these touches itself.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction()==MotionEvent.ACTION_UP){
                    searchView.onActionViewExpanded();

                }
                return true;
            }
        });
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // Query changes are debounced by 400 ms, so typing 1 then 2 within that window runs one
        // filter pass with 12 instead of two. RxBinding also emits the current text on
        // subscription. That first emission comes in onCreate while requisitionList is still null,
        // so the null check skips it.
        RxSearchView.queryTextChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {
                        // An empty query restores the whole list. Any other query keeps rows whose
                        // mat_req_no or mat_req_sno contains it. For example, the query 7 keeps a
                        // row numbered 17 and one with serial 70.
                        if (requisitionList != null) {
                            if (charSequence.length() == 0) {
                                requisitionActivity.updateList(requisitionList);
                            } else {
                                // Request numbers are lowercased, so the query is lowercased too
                                String query = charSequence.toString().toLowerCase();
                                ArrayList<JSONObject> filteredModelList = new ArrayList<>();
                                for (int i = 0; i < requisitionList.size(); i++) {
                                    JSONObject materialRequest = requisitionList.get(i);
                                    if (materialRequest.getString("mat_req_no").toLowerCase().contains(query) | materialRequest.getString("mat_req_sno").toLowerCase().contains(query)
                                    ) {
                                        filteredModelList.add(materialRequest);
                                    }
                                }
                                requisitionActivity.updateList(filteredModelList);
                            }
                        }
                    }
                });
    }

    /**
     * Reloads the full list. Once the response arrives the adapter gets every row again, so a
     * search query typed earlier is not reapplied to the new data.
     */
    public void getJsonData() {
        showProgressDialog("");
        // The list is replaced before the request goes out. A search typed while loading filters
        // this empty list, and a failed or non-1 response leaves it empty.
        requisitionList = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=" + "my_mat_req_pend";
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String res_code = json.getString("res_code");
                    String res_msg = json.getString("res_msg");
                    // res_code 1 means success with a data array, 0 means a server message to
                    // show, and 3 means the session has expired. Any other code does nothing
                    // beyond closing the progress dialog.
                    if (res_code.equals("1") ) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            findViewById(R.id.no_records_available).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.no_records_available).setVisibility(View.GONE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String status = "";
                            String sanctionStatus = "";
                                JSONObject details = jsonArray.getJSONObject(i);
                                // Rows that have both sanction_status and pend_lvl get an HTML
                                // status_text for the adapter. Pending or hold is tested first,
                                // then approve, then reject, all as substrings in lowercase, so
                                // approved and Rejected match too. A status matching none of them
                                // stores an empty status_text.
                                if (details.has("sanction_status") && details.has("pend_lvl")) {
                                    sanctionStatus = details.getString("sanction_status");
                                    if (sanctionStatus.toLowerCase().contains("pending") | sanctionStatus.toLowerCase().contains("hold")) {
                                        // pend_lvl above 3 is shown as Done instead of a number.
                                        // For example, pend_lvl 2 gives pending at level 2, and 4
                                        // gives pending at level Done. A non-numeric pend_lvl
                                        // makes parseInt throw NumberFormatException, which the
                                        // JSONException handler does not catch.
                                        if (Integer.parseInt(details.getString("pend_lvl")) >3){
                                            status =  "<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>Done</font>";
                                        }
                                        else
                                         status =  "<font color=#FFFFFF>" + getString(R.string.pending_at_level) + " </font> <font color=#FFFFFF>"+details.getString("pend_lvl")+"</font>";
                                    } else if (sanctionStatus.toLowerCase().contains("approve")) {
                                        status = "<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.approved) + "</font>";
                                    } else if (sanctionStatus.toLowerCase().contains("reject")) {
                                        status = "<font color=#FFFFFF>" + getString(R.string.status) + ": </font> <font color=#FFFFFF>" + getString(R.string.rejected) + "</font>";
                                    }
                                    details.put("status_text", status);
                                }
                                // status_color is stored as the decimal string of a resolved
                                // colour int: green whenever user_allow is anything other than 0,
                                // and colorPrimaryDark when it is 0. Rows without user_allow get
                                // no status_color.
                                if (details.has("user_allow")) {
                                    if (!details.getString("user_allow").equalsIgnoreCase("0")) {
                                        details.put("status_color", String.valueOf(getResources().getColor(R.color.green)));
                                    } else {
                                        details.put("status_color", String.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                                    }
                                }
                            requisitionList.add(details);
                        }
                        // A non-empty filter_record array is stored and the filter icon shown. If
                        // the key is missing the icon is hidden. If it holds none or an empty
                        // array, the icon keeps its previous visibility and filterRecords keeps
                        // its previous value.
                        if(json.has("filter_record"))
                        {
                            if (json.getString("filter_record").equalsIgnoreCase("none") || (json.getJSONArray("filter_record").length()==0));
                            else {
                                filterRecords=json.getJSONArray("filter_record");
                                filterIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            filterIcon.setVisibility(View.INVISIBLE);
                        }
                        // The adapter is updated only after every row has been processed. A
                        // JSONException partway through leaves the screen showing the previous
                        // rows.
                        setRecyclerLayout();
                    }
                     else if (res_code.equals("0")) {
                        Toast.makeText(MyMaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        // Shows the server's message, closes every activity listening for session
                        // expiry (this one included), then opens the CPIN screen.
                        Toast.makeText(MyMaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent localIntent=new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(localIntent);
                        Intent intent=new Intent(MyMaterialRequestList.this, EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // Parse failures are reported to Crashlytics. No message is shown to the user,
                    // and the list stays as it was.
                    cancelProgressDialog();
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The snackbar's retry action runs getJsonData again from the start, which shows a
                // new progress dialog and resets requisitionList.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getJsonData();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // user_id falls back to an empty string when null. site_id comes from lastsiteid,
                // and filter_record carries the current filterValue.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId==null?"":userId);
                params.put("site_id", siteId);
                authToken=mySharedPrefs.getString("token","");
                params.put("token", authToken);
                params.put("filter_record", filterValue);
                return GeneralUtility.filterParams(params);
            }
        };
        myReq.setTag(requestTag);
        // Volley's policy arguments are a 30000 ms timeout, one retry and a backoff multiplier of
        // 1, so the retry also waits up to 30 seconds.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        MyApplicationClass.getInstance().getRequestQueue().add(myReq);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Cancelling requests tagged requestTag stops
        // their callbacks from running after the screen is no longer visible.
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue()!=null)
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the session-expired receiver lives as long
        // as the activity.
        unregisterReceiver(broadcastReceiver);
    }

    private void setRecyclerLayout() {
        requisitionActivity.updateList(requisitionList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in onTouch. Only a RESULT_OK
        // reply changes filterValue, and the new value is sent by the reload in the following
        // onResume.
        if (requestCode==1 && resultCode==RESULT_OK)
        {
            filterValue=data.getStringExtra("filter");
        }
    }

    /**
     * Search is handled by the Rx stream in initSearch. These listener methods return false,
     * leaving the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Opens the filter page on ACTION_DOWN, not on release. Returning true consumes every touch on
     * the filter icon.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // filterRecords is assigned only when the server sent a non-empty filter list; until
            // then there is no filter page to open.
            if (v.getId() == R.id.filter && filterRecords != null) {
                Intent intent = new Intent(this, DynamicFilterPage.class);
                // The filter definitions travel as a JSON string under filter_control, and the
                // page's result comes back under the filter extra.
                intent.putExtra("filter_control",filterRecords.toString());
                startActivityForResult(intent,1);
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is stopped right away. Loading progress is shown by the progress
        // dialog that getJsonData opens instead.
        getJsonData();
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }
    private void initSwipe(){
        // No drag directions and swipes both ways: left leads to Approve and right to Reject.
        // onMove returning false means rows can never be reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swiped row stays off-screen until notifyItemChanged redraws it. That happens
                // from the dialog's exit button or from the failure paths of the detail request.
                final int position = viewHolder.getAdapterPosition();
                // Left swipe asks to Approve. Any other direction, which can only be right given
                // the flags above, asks to Reject.
                if (direction== ItemTouchHelper.LEFT) {
                    // Only a left swipe records pendingPosition. The failure handlers of the
                    // detail request use it to redraw that row.
                    pendingPosition=position;
                    try {
                        showAlertDialog("Approve",position
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try {
                        showAlertDialog("Reject",position
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                try {
                    // Adapter positions index the list the adapter shows. Rows whose
                    // sanction_status is exactly approved or rejected (any case) return no
                    // movement flags, so they cannot be swiped. A row whose item count is 0 is
                    // blocked too, with a toast. Because the helper asks for these flags when a
                    // swipe starts, the toast appears as the user begins to drag that row.
                    if ("approved".equalsIgnoreCase(requisitionActivity.items.get(viewHolder.getAdapterPosition()).getString("sanction_status"))
                            |"rejected".equalsIgnoreCase(requisitionActivity.items.get(viewHolder.getAdapterPosition()).getString("sanction_status")))
                       return 0;
                    else if (requisitionActivity.items.get(viewHolder.getAdapterPosition()).getInt("item")==0 ) {
                        Toast.makeText(MyMaterialRequestList.this, R.string.no_item_for_approval, Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                    else {
                        return super.getMovementFlags(recyclerView, viewHolder);
                    }
                } catch (JSONException e) {
                    // A row missing sanction_status or item ends up here. The list is reported to
                    // the server, and the return below gives 0 flags, so that row cannot be
                    // swiped.
                    sendJsonErrorToServer(requestTag,requisitionList.toString(),e.toString());
                    e.printStackTrace();
                }
                return 0;
            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Backgrounds are painted only during a swipe, beneath the row, before super draws
                // the row moved by dX.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // A positive dX is a right swipe. A red area is drawn from the row's left edge
                    // to x = dX, with Reject All at the left, its baseline at mid-height.
                    if(dX > 0){
                        RectF background = new RectF((float) itemView.getLeft(),(float) itemView.getTop(),dX,(float) itemView.getBottom());
                        drawPaint.setColor(Color.parseColor("#D32F2F"));
                        drawPaint.setStyle(Paint.Style.FILL);
                        c.drawRect(background,drawPaint);
                        drawPaint.setColor(Color.WHITE);
                        drawPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        drawPaint.setTextAlign(Paint.Align.LEFT);
                        drawPaint.setTextSize(70.0f);
                        c.drawText("Reject All",(float) itemView.getLeft() + 20,itemView.getTop() + itemView.getHeight()/2,drawPaint);
                    } else {
                        // For a left swipe dX is negative, so the green area runs from right + dX
                        // to right. For example, with the right edge at 1080 and dX of -300, it
                        // spans 780 to 1080, with Approve All right-aligned 20 px in from the
                        // edge.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        drawPaint.setColor(Color.parseColor("#388E3C"));
                        drawPaint.setStyle(Paint.Style.FILL);
                        c.drawRect(background, drawPaint);
                        drawPaint.setColor(Color.WHITE);
                        drawPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        drawPaint.setTextAlign(Paint.Align.RIGHT);
                        drawPaint.setTextSize(70.0f);
                        c.drawText("Approve All",(float) itemView.getRight() -20,itemView.getTop() + itemView.getHeight()/2,drawPaint);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
    /**
     * Builds and shows the confirmation dialog for one swiped row. type, Approve or Reject,
     * becomes both the button label and part of the message. The row's sanction_status is read now
     * and later passed on to the detail request.
     */
    public void showAlertDialog(final String type, int position) throws JSONException {
        String sanctionStatus=requisitionActivity.items.get(position).getString("sanction_status");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View setView = LayoutInflater.from(this).inflate(R.layout.confirm_material_request_approval, null, false);
        final TextView okButton = setView.findViewById(R.id.okbutton);
        final TextView titleText = setView.findViewById(R.id.title);
        final TextView message_text = setView.findViewById(R.id.message);
        final TextView exitButton = setView.findViewById(R.id.exit);
        final EditText remarkText = setView.findViewById(R.id.remark);
        builder.setView(setView);
        okButton.setText(type);
        message_text.setText(getString(R.string.do_you_want_to) + type + getString(R.string.multiple_item) + getString(R.string.you_can) + type + getString(R.string.multiple_item_individually));
        alertDialog = builder.create();
        // The dialog can be dismissed with back or an outside tap. Only the exit button redraws
        // the swiped row.
        alertDialog.setCancelable(true);
        if (alertDialog != null && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A remark is required. With an empty field a toast asks for one and the dialog
                // stays open. Otherwise the detail request is sent and the dialog closed.
                if (!TextUtils.isEmpty(remarkText.getText().toString())) {
                    try {
                        // mat_req_id is read from the adapter's items at click time, using the
                        // position captured when the swipe happened.
                        getMaterialRequestItemDetails(requisitionActivity.items.get(position).getString("mat_req_id"),type,remarkText.getText().toString(),sanctionStatus);

                        alertDialog.cancel();
                    } catch (JSONException e) {
                        sendJsonErrorToServer(requestTag,requisitionList.toString(),e.toString());
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MyMaterialRequestList.this, getString(R.string.enter_remark_here), Toast.LENGTH_SHORT).show();
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the row at its own position so it slides back into the list before the
                // dialog closes.
                if(requisitionActivity!=null)
                requisitionActivity.notifyItemChanged(position);
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }
    /**
     * Loads the items of one material request and prepares them for the confirmation screen.
     * status is Approve or Reject from the dialog, remark is the text the user typed, and
     * sanctionStatus is sent back to the server unchanged.
     */
    public void getMaterialRequestItemDetails(String mat_req_id, final String status, final String remark, final String sanctionStatus){
        JSONArray jsonArray=new JSONArray();
        ArrayList<JSONObject> filterList=new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=" + "mat_req_pend_det";
        RequestQueue queue  = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener <String> () {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cancelProgressDialog();
                            JSONObject json = new JSONObject(response);
                            String res_code = json.getString("res_code");
                            String res_msg = json.getString("res_msg");
                            // On res_code 1 each returned item is marked with the remark, given
                            // sanction_qty and sanction_qty_changed equal to its requested
                            // quantity, and given a status code. For example, an item with
                            // mat_req_qty 10 under Approve gets sanction_qty 10 and status 1.
                            // Under Reject it gets status 2.
                            if (res_code.equals("1") ) {
                                JSONArray jsonArray=json.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    jsonObject.put("remark", remark);
                                    jsonObject.put("sanction_qty_changed", jsonObject.getString("mat_req_qty"));
                                    jsonObject.put("sanction_qty", jsonObject.getString("mat_req_qty"));
                                    if (status.equalsIgnoreCase("approve")){
                                        jsonObject.put("status", "1");
                                    }else if (status.equalsIgnoreCase("reject")){
                                        jsonObject.put("status", "2");
                                    }
                                    filterList.add(jsonObject);
                                }

                                // If data is empty, no screen opens. The list goes through
                                // ListHolder rather than the intent, and only the title, the first
                                // item's number and serial joined by a space, travels as an extra.
                                if (filterList.size()>0) {
                                    Intent intent=new Intent(MyMaterialRequestList.this,MaterialRequestConfirActivityNew.class);
                                    intent.putExtra("title",filterList.get(0).getString("mat_req_no") +" "+filterList.get(0).getString("mat_req_sno"));
                                    ListHolder.setData(filterList);
                                    startActivity(intent);
                                }

                            } else if (res_code.equals("0")) {
                                Toast.makeText(MyMaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(MyMaterialRequestList.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent localIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(localIntent);
                                Intent intent=new Intent(MyMaterialRequestList.this, EnterCpin.class);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            // On a parse error the row at pendingPosition is redrawn. The
                            // exception and raw response are shown in a toast and logged to
                            // Crashlytics and GeneralUtility.log.
                            if(requisitionActivity!=null)
                            requisitionActivity.notifyItemChanged(pendingPosition);
                            Crashlytics.logException(e);
                            GeneralUtility.log(e.toString());
                            Toast.makeText(MyMaterialRequestList.this, e.toString()+ " "+response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error redraws the row at pendingPosition, and
                        // GeneralUtility.showError reports the error.
                        if(requisitionActivity!=null)
                        requisitionActivity.notifyItemChanged(pendingPosition);
                        GeneralUtility.showError(error,MyMaterialRequestList.this);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                authToken=mySharedPrefs.getString("token","");
                params.put("token", authToken);
                params.put("user_id", userId==null?"":userId);
                params.put("mat_req_id", mat_req_id);
                params.put("site_id", siteId);
                params.put("sanction_status", sanctionStatus);
                return GeneralUtility.filterParams(params);
            }
        };
        // Uses the same tag and the same 30 second, one-retry policy as the list request, so
        // onStop cancels this request too.
        myReq.setTag(requestTag);
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        queue.add(myReq);
    }

    /**
     * Sticky delivery means an event posted before this screen registered arrives as soon as
     * onStart registers. It runs on the main thread because it ends in UI work.
     */
    @Subscribe(sticky =true,threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent event) {
        String level=event.getLevel();
        // Levels 1 to 3 map to lev1 to lev3, and any other level is ignored. getLevelName returns
        // the approver list through the callback, which passes it and the level number on to
        // showBottomList.
        switch (level) {
            case "1":
                getLevelName("lev1",event.getSite_id(),"Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> arrayList) {
                        showBottomList(arrayList ,level);
                    }
                });
                break;

            case "2":
                getLevelName("lev2",event.getSite_id(),"Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> arrayList) {
                        showBottomList(arrayList,level);
                    }
                });
                break;

            case "3":
                getLevelName("lev3",event.getSite_id(),"Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> arrayList) {
                        showBottomList(arrayList ,level);
                    }
                });
                break;

        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice. The check makes repeated onStart
        // calls safe, and onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    /**
     * Shows the approvers for one level, or a snackbar when the list is null or empty, telling the
     * user to set names for that level in the admin module.
     */
    private void showBottomList(final ArrayList<JSONObject> finalLevelNames, String level) {
        if (finalLevelNames != null && finalLevelNames.size() > 0) {
            // The sheet and its adapter are built once and reused. Later calls only swap the list,
            // for the adapter and the click listener, and update the title.
            bottomSheetItems = finalLevelNames;
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(MyMaterialRequestList.this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_view);
                title = bottomSheetDialog.findViewById(R.id.title);
                listView = bottomSheetDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter7 = new LevelNamesListviewAdapter(MyMaterialRequestList.this, finalLevelNames);
                listView.setAdapter(levelNamesAdapter7);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<JSONObject> finalLevelNames = bottomSheetItems;
                        try {
                            // Opens the dialer for an entry with a non-blank contact. A missing or
                            // blank contact shows an invalid-number snackbar instead.
                            if (finalLevelNames.get(position) != null && finalLevelNames.get(position).has("contact") &&
                                    !TextUtils.isEmpty(finalLevelNames.get(position).getString("contact").trim())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                try {
                                    intent.setData(Uri.parse("tel:" + finalLevelNames.get(position).getString("contact")));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(requestTag,finalLevelNames.toString(),e.toString());
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.invalid_mobile_number), Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            sendJsonErrorToServer(requestTag,finalLevelNames.toString(),e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the sheet's title closes the sheet. It is set once, together with the
                // rest of the sheet.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });
            } else {
                levelNamesAdapter7.updateList(finalLevelNames);
            }
            // The title is reset on every call, so a reused sheet always shows the level just
            // requested.
            title.setText(getString(R.string.approval_authorities_at_level) + level);
            bottomSheetDialog.show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set) + level, Snackbar.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens the detail screen for a tapped row. Any exception, including a missing key, means no
     * screen opens, and only a stack trace is printed.
     */
    @Override
    public void onMRClicked(JSONObject mr_details) {

        try {
            String  finaldate;
            // mat_req_date is split on a space. A value with no space leaves no index 1, which
            // throws, and the catch below swallows it.
            String strdate = mr_details.getString("mat_req_date").split(" ")[0];
            // When the time part is exactly 00:00:00, only the date part is passed on, after
            // conversion by DateReverse.reverseDateyyyytodd. Any other time keeps the full
            // original string.
            if(mr_details.getString("mat_req_date").split(" ")[1].equals("00:00:00")) {
                finaldate = DateReverse.reverseDateyyyytodd(strdate);
            }
            else{
                finaldate= mr_details.getString("mat_req_date");
            }
            Intent i=new Intent(this,MyMaterialRequestDetail.class);
            // The detail screen's sitename extra receives request_type. finaldate and date carry
            // the same value.
            i.putExtra("sitename",mr_details.getString("request_type"));
            String finaldateDetail;
            i.putExtra("finaldate",finaldate);
            // empname and sanction_status are added only when present. user_allow, mat_req_id,
            // mat_req_no and mat_req_sno are required, and a missing one throws.
            if (mr_details.has("employee_name"))
                i.putExtra("empname",mr_details.getString("employee_name"));
            finaldateDetail=finaldate;
            i.putExtra("date",finaldateDetail);
            i.putExtra("user_allow",mr_details.getString("user_allow"));
            i.putExtra("detailid",mr_details.getString("mat_req_id"));
            if (mr_details.has("sanction_status"))
                i.putExtra("sanction_status",mr_details.getString("sanction_status"));
            // The request number is shown as number and serial joined by a hyphen. For example,
            // number 17 with serial 3 becomes 17-3.
            i.putExtra("reqno",mr_details.getString("mat_req_no")+"-"+mr_details.getString("mat_req_sno"));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
