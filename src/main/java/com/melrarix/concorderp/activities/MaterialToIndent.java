/*
 * Runs a step-by-step screen that turns selected material-request items into an indent and submits
 * it to the server. Swiping is blocked, so the pager is moved by the previous and continue buttons
 * and by mrClicked, and a step progress bar is kept in step with the current page. Each continue
 * press copies the current page's data out of its fragment into public fields: the items, the SMS
 * and email recipients, the indent-for value and the attachment paths. From the last page a remark
 * dialog starts an RxJava job. It posts those fields as a multipart request on an io thread and
 * handles the JSON reply on the main thread, by opening a success screen, showing the server
 * message or sending the user to PIN entry. Session values read from shared preferences in
 * onCreate go both to the fragments as arguments and into the upload.
 */
package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.custom_views.ConcordViewpager;
import com.melrarix.concorderp.custom_views.FadePageTransformer;
import com.melrarix.concorderp.fragments.add_payment_requisition.events.AddpaymentRAvent;
import com.melrarix.concorderp.fragments.mrtoindent.AttachmentsStep;
import com.melrarix.concorderp.fragments.mrtoindent.MaterialRequestListForIndent;
import com.melrarix.concorderp.fragments.mrtoindent.MrToIndentFinalStep;
import com.melrarix.concorderp.fragments.mrtoindent.MrToIndetBasicInfo;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Through MrClickedInterface a material-request list can hand a picked request back to this
 * activity, which stores its id and moves the pager.
 */
public class MaterialToIndent extends CommonBaseActivity implements MaterialRequestListForIndent.MrClickedInterface {
    private static final String TAG = "MaterialToIndent";


    ConcordViewpager viewPager;
    MaterialRippleLayout previousButton, continueButton;
    AddActivityCommonPagerAdapter pagerAdapter;
    LinearLayout buttonsLayout;

    ArrayList<Fragment> fragments;
    StateProgressBar stateProgress;
    /**
     * Set from outside through setLocation_name and read only when building the success intent, so
     * it may still be null there.
     */
    String locationName;

    public String getLocation_name() {
        return locationName;
    }

    public void setLocation_name(String location_name) {
        this.locationName = location_name;
    }

    public String getLocation_id() {
        return locationId;
    }

    public void setLocation_id(String location_id) {
        this.locationId = location_id;
    }

    /**
     * Sent as location_id in the upload; when it is still null, saveGrn sends "0" instead.
     */
    String locationId;



    /**
     * Shared by both button handlers, but each click reloads it from viewPager.getCurrentItem()
     * before using it, so a stale value never carries over.
     */
    int pageIndex = 0;
    String[] stepTitles=null;
    /**
     * Back-press guard: the first press arms it and shows a hint, a Handler clears it 2000 ms
     * later, and only a second press inside that window really leaves.
     */
    boolean exitArmed = false;
    String statusText = "";

    /**
     * Holds "0" until mrClicked stores the id of a picked request.
     */
    public String mat_req_id = "0",pur_order_no = "";

    public String getMat_req_id() {
        return mat_req_id;
    }

    public void setMat_req_id(String mat_req_id) {
        this.mat_req_id = mat_req_id;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Layout setup goes through the base activity's initWithLayout rather than a direct
        // super.onCreate call, hence the MissingSuperCall suppression; the findViewById calls
        // below depend on that layout being in place.
        super.initWithLayout(savedInstanceState, R.layout.activity_material_to_indent);

        // Four titles feed the progress bar's state descriptions; the pager's page count comes
        // from the fragments list instead.
        stepTitles = new String[]{getString(R.string.select_material_request),getString(R.string.enter_indent_details),getString(R.string.attachments),getString(R.string.generate_indent)};

        // Every missing preference falls back to "0"; with no stored main_url the endpoint becomes
        // "0/app/api.php?s=mat_to_indent".
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid","0");
       api = main_url + "/app/api.php?s=mat_to_indent";

        // One bundle instance is given to every step fragment, so they all start from the same
        // session values.
        Bundle bundle = new Bundle();
        bundle.putString("main_url", main_url);
        bundle.putString("token", token);
        bundle.putString("user_id", user_id);
        bundle.putString("site_id",site_id);

        MaterialRequestListForIndent materialRequestList = new MaterialRequestListForIndent();
        materialRequestList.setArguments(bundle);


        MrToIndetBasicInfo mrToIndetBasicInfo = new MrToIndetBasicInfo();
        mrToIndetBasicInfo.setArguments(bundle);
        MrToIndentFinalStep mrToIndentFinalStep = new MrToIndentFinalStep();
        mrToIndentFinalStep.setArguments(bundle);


        AttachmentsStep attachments = new AttachmentsStep();
        attachments.setArguments(bundle);

        // The order here fixes the page indices the continue handler casts against: 0 is
        // MrToIndentFinalStep, 1 is MrToIndetBasicInfo and 2 is AttachmentsStep. Reordering the
        // list makes those casts throw ClassCastException.
        fragments = new ArrayList<>();
        fragments.add(mrToIndentFinalStep);
        fragments.add(mrToIndetBasicInfo);

        fragments.add(attachments);



        previousButton = (MaterialRippleLayout) findViewById(R.id.previous);
        continueButton = (MaterialRippleLayout) findViewById(R.id.continue_btn);

        stateProgress = (StateProgressBar) findViewById(R.id.state_progress);
        stateProgress.setStateDescriptionData(stepTitles);
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);

