/*
 * Shows the visitor list for the stored mobile number and records a visitor's out time when the
 * user swipes their row. findViews reads the login values and the mobile number, attaches the
 * swipe handling in initSwipe, then loads the list with checkVisitorEntry. The swipe callback
 * looks rows up in records by adapter position, so records must stay in the same order as the
 * adapter. A swipe sends outTimeVisitorEntry, which on success finishes and restarts this activity
 * to reload the list, and otherwise redraws the rows so the swiped one returns.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterVisitorListDetail;
import com.melrarix.concorderp.interfaces.OutTimeUpdateCallback;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorListForDetail extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * mobile stays null when the named preferences file has no "mobile" entry, and that null is
     * still put into the list request.
     */
    private String main_url, mobile;
    private String user_id, token, visitor_id;
    /**
     * Set only for left swipes.
     */
    int swipedPosition;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    RecyclerviewAdapterVisitorListDetail adapter;
    /**
     * Indexed by adapter position in the swipe callbacks, so it must match the order the adapter
     * shows.
     */
    JSONArray records;
    HashMap<String, String> params;
    final String tag = VisitorListForDetail.class.getSimpleName();


    /**
     * One Paint is shared by every swipe frame; its colour is set again before each background is
     * drawn.
     */
    private Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_list_detail);
        findViews();
    }

    private void findViews() {

        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tells the user on opening that rows are swiped to update the out time.
        Snackbar.make(findViewById(android.R.id.content), R.string.slide_right_to_update_outtime, Snackbar.LENGTH_SHORT).show();
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeView);
        progressBar = findViewById(R.id.progress);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The mobile number comes from a separately named preferences file, unlike the login
        // values read above.
        SharedPreferences sharedPreferences = getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("mobile")) {
            mobile = sharedPreferences.getString("mobile", "");

        }

        // The helper is attached before data arrives; it asks for movement flags only once rows
        // exist.
        initSwipe();
        checkVisitorEntry();
    }

    /**
     * Same visitor_list request as the plain list screen, with the stored mobile number added as a
     * field.
     */
    private void checkVisitorEntry() {
        params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", token);
        params.put("list", "visitor");
        params.put("mobile", mobile);

        String url = main_url + "/app/api.php?s=visitor_list";
        showProgressDialog(getString(R.string.please_wait));

        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();
                try {
                    JSONObject jsonObjectResponse = new JSONObject(response);
                    System.out.println("response printaaa " + jsonObjectResponse);

                    String res_code = jsonObjectResponse.getString("res_code");
                    String res_msg = jsonObjectResponse.getString("res_msg");

                    if (res_code.equals("1")) {
                        // Code 1 replaces records and builds a new adapter over it.
                        records = jsonObjectResponse.getJSONArray("records");
                        setRecyclerView();

                    } else if (res_code.equals("0")) {
                        // Code 0 only shows the message; whatever list was already on screen
                        // stays.
                        Toast.makeText(VisitorListForDetail.this, res_msg, Toast.LENGTH_SHORT).show();

                    } else if (res_code.equals("3")) {
                        // Session ended: broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin.
                        Toast.makeText(VisitorListForDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcastIntent);
                        Intent intent = new Intent(VisitorListForDetail.this, EnterCpin.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    cancelProgressDialog();
                    // The raw reply is reported with the parse error.
                    sendJsonErrorToServer(tag, response, e.toString());
                    Toast.makeText(VisitorListForDetail.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry action reruns the list request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkVisitorEntry();
                    }
                });
                sendErrorReportToServer(tag, error.toString());
                cancelProgressDialog();
            }
        });

        request.setTag(tag);
        request.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    public void setRecyclerView() {
        // The adapter's out-time callback is given an empty body here; out times are only sent
        // from swipes.
        adapter = new RecyclerviewAdapterVisitorListDetail(VisitorListForDetail.this, records, new OutTimeUpdateCallback() {
            @Override
            public void changestatus(String visitor_id, String status, int i) {
            }
        });
        RecyclerView.LayoutManager manager = new LinearLayoutManager(VisitorListForDetail.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        checkVisitorEntry();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initSwipe() {
        // The directions given to the constructor are defaults only; getMovementFlags below
        // replaces them for each row.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be reordered; returning false refuses every move.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // A missing departure_date key or an out-of-range position ends in the catch,
                // which reports the error and locks the row by returning 0.
                try {

                    // Only visitors without a departure date can be swiped
                    if ("null".equalsIgnoreCase(records.getJSONObject(viewHolder.getAdapterPosition()).getString("departure_date")) || TextUtils.isEmpty(records.getJSONObject(viewHolder.getAdapterPosition()).getString("departure_date"))) {
                        // No drag directions; swiping up, down or left is enabled.
                        return makeMovementFlags(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT);
                    } else {
                        return 0;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    sendJsonErrorToServer(tag, records.toString(), e.toString());
                }

                return 0;
            }


            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction) {
                // The adapter position indexes records directly, which relies on the adapter
                // showing records in the same order.
                final int position = viewHolder.getAdapterPosition();

                if (direction == ItemTouchHelper.LEFT) {
                    swipedPosition = position;
                    try {
                        visitor_id = records.getJSONObject(position).getString("id");
                        System.out.println("Ids ... " + visitor_id);
                        outTimeVisitorEntry(visitor_id, "1");


                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendJsonErrorToServer(tag, records.toString(), e.toString());
                    }
                } else {
                    try {

                        visitor_id = records.getJSONObject(position).getString("id");
                        System.out.println("Ids ... " + visitor_id);
                        outTimeVisitorEntry(visitor_id, "1");


                    } catch (JSONException e) {
                        e.printStackTrace();

                        sendJsonErrorToServer(tag, records.toString(), e.toString());
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // While a row is being swiped, draws a coloured strip in the space it uncovers
                // before the row itself is moved.
                Bitmap icon;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // The row is cut into thirds for the icon: a 90 px tall row gives width 30, so
                    // the icon is a 30 px square 30 px in from the edge and 30 px from top and
                    // bottom.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // A positive dX means the row moves right, uncovering its left side.
                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.cross_icon);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);

                        // The label is drawn at the centre of the whole canvas, not of the row.
                        c.drawText("Reject", c.getWidth() / 2, c.getHeight() / 2, paint);


                    } else {
                        paint.setColor(Color.parseColor("#388E3C"));
                        // dX is negative when moving left, so the strip grows from the right edge:
                        // right 1080 and dX -120 give a strip from 960 to 1080.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.right_icon);
                        // The icon square sits one third of the row height in from the right edge.
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }
                }
                // The base class moves the row by dX; without this call the row would not follow
                // the finger.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        // Binds the swipe rules to this list.
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Posts visitor_id and status to the visitor_entry endpoint. After a swipe ItemTouchHelper
     * leaves the row off screen, so every non-success path calls notifyDataSetChanged to bring it
     * back; success reloads the whole screen instead.
     */
    private void outTimeVisitorEntry(final String visitor_id, final String status) {

        // Overwrites the shared params field that the list request also uses.
        params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", token);
        params.put("visitor_id", visitor_id);
        params.put("status", status);

        String url = main_url + "/app/api.php?s=visitor_entry";
        showProgressDialog(getString(R.string.please_wait));

        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                cancelProgressDialog();
                try {
                    JSONObject jsonObjectResponse = new JSONObject(response);
                    String res_code = jsonObjectResponse.getString("res_code");
                    String res_msg = jsonObjectResponse.getString("res_msg");

                    if (res_code.equals("1")) {
                        Toast.makeText(VisitorListForDetail.this, R.string.out_time_updated, Toast.LENGTH_SHORT).show();
                        // The activity finishes and a new copy starts, which reloads the list with
                        // the visitor's new out time.
                        finish();
                        Intent intent = new Intent(VisitorListForDetail.this, VisitorListForDetail.class);
                        startActivity(intent);
                    } else if (res_code.equals("0")) {
                        Toast.makeText(VisitorListForDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Redraws the rows so the swiped row slides back into place.
                        adapter.notifyDataSetChanged();

                    } else if (res_code.equals("3")) {
                        // Brings the swiped row back before leaving for the PIN screen.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(VisitorListForDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcastIntent);
                        Intent intent = new Intent(VisitorListForDetail.this, EnterCpin.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed also restores the swiped row.
                    adapter.notifyDataSetChanged();
                    sendJsonErrorToServer(tag, response, e.toString());
                    Toast.makeText(VisitorListForDetail.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry resends the same visitor id and status.
                        outTimeVisitorEntry(visitor_id, status);
                    }
                });
                cancelProgressDialog();
                // Restores the swiped row while the retry is offered.
                adapter.notifyDataSetChanged();
            }
        });

        request.setTag(tag);
        request.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
