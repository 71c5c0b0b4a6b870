/*
 * Runs a three-step wizard for adding a muster employee and uploads the collected record to the
 * server. The three step fragments share one argument bundle built from saved session values.
 * Entered values end up in one shared JSON object, which validateFirstStep, validateSecondStep and
 * validateThirdStep read before the pager may advance. Submitting the third step starts
 * MyAsyncTask. It sends every key of that object, plus the session credentials and an optional
 * file, as one multipart POST, then acts on the server's res_code.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.add_muster_employee.FirstStepMusterEntry;
import com.melrarix.concorderp.fragments.add_muster_employee.SecondStepMusterEntry;
import com.melrarix.concorderp.fragments.add_muster_employee.ThirdStepMusterEntry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the wizard; it also forwards search text changes to EventBus subscribers.
 */
public class MusterEmployeeEntry extends CommonBaseActivity implements SearchView.OnQueryTextListener {
    AddActivityCommonPagerAdapter pagerAdapter;
    StateProgressBar stateProgressBar;
    /**
     * Labels for the progress bar; there is one entry for each of the three pages added in
     * onCreate.
     */
    String[] stepLabels = new String[]{"Step 1", "Step 2", "Step 3"};
    /**
     * Index of the page being left or entered; the click handlers reload it from the pager on
     * every click, so it never drifts from the visible page.
     */
    int currentStep = 0;
    private String user_id;
    private String token;
    private String main_url;
    private String company_id;
    private String company_name;
    private String client_id;
    private String site_id;
    private String site_name;
    MaterialRippleLayout previousButton, continueButton;
    ConcordViewpager pager;
    SimpleDateFormat uiDateFormat;
    SimpleDateFormat serverDateFormat;
    /**
     * Optional attachment; uploadImages adds it only when it is non-null and exists on disk.
     */
    File file;
    LinearLayout buttonsLayout;
    String working_hours, rate;
    /**
     * Shared record filled during the wizard; its keys become the form field names of the upload.
     */
    private JSONObject muster_employee_data;
    boolean backPressedOnce = false;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getWorking_hours() {
        return working_hours;
    }

    public void setWorking_hours(String working_hours) {
        this.working_hours = working_hours;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }


    /**
     * Never returns null: while the field is null, each call hands out a new empty object that is
     * not stored, so writes to it are lost until setMuster_employee_data is called.
     */
    public JSONObject getMuster_employee_data() {
        return muster_employee_data == null ? new JSONObject() : muster_employee_data;
    }

    public void setMuster_employee_data(JSONObject muster_employee_data) {
        this.muster_employee_data = muster_employee_data;
    }

