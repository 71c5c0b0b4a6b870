/*
 * Shows one work order's line items, passed in as a JSON string extra, and lets the user approve
 * or reject it with a required remark. onCreate binds the views, fills the header from intent
 * extras and parses the "details" extra into a RecyclerView. The accept and reject buttons open a
 * remark dialog, and its submit button calls changeStatus. changeStatus posts the chosen status to
 * the server and, on success, returns to the dashboard. An "ACTION_SESSION_EXPIRED" broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, closes the screen whenever any
 * screen reports an expired session.
 */
package com.melrarix.concorderp.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterWorkOrderActivity;
import com.melrarix.concorderp.beans.PurchaseOrderDetailsBean;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderApprovalDetails extends CommonBaseActivity {

    RecyclerView recyclerView;
    /**
     * Line items built by setData from the "details" JSON; the adapter gets this same list.
     */
    ArrayList<PurchaseOrderDetailsBean> items;
    LinearLayout approvalLayout, buttonsLayout;
    MaterialRippleLayout acceptButton, rejectButton;

    /**
     * mainUrl and userId come from shared preferences; reqNo, orderId and the names come from
     * intent extras. remark holds the text last submitted from the dialog.
     */
    String mainUrl, userId,empName,reqNo,action,
            status,pendAtLevel, remark,orderId;
    String accountName;

    final int requestCode = 100;
    /**
     * documentUrl is tested for the literal "none" or empty before a download is started.
     */
    String token = "", documentUrl = "";
    TextView pdfButton;
    TextView pageTitle,totalAmountView, accountNameView,
            empNameView, approvedDateOne, approvedByOne, approvedDateTwo,
            approvedByTwo,remark1View,remark2View,totalAmountAfterDiscountView,totalDiscountView ;
    private String acc_id;
    private  String site_id,site_name;
    /**
     * Request tag used by onStop to cancel queued Volley requests; it is the class's simple name.
     */
    String tag = getClass().getSimpleName();
    private int notification_id = 100;

    String pdfLink = "";
    private String employee_ids;
    private String options;
    private ProgressDialog pDialog;
    private BottomSheetDialog bottomSheetDialog;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order_approval_details);
        // The receiver finishes this activity; changeStatus sends this same action on res_code
        // "3", so this screen also closes itself then.
        IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, intentFilter);
        pdfButton = (TextView) findViewById(R.id.pdf_with_order);
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer opens only when pdfLink holds text; an empty link makes the tap do
                // nothing.
                if (pdfLink != null && !TextUtils.isEmpty(pdfLink)) {
                    Intent intent = new Intent(WorkOrderApprovalDetails.this, PDFViewer.class);
                    intent.putExtra("pdf_link", pdfLink);
                    startActivity(intent);

                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Acts only on ACTION_UP and returns true for every event, so the view consumes the whole
        // touch sequence itself.
        findViewById(R.id.documents).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        GeneralUtility.log(documentUrl);
                        // Both operands are evaluated; either the "none" marker or an empty string
                        // shows the no-files toast instead of downloading.
                        if (documentUrl.equalsIgnoreCase("none") | TextUtils.isEmpty(documentUrl)) {
                            Toast.makeText(WorkOrderApprovalDetails.this, R.string.no_files_attached, Toast.LENGTH_SHORT).show();
                        } else {
                            download_file(documentUrl);
                        }

                        break;
                }

                return true;
            }
        });
        approvedByOne = (TextView) findViewById(R.id.approvedbyone);
        totalDiscountView = (TextView) findViewById(R.id.total_disc);
        totalAmountAfterDiscountView = (TextView) findViewById(R.id.totalAmountAfterDiscount);
        approvedByTwo = (TextView) findViewById(R.id.approvedbytwo);
        approvedDateTwo = (TextView) findViewById(R.id.approveddatetwo);
        approvedDateOne = (TextView) findViewById(R.id.approveddateone);
        approvalLayout = (LinearLayout) findViewById(R.id.approvallinear);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        acceptButton = (MaterialRippleLayout) findViewById(R.id.acceptButton);
        rejectButton = (MaterialRippleLayout) findViewById(R.id.rejectButton);
        pageTitle = (TextView) findViewById(R.id.pagetitle);
        totalAmountView = (TextView) findViewById(R.id.totalAmount);
        accountNameView = (TextView) findViewById(R.id.accountname);
        empNameView = (TextView) findViewById(R.id.empname);
        remark1View = (TextView) findViewById(R.id.remark1);
        remark2View = (TextView) findViewById(R.id.remark2);


        // Every header value below comes from the launching intent; a missing extra leaves the
        // matching field null.
        if (getIntent() != null) {
            reqNo = getIntent().getStringExtra("reqno");
            site_id = getIntent().getStringExtra("site_id");
            site_name = getIntent().getStringExtra("site_name");
            accountName = getIntent().getStringExtra("accountname");
            acc_id=getIntent().getStringExtra("acc_id");
            empName = getIntent().getStringExtra("empname");
            orderId=getIntent().getStringExtra("orderid");
            // The shown total is the "amount" extra with the rs_ string prefixed, not a sum of the
            // line items.
            totalAmountAfterDiscountView.setText(getString(R.string.rs_) + getIntent().getStringExtra("amount"));
        }

        pageTitle.setText(reqNo);

        accountNameView.setText(accountName);
        empNameView.setText(empName);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action records which button was used; the status string passed to setAlertDialog
                // is what changeStatus actually sends.
                action = "approve";
                setAlertDialog("APPROVED", getString(R.string.enter_approval_remark));

            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = "reject";
                setAlertDialog("REJECTED", getString(R.string.enter_approval_remark));
            }
        });

        status = getIntent().getStringExtra("status");

        pendAtLevel = getIntent().getStringExtra("pend_at_level");
        status = getIntent().getStringExtra("status");

        // An empty default means a missing main_url builds request and download URLs that start
        // with "/app/api.php" or "/".
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id","");

        // A details string that is not a JSON array is only printed, leaving the list empty.
        try {
            setData(new JSONArray(getIntent().getStringExtra("details")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each JSON object to a PurchaseOrderDetailsBean and then attaches the adapter. getString
     * throws on any missing key, and the catch then skips setItems, so one bad entry leaves no
     * adapter attached. Field mapping as written: completed_qty goes to the new rate, rate goes to
     * the old rate, and item_amt fills both the total and the item amount.
     */
    private void setData(JSONArray jsonArray) {
        if (items == null)
            items = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                PurchaseOrderDetailsBean purchaseOrderDetailBean = new PurchaseOrderDetailsBean();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                purchaseOrderDetailBean.setItemName(jsonObject.getString("c_work_group_name"));
                purchaseOrderDetailBean.setQty(jsonObject.getString("qty"));
                purchaseOrderDetailBean.setNewRate(jsonObject.getString("completed_qty"));
                purchaseOrderDetailBean.setTotalAmount(jsonObject.getString("item_amt"));
                purchaseOrderDetailBean.setItemamount(jsonObject.getString("item_amt"));
                purchaseOrderDetailBean.setOldRate(jsonObject.getString("rate"));
                purchaseOrderDetailBean.setMunitName(jsonObject.getString("unit_name"));
                purchaseOrderDetailBean.setTechnical_description(jsonObject.getString("technical_description"));
                purchaseOrderDetailBean.setWarranty_description(jsonObject.getString("warranty_description"));
                purchaseOrderDetailBean.setOther_description(jsonObject.getString("other_description"));
                items.add(purchaseOrderDetailBean);
                }
        setItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the shared items list and a vertical, non-reversed layout manager
     * each time it is called.
     */
    private void setItems() {
        RecyclerviewAdapterWorkOrderActivity recyclerviewAdapterWorkOrderActivity
                = new RecyclerviewAdapterWorkOrderActivity(this, items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerviewAdapterWorkOrderActivity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only queued requests whose tag equals the tag field.
        if (MyApplicationClass.getInstance().getRequestQueue() != null)
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity.
     */
    public void cancel(View view) {
        finishAffinity();
    }

    /**
     * Posts the new status and remark for orderId and shows a progress dialog until the server
     * answers or fails. res_code "1" shows a success toast, opens NewDashboardActivity and
     * finishes. "0" shows the server message. "3" shows the message, broadcasts session expiry and
     * opens EnterCpin. Any other code only dismisses the progress dialog.
     */
    public void changeStatus(final String status, final String remark) {
        showProgressDialog("");

        String url = mainUrl + "/app/api.php?s=work_order_pend_2_appr";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The progress dialog is dismissed before parsing, so it closes even when the
                    // body is not valid JSON.
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String resCode = jsonObject.getString("res_code");
                    String resMsg = jsonObject.getString("res_msg");

                    if (resCode.equals("1")) {

                        Toast.makeText(WorkOrderApprovalDetails.this, R.string.record_update_successfully, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(WorkOrderApprovalDetails.this, NewDashboardActivity.class);
                        startActivity(intent);
                        finish();

                    } else if (resCode.equals("0")) {
                        Toast.makeText(WorkOrderApprovalDetails.this, resMsg, Toast.LENGTH_SHORT).show();
                    } else if (resCode.equals("3")) {
                        Toast.makeText(WorkOrderApprovalDetails.this, resMsg, Toast.LENGTH_SHORT).show();
                        Intent intnt = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intnt);
                        Intent cPinIntent = new Intent(WorkOrderApprovalDetails.this, EnterCpin.class);
                        startActivity(cPinIntent);
                    }
                } catch (JSONException e) {
                    // A malformed body is logged to Crashlytics and shown to the user together
                    // with the raw response.
                    Crashlytics.logException(e);
                    Toast.makeText(WorkOrderApprovalDetails.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.log(e.toString());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error, WorkOrderApprovalDetails.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                params.put("work_order_id",orderId);
                params.put("status", status);
                params.put("remark", remark);
                return GeneralUtility.filterParams(params);
            }
        };

        // 30-second socket timeout with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Shows a transparent-background dialog with a text field. Submit requires a non-empty remark
     * before it calls changeStatus and closes the dialog, and an empty remark keeps the dialog
     * open with a toast. The returned value is the remark field as it stands when the dialog is
     * shown, because the submit handler sets it later.
     */
    public String setAlertDialog(final String status, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        View convertView = LayoutInflater.from(this).inflate(R.layout.layout_for_create_album_poppu, null);
        TextView messageText = (TextView) convertView.findViewById(R.id.title);
        messageText.setText(message);
        alertDialogBuilder.setView(convertView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        final EditText remarkInput = (EditText) convertView.findViewById(R.id.ablum_name);
        ImageView cancelButton = (ImageView) convertView.findViewById(R.id.cancel);
        TextView submitButton = (TextView) convertView.findViewById(R.id.create);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                remark = remarkInput.getText().toString();
                if (!TextUtils.isEmpty(remark)) {
                    changeStatus(status, remark);
                    alertDialog.cancel();
                } else {
                    Toast.makeText(WorkOrderApprovalDetails.this, getString(R.string.remark_cant_empty), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Closing the dialog submits nothing
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        return remark;
    }

    /**
     * Hands the file to the system DownloadManager, which shows a notification while it runs and
     * after it completes. The URI is mainUrl + "/" + url, so url "docs/a.pdf" is fetched from
     * mainUrl followed by "/docs/a.pdf". The notification title is "a.pdf", the last path segment.
     */
    public void download_file(String url) {
        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(mainUrl + "/" + url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setTitle(downloadUri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //Enqueue a new download
        mgr.enqueue(request);
    }

}
