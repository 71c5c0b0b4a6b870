/*
 * Runs a five-step goods receipt (GRN) entry wizard. A pager that cannot be swiped holds five step
 * fragments, and each fragment gets the same bundle of session values read from shared
 * preferences. The Previous and Continue buttons move between steps while a state progress bar
 * follows the page. Data shared across steps (selected PO object, item rows, GRN info object,
 * vendor id, GRN date) lives in fields exposed through public getters and setters. On the last
 * step Continue collects files and opens a remark dialog, and either dialog button posts a
 * multipart upload whose success response logs an offline entry and opens the success screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.fragments.grn_entry.FifthStep;
import com.melrarix.concorderp.fragments.grn_entry.FirstStep;
import com.melrarix.concorderp.fragments.grn_entry.FourthStep;
import com.melrarix.concorderp.fragments.grn_entry.SecondStep;
import com.melrarix.concorderp.fragments.grn_entry.ThirdStep;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRNStepWiseEntryActivity extends CommonBaseActivity {

    private BroadcastReceiver broadcastReceiver;
    private MaterialRippleLayout previous;
    private MaterialRippleLayout continue_btn;
    private StateProgressBar state_progress;
    private ConcordViewpager pager;
    /**
     * Filled from shared preferences in onCreate and copied into every step fragment's arguments
     * bundle; also sent as form fields on upload.
     */
    public String main_url, user_id, token;
    private String client_id;
    public String company_name;
    private AddActivityCommonPagerAdapter pagerAdapter;
    /**
     * Scratch index for the button handlers; each click reloads it from pager.getCurrentItem(), so
     * the pager, not this field, holds the real position.
     */
    private int current_item;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
     * while it is true leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Pager order matters: the Continue handler casts index 2 to ThirdStep and index 4 to
     * FifthStep, so reordering this list breaks those casts.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Set only by the dialog's create button; if the dialog is dismissed with cancel it stays null
     * and String.valueOf sends the text "null" as checked_remark.
     */
    private String remark;
    Toolbar toolbar;
    /**
     * Result of FifthStep.forward() on the last step; when null the upload carries no file part.
     */
    ArrayList<File> files;
    /**
     * Initialised in onCreate to the current time as "yyyy-MM-dd HH:mm" and sent both as a form
     * field and as an extra to the success screen.
     */
    private String grndate;

    public String getGrndate() {
        return grndate;
    }

    public void setGrndate(String grndate) {
        this.grndate = grndate;
    }

    public ArrayList<JSONObject> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<JSONObject> arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * Item rows as JSONObjects; Continue on page 1 reads their rec_qty and rec_wt, and the upload
     * serialises the list twice in two different ways (ArrayList text for the request, JSONArray
     * for the success intent).
     */
    public ArrayList<JSONObject> arrayList;

    private String responseString;
    /**
     * jsonObject is the selected PO and gates leaving page 0 while null; jsonObject2 is the GRN
     * info, seeded with location_id and rec_by of "0" and filtered before upload.
     */
    public JSONObject jsonObject,jsonObject2;

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String vendor_id;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public JSONObject getJsonObject2() {
        return jsonObject2;
    }

    public void setJsonObject2(JSONObject jsonObject2) {
        this.jsonObject2 = jsonObject2;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Shown again on any upload failure path so the user can retry.
     */
    private LinearLayout buttons;

    /**
     * Builds the wizard: seeds shared state, reads session values, wires the session-expired
     * receiver, creates the five steps in pager order and installs the page and button listeners.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grnstep_wise_entry);
        toolbar = findViewById(R.id.toolbar);
        arrayList = new ArrayList<>();
        jsonObject2 = new JSONObject();
        // The date is fixed once at creation, so a long session still submits the time the screen
        // was opened unless a step calls setGrndate.
        SimpleDateFormat simpleDateFormat = getServer_date_format("yyyy-MM-dd HH:mm");
        grndate = simpleDateFormat.format(new Date());
        try {
            // Both keys start as "0" so the GRN info has values even if no step fills them.
            jsonObject2.put("location_id","0");
            jsonObject2.put("rec_by","0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }

        });


        main_url = getSharedPreferences().getString("main_url", "");
        token = getSharedPreferences().getString("token", "");
        user_id = getSharedPreferences().getString("user_id", "");
        client_id = prefs.getString("client_id", "");

        state_progress = findViewById(R.id.state_progress);
        // Five labels, one per pager page 0 to 4; the two "Details" entries belong to pages 1 and
        // 2.
        String[] stateDescriptions = {"Vendor/PO", "Details", "Details", "Review", "Confirm"};
        state_progress.setStateDescriptionData(stateDescriptions);

        // Any ACTION_SESSION_EXPIRED broadcast closes this screen; the receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(broadcastReceiver, filter);

        previous = findViewById(R.id.previous);
        continue_btn = findViewById(R.id.continue_btn);
        // One Bundle instance is shared by all five fragments, so each sees the same user_id,
        // token, main_url and client_id.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("main_url", main_url);
        bundle.putString("client_id", client_id);
        FirstStep first_step = new FirstStep();
        first_step.setArguments(bundle);
        SecondStep second_step = new SecondStep();
        ThirdStep third_step = new ThirdStep();
        third_step.setArguments(bundle);
        second_step.setArguments(bundle);
        FourthStep fourth_step = new FourthStep();
        fourth_step.setArguments(bundle);
        FifthStep fifth_step = new FifthStep();
        fifth_step.setArguments(bundle);
        fragments = new ArrayList<>();
        fragments.add(first_step);
        fragments.add(second_step);
        fragments.add(third_step);
        fragments.add(fourth_step);
        fragments.add(fifth_step);

        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttons = findViewById(R.id.buttons);
        pager = findViewById(R.id.pager);
        // A limit equal to the page count keeps all five fragments alive, so data entered in
        // earlier steps survives moving back and forth.
        pager.setOffscreenPageLimit(fragments.size());
        // Swiping is disabled; steps change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new FadePageTransformer());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                if (i > 0)
                    previous.setVisibility(View.VISIBLE);
                if (i == 0)
                    previous.setVisibility(View.GONE);

                switch (i) {
                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        stateNumber = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                }
                state_progress.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // Steps back one page and never goes below 0; the listener's own stateNumber field keeps
        // its last value between clicks.
        previous.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                current_item = pager.getCurrentItem();
                if (current_item > 0)
                    current_item -= 1;
                // setCurrentItem also fires onPageSelected, which sets the same progress state
                // that the switch below sets again.
                pager.setCurrentItem(current_item);
                switch (current_item) {
                    case 0:
                        stateNumber = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        stateNumber = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        stateNumber = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                }
                state_progress.setCurrentStateNumber(stateNumber);
            }
        });

        // Checks the current page before advancing: page 0 needs a PO, page 1 needs at least one
        // received item, page 2 calls ThirdStep.goForward, and page 4 gathers files and opens the
        // remark dialog instead of moving.
        continue_btn.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View view) {
                current_item = pager.getCurrentItem();
                // No PO object set yet means the user cannot leave the first step; the snackbar is
                // shown and nothing advances.
                if (current_item == 0 && jsonObject == null) {
                    Snackbar.make(findViewById(android.R.id.content), "Please Select a PO to continue", Snackbar.LENGTH_SHORT).show();
                } else {
                    if (current_item == 1) {
                        boolean rec_qty_greater_than_zero = false;
                        if (arrayList != null && arrayList.size() > 0) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                JSONObject jsonObject = arrayList.get(i);
                                try {
                                    // Because && binds tighter than |, a row passes when rec_qty
                                    // is non-empty, or when rec_wt is non-empty and rec_qty parses
                                    // above zero; | evaluates both sides, so rec_qty "" with
                                    // rec_wt "5" parses "" and throws, and the catch skips that
                                    // row. Example: rec_qty "2", rec_wt "" passes.
                                    if (!TextUtils.isEmpty(jsonObject.getString("rec_qty")) | !TextUtils.isEmpty(jsonObject.getString("rec_wt")) && Double.parseDouble(jsonObject.getString("rec_qty")) > 0) {
                                        rec_qty_greater_than_zero = true;
                                        break;
                                    }
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Without a passing row the handler returns early, so the page and
                        // progress bar stay on step 2.
                        if (!rec_qty_greater_than_zero) {
                            Snackbar.make(findViewById(android.R.id.content), "Please Receive Atleast one item", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (current_item == 2) {
                        ((ThirdStep) fragments.get(2)).goForward();
                    } else if (current_item == 4) {
                        // On the last page the files are taken before the dialog opens;
                        // current_item stays 4 because of the cap below, so the pager does not
                        // move.
                        files = ((FifthStep) fragments.get(4)).forward();
                        setAlertDialog();
                    }
                    // Caps the index at 4, the last page, so Continue on the final step never runs
                    // past the fragment list.
                    if (current_item < 4)
                        current_item += 1;
                    pager.setCurrentItem(current_item);
                    switch (current_item) {
                        case 0:
                            stateNumber = StateProgressBar.StateNumber.ONE;
                            break;
                        case 1:
                            stateNumber = StateProgressBar.StateNumber.TWO;
                            break;
                        case 2:
                            stateNumber = StateProgressBar.StateNumber.THREE;
                            break;
                        case 3:
                            stateNumber = StateProgressBar.StateNumber.FOUR;
                            break;
                        case 4:
                            stateNumber = StateProgressBar.StateNumber.FIVE;
                            break;
                    }
                    state_progress.setCurrentStateNumber(stateNumber);
                }
            }
        });
    }

    /**
     * Pairs with registerReceiver in onCreate; the null check covers a create that failed before
     * assignment.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Shows the remark dialog. Both of its buttons start the upload, so the dialog only decides
     * whether a remark goes with the entry. Each call builds a new dialog.
     */
    public void setAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View layout = LayoutInflater.from(GRNStepWiseEntryActivity.this).inflate(R.layout.layout_for_create_album_poppu, null);
        TextView title = layout.findViewById(R.id.title);
        title.setText("Please Enter Remark");
        builder.setView(layout);

        final EditText album_name = layout.findViewById(R.id.ablum_name);
        ImageView cancel = layout.findViewById(R.id.cancel);
        TextView create = layout.findViewById(R.id.create);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!dialog.isShowing())
            dialog.show();

        // The touch listener returns true for every event, so only ACTION_UP triggers the upload
        // and the view never reaches click handling.
        create.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reads the typed text; an empty field gives an empty remark, unlike cancel,
                    // which leaves remark unchanged.
                    remark = String.valueOf(album_name.getText().toString());
                    uploadImages();

                    dialog.cancel();
                }
                return true;
            }
        });

        // Cancelling the remark still uploads the entry, just without a remark
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    uploadImages();
                    dialog.cancel();
                }
                return true;
            }
        });


    }

    /**
     * Requires two back presses within 2000 ms; the toolbar's navigation icon routes here too, so
     * it follows the same rule.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }
        doubleBackToExitPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Advances one page from wherever the pager is, with no upper cap and none of the Continue
     * handler's checks; onPageSelected still updates the progress bar.
     */
    public void goForwardFirstStep() {
        current_item = pager.getCurrentItem();
        current_item += 1;
        pager.setCurrentItem(current_item);
    }

    /**
     * Builds a multipart POST to main_url plus the store_grn_entry path. The form fields go in
     * first and the request runs last; the response handler branches on res_code.
     */
    public void uploadImages() {

        ConcordMultipartRequests request = new ConcordMultipartRequests(getMain_url() + "/app/api.php?s=store_grn_entry", new ConcordMultipartRequests.ResponseListener() {

            @Override
            public void onResponse(String result) {
                // Dismisses the progress dialog before any branch, so it closes on success, on a
                // server code and on a null result alike.
                cancelProgressDialog();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status_code = jsonObject.getString("res_code");
                        String message = jsonObject.getString("res_msg");

                        // "0" shows the server's res_msg, "1" is success, "3" and any other code
                        // do nothing, which leaves the user on the last step.
                        switch (status_code) {
                            case "0":
                                Toast.makeText(GRNStepWiseEntryActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            case "1":
                                // Success log text is "Created GRN from purchase Order Number "
                                // plus Vno, stamped with "hh:mm:ss a"; it is written only when the
                                // database is open.
                                OfflineEntries db = OfflineEntries.getAppDatabase(GRNStepWiseEntryActivity.this);
                                String message1 = "Created GRN from purchase Order Number " + jsonObject.getString("Vno");
                                OneDayActivityLogItem logItem = new OneDayActivityLogItem(message1, getUi_date_format("hh:mm:ss a").format(new Date()));
                                if (db != null && db.isOpen())
                                    db.logListDao().insertSingleItem(logItem);
                                Intent intent = new Intent(GRNStepWiseEntryActivity.this, GrnSuccessActivity.class);
                                intent.putExtra("Vno", jsonObject.getString("Vno"));
                                // The success screen gets items as a JSONArray string, and
                                // grn_info already holds the defaults written in place by
                                // filterGrnInfoJsonObject during request building.
                                intent.putExtra("items", String.valueOf(new JSONArray(arrayList)));
                                intent.putExtra("grn_info", String.valueOf(jsonObject2));
                                intent.putExtra("grndate", String.valueOf(grndate));
                                startActivity(intent);
                                finish();
                                break;
                            case "3":
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    buttons.setVisibility(View.VISIBLE);
                    Toast.makeText(GRNStepWiseEntryActivity.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ConcordMultipartRequests.ErrorListener() {
            @Override
            public void onError(Exception e) {
                cancelProgressDialog();
                // Transport errors are reported to Crashlytics before the same user-facing failure
                // handling as a null result.
                Crashlytics.logException(e);
                buttons.setVisibility(View.VISIBLE);
                Toast.makeText(GRNStepWiseEntryActivity.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
            }
        });
        try {
            // String.valueOf on the list uses ArrayList.toString, which joins each JSONObject's
            // text with ", " inside brackets, for example "[{...}, {...}]".
            request.addFormData("item_details", String.valueOf(arrayList));
            // The filter changes jsonObject2 itself and returns it, so the replaced defaults stay
            // in the shared object after this call.
            request.addFormData("grninfo", filterGrnInfoJsonObject(jsonObject2).toString());
            request.addFormData("user_id", String.valueOf(getUser_id()));
            request.addFormData("main_url", String.valueOf(getMain_url()));
            request.addFormData("checked_remark", String.valueOf(remark));
            request.addFormData("token", String.valueOf(getToken()));
            request.addFormData("grndate", grndate);
            // Files go under the key "file_name[]"; when files is null the request is sent without
            // a file part.
            if(files!=null)
                request.addMultipleFilesUsingFileArray("file_name[]",files);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        request.execute();
    }

    // Replaces empty GRN info values with server-acceptable defaults
    private JSONObject filterGrnInfoJsonObject(JSONObject obj) {
        try {
            if(obj.has("party_id") && TextUtils.isEmpty(obj.getString("party_id"))){
                obj.put("party_id","0");
            }
            if(obj.has("location_id") && TextUtils.isEmpty(obj.getString("location_id"))){
                obj.put("location_id","0");
            }
            if(obj.has("rec_by") && TextUtils.isEmpty(obj.getString("rec_by"))){
                obj.put("rec_by","0");
            }
            if(obj.has("bill_no") && TextUtils.isEmpty(obj.getString("bill_no"))){
                obj.put("bill_no","0");
            }
            if(obj.has("bill_date") && TextUtils.isEmpty(obj.getString("bill_date"))){
                obj.put("bill_date","1970-01-01");
            }
            if(obj.has("challan") && TextUtils.isEmpty(obj.getString("challan"))){
                obj.put("challan","none");
            }
            if(obj.has("challan_date") && TextUtils.isEmpty(obj.getString("challan_date"))){
                obj.put("challan_date","1970-01-01");
            }
            if(obj.has("lrno") && TextUtils.isEmpty(obj.getString("lrno"))){
                obj.put("lrno","0");
            }
            if(obj.has("lr_date") && TextUtils.isEmpty(obj.getString("lr_date"))){
                obj.put("lr_date","1970-01-01");
            }
            if(obj.has("vendor") && TextUtils.isEmpty(obj.getString("vendor"))){
                obj.put("vendor","none");
            }
            if(obj.has("amount") && TextUtils.isEmpty(obj.getString("amount"))){
                obj.put("amount","0");
            }
            if(obj.has("transporter") && TextUtils.isEmpty(obj.getString("transporter"))){
                obj.put("transporter","none");
            }
            if(obj.has("gatepassno") && TextUtils.isEmpty(obj.getString("gatepassno"))){
                obj.put("gatepassno","0");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