        viewPager = (ConcordViewpager) findViewById(R.id.pager);
        // An offscreen limit equal to the page count keeps every step fragment loaded, so the
        // continue handler can read getters from earlier pages while a later one is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches so pages only change through the buttons
                return true;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The true argument asks ViewPager to draw pages in reverse order while the fade
        // transformer animates them.
        viewPager.setPageTransformer(true, new FadePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Maps the 0-based page position to the bar's 1-based state, so position 2 shows
                // THREE; a position above 4 keeps the ONE default.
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

                        case 4:
                        stateNumber = StateProgressBar.StateNumber.FIVE;
                        break;
                }

                stateProgress.setCurrentStateNumber(stateNumber);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber currentState = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                // Reading the live item keeps the step correct even after mrClicked has jumped the
                // pager.
                pageIndex = viewPager.getCurrentItem();

                // Clamps at the first page, so pressing previous there just re-selects page 0.
                if (pageIndex > 0) {

                    pageIndex--;

                }


                viewPager.setCurrentItem(pageIndex);
                switch (pageIndex) {
                    case 0:
                        currentState = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        currentState = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        currentState = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        currentState = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        currentState = StateProgressBar.StateNumber.FIVE;
                        break;
                }

                stateProgress.setCurrentStateNumber(currentState);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            StateProgressBar.StateNumber currentState = StateProgressBar.StateNumber.ONE;

