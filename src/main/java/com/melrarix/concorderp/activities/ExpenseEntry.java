/*
 * Runs a two-step expense entry screen: a pager holds the FirstStep and SecondStep pages and
 * ignores touches, so only the previous and continue buttons move between them and update the
 * progress bar. Continuing from the second step takes the account rows that SecondStep returns and
 * posts the entry header to the server. On success, each row is stored in the local OfflineEntries
 * database under the returned seid, and background work is queued to sync text first and then
 * images. onCreate must read main_url, user_id and token from shared preferences before findViews
 * builds the screen. A receiver registered in findViews closes the screen whenever a
 * session-expired broadcast arrives, including the one this screen sends itself.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.Crashlytics;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.beans.ExpenseEntryAcountDetails;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.fragments.expenseentry.FirstStep;
import com.melrarix.concorderp.fragments.expenseentry.SecondStep;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;
import com.melrarix.concorderp.works.ImagesExpenseEntrySync;
import com.melrarix.concorderp.works.TextExpenseEntrySync;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Site accessors override the base class so that callers get this activity's own fields; site_id
 * starts as null until findViews copies it from super.getSite_id().
 */
public class ExpenseEntry extends CommonBaseActivity {
    /**
     * Tag set on the expense POST so that the app-wide request queue can identify that request by
     * this name.
     */
    private static final String requestTag = "ExpenseEntry";
    public  String token;
    public  String user_id;
    public  String main_url;
    TextView titleView;
    private MaterialRippleLayout backicon;
    /**
     * Holds a working copy of the page index, re-read from pager.getCurrentItem() on every button
     * click; it stays in the range 0 to 1.
     */
    int stepIndex=0;
    public String site_id;

    @Override
    public String getSite_name() {
        return site_name;
    }

    @Override
    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    @Override
    public String getSite_id() {
        return site_id;
    }

    @Override
    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String site_name;

    public String getRef_no() {
        return ref_no;
    }

    /**
     * Two labels for the progress bar, one per fragment, matching the StateNumber ONE and TWO
     * cases used in the listeners.
     */
    String[] stepDescriptions={"First Step","Second Step"};
    private double  credit_total;
    private double debit_total;
    private String creditac1text;
    private MaterialRippleLayout previous,continueBtn;
    private AddActivityCommonPagerAdapter pagerAdapter;
    private ConcordViewpager pager;
    private LayoutInflater layoutInflater;
    public  String getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    /**
     * Defaults to "Cheque" until setPay_mode replaces it; inside this class only the getter reads
     * it.
     */
    String pay_mode="Cheque";

    private StateProgressBar stateProgress;
    String siteExpenseName;
    private BroadcastReceiver broadcastReceiver;
    private String date,ref_no;
    /**
     * Stays "0" until setDivision is called; only setDivision reads or writes it here.
     */
    private String division_id="0";
    private LinearLayout buttons;
    private ArrayList<JSONObject> arrayList;
    private ArrayList<JSONObject> arrayList1;
    private String entry_type;

    public String getSite_ExpenseName() {
        return siteExpenseName;
    }

