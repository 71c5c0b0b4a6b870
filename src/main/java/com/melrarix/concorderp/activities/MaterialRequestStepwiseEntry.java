/*
 * Runs a four-step material request wizard (details, items, attachments, review) in a pager the
 * user cannot swipe. The activity holds the shared state that the step fragments use through
 * public fields and accessors: site, date, request type, items, email/sms settings and images.
 * Continue refuses to leave the items step while the list is empty. When leaving the attachments
 * step it copies that fragment's email/sms and files. On the review step it calls uploadImages,
 * which posts everything as one multipart request and routes on res_code. Leaving with back needs
 * two presses within two seconds.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.melrarix.concorderp.fragments.add_material_request.FifthStep;
import com.melrarix.concorderp.fragments.add_material_request.FirstStep;
import com.melrarix.concorderp.fragments.add_material_request.FourthStepAttachDocumentsMR;
import com.melrarix.concorderp.fragments.add_material_request.StepThreee;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialRequestStepwiseEntry extends CommonBaseActivity {


    ConcordViewpager viewPager;
    /**
     * Page index from 0 to 3, read from the pager again on every button click.
     */
    int currentPage = 0;
    /**
     * Copied into the fragments' bundle in onCreate, where it is still the empty string.
     */
    public String total = "";
    /**
     * Only printed in onPageSelected within this class.
     */
    public String is_allow = "";

    AddActivityCommonPagerAdapter pagerAdapter;
    ArrayList<Fragment> steps;
    LinearLayout buttonsLayout;
    MaterialRippleLayout previousButton;
    MaterialRippleLayout continueButton;
    StateProgressBar stateProgressBar;

    /**
     * Four labels for the progress bar, one per step page.
     */
    String[] stepDescriptions = {"Details", "Items", "Attachments", "Review"};

    /**
     * True during the two-second window after a first back press.
     */
    boolean exitPending = false;

    String division;


    /**
     * Only pur_order_no has an initializer; the rest stay null until onCreate fills them from
     * preferences.
     */
    public String token, main_url, user_id, company_id, site_name, site_id, client_id, pur_order_no = "";
    private JSONObject party_detail;
    public JSONObject thirdstepjsonobject, email_sms;
    public ArrayList<JSONObject> smsjsonarray, emailjsonarray;
    public ArrayList<JSONObject> selected_smsjsonarray, selected_emailjsonarray;
    ArrayList<JSONObject> jsonList;

    /**
     * Creates the list on first call so callers never get null. The continue handler reads the
     * field directly, so on the items page it relies on this getter having run at least once.
     */
    public ArrayList<JSONObject> getItem_details() {
        if (itemDetails == null)
            itemDetails = new ArrayList<JSONObject>();
        return itemDetails;
    }

    ArrayList<JSONObject> itemDetails;

    public String getMat_req_date() {
        return mat_req_date;
    }

    public void setMat_req_date(String mat_req_date) {
        this.mat_req_date = mat_req_date;
    }

    /**
     * request_type is sent as "medium" unless setRequest_type changes it.
     */
    public String mat_req_date,request_type="medium";
    public String reason, filepath, filename_str, acc_id, acc_name;
    public JSONObject jsonObject1;

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }


    /**
     * Stays null until Continue leaves the attachments page; uploadImages skips files while it is
     * null.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public ArrayList<String> images;

    @Override
    public String getSite_id() {
        return site_id;
    }

    @Override
    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }


    @Override
    public String getSite_name() {
        return site_name;
    }

    @Override
    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }


    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Layout setup goes through initWithLayout instead of a direct super.onCreate call, which
        // is what the MissingSuperCall suppression covers.
        super.initWithLayout(savedInstanceState, R.layout.activity_add_material_request);

        // Missing preferences default to "0", except client_id, which defaults to "". A missing
        // main_url yields the upload URL "0/app/api.php?s=store_mat_request".
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        client_id = getSharedPreferences().getString("client_id", "");

        // Today's date in yyyy-MM-dd form is the default request date.
        setMat_req_date(getUi_date_format("yyyy-MM-dd").format(new Date()));


        jsonList = new ArrayList<>();
        party_detail = new JSONObject();
        thirdstepjsonobject = new JSONObject();
        email_sms = new JSONObject();

        try {
            // Default email/sms settings with both id lists empty. The attachments fragment's
            // object replaces them when Continue leaves step index 2.
            email_sms.put("emails_ids", "");
            email_sms.put("sms_ids", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        setSite_id(site_id);
        setSite_name(site_name);
        setDivision("");


        // All four fragments receive the same bundle, filled with the values read above.
        Bundle bundle = new Bundle();
        bundle.putString("site_name", site_name);
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("main_url", main_url);
        bundle.putString("client_id", client_id);
        bundle.putString("site_id", site_id);
        bundle.putString("total", total);
        bundle.putString("company_id", company_id);


        /*
        * for pager adapter
         **/
        steps = new ArrayList();
        FirstStep firststep = new FirstStep();
        StepThreee secondstep = new StepThreee();
        FourthStepAttachDocumentsMR fourthStepAttachDocuments = new FourthStepAttachDocumentsMR();
        FifthStep fifthStepReview = new FifthStep();

        /*set bundles to steps*/
        firststep.setArguments(bundle);
        secondstep.setArguments(bundle);
        fourthStepAttachDocuments.setArguments(bundle);
        fifthStepReview.setArguments(bundle);

        /*add steps to page adapter*/
        steps.add(firststep);
        steps.add(secondstep);
        // The list order is the page order. Index 2 must stay the attachments fragment, because
        // the continue handler casts steps.get(2) to it.
        steps.add(fourthStepAttachDocuments);
        steps.add(fifthStepReview);
        /*for pager adapter*/

        // code for emailsms
        smsjsonarray = new ArrayList<>();
        emailjsonarray = new ArrayList<>();

        selected_smsjsonarray = new ArrayList<>();
        selected_emailjsonarray = new ArrayList<>();


        previousButton = (MaterialRippleLayout) findViewById(R.id.previous);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        stateProgressBar = (StateProgressBar) findViewById(R.id.state_progress);
        stateProgressBar.setStateDescriptionData(stepDescriptions);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), steps);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        viewPager = (ConcordViewpager) findViewById(R.id.pager);
        // A limit of four keeps every step fragment alive, so data entered on one page survives
        // moving to another.
        viewPager.setOffscreenPageLimit(steps.size());
        // Consuming every touch event keeps the pager from handling swipes, so pages change only
        // through the Previous and Continue buttons.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hides Previous on the first page and shows it elsewhere. Maps position n to
                // progress state n+1; for example, position 2 gives THREE.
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
            public void onPageScrollStateChanged(int state) {
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Goes back one page, but never below 0.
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



                // Asks the system to rebuild the options menu before moving on.
                invalidateOptionsMenu();
                currentPage = viewPager.getCurrentItem();
                // On the items page, Continue shows a snackbar and stays put while no item has
                // been added.
                if (currentPage == 1 && itemDetails.size()==0)
                {

                    Snackbar.make(findViewById(android.R.id.content), "Please add atleast one item", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Leaving the attachments page copies that fragment's email/sms object and
                // attachment list into this activity, replacing the defaults set in onCreate.
                if (currentPage == 2) {
                    // collecting email_sms and attachments data on next click
                    MaterialRequestStepwiseEntry.this.email_sms = ((FourthStepAttachDocumentsMR) steps.get(2)).getEmail_sms();
                    MaterialRequestStepwiseEntry.this.images = ((FourthStepAttachDocumentsMR) steps.get(2)).getAttachments();

                }

                if (currentPage == 3) {
                    // On the review page, Continue submits the request. currentPage stays at 3, so
                    // the pager does not move.
                    uploadImages();
                }
                // Caps forward movement at index 3, the last page. From page 1 with items,
                // Continue goes to 2 and sets state THREE.
                if (currentPage < 3) {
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
     * Sends the whole request (form fields plus any attached files) to store_mat_request as one
     * multipart call. Success opens MREntrySuccessfull and finishes this wizard.
     */
    public void uploadImages() {

        // Both the response listener and the error listener close this dialog.
        showProgressDialog("");
        ConcordMultipartRequests task = new ConcordMultipartRequests(main_url + "/app/api.php?s=store_mat_request", new ConcordMultipartRequests.ResponseListener() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                if (response != null) {
                    try {
                        JSONObject mat_res_object = new JSONObject(response);
                        String res_code = mat_res_object.getString("res_code");
                        String res_msg = mat_res_object.getString("res_msg");


                        switch (res_code) {
                            case "1":

                                // "Vno" carries the new request number, which is passed on to the
                                // success screen.
                                String mat_id = mat_res_object.getString("Vno");
                                Toast.makeText(MaterialRequestStepwiseEntry.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(MaterialRequestStepwiseEntry.this, MREntrySuccessfull.class);
                                intent.putExtra("mr_no", mat_id);
                                // Serialises the item list as a JSON array string for the success
                                // screen. finish removes the wizard so back does not return to it.
                                intent.putExtra("mr_items", String.valueOf(new JSONArray(itemDetails)));
                                intent.putExtra("site_name", getSite_name());
                                startActivity(intent);
                                finish();
                                break;

                            case "0":
                                Toast.makeText(MaterialRequestStepwiseEntry.this, res_msg, Toast.LENGTH_SHORT).show();

                                break;
                            case "3":
                                Toast.makeText(MaterialRequestStepwiseEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                                // Session expiry is broadcast so listening screens close, and then
                                // EnterCpin opens.
                                Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent1);
                                Intent intent2 = new Intent(MaterialRequestStepwiseEntry.this, EnterCpin.class);
                                startActivity(intent2);
                                break;

                            // Any other code closes the dialog and shows nothing.
                            default:

                                break;
                        }


                    } catch (JSONException e) {
                        // Sends the raw response to the error report when it is not parseable JSON
                        // with res_code and res_msg.
                        GeneralUtility.sendErrorReportToServer(response, e, MaterialRequestStepwiseEntry.this);
                        Toast.makeText(MaterialRequestStepwiseEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MaterialRequestStepwiseEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ConcordMultipartRequests.ErrorListener() {
            @Override
            public void onError(Exception e) {
                cancelProgressDialog();
                Crashlytics.logException(e);
                Toast.makeText(MaterialRequestStepwiseEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
            }
        });

        try {

            // String.valueOf turns a null jsonObject1 into the text "null". jsonObject1 is public
            // and is not assigned within this class.
            task.addFormData("pay_req_record", String.valueOf(jsonObject1));
            task.addFormData("mat_req_date", mat_req_date);
            task.addFormData("email_sms", String.valueOf(email_sms));
            task.addFormData("user_id", getUser_id());
            task.addFormData("main_url", getMain_url());
            task.addFormData("site_id", getSite_id());
            task.addFormData("token", getToken());
            task.addFormData("request_type", request_type);
            // ArrayList.toString of JSONObjects gives text like [{"a":1}, {"b":2}], which still
            // parses as a JSON array.
            task.addFormData("item_details", String.valueOf(itemDetails));

            /*this is coming from step4*/
            if (images != null)
                task.addMultipleFiles("file_name", images);

        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged, and the task still executes with the fields
            // added so far.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        task.execute();
    }



    @Override
    public void onBackPressed() {
        // A second press inside the window leaves the activity with the slide animation.
        if (exitPending) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }

        this.exitPending = true;

        Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();

        // Closes the double-press window after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    /**
     * Maps page index 0 to 4 onto states ONE to FIVE and returns null for any other index.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    public JSONObject getJsonObject1() {
        return jsonObject1;
    }

    /**
     * Returns the object created empty in onCreate; nothing in this class writes to it.
     */
    public JSONObject getPartyDetails() {
        return party_detail;
    }

}
