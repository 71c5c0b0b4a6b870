/*
 * Hosts a five-step wizard for entering a daily progress report. A pager that ignores touch holds
 * five fragments, and Previous and Continue buttons move between them while a step progress bar
 * tracks the position. The report's values live in this activity's public fields and lists, which
 * other classes can reach through the accessors. Steps one and two are checked before the user may
 * advance. Continue on the last step posts every field, the three JSON lists and any attached
 * files as one multipart request. Reply code 3 broadcasts a session-expired action, and the
 * receiver set up in findViews answers it by finishing this activity.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.add_dpr.FirstStepAddDpr;
import com.melrarix.concorderp.fragments.add_dpr.LabourActual;
import com.melrarix.concorderp.fragments.add_dpr.Machinary;
import com.melrarix.concorderp.fragments.add_dpr.MaterialActual;
import com.melrarix.concorderp.fragments.add_dpr.SecondStepAddDpr;
import com.melrarix.concorderp.requests.ConcordMultipartRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDprActivity extends CommonBaseActivity {

    /**
     * Work order id sent with the report; it stays "0" unless setWo_id changes it.
     */
    public String wo_id = "0";
    int currentPage = 0;
    private MaterialRippleLayout backicon;

    /**
     * One label per pager page, in the same order as the fragments built in findViews, so index n
     * of this array describes page n.
     */
    String[] stateDescriptions = {"DPR Details", "Daily progress", "Material Actual", "Labour Actual", "Machinary"};
    private ConcordViewpager pager;

    private StateProgressBar stateProgress;


    private AddActivityCommonPagerAdapter pagerAdapter;
    private LinearLayout buttons;

    String message = "";
    /**
     * Report values held as strings, each "0" until set. Continue on page 0 rejects a location_id
     * of "0" or empty, and page 1 checks nos_1, length, breadth and depth.
     */
    public String cost_id = "0", location_id = "0", nos_1 = "0", length = "0", breadth = "0", depth = "0", dencity = "0", total = "0", daily_progress = "0";
    public String is_contract = "N";

    /**
     * Static, so the values read in onCreate are shared by every instance of this activity;
     * site_id is sent as-is in saveDpr.
     */
    public static String main_url, user_id, token, site_id;


    public String task = "", workdate = "";

    /**
     * Stays null unless setFilepath is called; saveDpr does not read it.
     */
    public String filepath = null;

    private MaterialRippleLayout previous, continueBtn;
    private SharedPreferences sharedPreferences;

    /**
     * Finishes this activity when an ACTION_SESSION_EXPIRED broadcast arrives, including the one
     * saveDpr sends itself on reply code 3.
     */
    private BroadcastReceiver broadcastReceiver;
    String task_unit;

    /**
     * Public accessors expose the report fields to other classes; saveDpr reads the fields
     * directly rather than through these getters.
     */
    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    public String getCost_id() {
        return cost_id;
    }

    public void setCost_id(String cost_id) {
        this.cost_id = cost_id;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getNos_1() {
        return nos_1;
    }

    public void setNos_1(String nos_1) {
        this.nos_1 = nos_1;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getBreadth() {
        return breadth;
    }

    public void setBreadth(String breadth) {
        this.breadth = breadth;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getDencity() {
        return dencity;
    }

    public void setDencity(String dencity) {
        this.dencity = dencity;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDaily_progress() {
        return daily_progress;
    }

    public void setDaily_progress(String daily_progress) {
        this.daily_progress = daily_progress;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getIs_contract() {
        return is_contract;
    }

    public void setIs_contract(String is_contract) {
        this.is_contract = is_contract;
    }

    public String getWorkdate() {
        return workdate;
    }

    public void setWorkdate(String workdate) {
        this.workdate = workdate;
    }

    public String getTask_unit() {
        return task_unit;
    }

    public void setTask_unit(String task_unit) {
        this.task_unit = task_unit;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /**
     * Registers for EventBus events on each start. The isRegistered guard matters because EventBus
     * throws if the same subscriber registers twice, and onStart runs again each time the activity
     * returns to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Wires the whole wizard: it builds the session-expiry receiver, the five step fragments, the
     * pager with its adapter, and the button handlers. The fragments list is captured by the
     * Continue handler, which casts index 1 to SecondStepAddDpr.
     */
    private void findViews() {

        IntentFilter filter = new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);

        backicon = (MaterialRippleLayout) findViewById(R.id.backicon);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new FirstStepAddDpr());
        fragments.add(new SecondStepAddDpr());
        fragments.add(new MaterialActual());
        fragments.add(new LabourActual());
        fragments.add(new Machinary());

        stateProgress = (StateProgressBar) findViewById(R.id.state_progress);
        stateProgress.setStateDescriptionData(stateDescriptions);


        pager = (ConcordViewpager) findViewById(R.id.pager);
        buttons = (LinearLayout) findViewById(R.id.buttons);

        previous = (MaterialRippleLayout) findViewById(R.id.previous);
        continueBtn = (MaterialRippleLayout) findViewById(R.id.continue_btn);

        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);


        buttons = (LinearLayout) findViewById(R.id.buttons);

        pager = (ConcordViewpager) findViewById(R.id.pager);

        // With five pages, a limit of 5 keeps every fragment alive while the user moves between
        // steps, so values entered on earlier pages are not lost to view recreation.
        pager.setOffscreenPageLimit(5);


        // Swiping is disabled; pages change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the pager never sees a swipe.
                return true;
            }
        });
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new FadePageTransformer());

        // Keeps the Previous button and the progress bar in step with the page that is shown. Page
        // 0 hides Previous, and any later page shows it.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
                if (position > 0) {
                    previous.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    previous.setVisibility(View.GONE);
                }


                // Maps pager position n to state n+1; for example, position 2 becomes
                // StateNumber.THREE. A position outside 0 to 4 leaves the default ONE.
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

                stateProgress.setCurrentStateNumber(stateNumber);


            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });


        previous.setOnClickListener(new View.OnClickListener() {

            // Kept as a field of the listener, so it holds the last state between clicks until the
            // switch below reassigns it.
            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {


                currentPage = pager.getCurrentItem();

                // On page 0 the index stays 0, so setCurrentItem reselects the same page and the
                // bar stays at ONE.
                if (currentPage > 0) {
                    currentPage--;
                }

                pager.setCurrentItem(currentPage);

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

                stateProgress.setCurrentStateNumber(stateNumber);
            }
        });


        // Continue handler. It checks the current step, saves the report on the last page, and
        // otherwise advances one page. A failed check returns before the page or the bar changes.
        continueBtn.setOnClickListener(new View.OnClickListener() {


            StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {

                invalidateOptionsMenu();


                currentPage = pager.getCurrentItem();

                if (currentPage == 0) {

                            // Page 0 blocks until a location is chosen. The single | evaluates
                            // both tests, so a value of "0" in any letter case, or an empty one,
                            // shows the toast.
                            if (location_id.equalsIgnoreCase("0")
                            | TextUtils.isEmpty(location_id)) {
                        Toast.makeText(AddDprActivity.this, "Please select location", Toast.LENGTH_SHORT).show();
                        return;
                    }


                }

                // goForward() on the second-step fragment runs before the fields below are read,
                // so whatever it does on that fragment happens ahead of the checks.
                if (currentPage == 1) {
                    ((SecondStepAddDpr) fragments.get(1)).goForward();


                        // A nos_1 that normalizes to "0" or is empty stops the user here, and the
                        // dimension check that follows is skipped.
                        if (GeneralUtility.removeTrailingZeros(nos_1).equals("0")
                                |TextUtils.isEmpty(nos_1) ) {
                            Snackbar.make(findViewById(android.R.id.content), "Please enter number", Snackbar.LENGTH_SHORT).show();
                            return;
                        }else if (GeneralUtility.removeTrailingZeros(length).equals("0")|TextUtils.isEmpty(length)&&
                                GeneralUtility.removeTrailingZeros(breadth).equals("0")|TextUtils.isEmpty(breadth)&&
                                GeneralUtility.removeTrailingZeros(depth).equals("0")|TextUtils.isEmpty(depth)) {
                            Toast.makeText(AddDprActivity.this, "No dimension Entered", Toast.LENGTH_SHORT).show();
                            return;
                        }

                }


                // On the last page (index 4) Continue submits the report. The index then stays at
                // 4, so the pager and bar remain on the final step while the request runs.
                if (currentPage == fragments.size() - 1) {
                    saveDpr();
                }

                if (currentPage < fragments.size() - 1) {
                    currentPage++;
                }


                pager.setCurrentItem(currentPage);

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

                stateProgress.setCurrentStateNumber(stateNumber);
            }
        });


    }

    /**
     * Builds and sends the multipart report request. A progress dialog is shown first, and every
     * reply path, error path or parse failure cancels it. Only reply code "1" closes the screen,
     * so a failure leaves the user on the last step to try again.
     */
    private void saveDpr() {

        showProgressDialog("");
        ConcordMultipartRequests multipartRequests = new ConcordMultipartRequests(
                getMain_url() + "/app/api.php?s=proj_dpr_entry",

                new ConcordMultipartRequests.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                          cancelProgressDialog();

                        // A null response only dismisses the dialog, with no message shown.
                        if (response != null) {
                            try {

                                JSONObject responseObject = new JSONObject(response);
                                String res_code = responseObject.getString("res_code");
                                String res_msg = responseObject.getString("res_msg");

                                // Codes other than "1", "0" and "3" match no case, so only the
                                // dialog dismissal above takes effect.
                                switch (res_code) {
                                    case "1":

                                        Toast.makeText(AddDprActivity.this, "DPR Saved successfully", Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                    case "0":
                                        Toast.makeText(AddDprActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                        break;

                                    // Session expired: the broadcast reaches this activity's own
                                    // receiver, which calls finish(), and the PIN entry screen is
                                    // started so the user can sign in again.
                                    case "3":
                                        Toast.makeText(AddDprActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                         AddDprActivity  .this.sendBroadcast(intent);
                                        Intent loginIntent = new Intent(AddDprActivity.this, EnterCpin.class);
                          AddDprActivity.this.startActivity(loginIntent);

                                        break;
                                }

                            } catch (JSONException e) {
                                Toast.makeText(AddDprActivity.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                                cancelProgressDialog();
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                    }
                }, new ConcordMultipartRequests.ErrorListener() {
            @Override
            public void onError(Exception e) {

                // Transport errors are only logged, and the user sees no toast.
                cancelProgressDialog();
                Crashlytics.logException(e);
            }
        });

        try {

            multipartRequests.addFormData("user_id", String.valueOf(getUser_id()));
            multipartRequests.addFormData("main_url", String.valueOf(getMain_url())); //Adding text parameter to the request
            multipartRequests.addFormData("site_id", String.valueOf(site_id));
            multipartRequests.addFormData("token", String.valueOf(getToken()));
            multipartRequests.addFormData("cost_id", cost_id);
            multipartRequests.addFormData("location_id", location_id);
            multipartRequests.addFormData("is_contract", is_contract);
            multipartRequests.addFormData("workdate", workdate);
            multipartRequests.addFormData("wo_id", wo_id);

            multipartRequests.addFormData("nos_1", nos_1);
            multipartRequests.addFormData("length", length);
            multipartRequests.addFormData("breadth", breadth);
            multipartRequests.addFormData("depth", depth);
            multipartRequests.addFormData("dencity", dencity);
            multipartRequests.addFormData("total", total);

            multipartRequests.addFormData("daily_progress", daily_progress);

            // String.valueOf turns each list into its toString form, a bracketed, comma-separated
            // list of JSON objects such as "[]" when empty. If the matching getter was never
            // called, the field is still null and the text "null" is sent.
            multipartRequests.addFormData("material_actual", String.valueOf(material_actual_list));

            multipartRequests.addFormData("labour_actual", String.valueOf(labour_actual_list));

            multipartRequests.addFormData("Machinary", String.valueOf(machinary_list));

            // File parts are added only when setAttachments has supplied a list; each file goes
            // under the repeated key file_name[].
            if (attachments != null) {

                multipartRequests.addMultipleFilesUsingFileArray("file_name[]",
                        attachments);
            }


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        multipartRequests.execute();

    }

    /**
     * Files to upload with the report. The list stays null until setAttachments is called.
     */
    ArrayList<File> attachments;
    /**
     * These three lists start null and are created by their getters on first use. saveDpr sends
     * the same instances that the getters hand out.
     */
    private ArrayList<JSONObject> material_actual_list;

    private ArrayList<JSONObject> labour_actual_list;

    private ArrayList<JSONObject> machinary_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dpr);

        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);

        // Each setting falls back to an empty string when it is missing, so the request URL and
        // form fields can be built from empty text.
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        site_id = getSharedPreferences().getString("lastsiteid", "");


        // Views are wired only after the session values above are loaded, because saveDpr, reached
        // from the Continue handler, reads them.
        findViews();


    }

    /**
     * Being sticky, this receives the latest String event posted before registration as well as
     * later ones, and it stores the text in message.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        this.message = message;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Creates the list on first call and then returns the same instance, so entries callers add
     * are the ones saveDpr posts as material_actual.
     */
    public ArrayList<JSONObject> getMaterialActualList() {
        if (material_actual_list == null)
            material_actual_list = new ArrayList<>();
        return material_actual_list;
    }

    /**
     * Same lazy pattern; the returned list is sent as labour_actual.
     */
    public ArrayList<JSONObject> getLabourActualList() {
        if (labour_actual_list == null)
            labour_actual_list = new ArrayList<>();
        return labour_actual_list;

    }

    /**
     * Same lazy pattern; the returned list is sent under the key Machinary.
     */
    public ArrayList<JSONObject> getMachinaryList() {
        if (machinary_list == null)
            machinary_list = new ArrayList<>();

        return machinary_list;
    }

    /**
     * Stores the list by reference; a later null here removes all file parts from the next
     * saveDpr.
     */
    public void setAttachments(ArrayList<File> attachments) {
        this.attachments = attachments;
    }
}
