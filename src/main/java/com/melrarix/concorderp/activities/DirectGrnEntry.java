/*
 * Runs a five-page wizard for entering a direct goods received note (GRN) and submitting it to the
 * server. onCreate fills one shared grninfo JSON object with default header values and builds the
 * five step fragments, giving each the same user_id, token and main_url. The activity exposes
 * item_details, docs, the totals and grninfo through public getters and setters. The Continue
 * button runs a step-specific action for the current page and then advances the pager and the
 * progress bar. On the last page, saveDirectGRN either stores the entry locally when there is no
 * connection, or posts it. On success it starts a document upload service, writes an activity-log
 * row and opens the success screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.beans.DirectGRNOfflineEntry;
import com.melrarix.concorderp.beans.OneDayActivityLogItem;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.fragments.direct_grn.BillDetailsSecondStep;
import com.melrarix.concorderp.fragments.direct_grn.FifthStep;
import com.melrarix.concorderp.fragments.direct_grn.FirstStep;
import com.melrarix.concorderp.fragments.direct_grn.StepFourth;
import com.melrarix.concorderp.fragments.direct_grn.StepThreee;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.services.CommonImageUploadIntentServiceForAll;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager swipes are blocked, so the Previous and Continue handlers are the only way between pages,
 * and they keep the progress bar in step with the pager.
 */
public class DirectGrnEntry extends CommonBaseActivity {

    /**
     * Set in onCreate from main_url; saveDirectGRN builds the same address itself instead of
     * reading this field.
     */
    String apiUrl="";
    private BillDetailsSecondStep billDetailsSecondStep;
    private ArrayList<Fragment> fragments;
    private AddActivityCommonPagerAdapter pagerAdapter;
    private LinearLayout buttons;
    private StateProgressBar state_progress;
    private ConcordViewpager pager;
    /**
     * Index of the page being left or entered, 0 to 4, written by both button handlers before they
     * move the pager.
     */
    private int current_item;
    private MaterialRippleLayout previous, continue_btn;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Armed by the first back press and cleared by a Handler 2000 ms later; only a second press
     * while it is true leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce;
    OfflineEntries database;

    /**
     * Creates the list on first use, so callers such as saveOfflineEntry can call size() without a
     * null check.
     */
    public ArrayList<String> getDocs() {
        if (docs == null) {
            docs = new ArrayList<>();
        }
        return docs;
    }

    public void setDocs(ArrayList<String> docs) {
        this.docs = docs;
    }

    /**
     * Lazily created like getDocs; page 2 refuses to advance while this list is empty.
     */
    public ArrayList<JSONObject> getItem_details() {
        if (item_details == null) {
            item_details = new ArrayList<>();
        }
        return item_details;
    }

    public double getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(double total_quantity) {
        this.total_quantity = total_quantity;
    }

    public double getTotal_taxable_amount() {
        return total_taxable_amount;
    }

    public void setTotal_taxable_amount(double total_taxable_amount) {
        this.total_taxable_amount = total_taxable_amount;
    }

    public double getTotal_after_discount() {
        return total_after_discount;
    }

    public void setTotal_after_discount(double total_after_discount) {
        this.total_after_discount = total_after_discount;
    }

    public double getFinal_total() {
        return final_total;
    }

    public void setFinal_total(double final_total) {
        this.final_total = final_total;
    }

    /**
     * Each element is one item row; String.valueOf of the list gives JSON array text, which is
     * what the request and the offline entry store.
     */
    public ArrayList<JSONObject> item_details;
    public double total_quantity;
    /**
     * Base amount that the page-4 step adds packing, freight and their tax amounts to when
     * computing final_total.
     */
    public double total_taxable_amount = 0;
    public double total_after_discount = 0;
    public double final_total = 0;

    public ArrayList<String> docs;

    public String main_url;
    public String token;
    public String user_id;

    /**
     * Created eagerly in onCreate, so the overriding getters below normally return these same
     * instances.
     */
    SimpleDateFormat serverDateFormat, uiDateFormat;

    @Override
    public SimpleDateFormat getServer_date_format() {
        if (serverDateFormat == null) {
            serverDateFormat = new SimpleDateFormat(getString(R.string.server_date_format), Locale.getDefault());
        }
        return serverDateFormat;
    }

    @Override
    public SimpleDateFormat getUi_date_format() {
        if (uiDateFormat == null) {
            uiDateFormat = new SimpleDateFormat(getString(R.string.ui_date_format), Locale.getDefault());
        }
        return uiDateFormat;
    }

    /**
     * Returns the single header object that every step and the save path read and write.
     */
    public JSONObject getGrninfo() {
        if (grninfo == null) {
            grninfo = new JSONObject();
        }
        return grninfo;
    }

