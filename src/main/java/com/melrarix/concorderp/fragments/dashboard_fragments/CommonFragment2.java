/*
 * Builds a dashboard screen from a server JSON reply, with rows for box strips, approval lists,
 * linear lists and two pending-count panels. The JSONObject given to the constructor supplies an
 * endpoint path and a short name; initData uses the short name as a key in NewDashboardActivity's
 * shared preferences, drawing from a cached reply when one exists and otherwise posting to the
 * server through getData. Every draw goes through formatDataData: it reparses the cached string on
 * an io thread, waits 500 ms, normalizes each row's fields in place on the main thread, then
 * setDataFromJsonArray inflates one view per row into the dynamic container. A swipe refresh calls
 * getData again, and a successful reply replaces the cache and rebuilds the rows.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ActivateDeviceActivity;
import com.melrarix.concorderp.activities.CommonBaseActivity;
import com.melrarix.concorderp.activities.CommonListActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterForBoxItem;
import com.melrarix.concorderp.adapters.RxAdapterLinearApprovals;
import com.melrarix.concorderp.custom_views.MyBottomSheetDialogFragment;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;
import com.melrarix.concorderp.services.DownloadCompanyLogoService;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the swipe gesture reach onRefresh, but only after
 * onContentReady has registered this fragment on the SwipeRefreshLayout.
 */
