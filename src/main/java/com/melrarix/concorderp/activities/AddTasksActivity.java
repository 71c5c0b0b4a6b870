/*
 * Shows a searchable three-column grid of task tiles and opens the screen that matches the tapped
 * task's name. On create it loads the task list from the local database, or, if that is empty,
 * posts a request to the server and stores the returned records before showing them. The field
 * appTaskLists holds the current full list. The database load, the server save and the search
 * filter all use it, and the filter narrows it by task name. A swipe-to-refresh wipes the stored
 * tasks so that the next load has to go back to the server. Tapping a tile raises that task's
 * stored priority before it navigates.
 */
package com.melrarix.concorderp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.koonat.easyfont.EditText;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterTaskList;
import com.melrarix.concorderp.barcode.BarcodeCaptureActivity;
import com.melrarix.concorderp.beans.AppTaskList;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the swipe refresh listener itself, so onRefresh below runs on every pull-down of the
 * swipe view set up in onCreate.
 */
public class AddTasksActivity extends CommonBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "AddTasksActivity";
    final Calendar calendar = Calendar.getInstance();
    ImageView closeButton;
    String activityData;
    /**
     * Base address for the task-list request; groupTasks appends the API path to it, so an empty
     * value gives a relative path with no host.
     */
    String mainUrl = "";
    String userId;
    EditText searchEditText;
    RecyclerView recyclerView;
    RecyclerviewAdapterTaskList adapter;
    private OfflineEntries  offlineEntries;
    /**
     * Full, unfiltered task list as last read from the database. The search filter, groupTasks and
     * saveTasksOffline all read or replace this same reference.
     */
    private List<AppTaskList> appTaskLists;
    private int task_list_size;
    private InputMethodManager imm;
    RelativeLayout searchLayout;
    private JSONArray tasks;
    SwipeRefreshLayout swipeRefreshLayout;
    String token;
    private Disposable disposable;
    /**
     * Starts as "0" but onCreate overwrites it from preferences, where a missing key yields ""
     * instead.
     */
    String clientId="0";
    String departmentName;
    SharedPreferences sharedPrefs;
    /**
     * Holds whichever chooser dialog was built most recently; the button listeners cancel through
     * this field rather than a local reference.
     */
    AlertDialog dialog;
    String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tasks);
        searchLayout = (RelativeLayout) findViewById(R.id.search_relativelayout);

        // These three values come from the named preferences file, while mainUrl, userId and token
        // below come from the base class's getSharedPreferences().
        sharedPrefs=getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        userType=sharedPrefs.getString("user_type","");
        clientId=sharedPrefs.getString("client_id","");
        departmentName=sharedPrefs.getString("department_name","");
        searchEditText = (EditText) findViewById(R.id.editText);
        offlineEntries = OfflineEntries.getAppDatabase(getApplicationContext());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        // The asset's text is sent as the "activity" parameter of the task-list request; it is
        // null if the asset cannot be read.
        activityData=readJSONFromAsset("adminhotask.json");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        // Registering here routes pull-down gestures to onRefresh, which clears the cache and
        // reloads.
        swipeRefreshLayout.setOnRefreshListener(this);

        // The debounce waits until 400 ms pass with no new keystroke before filtering, so typing
        // "pay" quickly filters once rather than three times; observeOn returns to the main thread
        // because the adapter is touched.
        disposable=RxTextView.textChanges(searchEditText).debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) {
                        // Guards against a callback arriving before any list has been loaded,
                        // since the subscription is made before appTaskLists is assigned.
                        if (appTaskLists != null) {
                            if (s.length() == 0) {
                                // Clearing the search box restores the complete list rather than
                                // filtering with an empty string.
                                adapter.updateList(appTaskLists);
                            } else {
                                List<AppTaskList> filteredList = new ArrayList<>();
                                for (int j = 0; j < appTaskLists.size(); j++) {

                                    final AppTaskList appTaskList = appTaskLists.get(j);

                                    // Case-insensitive substring match on the task name, so typing
                                    // "DIES" keeps "Issue Diesel". Matching tasks keep their
                                    // original order.
                                    if (appTaskList.getTask_name().toLowerCase().contains(s.toString().toLowerCase())) {
                                        filteredList.add(appTaskList);
                                    }
                                }
                                adapter.updateList(filteredList);
                            }
                        }
                    }
                });

        // Gives the list an empty starting value before any task is loaded; groupTasks then
        // replaces it through getOfflineTask.
        appTaskLists=new ArrayList<>();
        // Each tap is routed by the task's display name, compared ignoring case; a name that
        // matches none of the branches only has its priority bumped and opens nothing.
        adapter = new RecyclerviewAdapterTaskList(new RecyclerviewAdapterTaskList.ClickHandler() {
            @Override
            public void onClickPerformed(AppTaskList appTaskList) {
                // Each tap adds one to the task's priority and writes the updated row back before
                // navigating, so a task tapped three times from priority 0 is stored as 3.
                appTaskList.setPriority(appTaskList.getPriority()+1);
                OfflineEntries offlineEntries = OfflineEntries.getAppDatabase(getApplicationContext());
                offlineEntries.appTaskListDao().update(appTaskList);
                // Every branch starts the target screen and then applies the same slide animation
                // pair; only some branches add a "type" extra.
                if(appTaskList.getTask_name().equalsIgnoreCase("Payment requisition")){
                    Intent i = new Intent(AddTasksActivity.this, PaymentRequisitionEntry.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Material issue")){
                    Intent i = new Intent(AddTasksActivity.this, MaterialIssueActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Issue Diesel")){
                    Intent i = new Intent(AddTasksActivity.this, DieselIssueActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Hrm Dpr Entry")){
                    Intent i = new Intent(AddTasksActivity.this, HrmDprEntryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Sales Challan")){
                    Intent i = new Intent(AddTasksActivity.this, SaleChallanActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Muster Employee Entry")){
                    Intent i = new Intent(AddTasksActivity.this, MusterEmployeeEntry.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Search Employee")){
                    Intent i = new Intent(AddTasksActivity.this, EmployeeSearchActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("ERP Attachment")){
                    Intent i = new Intent(AddTasksActivity.this, ErpAttachmentListActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Generate Salary Slip")){
                    Intent i = new Intent(AddTasksActivity.this, GenerateSalarySlipActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Material Return")){
                    Intent i = new Intent(AddTasksActivity.this, OfflineGRNListActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("GRN Entry")){
                    Intent i = new Intent(AddTasksActivity.this, GrnActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Item Entry")){
                    Intent i = new Intent(AddTasksActivity.this, ItemMasterEntry.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Documents Entry")){
                    Intent i = new Intent(AddTasksActivity.this, BarcodeCaptureActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Muster Attendance")){
                    Intent i = new Intent(AddTasksActivity.this, MusterAttendanceActivity.class);
                    // The "type" extra tells the attendance screen which mode to open in; here it
                    // is "muster".
                    i.putExtra("type","muster");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }else if(appTaskList.getTask_name().equalsIgnoreCase("Issue Reporting")){
                    Intent i = new Intent(AddTasksActivity.this, MapActivityAddPath.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Self Attendance")){
                    Intent i = new Intent(AddTasksActivity.this, AttendanceActivity.class);
                    // The same AttendanceActivity is reused for supervisor attendance below, told
                    // apart only by this "type" value.
                    i.putExtra("type","self");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Expense Entry")){
                    Intent i = new Intent(AddTasksActivity.this, ExpenseEntry.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Expense Remimbursement")){
                    Intent i = new Intent(AddTasksActivity.this, ExpenseReimbursementList.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Supervisor Attendance")){
                    Intent i = new Intent(AddTasksActivity.this, AttendanceActivity.class);
                    // Same screen as Self Attendance, opened with "supervisor" as the type.
                    i.putExtra("type","supervisor");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("DPR Entry")){
                    // Only for this one client id does DPR Entry show a chooser first; every other
                    // id, including the "" default, goes straight to AddDprActivity.
                    if(clientId!=null && clientId.equalsIgnoreCase("36379")) {
                        showAlertDialog();
                    }
                    else{
                        Intent i = new Intent(AddTasksActivity.this, AddDprActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    }
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Electrical Survey")){
                   // Electrical Survey always goes through the three-button chooser rather than
                   // opening a screen directly.
                   showAlertDialog2();
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Material request")){
                    Intent i = new Intent(AddTasksActivity.this, MaterialRequestStepwiseEntry.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Employee Rating")){
                    Intent i = new Intent(AddTasksActivity.this, EmployeeRatingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Debit/Credit Note Entry")){
                    Intent i = new Intent(AddTasksActivity.this, DebitCreditOption.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Add Task")){
                    Intent i = new Intent(AddTasksActivity.this, TaskAddEntryActivity2.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Voucher Entry")){
                    Intent i = new Intent(AddTasksActivity.this, VoucherEntryOption.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Add Leave")){
                    Intent i = new Intent(AddTasksActivity.this, LeaveEnteryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Employee Branch Shift")){
                    Intent i = new Intent(AddTasksActivity.this, EmployeeTransferActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Upload offline data")){
                    Intent i = new Intent(AddTasksActivity.this, JobsheetListActivity.class);
                    // This branch also passes "self" as the type extra to the list screen.
                    i.putExtra("type","self");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Visitor Entry")){
                    Intent i = new Intent(AddTasksActivity.this, VisitorDashBoard.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Logbook Entry")){
                    Intent i = new Intent(AddTasksActivity.this, LogbookEntry.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Muster Monthly Attendance Report")){
                    Intent i = new Intent(AddTasksActivity.this, MonthlyMusterAttendanceReport.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Visited Me")){
                    Intent i = new Intent(AddTasksActivity.this, VisitedMe.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Monthly Attendance Report")){
                    Intent i = new Intent(AddTasksActivity.this, MonthlyAttendanceActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Job Sheet Entry")){
                    Intent i = new Intent(AddTasksActivity.this, JobSheetEntryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Job Card Entry")){
                    Intent i = new Intent(AddTasksActivity.this, JobCardEntryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("MR to Indent")){
                    Intent i = new Intent(AddTasksActivity.this, MaterialToIndent.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Indent to PO")){
                    Intent i = new Intent(AddTasksActivity.this, IndentToPoEntry.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                else if(appTaskList.getTask_name().equalsIgnoreCase("Employee Tracking")){
                    Intent i = new Intent(AddTasksActivity.this, EmployeeRatingActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        });
        // Three tiles per row; the adapter's current list fills the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(AddTasksActivity.this, 3);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        closeButton=(ImageView)findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses onBackPressed so the close icon finishes with the same reverse slide
                // animation as the hardware back button.
                onBackPressed();
            }
        });
        // Runs last, after the adapter is attached to the RecyclerView, because both of its paths
        // call adapter.updateList.
        groupTasks();

    }
    /**
     * Builds a two-choice dialog from the shared DPR layout. The OK button leads to electrical DPR
     * project selection and the exit button to the construction DPR entry, and the third button is
     * hidden.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddTasksActivity.this);
        View mView = LayoutInflater.from(AddTasksActivity.this).inflate(R.layout.layout_for_dpr_entry_alertdialog, null, false);
        builder.setView(mView);
        TextView okButton = mView.findViewById(R.id.okbutton);
        TextView exit = mView.findViewById(R.id.exit);
        TextView message=mView.findViewById(R.id.message);
        TextView billofquantity=mView.findViewById(R.id.billofquantity);
        // The window background is made transparent so that only the inflated layout's own shape
        // shows.
        dialog = builder.create();
        dialog.setCancelable(true);
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        // The text is set after show(); the views belong to the inflated layout, so the visible
        // dialog updates in place.
        message.setText("Select DPR");
        okButton.setText("Electrical DPR");
        exit.setText("Construction DPR");
        // GONE removes the bill-of-quantity button from the layout entirely, leaving only two
        // choices.
        billofquantity.setVisibility(View.GONE);
        // Each choice starts its screen and then cancels the dialog through the shared field.
        okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AddTasksActivity.this, ProjectSelectForElectricalDpr.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    dialog.cancel();
                }
            });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddTasksActivity.this, AddDprActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                dialog.cancel();
            }
        });
    }

    /**
     * Disposing the search subscription stops debounced callbacks from reaching the adapter once
     * the activity is destroyed. The null and isDisposed checks make repeated calls harmless.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(disposable!=null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Same layout as showAlertDialog but all three buttons are shown: survey entry and bill of
     * quantity both open the state-wise project list with different flags, and the survey list
     * button opens AddDprActivity.
     */
    public void showAlertDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddTasksActivity.this);
        View mView = LayoutInflater.from(AddTasksActivity.this).inflate(R.layout.layout_for_dpr_entry_alertdialog, null, false);
        builder.setView(mView);
        TextView okButton = mView.findViewById(R.id.okbutton);
        TextView exit = mView.findViewById(R.id.exit);
        TextView message=mView.findViewById(R.id.message);
        TextView billofquantity=mView.findViewById(R.id.billofquantity);
        dialog = builder.create();
        dialog.setCancelable(true);
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        message.setText("Select");
        okButton.setText("Electrical Survey Entry");
        exit.setText("Survey List");
        // Unlike the DPR chooser, this button stays visible and gets its own label.
        billofquantity.setText("Bill OF Quantity");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddTasksActivity.this, ProjectsListStateWise.class);
                // The "flag" extra makes the shared project list screen start a survey entry; the
                // bill-of-quantity button below passes "bill" instead.
                i.putExtra("flag","survey");
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                dialog.cancel();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddTasksActivity.this, AddDprActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                dialog.cancel();
            }
        });
        billofquantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AddTasksActivity.this, ProjectsListStateWise.class);
                // Same destination as the survey entry button, distinguished only by this flag
                // value.
                i.putExtra("flag","bill");
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                dialog.cancel();
            }
        });
    }
    /**
     * Decides between the local cache and the server. If the database holds no tasks it posts a
     * request and shows a progress dialog; otherwise it shows the list that getOfflineTask just
     * loaded.
     */
    private void groupTasks(){
        // getOfflineTask also reloads appTaskLists from the database, which the else branch relies
        // on.
        if(getOfflineTask()==0) {
            showProgressDialog("");
            // The request goes to the "app_dept_task_list" action of the api.php endpoint under
            // mainUrl.
            final String url = mainUrl + "/app/api.php?s=app_dept_task_list";
            HashMap<String, String> params = new HashMap<>();
            // A null user id is sent as an empty string rather than left out.
            params.put("user_id", userId == null ? "" : userId);
            params.put("activity",activityData);
            // The token is read again at request time, so a token saved since onCreate is used,
            // including on a retry from the error snackbar.
            token = getSharedPreferences().getString("token", "");
            params.put("token",token);
            ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    cancelProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Both keys are required; if either is missing, getString throws, the
                        // catch below logs it, and the list stays as it was.
                        final String responceCode=jsonObject.getString("res_code");
                        final String responseMsg=jsonObject.getString("res_msg");
                        // Codes other than "0", "1" and "3" fall through with no visible effect,
                        // and the progress dialog is already closed.
                        switch (responceCode){
                            // Code "0" only shows the server's message; the grid keeps whatever it
                            // showed before.
                            case "0":
                                Toast.makeText(AddTasksActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
                                break;
                            case "1":
                                // On code "1" the records are stored first, and the grid then
                                // shows the database's copy returned by saveTasksOffline.
                                JSONArray jsonArray = jsonObject.getJSONArray("records");

                                adapter.updateList(saveTasksOffline(jsonArray));
                                break;
                            // Code "3" shows the message, broadcasts ACTION_SESSION_EXPIRED to any
                            // registered receivers, and opens the PIN screen.
                            case "3": {
                                Toast.makeText(AddTasksActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
                                Intent sessionExpIntent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(sessionExpIntent);
                                Intent intent = new Intent(AddTasksActivity.this, EnterCpin.class);
                                startActivity(intent);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The snackbar's retry action calls groupTasks again, which checks the cache
                    // again before deciding to re-post the request.
                    showVolleyErrorSnackBar(error, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            groupTasks();
                        }
                    });
                    // The error text is reported under the "common" category before the progress
                    // dialog is dismissed.
                    sendErrorReportToServer("common", error.toString());
                    cancelProgressDialog();
                }
            });
            // Caching is turned off so each load reaches the server instead of returning an
            // earlier response.
            stringRequest.setShouldCache(false);
            stringRequest.setmParams(params);
            // Tagging with TAG lets requests from this screen be found and cancelled as a group in
            // the application's shared queue.
            stringRequest.setTag(TAG);
            MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
        }
        else{
            adapter.updateList(appTaskLists);
        }
    }

    /**
     * Turns the server's records into task rows, saves them, and returns the rows as re-read from
     * the database, so the adapter sees what was actually stored.
     */
    private List<AppTaskList> saveTasksOffline(JSONArray jsonArray){
        // Empties the in-memory list first so the records are not added on top of tasks that were
        // already loaded.
        appTaskLists.clear();
        for (int i=0; i<jsonArray.length(); i++){
            try {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                AppTaskList appTaskList = new AppTaskList();

                // Only the name and icon are copied from each record. A record missing either key
                // is skipped by the catch, so three records where the second lacks "icon" give two
                // rows.
                appTaskList.setTask_name(jsonObject.getString("task_name"));
                appTaskList.setIcon(jsonObject.getString("icon"));
                appTaskLists.add(appTaskList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole parsed batch is handed to the DAO in one insert call.
        offlineEntries.appTaskListDao().insertMulstipleItems(appTaskLists);
        // Reading back replaces the parsed objects with the stored rows, so fields the database
        // fills in are included.
        appTaskLists=offlineEntries.appTaskListDao().getTasks();
        return appTaskLists;
    }
    /**
     * Returns the number of stored tasks and, as a side effect, replaces appTaskLists with them;
     * zero makes groupTasks go to the server.
     */
    private Integer getOfflineTask(){
        appTaskLists = offlineEntries.appTaskListDao().getTasks();
        return appTaskLists.size();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The back navigation runs first, and then the enter and exit animations are swapped so
        // the slide runs the opposite way to the forward transitions.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    @Override
    public String readJSONFromAsset(String FILENAME) {
        String json = null;
        try {
            InputStream is = getAssets().open(FILENAME);
            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onRefresh() {
        // Until a later response with code "1" arrives, the database stays empty, so every later
        // groupTasks call also goes to the server.
        offlineEntries.appTaskListDao().deleteTasks();
        groupTasks();
        // The swipe spinner stops at once, without waiting for the request to finish; the progress
        // dialog from groupTasks shows the wait instead.
        swipeRefreshLayout.setRefreshing(false);
    }
}
