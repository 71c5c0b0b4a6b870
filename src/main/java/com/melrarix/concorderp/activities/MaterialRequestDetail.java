/*
 * Shows one material request passed in through intent extras, loads its item rows from the server,
 * lets the user mark each row approved, rejected or pending with a quantity and remark, and
 * submits those choices. getJsonData fills indentItems, a list of JSONObject rows that the adapter
 * displays and that the adapter callbacks (onApprovalStatusChanged, onEnteredRemark,
 * onSanctionQtyChanged) edit in place. Approval runs in order: acceptData opens an employee
 * picker, onActivityResult reads the picked employees and calls showConfirmationDialog, and that
 * sheet's done button starts ConfirmAsyncTask to post the marked rows. Both requests are tagged
 * with the class name so onStop can cancel them, and the pending flags let onRestart reload the
 * details. A sticky EventBus event opens a list of approvers for a level.
 */
package com.melrarix.concorderp.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.LevelNamesListviewAdapter;
import com.melrarix.concorderp.adapters.MRConfirmListviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMaterialRequestDetail;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.custom_views.BottomSheetListView;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.enums.ListHolder;
import com.melrarix.concorderp.events.paymentrequisition.ShowLevelNamesEvent;
import com.melrarix.concorderp.interfaces.LevelNameCallback;
import com.melrarix.concorderp.utility_classes.CustomLinearLayoutManagerForScrollFix;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the row adapter's EventListener, so the adapter reports status buttons, remarks,
 * quantity changes and attachment taps back here by row position, and these methods write them
 * into the matching JSONObject in indentItems.
 */
public class MaterialRequestDetail extends CommonBaseActivity implements View.OnTouchListener, RecyclerviewAdapterMaterialRequestDetail.EventListener {

    public static String action = "ACTION_INDENT_DETAILS";
    String empName, reqAmount, date, approvedAmount, paidAmount, siteName;

    private RecyclerviewAdapterMaterialRequestDetail indentDetailActivityAdapter;

    private BottomSheetDialog bottomSheetDialog, levelNamesDialog;

    MRConfirmListviewAdapter confirmAdapter;
    private boolean hasLevelOne;
    private boolean hasLevelTwo;
    private boolean hasLevelThree;
    private BottomSheetListView listView;
    private LinearLayoutManager layoutManager;
    private TextView cancel;
    private TextView done;
    private String employee_names;
    private String employee_ids;
    private TagView emp_tag_view;
    LevelNamesListviewAdapter levelNamesAdapter4;

    /**
     * One JSONObject per item row; getJsonData replaces it with a new list on every load, and the
     * adapter callbacks and ConfirmAsyncTask add keys to its objects in place.
     */
    ArrayList<JSONObject> indentItems;

    /**
     * Static, so it belongs to the class rather than to this screen; getJsonData resets it to an
     * empty array at the start of every load.
     */
    public static JSONArray jsonArray;
    /**
     * Static copy of the finaldate extra, overwritten by each onCreate that receives an intent.
     */
    public static String finalDate;


    TextView siteNameText, empNameText, reqAmountText, dateText, approvedAmountText, paidAmountText, payModeText, priorityText;
    String user_id, patRequestId;

    ProgressBar progressBar;

    TextView pendingText, approvedText, rejectedText, toolbarTitle, pendingTab, approvedTab, rejectedTab, onHoldText;
    private TextView title, levelNamesTitle;

    RecyclerView indentRecyclerView;
    String mainUrl;
    String reqNo;

    MaterialRippleLayout acceptButton;

    MaterialRippleLayout rejectButton;

    View documentsView;

    View listViewContainer;

    LinearLayout buttonsLayout;

    String lastSiteId;

    String payMode;
    String priority;
    /**
     * Request code that pairs the employee picker started in acceptData with its result in
     * onActivityResult.
     */
    private final int SELECT_EMPLOYEE = 600;
    String detailId;
    String sanctionStatus;

    String userAllow;
    String token;
    /**
     * Used as the Volley request tag, so the cancelAll in onStop removes both the detail request
     * and the approval request, and as the source name passed to the error reports.
     */
    String className = getClass().getSimpleName();
    /**
     * Each flag is set when its request is queued and cleared in both its success and error
     * callbacks; a request cancelled in onStop calls neither, so the flag stays true and onRestart
     * can see that the details load was interrupted.
     */
    private boolean detailsPending = false, approvalPending = false;
    BroadcastReceiver broadcastReceiver;


