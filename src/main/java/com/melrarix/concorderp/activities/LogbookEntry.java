/*
 * Runs a four-step logbook entry wizard in a ViewPager and posts the collected values to the
 * server. One JSONObject, logbookinfo, holds the shared state. The continue handler hands it to
 * the step fragments through goForward, and saveLogBook turns it into POST parameters. Swiping is
 * blocked, so only the continue, previous and back controls change the page. A page-change
 * listener keeps the previous button and the StateProgressBar in line with the page. Continue
 * checks the current step before advancing, and on the last step it sends the request; the
 * server's res_code then decides whether the screen closes, stays open for a retry, or opens
 * EnterCpin.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.logbook.FirstStepLogbook;
import com.melrarix.concorderp.fragments.logbook.FourthStepLogbook;
import com.melrarix.concorderp.fragments.logbook.SecondStepTachometerReading;
import com.melrarix.concorderp.fragments.logbook.ThirdStepLogbookPlaceDetails;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogbookEntry extends CommonBaseActivity {

    StateProgressBar stateProgressBar;
    AddActivityCommonPagerAdapter pagerAdapter;
    MaterialRippleLayout continueButton, previousButton;
    ConcordViewpager viewPager;
    LinearLayout buttonsLayout;
    TextView buttonText;
    /**
     * Scratch copy of the page index. Each click handler reloads it from
     * viewPager.getCurrentItem() before using it, so the pager's current item is what really
     * decides the step.
     */
    int currentStep = 0;
    /**
     * Key/value store for the whole entry. onCreate creates it before any handler can run, and
     * saveLogBook sends every key in it as a request parameter.
     */
    public  JSONObject logbookinfo;
    String machineId;
    JSONObject formData;
    String  statusText = "";
    /**
     * Filled in onCreate with one title per fragment, in the same order as the pages.
     */
    String[] stepTitles = null;
    /**
     * The list order is the page order. The continue handler casts fragments.get(currentStep) by
     * index, so reordering the pages also means changing those casts.
     */
    ArrayList<Fragment> fragments;
    public String mat_req_id="0";

    public String getMachine_id() {
        return machineId;
    }

    public void setMachine_id(String machineId) {
        this.machineId = machineId;
    }

    /**
     * Creates the object lazily on first use and returns that same instance after that, so callers
     * share the object that goForward receives and saveLogBook sends.
     */
    public JSONObject getLogBookinfo() {

        if(logbookinfo==null)
            logbookinfo = new JSONObject();
        return logbookinfo;
    }

    /**
     * Created lazily like logbookinfo. If setFormData is given null, the next call here creates a
     * fresh empty object.
     */
    public JSONObject getFormData() {
        if (formData == null)
            formData = new JSONObject();
        return formData;
    }
    public void setFormData(JSONObject formData) {
        this.formData = formData;
    }

    /**
     * Used for Request Parameters
     */
    private HashMap<String, String> params;
    public String main_url;
    public String site_id;
    public String company_id;
    public String token;
    public String user_id;
    public String client_id;
    public String site_name;
    public String total ="";
    public String api="";
    public String mat_no;
    public String acc_id;
    public String reason;
    public String filepath;
    public String indent_for;
    public ArrayList<JSONObject> indent_items = null;
    public ArrayList<JSONObject> email_ids = null;
    public ArrayList<JSONObject> sms_ids = null;
    public ArrayList<String> attachments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logbook_entry);

        // Session values come from the saved preferences, with an empty string as the fallback
        // when a key is unset; saveLogBook later sends token, user_id and site_id with each save.
        main_url= getSharedPreferences().getString("main_url","");
        token= getSharedPreferences().getString("token","");
        user_id= getSharedPreferences().getString("user_id","");
        site_id= getSharedPreferences().getString("lastsiteid","");

       // Four titles for the four progress states, in page order; the last title is a literal
       // rather than a string resource.
       stepTitles = new String[]{getString(R.string.machine_info), getString(R.string.tacho_reading), getString(R.string.taxation_details),"Operator Info"};
        /**
         * Bundle of User Values
         */
        Bundle bundle = new Bundle();
        bundle.putString("main_url", main_url);
        bundle.putString("token", token);
        bundle.putString("user_id", user_id);
        bundle.putString("site_id", site_id);
        /**
         * Initialize All the Forms Here
         */
        FirstStepLogbook firstStepLogbook = new FirstStepLogbook();
        SecondStepTachometerReading secondStepTachometerReading = new SecondStepTachometerReading();
        ThirdStepLogbookPlaceDetails thirdStepLogbookPlaceDetails = new ThirdStepLogbookPlaceDetails();
        FourthStepLogbook fourthStepLogbook=new FourthStepLogbook();
        /**
         * Add All Forms Here
         */
        fragments = new ArrayList<>();
        fragments.add(firstStepLogbook);
        fragments.add(secondStepTachometerReading);
        fragments.add(thirdStepLogbookPlaceDetails);
        fragments.add(fourthStepLogbook);


     // Makes sure logbookinfo is non-null before any click handler reads it or passes it to a
     // fragment.
     logbookinfo=getLogBookinfo();



        previousButton = findViewById(R.id.previous);
        continueButton = findViewById(R.id.continue_btn);
        /**
         * State Progress Bar Logic Started
         */
        stateProgressBar = findViewById(R.id.state_progress);
        /**
         * State progressbar step Descriptions are added and Assigned Here
         */
        stateProgressBar.setStateDescriptionData(stepTitles);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);


        buttonsLayout = findViewById(R.id.buttons);
        buttonText = findViewById(R.id.button_cnt);
        /**
         * Assigning ViewPager
         */
        viewPager = findViewById(R.id.pager);
        // With the limit equal to the page count (4), the pager keeps every page alive, so fields
        // on earlier steps keep their values while the user moves back and forth.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Returning true consumes every touch on the pager, so swiping cannot change pages and
        // skip the checks in the continue handler.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        viewPager.setAdapter(pagerAdapter);

        viewPager.setPageTransformer(true, new FadePageTransformer());
        /**
         * ViewPager Change liseter to change state Button Values
         */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageScrolled(int position, float positionOffset, int pixelsOffset) {
            }

            @Override
            public void onPageSelected(int position) {

                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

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

                        }

                stateProgressBar.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        /**
         * Adding Event listeners to buttons previous and continue
         */
        previousButton.setOnClickListener(new View.OnClickListener() {
            // Held in the listener object rather than a local. An index outside 0–3 leaves
            // whatever state was set by the last click.
            StateProgressBar.StateNumber stateNumber=StateProgressBar.StateNumber.ONE;



            @Override
            public void onClick(View v) {
                currentStep = viewPager.getCurrentItem();



                // Moving back always leaves the last page, so the label changes from "Save" back
                // to the continue text.
                buttonText.setText(getResources().getString(R.string._continue));

                // On page 0 the index stays 0, and setCurrentItem(0) changes nothing.
                if(currentStep > 0)
                    currentStep--;
                viewPager.setCurrentItem(currentStep);

                switch (currentStep) {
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

                }
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });
        /**
         * Back step Listener added
         */
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one page when possible; on the first page it leaves the screen through
                // onBackPressed. Here the progress bar is updated by onPageSelected.
                currentStep = viewPager.getCurrentItem();
                if(currentStep > 0) {
                    currentStep--;
                    buttonText.setText(getResources().getString(R.string._continue));
                    viewPager.setCurrentItem(currentStep);
                }
                else
                    onBackPressed();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber=StateProgressBar.StateNumber.ONE;
            @Override
            public void onClick(View v) {



                // Only step 0 and step 3 can stop the advance by returning early. Steps 1 and 2
                // always move on after their fragment's goForward.
                currentStep = viewPager.getCurrentItem();
                /**
                 * Condition to check data  on First Step That is Basic Details
                 */
               if (currentStep == 0) {

                    try {
                        // A category of "0" or an empty string counts as not selected. The
                        // Snackbar is shown and the return keeps the pager on step 0.
                        if (logbookinfo.getString("machine_category_id").equalsIgnoreCase("0")
                                || TextUtils.isEmpty(logbookinfo.getString("machine_category_id"))) {

                            Snackbar.make(findViewById(android.R.id.content),
                                    "Please select Machine Category",
                                    Snackbar.LENGTH_SHORT).show();
                            return;
                        } else if (logbookinfo.getString("txtmachine").equalsIgnoreCase("0")
                                || TextUtils.isEmpty(logbookinfo.getString("txtmachine"))) {

                            Snackbar.make(findViewById(android.R.id.content),
                                    "Please select Machine",
                                    Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } /**
                 * Condition to check data  on Second Step That is Tachometer Details
                 */
                else if(currentStep==1){

                   ((SecondStepTachometerReading)fragments.get(currentStep)).goForward(logbookinfo);
                   // The step-2 fragment has just been given logbookinfo through goForward. The
                   // object is printed to standard output after that call.
                   System.out.println("DATA  -- "+logbookinfo.toString());

               }
                /**
                 * Condition to check data  on Third Step That is taxation details
                 */
                else if(currentStep==2){
                           ((ThirdStepLogbookPlaceDetails)fragments.get(currentStep)).goForward(logbookinfo);
                           System.out.println("DATA  -- "+logbookinfo.toString());
                 // The next page is the last one, where continue submits the entry, so the label
                 // becomes "Save" ahead of it.
                 buttonText.setText("Save");

               }
                else if(currentStep == 3){
                try {
                    ((FourthStepLogbook)fragments.get(currentStep)).goForward(logbookinfo);
                    // Checked after the fourth fragment's goForward, so work_type reflects what
                    // that fragment wrote into logbookinfo.
                    if (logbookinfo.getString("work_type").equalsIgnoreCase("0")
                            || TextUtils.isEmpty(logbookinfo.getString("work_type"))) {

                        Snackbar.make(findViewById(android.R.id.content),
                                "Please Enter Work Type",
                                Snackbar.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        System.out.println("DATA  -- "+logbookinfo.toString());
                        // saveLogBook only queues the request. The code below still runs, and
                        // because 3 is not less than 3 the pager stays on page 3 while the request
                        // is in flight.
                        saveLogBook();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                  }
               }

                // Advances at most to the last index. For example, step 1 becomes 2, while step 3
                // stays 3.
                if (currentStep < fragments.size()-1)
                    currentStep++;
                viewPager.setCurrentItem(currentStep);

                // Maps page index 0–3 to progress states ONE to FOUR, the same mapping that
                // onPageSelected uses.
                switch (currentStep) {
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

                }

                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });
    }

    /**
     * Sends the LogBook data to the server
     */
    public void saveLogBook(){

        // The dialog is closed in both the success and the error listener.
        showProgressDialog("");
        // Endpoint path and query are appended to the base URL read from preferences.
        String url = main_url+"/app/api.php?s=new_log_api";

        /*
         * Copy all the logbook values into the request parameters
         */
        HashMap<String, String> params = new HashMap<>();


        // Each key's value is turned into text with String.valueOf. For example, the number 12
        // becomes "12" and true becomes "true"; a nested JSON value becomes its JSON text.
        for(int i=0; i < logbookinfo.names().length(); i++) {
            try {
                params.put(logbookinfo.names().getString(i),String.valueOf(logbookinfo.get(logbookinfo.names().getString(i))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Put after the loop, so these session values replace any same-named keys copied from
        // logbookinfo.
        params.put("token", token);
        params.put("user_id", user_id);
        params.put("site_id", site_id);



        // The response listener receives the body as a string; the error listener handles network
        // and server failures.
        ConcordNetworkRequests request = new ConcordNetworkRequests(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before the response is examined, so every branch below runs with
                        // the dialog already gone.
                        cancelProgressDialog();
                        if (response != null) {
                            try {
                                // Both res_code and res_msg must be present. If either is missing,
                                // or the body is not JSON, control goes to the catch, which only
                                // shows the buttons again.
                                JSONObject jsonObjectFinal = new JSONObject(response);
                                    String res_code=jsonObjectFinal.getString("res_code");
                                    String res_msg =  jsonObjectFinal.getString("res_msg");
                                // Codes are compared as strings. Any code other than "1", "0" or
                                // "3" does nothing beyond closing the dialog.
                                switch (res_code) {
                                    case "1":


                                        Toast.makeText(LogbookEntry.this, "Data Added Successfully", Toast.LENGTH_SHORT).show();
                                        // Success closes the entry screen.
                                        finish();
                                        break;
                                    case "0":
                                        // Shows the buttons again so the user can retry, along
                                        // with the server's message.
                                        buttonsLayout.setVisibility(View.VISIBLE);
                                        Toast.makeText(LogbookEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "3":
                                        Toast.makeText(LogbookEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                                        // Announces the expired session with a broadcast, then
                                        // opens EnterCpin. This activity is not finished here.
                                        Intent intent1 = new Intent("ACTION_SESSION_EXPIRED");
                                        sendBroadcast(intent1);
                                        Intent expIntent = new Intent(LogbookEntry.this, EnterCpin.class);
                                        startActivity(expIntent);
                                        break;

                                }

                            } catch (JSONException e) {
                                  buttonsLayout.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }
                        } else {
                            // A null body is treated as a failed upload.
                            Toast.makeText(LogbookEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog is closed and a failure message is shown.
                // The buttons are left as they are.
                cancelProgressDialog();
                Toast.makeText(LogbookEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
            }

        });
        // Parameters are attached before the request is added to the application-wide Volley
        // queue, which sends it asynchronously.
        request.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(request);

    }

}
