/*
 * Shows the line items of one vendor purchase order, which arrive as a JSON string extra, and lets
 * the user enter received and rejected quantities and units per row before moving on to
 * AddGrnActivity. Parsing seeds every item with zero quantities and its own unit, then stores it
 * in the public static arrayList, so code outside this activity can reach the edited objects. A
 * search rebuilds shownList from arrayList by item name and hands it to the adapter, and the
 * adapter's callbacks write edits into shownList by row position. A filtered list holds the same
 * JSONObject instances as arrayList, so edits made while searching also land in arrayList. Two
 * broadcast receivers close the screen when the session expires or a GRN is saved.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterVendorPoDetails;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filter icon and the search box share one touch listener, the search box feeds the query
 * listener, and the swipe layout feeds the refresh listener.
 */
public class VendorPoDetails  extends CommonBaseActivity implements View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "VendorPoDetails";
    RecyclerView recyclerView;
    RecyclerViewAdapterVendorPoDetails adapter;
    MaterialRippleLayout continueButton;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView filterIcon;
    String vendorId;
    SearchView searchView;
    TextView siteNameView, nameView, poNumView, itemsDueView;
    JSONArray filters;
    String mainUrl = "";
    String userId;
    /**
     * Replaced with a new list on every onCreate; it always holds every parsed item, whatever the
     * search shows.
     */
    public static ArrayList<JSONObject>arrayList;
    public static ArrayList<JSONObject> count_arrayList;
    // The rows the adapter shows: arrayList, or the search's matches.
    ArrayList<JSONObject> shownList;
    JSONArray details;
    String token;
    private Paint p = new Paint();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Stays "none" until DynamicFilterPage returns a result with request code 1.
     */
    String filterValue = "none";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cendor_podetails);
        // Each receiver only finishes this activity, so either broadcast takes the user off this
        // screen.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter("ACTION_GRN_SAVED");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                finish();
            }
        }, intentFilter1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continuebutton);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        nameView = (TextView) findViewById(R.id.name);
        siteNameView = (TextView) findViewById(R.id.site_name);
        poNumView = (TextView) findViewById(R.id.po_num);
        itemsDueView = (TextView) findViewById(R.id.items_due);
        filterIcon = (ImageView) findViewById(R.id.filter);
        filterIcon.setOnTouchListener(this);
        // Only the displayed name and the vendor id go into the intent; the edited quantities stay
        // in the objects held by arrayList.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(VendorPoDetails.this, AddGrnActivity.class);
                i.putExtra("sitename", nameView.getText().toString());
                i.putExtra("vendor_id",vendorId);
                startActivity(i);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        swipeRefreshLayout.setOnRefreshListener(this);
        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
       searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Integer.MAX_VALUE lifts SearchView's default width cap, so the box can stretch across
        // its parent.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnTouchListener(this);
        try {
            details = new JSONArray(getIntent().getStringExtra("detail"));
        } catch (JSONException e) {
            // details is still null here, so report the raw extra
            sendJsonErrorToServer(TAG,getIntent().getStringExtra("detail"),e.toString());
            e.printStackTrace();
        }
        // A missing party_id extra falls back to 0, giving vendorId "0".
        vendorId = getIntent().getIntExtra("party_id", 0)+"";
        itemsDueView.setText(getIntent().getStringExtra("items"));
       poNumView.setText(getIntent().getStringExtra("po_num"));

        siteNameView.setText(getIntent().getStringExtra("name"));
        nameView.setText(getIntent().getStringExtra("name"));
        // If parsing failed, details is null, the loop is skipped and the screen shows no rows.
        arrayList = new ArrayList<>();
        GeneralUtility.log("data" + details);
        if (details != null) { //if data was parsed
            for (int i = 0; i < details.length(); i++) {//running loop for total number of records
                try {
                    //get object on each index of array
                    JSONObject object = details.getJSONObject(i);
                    //setting default received/rejected values and units, then adding to the list
                    object.put("rec_qty", "0");
                    object.put("rec_wt", "0");
                    object.put("rej_qty", "0");

                    // getString throws if munit_id or munit_name is missing; the catch then skips
                    // the item, which already holds the three zero quantities but is never added
                    // to the list.
                    object.put("rec_qty_unitid",object.getString("munit_id") );
                    object.put("rec_wt_unitid", object.getString("munit_id"));
                    object.put("rej_qty_unitid", object.getString("munit_id"));
                    object.put("rec_qty_unitname", object.getString("munit_name"));
                    object.put("rec_wt_unitname", object.getString("munit_name"));
                    object.put("rej_qty_unitname", object.getString("munit_name"));
                    arrayList.add(object);
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }

        }
        // The rows' counters write the received and rejected quantities and units into the items
        // that GrnConfirmActivity sends.
        adapter = new RecyclerViewAdapterVendorPoDetails(this, new RecyclerViewAdapterVendorPoDetails.VendorPoDetailsEventListener() {
            @Override
            public void onRemarkSelected(int position) {
            }

            @Override
            public void onReceivedQtyChanged(int from, double qty, CounterView view) {
                put(from, "rec_qty", String.valueOf(qty));
            }

            @Override
            public void onRejectQuantityChanged(int from, double qty, CounterView view) {
                put(from, "rej_qty", String.valueOf(qty));
            }

            @Override
            public void onReceivedQtyUnitChanged(int from, String unitName, String unitId) {
                put(from, "rec_qty_unitid", unitId);
                put(from, "rec_qty_unitname", unitName);
            }

            @Override
            public void onRejectQtyUnitChanged(int from, String unitName, String unitId) {
                put(from, "rej_qty_unitid", unitId);
                put(from, "rej_qty_unitname", unitName);
            }

            // Positions index shownList, not arrayList. With items [bolt, nut, washer] and the
            // query "nu", shownList is [nut], so position 0 updates the nut object, which is also
            // arrayList element 1. The bounds check drops a callback whose position lies outside
            // the current list.
            private void put(int from, String key, String value) {
                try {
                    if (from >= 0 && from < shownList.size()) shownList.get(from).put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // shownList must be set before the first callback arrives, since put reads it.
        shownList = arrayList;
        adapter.updateList(arrayList);
        token=getSharedPreferences().getString("token","");
        mainUrl=getSharedPreferences().getString("main_url","");
        userId=getSharedPreferences().getString("user_id","");

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter is attached again with a new LinearLayoutManager
        // each time.
        setRecyclerLayout();
    }
    private void setRecyclerLayout() {
        recyclerView.setAdapter(adapter);
//this code is required to scroll the recyclerview vertically
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
    }
    private void initSwipe() {
        // A swipe in either direction removes the row through the adapter; onMove returning false,
        // together with zero drag directions, rules out reordering.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.RIGHT ||direction == ItemTouchHelper.LEFT) {
                   adapter.removeItem(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {

                Bitmap icon;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // The icon box is a square one third of the row height, set one third in from
                    // the right edge. For a 90px row it spans x right-60..right-30 and y
                    // top+30..top+60.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // The red background and icon are drawn only for left swipes (dX < 0). The
                    // rectangle runs from the right edge back by the swipe distance: with right =
                    // 1000 and dX = -200 it spans x 800 to 1000. Right swipes get only the default
                    // drawing from super.
                    if(dX<0) {
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        setTitle("Rejected");
                        // The bitmap is decoded again on every frame drawn during a left swipe.
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN triggers anything. Returning true consumes every touch on both views,
        // so the search view's own touch handling doesn't run, and it is expanded here by hand.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // No filter list reaches this screen, so filters stays null.
            if (view.getId() == R.id.filter && filters != null) {
                Intent intent = new Intent(this, DynamicFilterPage.class);
                intent.putExtra("filter_control", filters.toString());
                startActivityForResult(intent, 1);
            }
            if (view.getId() == R.id.searchbox)
                searchView.onActionViewExpanded();

        }
        return true;
    }

    @Override
    public void onRefresh() {
        // There is nothing to reload, so the refresh spinner is hidden straight away.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call for the filter page.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            filterValue = data.getStringExtra("filter");
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit to SearchView's default handling; the filtering itself
        // happens on every keystroke in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Case-insensitive substring match on item_name: an empty query matches every item, so a
        // full copy of arrayList comes back. An item without item_name is reported and left out of
        // the results.
        ArrayList<JSONObject>listS = new ArrayList<>();
        for (JSONObject j:arrayList){
            try {
                if(j.getString("item_name").toLowerCase().contains(s.toLowerCase()))
                {  listS.add(j);}
            } catch (JSONException e) {
                sendJsonErrorToServer(TAG,j.toString(),e.toString());
                e.printStackTrace();
            }

        }
        shownList = listS;
        if(adapter!=null)
        adapter.updateList(listS);
        return true;
    }
}
