/*
 * Runs a five-step wizard for entering an indent-to-PO record. The steps are fragments in a pager
 * that cannot be swiped, so only the previous and continue buttons change the page, and a step
 * progress bar follows the current page. The activity holds the entry's state: a grninfo JSON
 * object seeded with string defaults, lists of item and term JSON objects, attached document
 * entries and running totals, all reachable through public fields and accessors. The continue
 * button checks or delegates to the current page's fragment before moving on, and on the last page
 * it calls saveDirectGRN. That method either stores the entry in a local database on a background
 * thread when there is no connection, or posts it as multipart form data and acts on the returned
 * res_code.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.kofigyan.stateprogressbar.StateProgressBar.StateNumber;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.beans.DirectGRNOfflineEntry;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.fragments.indent_to_po.FifthFragmentIndentToPO;
import com.melrarix.concorderp.fragments.indent_to_po.FourthFragmentIndentToPO;
import com.melrarix.concorderp.fragments.indent_to_po.SecondFragmentIndentToPO;
import com.melrarix.concorderp.fragments.indent_to_po.StepOneForIndentToPO;
import com.melrarix.concorderp.fragments.indent_to_po.ThirdFragmentIndentToPO;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getSharedPreferences, checkInternet, round and the progress dialog helpers are not defined here
 * and are inherited from CommonBaseActivity.
 */
public class IndentToPoEntry extends CommonBaseActivity {
    private MaterialRippleLayout previous, continue_btn;
    private ConcordViewpager pager;
    private AddActivityCommonPagerAdapter pagerAdapter;
    private LinearLayout buttons;
    /**
     * Holds the step fragments in the order they are added in onCreate; the continue listener
     * casts entries by index, so that order and the casts must stay matched.
     */
    private ArrayList<Fragment> fragments;
    private StateProgressBar state_progress;
    /**
     * Working copy of the pager position, re-read from the pager at the start of every button
     * click and then moved by at most one.
     */
    private int current_item;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set by the first back press and cleared again after 2000 ms; a second press while it is set
     * leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce;
    Toolbar toolbar;
    TextView titleView;
    String emptyText = "";
    public String site_id, token, user_id, main_url;
    /**
     * Header fields of the entry as a JSON object; onCreate seeds its keys, and on upload every
     * key becomes its own form field.
     */
    public JSONObject grninfo;
    public ArrayList<String> docs;
    /**
     * item_details must hold at least one entry before the user can leave page 1; both lists are
     * sent as their string forms.
     */
    public ArrayList<JSONObject> item_details, terms_details;
    /**
     * Written only through its setter, and copied into grninfo as "qty" when the entry is saved
     * offline.
     */
    public double total_quantity;
    public boolean tax_used = false, discount_used = false;
    public double total_taxable_amount = 0;
    public double total_after_discount = 0;
    /**
     * Computed when the user leaves page 3, rounded to three places, and stored as "amount" in an
     * offline save.
     */
    public double final_total = 0;
    private ThirdFragmentIndentToPO thirdFragmentIndentToPO;
    SimpleDateFormat serverDateFormat;
    SimpleDateFormat uiDateFormat;
    OfflineEntries offlineDatabase;

    /**
     * Creates the list on first use so callers never receive null; the upload passes this list to
     * addMultipleFiles.
     */
    public ArrayList<String> getDocs() {
        if (docs == null)
            docs = new ArrayList<>();
        return docs;
    }

    public void setDocs(ArrayList<String> docs) {
        this.docs = docs;
    }

    /**
     * Same lazy creation as getDocs, so size checks and String.valueOf on the result never fail on
     * null.
     */
    public ArrayList<JSONObject> getItem_details() {
        if (item_details == null)
            item_details = new ArrayList<>();
        return item_details;
    }
    /**
     * Lazily created like the item list; it is sent on upload but is not stored by the offline
     * save.
     */
    public ArrayList<JSONObject> getTerms_details() {
        if (terms_details == null)
            terms_details = new ArrayList<>();
        return terms_details;
    }
    public double getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(double total_quantity) {
        this.total_quantity = total_quantity;
    }

    public boolean isTax_used() {
        return tax_used;
    }

    public void setTax_used(boolean tax_used) {
        this.tax_used = tax_used;
    }