    public void setSite_ExpenseName(String siteExpenseName) {
        this.siteExpenseName = siteExpenseName;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    public java.lang.String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Creates an empty array on the first call, so callers never get null; later calls return that
     * same instance, so anything a caller adds persists.
     */
    public JSONArray getAccount_bills() {
        if(accountBills==null){
            accountBills=new JSONArray();
        }
        return accountBills;
    }

    JSONArray accountBills;

    /**
     * Overrides the Activity inflater with the one that findViews fetches from
     * LAYOUT_INFLATER_SERVICE, or whatever setLayoutInflater stored afterwards.
     */
    @Override
    @NonNull
    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    private void findViews() {
        // Defaults the entry date to today in yyyy-MM-dd form; it is sent as the "date" parameter
        // unless setDate replaces it first.
        date = getUi_date_format("yyyy-MM-dd").format(new Date());
        // Any "ACTION_SESSION_EXPIRED" broadcast finishes this screen; uploadImages sends exactly
        // this action when the server answers res_code "3".
        IntentFilter intentFilter=new IntentFilter("ACTION_SESSION_EXPIRED");
        broadcastReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver,intentFilter);
        backicon = (MaterialRippleLayout) findViewById(R.id.backicon);
        titleView = (TextView) findViewById(R.id.title);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Order matters: the continue listener casts index 0 to FirstStep and index 1 to
        // SecondStep, so both pages must stay in this order.
        final ArrayList<Fragment> fragments = new ArrayList<>();
        entry_type=  getIntent().getStringExtra("entry_type");
        FirstStep firstStep;
        SecondStep secondStep;
        // One bundle is shared by both fragments and carries entry_type from the launching intent;
        // the value is null if the intent has no such extra.
        Bundle bundle=new Bundle();
        bundle.putString("entry_type",entry_type);
        firstStep=new FirstStep();
        secondStep=new SecondStep();
        firstStep.setArguments(bundle);
        secondStep.setArguments(bundle);
        fragments.add(firstStep);
        fragments.add(secondStep);
        // Required because the overridden getSite_id returns this class's own field, which would
        // otherwise stay null and be posted as site_id.
        site_id=super.getSite_id();
        stateProgress = (StateProgressBar)findViewById(R.id.state_progress);
        stateProgress.setStateDescriptionData(stepDescriptions);
        pager = (ConcordViewpager) findViewById(R.id.pager);
        previous=(MaterialRippleLayout)findViewById(R.id.previous);
        continueBtn=(MaterialRippleLayout) findViewById(R.id.continue_btn);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttons=(LinearLayout) findViewById(R.id.buttons);

        // Keeps the views of both pages retained, so neither page is rebuilt when the pager
        // switches between them.
        pager.setOffscreenPageLimit(2);
        layoutInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        titleView.setText("Expense Entry");
        // Consume all touches so pages can only change through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new FadePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The first page hides the previous button and later pages show it; any index
                // other than 0 or 1 leaves the bar on ONE.
                StateProgressBar.StateNumber currentState= StateProgressBar.StateNumber.ONE;
              if(i>0){
                  previous.setVisibility(View.VISIBLE);
              }
              if(i==0){
                  previous.setVisibility(View.GONE);
              }
                switch (i){

                    case 0:
                        currentState= StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        currentState= StateProgressBar.StateNumber.TWO;
                        break;
                }
                stateProgress.setCurrentStateNumber(currentState);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            // Each listener keeps its own currentState across clicks; for pages 0 and 1 the switch
            // always reassigns it before use.
            StateProgressBar.StateNumber currentState= StateProgressBar.StateNumber.ONE;
            @Override
            public void onClick(View v) {

                // Steps back one page but never below 0; for example, page 1 becomes 0 and the bar
                // shows ONE, while page 0 stays 0.
                stepIndex=pager.getCurrentItem();
                if(stepIndex>0){
                    stepIndex--;

                }
                pager.setCurrentItem(stepIndex);

                switch (stepIndex){

                    case 0:
                        currentState= StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        currentState= StateProgressBar.StateNumber.TWO;
                        break;
                }
                stateProgress.setCurrentStateNumber(currentState);
            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {

            StateProgressBar.StateNumber currentState= StateProgressBar.StateNumber.ONE;
            @Override
            public void onClick(View v) {
                // Asks the activity to rebuild its options menu on every continue click.
                invalidateOptionsMenu();
                stepIndex=pager.getCurrentItem();
                // The return value of FirstStep.goForward is not checked, so the pager moves from
                // page 0 to page 1 after the call.
                if(stepIndex==0){
                    FirstStep firstStep=(FirstStep)fragments.get(0);
                    firstStep.goForward();
                }
                if(stepIndex==1){
                    SecondStep secondStep=(SecondStep)fragments.get(1);
                    // A null or empty row list shows a toast and returns while staying on page 1;
                    // otherwise uploadImages starts the POST and the code below keeps the pager on
                    // page 1.
                    arrayList1=secondStep.goForward();
                    if(arrayList1==null){
                        Toast.makeText(ExpenseEntry.this, "Please select atleast one account", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else{
                        if(arrayList1.size()==0){
                            Toast.makeText(ExpenseEntry.this, "Please select atleast one account", Toast.LENGTH_SHORT).show();
                            return;

                        }
                        else{
                            uploadImages("");
                        }

                    }

                }
                // Advance is capped at 1: page 0 moves to 1, and page 1 stays at 1.
                if(stepIndex<1){
                    stepIndex++;
                }
                pager.setCurrentItem(stepIndex);
                switch (stepIndex){
                    case 0:
                        currentState= StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        currentState= StateProgressBar.StateNumber.TWO;
                        break;
                }
                stateProgress.setCurrentStateNumber(currentState);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_credit_stepwise_entry);
        // Stores the preferences in the base class field before main_url, user_id and token are
        // read; each value falls back to "" when its key is absent.
        prefs = getSharedPreferences(getString(R.string.my_shared_prefs), MODE_PRIVATE);
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        findViews();

    }



    /**
     * The path argument is never read. Sends the expense header as form fields to main URL +
     * "/app/api.php?s=expense_entry" and relies on arrayList1 already holding the rows that the
     * continue handler checked. The progress dialog opened here is closed in both the response and
     * error listeners.
     */
    public void uploadImages(String path) {
        showProgressDialog("");
        HashMap<String, String> params = new HashMap<>();
        params.put("site_ExpenseName",getSite_ExpenseName());
        params.put("client_id",getClient_id());
        params.put("site_id",site_id);
        params.put("user_id",getUser_id());
        params.put("date",date);
        params.put("token",getToken());
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, getMain_url() + "/app/api.php?s=expense_entry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    // The reply must be JSON with res_code and res_msg; if either is missing,
                    // getString throws and the catch block below runs.
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (res_code.equals("1")) {

                        // The server id of the new entry; every row saved below carries it.
                        String seid =jsonObject.getString("seid");

                        // Each row needs the keys site_id, account_id, expenseAmount, files and
                        // Remarks. A missing key throws partway through, so earlier rows stay
                        // inserted while syncData and finish are skipped.
                        for(int i=0;i<arrayList1.size();i++){
                            JSONObject jsonObject2=arrayList1.get(i);
                            ExpenseEntryAcountDetails expenseEntryAcountDetails=new ExpenseEntryAcountDetails();
                            expenseEntryAcountDetails.setSeid(seid);
                            expenseEntryAcountDetails.setSite_id(jsonObject2.getString("site_id"));
                            expenseEntryAcountDetails.setAccount_id(jsonObject2.getString("account_id"));
                            expenseEntryAcountDetails.setExpenseAmount(jsonObject2.getString("expenseAmount"));
                            expenseEntryAcountDetails.setFilePath(jsonObject2.getString("files"));
                            expenseEntryAcountDetails.setRemarks(jsonObject2.getString("Remarks"));
                            OfflineEntries offlineEntries= OfflineEntries.getAppDatabase(getApplicationContext());
                            offlineEntries.expenseEntryAccountDetailsDao().insertSingleItem(expenseEntryAcountDetails);
                        }

                      // Sync is queued only after every row is in the database, then the screen
                      // closes.
                      syncData();
                        Toast.makeText(ExpenseEntry.this,"Expense Saved",Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(ExpenseEntry.this,res_msg,Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(ExpenseEntry.this,res_msg,Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent intent1=new Intent(ExpenseEntry.this, EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    // Parse failures are logged, and the dialog is cancelled again, which repeats
                    // the cancel at the top of onResponse.
                    Crashlytics.logException(e);
                    cancelProgressDialog();
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are logged and the dialog closes without a message, so
                // the user stays on page 1 and can press continue again.
                Crashlytics.logException(error);
                cancelProgressDialog();


            }
        }
        );

        // Parameters are attached through setmParams before the request joins the app-wide queue
        // from MyApplicationClass.
        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(requestTag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    /**
     * Queues text sync, then image sync, as one unique chain named "offlineExpenseEntry". APPEND
     * adds to any chain already queued under that name instead of replacing it. pruneWork first
     * drops finished work, a chain that failed or was cancelled included, so the new work then
     * starts a chain of its own instead of failing behind it. The image worker runs only after the text worker
     * succeeds, waits 2 seconds more, and both wait for a connected network.
     */
    private void syncData() {
        final Constraints constraints=new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        final OneTimeWorkRequest workRequest1=new OneTimeWorkRequest.Builder(
                TextExpenseEntrySync.class).setConstraints(constraints).build();
        final OneTimeWorkRequest workRequest2=new OneTimeWorkRequest.Builder(
                ImagesExpenseEntrySync.class).setInitialDelay(2,TimeUnit.SECONDS).setConstraints(constraints).build();
        WorkManager.getInstance(getApplicationContext()).pruneWork();
        WorkManager.getInstance(getApplicationContext()).beginUniqueWork("offlineExpenseEntry", ExistingWorkPolicy.APPEND,workRequest1).then(workRequest2).enqueue();
    }


    /**
     * Only stores the value in division_id; nothing in this class reads it back.
     */
    public  void setDivision(String division_id){
     this.division_id = division_id;
    }
    public void setAlertDialog() {
    }
}
