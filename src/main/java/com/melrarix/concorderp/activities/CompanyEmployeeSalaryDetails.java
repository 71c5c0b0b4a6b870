/*
 * Loads the salary rows of one department, month and year from the server and lists them with a
 * row count and a gross total. The user can approve or reject every row still in the list, with a
 * remark. onResume reads the selection from intent extras and calls getJsonData, whose response
 * fills employees and hands it to a new adapter. Swiping a row drops it from employees, and sum()
 * recomputes the total, while the search box only filters what the adapter shows. The accept and
 * reject buttons set approvalStatus and selectedIds, open the remark dialog, and a confirmed
 * remark sends them through approve_reject.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterCompanyEmployeeSalaryDetailsActivity;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener for the search box and filter icon, its own query and close
 * listener for the search box, and its own click listener for the search icon; the refresh
 * callback reloads the list.
 */
public class CompanyEmployeeSalaryDetails extends CommonBaseActivity implements View.OnClickListener, View.OnTouchListener,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Server root read from the "main_url" preference; both endpoints are appended to it.
     */
    String baseUrl = "";
    /**
     * The department, company, month and year ids come from intent extras in onResume and are sent
     * with the list request; token is read from preferences again each time a request builds its
     * parameters.
     */
    String userId, token, departmentId, monthId, yearId, departmentName, totalEmployees, grossSalary, dialogRemark, companyId;
    /**
     * Comma-joined sal_id values of the rows left in employees when accept or reject was tapped,
     * sent as sal_id by approve_reject.
     */
    String selectedIds;
    /**
     * Rows of the current list. getJsonData replaces it with an empty list before each request,
     * swipes shrink it, and approve_reject empties it again.
     */
    ArrayList<JSONObject> employees;
    /**
     * Cumulative gross after each loaded row: rows of 100 and 250 give 100.0 then 350.0.
     */
    ArrayList<Double> runningTotals;
    SharedPreferences sharedPrefs;
    RequestQueue requestQueue;
    TextView companyAccountName, totalText, amountText;
    SearchView searchView;
    MaterialRippleLayout acceptButton, rejectButton;
    RecyclerView recyclerView;
    ImageView filterIcon;
    /**
     * Parses the yyyy-MM-dd strings that getDaysBetweenDates receives.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    RecyclerviewAdapterCompanyEmployeeSalaryDetailsActivity adapter;
    private View view;
    private boolean add = false;
    private Paint paint = new Paint();
    public static int swiped_item;
    /**
     * "1" for accept, "0" for reject; sent as status with the approval request.
     */
    String approvalStatus = "";
    /**
     * getJsonData resets totalGross to zero before each load, so a reload does not add onto the
     * previous total.
     */
    double currentGross = 0.0, totalGross = 0.0;
    /**
     * Tags the list request so onStop can cancel it, and labels errors passed to
     * sendJsonErrorToServer.
     */
    String logTag = getClass().getSimpleName();
    /**
     * Kept in a field so onDestroy can unregister the same receiver that onCreate registered.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_employee_salary_details);

        // The list request broadcasts this action on res_code "3", so when the session ends this
        // screen closes itself, along with any other screen listening for the action.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);

        // Swipe hint; setDuration(2000) replaces the indefinite length, so the hint disappears
        // after two seconds.
        Snackbar sbr = Snackbar.make((RelativeLayout) findViewById(R.id.relative_layout), R.string.swipe_from_right_to_left, Snackbar.LENGTH_INDEFINITE);
        sbr.setDuration(2000);
        TextView textView = (TextView) sbr.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Avenir Roman.otf"));
        sbr.show();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Read again in onResume before the request is built.
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        findViewById(R.id.backicon).setOnClickListener(v -> onBackPressed());
        filterIcon = findViewById(R.id.filter);
        totalText = findViewById(R.id.totaltxt);
        amountText = findViewById(R.id.amount);
        companyAccountName = findViewById(R.id.company_account_name);
        rejectButton = findViewById(R.id.rejectButton);
        acceptButton = findViewById(R.id.acceptButton);
        // onTouch opens AmountDebitCredit when the filter icon is released.
        filterIcon.setOnTouchListener(this);
        // Rejecting applies to every row still in employees, not only to rows matching the current
        // search. With no rows nothing happens; a row without sal_id is reported and left out, and
        // the other ids are still collected.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalStatus = "0";
                ArrayList<String> ids = new ArrayList<>();
                if (employees.size() != 0) {
                    for (int i = 0; i < employees.size(); i++) {
                        try {
                            ids.add(employees.get(i).getString("sal_id"));
                        } catch (JSONException e) {
                            sendJsonErrorToServer(logTag,employees.toString(),e.toString());
                            e.printStackTrace();
                        }
                    }

                    // For ids 11 and 12 this gives "11,12".
                    selectedIds = TextUtils.join(",", ids);
                    setAlertDialog(getString(R.string.enter_rejection_remark));
                }
            }
        });
        // Same collection as rejecting, with status "1" and the approval prompt.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalStatus = "1";
                ArrayList<String> ids = new ArrayList<>();
                if (employees.size() != 0) {
                    for (int i = 0; i < employees.size(); i++) {
                        try {
                            ids.add(employees.get(i).getString("sal_id"));
                        } catch (JSONException e) {
                            sendJsonErrorToServer(logTag,employees.toString(),e.toString());
                            e.printStackTrace();
                        }
                    }

                    selectedIds = TextUtils.join(",", ids);
                    setAlertDialog(getString(R.string.enter_approval_remark));
                }
            }
        });
        searchView = (SearchView) findViewById(R.id.searchbox);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchEditText.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        // Lets the expanded search box take the whole width the layout allows.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Search icon clicks go to onClick, which does nothing; onTouch handles expanding.
        searchView.setOnSearchClickListener(this);
        searchView.setOnTouchListener(this);
        TextView title = findViewById(R.id.title);
        // The "date" extra arrives as yyyy-MM-dd and is shown as dd MMM yyyy.
        title.setText(GeneralUtility.convertDateFormat("yyyy-MM-dd", getIntent().getStringExtra("date"), "dd MMM yyyy"));
        initSwipe();
    }

    /**
     * Runs on first start and on every return to this screen, so the list is reloaded and any
     * earlier swipes are undone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null) {
            departmentName = getIntent().getStringExtra("department_name");
            companyAccountName.setText(departmentName);
            // The department id is sent to the server as siteid.
            departmentId = getIntent().getStringExtra("employee_department_id");
            companyId = getIntent().getStringExtra("company_id");
            monthId = getIntent().getStringExtra("sal_monthid");
            yearId = getIntent().getStringExtra("sal_yearid");
            totalEmployees = getIntent().getStringExtra("tot_emp");
            grossSalary = getIntent().getStringExtra("gross_salary");
        }
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        baseUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        // getJsonData needs monthId, yearId, companyId and departmentId set before its parameters
        // are built, which is why it runs after the extras are read.
        getJsonData();
    }

    private void initSwipe() {
        // No drag flags and an onMove that returns false mean rows can only be swiped, in either
        // direction.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // Both directions were enabled above, so every completed swipe passes this check
                // and removes the row.
                if (direction == ItemTouchHelper.RIGHT | direction == ItemTouchHelper.LEFT) {
                    // After a search the adapter shows a filtered list, so the row is also removed
                    // from employees; the count and sum() below are recomputed from employees.
                    employees.remove(adapter.removeItem(position));
                    Toast.makeText(CompanyEmployeeSalaryDetails.this, "Unchecked", Toast.LENGTH_SHORT).show();
                    // With 5 rows, one swipe shows "(4)".
                    totalText.setText(getString(R.string.total_salary) + " (" + employees.size() + ")");
                    sum();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    // Only a leftward swipe gets a red strip; a rightward swipe removes the row
                    // with no background drawn.
                    if (dX < 0) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        // The strip spans from the row's right edge back by the swipe distance: a
                        // right edge of 1080 and a dX of -200 fill 880 to 1080.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                    }
                }
                // Moves the row itself after the strip is painted beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);

        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    private void removeView() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Posts the selection to hrm_employee_salary_list and rebuilds the list from scratch. The
     * fields are cleared before sending, so employees stays empty until the response arrives.
     */
    public void getJsonData() {
        showProgressDialog(getString(R.string.wait_loading_data));
        String url = baseUrl + "/app/api.php?s=hrm_employee_salary_list";
        employees = new ArrayList<>();
        runningTotals = new ArrayList<>();
        totalGross = 0.0;
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String res_code = object.getString("res_code");
                    String res_msg = object.getString("res_msg");
                    // "1" loads rows, "0" shows the server message and "3" ends the session; any
                    // other code leaves the screen unchanged, with the progress dialog closed.
                    if (res_code.equals("1")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // gross_salary arrives as a string; rows of 100 and 250 leave
                            // totalGross at 350.0, and the amount text shows "350.0".
                            currentGross = Double.parseDouble(jsonObject.getString("gross_salary"));
                            totalGross = totalGross + currentGross;
                            runningTotals.add(totalGross);
                            employees.add(jsonObject);
                        }
                        amountText.setText(String.valueOf(totalGross));
                        totalText.setText(getString(R.string.total_salary) + " (" + employees.size() + ")");
                        // A new adapter is built around employees on every successful load.
                        setRecyclerLayout();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(CompanyEmployeeSalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(CompanyEmployeeSalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Sent before EnterCpin starts; this activity's own receiver also gets it
                        // and finishes the screen.
                        Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(broadcastIntent);
                        Intent intent = new Intent(getApplicationContext(), EnterCpin.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    sendJsonErrorToServer(logTag,response,e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                // The snackbar's action repeats the whole load.
                showVolleyErrorSnackBar(volleyError, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonData();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A null userId is sent as an empty string; the other ids are put in as they are.
                params.put("user_id", userId == null ? "" : userId);
                params.put("monthid", monthId);
                params.put("yearid", yearId);
                params.put("companyid", companyId);
                params.put("siteid", departmentId);
                // Read when the request body is built, not when getJsonData runs.
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        request.setTag(logTag);
        // 30 second timeout with one retry; Volley's default multiplier of 1 doubles the timeout,
        // so the retry waits up to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(logTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Recomputes the total from the rows left rather than subtracting the swiped row: after the
     * 100 row is swiped from rows of 100 and 250, the amount shows 250.0. A row whose gross_salary
     * is missing is reported and skipped.
     */
    public void sum() {
        double sum = 0.0;
        for (int i = 0; i < employees.size(); i++) {
            try {
                currentGross = Double.parseDouble(employees.get(i).getString("gross_salary"));
                sum += currentGross;
            } catch (JSONException e) {
                sendJsonErrorToServer(logTag,employees.toString(),e.toString());
                e.printStackTrace();
            }
        }
        amountText.setText(String.valueOf(sum));
    }

    /**
     * Returns the whole days from "from" to "to", truncated toward zero, so 36 hours gives 1 and
     * an earlier "to" gives a negative count. A string that fails to parse leaves its Date null,
     * and the subtraction then throws NullPointerException.
     */
    public long getDaysBetweenDates(String from, String to) {
        Date newDateFormat = null;
        Date oldDateFormat = null;
        try {
            newDateFormat = isoDateFormat.parse(from);
            oldDateFormat = isoDateFormat.parse(to);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = oldDateFormat.getTime() - newDateFormat.getTime();
        return TimeUnit.MILLISECONDS.toDays(difference);
    }

    private void setRecyclerLayout() {
        // Replaces any previous adapter and sets a vertical list layout.
        adapter = new RecyclerviewAdapterCompanyEmployeeSalaryDetailsActivity(this, employees);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Receives search icon clicks only; nothing is done here because onTouch already expands the
     * box.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event on both views, so their own touch handling never
        // runs; that is why the search box is expanded here by hand on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.searchbox) {
                searchView.onActionViewExpanded();
            }
            // Opens AmountDebitCredit without passing any extras.
            if (v.getId() == R.id.filter) {
                Intent intent = new Intent(CompanyEmployeeSalaryDetails.this, AmountDebitCredit.class);
                startActivity(intent);
            }
        }
        return true;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<JSONObject> newData = new ArrayList<>();
        if (employees != null) {
            for (JSONObject object : employees) {
                try {
                    if (object.getString("employee_name").toLowerCase().contains(newText.toLowerCase())) {
                        newData.add(object);
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(logTag,employees.toString(),e.toString());
                    e.printStackTrace();
                }
            }
            if (adapter != null) {
                adapter.updateList(newData);
            }
            return true;
        }
        for (JSONObject object : employees) {
            try {
                if (object.getString("employee_name").toLowerCase().contains(newText.toLowerCase())) {
                    newData.add(object);
                }
            } catch (JSONException e) {
                sendJsonErrorToServer(logTag,object.toString(),e.toString());
                e.printStackTrace();
            }
        }
        if (adapter != null) {
            adapter.updateList(newData);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole list.
        getJsonData();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userid", userId);
        outState.putString("token", token);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved values into the application object when the activity is recreated.
        MyApplicationClass applicationClass = (MyApplicationClass) getApplication();
        applicationClass.setToken(savedInstanceState.getString("token"));
        applicationClass.setUser_id(savedInstanceState.getString("userid"));
    }

    /**
     * The confirm button only submits a non-empty remark. The cancel icon closes the dialog
     * without submitting.
     */
    public String setAlertDialog(String dialogTitle) {
        // The dialog is cancelable, so back or an outside tap also closes it without submitting.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_for_create_album_poppu, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(dialogTitle);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // A transparent window lets the inflated layout's own background show; these window
        // settings are made after create() and before show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.show();
        final EditText remarkInput = (EditText) view.findViewById(R.id.ablum_name);
        final ImageView cancelIcon = (ImageView) view.findViewById(R.id.cancel);
        TextView create = (TextView) view.findViewById(R.id.create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = String.valueOf(remarkInput.getText().toString());
                // TextUtils.isEmpty only rejects an empty string, so a remark made only of spaces
                // is still submitted.
                if (!TextUtils.isEmpty(remark)) {
                    approve_reject(remark);
                    // The dialog closes only after a submit; an empty remark keeps it open and
                    // shows a message.
                    dialog.cancel();
                } else {
                    Toast.makeText(CompanyEmployeeSalaryDetails.this, R.string.remark_cant_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dialogRemark;
    }

    /**
     * Posts selectedIds, approvalStatus and the remark to hrm_employee_salary_appr. employees is
     * emptied first, so the accept and reject buttons do nothing until onResume reloads the list.
     */
    public void approve_reject(String remark) {
        GeneralUtility.log("Join " + userId + " " + selectedIds + " " + approvalStatus);
        String url = baseUrl + "/app/api.php?s=hrm_employee_salary_appr";
        employees = new ArrayList<>();
        showProgressDialog(getString(R.string.wait_loading_data));
        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String res_code = object.getString("res_code");
                    String res_msg = object.getString("res_msg");
                    // On success the dashboard opens over this screen, which is not finished;
                    // returning to it reloads the list.
                    if (res_code.equals("1")) {
                        Toast.makeText(CompanyEmployeeSalaryDetails.this, "Record updated successfully", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CompanyEmployeeSalaryDetails.this, NewDashboardActivity.class);
                        startActivity(intent);
                    } else if (res_code.equals("0")) {
                        Toast.makeText(CompanyEmployeeSalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(CompanyEmployeeSalaryDetails.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), EnterCpin.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(logTag,response,e.toString());
                    cancelProgressDialog();
                    // The toast shows the exception together with the raw server reply.
                    Toast.makeText(CompanyEmployeeSalaryDetails.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                GeneralUtility.showError(volleyError, CompanyEmployeeSalaryDetails.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId == null ? "" : userId);
                params.put("sal_id", selectedIds);
                params.put("status", approvalStatus);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("remark", remark);
                return GeneralUtility.filterParams(params);
            }
        };
        // Same 30 second timeout and single retry as the list request, but this request has no
        // tag, so onStop's cancelAll(logTag) leaves it running.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }
}
