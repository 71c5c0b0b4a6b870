/*
 * Runs a two-step wizard that collects an item's details and its units, then posts them to the
 * server as a new item. onCreate reads session values from shared preferences into one Bundle that
 * both step fragments receive. It also wires up a ViewPager that ignores swipes, and keeps the
 * StateProgressBar and the Previous button in step with the page. The Continue button drives the
 * flow: on the first page it validates fields held by this activity and written through its public
 * setters; on the second page it takes the unit list from the step and starts MyAsyncTask.
 * MyAsyncTask sends a multipart POST off the main thread through uploadImages and reacts to the
 * reply's res_code. Back must be pressed twice within two seconds to leave.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;
import com.melrarix.concorderp.fragments.item_master.FirstStep;
import com.melrarix.concorderp.fragments.item_master.ItemUnitsSecondStep;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item fields are written only through the public setters below and are read by
 * validateFirstPage and uploadImages.
 */
public class ItemMasterEntry extends CommonBaseActivity {
    ConcordViewpager viewPager;
    LinearLayout buttonsLayout;
    AddActivityCommonPagerAdapter pagerAdapter;
    MaterialRippleLayout continueButton, previousButton;
    ArrayList<Fragment> fragments;
    /**
     * Copy of the pager's index, refreshed from getCurrentItem at the start of each button click
     * before being stepped.
     */
    int currentPage = 0;
    String[] stateDescriptions;
    StateProgressBar stateProgressBar;
    public String total = "";
    public JSONObject jsonObject1;
    public JSONObject email_sms;
    public JSONObject thirdstepjsonobject;
    /**
     * Unit rows returned by the second step's goForward; uploadImages sends them as the jsondata
     * part, so this must be set before MyAsyncTask runs.
     */
    private ArrayList<JSONObject> arrayList;
    /**
     * Sent as munit_id and required by validateFirstPage.
     */
    private String stockUnit;

    public String getStockUnitName() {
        return stockUnitName;
    }

    public void setStockUnitName(String stockUnitName) {
        this.stockUnitName = stockUnitName;
    }

    private String stockUnitName;

    public String getShortStockUnitName() {
        return shortstockUnitName;
    }

    public void setShortStockUnitName(String shortstockUnitName) {
        this.shortstockUnitName = shortstockUnitName;
    }

    private String shortstockUnitName;
    /**
     * Required by validateFirstPage and sent under the same name in the upload.
     */
    private String item_group_id;


    /**
     * True for 2000 ms after a first Back press; a second press in that window leaves the screen.
     */
    boolean backPressedOnce = false;
    public ArrayList<String> images;


    @Override
    public String getSite_id() {
        return site_id;
    }

    @Override
    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String site_id;
    public String site_name;
    public ArrayList<JSONObject> emailjsonarray;
    public ArrayList<JSONObject> smsjsonarray;

    @Override
    public String getSite_name() {
        return site_name;
    }

    @Override
    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    String division;

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    /**
     * Created empty in onCreate; the email and SMS lists beside it are left null here.
     */
    public ArrayList<JSONObject> selected_units;
    public ArrayList<JSONObject> selected_emailjsonarray;
    public ArrayList<JSONObject> selected_smsjsonarray;