    /**
     * Reads the extras, finds the views and wires the buttons, then starts the detail load last,
     * because the load's callback touches documentsView and the adapter, which must exist by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_request_detail);
        // Later code calls methods on siteName, sanctionStatus and userAllow directly, so the
        // caller must supply the sitename, sanction_status and user_allow extras.
        if (getIntent() != null) {
            siteName = getIntent().getStringExtra("sitename");
            empName = getIntent().getStringExtra("empname");
            reqAmount = getIntent().getStringExtra("reqamt");
            date = getIntent().getStringExtra("date");
            approvedAmount = getIntent().getStringExtra("apprAmount");
            paidAmount = getIntent().getStringExtra("paidamt");
            payMode = getIntent().getStringExtra("paymode");
            priority = getIntent().getStringExtra("priority");
            reqNo = getIntent().getStringExtra("reqno");
            patRequestId = getIntent().getStringExtra("patReqId");
            sanctionStatus = getIntent().getStringExtra("sanction_status");
            userAllow = getIntent().getStringExtra("user_allow");
            detailId = getIntent().getStringExtra("detailid");
            finalDate = getIntent().getStringExtra("finaldate");

           // A session-expired broadcast from any sender, including this class's own response
           // handlers, closes this screen. The receiver is registered only inside this branch,
           // which is why onDestroy checks it for null before unregistering.
           IntentFilter sessionFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
            registerReceiver(broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                   finish();
                }
            }, sessionFilter);
        }

        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);

        documentsView = findViewById(R.id.documents);

        siteNameText = (TextView) findViewById(R.id.siteName);
        empNameText = (TextView) findViewById(R.id.empName);
        reqAmountText = (TextView) findViewById(R.id.reqAmount);
        dateText = (TextView) findViewById(R.id.date);
        approvedAmountText = (TextView) findViewById(R.id.approvedamount);
        paidAmountText = (TextView) findViewById(R.id.paidamount);
        payModeText = (TextView) findViewById(R.id.paymode);
        priorityText = (TextView) findViewById(R.id.priority);
        pendingText = (TextView) findViewById(R.id.pendingtext);
        approvedText = (TextView) findViewById(R.id.approvedtext);
        rejectedText = (TextView) findViewById(R.id.rejectedtext);
        toolbarTitle = (TextView) findViewById(R.id.toolbarText);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        indentRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_indent);
        onHoldText = (TextView) findViewById(R.id.onholdtext);



        pendingTab = (TextView) findViewById(R.id.pending);
        approvedTab = (TextView) findViewById(R.id.approved);
        rejectedTab = (TextView) findViewById(R.id.rejected);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        acceptButton = (MaterialRippleLayout) findViewById(R.id.acceptButton);
        rejectButton = (MaterialRippleLayout) findViewById(R.id.rejectButton);
        // The accept button starts the approval flow in acceptData, which first checks that at
        // least one row was marked.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                acceptData();
            }
        });
        // The reject button records nothing on the server; it only leaves the screen, the same as
        // the back icon.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Html.fromHtml renders the label in grey and the employee name in a darker colour within
        // one TextView.
        String requestByHtml = "<font color=#888888>" + getString(R.string.request_by) + ": </font> <font color=#444444>" + empName + "</font>";
        empNameText.setText(Html.fromHtml(requestByHtml));

        // Inflated with no parent and not attached; it is only kept in listViewContainer.
        listViewContainer = LayoutInflater.from(this).inflate(R.layout.listviewdemo, null, false);

       // The literal text "null" from the caller is treated as no request type, so only the label
       // is shown with an empty value.
       if(siteName.equals("null")){
           String requestTypeHtml = "<font color=#888888>" + getString(R.string.request_type) + ": </font> <font color=#444444></font>";
           siteNameText.setText(Html.fromHtml(requestTypeHtml));
       }else{
           String requestTypeHtml = "<font color=#888888>" + getString(R.string.request_type) + ": </font> <font color=#444444>" + siteName + "</font>";
           siteNameText.setText(Html.fromHtml(requestTypeHtml));
       }

        // Preferences are read before the adapter and the first request are built, because the
        // adapter takes mainUrl and getJsonData uses mainUrl, user_id and lastSiteId.
        mainUrl = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        lastSiteId = getSharedPreferences().getString("lastsiteid", "");
        token = getSharedPreferences().getString("token", "");

        // indentItems is still null at this point; the loaded rows reach the adapter later through
        // updateList in setRecyclerView.
        indentDetailActivityAdapter = new RecyclerviewAdapterMaterialRequestDetail(this, indentItems, mainUrl, this);

        layoutManager = new CustomLinearLayoutManagerForScrollFix(this, indentRecyclerView);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        indentRecyclerView.setLayoutManager(layoutManager);
        indentRecyclerView.setFocusable(false);
        indentRecyclerView.setAdapter(indentDetailActivityAdapter);

        toolbarTitle.setText(reqNo);

        // Because | binds tighter than &&, this reads as (status contains pending or hold) and
        // (userAllow is not "0" or the user type contains admin), with every operand evaluated.
        // For example, status "On Hold" with userAllow "0" and user type "Admin" shows the
        // buttons, while status "Approved" never shows them whatever the user.
        if(sanctionStatus.toLowerCase().contains("pending")|sanctionStatus.toLowerCase().contains("hold") && !userAllow.equalsIgnoreCase("0") |
                getSharedPreferences().getString("user_type","").toLowerCase().contains("admin")){
            buttonsLayout.setVisibility(View.VISIBLE);
        }
        getJsonData();
    }

    /**
     * Sticky and delivered on the main thread, so an event posted before onStart registers this
     * activity is still delivered once it registers; it is not removed here, so each later
     * registration delivers it again. Level "1", "2" or "3" becomes the key "lev1", "lev2" or
     * "lev3" for getLevelName, whose callback opens the approver sheet for that same level; any
     * other level is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowLevelNamesEvent event) {
        final String level = event.getLevel();
        switch (level) {
            case "1":
                getLevelName("lev1", event.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelnameArrayList) {
                        showBottomList(levelnameArrayList, level);
                    }
                });
                break;
            case "2":
                getLevelName("lev2", event.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelnameArrayList) {
                        showBottomList(levelnameArrayList, level);
                    }
                });
                break;
            case "3":
                getLevelName("lev3", event.getSite_id(), "Material Request Approval", new LevelNameCallback() {
                    @Override
                    public void sendLevelName(ArrayList<JSONObject> levelnameArrayList) {
                        showBottomList(levelnameArrayList, level);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because onStart runs again after every onRestart, and EventBus throws if the
        // same subscriber registers twice; onStop unregisters to keep the pair balanced.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    // Bottomsheet to show Final Confirmation List
    private void showConfirmationDialog() {
        // Does nothing when no rows are loaded. The sheet is built once and kept in
        // bottomSheetDialog; later calls only rebuild the employee tags and hand the current rows
        // to the existing adapter.
        if (indentItems != null && indentItems.size() > 0) {
            if (bottomSheetDialog == null) {
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.mr_confirm_bottomlist_layout);
                title = ((TextView) bottomSheetDialog.findViewById(R.id.title));
                done = (TextView) bottomSheetDialog.findViewById(R.id.done);
                emp_tag_view = (TagView) bottomSheetDialog.findViewById(R.id.emp_tag_view);

                cancel = (TextView) bottomSheetDialog.findViewById(R.id.cancel);

                title.setText(getString(R.string.confirm));

                // listView is shared with showBottomList, which reassigns it when it builds its
                // own sheet.
                listView = (BottomSheetListView) bottomSheetDialog.findViewById(R.id.listViewBtmSheet);

                confirmAdapter = new MRConfirmListviewAdapter(this, indentItems);
                listView.setAdapter(confirmAdapter);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });


                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sends the ids read in onActivityResult as the single task argument;
                        // approveRecords posts the first array element as employee_ids.
                        new ConfirmAsyncTask().execute(new String[]{employee_ids});

                    }
                });

                // "0" is the value acceptData sets before opening the picker, so no tags are drawn
                // for it. Otherwise each comma-separated name becomes one grey, non-deletable tag,
                // e.g. "A,B" gives two tags; removeAll first clears the tags of an earlier
                // confirmation.
                if (employee_names != null && emp_tag_view != null) {
                    if (!employee_names.equalsIgnoreCase("0")) {
                        emp_tag_view.removeAll();
                        for (int i = 0; i < employee_names.split(",").length; i++) {
                            Tag tag = new Tag(employee_names.split(",")[i]);
                            tag.layoutColor =
                                    getResources().getColor(R.color.colorGrey);
                            tag.tagTextSize = 10.0f;
                            tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                            tag.isDeletable = false;
                            emp_tag_view.addTag(tag);
                        }
                    }
                }

            } else {
                // Same tag rebuild as above for a sheet that already exists; the adapter is then
                // given the current indentItems, since getJsonData may have replaced the list
                // since the sheet was built.
                if (employee_names != null && emp_tag_view != null) {
                    if (!employee_names.equalsIgnoreCase("0")) {
                        emp_tag_view.removeAll();
                        for (int i = 0; i < employee_names.split(",").length; i++) {
                            Tag tag = new Tag(employee_names.split(",")[i]);
                            tag.layoutColor =
                                    getResources().getColor(R.color.colorGrey);
                            tag.tagTextSize = 10.0f;
                            tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                            tag.isDeletable = false;
                            emp_tag_view.addTag(tag);
                        }
                    }
                }
                confirmAdapter.updateList(indentItems);
            }
            bottomSheetDialog.show();
        }
    }

    // Bottomsheet to show approval Names at various levels
    private void showBottomList(final ArrayList<JSONObject> list, final String level) {
        // A null or empty list opens no sheet and instead shows a snackbar built from string
        // resources and the level number.
        if (list != null && list.size() > 0) {
            // The sheet, its title and its adapter are built on first use only; later calls swap
            // the rows through updateList.
            if (levelNamesDialog == null) {
                levelNamesDialog = new BottomSheetDialog(this);
                levelNamesDialog.setContentView(R.layout.bottom_sheet_view);
                levelNamesTitle = ((TextView) levelNamesDialog.findViewById(R.id.title));
                listView = (BottomSheetListView) levelNamesDialog.findViewById(R.id.listViewBtmSheet);
                levelNamesAdapter4 = new LevelNamesListviewAdapter(this, list);
                listView.setAdapter(levelNamesAdapter4);
                // Tapping an approver opens the dialer with the number from the contact field; a
                // missing key or a blank number shows the invalid-number snackbar instead.
                // ACTION_DIAL only fills in the number in the dialer, so it needs no call
                // permission.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            if (list.get(position) != null && list.get(position).has("contact") && !TextUtils.isEmpty(list.get(position).getString("contact").trim())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                try {
                                    intent.setData(Uri.parse("tel:" + list.get(position).getString("contact")));
                                } catch (JSONException e) {
                                    sendJsonErrorToServer(className, list.toString(), e.toString());
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.invalid_mobile_number), Snackbar.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            sendJsonErrorToServer(className, list.toString(), e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the title closes the sheet.
                levelNamesTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        levelNamesDialog.cancel();
                    }
                });
            } else {
                levelNamesAdapter4.updateList(list);
            }
            // The title is set on every show so a reused sheet names the level of the current
            // request.
            levelNamesTitle.setText(getString(R.string.approval_authorities_at_level) + level);
            levelNamesDialog.show();
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.approval_names_not_set) + level + getString(R.string.go_tp_admin_module_and_set) + level, Snackbar.LENGTH_SHORT).show();
        }
    }


    // Method to get the indent details from the server
    public void getJsonData() {

        // Both the static array and indentItems start fresh, so a reload from the retry action or
        // onRestart replaces the rows instead of appending to them.
        jsonArray = new JSONArray();

        indentItems = new ArrayList<>();

        // The s query value picks the endpoint; sanction_status, site_id and mat_req_id in
        // getParams pick the request whose rows are returned.
        String url = mainUrl + "/app/api.php?s=mat_req_pend_det";

        // Set before queuing so onStop can tell that a load was in flight when it cancels it.
        detailsPending = true;
        // Showing progress dialog while loading.
        showProgressDialog("");

        // Creating string request with post method.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        detailsPending = false;
                        // Hiding the progress dialog after all task complete.
                        try {
                            // The dialog is closed before parsing, so a malformed response does
                            // not leave it on screen.
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");

                            // res_code "1" carries rows, "0" only a message to show, and "3" an
                            // expired session; any other code changes nothing.
                            switch (res_code) {
                                case "1":
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // Only the first row's filename decides whether the documents
                                    // link is shown for the whole request, and tapping it
                                    // downloads that one file.
                                    if (data.length() > 0) {
                                        if (!TextUtils.isEmpty(data.getJSONObject(0).getString("filename").trim())) {
                                            documentsView.setVisibility(View.VISIBLE);
                                            documentsView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        download_file(data.getJSONObject(0).getString("filename"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            documentsView.setVisibility(View.GONE);
                                        }
                                    }
                                    // Each row is decorated before it is stored:
                                    // company_site_string gets an HTML line with company and site
                                    // stock when both keys exist, qtytext the request-quantity
                                    // label, and approve_qty starts equal to mat_req_qty, e.g. a
                                    // row with mat_req_qty "12" gets approve_qty "12". jsonObject
                                    // is reused for each row, so after the loop it no longer
                                    // refers to the whole response.
                                    for (int i = 0; i < data.length(); i++) {
                                        jsonObject = data.getJSONObject(i);
                                        if (jsonObject.has("company_stock") && jsonObject.has("stock_site")) {
                                            String company_s = "<font color=#EC0047>" + getString(R.string.company_stock) + ": </font> <font color=#767676>" + jsonObject.getString("company_stock") +
                                                    ",</font><font color=#4cae50>" + getString(R.string.site_stock) + ": </font> <font color=#767676>" + jsonObject.getString("stock_site") + "</font>";

                                            jsonObject.put("company_site_string", company_s);
                                        }

                                        String requestQtyHtml = "<font color=#888888>" + getString(R.string.request_qty) + ": </font> <font color=#000000>" + jsonObject.getString("mat_req_qty");
                                        jsonObject.put("qtytext", requestQtyHtml);
                                        jsonObject.put("approve_qty", jsonObject.getString("mat_req_qty"));
                                        indentItems.add(jsonObject);
                                    }

                                    // The adapter is only updated after every row has been
                                    // decorated, so it never shows a row without qtytext.
                                    setRecyclerView();

                                    break;

                                case "0":
                                    Toast.makeText(MaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                                    break;


                                case "3":
                                    Toast.makeText(MaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();

                                    // The receiver registered in onCreate listens for this action,
                                    // so this screen finishes while EnterCpin is opened for the
                                    // user to sign in again.
                                    Intent intentSessionExpired = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(intentSessionExpired);
                                    // User token and CPIN expired
                                    Intent intentsession = new Intent(MaterialRequestDetail.this, EnterCpin.class);
                                    startActivity(intentsession);

                                    break;

                            }
                        } catch (JSONException e) {
                            // A malformed response is reported, logged and shown in a toast
                            // together with the raw response text.
                            Crashlytics.logException(e);
                            GeneralUtility.log(e.toString());
                            Toast.makeText(MaterialRequestDetail.this, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        detailsPending = false;
                        // The snackbar's retry action calls getJsonData again, which clears the
                        // rows and sends the request anew.
                        showVolleyErrorSnackBar(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getJsonData();
                            }
                        });
                        sendErrorReportToServer(className, error.toString());
                        cancelProgressDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // The token is read from preferences when the request is sent, and a null user_id
                // is sent as an empty string.
                params.put("token", getSharedPreferences().getString("token", ""));
                params.put("user_id", user_id==null ?"":user_id );
                params.put("sanction_status",sanctionStatus);
                params.put("site_id",lastSiteId);
                params.put("mat_req_id",detailId);

                return GeneralUtility.filterParams(params);
            }
        };
        // Set the tag on the request.
        stringRequest.setTag(className);
        // Set retry policy if connection timeout occurs
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to volley singleton request queue
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The details request that onStop cancelled is sent again; a cancelled approval is not.
        if (detailsPending) {
            getJsonData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the guarded register in onStart; the next onStart registers again and
        // receives the sticky event once more.
        EventBus.getDefault().unregister(this);
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            // cancelAll with the class tag drops both the detail and the approval request; Volley
            // delivers neither callback for a cancelled request, so the pending flags stay true.
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
        // The progress dialog is closed here because a cancelled request never reaches the
        // callbacks that would close it.
        if (detailsPending || approvalPending) {
            cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because the receiver is registered only when onCreate had an intent.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    // Method to send data to Recyclerview
    private void setRecyclerView() {
        ListHolder.setData(indentItems);
        indentDetailActivityAdapter.updateList(indentItems);
    }


    // Opens the employee selection before approving
    public void acceptData() {

        // Approval needs at least one row marked approved or rejected. The employee fields are
        // reset to "0" first, so names from an earlier confirmation are not shown again before the
        // picker returns new ones.
        if(checkAtLeastOneItemChanged()) {
            employee_ids = "0";
            employee_names = "0";
            HashMap<String, String> advice_by = new HashMap<>();
            advice_by.put("user_id", user_id==null ?"":user_id );
            token = getSharedPreferences().getString("token", "");
            advice_by.put("token", token);
            // The picker is given the endpoint to load employees from, the parameters to post, the
            // JSON keys that hold each id and name, and multi-select; its result comes back in
            // onActivityResult under request code 600.
            Intent passingIntent = new Intent(this, CommonSelectedList.class);
            passingIntent.putExtra("api", mainUrl + "/app/api.php?s=spt_get_advice_by");
            passingIntent.putExtra("params", advice_by);
            passingIntent.putExtra("id_key", "employee_id");
            passingIntent.putExtra("ismulti", true);
            passingIntent.putExtra("id_name", "employee_name");
            passingIntent.putExtra("title", "Select Employee");
            startActivityForResult(passingIntent, SELECT_EMPLOYEE);
        }else{
            Toast.makeText(this, "Change Atleast One Item Status", Toast.LENGTH_SHORT).show();
        }
    }

    // Getting data from CommonSelectedList Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a picker closed with back, leaves the
        // confirmation sheet closed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_EMPLOYEE:
                    if (data != null) {
                        // Read back under the same keys acceptData passed as id_key and id_name;
                        // showConfirmationDialog then draws one tag per name.
                        employee_ids = data.getStringExtra("employee_id");
                        employee_names = data.getStringExtra("employee_name");
                        showConfirmationDialog();
                    }
                    break;
            }

        }
    }

    /**
     * Returns true on the first row whose status is "1" (approved) or "2" (rejected). Rows with no
     * status key or status "0" from the pending button do not count, and a null list counts as
     * unchanged; e.g. statuses "0", none, "2" return true at the third row.
     */
    private boolean checkAtLeastOneItemChanged() {
        if (indentItems == null) return false;

        for (int i = 0; i < indentItems.size(); i++) {
            JSONObject object = indentItems.get(i);
            if (object.has("status")) {

                try {
                    boolean approvedItem = object.getString("status").equalsIgnoreCase("1");
                    boolean hasRejected = object.getString("status").equalsIgnoreCase("2");

                    if(approvedItem | hasRejected){
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void onApprovalStatusChanged(int position, int btnId) {
        // A row scrolled off screen has no view holder, so its status change is dropped entirely
        // instead of being stored without updating its view.
        if(indentRecyclerView.findViewHolderForAdapterPosition(position)==null){
            return;
        }
        JSONObject object = null;
        if (indentItems != null && indentItems.size() >= position) {
            object = indentItems.get(position);
            // Pending stores "0", clears the remark, hides the remark box and disables the
            // quantity counter; reject stores "2" and approve stores "1", and both clear the
            // remark, show the remark box and enable the counter.
            switch (btnId) {
                case R.id.pending:
                    try {
                        object.put("status", "0");
                        View subViewBinding = indentRecyclerView.findViewHolderForAdapterPosition(position).itemView;
                        ConcordEdittext remarkView = subViewBinding.findViewById(R.id.remark_in);
                        TextInputLayout remarkTextInputLayout = subViewBinding.findViewById(R.id.remark_out);
                        object.put("remark", "");
                        if (remarkTextInputLayout != null){
                            if (remarkTextInputLayout.getVisibility() == View.VISIBLE) remarkTextInputLayout.setVisibility(View.GONE);
                        }
                        CounterViewWithoutSpinner counterViewWithoutSpinner = subViewBinding.findViewById(R.id.approve_quantity);
                        // Focus moves to the counter before it is disabled, taking focus away from
                        // the remark field that is being hidden.
                        counterViewWithoutSpinner.requestFocus();
                        counterViewWithoutSpinner.setEnabled(false);
                    } catch (JSONException e) {
                        GeneralUtility.log(e.toString());
                        e.printStackTrace();
                    }
                    break;
                case R.id.reject:
                    try {
                        object.put("status", "2");
                        View subViewBinding = indentRecyclerView.findViewHolderForAdapterPosition(position).itemView;
                        ConcordEdittext remarkView = subViewBinding.findViewById(R.id.remark_in);
                        TextInputLayout remarkTextInputLayout = subViewBinding.findViewById(R.id.remark_out);
                        object.put("remark", "");
                        remarkView.setText("");
                        if (remarkTextInputLayout != null){
                            if (remarkTextInputLayout.getVisibility() == View.GONE) remarkTextInputLayout.setVisibility(View.VISIBLE);
                        }
                        CounterViewWithoutSpinner counterViewWithoutSpinner = subViewBinding.findViewById(R.id.approve_quantity);
                        counterViewWithoutSpinner.setEnabled(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.approve:
                    try {
                        // indentItems.get(position) is the same object held in object, so this
                        // sets the status the same way as the other two branches.
                        indentItems.get(position).put("status", "1");
                        View subViewBinding = indentRecyclerView.findViewHolderForAdapterPosition(position).itemView;
                        ConcordEdittext remarkView = subViewBinding.findViewById(R.id.remark_in);
                        TextInputLayout remarkTextInputLayout = subViewBinding.findViewById(R.id.remark_out);
                        object.put("remark", "");
                        remarkView.setText("");

                        CounterViewWithoutSpinner counterViewWithoutSpinner = subViewBinding.findViewById(R.id.approve_quantity);
                        counterViewWithoutSpinner.setEnabled(true);
                        if (remarkTextInputLayout != null){
                            if (remarkTextInputLayout.getVisibility() == View.GONE) remarkTextInputLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onEnteredRemark(int position, String remark) {
        // A typed remark replaces any earlier one on the row; choosing a status afterwards resets
        // it to an empty string.
        if (indentItems != null && indentItems.size() >= position) {
            JSONObject object = indentItems.get(position);
                try {
                    object.put("remark", remark);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }

    @Override
    public void onSanctionQtyChanged(int position, String quantity) {
        // Stored under its own key; ConfirmAsyncTask copies it into sanction_qty just before the
        // rows are sent.
        if (indentItems != null && indentItems.size() >= position) {
            JSONObject object = indentItems.get(position);
            try {
                object.put("sanction_qty_changed", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachmentClicked(int position) {

        if (indentItems != null && indentItems.size() >= position) {
            JSONObject object = indentItems.get(position);
            try {
                // Row attachments sit under upload_vchrdoc on the server; the first argument is
                // the file name cut at its first dot, e.g. "invoice.scan.pdf" gives "invoice". A
                // row with no filename or a blank one shows the no-attachments toast instead.
                if (object.has("filename") && !TextUtils.isEmpty(object.getString("filename").trim())) {

                    download_file(object.getString("filename").split("\\.")[0], mainUrl
                            + "/upload_vchrdoc/" + object.getString("filename"));
                } else Toast.makeText(this, R.string.no_attachments, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Sends the approval data to the server
    class ConfirmAsyncTask extends AsyncTask {

        /**
         * Rows that carry a status; filled in onPreExecute, posted to the server and later passed
         * to the success screen.
         */
        JSONArray approvedRecords;

        @Override
        protected Object doInBackground(Object[] params) {
            return approveRecords((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request is built so onStop closes the dialog if it cancels the
            // submission.
            approvalPending = true;
            showProgressDialog("Please wait...Processing");
            approvedRecords = new JSONArray();
            if (indentItems != null) {
                JSONObject obj;
                // Every row with a status key is sent, including rows set back to pending with
                // "0". sanction_qty is overwritten with sanction_qty_changed; when the quantity
                // was never changed that key is absent, getString throws, and the row is still
                // added with its existing sanction_qty, if any.
                for (Iterator<JSONObject> iterator = indentItems.iterator(); iterator.hasNext(); ) {
                    obj = iterator.next();
                    if (obj.has("status")) {
                        try {
                            obj.put("sanction_qty", obj.getString("sanction_qty_changed"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        approvedRecords.put(obj);
                    }
                }
            }
        }

        protected Void approveRecords(final String... employeeIds) {

            // The rows are wrapped as an object with a single record array and posted as text in
            // detail_records.
            JSONObject object = new JSONObject();
            try {
                object.put("record", approvedRecords);
            } catch (JSONException e) {
                sendJsonErrorToServer(className, object.toString(), e.toString());
                e.printStackTrace();
            }

            final StringRequest stringRequest = new StringRequest(Request.Method.POST, mainUrl + "/app/api.php?s=mat_req_pend_2_approve",
                    new Response.Listener<String>() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onResponse(String response) {
                            approvalPending = false;
                            try {
                                cancelProgressDialog();
                                // A response that contains the mail-server connection message is
                                // handled as a success: the activity log entry, toast and success
                                // screen follow just as for res_code "1".
                                if (response.contains("Failed to connect to mailserver ")) {

                                    OfflineEntries appDatabase = OfflineEntries.getAppDatabase(MaterialRequestDetail.this);

                                    String logItem = "Approved Material Resuest number " + reqNo;
                                    // The log line records the request number with the current
                                    // time formatted as hours, minutes, seconds and AM or PM; it
                                    // is written only when the local database exists and is open.
                                    OneDayActivityLogItem activityLogItem = new OneDayActivityLogItem(logItem, getUi_date_format("hh:mm:ss a").format(new Date()));

                                    if (appDatabase != null && appDatabase.isOpen()) {
                                        appDatabase.logListDao().insertSingleItem(activityLogItem);
                                    }
                                    Toast.makeText(MaterialRequestDetail.this, "Record updated successfully", Toast.LENGTH_SHORT).show();

                                    // The success screen receives the request number, the sent
                                    // rows as a JSON string and the request type, and this screen
                                    // then finishes so back does not return to it.
                                    Intent intentsucess = new Intent(MaterialRequestDetail.this, MRApprovalSuccessfull.class);
                                    intentsucess.putExtra("mr_no", reqNo);
                                    intentsucess.putExtra("mr_items",String.valueOf(approvedRecords));
                                    intentsucess.putExtra("site_name", siteName);
                                    startActivity(intentsucess);
                                    finish();

                                }
                                JSONObject jobj = new JSONObject(response);
                                String res_msg = jobj.getString("res_msg");
                                String res_code = jobj.getString("res_code");
                                if (res_code.equals("1")) {

                                    OfflineEntries appDatabase = OfflineEntries.getAppDatabase(MaterialRequestDetail.this);

                                    String logItem = "Approved Material Resuest number " + reqNo;
                                    OneDayActivityLogItem activityLogItem = new OneDayActivityLogItem(logItem, getUi_date_format("hh:mm:ss a").format(new Date()));

                                    if (appDatabase != null && appDatabase.isOpen()) {
                                        appDatabase.logListDao().insertSingleItem(activityLogItem);
                                    }

                                    Toast.makeText(MaterialRequestDetail.this, "Record updated successfully", Toast.LENGTH_SHORT).show();

                                    Intent intentsucess = new Intent(MaterialRequestDetail.this, MRApprovalSuccessfull.class);
                                    intentsucess.putExtra("mr_no", reqNo);
                                    intentsucess.putExtra("mr_items",String.valueOf(approvedRecords));
                                    intentsucess.putExtra("site_name", siteName);
                                    startActivity(intentsucess);
                                    finish();
                                } else if (res_code.equals("0")) {
                                    Toast.makeText(MaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                                } else if (res_code.equals("3")) {
                                    Toast.makeText(MaterialRequestDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                                    Intent intentSessionExpired = new Intent("ACTION_SESSION_EXPIRED");
                                    sendBroadcast(intentSessionExpired);
                                    // User token and CPIN expired
                                    Intent intentsession = new Intent(MaterialRequestDetail.this, EnterCpin.class);
                                    startActivity(intentsession);
                                }
                            } catch (JSONException e) {
                                // A parse failure only closes the dialog and logs; the user stays
                                // on this screen.
                                cancelProgressDialog();
                                Crashlytics.logException(e);
                                GeneralUtility.log(e.toString());
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Unlike the detail load, a failed submission offers no retry action;
                            // it only clears the flag, closes the dialog and reports the error.
                            approvalPending = false;
                            cancelProgressDialog();
                            sendErrorReportToServer(className, error.toString());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // token was refreshed from preferences in acceptData, just before the picker
                    // opened.
                    params.put("token", token );
                    params.put("user_id", user_id==null ?"":user_id );
                    params.put("employee_ids",employeeIds[0]);
                    params.put("detail_records",object.toString());

                    return GeneralUtility.filterParams(params);
                }
            };

            // Same tag as the detail request, so the cancelAll in onStop also cancels a submission
            // in flight.
            stringRequest.setTag(className);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
            // The task's result is not used; the outcome arrives later through the Volley
            // listeners above.
            return null;
        }
    }

    // Method to download the Attachments
    public void download_file(String fileName) {
        // Hands the download to the system DownloadManager, which fetches the file from
        // upload_vchrdoc on the server, e.g. fileName "a.pdf" gives the title "a.pdf", and shows a
        // notification that stays visible after the download completes.
        DownloadManager downloadManager;
        downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(mainUrl + "/upload_vchrdoc/" + fileName);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch as consumed by whatever view this listener is set on,
        // so that view's own touch handling does not run.
        return true;
    }
}