    @Override
    public SimpleDateFormat getServer_date_format() {
        // Created on first use and then cached, so the resource pattern is read only once per
        // activity instance.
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

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class's initWithLayout sets the content view in place of a direct
        // super.onCreate call, which is why the MissingSuperCall lint check is suppressed.
        super.initWithLayout(savedInstanceState, R.layout.activity_muster_employee_entry);
        // Missing preferences fall back to the string "0", so every later value is non-null even
        // before a login has stored them.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        company_name = getSharedPreferences().getString("company_name", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        client_id = getSharedPreferences().getString("client_id", "0");
        // Starts each wizard run with an empty record.
        muster_employee_data = new JSONObject();

        final ArrayList<Fragment> fragments = new ArrayList<>();
        // The same Bundle instance is given to all three fragments, so they all see the same
        // session values.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("token", token);
        bundle.putString("main_url", main_url);
        bundle.putString("company_id", company_id);
        bundle.putString("company_name", company_name);
        bundle.putString("site_name", site_name);
        bundle.putString("client_id", client_id);
        bundle.putString("site_id", site_id);
        FirstStepMusterEntry firsts = new FirstStepMusterEntry();
        firsts.setArguments(bundle);
        SecondStepMusterEntry seconds = new SecondStepMusterEntry();
        seconds.setArguments(bundle);
        ThirdStepMusterEntry third = new ThirdStepMusterEntry();
        third.setArguments(bundle);
        fragments.add(firsts);
        fragments.add(seconds);

        fragments.add(third);
        previousButton = findViewById(R.id.previous);
        continueButton = findViewById(R.id.continue_btn);
        stateProgressBar = findViewById(R.id.state_progress);
        stateProgressBar.setStateDescriptionData(stepLabels);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttonsLayout = findViewById(R.id.buttons);
        pager = findViewById(R.id.pager);
        // A limit of 5 is above the two neighbours needed, so all three fragments stay alive and
        // keep their input while the user moves back and forth.
        pager.setOffscreenPageLimit(5);
        // Swiping is blocked; steps change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });

        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new FadePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                // Hides Previous on the first page and shows it on every later page.
                if (position > 0) {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                }
                // Maps the page index to the matching progress-bar state, for example position 1
                // gives TWO; an index with no case leaves ONE.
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
                    default:
                        break;
                }
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            // Kept across clicks, so an index with no matching case reuses the last state that was
            // set.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(final View view) {
                currentStep = pager.getCurrentItem();
                // Clamps at the first page, so a click on page 0 just reselects page 0.
                if (currentStep > 0) {
                    currentStep--;
                }
                pager.setCurrentItem(currentStep);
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
                    case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                    default:
                        break;
                }
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(final View view) {
                // Rebuilds the options menu before the step changes.
                invalidateOptionsMenu();
                currentStep = pager.getCurrentItem();
                switch (currentStep) {
                    case 0:
                        ((FirstStepMusterEntry) fragments.get(0)).continueForward();
                        if (!validateFirstStep())
                            return;
                        break;
                    case 1:
                        ((SecondStepMusterEntry) fragments.get(1)).continueForward();
                        if (!validateSecondStep())
                            return;
                        break;
                    case 2:
                        ((ThirdStepMusterEntry) fragments.get(2)).continueForward();
                        if (!validateThirdStep())
                            return;
                        // The upload runs in the background and the page stays on the last step,
                        // because currentStep is not advanced past fragments.size() - 1. For
                        // example, with 3 fragments, index 2 is not below 2.
                        new MyAsyncTask().execute();
                        break;
                }
                // Advances by one page, but never past the last fragment.
                if (currentStep < fragments.size() - 1) {
                    currentStep++;
                }
                pager.setCurrentItem(currentStep);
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
                    case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                    default:
                        break;
                }
                stateProgressBar.setCurrentStateNumber(stateNumber);
            }
        });
    }


    /**
     * Builds and sends the multipart POST on the calling thread, so it must run off the main
     * thread, as it does from MyAsyncTask.doInBackground. Every failure is caught and printed, and
     * the method then returns the empty string. A successful exchange returns the raw response
     * body.
     */
    public String uploadImages() {
        String str = "";
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(main_url + "/app/api.php?s=muster_employee_add");
            MultipartEntity entity = new MultipartEntity();
            // names() yields null for an object with no keys. The loop then throws, and the outer
            // catch turns that into an empty result.
            JSONArray jar = getMuster_employee_data().names();
            for (int i = 0; i < jar.length(); i++) {
                // Every value is sent as a UTF-8 text part under its own key, whatever its JSON
                // type. For example, a numeric 8 under working_hours is sent as the text "8".
                entity.addPart(jar.getString(i), new StringBody(getMuster_employee_data().getString(jar.getString(i)), Charset.forName("UTF-8")));
            }
            // Credentials are added after the record fields, so they are sent even if the record
            // holds no keys with these names.
            entity.addPart("user_id", new StringBody(user_id));
            entity.addPart("token", new StringBody(token));
            if (file != null && file.exists()) {
                entity.addPart("file_name", new FileBody(file));
            }
            httpPost.setEntity(entity);
            try {
                // A response with no entity leaves str as the empty string.
                HttpEntity entity2 = defaultHttpClient.execute(httpPost).getEntity();
                if (entity2 != null) {
                    str = EntityUtils.toString(entity2);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return str;
    }

    /**
     * Date of birth is checked only when the key is present: an absent dob key passes, and only a
     * present but empty value blocks the step.
     */
    private boolean validateThirdStep() {


        try {
            if (getMuster_employee_data().has("dob") && TextUtils.isEmpty(getMuster_employee_data().getString("dob"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please Select Date Of Birth", Snackbar.LENGTH_SHORT).show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Checks the four required pay fields in a fixed order and reports only the first empty one. A
     * missing key throws JSONException, which fails the step without a Snackbar.
     */
    private boolean validateSecondStep() {
        try {
            if (TextUtils.isEmpty(getMuster_employee_data().getString("working_hours"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please Enter Working Hours", Snackbar.LENGTH_SHORT).show();
                return false;
            }  else if (TextUtils.isEmpty(getMuster_employee_data().getString("pay_mode"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please Enter Pay Mode", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("cal_mode"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please Select Calculation mode", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("salary_rate"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please Enter Salary Rate", Snackbar.LENGTH_SHORT).show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Checks the seven required fields in a fixed order and reports only the first gap. For
     * department_id and designation_id, the value "0" also counts as not chosen. For example,
     * department_id "0" shows "Please select Department", while "12" passes on to branch_id.
     */
    private boolean validateFirstStep() {

        try {
            if (TextUtils.isEmpty(getMuster_employee_data().getString("muster_category_id"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please Select Muster Category", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("employee_name"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please Enter Employee name", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("company_id"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please select Company", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("department_id"))
                    | (getMuster_employee_data().getString("department_id").equalsIgnoreCase("0"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please select Department", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("branch_id"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please select Branch", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("designation_id"))
                    | getMuster_employee_data().getString("designation_id").equalsIgnoreCase("0")) {
                Snackbar.make(findViewById(android.R.id.content), "Please select Designation", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(getMuster_employee_data().getString("shift_id"))) {
                Snackbar.make(findViewById(android.R.id.content), "Please select Shift", Snackbar.LENGTH_SHORT).show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Exits only on a second back press within two seconds. The first press only arms the flag
        // and shows a hint.
        if (backPressedOnce) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        }
        this.backPressedOnce = true;
        Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit",
                Snackbar.LENGTH_LONG).show();
        // The Handler is created on the main thread, so the reset runs there too. After 2000 ms
        // the next press counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Each keystroke is posted as a plain String event, so every EventBus subscriber for
        // String receives it. Returning true marks the change as handled.
        EventBus.getDefault().post(newText);
        return true;
    }

    /**
     * Shows a progress dialog, runs uploadImages in the background, then routes on the server's
     * reply on the main thread.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Holds the same value that doInBackground returns as contents.
         */
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected String doInBackground(Void... params) {
            result = uploadImages();
            return result;
        }

        @Override
        protected void onPostExecute(String contents) {
            super.onPostExecute(contents);
            cancelProgressDialog();
            // uploadImages returns the empty string, not null, on failure. An empty reply
            // therefore fails JSON parsing and reaches the catch branch, which shows the failure
            // toast.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply missing res_code or res_msg also throws JSONException and is treated
                    // as a failed upload.
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // Code 1 means success: it opens the dashboard and finishes this activity, so
                    // back does not return to the wizard.
                    if (res_code.equals("1")) {
                        Intent i = new Intent(MusterEmployeeEntry.this, NewDashboardActivity.class);
                        startActivity(i);
                        Toast.makeText(MusterEmployeeEntry.this, "Muster Employee added Successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(MusterEmployeeEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(MusterEmployeeEntry.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent i = new Intent(MusterEmployeeEntry.this, EnterCpin.class);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    // Shows the buttons row again so the user can retry. The exception is also
                    // sent to Crashlytics.
                    buttonsLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(MusterEmployeeEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

            } else {
                // Shown only when result is null, which happens if doInBackground never assigned
                // it.
                buttonsLayout.setVisibility(View.VISIBLE);
                Toast.makeText(MusterEmployeeEntry.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