    /**
     * super.onCreate is not called directly; initWithLayout with this layout is called instead,
     * and the annotation silences the lint warning about the missing super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.activity_item_master_entry);
        // Each session value falls back to "0" when the preference is missing, except client_id,
        // which falls back to an empty value.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        client_id = getSharedPreferences().getString("client_id", "");
        setSite_id(site_id);
        setSite_name(site_name);
        // A single Bundle instance becomes the arguments of both fragments; total is still empty
        // at this point.
        Bundle bundle = new Bundle();
        bundle.putString("site_name", site_name);
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("main_url", main_url);
        bundle.putString("client_id", client_id);
        bundle.putString("site_id", site_id);
        bundle.putString("total", total);
        bundle.putString("company_id", company_id);
        fragments = new ArrayList<Fragment>();
        selected_units = new ArrayList<JSONObject>();
        FirstStep firstStep = new FirstStep();
        firstStep.setArguments(bundle);
        ItemUnitsSecondStep itemUnitsSecondStep = new ItemUnitsSecondStep();
        itemUnitsSecondStep.setArguments(bundle);
        fragments.add(firstStep);
        fragments.add(itemUnitsSecondStep);
        previousButton = (MaterialRippleLayout) findViewById(R.id.previous);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        stateProgressBar = (StateProgressBar) findViewById(R.id.state_progress);
        stateDescriptions = new String[]{"Details", "Item Unit"};
        stateProgressBar.setStateDescriptionData(stateDescriptions);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        viewPager = (ConcordViewpager) findViewById(R.id.pager);
        // A limit equal to the page count (2 here) keeps both step pages created and retained
        // while off-screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Swiping is disabled; pages change only through the buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;

            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                              public void onPageScrolled(int position, float v, int i1) {
                                              }

                                              @Override
                                              public void onPageSelected(int position) {

                                                  StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                                                  System.out.println("pagescrolled" + position + is_allow);
                                                  if (position > 0) {
                                                      previousButton.setVisibility(View.VISIBLE);
                                                  }
                                                  if (position == 0) {
                                                      previousButton.setVisibility(View.GONE);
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
                                                  stateProgressBar.setCurrentStateNumber(stateNumber);
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int i) {

                                              }
                                          }
        );
        previousButton.setOnClickListener(new View.OnClickListener() {
            // Kept on the listener itself, so a page outside 0 to 4 keeps whatever step the
            // previous click set.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Steps back one page, clamped at 0, so a click on the first page stays there.
                currentPage = viewPager.getCurrentItem();
                if (currentPage > 0) {
                    currentPage--;
                }
                viewPager.setCurrentItem(currentPage);
                switch (currentPage) {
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
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Asks the framework to rebuild the options menu before the page logic runs.
                invalidateOptionsMenu();
                currentPage = viewPager.getCurrentItem();
                if (currentPage == 0) {
                    // goForward runs before validateFirstPage, so the check sees the item fields
                    // as they are after the step's call; on failure a Snackbar names the first
                    // missing field and the page does not move.
                    FirstStep fragment1 = (FirstStep) fragments.get(0);
                    fragment1.goForward();
                    if (!validateFirstPage()) {
                        return;
                    }
                }
                if (currentPage == 1) {
                    // The upload starts only for a non-null, non-empty unit list; otherwise
                    // nothing is sent from this click. The task runs asynchronously, so the code
                    // below still runs and keeps the pager on page 1.
                    ItemUnitsSecondStep fragment1 = (ItemUnitsSecondStep) fragments.get(1);
                    arrayList = fragment1.goForward();
                    if (!(arrayList == null)) {
                        if (arrayList.size() > 0) {
                            (new MyAsyncTask()).execute();

                        }
                    }


                }
                // Advance is capped at page 1: from page 0 it moves to 1, and from page 1 it stays
                // on 1 while the upload result decides what happens next.
                if (currentPage < 1) {
                    currentPage++;
                }
                viewPager.setCurrentItem(currentPage);
                switch (currentPage) {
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
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });
    }

    /**
     * Checks the four required values in order: name, short name, group, stock unit. The first
     * missing or empty one shows its Snackbar and returns false, so at most one message appears
     * per click; part number, HSN code and tolerance are not checked.
     */
    private boolean validateFirstPage() {
        if (itemName == null | TextUtils.isEmpty(itemName)) {
            Snackbar.make(findViewById(android.R.id.content), "Please enter item name", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (itemShortName == null | TextUtils.isEmpty(itemShortName)) {
            Snackbar.make(findViewById(android.R.id.content), "Please enter item short name", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (item_group_id == null | TextUtils.isEmpty(item_group_id)) {
            Snackbar.make(findViewById(android.R.id.content), "Please select item group", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (stockUnit == null | TextUtils.isEmpty(stockUnit)) {
            Snackbar.make(findViewById(android.R.id.content), "Please select Stock unit", Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public String reason;
    public String main_url;

    /**
     * Runs uploadImages on a background thread, with the progress dialog shown before it starts;
     * the reactions to the reply happen in onPostExecute on the main thread.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, String> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected String doInBackground(Void... voids) {
            response = uploadImages();
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is cancelled before the reply is examined, so it closes on every outcome.
            cancelProgressDialog();
            // A body that is not JSON, or that lacks res_code or res_msg, lands in the
            // JSONException branch. There it is logged and a failure message is shown.
            if (response != null) {
                try {
                    // uploadImages returns an empty string, never null, when an exception is
                    // caught or the response has no entity; the JSONObject constructor rejects
                    // that, so those failures end in the catch below.
                    JSONObject response_obj = new JSONObject(response);
                    String response_code = response_obj.getString("res_code");
                    // This local reason shadows the activity's public reason field, which is left
                    // unchanged here.
                    String reason = response_obj.getString("res_msg");
                    // Codes other than 1, 3 and 0 match no case, so nothing is shown and the
                    // activity stays open.
                    switch (response_code) {
                        case "1": {
                            Toast.makeText(ItemMasterEntry.this, itemName + " " + "Created Successfully", Toast.LENGTH_SHORT).show();

                            // The wizard closes only after the server reports code 1.
                            finish();
                            break;
                        }
                        case "3": {
                            // Session expired: notify listeners and ask for the PIN again
                            Toast.makeText(ItemMasterEntry.this, reason, Toast.LENGTH_SHORT).show();
                            Intent in = new Intent("ACTION_SESSION_EXPIRED");
                            sendBroadcast(in);
                            Intent intent = new Intent(ItemMasterEntry.this, EnterCpin.class);
                            startActivity(intent);
                            break;
                        }
                        case "0": {
                            Toast.makeText(ItemMasterEntry.this, reason, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    Toast.makeText(ItemMasterEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ItemMasterEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String client_id;
    /**
     * partNo and HSNNo start empty and toleranceValue starts at "0", so their parts still carry a
     * value when no setter is called.
     */
    private String itemName, itemShortName, partNo = "", HSNNo = "";
    private String toleranceValue="0";

    public ArrayList<String> getImages() {
        return images;
    }

    public String filepath;
    public String filename_str;
    public String company_id;
    public String token;
    public String user_id;
    public String is_allow = "";

    /**
     * Builds a multipart POST to main_url plus the item_entry API path, with one text part per
     * item field plus user_id and token. It runs the request synchronously and returns the body
     * text. Android forbids network calls on the main thread, which is why this class calls it
     * from MyAsyncTask.doInBackground.
     */
    public String uploadImages() {
        String result = "";
        try {
            String url = main_url + "/app/api.php?s=item_entry";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            MultipartEntity Mentity = new MultipartEntity();
            // String.valueOf turns a null name into the text "null"; on the Continue path
            // validateFirstPage has already rejected a null or empty name.
            Mentity.addPart("item_name", new StringBody(String.valueOf(itemName)));
            Mentity.addPart("user_id", new StringBody(String.valueOf(user_id)));
            Mentity.addPart("short_name", new StringBody(itemShortName));
            Mentity.addPart("item_group_id", new StringBody(item_group_id));
            Mentity.addPart("munit_id", new StringBody(stockUnit));
            Mentity.addPart("txtitem_part_no", new StringBody(partNo));
            Mentity.addPart("txtitem_hsncode", new StringBody(HSNNo));
            Mentity.addPart("token", new StringBody(token));
            Mentity.addPart("tollrence_level", new StringBody(toleranceValue));
            // jsondata is the list's toString: each JSONObject's text joined by ", " inside square
            // brackets, so two units give "[{...}, {...}]".
            Mentity.addPart("jsondata", new StringBody(String.valueOf(arrayList)));
            postRequest.setEntity(Mentity);
            try {
                HttpResponse response = httpClient.execute(postRequest);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    // The entity body is read fully into a String; a response without an entity
                    // leaves result empty.
                    result += EntityUtils.toString(resEntity);
                }
            } catch (IOException e) {
                // An I/O failure is only printed and leaves result empty; the finally block shuts
                // the connection manager down on both paths so the client's connections are
                // released.
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }



        } catch (Exception e) {
            // Any other exception, such as UnsupportedEncodingException from building a
            // StringBody, is printed as well and also yields the empty result.
            e.printStackTrace();

        }
        return result;
    }

    public String getItem_group_id() {
        return item_group_id;
    }

    public void setItemGroup(String item_group_id) {
        this.item_group_id = item_group_id;
    }

    public void setStockUnit(String stockUnit) {
        this.stockUnit = stockUnit;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemShortName(String itemShortName) {
        this.itemShortName = itemShortName;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public void setHSNNo(String HSNNo) {
        this.HSNNo = HSNNo;
    }

    public void setToleranceValue(String toleranceValue) {
        this.toleranceValue = toleranceValue;
    }

    /**
     * Sticky main-thread subscription: an AddpaymentRAvent posted as sticky before this activity
     * registers is delivered when onStart registers it. The event's content is not read; the
     * Snackbar shows the public reason field.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent addPaymentRAvent) {
        Snackbar.make(findViewById(android.R.id.content), reason, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check prevents EventBus's already-registered error when onStart runs
        // again; onStop unregisters, so events arrive only while the activity is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s sets the flag and shows the hint; a press at 1.5 s exits with
        // the slide animation; a press at 2.5 s only shows the hint again, because the Runnable
        // has cleared the flag by then.
        if (backPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }

        backPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);


    }

    /**
     * Maps a page index to its progress-bar step, 0 to ONE up to 4 to FIVE; any other index
     * returns null.
     */
    private StateProgressBar.StateNumber getStateNumber(int position) {
        StateProgressBar.StateNumber stateNumber = null;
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
        return stateNumber;
    }
}
