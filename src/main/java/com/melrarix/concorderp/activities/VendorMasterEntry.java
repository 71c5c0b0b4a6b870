/*
 * Hosts a step wizard: onCreate reads session values from shared preferences, gives one argument
 * bundle to the FirstStep, SecondStep and ThirdStep fragments, and places them in a
 * ConcordViewpager whose touches are swallowed, so pages change only through the previous and
 * continue buttons. Every page change, whether from a button or the pager listener, maps the page
 * index to a StateProgressBar state. The public fields and accessors expose per-screen state to
 * code outside the activity. A nested AsyncTask runs uploadImages on a background thread and acts
 * on the res_code of the reply, while the activity listens on EventBus between onStart and onStop.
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
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;
import com.melrarix.concorderp.fragments.item_master.FirstStep;
import com.melrarix.concorderp.fragments.vendor_master.SecondStep;
import com.melrarix.concorderp.fragments.vendor_master.ThirdStep;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorMasterEntry extends CommonBaseActivity {

    StateProgressBar stateProgressBar;
    AddActivityCommonPagerAdapter pagerAdapter;
    MaterialRippleLayout previousButton, continueButton;
    /**
     * Index of the page the buttons move to; each click reloads it from viewPager.getCurrentItem()
     * before changing it, so it cannot drift from what the pager shows.
     */
    int currentPage = 0;
    ConcordViewpager viewPager;
    ArrayList<Fragment> fragments;
    LinearLayout buttonsLayout;


    /**
     * Within this activity it is only read by the print in onPageSelected.
     */
    public String is_allow = "";
    /**
     * Labels drawn under the progress bar states, in step order.
     */
    String[] stepTitles = {"Details","Item Unit"};

    /**
     * Session values filled from preferences in onCreate; reason is the text shown by
     * onMessageEvent.
     */
    public String token,user_id,site_id,site_name,main_url,reason,client_id,company_id,division;

    public ArrayList<JSONObject> selected_emailjsonarray;
    public ArrayList<JSONObject> selected_smsjsonarray;
    public ArrayList<JSONObject> emailjsonarray;
    public ArrayList<JSONObject> smsjsonarray;
    public JSONObject jsonObject1;
    public JSONObject email_sms,thirdstepjsonobject;
    public String filepath,filename_str;
    public ArrayList<String> images;


    /**
     * The site accessors override the base activity's, so base-class code reading the site sees
     * the value onCreate loads from preferences.
     */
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


    /**
     * Lint's missing-super-call check is suppressed because this method calls initWithLayout on
     * the base class instead of super.onCreate.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.initWithLayout(savedInstanceState, R.layout.activity_add_vendormaster_entry);

        // Absent keys fall back to "0", except client_id, which falls back to an empty string.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        client_id = getSharedPreferences().getString("client_id","");
        // Goes through the overridden setters so the base activity and this class hold the same
        // site values.
        setSite_id(site_id);
        setSite_name(site_name);


        // The same Bundle instance is handed to all three fragments, so each step receives the
        // identical session arguments.
        Bundle bundle = new Bundle();
        bundle.putString("site_name", site_name);
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("main_url", main_url);
        bundle.putString("client_id",client_id);
        bundle.putString("site_id", site_id);
        bundle.putString("company_id", company_id);

        fragments = new ArrayList<>();


        FirstStep addItemMasterFirstStep = new FirstStep();
        addItemMasterFirstStep.setArguments(bundle);

        SecondStep addItemMasterSecondStep = new SecondStep();
        addItemMasterSecondStep.setArguments(bundle);

        ThirdStep addItemMasterThirdStep = new ThirdStep();
        addItemMasterThirdStep.setArguments(bundle);

        // List order is page order.
        fragments.add(addItemMasterFirstStep);
        fragments.add(addItemMasterSecondStep);
        fragments.add(addItemMasterThirdStep);


        previousButton = (MaterialRippleLayout) findViewById(R.id.previous);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continue_btn);
        stateProgressBar = (StateProgressBar) findViewById(R.id.state_progress);

        stateProgressBar.setStateDescriptionData(stepTitles);

        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);

        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);

        viewPager = (ConcordViewpager) findViewById(R.id.pager);
        // A limit equal to the fragment count (3) keeps every step fragment alive, so data entered
        // on one step survives moving to another.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Swiping between steps is disabled; only the buttons change pages
                return true;
            }
        });
        viewPager.setAdapter(pagerAdapter);

        // Fires for button-driven changes too, since the buttons call setCurrentItem; it keeps the
        // previous button and progress bar in step with the page shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                System.out.println("pagescrolled"+position+is_allow);

                // The previous button is hidden only on the first page, where there is nothing to
                // go back to.
                if(position > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if(position == 0){
                    previousButton.setVisibility(View.GONE);
                }

                // ONE is the fallback, so an index above 4 would show the first state; for example
                // position 2 selects THREE.
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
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
        });

        // The listener's own stateNumber field persists between clicks and is overwritten on each
        // one.
        previousButton.setOnClickListener(new View.OnClickListener() {

            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {



                currentPage = viewPager.getCurrentItem();
                // The guard keeps the index at 0 or above; on page 0 setCurrentItem(0) leaves the
                // pager where it is and the bar shows ONE.
                if (currentPage > 0)
                    --currentPage;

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

                // Apply changes
                stateProgressBar.setCurrentStateNumber(stateNumber);

            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            // Like the previous button, this listener keeps its own stateNumber between clicks.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {


                // Asks the framework to rebuild the options menu on every continue click.
                invalidateOptionsMenu();

                currentPage = viewPager.getCurrentItem();

                  /*Validate Form based on current page */
                if (currentPage == 0) {

                    // FirstStep.goForward copies its fields into an ItemMasterEntry host, so it is
                    // not called here. A false result keeps the pager on page 0.
                    if (!validateFirstPage())
                        return;
                }

                if (currentPage == 2 || currentPage == 1 || currentPage==0) {

                }


                // Clamps to the last index: with three fragments, a click on page 2 keeps the
                // index at 2 and re-selects the last page.
                if (currentPage < fragments.size() - 1) {
                    ++currentPage;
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

                // Apply changes
                stateProgressBar.setCurrentStateNumber(stateNumber);

            }
        });

    }
    /**
     * Returns the images list as held, without copying it.
     */
    public ArrayList<String> getImages() {
        return images;
    }
    /**
     * Blocking network call, so it must run off the main thread, as doInBackground does; it
     * returns the response body, or an empty string when there is no entity or any exception is
     * caught.
     */
    public String uploadImages() {
        String responsefromserver = "";

        try {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The endpoint is built from main_url, so a preference default of "0" gives a URL
            // beginning with "0/app".
            HttpPost httpPost = new HttpPost(main_url+"/app/api.php?s=store_mat_request");
            MultipartEntity entity = new MultipartEntity();

            httpPost.setEntity(entity);
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entities = httpResponse.getEntity();
                if (entities != null) {
                    responsefromserver = responsefromserver + EntityUtils.toString(entities);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responsefromserver;
    }

    /**
     * Sticky delivery means an event posted before registration is still delivered once onStart
     * registers; it is handled on the main thread and shows the reason field rather than data from
     * the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent event) {

        Snackbar.make(findViewById(android.R.id.content),reason, Snackbar.LENGTH_SHORT).show();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when already active.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no events are delivered while the activity is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true as written, so the continue button is never held on page 0.
     */
    private boolean validateFirstPage() {

        // Form Validation for first fragment goes here
        return true;
    }

    /**
     * The first back press shows a snackbar and arms this flag for 2000 ms; a second press inside
     * that window leaves with the slide animation.
     */
    boolean backPressedOnce = false;
    @Override
    public void onBackPressed() {

        if(backPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
        else {
            backPressedOnce = true;
            Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();
            // The Handler posts to the thread running onBackPressed, the main thread, so the flag
            // reset needs no synchronisation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            },2000);
        }
    }

    /**
     * Unlike the inline switches, which fall back to ONE, this returns null for any position
     * outside 0 to 4.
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

    /**
     * The activity field must be assigned before execute, because onPreExecute dereferences it
     * immediately.
     */
    class MyAsyncTask extends AsyncTask<Void,Void,String>
    {
        VendorMasterEntry activity;
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.showProgressDialog("");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on the worker thread; the body is stored in result, which onPostExecute reads
            // instead of its parameter.
            result = activity.uploadImages();

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            activity.cancelProgressDialog();

            // A reply that is not JSON or lacks res_code or res_msg goes to the catch; codes other
            // than "0" and "3" do nothing.
            if(result != null)
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resCode = jsonObject.getString("res_code");
                    String resMsg = jsonObject.getString("res_msg");


                    switch (resCode)
                    {

                        case "0" :
                            Toast.makeText(activity,resMsg,Toast.LENGTH_SHORT).show();
                            break;
                        case "3" :
                            Toast.makeText(activity,resMsg,Toast.LENGTH_SHORT).show();
                            // The ACTION_SESSION_EXPIRED broadcast makes screens listening for it,
                            // such as VendorPo, finish before the PIN screen opens.
                            Intent localbroad = new Intent("ACTION_SESSION_EXPIRED");
                            activity.sendBroadcast(localbroad);
                            Intent enterCpin = new Intent(activity, EnterCpin.class);
                            activity.startActivity(enterCpin);
                            break;
                    }
                }catch (JSONException jsonException)
                {
                    // The raw reply is sent with the exception so the malformed text can be
                    // inspected.
                    GeneralUtility.sendErrorReportToServer(result,jsonException,activity);

                    jsonException.printStackTrace();
                }
            }
            else {
                Toast.makeText(activity,"Data uploading failed",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