    public JSONObject grninfo;
    Toolbar toolbar;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grnstep_wise_entry);
        // One label per pager page, in pager order, handed to the progress bar.
        String[] stateNames = new String[]{"Basic", "Details", "Details", "Attachments", "Confirm"};


        // serverDateFormat must exist before the defaults below are formatted and before
        // saveDirectGRN parses grn_date back with it.
        serverDateFormat = new SimpleDateFormat(getString(R.string.server_date_format), Locale.getDefault());
        uiDateFormat = new SimpleDateFormat(getString(R.string.ui_date_format), Locale.getDefault());
        grninfo = getGrninfo();

        item_details = getItem_details();
        // The same instant is used for the GRN, bill and unload dates.
        Date c = new Date();


        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every value is stored as a string; the packing and freight amounts must stay numeric
        // text because page 4 runs Double.parseDouble on them, and a NumberFormatException would
        // not be caught by that JSONException handler.
        try {
            grninfo.put("grn_date", serverDateFormat.format(c));
            grninfo.put("bill_date", serverDateFormat.format(c));
            grninfo.put("unloaddate", serverDateFormat.format(c));
            grninfo.put("manual_slip_no", "");
            grninfo.put("recd_from", "0");
            grninfo.put("rec_by", "0");
            grninfo.put("rec_by_name", "0");
            grninfo.put("location_id", "0");
            grninfo.put("supplier_id", "0");
            grninfo.put("vendor_name", "");
            grninfo.put("cash_acc_id", "0");
            grninfo.put("partybill_amt", "0");
            grninfo.put("sel_veh_num", "");
            grninfo.put("partybill_no", "0");
            grninfo.put("packing_percantage", "0");
            // With "1", the success screen shows sel_veh_num as the vehicle number; any other
            // value makes it show truck_no.
            grninfo.put("isselfcarryvehicle", "1");
            grninfo.put("truck_no", "");
            grninfo.put("carryvehicleid", "0");


            grninfo.put("packing_charge_amt", "0");
            grninfo.put("vat_packing_tax_id", "0");
            grninfo.put("vat_packing_percantage", "0");
            grninfo.put("vat_packing_amt", "0");

            grninfo.put("freight_type", "FOR");
            grninfo.put("freight_amount", "0");
            grninfo.put("vat_freight_amount", "0");
            grninfo.put("vat_freight_percentage", "0");
            grninfo.put("vat_freight_tax_id", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Empty strings are used when the preferences hold no value, which makes every request URL
        // relative to "/app/api.php".
        main_url = getSharedPreferences().getString("main_url", "");
        token = getSharedPreferences().getString("token", "");
        user_id = getSharedPreferences().getString("user_id", "");

        state_progress = findViewById(R.id.state_progress);
        state_progress.setStateDescriptionData(stateNames);
        // The same action is broadcast by saveDirectGRN when the server reports res_code "3", so
        // this screen closes itself through its own receiver.
        final IntentFilter intentFilter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        apiUrl = main_url + "/app/api.php?s=direct_grn_entry";
        // Paired with unregisterReceiver in onDestroy; registering without that would leak the
        // receiver.
        registerReceiver(broadcastReceiver, intentFilter);
        previous = findViewById(R.id.previous);
        continue_btn = findViewById(R.id.continue_btn);
        // A single Bundle is shared by all five fragments as their arguments.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("main_url", main_url);

        // Page index equals list position, and the Continue handler casts fragments.get(0), get(1)
        // and get(3) to FirstStep, BillDetailsSecondStep and StepFourth, so reordering this list
        // causes ClassCastException.
        fragments = new ArrayList<>();
        FirstStep firstStep = new FirstStep();
        firstStep.setArguments(bundle);
        fragments.add(firstStep);


        billDetailsSecondStep = new BillDetailsSecondStep();
        billDetailsSecondStep.setArguments(bundle);
        fragments.add(billDetailsSecondStep);


        StepThreee stepThird = new StepThreee();
        stepThird.setArguments(bundle);
        fragments.add(stepThird);
        StepFourth stepFourth = new StepFourth();
        stepFourth.setArguments(bundle);
        fragments.add(stepFourth);

        FifthStep fifthStep = new FifthStep();
        fifthStep.setArguments(bundle);
        fragments.add(fifthStep);

        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttons = findViewById(R.id.buttons);

        pager = findViewById(R.id.pager);
        // A limit of 5 keeps all five pages alive, so values typed into earlier steps are not lost
        // when the user moves forward and back.
        pager.setOffscreenPageLimit(5);
        // Swiping is disabled; pages change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                // Returning true consumes every touch, which disables swiping.
                return true;
            }
        });

        pager.setAdapter(pagerAdapter);
        // The first argument asks the pager to draw pages in reverse order while
        // FadePageTransformer animates them.
        pager.setPageTransformer(true, new FadePageTransformer());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                if (position > 0) {
                    previous.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previous.setVisibility(View.GONE);
                }

                switch (position) {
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
            public void onPageScrollStateChanged(int state) {

            }
        });


        previous.setOnClickListener(new View.OnClickListener() {
            // Kept as a field of the listener, so an index outside 0 to 4 would reuse the state
            // from the previous click.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Stays at 0 when already on the first page, so the pager is simply re-set to page
                // 0.
                current_item = pager.getCurrentItem();
                if (current_item > 0) {
                    current_item = current_item - 1;
                }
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
        continue_btn.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Each branch runs the current page's own action before the shared code below
                // advances; only the item check on page 2 can stop the move.
                current_item = pager.getCurrentItem();
                // Pages 0 and 1 delegate to their fragments' goForward; whatever it does, this
                // handler still moves to the next page afterwards.
                if (current_item == 0) {
                    ((FirstStep) fragments.get(current_item)).goForward();
                } else if (current_item == 1) {
                    ((BillDetailsSecondStep) fragments.get(current_item)).goForward();
                } else if (current_item == 2) {
                    // Returning here leaves the pager and progress bar unchanged until at least
                    // one item row exists.
                    if (item_details == null || item_details.size() <= 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Please Add Atleast One Item", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        return;
                    }
                } else if (current_item == 3) {

                    ((StepFourth) fragments.get(current_item)).continu();
                    try {
                        // final_total is taxable amount plus packing charge, packing tax, freight
                        // and freight tax, rounded to 4 places; for example 1000 + 50 + 9 + 100 +
                        // 18 gives 1177.0.
                        final_total = round(total_taxable_amount + Double.parseDouble(getGrninfo().getString("packing_charge_amt"))
                                + Double.parseDouble(grninfo.getString("vat_packing_amt"))
                                + Double.parseDouble(getGrninfo().getString("freight_amount"))

                                + Double.parseDouble(getGrninfo().getString("vat_freight_amount")), 4);
                        // The base-class helpers split final_total into the value sent as
                        // grn_totalamt and the value sent as round_off.
                        grninfo.put("grn_totalamt", getIntegerPart(final_total));
                        grninfo.put("round_off", getRoundOffPart(final_total));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (current_item == 4) {
                    // Runs on the last page; afterwards current_item stays 4, so the pager remains
                    // on the confirm page while the request runs.
                    saveDirectGRN();
                }

                // Caps the index at 4, the last of the five pages.
                if (current_item < 4) {
                    current_item = current_item + 1;
                }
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
    }

    /**
     * Undoes the registration made in onCreate; the null check covers a destroy before the
     * receiver was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }
        this.doubleBackToExitPressedOnce = true;


        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG);
        snackbar.show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Offline, the entry is written to the local database and the screen closes without any
     * request; online, the GRN is posted and the reply is handled in the listener.
     */
    public void saveDirectGRN() {
        if (!checkInternet()) {
            saveOfflineEntry();
            Toast.makeText(this, "GRN Saved Locally", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Both the success listener and the error listener cancel this dialog, so it does not stay
        // up after a reply or a failure.
        showProgressDialog("");


        final String url = main_url + "/app/api.php?s=direct_grn_entry";
        // ArrayList.toString wraps each JSONObject's JSON text in brackets, so item_details
        // reaches the server as a JSON array string and grninfo as an object string.
        HashMap<String, String> local_params = new HashMap<>();
        local_params.put("item_details", String.valueOf(getItem_details()));
        local_params.put("grninfo", String.valueOf(grninfo));
        local_params.put("token", token);
        local_params.put("user_id", user_id);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A reply without res_code or res_msg throws JSONException, which makes
                        // the buttons visible again and logs the exception to Crashlytics.
                        String res_code = jsonObject.getString("res_code");
                        String res_msg = jsonObject.getString("res_msg");
                        switch (res_code) {
                            case "1":
                                // Documents are uploaded after the GRN is created, because the
                                // service needs the grn_id the server returned; the list of paths
                                // goes as the "docs" extra.
                                if (getDocs() != null && getDocs().size() > 0) {
                                    Bundle bundle = new Bundle();
                                    Intent i = new Intent(DirectGrnEntry.this, CommonImageUploadIntentServiceForAll.class);
                                    bundle.putString("url", main_url + "/app/api.php?s=direct_grn_entry");
                                    bundle.putString("grn_id", jsonObject.getString("grn_id"));
                                    bundle.putString("token", token);
                                    bundle.putString("user_id", user_id);
                                    bundle.putBoolean("multipledocs", true);
                                    i.putExtra("docs", DirectGrnEntry.this.getDocs());
                                    i.putExtras(bundle);


                                    startService(i);
                                }

                                // Adds a line to the one-day activity log with the voucher number
                                // and the current time, skipped when the database is null or
                                // closed.
                                OfflineEntries database = OfflineEntries.getAppDatabase(DirectGrnEntry.this);
                                String grn = "Created Direct GRN Number " + jsonObject.getString("Vno");
                                OneDayActivityLogItem oneDayActivityLogItem = new OneDayActivityLogItem(grn, getUi_date_format("hh:mm:ss a").format(new Date()));
                                if (database != null && database.isOpen())
                                    database.logListDao().insertSingleItem(oneDayActivityLogItem);

                                Intent intent = new Intent(DirectGrnEntry.this, DirectGRNEntrySuccessfull.class);

                                intent.putExtra("items", String.valueOf(getItem_details()));
                                intent.putExtra("vno", "GRN No. " + jsonObject.getString("Vno"));

                                // Dates are parsed back from server format and shown as
                                // dd.MM.yyyy. A ParseException here is only printed, so the upload
                                // service and the log row already exist but the success screen
                                // does not open.
                                intent.putExtra("grn_date", getUi_date_format("dd.MM.yyyy").format(serverDateFormat.parse(grninfo.getString("grn_date"))));
                                intent.putExtra("received_date", getUi_date_format("dd.MM.yyyy").format(serverDateFormat.parse(grninfo.getString("unloaddate"))));
                                intent.putExtra("manual_slip_no", grninfo.getString("manual_slip_no"));
                                intent.putExtra("vendor_name", grninfo.getString("vendor_name"));
                                // rec_by_name is seeded with "0" in onCreate, but
                                // rec_location_name is not, so the has() check returns "" when no
                                // step has set it.
                                intent.putExtra("rec_by", grninfo.has("rec_by_name") ? grninfo.getString("rec_by_name") : "");
                                intent.putExtra("rec_location", grninfo.has("rec_location_name") ? grninfo.getString("rec_location_name") : "");
                                intent.putExtra("veh_number", grninfo.getString("isselfcarryvehicle").equals("1") ? grninfo.getString("sel_veh_num") : grninfo.getString("truck_no"));

                                startActivity(intent);
                                finish();
                                break;
                            // The server rejected the entry: the buttons are shown again and the
                            // server's message is displayed so the user can correct and retry.
                            case "0":
                                buttons.setVisibility(View.VISIBLE);
                                Toast.makeText(DirectGrnEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                                break;
                            // Session expired: the broadcast closes this activity through its own
                            // receiver, and EnterCpin is opened.
                            case "3":
                                Toast.makeText(DirectGrnEntry.this, res_msg, Toast.LENGTH_SHORT).show();

                                final Intent broadcastIntent = new Intent("ACTION_SESSION_EXPIRED");
                                DirectGrnEntry.this.sendBroadcast(broadcastIntent);
                                Intent i = new Intent(DirectGrnEntry.this, EnterCpin.class);
                                startActivity(i);
                                break;
                            // Any other code does nothing further; the progress dialog has already
                            // been cancelled.
                            default:

                                break;
                        }
                    } catch (JSONException e) {
                        buttons.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                        Crashlytics.logException(e);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DirectGrnEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // A network or server error is logged and the dialog cancelled, but no message is shown to
        // the user.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Crashlytics.logException(error);
                cancelProgressDialog();
            }
        };

        // The form fields go through setmParams, and the request runs on the application-wide
        // Volley queue.
        ConcordNetworkRequests networkRequests = new ConcordNetworkRequests(Request.Method.POST, url, listener, errorListener);

        networkRequests.setmParams(local_params);
        MyApplicationClass.getInstance().getRequestQueue().add(networkRequests);

    }


    /**
     * Adds qty and amount to grninfo so the stored copy carries its totals, then saves docs, items
     * and header as text in one offline row.
     */
    private String saveOfflineEntry() {

        try {
            grninfo.put("qty", getTotal_quantity());
            grninfo.put("amount", getFinal_total());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DirectGRNOfflineEntry offlineEntry = new DirectGRNOfflineEntry();
        // Document paths are joined with commas, and an empty list is stored as an empty string.
        offlineEntry.setDocs(getDocs().size() > 0 ? TextUtils.join(",", getDocs()) : "");
        offlineEntry.setItem_details(String.valueOf(getItem_details()));
        offlineEntry.setGrninfo(String.valueOf(grninfo));
        // Assigns the activity field here; the success path in saveDirectGRN uses its own local
        // instance instead.
        database = OfflineEntries.getAppDatabase(DirectGrnEntry.this);
        database.directGrnAccess().insertDirectGrnOffline(offlineEntry);

        return "";
    }


    /**
     * Only makes sure docs is non-null; unlike getDocs it returns nothing.
     */
    public void getDocList() {
        if (docs == null)
            docs = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