            @Override
            public void onClick(View v) {
                pageIndex = viewPager.getCurrentItem();
                // Page 0 needs at least one selected item; the toast and return stop the handler
                // before the pager advances.
                if(pageIndex == 0){
                    indent_items = ((MrToIndentFinalStep) fragments.get(0)).getMtItemList();
                    if(indent_items.size() == 0){
                        Toast.makeText(MaterialToIndent.this, "Please select atleast one item", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    else {
                        try {
                            // The first item's site_id becomes the site sent in the upload, and
                            // its mat_req_no is stored in mat_site_name. A JSONException is only
                            // logged, and the page still advances with the earlier values.
                            mat_site_id = indent_items.get(0).getString("site_id");
                            mat_site_name = indent_items.get(0).getString("mat_req_no");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if(pageIndex == 1) {
                    // Recipients and indent-for value are captured when leaving page 1, so later
                    // edits on that page are picked up only if the user passes it again.
                    sms_ids = ((MrToIndetBasicInfo) fragments.get(1)).getSms_ids();
                    indent_for = ((MrToIndetBasicInfo) fragments.get(1)).getIndentFor();

                }
                if(pageIndex == 2){

                    // Email ids are read from the page 1 fragment here, on page 2, so they reflect
                    // any changes made after leaving page 1.
                    MaterialToIndent.this.attachments = ((AttachmentsStep) fragments.get(2)).getAttachments();
                    email_ids = ((MrToIndetBasicInfo) fragments.get(1)).getEmail_ids();


                }


                // With three fragments the last index is 2, so continue on the attachments page
                // first gathers the attachments above and then opens the remark dialog, while
                // pageIndex stays at 2.
                if (pageIndex == fragments.size() - 1) {
                    setAlertDialog();
                }
                if (pageIndex <fragments.size()-1) {

                    pageIndex++;

                }


                viewPager.setCurrentItem(pageIndex);
                // Same 0-to-ONE mapping as the page listener; it is set here as well so the bar
                // updates at once on the click.
                switch (pageIndex) {
                    case 0:
                        currentState = StateProgressBar.StateNumber.ONE;
                        break;
                    case 1:
                        currentState = StateProgressBar.StateNumber.TWO;
                        break;
                    case 2:
                        currentState = StateProgressBar.StateNumber.THREE;
                        break;
                    case 3:
                        currentState = StateProgressBar.StateNumber.FOUR;
                        break;
                    case 4:
                        currentState = StateProgressBar.StateNumber.FIVE;
                        break;
                }

                stateProgress.setCurrentStateNumber(currentState);
            }
        });


    }

    /**
     * Sticky events posted before onStart registers this activity are delivered on registration.
     * Each one shows the current reason field in a Snackbar; the event's own contents are not
     * read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddpaymentRAvent a) {


        Snackbar.make(findViewById(android.R.id.content), reason, Snackbar.LENGTH_SHORT).show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // onStart calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so events stop arriving while the activity is
        // not visible.
        EventBus.getDefault().unregister(this);

        // Cancels any queued app-wide requests tagged with this activity's TAG.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a pending save result, so onNext never runs against a destroyed activity.
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (exitArmed) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            exitArmed = true;
            Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000);
        }
    }

    /**
     * Returns null for any position outside 0 to 4, unlike the inline switches, which fall back to
     * ONE.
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



    public String total;

    /**
     * File paths from AttachmentsStep; saveGrn turns each one into a file part.
     */
    public ArrayList<String> attachments;
    public String client_id;



    public String company_id;
    public String mat_site_id, main_url,user_id,token,indent_for,mat_no;
    public String acc_id;
    public String site_id;
    public String site_name;

    public ArrayList<JSONObject> email_ids;
    public ArrayList<JSONObject> sms_ids;

    /**
     * Selected item objects taken from page 0. The first one supplies the site id, and the whole
     * list is sent as text and passed to the success screen.
     */
    public ArrayList<JSONObject> indent_items;
    public String api = "";

    private HashMap<String, String> params;
    /**
     * Set in onSubscribe so that onDestroy can cut off a save that is still running.
     */
    Disposable saveDisposable;

    private String mat_site_name;

    public String reason,filepath;


    public String acc_name;

    /**
     * If the object has no mat_req_id, the JSONException is logged, the earlier id stays and the
     * jump to page 1 still happens.
     */
    @Override
    public void mrClicked(JSONObject jObj) {


            try {
                setMat_req_id(jObj.getString("mat_req_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        viewPager.setCurrentItem(1);

    }
    /**
     * Builds the remark dialog each time it is called; it is not cached, so every press of
     * continue on the last page inflates a fresh view.
     */
    public void setAlertDialog(){
        final AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this);
        menuDialogBuilder.setCancelable(true);
        final View menuDialogView = LayoutInflater.from(this).inflate(R.layout.new_layout_for_remark, null);
        menuDialogBuilder.setView(menuDialogView);
        final EditText remarkEditText = (EditText) menuDialogView.findViewById(R.id.editText2);
        final TextView submitButton = (TextView) menuDialogView.findViewById(R.id.submit);
        final TextView cancelButton  = (TextView) menuDialogView.findViewById(R.id.cancel);
        final AlertDialog alertDialog = menuDialogBuilder.create();

        if(!alertDialog.isShowing()){
            alertDialog.show();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the progress dialog appears, so the two never stack.
                alertDialog.cancel();
                showProgressDialog("Please wait..Saving Data");
                // The bar moves to the fourth step, "generate", even though the pager itself stays
                // on index 2.
                stateProgress.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                Observable
                        .fromCallable(new Callable<String>() {
                            @Override
                            public String call() throws Exception {


                                // The remark is read inside the callable, so it reflects the text
                                // at the moment submit was pressed and goes with the blocking
                                // saveGrn call on the io scheduler.
                                return saveGrn(remarkEditText.getText().toString());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {


                            @Override
                            public void onSubscribe(Disposable d) {
                                // Keeping the handle here lets onDestroy dispose a request that is
                                // still in flight.
                                saveDisposable = d;
                            }

                            @Override
                            public void onNext(String response) {


                                try {
                                    // Only res_code "1", "0" and "3" are acted on; any other code
                                    // does nothing. saveGrn returns "" on any failure, so an empty
                                    // response fails to parse, goes to the error report and the
                                    // user is told.
                                    JSONObject jresponse = new JSONObject(response);
                                    String res_code = jresponse.getString("res_code");
                                    String res_msg = jresponse.getString("res_msg");

                                    if(res_code.equals("1")){
                                        // The server's voucher number becomes the indent number
                                        // shown on the success screen.
                                        String vno = jresponse.getString("Vno");

                                        Toast.makeText(MaterialToIndent.this,"Saved Successfully",Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent(MaterialToIndent.this,MrtoIndentSuccessfull.class);
                                        i.putExtra("indent_no",vno);
                                        // The items are handed over as JSON array text, for
                                        // example "[{...},{...}]", because an intent extra cannot
                                        // carry JSONObject instances.
                                        i.putExtra("indent_items",String.valueOf(new JSONArray(indent_items)));
                                        i.putExtra("location_name",getLocation_name());

                                        startActivity(i);
                                        // finish() takes this screen off the back stack, so back
                                        // from the success screen does not reopen the filled form.
                                        finish();



                                    }
                                    else if (res_code.equals("0")) {

                                        Toast.makeText(MaterialToIndent.this,res_msg,Toast.LENGTH_SHORT).show();
                                    }
                                    else if (res_code.equals("3")) {
                                        Toast.makeText(MaterialToIndent.this,res_msg,Toast.LENGTH_SHORT).show();


                                        // The session-expired broadcast goes out to any registered
                                        // receivers before PIN entry opens; this activity itself
                                        // is not finished.
                                        Intent intent=new Intent("ACTION_SESSION_EXPIRED");
                                        sendBroadcast(intent);
                                        Intent enter_cpin_intent = new Intent(MaterialToIndent.this, EnterCpin.class);

                                        startActivity(enter_cpin_intent);

                                    }
                                } catch (JSONException e) {
                                    // The raw response text goes into the error report along with
                                    // the parse error, so an empty or HTML reply can be seen on
                                    // the server side.
                                    sendErrorReportToServer(response,e.toString());
                                    Toast.makeText(MaterialToIndent.this, "Unable to save, please try again", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }




                            }

                            @Override
                            public void onError(Throwable e) {




                            }

                            @Override
                            public void onComplete() {
                                // fromCallable completes right after its single value, so the
                                // progress dialog closes once onNext has handled the response.
                                cancelProgressDialog();

                            }



                        });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });





    }

    /**
     * Builds one multipart POST from the fields gathered by the continue handler and blocks until
     * the whole response body has been read. It must therefore run off the main thread, as
     * setAlertDialog does on the io scheduler.
     */
    public String saveGrn(String remark) {
        String responseText = "";
        // params is reset here but nothing is put into it; the request is built only from the
        // multipart parts below.
        params = new HashMap<>();

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(api);
            MultipartEntity multiPart = new MultipartEntity();


            // String.valueOf on the list joins each JSONObject's JSON text inside brackets, for
            // example "[{"a":1}, {"b":2}]". A null list is sent as the text "null".
            multiPart.addPart("indent_items",new StringBody(String.valueOf(indent_items)));
            multiPart.addPart("email_ids",new StringBody(String.valueOf(email_ids)));
            multiPart.addPart("token", new StringBody(token));
            multiPart.addPart("user_id", new StringBody(user_id));
            multiPart.addPart("remark", new StringBody(remark));
            multiPart.addPart("site_id", new StringBody(mat_site_id));
            multiPart.addPart("sms_ids", new StringBody(String.valueOf(sms_ids)));
            multiPart.addPart("indent_for", new StringBody(String.valueOf(indent_for)));
            // A null location id is sent as "0", so the part is never left out.
            multiPart.addPart("location_id", new StringBody(getLocation_id() != null ? getLocation_id():String.valueOf(0)));

            // Every attachment is added under the same part name "file_name", so three paths
            // produce three parts that share that name.
            if(attachments != null)
            for(int i=0;i<attachments.size();i++) {


                    File sourceFile = new File(attachments.get(i));
                    FileBody fileBody = new FileBody(sourceFile);

                    multiPart.addPart("file_name", fileBody);
            }



            httppost.setEntity(multiPart);


            try {
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                // A response with no entity leaves responseText as "", and the caller then treats
                // it as a parse failure.
                if (resEntity != null) {
                    responseText = EntityUtils.toString(resEntity);
                }



            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Shutting down in finally releases the client's connections whether execute
                // succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return responseText;
    }



}