public class CommonFragment2 extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Relative endpoint path taken from the "api" field of data. It stays null until initData
     * runs, and getData appends it to main_url after a slash.
     */
    String api = null;
    /**
     * Cache key taken from the "short_name" field of data. Two fragments built with the same
     * short_name read and overwrite the same stored reply.
     */
    String shortName = "";
    final String logTag = CommonBaseActivity.class.getSimpleName();
    LinearLayout dynamicContainer;
    /**
     * Cleared by onRefresh and set at the end of every setDataFromJsonArray pass, including a pass
     * whose loop stopped on an exception.
     */
    boolean dataLoaded = false;

    /**
     * Stores the row definition. Nothing in it is read until onContentReady calls setFinalData,
     * which reaches initData.
     */
    @SuppressLint("ValidFragment")
    public CommonFragment2(JSONObject data) {
        this.data = data;
    }

    /**
     * Leaves data null, so initData neither draws from the cache nor sends a request, and the
     * container stays empty.
     */
    public CommonFragment2() {
    }

    /**
     * Must hold string fields "short_name" and "api". If either is missing, getString throws,
     * initData stops, and setFinalData catches and prints the error.
     */
    JSONObject data;
    TextView layerText;

    /**
     * Show how many entries a slideup_panel row lists under "values" and "values2". Counts above
     * 99 are shown as "99+".
     */
    TextView pendingByMeCount, pendingByOthersCount;
    RelativeLayout myPendancyLayout, otherPendancyLayout;

    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    /**
     * Starts empty, so list headers show no time until a reply or cached copy supplies an api_time
     * that simpleDateFormat2 can parse. It is read when each linear header is built.
     */
    String lastUpdated = "";
    boolean refreshed = false;
    ImageView companyLogo;
    LinearLayout bottomLayer;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Every view field has to be bound before setFinalData runs. The network callbacks, the
     * normalizers' consumer setDataFromJsonArray and onRefresh all use these fields without
     * looking them up again.
     */
    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        dynamicContainer = rootView.findViewById(R.id.dynamic);
        layerText = rootView.findViewById(R.id.layer);
        pendingByMeCount = rootView.findViewById(R.id.serial_no1);
        pendingByOthersCount = rootView.findViewById(R.id.serial_no2);
        swipeRefresh = rootView.findViewById(R.id.swipeView);
        progressBar = rootView.findViewById(R.id.progressbar);
        myPendancyLayout = rootView.findViewById(R.id.my_pendancy);
        otherPendancyLayout = rootView.findViewById(R.id.other_pendancy);
        String logoUrl = NewDashboardActivity.main_url + "/upload_vchrdoc/" + NewDashboardActivity.logo_url;
        // Without this registration the swipe gesture shows its spinner but never triggers a
        // fetch.
        swipeRefresh.setOnRefreshListener(this);
        bottomLayer = rootView.findViewById(R.id.bottmlayer);
        tabLayout = rootView.findViewById(R.id.tablayout);
        viewPager = rootView.findViewById(R.id.viewPager);
        companyLogo = rootView.findViewById(R.id.companyLogo);
        // This is called last so that companyLogo, progressBar and dynamicContainer are already
        // bound when the logo and data paths use them.
        setFinalData();
    }

    /**
     * Loads the logo, then starts the data path. It can be called again without reloading the
     * logo, because the logo step is skipped once the ImageView holds a drawable.
     */
    public void setFinalData() {
        // A logo is shown only when a non-empty stored file path exists. Without one, neither
        // Picasso nor the download service is used here.
        if (getSharedPreferences().contains("company_logo_path") && !TextUtils.isEmpty(getSharedPreferences().getString("company_logo_path", ""))) {
            // Picasso is not invoked again if the image view already has content, so repeated
            // setFinalData calls do not reload the same file.
            if (companyLogo != null && companyLogo.getDrawable() == null) {
                File imgFile = new File(getSharedPreferences().getString("company_logo_path", ""));
                if (imgFile.exists()) {
                    Picasso.with(mContext)
                            .load(imgFile).into(companyLogo);
                } else {
                    // The stored path points to a missing file, so DownloadCompanyLogoService is
                    // started with the full URL built from main_url, "/upload_vchrdoc/" and
                    // logo_url. This method does not load the image after the service runs.
                    Intent intentLogoService = new Intent(mContext, DownloadCompanyLogoService.class);
                    intentLogoService.putExtra("logo_url", NewDashboardActivity.main_url + "/upload_vchrdoc/" + NewDashboardActivity.logo_url);
                    mContext.startService(intentLogoService);
                }
            }
        }
        // A JSONException from initData, such as a missing short_name, is only printed. The screen
        // then stays empty and the progress bar is not hidden here.
        try {
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the cache and the network: the cache wins whenever a value is stored under
     * shortName, so once a reply has been saved, only onRefresh triggers another request.
     */
    private void initData() throws JSONException {
        if (data != null) {
            shortName = data.getString("short_name");
            api = data.getString("api");
            if (NewDashboardActivity.sharedPrefsaveddata.contains(shortName)) {
                formatDataData();
            } else {
                getData();
            }
        }
    }

    /**
     * Parses the stored string fresh on each call. Because of that, the in-place edits made by the
     * normalizers never reach the cached text. For example, a row with counts "5" and outof "12"
     * becomes "5/12" on every rebuild rather than "5/12/12" on the second one.
     */
    private JSONArray getOfflineData() throws JSONException {
        JSONObject responseOfflineObj = new JSONObject(NewDashboardActivity.sharedPrefsaveddata.getString(shortName, ""));
        JSONArray array = responseOfflineObj.getJSONArray("dashboard");
        // api_time is optional. When it is missing, lastUpdated keeps whatever value an earlier
        // reply gave it.
        if (responseOfflineObj.has("api_time")) {

            try {
                Date parsed = NewDashboardActivity.simpleDateFormat2.parse(responseOfflineObj.getString("api_time"));
                lastUpdated = NewDashboardActivity.simpleDateFormat1.format(parsed);
            } catch (ParseException e) {
                // The date is left as it was and the rows are still drawn.
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Set only in onAttach. The toasts, inflaters and click intents below use this field, so it
     * must be non-null before rows are built.
     */
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    JSONArray dashboardArray;

    /**
     * Posts token and user_id to main_url plus "/" plus api. Only a res_code "1" reply changes the
     * cache and the rows; other codes and failures leave both as they were. All callbacks below
     * run on the main thread, as Volley delivers them.
     */
    private void getData() {
        // With api "dash" the request goes to main_url followed by "/dash". If api is still null,
        // the path ends in the text "null".
        String url = NewDashboardActivity.main_url + "/" + api;
        // Uses the application-wide Volley queue, so the request is not tied to this fragment's
        // lifecycle.
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // A body that is not JSON, or that lacks res_code or res_msg, throws here and
                    // goes to the JSONException branch below, which shows the raw body.
                    JSONObject responseObj = new JSONObject(s);
                    String res_code = responseObj.getString("res_code");
                    String res_msg = responseObj.getString("res_msg");
                    if (responseObj.has("api_time")) {
                        try {
                            Date parsed = NewDashboardActivity.simpleDateFormat2.parse(responseObj.getString("api_time"));
                            lastUpdated = NewDashboardActivity.simpleDateFormat1.format(parsed);
                        } catch (ParseException e) {
                            // The date is left as it was and the reply is still handled.
                            e.printStackTrace();
                        }
                    }
                    // "1" means data, "0" shows res_msg, and "3" is treated as an expired session.
                    // Any other code does nothing.
                    if (res_code.equals("1")) {
                        // This field is set but not read back here. Only a res_code "1" reply is
                        // committed synchronously under shortName: formatDataData rebuilds from
                        // that cache, and the next initData reads it instead of calling the server.
                        dashboardArray = responseObj.getJSONArray("dashboard");
                        NewDashboardActivity.sharedPrefsaveddata.edit().putString(shortName, responseObj.toString()).commit();
                        dynamicContainer.removeAllViews();
                        formatDataData();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        if (context != null) {
                            Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                            // The session broadcast goes out whenever a context exists. The PIN
                            // screen is started only while the fragment is still added, because
                            // startActivity on a fragment detached from its activity throws.
                            Intent i = new Intent("ACTION_SESSION_EXPIRED");
                            context.sendBroadcast(i);
                            if (getActivity() != null && isAdded()) {
                                Intent in = new Intent(context, EnterCpin.class);
                                startActivity(in);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // sendJsonErrorToServer is inherited. After it runs, the progress bar is
                    // hidden, and the toast shows both the exception text and the raw response for
                    // diagnosis.
                    sendJsonErrorToServer(e);
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (context != null) {
                        Toast.makeText(context, e.toString() + " " + s, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures hide the progress bar and leave the existing rows and
                // cache untouched. GeneralUtility.showError decides what the user sees.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (context != null) {
                    GeneralUtility.showError(volleyError, context);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", NewDashboardActivity.token);
                // A missing user_id is sent as an empty value rather than omitted. The map is then
                // passed through GeneralUtility.filterParams.
                params.put("user_id", NewDashboardActivity.user_id == null ? "" : NewDashboardActivity.user_id);
                return GeneralUtility.filterParams(params);
            }
        };
        // 30 second timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by
        // timeout times multiplier per retry, so the second attempt waits 60 seconds and a failing
        // call can take about 90 seconds before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        // Queued without a tag, so nothing here cancels it when the fragment goes away.
        queue.add(request);
    }

    /**
     * Reads the cache off the main thread, waits 500 ms, then normalizes and draws on the main
     * thread. Callers must have stored a reply under shortName first: getData commits before
     * calling this, and initData calls it only when the key exists.
     */
    private void formatDataData() {
        try {
            // The Callable runs on Schedulers.io. The delay and observeOn come before map, so both
            // map and the Observer callbacks run on the Android main thread.
            Observable.fromCallable(new Callable<JSONArray>() { // executed on an io thread
                @Override
                public JSONArray call() throws Exception {
                    return getOfflineData();
                }
            }).subscribeOn(Schedulers.io())
                    .delay(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())

                    .map(new Function<JSONArray, JSONArray>() {// executed in main thread
                        @Override
                        public JSONArray apply(JSONArray array) throws Exception {
                            // Normalization pass: each row is routed by control_name to
                            // setBoxLayout, setLinearApprove or setLastLinear. These mutate the
                            // JSONObjects inside this same array, so setDataFromJsonArray later
                            // sees the added fields, such as pattern_int, box_no and formatted
                            // counts.
                            try {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject dataObj = array.getJSONObject(i);
                                    if (dataObj.has("control_name")) {
                                        if (dataObj.getString("control_name").equalsIgnoreCase("Box")) {
                                            // Each group has its own try. A bad item, for example
                                            // a box without "values", stops the remaining items of
                                            // that group only; earlier items stay normalized and
                                            // other groups still run.
                                            try {
                                                JSONArray boxArray = dataObj.getJSONArray("values");
                                                for (int j = 0; j < boxArray.length(); j++) {
                                                    JSONObject boxNoObj = boxArray.getJSONObject(j);
                                                    setBoxLayout(boxNoObj);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // These are separate ifs, not else-ifs. They are still
                                        // exclusive, because a row's control_name can equal only
                                        // one of the three names.
                                        if (dataObj.getString("control_name").equalsIgnoreCase("linear_approve")) {
                                            try {
                                                JSONArray linearApproveArray = dataObj.getJSONArray("values");
                                                for (int j = 0; j < linearApproveArray.length(); j++) {
                                                    JSONObject linearApproveObject = linearApproveArray.getJSONObject(j);
                                                    setLinearApprove(linearApproveObject);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Rows named slideup_panel, or with any other
                                        // control_name, are not normalized here and reach
                                        // setDataFromJsonArray unchanged.
                                        if (dataObj.getString("control_name").equalsIgnoreCase("linear")) {
                                            try {
                                                JSONArray linearArray = dataObj.getJSONArray("values");
                                                for (int j = 0; j < linearArray.length(); j++) {
                                                    JSONObject linearObject = linearArray.getJSONObject(j);
                                                    setLastLinear(linearObject);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The same array instance is passed on, so the draw step sees every
                            // edit made above.
                            return array;
                        }
                    })
                    .subscribe(new Observer<JSONArray>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONArray integer) {
                            // Called once, with the normalized dashboard array, on the main
                            // thread.
                            setDataFromJsonArray(integer);
                        }

                        // Failures from getOfflineData end here: no cache entry, malformed JSON or a
                        // missing "dashboard" array. Nothing is drawn, and the progress bar is not
                        // touched.
                        @Override
                        public void onError(Throwable e) {

                        }

                        // onComplete follows onNext, so the progress bar is hidden only after the
                        // rows have been built.
                        @Override
                        public void onComplete() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            // This catch sees only exceptions thrown while assembling or subscribing the chain;
            // failures inside the chain go to onError.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns each row into views in array order, so the server's order becomes the top-to-bottom
     * order on screen. Box, linear_approve and linear rows add a view to the container, while
     * slideup_panel rows only fill and show the two pending panels.
     */
    private void setDataFromJsonArray(JSONArray array) {
        try {
            // Rows are built only into an empty container. A second call onto a filled container
            // adds nothing. A successful network reply clears the container first so a rebuild
            // can happen.
            if (dynamicContainer.getChildCount() == 0) {
                // Row order is taken from the array index; there is no sorting.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataObj = array.getJSONObject(i);
                    if (dataObj.has("control_name")) {
                        if (dataObj.getString("control_name").equalsIgnoreCase("Box")) {
                            // The layout is inflated without attaching and added explicitly, so
                            // the findViewById below searches only this group's view.
                            View view = LayoutInflater.from(context).inflate(R.layout.horizontal_view_layout2, dynamicContainer, false);
                            // The box view is added before its list is set up, so if reading
                            // "values" fails, an empty strip stays in the container.
                            dynamicContainer.addView(view);
                            try {
                                RecyclerView horizontalView = view.findViewById(R.id.recyclerView);
                                JSONArray boxArray = dataObj.getJSONArray("values");
                                // The field is reassigned for each Box row, so after a pass it
                                // refers only to the adapter of the last Box row.
                                recyclerviewAdapterForBoxItem = new RecyclerviewAdapterForBoxItem(getActivity(), boxArray);
                                horizontalView.setAdapter(recyclerviewAdapterForBoxItem);
                                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                                horizontalView.setLayoutManager(horizontalLayoutManager);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (dataObj.getString("control_name").equalsIgnoreCase("linear_approve")) {
                            // Each linear_approve row gets its own horizontal layout manager,
                            // because a LayoutManager can be attached to only one RecyclerView.
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                            // This layout is inflated without a parent and added only at the end
                            // of the try, so a failure in setup adds nothing for this row.
                            View view = LayoutInflater.from(context).inflate(R.layout.layout_for_approval_title2new, null);
                            try {
                                ViewStub stub = (ViewStub) view.findViewById(R.id.stub);
                                // A ViewStub can be inflated only once, but each row inflates a
                                // new copy of the layout, so every row has its own stub.
                                View inflated = stub.inflate();
                                TextView title = inflated.findViewById(R.id.title);
                                title.setText(dataObj.getString("title"));
                                title.setTextColor(getResources().getColor(R.color.green));
                                TextView dateTime = inflated.findViewById(R.id.date_time);
                                // The header shows lastUpdated as it stands when the row is built,
                                // taken from the reply or cache just read.
                                dateTime.setText(lastUpdated);
                                RecyclerView horizontalView = view.findViewById(R.id.recyclerview);
                                final JSONArray a = dataObj.getJSONArray("values");
                                // The adapter gets this row's normalized values and reports the
                                // tapped item's JSONObject to the handler below.
                                final RecyclerView.Adapter adapter = new RxAdapterLinearApprovals(a, new LedgerClickHandler() {
                                    @Override
                                    public void onClickPerformed(JSONObject object) {
                                        try {
                                            // A blank value, or one equal to "null" or "none" in
                                            // any case, means no direct activity. Otherwise the
                                            // value is joined to the activities package and loaded
                                            // by reflection.
                                            if (object.has("activity") && !TextUtils.isEmpty(object.getString("activity")) && !object.getString("activity").equalsIgnoreCase("null") &&
                                                    !object.getString("activity").equalsIgnoreCase("none")) {
                                                // An unknown class name throws
                                                // ClassNotFoundException. The catch below ends the
                                                // handler, so none of the routing after it runs.
                                                Intent in = new Intent(context, Class.forName("com.melrarix.concorderp.activities." + object.getString("activity")));
                                                startActivity(in);
                                            }
                                            if (object.has("next_activity")) {
                                                if (!TextUtils.isEmpty(object.getString("next_activity")) && !object.getString("next_activity").equalsIgnoreCase("null") && !object.getString("next_activity").equalsIgnoreCase("none")) {
                                                    // "approval" opens ActivateDeviceActivity with the
                                                    // item's api and title. A missing api or title
                                                    // throws and is caught, so nothing is started.
                                                    if (object.getString("next_activity").equalsIgnoreCase("approval")) {
                                                        Intent in = new Intent(context, ActivateDeviceActivity.class);
                                                        in.putExtra("api", object.getString("api"));
                                                        in.putExtra("title", object.getString("title"));
                                                        startActivity(in);
                                                    } else {
                                                        // "list" opens CommonListActivity only with a usable
                                                        // next_pattern. Any other next_activity value, or
                                                        // "list" without a pattern, starts nothing from this
                                                        // step.
                                                        if (object.getString("next_activity").equalsIgnoreCase("list") && object.has("next_pattern")
                                                                && !TextUtils.isEmpty(object.getString("next_pattern"))
                                                                && !object.getString("next_pattern").equalsIgnoreCase("null") &&
                                                                !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                                            Intent in = new Intent(context, CommonListActivity.class);
                                                            in.putExtra("api", object.getString("api"));
                                                            in.putExtra("pattern", object.getString("next_pattern"));
                                                            in.putExtra("title", object.getString("title"));
                                                            startActivity(in);
                                                        }
                                                    }
                                                } else {
                                                    // A blank or placeholder next_activity falls back to
                                                    // the same list launch. It needs both api and
                                                    // next_pattern to be set and not "null" or "none".
                                                    if (object.has("api") && !TextUtils.isEmpty(object.getString("api")) && !object.getString("api").equalsIgnoreCase("null") && !object.getString("api").equalsIgnoreCase("none") && object.has("next_pattern")
                                                            && !TextUtils.isEmpty(object.getString("next_pattern"))
                                                            && !object.getString("next_pattern").equalsIgnoreCase("null") &&
                                                            !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                                        Intent in = new Intent(context, CommonListActivity.class);
                                                        in.putExtra("api", object.getString("api"));
                                                        in.putExtra("pattern", object.getString("next_pattern"));
                                                        in.putExtra("title", object.getString("title"));
                                                        startActivity(in);
                                                    }
                                                }
                                            } else {
                                                // With no next_activity key at all, the same api
                                                // plus next_pattern rule decides whether
                                                // CommonListActivity opens.
                                                if (object.has("api") && !TextUtils.isEmpty(object.getString("api")) && !object.getString("api").equalsIgnoreCase("null") && !object.getString("api").equalsIgnoreCase("none") && object.has("next_pattern")
                                                        && !TextUtils.isEmpty(object.getString("next_pattern"))
                                                        && !object.getString("next_pattern").equalsIgnoreCase("null") &&
                                                        !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                                    Intent in = new Intent(context, CommonListActivity.class);
                                                    in.putExtra("api", object.getString("api"));
                                                    in.putExtra("pattern", object.getString("next_pattern"));
                                                    in.putExtra("title", object.getString("title"));
                                                    startActivity(in);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                horizontalView.setAdapter(adapter);
                                horizontalView.setLayoutManager(horizontalLayoutManager);
                                // The row is added only after the header, adapter and layout
                                // manager are all set, so a row that fails partway leaves nothing
                                // on screen.
                                dynamicContainer.addView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // linear rows are built like linear_approve rows and route taps the same
                        // way; they differ only in the layout inflated just below.
                        if (dataObj.getString("control_name").equalsIgnoreCase("linear")) {
                            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                            View view = LayoutInflater.from(context).inflate(R.layout.layout_for_approval_title2, null);
                            try {
                                ViewStub stub = (ViewStub) view.findViewById(R.id.stub);
                                View inflated = stub.inflate();
                                TextView title = inflated.findViewById(R.id.title);
                                title.setText(dataObj.getString("title"));
                                title.setTextColor(getResources().getColor(R.color.green));
                                TextView dateTime = inflated.findViewById(R.id.date_time);
                                dateTime.setText(lastUpdated);
                                RecyclerView horizontalView = view.findViewById(R.id.recyclerview);
                                final JSONArray a = dataObj.getJSONArray("values");
                                // The routing in this handler matches the linear_approve handler
                                // step for step, so a change to one usually belongs in both.
                                final RecyclerView.Adapter adapter = new RxAdapterLinearApprovals(a, new LedgerClickHandler() {
                                    @Override
                                    public void onClickPerformed(JSONObject object) {
                                        try {
                                            if (object.has("activity") && !TextUtils.isEmpty(object.getString("activity")) && !object.getString("activity").equalsIgnoreCase("null") &&
                                                    !object.getString("activity").equalsIgnoreCase("none")) {
                                                Intent in = new Intent(context, Class.forName("com.melrarix.concorderp.activities." + object.getString("activity")));
                                                startActivity(in);
                                            }
                                            if (object.has("next_activity")) {
                                                if (!TextUtils.isEmpty(object.getString("next_activity")) && !object.getString("next_activity").equalsIgnoreCase("null") && !object.getString("next_activity").equalsIgnoreCase("none")) {
                                                    if (object.getString("next_activity").equalsIgnoreCase("approval")) {
                                                        Intent in = new Intent(context, ActivateDeviceActivity.class);
                                                        in.putExtra("api", object.getString("api"));
                                                        in.putExtra("title", object.getString("title"));
                                                        startActivity(in);
                                                    } else {
                                                        if (object.getString("next_activity").equalsIgnoreCase("list") && object.has("next_pattern")
                                                                && !TextUtils.isEmpty(object.getString("next_pattern"))
                                                                && !object.getString("next_pattern").equalsIgnoreCase("null") &&
                                                                !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                                            Intent in = new Intent(context, CommonListActivity.class);
                                                            in.putExtra("api", object.getString("api"));
                                                            in.putExtra("pattern", object.getString("next_pattern"));
                                                            in.putExtra("title", object.getString("title"));
                                                            startActivity(in);
                                                        }
                                                    }
                                                } else {
                                                    if (object.has("api") && !TextUtils.isEmpty(object.getString("api")) && !object.getString("api").equalsIgnoreCase("null") && !object.getString("api").equalsIgnoreCase("none") && object.has("next_pattern")
                                                            && !TextUtils.isEmpty(object.getString("next_pattern"))
                                                            && !object.getString("next_pattern").equalsIgnoreCase("null") &&
                                                            !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                                        Intent in = new Intent(context, CommonListActivity.class);
                                                        in.putExtra("api", object.getString("api"));
                                                        in.putExtra("pattern", object.getString("next_pattern"));
                                                        in.putExtra("title", object.getString("title"));
                                                        startActivity(in);
                                                    }
                                                }
                                            } else {
                                                if (object.has("api") && !TextUtils.isEmpty(object.getString("api")) && !object.getString("api").equalsIgnoreCase("null") && !object.getString("api").equalsIgnoreCase("none") && object.has("next_pattern")
                                                        && !TextUtils.isEmpty(object.getString("next_pattern"))
                                                        && !object.getString("next_pattern").equalsIgnoreCase("null") &&
                                                        !object.getString("next_pattern").equalsIgnoreCase("none")) {
                                                    Intent in = new Intent(context, CommonListActivity.class);
                                                    in.putExtra("api", object.getString("api"));
                                                    in.putExtra("pattern", object.getString("next_pattern"));
                                                    in.putExtra("title", object.getString("title"));
                                                    startActivity(in);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                horizontalView.setAdapter(adapter);
                                horizontalView.setLayoutManager(horizontalLayoutManager);
                                // As above, the view joins the container only when the whole setup
                                // succeeded.
                                dynamicContainer.addView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (dataObj.getString("control_name").equalsIgnoreCase("slideup_panel")) {
                            if (dataObj.has("values")) {
                                final JSONArray a = dataObj.getJSONArray("values");
                                // The count is the number of array entries, capped for display: 7
                                // entries shows "7" and 150 shows "99+". The full array still goes
                                // to the bottom sheet.
                                pendingByMeCount.setText(a.length() > 99 ? "99+" : String.valueOf(a.length()));
                                myPendancyLayout.setVisibility(View.VISIBLE);
                                myPendancyLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Launch the BottomSheetFragment
                                        BottomSheetDialogFragment bottomSheetFragment = new MyBottomSheetDialogFragment("Pending by Me", a);
                                        // Showing through the child fragment manager ties the
                                        // sheet to this fragment rather than to the activity.
                                        bottomSheetFragment.show(getChildFragmentManager(),
                                                bottomSheetFragment.getTag());
                                    }
                                });
                            }
                            // "values2" feeds the second panel the same way "values" feeds the
                            // first.
                            if (dataObj.has("values2")) {
                                final JSONArray a = dataObj.getJSONArray("values2");
                                pendingByOthersCount.setText(a.length() > 99 ? "99+" : String.valueOf(a.length()));
                                otherPendancyLayout.setVisibility(View.VISIBLE);
                                otherPendancyLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Launch the BottomSheetFragment
                                        BottomSheetDialogFragment bottomSheetFragment = new MyBottomSheetDialogFragment("Pending by Others", a);
                                        bottomSheetFragment.show(getChildFragmentManager(),
                                                bottomSheetFragment.getTag());
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when the loop above threw, so this flag does not mean every row was built.
        dataLoaded = true;
    }

    /**
     * Normalizes one item of a linear row in place: it maps pattern "pattern_one", "pattern_three"
     * and "pattern_two" to pattern_int 1, 3 and 2, and any other pattern, or none, to 4. It also
     * fills or formats counts, value, labels and date for the adapter. A JSONException propagates
     * to the caller's per-group catch.
     */
    private void setLastLinear(JSONObject dataObj2) throws JSONException {
        if (dataObj2.has("pattern")) {
            if (dataObj2.getString("pattern").equalsIgnoreCase("pattern_one")) {
                dataObj2.put("pattern_int", 1);
                // When counts has a usable value, outof must exist, or its getString throws and
                // the rest of this group is skipped.
                if (dataObj2.has("counts") && !TextUtils.isEmpty(dataObj2.getString("counts")) && !dataObj2.getString("counts").equalsIgnoreCase("null") &&
                        !dataObj2.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(dataObj2.getString("outof")) && !dataObj2.getString("outof").equalsIgnoreCase("null") && !dataObj2.getString("outof").equalsIgnoreCase("none")) {
                    // For example, counts "5" with outof "12" becomes "5/12" with count_fontsize
                    // 14. With outof "0", counts stays "5" and no font size is added.
                    if (!dataObj2.getString("outof").equalsIgnoreCase("0")) {
                        dataObj2.put("count_fontsize", 14);
                        dataObj2.put("counts", dataObj2.getString("counts") + "/" + dataObj2.getString("outof"));
                    } else {
                        dataObj2.put("counts", dataObj2.getString("counts"));
                    }
                }
            } else if (dataObj2.getString("pattern").equalsIgnoreCase("pattern_three")) {
                // pattern_three uses the same counts rule as pattern_one and also formats value.
                dataObj2.put("pattern_int", 3);
                if (dataObj2.has("counts") && !TextUtils.isEmpty(dataObj2.getString("counts")) && !dataObj2.getString("counts").equalsIgnoreCase("null") &&
                        !dataObj2.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(dataObj2.getString("outof")) && !dataObj2.getString("outof").equalsIgnoreCase("null") && !dataObj2.getString("outof").equalsIgnoreCase("none")) {
                    if (!dataObj2.getString("outof").equalsIgnoreCase("0")) {
                        dataObj2.put("count_fontsize", 14);
                        dataObj2.put("counts", dataObj2.getString("counts") + "/" + dataObj2.getString("outof"));
                    } else {
                        dataObj2.put("counts", dataObj2.getString("counts"));
                    }
                }
                // A usable value gets the rupee prefix after GeneralUtility.removeZeroesDecimal. A
                // blank or placeholder value, or a missing one, becomes an empty string.
                if (dataObj2.has("value")) {
                    if (!TextUtils.isEmpty(dataObj2.getString("value")) && !dataObj2.getString("value").equalsIgnoreCase("null") && !dataObj2.getString("value").equalsIgnoreCase("none"))
                        dataObj2.put("value", "₹ " + GeneralUtility.removeZeroesDecimal(dataObj2.getString("value")));
                    else
                        dataObj2.put("value", "");
                } else {
                    dataObj2.put("value", "");
                }
            } else if (dataObj2.getString("pattern").equalsIgnoreCase("pattern_two")) {
                // For pattern_two, missing, blank, "null" or "none" labels become empty strings,
                // so the adapter never shows the placeholder words.
                dataObj2.put("pattern_int", 2);
                if (dataObj2.has("mini_label")) {
                    if (TextUtils.isEmpty(dataObj2.getString("mini_label")) || dataObj2.getString("mini_label").equalsIgnoreCase("null") || dataObj2.getString("mini_label").equalsIgnoreCase("none"))
                        dataObj2.put("mini_label", "");
                } else {
                    dataObj2.put("mini_label", "");
                }
                if (dataObj2.has("label")) {
                    if (TextUtils.isEmpty(dataObj2.getString("label")) || dataObj2.getString("label").equalsIgnoreCase("null") || dataObj2.getString("label").equalsIgnoreCase("none"))
                        dataObj2.put("label", "");
                } else {
                    dataObj2.put("label", "");
                }

                // Here the value is prefixed with the rupee sign as sent, without
                // removeZeroesDecimal, unlike pattern_three.
                if (dataObj2.has("value")) {
                    if (!TextUtils.isEmpty(dataObj2.getString("value")) && !dataObj2.getString("value").equalsIgnoreCase("null") && !dataObj2.getString("value").equalsIgnoreCase("none"))
                        dataObj2.put("value", "₹ " + dataObj2.getString("value"));
                    else
                        dataObj2.put("value", "");
                } else {
                    dataObj2.put("value", "");
                }
                // A blank outof clears counts. A usable outof needs counts present, or getString
                // throws. With no outof key, counts is left as sent.
                if (dataObj2.has("outof")) {
                    if (TextUtils.isEmpty(dataObj2.getString("outof")) || dataObj2.getString("outof").equalsIgnoreCase("null") || dataObj2.getString("outof").equalsIgnoreCase("none")) {
                        dataObj2.put("counts", "");
                    } else {
                        if (!TextUtils.isEmpty(dataObj2.getString("counts")) && !dataObj2.getString("counts").equalsIgnoreCase("null") &&
                                !dataObj2.getString("counts").equalsIgnoreCase("none")) {
                            if (!dataObj2.getString("outof").equalsIgnoreCase("0")) {
                                dataObj2.put("count_fontsize", 14);
                                dataObj2.put("counts", dataObj2.getString("counts") + "/" + dataObj2.getString("outof"));
                            } else {
                                dataObj2.put("counts", dataObj2.getString("counts"));
                            }
                        }
                    }
                }
            } else {
                // Every unmatched pattern name lands here as pattern_int 4.
                dataObj2.put("pattern_int", 4);
                LayoutInflater.from(getContext()).inflate(R.layout.liabilities_status_layout, null, false);
                // An existing mini_label is kept exactly as sent, even "null" or "none". Only a
                // missing key is added as an empty string. The label check below follows the same
                // rule.
                if (dataObj2.has("mini_label")) {
                    if (TextUtils.isEmpty(dataObj2.getString("mini_label")) || dataObj2.getString("mini_label").equalsIgnoreCase("null"))
                        ;
                    else if (dataObj2.getString("mini_label").equalsIgnoreCase("none"))
                        ;
                    else
                        ;
                } else {
                    dataObj2.put("mini_label", "");
                }
                if (dataObj2.has("label")) {
                    if (TextUtils.isEmpty(dataObj2.getString("label")) || dataObj2.getString("label").equalsIgnoreCase("null"))
                        ;
                    else if (dataObj2.getString("label").equalsIgnoreCase("none"))
                        ;
                    else
                        ;
                } else {
                    dataObj2.put("label", "");
                }
                // A usable value is formatted as in pattern_three. A present but blank or
                // placeholder value is left as sent, and only a missing key becomes empty.
                if (dataObj2.has("value")) {
                    if (!TextUtils.isEmpty(dataObj2.getString("value")) && !dataObj2.getString("value").equalsIgnoreCase("null") && !dataObj2.getString("value").equalsIgnoreCase("none"))
                        dataObj2.put("value", "₹ " + GeneralUtility.removeZeroesDecimal(dataObj2.getString("value")));
                } else {
                    dataObj2.put("value", "");
                }
                // A usable date is rewritten by DateReverse.reverseDateyyyytodd. Blank or
                // placeholder dates and a missing key become empty strings.
                if (dataObj2.has("date")) {
                    if (TextUtils.isEmpty(dataObj2.getString("date")) || dataObj2.getString("date").equalsIgnoreCase("null") || dataObj2.getString("date").equalsIgnoreCase("none"))
                        dataObj2.put("date", "");
                    else {
                        dataObj2.put("date", DateReverse.reverseDateyyyytodd(dataObj2.getString("date")));
                    }
                } else {
                    dataObj2.put("date", "");
                }
                if (dataObj2.has("outof")) {
                    if (TextUtils.isEmpty(dataObj2.getString("outof")) || dataObj2.getString("outof").equalsIgnoreCase("null") || dataObj2.getString("outof").equalsIgnoreCase("none")) {
                        dataObj2.put("counts", "");
                    } else {
                        if (!TextUtils.isEmpty(dataObj2.getString("counts")) && !dataObj2.getString("counts").equalsIgnoreCase("null") &&
                                !dataObj2.getString("counts").equalsIgnoreCase("none")) {
                            if (!dataObj2.getString("outof").equalsIgnoreCase("0")) {
                                dataObj2.put("count_fontsize", 14);
                                dataObj2.put("counts", dataObj2.getString("counts") + "/" + dataObj2.getString("outof"));
                            } else {
                                dataObj2.put("counts", dataObj2.getString("counts"));
                            }
                        }
                    }
                }
            }
        } else {
            // An item with no pattern key only gets pattern_int 4; none of its other fields are
            // touched.
            dataObj2.put("pattern_int", 4);
        }
    }

    /**
     * Normalizes one item of a linear_approve row in place. Unlike setLastLinear, it has just
     * three outcomes: pattern_one is 1, pattern_three is 3, and every other pattern, or none, is
     * 2.
     */
    private void setLinearApprove(JSONObject linearApprove) throws JSONException {
        if (linearApprove.has("pattern")) {
            if (linearApprove.getString("pattern").equalsIgnoreCase("pattern_one")) {
                linearApprove.put("pattern_int", 1);

                // As in setLastLinear, usable counts with a missing outof key throws, ending this
                // group's normalization in the caller.
                if (linearApprove.has("counts") && !TextUtils.isEmpty(linearApprove.getString("counts")) && !linearApprove.getString("counts").equalsIgnoreCase("null") &&
                        !linearApprove.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(linearApprove.getString("outof")) && !linearApprove.getString("outof").equalsIgnoreCase("null") &&
                        !linearApprove.getString("outof").equalsIgnoreCase("none")) {
                    // counts "3" with outof "10" becomes "3/10" at font size 14; outof "0" leaves
                    // "3" as is.
                    if (!linearApprove.getString("outof").equalsIgnoreCase("0")) {
                        linearApprove.put("count_fontsize", 14);
                        linearApprove.put("counts", linearApprove.getString("counts") + "/" + linearApprove.getString("outof"));
                    } else {
                        linearApprove.put("counts", linearApprove.getString("counts"));
                    }
                }
            } else if (linearApprove.getString("pattern").equalsIgnoreCase("pattern_three")) {
                linearApprove.put("pattern_int", 3);

                if (linearApprove.has("counts") && !TextUtils.isEmpty(linearApprove.getString("counts")) && !linearApprove.getString("counts").equalsIgnoreCase("null") &&
                        !linearApprove.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(linearApprove.getString("outof")) && !linearApprove.getString("outof").equalsIgnoreCase("null") &&
                        !linearApprove.getString("outof").equalsIgnoreCase("none")) {
                    if (!linearApprove.getString("outof").equalsIgnoreCase("0")) {
                        linearApprove.put("count_fontsize", 14);
                        linearApprove.put("counts", linearApprove.getString("counts") + "/" + linearApprove.getString("outof"));
                    } else {
                        linearApprove.put("counts", linearApprove.getString("counts"));
                    }
                }
                // The value is trimmed by removeZeroesDecimal and prefixed with the rupee sign.
                // Placeholders and a missing key become empty.
                if (linearApprove.has("value")) {
                    if (!TextUtils.isEmpty(linearApprove.getString("value")) && !linearApprove.getString("value").equalsIgnoreCase("null") && !linearApprove.getString("value").equalsIgnoreCase("none"))
                        linearApprove.put("value", "₹ " + GeneralUtility.removeZeroesDecimal(linearApprove.getString("value")));
                    else
                        linearApprove.put("value", "");
                } else {
                    linearApprove.put("value", "");
                }
            } else {
                // Any pattern name other than the two above, including "pattern_two", takes this
                // branch.
                linearApprove.put("pattern_int", 2);
                if (linearApprove.has("mini_label")) {
                    if (TextUtils.isEmpty(linearApprove.getString("mini_label")) || linearApprove.getString("mini_label").equalsIgnoreCase("null") || linearApprove.getString("mini_label").equalsIgnoreCase("none"))
                        linearApprove.put("mini_label", "");
                } else {
                    linearApprove.put("mini_label", "");
                }
                if (linearApprove.has("label")) {
                    if (TextUtils.isEmpty(linearApprove.getString("label")) || linearApprove.getString("label").equalsIgnoreCase("null") || linearApprove.getString("label").equalsIgnoreCase("none"))
                        linearApprove.put("label", "");
                } else {
                    linearApprove.put("label", "");
                }

                // The value is prefixed as sent, without removeZeroesDecimal.
                if (linearApprove.has("value")) {
                    if (!TextUtils.isEmpty(linearApprove.getString("value")) && !linearApprove.getString("value").equalsIgnoreCase("null") && !linearApprove.getString("value").equalsIgnoreCase("none"))
                        linearApprove.put("value", "₹ " + linearApprove.getString("value"));
                    else
                        linearApprove.put("value", "");
                } else {
                    linearApprove.put("value", "");
                }
                // Blank outof clears counts, usable outof combines it with counts, and a missing
                // outof key leaves counts untouched.
                if (linearApprove.has("outof")) {
                    if (TextUtils.isEmpty(linearApprove.getString("outof")) || linearApprove.getString("outof").equalsIgnoreCase("null") || linearApprove.getString("outof").equalsIgnoreCase("none")) {
                        linearApprove.put("counts", "");
                    } else {
                        if (!TextUtils.isEmpty(linearApprove.getString("counts")) && !linearApprove.getString("counts").equalsIgnoreCase("null") &&
                                !linearApprove.getString("counts").equalsIgnoreCase("none")) {
                            if (!linearApprove.getString("outof").equalsIgnoreCase("0")) {
                                linearApprove.put("count_fontsize", 14);
                                linearApprove.put("counts", linearApprove.getString("counts") + "/" + linearApprove.getString("outof"));
                            } else {
                                linearApprove.put("counts", linearApprove.getString("counts"));
                            }
                        }
                    }
                }
            }
        } else {
            // Items without a pattern become pattern 2 with no other field changed.
            linearApprove.put("pattern_int", 2);
        }
    }

    /**
     * Box items get box_no "" when it is missing or equals "0", so the adapter receives an empty
     * string rather than a zero.
     */
    private void setBoxLayout(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("box_no")) {
            if (jsonObject.getString("box_no").equalsIgnoreCase("0")) {
                jsonObject.put("box_no", "");
            }
        } else {
            jsonObject.put("box_no", "");
        }
        // The result is not kept, but getJSONArray throws when the item has no "values" array. The
        // caller's catch then stops normalizing the remaining boxes in this row.
        jsonObject.getJSONArray("values");
    }

    SharedPreferences prefs;
    /**
     * Holds the adapter of the most recently built Box row; each rebuild replaces it.
     */
    private RecyclerviewAdapterForBoxItem recyclerviewAdapterForBoxItem;

    /**
     * getActivity is non-null during onCreate, and the cast requires the app's Application to be
     * MyApplicationClass, or it throws ClassCastException.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = ((MyApplicationClass) getActivity().getApplication()).getSharedPreferences();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private BottomSheetDialog bottomSheetDialog;

    /**
     * A successful reply clears the container so setDataFromJsonArray's empty check allows a
     * rebuild. The swipe spinner is stopped at once, and a successful reply replaces the cached copy.
     */
    @Override
    public void onRefresh() {
        // Both flags are reset before the request, so they read false until a rebuild finishes.
        dataLoaded = false;
        refreshed = false;
        // The built-in spinner is dismissed at once, and the progress bar is hidden as well, so no
        // loading indicator shows while getData runs.
        swipeRefresh.setRefreshing(false);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // If the reply fails or has a res_code other than "1", the current rows and cached reply
        // stay as they were.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The layout returned here must contain every id looked up in onContentReady, including
     * dynamic, layer, serial_no1, serial_no2, swipeView, progressbar, my_pendancy, other_pendancy
     * and companyLogo. A missing id leaves that field null.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.common_fragment_layout;
    }
}
