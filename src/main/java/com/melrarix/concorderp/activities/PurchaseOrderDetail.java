/*
 * Shows one purchase order and lets the user approve or reject it. onCreate fills the header from
 * intent extras and wires the buttons, then getData posts to the po_pend_d endpoint, turns each
 * data row into a PurchaseOrderDetailsBean, sums amounts and discounts, and hands the result to
 * setData for the totals and the item list. Approve and reject both open an employee picker first;
 * onActivityResult then asks for a remark through setAlertDialog, whose submit calls changeStatus
 * to post the decision. The fields actionType, employee_ids and remark carry state between those
 * steps, so the employee pick must come before the remark. A linked quotation is shown in a bottom
 * sheet, and the share button saves the scroll view as an image and offers it to other apps.
 */
package com.melrarix.concorderp.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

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
import com.melrarix.concorderp.adapters.QuotationItemsRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterPurchaseDetailActivity;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.beans.PurchaseOrderDetailsBean;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single purchase order. Every view is looked up once in onCreate, and the fetch
 * requests carry the simple class name as their tag so that onStop can cancel the ones still
 * queued.
 */
public class PurchaseOrderDetail extends CommonBaseActivity {

    /**
     * Most of these come from intent extras in onCreate. mainUrl and userId are read from the base
     * class only after the click listeners have been set up, which works because the listeners
     * read them at click time.
     */
    String requestNo, accountName, employeeName, createdBy, orderId, mainUrl, userId;
    /**
     * userAllow is read only when status contains "pending" or "hold". Those two words, together
     * with userAllow and the stored user type, decide whether the approve/reject row is shown.
     */
    String status, userAllow, pendingLevel;
    LinearLayout buttonsLayout, buttonsLayout2, approvalLayout, approvalLinear;
    TextView pageTitle, totalAmountView, accountNameView, employeeNameView, createdByView, approvedByOneView, approvedByTwoView, approvedDateTwoView,
            approvedDateOneView, remark1View, remark2View, totalGstView, totalFreightView, totalDiscView, totalAfterDiscountView;
    MaterialRippleLayout acceptButton, rejectButton, shareButton, cancelButton, createPaymentButton;
    RecyclerView recyclerView;
    ScrollView scrollView;
    SharedPreferences sharedPrefs;
    ArrayList<PurchaseOrderDetailsBean> purchaseItems;
    /**
     * Passed to startActivityForResult by both approve and reject. onActivityResult checks the
     * literal 100, so the two values must stay equal.
     */
    final int requestCode = 100;
    /**
     * actionType is set by the approve or reject click and read when the employee picker returns.
     * remark holds the text from the remark dialog. token is read again from preferences before
     * each request, so a token stored in the meantime is picked up.
     */
    String actionType, remark, token = "";
    /**
     * Filled from the picker result's "employee_id" extra and posted as "employee_ids" by
     * changeStatus.
     */
    private String employee_ids;
    /**
     * Starts empty, so a tap on documents shows the "no files" toast until getData copies the
     * first data row's filename here.
     */
    String attachmentName = "";
    private ProgressDialog pDialog;
    /**
     * Tag on the getData and quotation requests. onStop cancels by this tag.
     */
    String tag = getClass().getSimpleName();
    private String quotid, site_id, site_name, acc_id;
    /**
     * Holds the timer that starts the check-mark animation after a successful status change.
     */
    private Disposable disposable;
    /**
     * Each sheet is built on first use and then reused for the life of the activity.
     */
    private BottomSheetDialog bottomSheetDialog, bottomSheetDialogQuotation;
    /**
     * options is set by the radio group in the payment sheet and cleared each time the sheet
     * opens. Submit acts only on "yes" or "no".
     */
    private String options, po_site_id;
    private int notification_id = 100;
    /**
     * Set by getData from the response's pdf_link. Until then it is empty, and taps on
     * pdfWithOrder do nothing.
     */
    String pdfLink = "";
    TextView pdfWithOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_detail);
        // Any "ACTION_SESSION_EXPIRED" broadcast closes this screen. This includes the one this
        // screen sends itself when a response carries res_code 3.
        IntentFilter i = new IntentFilter("ACTION_SESSION_EXPIRED");
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        }, i);

        pdfWithOrder=findViewById(R.id.pdf_with_order);

        // Opens the PDF viewer only after getData has set a link. The null and empty checks make
        // taps before that a no-op.
        pdfWithOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pdfLink != null) {
                    if (!TextUtils.isEmpty(pdfLink)) {
                        Intent intent = new Intent(PurchaseOrderDetail.this, PDFViewer.class);
                        intent.putExtra("pdf_link", pdfLink);
                        startActivity(intent);
                    }
                }

            }
        });

        approvalLayout = (LinearLayout) findViewById(R.id.approval_linear_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Reacts only on ACTION_UP and returns true for every event, so the view consumes the
        // whole gesture. A filename of "none" or an empty name gives the toast; any other value is
        // downloaded relative to mainUrl.
        findViewById(R.id.documents).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    GeneralUtility.l(attachmentName);
                    if (attachmentName.equalsIgnoreCase("none") | TextUtils.isEmpty(attachmentName)) {
                        Toast.makeText(PurchaseOrderDetail.this, R.string.no_files_attached, Toast.LENGTH_SHORT).show();
                    } else {
                        download_file(attachmentName);
                    }

                }
                return true;
            }
        });
        approvedByOneView = (TextView) findViewById(R.id.approvedbyone);
        createdByView = (TextView) findViewById(R.id.create_by);
        totalDiscView = findViewById(R.id.total_disc);
        totalAfterDiscountView = findViewById(R.id.totalAmountAfterDiscount);

        approvedByTwoView = (TextView) findViewById(R.id.approvedbytwo);
        approvedDateTwoView = (TextView) findViewById(R.id.approveddatetwo);
        approvedDateOneView = (TextView) findViewById(R.id.approveddateone);
        approvalLinear = (LinearLayout) findViewById(R.id.approvallinear);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        buttonsLayout2 = (LinearLayout) findViewById(R.id.buttons2);
        acceptButton = (MaterialRippleLayout) findViewById(R.id.acceptButton);
        rejectButton = (MaterialRippleLayout) findViewById(R.id.rejectButton);
        shareButton = (MaterialRippleLayout) findViewById(R.id.share);
        cancelButton = findViewById(R.id.cancel);
        createPaymentButton = findViewById(R.id.create_payment_request);
        pageTitle = (TextView) findViewById(R.id.pagetitle);
        totalAmountView = (TextView) findViewById(R.id.totalAmount);
        totalGstView = findViewById(R.id.totalGst);
        totalFreightView = findViewById(R.id.totalFreight);
        accountNameView = (TextView) findViewById(R.id.accountname);
        employeeNameView = (TextView) findViewById(R.id.empname);
        remark1View = (TextView) findViewById(R.id.remark1);
        remark2View = (TextView) findViewById(R.id.remark2);

        // The GST and freight totals are shown exactly as the caller passed them. Only the item
        // total, discount and after-discount amounts are computed here, in getData.
        if (getIntent() != null) {
            requestNo = getIntent().getStringExtra("reqno");
            site_id = getIntent().getStringExtra("site_id");
            site_name = getIntent().getStringExtra("site_name");
            accountName = getIntent().getStringExtra("accountname");
            acc_id = getIntent().getStringExtra("acc_id");
            employeeName = getIntent().getStringExtra("empname");
            createdBy = getIntent().getStringExtra("create_by");
            orderId = getIntent().getStringExtra("orderid");
            totalGstView.setText(getIntent().getStringExtra("gst_amount"));
            totalFreightView.setText(getIntent().getStringExtra("freight_amount"));
            quotid = getIntent().getStringExtra("Quotid");

        }
        // Slashes in the request number become hyphens so the file name does not turn into nested
        // folders, e.g. "PO/12/3" gives "PO_APPROVAL_PO-12-3.png". requestNo must be set by the
        // launching intent.
        final File reportFile = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/", "PO_APPROVAL_" + requestNo.replace("/", "-") + ".png");
        // Produces a shareable image of the order. A progress dialog stays up until onNext or
        // onError closes it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog("Please wait...Generating Recipt");
                // The screenshot is drawn and written on the main thread, since the views may only
                // be drawn there, and the share intent is started there too.
                Observable.fromCallable(new Callable<File>() {
                    @Override
                    public File call() {
                        // The File returned by screenShot is what onNext turns into a Uri and
                        // shares.
                        return screenShot(scrollView, reportFile);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {
                        cancelProgressDialog();
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent();
                        if (isPackageInstalled("com.whatsapp")) {
                            intent.setPackage("com.whatsapp");
                        } else if (isPackageInstalled("com.whatsapp.w4b")) {
                            intent.setPackage("com.whatsapp.w4b");
                        }
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the image file's name without the ".png", with
                        // slashes again turned into hyphens.
                        intent.putExtra(Intent.EXTRA_TEXT, "PO_APPROVAL_" + requestNo.replace("/", "-"));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/*");
                        // Lets the receiving app read the file Uri it is handed.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Share recipt"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        Toast.makeText(PurchaseOrderDetail.this, "Error Occured", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        createPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionCreateAutoPayReq();

            }
        });
        // The title keeps the request number as given, slashes included, e.g. "PO/12/3" shows as
        // "PO.:PO/12/3". The file name, by contrast, uses hyphens.
        pageTitle.setText(String.format("PO.:%s", requestNo));
        accountNameView.setText(accountName);
        // Grey label text followed by darker value text. The name is inserted into the HTML
        // unescaped.
        employeeNameView.setText(Html.fromHtml("<font color=#888888>For  </font> <font color=#444444>" + employeeName + "</font>"));
        createdByView.setText(Html.fromHtml("<font color=#888888>Created By.  </font> <font color=#444444>" + createdBy + "</font>"));

        // Sets actionType to "approve" and opens CommonSelectedList in multi-select mode over the
        // spt_get_advice_by endpoint, sending user id and token. The chosen ids come back in
        // onActivityResult under "employee_id". A null userId is sent as an empty string.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionType = "approve";
                HashMap<String, String> p = new HashMap<>();
                p.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                p.put("token", token);
                Intent i = new Intent(PurchaseOrderDetail.this, CommonSelectedList.class);
                i.putExtra("api", mainUrl + "/app/api.php?s=spt_get_advice_by");
                i.putExtra("params", p);
                i.putExtra("id_key", "employee_id");
                i.putExtra("ismulti", true);
                i.putExtra("id_name", "employee_name");
                i.putExtra("title", "Select Employee");
                startActivityForResult(i, requestCode);
            }
        });
        // Same picker flow as approve; only actionType differs, and it routes onActivityResult to
        // the rejection remark.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionType = "reject";
                HashMap<String, String> p = new HashMap<>();
                p.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                p.put("token", token);
                Intent i = new Intent(PurchaseOrderDetail.this, CommonSelectedList.class);
                i.putExtra("api", mainUrl + "/app/api.php?s=spt_get_advice_by");
                i.putExtra("params", p);
                i.putExtra("id_key", "employee_id");
                i.putExtra("ismulti", true);
                i.putExtra("id_name", "employee_name");
                i.putExtra("title", "Select Employee");
                startActivityForResult(i, requestCode);
            }
        });

        // status must be present in the launching intent, because it is lowercased below with no
        // null check.
        status = getIntent().getStringExtra("status");
        pendingLevel = getIntent().getStringExtra("pend_at_level");

        status = getIntent().getStringExtra("status");
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        // The action row appears when the status mentions pending or hold and either user_allow is
        // not "0" or the stored user type is SUPERADMIN. Both sides of each | are evaluated, so
        // user_allow must be present whenever the status matches.
        if (status.toLowerCase().contains("pending") | status.toLowerCase().contains("hold")) {
            userAllow = getIntent().getExtras().getString("user_allow");
            if (!userAllow.equalsIgnoreCase("0")|sharedPrefs.getString("user_type", "").equalsIgnoreCase("SUPERADMIN")) {
                buttonsLayout.setVisibility(View.VISIBLE);

            }

        }

        // Read here, after the listeners exist. getData below relies on mainUrl already being set
        // when it builds its URL.
        mainUrl = getMain_url();
        userId = getUser_id();

        // A quotation id of null or "0" means no linked quotation. Otherwise its details load
        // alongside the order data, which is fetched in every case.
        if (quotid != null) {
            if (!quotid.equalsIgnoreCase("0")) {
                getQuotationData(quotid);

            }
        }
        getData();
    }

    /**
     * Posts token, user id and quotation id with caching turned off. res_code 1 opens the sheet
     * with the first record, 0 shows the server message, and 3 ends the session. Any other code,
     * and any malformed JSON, only dismisses the progress dialog.
     */
    private void getQuotationData(String quotationId) {
        showProgressDialog("");
        String url = getMain_url() + "/app/api.php?s=quotation_details_for_po";
        ConcordNetworkRequests networkRequests = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    if (res_code.equals("1")) {
                        setQuotationBottomLayout(jsonObject.getJSONArray("records").getJSONObject(0));
                    } else if (res_code.equals("0")) {
                        Toast.makeText(PurchaseOrderDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(PurchaseOrderDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                        // The broadcast closes every listening screen, this one included through
                        // its own receiver, before the PIN entry screen is started.
                        Intent inte = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(inte);
                        Intent cpinIntent = new Intent(PurchaseOrderDetail.this, EnterCpin.class);
                        startActivity(cpinIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Crashlytics.logException(error);
                cancelProgressDialog();
            }
        });
        networkRequests.setShouldCache(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("user_id", getUser_id());
        map.put("quotation_id", quotationId);
        networkRequests.setmParams(map);
        networkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(networkRequests);
    }

    /**
     * The content is filled only when the sheet is first created. Later calls skip the block and
     * just show the existing sheet if it is not already visible.
     */
    private void setQuotationBottomLayout(JSONObject quotationObject) {
        if (bottomSheetDialogQuotation == null) {
            bottomSheetDialogQuotation = new BottomSheetDialog(PurchaseOrderDetail.this);
            bottomSheetDialogQuotation.setContentView(R.layout.quotation_detail_layout);
            TextView quotationNoTv = bottomSheetDialogQuotation.findViewById(R.id.quotation_number);
            TextView quotationDateTv = bottomSheetDialogQuotation.findViewById(R.id.qotaton_date);
            TextView vendorTv = bottomSheetDialogQuotation.findViewById(R.id.vndor_name);
            TextView amountTv = bottomSheetDialogQuotation.findViewById(R.id.amount);
            bottomSheetDialogQuotation.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetDialogQuotation != null) {
                        bottomSheetDialogQuotation.dismiss();
                    }
                }
            });
            // Header fields and the item list are parsed in separate try blocks, so a missing
            // header key leaves the rest of the header blank but still loads the items.
            try {
                // Joins the number and serial with a hyphen, e.g. quotation_no "Q12" and
                // quotation_sno "3" give "Q12-3".
                quotationNoTv.setText(String.format("%s-%s", quotationObject.getString("quotation_no"), quotationObject.getString("quotation_sno")));
                quotationDateTv.setText(quotationObject.getString("quotation_date"));
                vendorTv.setText(quotationObject.getString("account_name"));
                amountTv.setText(String.format("%s%s", getString(R.string.rs_), quotationObject.getString("totalamt")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RecyclerView recyclerView = bottomSheetDialogQuotation.findViewById(R.id.recyclerview);
            QuotationItemsRecyclerviewAdapter adapter = new QuotationItemsRecyclerviewAdapter(this);
            recyclerView.setAdapter(adapter);
            try {
                adapter.updateList(quotationObject.getJSONArray("quotation_detail"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

        }
        if (!bottomSheetDialogQuotation.isShowing()) {
            bottomSheetDialogQuotation.show();
        }
    }

    /**
     * Acts only on RESULT_OK for request code 100 with non-null data. The button that launched the
     * picker is made non-clickable and the matching remark dialog opens, with status "1" for
     * approve and "0" for reject.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            employee_ids = data.getStringExtra("employee_id");
            switch (actionType) {
                case "approve":
                    acceptButton.setClickable(false);
                    setAlertDialog("1", getString(R.string.enter_approval_remark));

                    break;
                case "reject":
                    setAlertDialog("0", getString(R.string.enter_rejection_remark));
                    rejectButton.setClickable(false);
                    break;
            }
        }
    }

    /**
     * Loads the order lines and approval details, then fills the screen. On a network error a
     * snackbar offers a retry that calls this method again.
     */
    private void getData() {
        showProgressDialog("");
        // The list is replaced on each call, so a retry starts from an empty list rather than
        // adding to the old rows.
        purchaseItems = new ArrayList<>();
        String url = mainUrl + "/app/api.php?s=po_pend_d";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // Set before res_code is checked, from a pdf_link path whose leading
                    // "../upload_vchrdoc" becomes "/upload_vchrdoc" and is appended after mainUrl
                    // and a slash. A missing pdf_link key throws here and lands in the
                    // JSONException handler, which skips the whole response.
                    pdfLink = mainUrl + "/" + jsonObject.getString("pdf_link").replace("../upload_vchrdoc", "/upload_vchrdoc");
                    switch (res_code) {
                        case "1":
                            // Running sums over all rows. beforeDiscount totals total_amount and
                            // disc totals disc_amount.
                            double disc = 0;
                            double beforeDiscount = 0;
                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            // A remark is shown only when its key exists, its value is not the
                            // text "null", and it is not empty. remark1 uses a fixed "Remark"
                            // label; remark2 uses the string resource.
                            if (jsonObject.has("remark1")&& (!jsonObject.getString("remark1").equalsIgnoreCase("null")&&!TextUtils.isEmpty(jsonObject.getString("remark1")))) {
                                remark1View.setText(String.format("Remark: %s", jsonObject.getString("remark1")));
                            }
                            if (jsonObject.has("remark2")&& (!jsonObject.getString("remark2").equalsIgnoreCase("null")&&!TextUtils.isEmpty(jsonObject.getString("remark2")))) {
                                remark2View.setText(String.format("%s: %s", getString(R.string.remark), jsonObject.getString("remark2")));
                            }
                            // The presence of approve_by1 decides whether the approval section is
                            // filled or hidden. When it is present, approve_by2, approve_date1 and
                            // approve_date2 must also be present. The server marks an unfinished
                            // level with the text "null".
                            if (jsonObject.has("approve_by1")) {
                                if (jsonObject.getString("approve_by1").equals("null")) {
                                    approvedByOneView.setText(R.string.pending_by_hod);
                                } else {
                                    approvedByOneView.setText(jsonObject.getString("approve_by1"));
                                }
                                if (jsonObject.getString("approve_by2").equals("null")) {
                                    approvedByTwoView.setText(R.string.pending_by_admin);
                                } else {
                                    approvedByTwoView.setText(jsonObject.getString("approve_by2"));
                                }
                                if (jsonObject.getString("approve_date2").equals("null")) {
                                    approvedDateTwoView.setText("");
                                } else {
                                    // The value must hold a date and a time separated by a space.
                                    // The date part goes through DateReverse and the time part
                                    // through convertTo12Hour. Without the space, index [1] throws
                                    // an exception that the JSONException handler does not catch.
                                    approvedDateTwoView.setText(DateReverse.reverseDateyyyytodd(jsonObject.getString("approve_date2").split(" ")[0])
                                            + " " + GeneralUtility.convertTo12Hour(jsonObject.getString("approve_date2").split(" ")[1]));
                                }
                                if (jsonObject.getString("approve_date1").equals("null")) {
                                    approvedDateOneView.setText("");
                                } else {
                                    approvedDateOneView.setText(DateReverse.reverseDateyyyytodd(jsonObject.getString("approve_date1").split(" ")[0])
                                            + " " + GeneralUtility.convertTo12Hour(jsonObject.getString("approve_date1").split(" ")[1]));
                                }
                            } else {
                                approvalLinear.setVisibility(View.GONE);

                            }
                            // The attachment is taken from the first row only. The attachments
                            // view is hidden when that row has no filename, or when it is "none"
                            // or empty. With no rows the view stays visible and attachmentName
                            // stays empty.
                            if (dataArray.length() > 0) {
                                if (dataArray.getJSONObject(0).has("filename")) {
                                    attachmentName = dataArray.getJSONObject(0).getString("filename");
                                    if (attachmentName.equalsIgnoreCase("none") | attachmentName.equalsIgnoreCase("")) {
                                        findViewById(R.id.attachments).setVisibility(View.GONE);
                                    }
                                } else {
                                    findViewById(R.id.attachments).setVisibility(View.GONE);
                                }
                            }

                            // An empty bean goes first, so the adapter gets one more entry than
                            // there are data rows, and position 0 carries no item fields.
                            PurchaseOrderDetailsBean lable = new PurchaseOrderDetailsBean();
                            purchaseItems.add(lable);

                            for (int i = 0; i < dataArray.length(); i++) {
                                PurchaseOrderDetailsBean itemBean = new PurchaseOrderDetailsBean();
                                final JSONObject obj = dataArray.getJSONObject(i);

                                itemBean.setItemName(obj.getString("item_name"));
                                itemBean.setQty(obj.getString("po_qty"));
                                itemBean.setNewRate(obj.getString("unit_rate"));
                                itemBean.setTotalAmount(obj.getString("total_amount"));
                                // A total_amount that is not a number adds 0 to the sum, and
                                // disc_amount is handled the same way. The display fields above
                                // still get the raw strings.
                                double total_amount=0;
                                try {
                                     total_amount = Double.parseDouble(obj.getString("total_amount"));
                                } catch (NumberFormatException e) {
                                    total_amount = 0;
                                }
                                double discAmount = 0;
                                try {
                                    discAmount = Double.parseDouble(obj.getString("disc_amount"));
                                } catch (NumberFormatException ignored) {
                                }
                                // Example: rows with total_amount "100" and "50" and disc_amount
                                // "10" and "" give beforeDiscount 150 and disc 10, so setData
                                // receives 150, 140 and 10.
                                beforeDiscount = beforeDiscount + total_amount;
                                disc = disc + discAmount;
                                // The coloured stock line is built only when both stock keys
                                // exist. Otherwise the bean's stock string is left unset.
                                if (obj.has("stock") && (obj.has("stock_site"))) {
                                    itemBean.setCompany_site_stock_string("<font color=#EC0047>" + getString(R.string.company_stock) + ": </font> <font " +
                                            "color=#767676>" + obj.getString("stock") + ",</font>" + "<font color=#4cae50>" + getString(R.string.site_stock) + ": </font> <font " +
                                            "color=#767676>" + obj.getString("stock_site") + "</font>");

                                }

                                itemBean.setItemamount(obj.getString("item_amount"));
                                itemBean.setGst_rate(obj.getString("tax_rate"));
                                // Optional numeric fields fall back to "0" when the key is absent,
                                // JSON null, or empty.
                                itemBean.setGrn_qty(obj.has("grn_actqty") && !obj.isNull("grn_actqty") && !TextUtils.isEmpty(obj.getString("grn_actqty")) ?
                                        obj.getString("grn_actqty") : "0");
                                itemBean.setItem_budget(obj.has("item_budget") && !obj.isNull("item_budget") && !TextUtils.isEmpty(obj.getString("item_budget")) ?
                                        obj.getString("item_budget") : "0");
                                itemBean.setPur_till_date_site(obj.has("pur_till_date_site") && !obj.isNull("pur_till_date_site") && !TextUtils.isEmpty(obj.getString("pur_till_date_site")) ?
                                        obj.getString("pur_till_date_site") : "0");
                                itemBean.setPur_till_date_cmp(obj.has("pur_till_date_cmp") && !obj.isNull("pur_till_date_cmp") && !TextUtils.isEmpty(obj.getString("pur_till_date_cmp")) ?
                                        obj.getString("pur_till_date_cmp") : "0");
                                itemBean.setPend_qty((obj.has("pend_qty") && !obj.isNull("pend_qty") && !TextUtils.isEmpty(obj.getString("pend_qty")) ?
                                        obj.getString("pend_qty") : "0"));
                                // These keys are required. Any missing one throws a JSONException,
                                // which abandons the whole response, so setData is never reached
                                // and the list stays empty.
                                itemBean.setOldRate(obj.getString("old_rate"));
                                itemBean.setDiscAmount(obj.getString("disc_amount"));
                                itemBean.setExciseAmount(obj.getString("tax_amount_excise"));
                                itemBean.setTaxAmount(obj.getString("tax_amount"));
                                itemBean.setMunitName(obj.getString("munit_name"));
                                itemBean.setTechnical_description(obj.getString("technical_description"));
                                itemBean.setWarranty_description(obj.getString("warranty_description"));
                                itemBean.setOther_description(obj.getString("other_description"));

                                purchaseItems.add(itemBean);

                            }
                            setData(beforeDiscount, beforeDiscount - disc, disc);
                            break;
                        case "0":
                            Toast.makeText(PurchaseOrderDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                            break;
                        // Unlike the quotation and status calls, this path also finishes the
                        // screen after starting PIN entry.
                        case "3":
                            Toast.makeText(PurchaseOrderDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                            Intent inte = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(inte);
                            Intent cpinIntent = new Intent(PurchaseOrderDetail.this, EnterCpin.class);
                            startActivity(cpinIntent);
                            finish();
                            break;

                    }

                } catch (JSONException e) {
                    // The toast shows both the exception and the raw response text.
                    cancelProgressDialog();
                    Crashlytics.logException(e);
                    Toast.makeText(PurchaseOrderDetail.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.l(e.toString());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is also reported to the server under the "common" category.
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> p = new HashMap<>();
                p.put("pur_order_id", orderId);
                token = getSharedPreferences().getString("token", "");
                p.put("token", token);
                p.put("site_id", site_id);
                p.put("user_id", userId == null ? "" : userId);

                return GeneralUtility.filterParams(p);
            }
        };
        stringRequest.setTag(tag);
        // 30-second timeout with Volley's default retry count and backoff. A slow response can
        // therefore cause the POST to be sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Cancels only the requests tagged with tag, that is getData and the quotation fetch. The
     * changeStatus request has no tag and is not cancelled here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {

            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);

        }
    }

    /**
     * "##.##" keeps at most two decimals, drops trailing zeros and adds no grouping. For example,
     * 140.0 shows as "140" and 1234.5 as "1234.5". A new adapter is attached over purchaseItems on
     * each call.
     */
    private void setData(double totalAmount, double totalAfterDiscount, double disc) {

        totalAmountView.setText(new DecimalFormat("##.##").format(totalAmount));
        totalDiscView.setText(new DecimalFormat("##.##").format(disc));
        totalAfterDiscountView.setText(new DecimalFormat("##.##").format(totalAfterDiscount));
        final RecyclerviewAdapterPurchaseDetailActivity recyclerviewAdapter = new RecyclerviewAdapterPurchaseDetailActivity(this, purchaseItems);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerviewAdapter);
    }

    /**
     * Closes this activity and every activity below it in the same task affinity.
     */
    public void cancel(View button) {

        finishAffinity();

    }

    /**
     * Posts status "1" (approve) or "0" (reject) with the remark and the picked employee ids. On
     * res_code 1 it logs the action to the local database, reveals the approval panel, swaps the
     * button rows, and sets the message according to status. Codes 0 and 3 behave as in the other
     * requests.
     */
    public void changeStatus(final String status, final String remark) {
        showProgressDialog("");
        final String url = mainUrl + "/app/api.php?s=po_pend_2_approve";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    cancelProgressDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {
                        Toast.makeText(PurchaseOrderDetail.this, R.string.record_update_successfully, Toast.LENGTH_SHORT).show();
                        // The log entry is written only if the database instance exists and is
                        // open. Otherwise the server update still stands and only the local log is
                        // skipped.
                        OfflineEntries db = OfflineEntries.getAppDatabase(PurchaseOrderDetail.this);

                        String activityLog = "Approved Purchase Order number " + requestNo;
                        // The entry's time uses the base class's "hh:mm:ss a" formatter, e.g. a
                        // time like "03:07:09 PM".
                        String time = getUi_date_format("hh:mm:ss a").format(new Date());
                        OneDayActivityLogItem oneDayActivityLogItem = new OneDayActivityLogItem(activityLog, time);

                        if (db != null) {
                            if (db.isOpen()) {
                                db.logListDao().insertSingleItem(oneDayActivityLogItem);
                            }
                        }
                        approvalLayout.setVisibility(View.VISIBLE);
                        final TextView msg = (TextView) findViewById(R.id.msg);
                        final AppCompatImageView view = (AppCompatImageView) findViewById(R.id.circle_check);

                        // After 500 ms on the main thread, the check drawable is set and its
                        // animation started. The subscription is kept in disposable.
                        disposable = Completable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                view.setImageResource(R.drawable.toggle_unchecked_checked);
                                // The loaded drawable may be either the framework
                                // AnimatedVectorDrawable or the compat class, so each type is
                                // checked and started.
                                if (view.getDrawable() instanceof AnimatedVectorDrawable) {
                                    //noinspection ConstantConditions
                                    ((AnimatedVectorDrawable) view.getDrawable()).start();
                                } else if (view.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                                    //noinspection ConstantConditions
                                    ((AnimatedVectorDrawableCompat) view.getDrawable()).start();
                                }
                            }
                        });
                        // The approve/reject row is hidden and the second button row is shown in
                        // its place.
                        buttonsLayout.setVisibility(View.GONE);
                        buttonsLayout2.setVisibility(View.VISIBLE);

                        if (status.equalsIgnoreCase("1")) {
                            msg.setText(getString(R.string.po_approved_successfully));
                        } else {
                            msg.setText(getString(R.string.po_rejected_successfully));
                        }
                    } else if (res_code.equals("0")) {
                        Toast.makeText(PurchaseOrderDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(PurchaseOrderDetail.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent inte = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(inte);
                        Intent cpinIntent = new Intent(PurchaseOrderDetail.this, EnterCpin.class);
                        startActivity(cpinIntent);
                    }

                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Toast.makeText(PurchaseOrderDetail.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    GeneralUtility.l(e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error, PurchaseOrderDetail.this);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> p = new HashMap<>();
                p.put("user_id", userId == null ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                p.put("token", token);
                p.put("employee_ids", employee_ids);
                p.put("pur_order_id", orderId);
                p.put("status", status);
                p.put("remark", remark);

                return GeneralUtility.filterParams(p);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Builds the remark dialog from a custom layout with a transparent window background.
     * Submitting a non-empty remark calls changeStatus with the given status and closes the
     * dialog.
     */
    public String setAlertDialog(final String status, String message) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_for_create_album_poppu, null);
        TextView title = dialogView.findViewById(R.id.title);
        title.setText(message);
        dialogBuilder.setView(dialogView);
        final AlertDialog b = dialogBuilder.create();
        // getWindow is called after create, once the dialog has a window to style.
        b.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        b.show();
        final EditText ablumNameEt = (EditText) dialogView.findViewById(R.id.ablum_name);
        ImageView cancel = (ImageView) dialogView.findViewById(R.id.cancel);
        TextView create = (TextView) dialogView.findViewById(R.id.create);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remark = ablumNameEt.getText().toString();

                // An empty remark keeps the dialog open and shows a toast. A remark of only spaces
                // is not empty and is accepted.
                if (!TextUtils.isEmpty(remark)) {
                    changeStatus(status, remark);
                    b.cancel();
                } else {
                    Toast.makeText(PurchaseOrderDetail.this, getString(R.string.remark_cant_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The cancel icon only closes the dialog; nothing is submitted.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.cancel();

            }

        });
        return remark;
    }

    /**
     * Queues a system download of the file at mainUrl plus "/" plus filename. For example,
     * "docs/a.pdf" is titled "a.pdf", and its notification stays after completion.
     */
    public void download_file(String filename) {
        DownloadManager.Request request;
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(mainUrl + "/" + filename);
        request = new DownloadManager.Request(uri);
        request.setTitle(uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        manager.enqueue(request);
    }

    /**
     * Asks whether to raise an advance payment request against this order. The sheet is built
     * once; options is cleared on every open, so submit does nothing until a radio button is
     * changed.
     */
    private void optionCreateAutoPayReq() {
        options = "";
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(PurchaseOrderDetail.this);
            bottomSheetDialog.setContentView(R.layout.create_auto_pay_req_afterpo);

            ImageView deleteImageView = bottomSheetDialog.findViewById(R.id.imageView_delete);
            MaterialRippleLayout submitBtn = bottomSheetDialog.findViewById(R.id.btn_confirm);
            RadioGroup reqOptionGrp = bottomSheetDialog.findViewById(R.id.radiogroup_payment_mode);
            reqOptionGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.yes:
                            options = "yes";

                            break;
                        case R.id.no:
                            options = "no";

                            break;

                    }
                }
            });
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "yes" opens PaymentRequisitionEntry with the order's ids and names. The
                    // total is the formatted after-discount text, and pur_order_no is the title
                    // text including its "PO.:" prefix. "no" goes to the dashboard. Both close
                    // this screen.
                    switch (options) {
                        case "yes":
                            Intent intent = new Intent(PurchaseOrderDetail.this, PaymentRequisitionEntry.class);
                            intent.putExtra("advance_against_po", true);
                            intent.putExtra("acc_id", acc_id);
                            intent.putExtra("site_id", site_id);
                            intent.putExtra("po_id", orderId);
                            intent.putExtra("site_name", site_name);
                            intent.putExtra("acc_id", acc_id);
                            intent.putExtra("acc_name", accountNameView.getText().toString());
                            intent.putExtra("total", totalAfterDiscountView.getText().toString());
                            intent.putExtra("pur_order_no", pageTitle.getText().toString());
                            startActivity(intent);
                            finish();
                            break;
                        case "no":
                            Intent intent1 = new Intent(PurchaseOrderDetail.this, NewDashboardActivity.class);
                            startActivity(intent1);
                            finish();
                            break;
                    }
                }
            });
            // The close icon does more than dismiss: it also goes to the dashboard and finishes
            // this screen.
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                    Intent intent1 = new Intent(PurchaseOrderDetail.this, NewDashboardActivity.class);
                    startActivity(intent1);
                    finish();
                }
            });
            // Swiping the sheet away or tapping outside it only dismisses it; unlike the close
            // icon, no navigation happens.
            bottomSheetDialog.setCancelable(true);
        }
        bottomSheetDialog.show();
    }
}