    public boolean isDiscount_used() {
        return discount_used;
    }

    public void setDiscount_used(boolean discount_used) {
        this.discount_used = discount_used;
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
     * Created lazily with the default locale, but onCreate builds both formats eagerly, so these
     * getters normally return those instances.
     */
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
     * Lazy creation lets onCreate call this before it puts the default keys.
     */
    public JSONObject getGrninfo() {
        if (grninfo == null) {
            grninfo = new JSONObject();
        }
        return grninfo;
    }

    /**
     * Sets up shared state, session values, fragments and listeners; the defaults must be in
     * grninfo before any page reads them.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grnstep_wise_entry);
        // Labels for the progress bar, one per pager position from 0 to 4.
        String[] descriptionData = {"Items", "Details", "Basic", "Attachments", "Confirm"};
        serverDateFormat=new SimpleDateFormat(getString(R.string.server_date_format), Locale.getDefault());
        uiDateFormat=new SimpleDateFormat(getString(R.string.ui_date_format),Locale.getDefault());
        // Routing through the getters makes sure these fields are non-null before the defaults are
        // written and the fragments are created.
        grninfo=getGrninfo();
        item_details=getItem_details();
        terms_details=getTerms_details();
        Date date = new Date();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("Indent To PO Entry");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each key is seeded with "0" or "" so later getString calls find a value; a vendor_id of
        // "0" means no vendor is chosen and blocks page 2.
        try {
            grninfo.put("delivary_location_id","0");
            grninfo.put("vendor_name","");
            grninfo.put("packchg_percentage_after_VAT_CST","0");
            grninfo.put("packingcharges_after_VAT_CST","0");
            grninfo.put("vat_packing_tax_id","0");
            grninfo.put("vat_packing_percantage","0");
            grninfo.put("vat_packing","0");
            grninfo.put("freight_type","");
            grninfo.put("freight_amount","0");
            grninfo.put("vat_freight_amount","0");
            grninfo.put("vat_freight_percentage","0");
            grninfo.put("vat_freight_tax_id","0");

            grninfo.put("vendor_id","0");
            grninfo.put("advance_amount","0");
            grninfo.put("royalty_exp_qty","0");
            grninfo.put("royalty_exp_rate","0");
            grninfo.put("royalty_exp_amt","0");
            grninfo.put("guarantee","0");
            grninfo.put("reference","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each value falls back to an empty string if it was never stored; main_url is the prefix
        // of the upload address.
        main_url=getSharedPreferences().getString("main_url","");
        token=getSharedPreferences().getString("token","");
        user_id=getSharedPreferences().getString("user_id","");
        site_id=getSharedPreferences().getString("lastsiteid","");
        state_progress = (StateProgressBar) findViewById(R.id.state_progress);
        state_progress.setStateDescriptionData(descriptionData);
        //for session timeout

        IntentFilter filterSession = new IntentFilter("ACTION_SESSION_EXPIRED");

        // Listens for the same action this screen broadcasts on a res_code of "3", so that
        // broadcast also closes this activity.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Close this screen when the session expires
                finish();

            }
        };

        // Register a receiver to listen to "ACTION_SESSION_EXPIRED"
        registerReceiver(broadcastReceiver, filterSession);

        previous = (MaterialRippleLayout) findViewById(R.id.previous);
        continue_btn = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        // One bundle instance carries the session values to all five fragments.
        Bundle bundle=new Bundle();

        bundle.putString("user_id",user_id);
        bundle.putString("token",token);
        bundle.putString("site_id",site_id);
        bundle.putString("main_url",main_url);
        // Pager position 1 holds ThirdFragmentIndentToPO and position 2 holds
        // SecondFragmentIndentToPO; the continue listener casts index 2 to
        // SecondFragmentIndentToPO, so swapping the add order would throw ClassCastException.
        fragments = new ArrayList<Fragment>();
        StepOneForIndentToPO stepOneFragment = new StepOneForIndentToPO();
        stepOneFragment.setArguments(bundle);
        fragments.add(stepOneFragment);
        thirdFragmentIndentToPO = new ThirdFragmentIndentToPO();
        thirdFragmentIndentToPO.setArguments(bundle);
        fragments.add(thirdFragmentIndentToPO);
        SecondFragmentIndentToPO secondFragment = new SecondFragmentIndentToPO();
        secondFragment.setArguments(bundle);
        fragments.add(secondFragment);
        FourthFragmentIndentToPO fourthFragment = new FourthFragmentIndentToPO();
        fourthFragment.setArguments(bundle);
        fragments.add(fourthFragment);
        FifthFragmentIndentToPO fifthFragment = new FifthFragmentIndentToPO();
        fifthFragment.setArguments(bundle);
        fragments.add(fifthFragment);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        pager = (ConcordViewpager) findViewById(R.id.pager);
        // A limit of 5 with five pages keeps every fragment alive, so entries on one step survive
        // while the user moves to the others.
        pager.setOffscreenPageLimit(5);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swiping is disabled; pages change only through the buttons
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

            // Hides previous on the first page and shows it elsewhere, then maps the position to
            // the bar state; for example position 3 selects StateNumber.FOUR.
            @Override
            public void onPageSelected(int position) {
                StateNumber buttonId = StateNumber.ONE;
                if(position>0){
                    previous.setVisibility(View.VISIBLE);
                }
                if(position==0){
                    previous.setVisibility(View.GONE);
                }

                switch (position) {
                    case 0:
                        buttonId = StateNumber.ONE;
                        break;
                    case 1:
                        buttonId = StateNumber.TWO;
                        break;
                    case 2:
                        buttonId = StateNumber.THREE;
                        break;
                    case 3:
                        buttonId = StateNumber.FOUR;
                        break;
                    case 4:
                        buttonId = StateNumber.FIVE;
                        break;
                }

                state_progress.setCurrentStateNumber(buttonId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Steps back one page and stops at 0; on the first page the click re-selects page 0 and
        // resets the bar to ONE.
        previous.setOnClickListener(new View.OnClickListener() {
            StateNumber stateNumber = StateNumber.ONE;

            @Override
            public void onClick(View v) {
                current_item = pager.getCurrentItem();
                if (current_item > 0)
                    current_item--;
                pager.setCurrentItem(current_item);
                switch (current_item) {
                    case 0:
                        stateNumber = StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateNumber.TWO;
                        break;
                    case 2:
                        stateNumber = StateNumber.THREE;
                        break;
                    case 3:
                        stateNumber = StateNumber.FOUR;
                        break;
                    case 4:
                        stateNumber = StateNumber.FIVE;
                        break;
                }
                state_progress.setCurrentStateNumber(stateNumber);
            }
        });
        // Checks or delegates for the current page, then advances by one, stopping at 4, and
        // updates the bar to match.
        continue_btn.setOnClickListener(new View.OnClickListener() {
            StateNumber stateNumber = StateNumber.ONE;

            @Override
            public void onClick(View v) {
                current_item = pager.getCurrentItem();
                if (current_item == 0) {
                    // Page 0 hands off to the first fragment's goForward, and the pager then
                    // advances whatever that call does.
                    StepOneForIndentToPO allid = (StepOneForIndentToPO) fragments.get(current_item);
                    allid.goForward();
                } else if (current_item == 1) {
                    // The return skips the advance, so the user stays on page 1 until an item
                    // exists.
                    if (item_details == null || item_details.size() <= 0) {
                        Snackbar.make(findViewById(android.R.id.content), "Please Add Atleast One Item", Snackbar.LENGTH_SHORT).show();
                        return;
                    }


                }else if (current_item == 2) {

                    try {
                        // vendor_id "0" or empty stops here; if the key were missing, the caught
                        // JSONException would skip goForward but the pager would still advance.
                        if (grninfo.getString("vendor_id").equalsIgnoreCase("0") || TextUtils.isEmpty(grninfo.getString("vendor_id"))) {
                            Snackbar.make(findViewById(android.R.id.content), "Please select Vendor", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // Index 2 holds SecondFragmentIndentToPO because of the add order in
                        // onCreate.
                        SecondFragmentIndentToPO secondFragmentIndentToPO = (SecondFragmentIndentToPO) fragments.get(current_item);
                        secondFragmentIndentToPO.goForward();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if (current_item == 3) {
                    // continu runs before the total is computed, so anything it writes into the
                    // shared state is included in the sum.
                    FourthFragmentIndentToPO allid = (FourthFragmentIndentToPO) fragments.get(current_item);
                    allid.continu();
                    //get total
                    try {
                        // Adds the taxable total, packing charges, packing tax, freight and
                        // freight tax, rounded to three places; for example 1000 + 50 + 9 + 100 +
                        // 18 gives 1177.0. A missing key throws a caught JSONException and leaves
                        // final_total unchanged.
                        final_total = round((getTotal_taxable_amount()+Double.parseDouble(getGrninfo().getString("packingcharges_after_VAT_CST"))+Double.parseDouble(grninfo.getString("vat_packing"))+Double.parseDouble(getGrninfo().getString("freight"))+Double.parseDouble(getGrninfo().getString("vat_freight"))),3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (current_item == 4) {
                    // On the last page the save starts and current_item stays at 4, so the pager
                    // stays on the confirm step while the request runs.
                    saveDirectGRN();
                }
                if (current_item < 4)
                    current_item++;

                pager.setCurrentItem(current_item);
                switch (current_item) {
                    case 0:
                        stateNumber = StateNumber.ONE;
                        break;
                    case 1:
                        stateNumber = StateNumber.TWO;
                        break;
                    case 2:
                        stateNumber = StateNumber.THREE;
                        break;
                    case 3:
                        stateNumber = StateNumber.FOUR;
                        break;
                    case 4:
                        stateNumber = StateNumber.FIVE;
                        break;
                }
                state_progress.setCurrentStateNumber(stateNumber);


            }
        });
    }

    /**
     * Clears the taxable total and unregisters the receiver registered in onCreate, so it does not
     * outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        total_taxable_amount=0;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Only a second press within 2000 ms closes the screen; that path also clears the items and
     * the three totals.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            getItem_details().clear();
            setTotal_taxable_amount(0);
            setTotal_after_discount(0);
            setFinal_total(0);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();
        // Resets the flag after 2000 ms, so a later single press asks again instead of exiting.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Picks the offline or the online save from checkInternet; the online path also relies on
     * buttons being shown again when an upload fails.
     */
    public void saveDirectGRN() {
       if(!checkInternet()){
           // The database insert runs on an io thread and the callbacks run on the main thread, so
           // the toasts and the dialog are touched only from the UI thread.
           Observable.fromCallable(new Callable<String>() {
               @Override
               public String call() throws Exception {
                   return saveOfflineEntry();
               }
           }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
               @Override
               public void onSubscribe(Disposable d) {
                   // onSubscribe is called in the subscribing thread, here the button's click on
                   // the main thread, so the dialog appears before the insert begins.
                   showProgressDialog("");
               }

               @Override
               public void onNext(String s) {
                   // fromCallable emits one value, so this runs once after a successful insert;
                   // saveOfflineEntry returns a non-null string to make that emission possible.
                   Toast.makeText(IndentToPoEntry.this, "Indent To PO Saved Locally", Toast.LENGTH_SHORT).show();
                   cancelProgressDialog();
               }

               @Override
               public void onError(Throwable e) {
                   e.printStackTrace();
                   Toast.makeText(IndentToPoEntry.this, "Error Occured", Toast.LENGTH_SHORT).show();
                   cancelProgressDialog();
               }

               @Override
               public void onComplete() {

               }
           });
       }
       else {
           // The dialog stays open until either the response listener or the error listener
           // cancels it.
           showProgressDialog("");
           String url = main_url + "/app/api.php?s=indent_to_po";
           final HashMap<String, String> obj = new HashMap<String, String>();
           // Turns every grninfo value into a string; for example a double qty of 12.5 becomes
           // "12.5".
           for (int i = 0; i < grninfo.names().length(); i++) {
               try {
                   obj.put(grninfo.names().getString(i), String.valueOf(grninfo.get(grninfo.names().getString(i))));
               } catch (JSONException e) {
                   e.printStackTrace();
               }

           }
           // ArrayList's string form wraps each JSONObject's text in brackets with comma-space
           // separators, for example "[{...}, {...}]".
           obj.put("item_details", String.valueOf(getItem_details()));
           obj.put("terms_details",String.valueOf(getTerms_details()));

           // Put after the grninfo fields, so these values replace any grninfo keys with the same
           // names.
           obj.put("token", token);
           obj.put("user_id", user_id);

           ConcordMultipartRequests sr = new ConcordMultipartRequests(url,
                   new ConcordMultipartRequests.ResponseListener() {
                       @Override
                       public void onResponse(String response) {
                           cancelProgressDialog();
                           if (response != null) {
                               try {
                                   JSONObject jsonObject = new JSONObject(response);
                                   String res_code = jsonObject.getString("res_code");
                                   String res_msg = jsonObject.getString("res_msg");
                                   // A code of "0" shows the server message and the buttons again,
                                   // "1" opens the success screen and closes this one, and "3"
                                   // ends the session; any other code only closes the dialog.
                                   switch (res_code) {
                                       case "0":
                                           buttons.setVisibility(View.VISIBLE);
                                           Toast.makeText(IndentToPoEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                                           break;

                                       case "1":
                                           // Passes the item list text, the voucher number from
                                           // the response and the chosen vendor name to the
                                           // success screen.
                                           Intent intent = new Intent(IndentToPoEntry.this, IndentToPoEntrySuccessfull.class);
                                           intent.putExtra("items", String.valueOf(getItem_details()));
                                           intent.putExtra("vno", jsonObject.getString("Vno"));
                                           intent.putExtra("vendor", grninfo.getString("vendor_name"));
                                           startActivity(intent);
                                           finish();
                                           break;
                                       case "3":
                                           Toast.makeText(IndentToPoEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                                           // Every receiver for this action is notified, including
                                           // this activity's own, which finishes it before the PIN
                                           // screen opens.
                                           Intent localeIntent = new Intent("ACTION_SESSION_EXPIRED");
                                           sendBroadcast(localeIntent);
                                           Intent intentLogin = new Intent(IndentToPoEntry.this, EnterCpin.class);
                                           startActivity(intentLogin);
                                           break;
                                   }
                               } catch (JSONException e) {
                                   // A response that is not valid JSON or lacks res_code or
                                   // res_msg lands here; buttons are shown again so the user can
                                   // retry.
                                   buttons.setVisibility(View.VISIBLE);
                                   e.printStackTrace();
                               }
                           } else {
                               // A null response shows a toast only; buttons keep whatever
                               // visibility they already had.
                               Toast.makeText(IndentToPoEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                           }
                       }
                   }, new ConcordMultipartRequests.ErrorListener() {
               // Network or request failures close the dialog and show the buttons again so the
               // save can be retried.
               @Override
               public void onError(Exception e) {
                   cancelProgressDialog();
                   buttons.setVisibility(View.VISIBLE);
                   Toast.makeText(IndentToPoEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
               }
           });
           try {
               // If UnsupportedEncodingException is thrown, the loop stops early, yet the files
               // are still attached and the request still executes.
               for (Map.Entry<String, String> field : GeneralUtility.filterParams(obj).entrySet())
                   sr.addFormData(field.getKey(), field.getValue());
           } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
           }
           // Each attached document is sent as its own "file_name" part.
           sr.addMultipleFiles("file_name", getDocs());
           sr.execute();
       }
    }

    /**
     * Runs on the io thread from saveDirectGRN; it adds qty and amount to grninfo, then stores the
     * document entries, items and header as strings.
     */
    private String saveOfflineEntry() {
        try {
            grninfo.put("qty",getTotal_quantity());
            grninfo.put("amount",getFinal_total());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DirectGRNOfflineEntry entry=new DirectGRNOfflineEntry();
        // Document entries are stored comma-joined, or as an empty string when there are none.
        entry.setDocs(getDocs().size()>0?TextUtils.join(",",getDocs()):"");
        entry.setItem_details(String.valueOf(getItem_details()));
        entry.setGrninfo(String.valueOf(grninfo));
        // The app's shared database instance is used for every offline save. Destructive
        // migration drops stored rows if the schema version changes without a migration.
        offlineDatabase= OfflineEntries.getAppDatabase(getApplicationContext());
        offlineDatabase.directGrnAccess().insertDirectGrnOffline(entry);

        // A non-null value is needed because fromCallable reports a null return as an error.
        return "";
    }
    /**
     * Makes sure docs is non-null, the same as getDocs, but without returning the list.
     */
    public void getDocList() {
        if(docs==null)
        docs=new ArrayList<>();
    }
}
