/*
 * Builds a dashboard screen from a JSON array of controls, taken either from a cached reply stored
 * in NewDashboardActivity.sharedPrefsaveddata under the config's short_name or from a POST to
 * NewDashboardActivity.main_url plus the config's api path. onContentReady finds the views and
 * picks the source: getOfflineData parses the cache, and setData sends the request, caches
 * res_code "1" replies and hands their dashboard array on. setDataFromJsonArray appends a row to
 * dynamicLayout for each Box, linear_approve and linear control. It normalises each row's value
 * objects on an io thread with setBoxLayout, setLinearApprove or setLastLinear, then binds the
 * list adapter on the main thread once every item of that row has finished. A slideup_panel
 * control shows the bottom layer with a count, and a pull-to-refresh runs setData again. apiTime
 * is shared state, and it has to be set before the rows are built for their time label to show it.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ActivateDeviceActivity;
import com.melrarix.concorderp.activities.CommonBaseActivity;
import com.melrarix.concorderp.activities.CommonListActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.MyPendanciesActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterForBoxItem;
import com.melrarix.concorderp.adapters.RxAdapterLinearApprovals;
import com.melrarix.concorderp.custom_views.PendancyBottomSheet;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that takes its configuration through the constructor. It registers itself as the swipe
 * refresh listener in onContentReady, so onRefresh can only fire after the views have been looked
 * up.
 */
public class CommonFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bar at the bottom of the screen. Only a slideup_panel control makes it visible and gives it
     * a click listener that opens MyPendanciesActivity.
     */
    RelativeLayout bottomLayer;

    /**
     * Container that receives one row per supported control. setDataFromJsonArray builds rows only
     * while this has no children, so its child count decides whether a call does anything.
     */
    LinearLayout dynamicLayout;
    /**
     * Created lazily from context the first time a row is inflated, then reused for every later
     * row.
     */
    LayoutInflater layoutInflater;
    /**
     * Stored in onAttach and never cleared. It is used for toasts, intents and the inflater, and
     * the response callbacks check it for null before showing anything.
     */
    Context context;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Hidden once rows are built, when the request fails, when the reply cannot be parsed, and on
     * refresh.
     */
    ProgressBar progressBar;
    private BottomSheetDialog bottomSheetDialog;

    private View bottomSheet;

    private BottomSheetBehavior mBottomSheetBehavior;
    private RecyclerviewAdapterForBoxItem recyclerviewAdapterForBoxItem;

    /**
     * Created on the first slideup_panel pass. Later passes hand it the values arrays through
     * setFragments instead of creating a new one.
     */
    PendancyBottomSheet pendancyBottomSheet;

    /**
     * serialNoText shows how many entries the slideup_panel's values array holds, capped at "99+".
     */
    TextView serialNoText, layerText;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Expected to hold the string keys "api" and "short_name". getString throws JSONException when
     * either is missing, and onContentReady then falls back to a network request.
     */
    JSONObject fragmentConfig;

    /**
     * Holds the dashboard array from the latest network reply whose res_code was "1". The cache
     * path in onContentReady does not set it.
     */
    JSONArray dashboardArray;

    /**
     * Keeps the configuration for onContentReady, which reads it once the views exist.
     */
    @SuppressLint("ValidFragment")
    public CommonFragment(JSONObject fragmentConfig) {
        this.fragmentConfig = fragmentConfig;
    }

    /**
     * Leaves fragmentConfig null, so onContentReady neither reads the cache nor sends a request,
     * and the screen stays empty.
     */
    public CommonFragment() {

    }

    /**
     * Path appended to main_url after a "/", so an api value of "home" gives main_url + "/home".
     */
    String apiUrl = null;
    /**
     * Key under which the raw reply is cached in sharedPrefsaveddata, and which is checked on
     * start to decide between cache and network.
     */
    String shortName = "";

    final String logTag = CommonBaseActivity.class.getSimpleName();

    /**
     * Set to true at the end of every setDataFromJsonArray call, even one that built nothing or
     * stopped on an exception, and reset to false by onRefresh.
     */
    boolean dataLoaded = false;

    SharedPreferences sharedPreferences2;

    /**
     * Text shown in the date_time view of linear and linear_approve rows. It comes from api_time,
     * parsed with simpleDateFormat2 and re-formatted with simpleDateFormat1. It stays "" until a
     * cached or fresh reply carries api_time, and keeps its last value when a reply lacks it.
     */
    String apiTime = "";

    /**
     * Layout resource for this screen. It must contain every id looked up in onContentReady, or
     * the matching field stays null and the first use of it throws.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.common_fragment_layout;
    }

    boolean dataRequested = false;

    /**
     * Looks up the views first, because both data paths write into them straight away. A
     * JSONException from the config keys or from the cached JSON, or a ParseException from the
     * cached api_time, sends the flow to setData, so a bad cache entry is fetched again rather
     * than left blank.
     */
    @Override
    protected void onContentReady(View savedView, @Nullable Bundle savedInstanceState) {

        dynamicLayout = savedView.findViewById(R.id.dynamic);

        layerText = savedView.findViewById(R.id.layer);
        serialNoText = savedView.findViewById(R.id.serial_no);

        swipeRefresh = savedView.findViewById(R.id.swipeView);

        progressBar = savedView.findViewById(R.id.progressbar);

        swipeRefresh.setOnRefreshListener(this);

        bottomLayer = savedView.findViewById(R.id.bottmlayer);

        tabLayout = (TabLayout) savedView.findViewById(R.id.tablayout);
        viewPager = (ViewPager) savedView.findViewById(R.id.viewPager);

        try {
            if (fragmentConfig != null) {

                // apiUrl is read before short_name, so when only short_name is missing the
                // fallback setData in the catch still has the api path.
                apiUrl = fragmentConfig.getString("api");
                shortName = fragmentConfig.getString("short_name");
                System.out.println("URL " + apiUrl);
                // use the cached response when one exists, otherwise fetch from the server
                if (NewDashboardActivity.sharedPrefsaveddata.contains(shortName)) {

                    // The cached array is shown without any network request. In this fragment only
                    // a pull-to-refresh fetches a newer one.
                    JSONArray jsonArray = getOfflineData();
                    setDataFromJsonArray(jsonArray);
                } else {
                    setData();
                }
            }
        } catch (JSONException e) {
            // Reached when a config key is missing, or when the cached string is not JSON or has
            // no "dashboard" array.
            e.printStackTrace();
            setData();
        } catch (ParseException e) {
            // This comes from an unparseable api_time in the cached entry, thrown before the array
            // is returned, so the dashboard is fetched from the network instead.
            e.printStackTrace();
            setData();
        }

    }

    /**
     * Parses the cached reply stored by setData and returns its "dashboard" array. As a side
     * effect it refreshes apiTime from the cached api_time, so the rows built next show when that
     * data was produced.
     */
    private JSONArray getOfflineData() throws JSONException, ParseException {
        System.out.println("Current thread name " + Thread.currentThread().getName());
        // Callers check contains(shortName) first. Without that check the "" default would make
        // the JSONObject constructor throw JSONException.
        JSONObject jsonObject = new JSONObject(NewDashboardActivity.sharedPrefsaveddata.getString(shortName, ""));
        JSONArray jsonArray = jsonObject.getJSONArray("dashboard");
        System.out.println(jsonArray);
        // api_time is optional here. When it is absent, apiTime keeps whatever it held before,
        // which is "" on first load.
        if (jsonObject.has("api_time")) {
            Date date = NewDashboardActivity.simpleDateFormat2.parse(jsonObject.getString("api_time"));
            apiTime = NewDashboardActivity.simpleDateFormat1.format(date);
        }
        return jsonArray;
    }

    /**
     * Stores the context that later callbacks and the lazy inflater depend on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Sends the dashboard POST through the application's shared Volley queue and handles the reply
     * on the main thread, where Volley delivers responses. A res_code "1" reply is cached and
     * rendered, "0" shows its message, and "3" signals an expired session. Any other code changes
     * nothing on screen.
     */
    private void setData() {
        String url = NewDashboardActivity.main_url + "/" + apiUrl;
        System.out.println("API  " + NewDashboardActivity.main_url + "/" + apiUrl);
        // Uses the single queue from MyApplicationClass rather than creating one per request.
        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("Pull " + response);

                        {

                            try {

                                // A body that is not JSON throws here and goes to the catch below,
                                // which reports it.
                                JSONObject jsonObject = new JSONObject(response);
                                // cache a successful response for offline use
                                if (jsonObject.optString("res_code").equals("1")) {
                                    // commit() writes synchronously on the main thread before the
                                    // reply is checked further. A res_code "1" reply that lacks
                                    // res_msg is therefore cached, then lands in the catch, and is
                                    // what the cache path loads on the next start.
                                    NewDashboardActivity.sharedPrefsaveddata.edit().putString(shortName, jsonObject.toString()).commit();
                                }
                                // Only a res_code "1" reply is written to the cache, so a "0" or
                                // "3" reply leaves the stored dashboard in place.
                                String res_code = jsonObject.getString("res_code");
                                // Both res_code and res_msg are required. A missing res_msg sends
                                // even a successful reply to the catch, so no rows are built from
                                // it.
                                String res_msg = jsonObject.getString("res_msg");
                                // Runs before the rows are rebuilt so their date_time labels show
                                // the new time.
                                if (jsonObject.has("api_time")) {
                                    try {
                                        Date date = NewDashboardActivity.simpleDateFormat2.parse(jsonObject.getString("api_time"));
                                        apiTime = NewDashboardActivity.simpleDateFormat1.format(date);
                                    } catch (ParseException e) {
                                        // The date is left as it was and the reply is still handled.
                                        e.printStackTrace();
                                    }
                                }
                                // Only this branch rebuilds the screen; "0" and "3" leave the
                                // current rows in place.
                                if (res_code.equals("1")) {

                                    dashboardArray = jsonObject.getJSONArray("dashboard");

                                    // Without this, the rows from the cache or from the previous
                                    // reply would block the rebuild, because setDataFromJsonArray
                                    // skips a non-empty container.
                                    dynamicLayout.removeAllViews();
                                    setDataFromJsonArray(dashboardArray);

                                } else if (res_code.equals("0")) {
                                    // The message is shown as given and the existing rows stay
                                    // visible.
                                    Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                                } else if (res_code.equals("3")) {
                                    if (context != null) {
                                        Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                                        // Broadcast by action string alone. Whatever registers for
                                        // ACTION_SESSION_EXPIRED reacts to it, and this code does
                                        // not wait for a result.
                                        Intent i = new Intent("ACTION_SESSION_EXPIRED");
                                        context.sendBroadcast(i);
                                        // Fragment.startActivity throws IllegalStateException when
                                        // the fragment is not attached to an activity, so the PIN
                                        // screen is opened only while it is added.
                                        if (getActivity() != null && isAdded()) {
                                            Intent loginIntent = new Intent(context, EnterCpin.class);
                                            startActivity(loginIntent);
                                        }
                                    }


                                }

                            } catch (JSONException e) {

                                // A body that is not JSON, or lacks res_code or res_msg, ends
                                // here. The spinner is hidden, and the raw response goes into the
                                // error report and a toast. A parseable body without res_code is
                                // not cached.
                                if (progressBar != null) {
                                    // Hides the spinner here as well, because
                                    // setDataFromJsonArray, which normally hides it, is not
                                    // reached on this path.
                                    progressBar.setVisibility(View.GONE);
                                }
                                // The raw body is passed along with the exception so the report
                                // shows what the server actually returned.
                                GeneralUtility.sendErrorReportToServer(response, e, context);
                                GeneralUtility.log(e.toString());
                                if (context != null) {
                                    Toast.makeText(context, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                                }

                                e.printStackTrace();
                            }

                        }


                    }

                }, new Response.ErrorListener() {
            // Called after the retry policy below is used up, or on a failure that is not retried.
            // The spinner is hidden and the rows already on screen stay.
            @Override
            public void onErrorResponse(VolleyError error) {


                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (context != null) {
                    GeneralUtility.showError(error, context);
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("token", NewDashboardActivity.token);
                stringMap.put("user_id", NewDashboardActivity.user_id == null ? "" : NewDashboardActivity.user_id);

                return GeneralUtility.filterParams(stringMap);
            }


        };
        // A 30 000 ms timeout with one retry and a backoff multiplier of 1.0. Volley adds timeout
        // × multiplier on each retry, so the first attempt waits 30 s and the retry waits 60 s,
        // about 90 s in total before onErrorResponse runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000, 1, 1.0f));

        queue.add(stringRequest);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns a dashboard array into rows. It hides the spinner, then walks the controls in order
     * and dispatches on control_name, ignoring case. Each control's work is wrapped in its own
     * try, so one malformed control leaves the others intact. An entry that is not a JSON object
     * ends the whole walk through the outer catch, and rows already added stay. The four name
     * checks are separate ifs, but a name can match only one of them.
     */
    public void setDataFromJsonArray(final JSONArray controls) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        try {

            // Controls are added only into an empty container, so a second call adds nothing while
            // views are present; a successful reply clears the container first.
            if (dynamicLayout.getChildCount() == 0) {

                // Remembers that a slideup_panel has been handled in this walk, so later controls
                // do not hide the bottom layer again.
                boolean panelShown = false;
                for (int i = 0; i < controls.length(); i++) {

                    // A non-object element throws JSONException here, which the outer catch takes,
                    // so the remaining controls are skipped.
                    final JSONObject data_content = controls.getJSONObject(i);


                    // Entries without control_name add no row and leave the bottom layer as it
                    // was.
                    if (data_content.has("control_name")) {

                        if (data_content.getString("control_name").equalsIgnoreCase("Box")) {


                            if (layoutInflater == null) {
                                layoutInflater = LayoutInflater.from(context);
                            }
                            // Inflated without a parent, so the layout_ attributes on the XML root
                            // are dropped and addView gives the row the container's default layout
                            // params.
                            View v = layoutInflater.inflate(R.layout.horizontal_view_layout2, null, false);

                            try {

                                // Animates the insertion of the new row within dynamicLayout's
                                // scene.
                                TransitionManager.beginDelayedTransition(dynamicLayout);
                                dynamicLayout.addView(v);

                                RecyclerView recycler_view = v.findViewById(R.id.recyclerView);

                                // Each Box value object gets its own Observable, and setBoxLayout
                                // edits that object in place on an io thread.
                                final JSONArray jsonArray = data_content.getJSONArray("values");
                                for (int j = 0; j < jsonArray.length(); j++) {

                                    final JSONObject valueObject = jsonArray.getJSONObject(j);
                                    // The results of these Observables are not combined, and each
                                    // one's onNext runs on the main thread.
                                    Observable.fromCallable(new Callable<String>() {
                                        @Override
                                        public String call() throws Exception {
                                            return setBoxLayout(valueObject);
                                        }
                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            if (s.equalsIgnoreCase("done") && pb != null && pb.getVisibility() == View.VISIBLE) {
                                                pb.setVisibility(View.GONE);
                                            }
                                        }


                                        // This chain has no onErrorReturnItem, so a JSONException
                                        // from setBoxLayout ends here silently and that item
                                        // produces no onNext.
                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                        // linear_approve row: a title with the api time above a horizontal list of
                        // cards whose items are normalised by setLinearApprove.
                        if (data_content.getString("control_name").equalsIgnoreCase("linear_approve")) {

                            // Horizontal list, not reversed. It is attached together with the
                            // adapter once every item has been normalised.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                            if (layoutInflater == null) {
                                layoutInflater = LayoutInflater.from(context);
                            }
                            View v = layoutInflater.inflate(R.layout.layout_for_approval_title2, null, false);

                            try {
                                // Inflating the ViewStub swaps in its layout once. title and
                                // date_time are looked up in that inflated view rather than in v.
                                ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                                View inflated = stub.inflate();

                                TextView title = inflated.findViewById(R.id.title);
                                title.setText(data_content.getString("title"));
                                // getResources() throws IllegalStateException when the fragment
                                // has no context, which the catch below swallows, so no list is
                                // filled for that row.
                                title.setTextColor(getResources().getColor(R.color.green));
                                TextView timeView = inflated.findViewById(R.id.date_time);
                                // apiTime is read when the row is built, so a later refresh with a
                                // new api_time changes the label only by rebuilding the rows.
                                timeView.setText(apiTime);

                                RecyclerView recycler_view = v.findViewById(R.id.recyclerview);


                                // The row is added before its list has an adapter, so it shows an
                                // empty list until every item has been normalised.
                                TransitionManager.beginDelayedTransition(dynamicLayout);
                                dynamicLayout.addView(v);


                                // A missing values array throws after the row was added, leaving a
                                // titled row with an empty list.
                                final JSONArray valuesArray = data_content.getJSONArray("values");


                                // Countdown of items still being normalised. It is a one-element
                                // array because anonymous classes can capture only effectively
                                // final locals, and it is touched only on the main thread. With 3
                                // items it goes 3, 2, 1, 0, and the adapter is built on the third
                                // "done". With 0 items no Observable runs and the list never gets
                                // an adapter.
                                final int[] pending = {valuesArray.length()};
                                for (int x = 0; x < valuesArray.length(); x++) {

                                    final JSONObject jsonObject = valuesArray.getJSONObject(x);
                                    // Each item is normalised on an io thread, and the results
                                    // come back to the main thread for the countdown.
                                    Observable.fromCallable(new Callable<String>() {
                                        @Override
                                        public String call() throws Exception {
                                            return setLinearApprove(jsonObject);
                                        }
                                    }).subscribeOn(Schedulers.io()).onErrorReturnItem("done").observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            // The adapter over the whole valuesArray is built once,
                                            // when the last item's normalisation has finished, so
                                            // it sees all items with their pattern_int and
                                            // formatted fields.
                                            if (s.equalsIgnoreCase("done") && --pending[0] == 0) {
                                                // The adapter receives the whole valuesArray. The
                                                // normalisers edited those same JSONObjects in
                                                // place, so the adapter sees pattern_int, counts and
                                                // value as rewritten.
                                                RxAdapterLinearApprovals rxAdapterLinear2 = new RxAdapterLinearApprovals(valuesArray, new LedgerClickHandler() {
                                                    @Override
                                                    public void onClickPerformed(JSONObject jsonObject) {
                                                        // Click routing: a valid "activity" starts that
                                                        // activity, and this is checked on its own. If
                                                        // next_activity is valid, "approval" opens
                                                        // ActivateDeviceActivity and "list" opens
                                                        // CommonListActivity only when next_pattern is
                                                        // valid. If next_activity is missing, empty, "null"
                                                        // or "none", a valid api together with a valid
                                                        // next_pattern opens CommonListActivity. Example:
                                                        // {"next_activity":"none","api":"x","next_pattern":"p"}
                                                        // opens CommonListActivity, and an item with both
                                                        // "activity" and "next_activity":"approval" starts
                                                        // two screens.
                                                        try {
                                                            // "activity" names a class in the
                                                            // com.melrarix.concorderp.activities package,
                                                            // loaded by reflection. An unknown name throws
                                                            // ClassNotFoundException, which the catch below only
                                                            // prints. Empty, "null" and "none" count as absent
                                                            // here and in the checks that follow.
                                                            if (jsonObject.has("activity") && !TextUtils.isEmpty(jsonObject.getString("activity")) && !jsonObject.getString("activity").equalsIgnoreCase("null") && !jsonObject.getString("activity").equalsIgnoreCase("none")) {
                                                                Intent intent = new Intent(context, Class.forName("com.melrarix.concorderp.activities." + jsonObject.getString("activity")));
                                                                startActivity(intent);
                                                            }

                                                            // Once next_activity exists, its value decides the
                                                            // route; the api/next_pattern fallback further down
                                                            // applies only when the key is absent.
                                                            if (jsonObject.has("next_activity")) {
                                                                if (!TextUtils.isEmpty(jsonObject.getString("next_activity")) && !jsonObject.getString("next_activity").equalsIgnoreCase("null") && !jsonObject.getString("next_activity").equalsIgnoreCase("none")) {
                                                                    // getString("api") and getString("title") throw when
                                                                    // these keys are missing, and the catch below then
                                                                    // swallows the click.
                                                                    if (jsonObject.getString("next_activity").equalsIgnoreCase("approval")) {
                                                                        Intent intent = new Intent(context, ActivateDeviceActivity.class);
                                                                        intent.putExtra("api", jsonObject.getString("api"));
                                                                        intent.putExtra("title", jsonObject.getString("title"));
                                                                        startActivity(intent);
                                                                    } else if (jsonObject.getString("next_activity").equalsIgnoreCase("list")) {

                                                                        if (jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                                                            Intent intent = new Intent(context, CommonListActivity.class);
                                                                            intent.putExtra("api", jsonObject.getString("api"));
                                                                            intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                                                            intent.putExtra("title", jsonObject.getString("title"));
                                                                            startActivity(intent);

                                                                        }
                                                                    }

                                                                } else if (jsonObject.has("api") && !TextUtils.isEmpty(jsonObject.getString("api")) && !jsonObject.getString("api").equalsIgnoreCase("null") && !jsonObject.getString("api").equalsIgnoreCase("none") && jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                                                    // Reached when next_activity is present but empty,
                                                                    // "null" or "none".
                                                                    Intent intent = new Intent(context, CommonListActivity.class);
                                                                    intent.putExtra("api", jsonObject.getString("api"));
                                                                    intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                                                    intent.putExtra("title", jsonObject.getString("title"));
                                                                    startActivity(intent);

                                                                }

                                                            } else if (jsonObject.has("api") && !TextUtils.isEmpty(jsonObject.getString("api")) && !jsonObject.getString("api").equalsIgnoreCase("null") && !jsonObject.getString("api").equalsIgnoreCase("none") && jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                                                // Reached when the item has no next_activity key at
                                                                // all.
                                                                Intent intent = new Intent(context, CommonListActivity.class);
                                                                intent.putExtra("api", jsonObject.getString("api"));
                                                                intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                                                intent.putExtra("title", jsonObject.getString("title"));
                                                                startActivity(intent);

                                                            }

                                                        } catch (Exception e) {
                                                            // Any failure while routing, including an unknown
                                                            // activity class or a missing api or title key, only
                                                            // prints its trace, and the tap does nothing
                                                            // further.
                                                            e.printStackTrace();
                                                        }


                                                    }
                                                });
                                                // The adapter is set before the layout manager.
                                                // RecyclerView lays items out only once both are
                                                // present, so the order does not change the result.
                                                recycler_view.setAdapter(rxAdapterLinear2);
                                                recycler_view.setLayoutManager(linearLayoutManager);
                                            }

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Built the same way as linear_approve, except that items are normalised
                        // by setLastLinear, which maps unknown patterns to 4 rather than 2.
                        if (data_content.getString("control_name").equalsIgnoreCase("linear")) {

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                            if (layoutInflater == null) {
                                layoutInflater = LayoutInflater.from(context);
                            }
                            View v = layoutInflater.inflate(R.layout.layout_for_approval_title2, null, false);

                            try {
                                ViewStub stub = (ViewStub) v.findViewById(R.id.stub);
                                View inflated = stub.inflate();

                                final TextView title = inflated.findViewById(R.id.title);

                                title.setText(data_content.getString("title"));
                                title.setTextColor(getResources().getColor(R.color.green));
                                TextView timeView = inflated.findViewById(R.id.date_time);
                                timeView.setText(apiTime);
                                // Found in v, the outer row layout, not in the view inflated from
                                // the stub.
                                RecyclerView recycler_view = v.findViewById(R.id.recyclerview);


                                TransitionManager.beginDelayedTransition(dynamicLayout);
                                dynamicLayout.addView(v);


                                final JSONArray valuesArray = data_content.getJSONArray("values");

                                // Same countdown as the linear_approve row: the adapter is built
                                // only when it reaches zero, so an empty values array leaves the
                                // list without an adapter.
                                final int[] pending = {valuesArray.length()};
                                for (int x = 0; x < valuesArray.length(); x++) {

                                    final JSONObject jsonObject = valuesArray.getJSONObject(x);

                                    Observable.fromCallable(new Callable<String>() {
                                        @Override
                                        public String call() throws Exception {
                                            // setLastLinear edits the item in place, which is why
                                            // the adapter built later over valuesArray sees its
                                            // changes.
                                            return setLastLinear(jsonObject);
                                        }
                                    }).subscribeOn(Schedulers.io()).onErrorReturnItem("done").observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String s) {

                                            if (s.equalsIgnoreCase("done") && --pending[0] == 0) {

                                                // Same single adapter build after every item and
                                                // same click routing as for linear_approve above.
                                                RxAdapterLinearApprovals rxAdapterLinear2 = new RxAdapterLinearApprovals(valuesArray, new LedgerClickHandler() {
                                                    @Override
                                                    public void onClickPerformed(JSONObject jsonObject) {


                                                        try {
                                                            if (jsonObject.has("activity") && !TextUtils.isEmpty(jsonObject.getString("activity")) && !jsonObject.getString("activity").equalsIgnoreCase("null") && !jsonObject.getString("activity").equalsIgnoreCase("none")) {
                                                                Intent intent = new Intent(context, Class.forName("com.melrarix.concorderp.activities." + jsonObject.getString("activity")));
                                                                startActivity(intent);
                                                            }

                                                            if (jsonObject.has("next_activity")) {
                                                                if (!TextUtils.isEmpty(jsonObject.getString("next_activity")) && !jsonObject.getString("next_activity").equalsIgnoreCase("null") && !jsonObject.getString("next_activity").equalsIgnoreCase("none")) {
                                                                    if (jsonObject.getString("next_activity").equalsIgnoreCase("approval")) {
                                                                        Intent intent = new Intent(context, ActivateDeviceActivity.class);
                                                                        intent.putExtra("api", jsonObject.getString("api"));
                                                                        intent.putExtra("title", jsonObject.getString("title"));
                                                                        startActivity(intent);
                                                                    } else if (jsonObject.getString("next_activity").equalsIgnoreCase("list")) {

                                                                        if (jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                                                            Intent intent = new Intent(context, CommonListActivity.class);
                                                                            intent.putExtra("api", jsonObject.getString("api"));
                                                                            intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                                                            intent.putExtra("title", jsonObject.getString("title"));
                                                                            startActivity(intent);

                                                                        }
                                                                    }

                                                                } else if (jsonObject.has("api") && !TextUtils.isEmpty(jsonObject.getString("api")) && !jsonObject.getString("api").equalsIgnoreCase("null") && !jsonObject.getString("api").equalsIgnoreCase("none") && jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                                                    Intent intent = new Intent(context, CommonListActivity.class);
                                                                    intent.putExtra("api", jsonObject.getString("api"));
                                                                    intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                                                    intent.putExtra("title", jsonObject.getString("title"));
                                                                    startActivity(intent);

                                                                }

                                                            } else if (jsonObject.has("api") && !TextUtils.isEmpty(jsonObject.getString("api")) && !jsonObject.getString("api").equalsIgnoreCase("null") && !jsonObject.getString("api").equalsIgnoreCase("none") && jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                                                Intent intent = new Intent(context, CommonListActivity.class);
                                                                intent.putExtra("api", jsonObject.getString("api"));
                                                                intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                                                intent.putExtra("title", jsonObject.getString("title"));
                                                                startActivity(intent);

                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }


                                                    }
                                                });
                                                recycler_view.setAdapter(rxAdapterLinear2);
                                                recycler_view.setLayoutManager(linearLayoutManager);
                                            }

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                        try {
                            // slideup_panel: shows the bottom bar with a count and routes a tap on
                            // it to MyPendanciesActivity.
                            if (data_content.getString("control_name").equalsIgnoreCase("slideup_panel")) {

                                // values2 is read only when values is present as well, so an entry
                                // with values2 alone is treated as having no values.
                                JSONArray values = null;
                                JSONArray values2 = null;
                                if (data_content.has("values") && !data_content.has("values2")) {
                                    values = data_content.getJSONArray("values");
                                }
                                if (data_content.has("values") && data_content.has("values2")) {
                                    values = data_content.getJSONArray("values");
                                    values2 = data_content.getJSONArray("values2");
                                }

                                // On the first panel, values and values2 are not passed to the
                                // sheet; setFragments receives them only on later passes.
                                if (pendancyBottomSheet == null) {
                                    pendancyBottomSheet = new PendancyBottomSheet();
                                } else {
                                    pendancyBottomSheet.setFragments(values, values2);
                                }

                                // Counts only values. For example 150 entries show "99+", 42 show
                                // "42", and no values array shows "0".
                                serialNoText.setText(values != null && values.length() > 99 ? "99+" : String.valueOf(values != null ? values.length() : 0));

                                // Marking the panel as shown keeps later non-panel controls in
                                // this same array from hiding the bar again.
                                bottomLayer.setVisibility(View.VISIBLE);
                                panelShown = true;

                                final PendancyBottomSheet finalPendancyBottomSheet = pendancyBottomSheet;
                                // Reads the arrays again from data_content at tap time and passes
                                // them to MyPendanciesActivity as JSON strings under "values" and
                                // "values2".
                                bottomLayer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, MyPendanciesActivity.class);
                                        if (data_content.has("values") && data_content.has("values2")) {
                                            try {
                                                intent.putExtra("values", data_content.getJSONArray("values").toString());
                                                intent.putExtra("values2", data_content.getJSONArray("values2").toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (data_content.has("values") && !data_content.has("values2")) {
                                            try {
                                                intent.putExtra("values", data_content.getJSONArray("values").toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Starts the activity even when neither array was found,
                                        // in which case the intent carries no extras.
                                        startActivity(intent);
                                    }
                                });

                            } else if (!panelShown) {
                                // An entry with a control_name other than slideup_panel hides the
                                // bottom layer only while no slideup_panel came before it, so the
                                // layer stays visible whenever the array contains slideup_panel.
                                bottomLayer.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // A failure here, such as values not being an array, is only printed,
                            // and the walk goes on to the next control.
                            e.printStackTrace();
                        }


                    }


                }


            }
        } catch (Exception e) {
            // Reached when controls.getJSONObject(i) fails. Rows built before that point remain,
            // and dataLoaded is still set below.
            e.printStackTrace();
        }
        // Set whether or not any row was built, because the container may already have had
        // children.
        dataLoaded = true;

    }


    // Normalises an item of a "linear" control for the adapter
    private String setLastLinear(JSONObject jsonObject) throws JSONException {

        // Normalises one item of a linear control on an io thread and returns "done" from every
        // branch; JSONExceptions propagate to the caller's onErrorReturnItem. pattern_one maps to
        // 1, pattern_three to 3 and pattern_two to 2. Any other pattern, and a missing pattern,
        // maps to 4, and a missing pattern gets no other changes.
        if (jsonObject.has("pattern")) {

            if (jsonObject.getString("pattern").equalsIgnoreCase("pattern_one")) {
                // pattern_one only rewrites counts. For example counts "5" with outof "8" becomes
                // "5/8" with count_fontsize 14, while outof "0" leaves counts as "5" and sets no
                // font size.
                jsonObject.put("pattern_int", 1);


                if (jsonObject.has("counts")) {
                    // getString("outof") throws when counts is present but outof is missing. That
                    // ends this item's normalisation, and the item then counts as finished for
                    // the adapter.
                    if (!TextUtils.isEmpty(jsonObject.getString("counts")) && !jsonObject.getString("counts").equalsIgnoreCase("null") && !jsonObject.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(jsonObject.getString("outof")) && !jsonObject.getString("outof").equalsIgnoreCase("null") && !jsonObject.getString("outof").equalsIgnoreCase("none")) {
                        // not an empty string or null string or none string
                        if (!jsonObject.getString("outof").equalsIgnoreCase("0")) {
                            jsonObject.put("count_fontsize", 14);
                            jsonObject.put("counts", jsonObject.getString("counts") + "/" + jsonObject.getString("outof"));
                        } else {
                            // Writes back the same string; only the "/outof" suffix and
                            // count_fontsize are skipped for a zero outof.
                            jsonObject.put("counts", jsonObject.getString("counts"));
                        }
                    }
                }

                return "done";

            } else if (jsonObject.getString("pattern").equalsIgnoreCase("pattern_three")) {
                // pattern_three formats counts like pattern_one and also fills value.
                jsonObject.put("pattern_int", 3);
                System.out.println("Three " + jsonObject.getString("pattern"));

                if (jsonObject.has("counts")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("counts")) && !jsonObject.getString("counts").equalsIgnoreCase("null") && !jsonObject.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(jsonObject.getString("outof")) && !jsonObject.getString("outof").equalsIgnoreCase("null") && !jsonObject.getString("outof").equalsIgnoreCase("none")) {
                        // not an empty string or null string or none string
                        if (!jsonObject.getString("outof").equalsIgnoreCase("0")) {
                            jsonObject.put("count_fontsize", 14);
                            jsonObject.put("counts", jsonObject.getString("counts") + "/" + jsonObject.getString("outof"));
                        } else {
                            jsonObject.put("counts", jsonObject.getString("counts"));
                        }
                    }
                }
                if (jsonObject.has("value")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("value")) && !jsonObject.getString("value").equalsIgnoreCase("null") && !jsonObject.getString("value").equalsIgnoreCase("none")) {
                        // A valid value is passed through GeneralUtility.removeZeroesDecimal and
                        // prefixed with "₹ ". An empty, "null" or "none" value, or a missing one,
                        // becomes "".
                        jsonObject.put("value", "₹ " + GeneralUtility.removeZeroesDecimal(jsonObject.getString("value")));
                    } else {
                        jsonObject.put("value", "");
                    }
                } else {
                    jsonObject.put("value", "");
                }

                return "done";
            } else if (jsonObject.getString("pattern").equalsIgnoreCase("pattern_two")) {
                // pattern_two blanks empty, "null" or "none" labels and adds them when missing, so
                // the adapter can read them without a has() check.
                jsonObject.put("pattern_int", 2);


                if (jsonObject.has("mini_label")) {
                    if (TextUtils.isEmpty(jsonObject.getString("mini_label")) || jsonObject.getString("mini_label").equalsIgnoreCase("null") || jsonObject.getString("mini_label").equalsIgnoreCase("none")) {
                        jsonObject.put("mini_label", "");
                    }
                } else {
                    jsonObject.put("mini_label", "");
                }

                if (jsonObject.has("label")) {
                    if (TextUtils.isEmpty(jsonObject.getString("label")) || jsonObject.getString("label").equalsIgnoreCase("null") || jsonObject.getString("label").equalsIgnoreCase("none")) {
                        jsonObject.put("label", "");
                    }
                } else {
                    jsonObject.put("label", "");
                }


                if (jsonObject.has("value")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("value")) && !jsonObject.getString("value").equalsIgnoreCase("null") && !jsonObject.getString("value").equalsIgnoreCase("none")) {
                        // Unlike pattern_three, the value is only prefixed, not passed through
                        // removeZeroesDecimal, so "1200.00" becomes "₹ 1200.00".
                        jsonObject.put("value", "₹ " + jsonObject.getString("value"));
                    } else {
                        jsonObject.put("value", "");
                    }
                } else {
                    jsonObject.put("value", "");
                }

                // Counts are rewritten only when outof exists. An empty, "null" or "none" outof
                // blanks counts, and getString("counts") throws when outof is valid but counts is
                // missing.
                if (jsonObject.has("outof")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("outof")) && !jsonObject.getString("outof").equalsIgnoreCase("null") && !jsonObject.getString("outof").equalsIgnoreCase("none")) {

                        if (!TextUtils.isEmpty(jsonObject.getString("counts")) && !jsonObject.getString("counts").equalsIgnoreCase("null") && !jsonObject.getString("counts").equalsIgnoreCase("none")) {
                            if (!jsonObject.getString("outof").equalsIgnoreCase("0")) {
                                jsonObject.put("count_fontsize", 14);
                                jsonObject.put("counts", jsonObject.getString("counts") + "/" + jsonObject.getString("outof"));
                            } else {

                                jsonObject.put("counts", jsonObject.getString("counts"));
                            }

                        }

                    } else {

                        jsonObject.put("counts", "");
                    }
                }

                return "done";
            } else {
                // any other pattern is handled as pattern four

                jsonObject.put("pattern_int", 4);
                // Pattern four and any unrecognised pattern land here; getContext() must be
                // non-null for this inflate to succeed.
                LayoutInflater.from(getContext()).inflate(R.layout.liabilities_status_layout, null, false);

                // mini_label and label are added as "" only when missing; a present but empty,
                // "null" or "none" value is left unchanged.
                if (jsonObject.has("mini_label")) {
                    if (TextUtils.isEmpty(jsonObject.getString("mini_label")) || jsonObject.getString("mini_label").equalsIgnoreCase("null") || jsonObject.getString("mini_label").equalsIgnoreCase("none")) {

                    } else {

                    }
                } else {
                    jsonObject.put("mini_label", "");

                }

                if (jsonObject.has("label")) {
                    if (TextUtils.isEmpty(jsonObject.getString("label")) || jsonObject.getString("label").equalsIgnoreCase("null") || jsonObject.getString("label").equalsIgnoreCase("none")) {

                    } else {

                    }
                } else {
                    jsonObject.put("label", "");

                }


                // A valid value gets removeZeroesDecimal and the "₹ " prefix, a missing one
                // becomes "", and an empty, "null" or "none" value is left as it is.
                if (jsonObject.has("value")) {
                    if (TextUtils.isEmpty(jsonObject.getString("value")) || jsonObject.getString("value").equalsIgnoreCase("null") || jsonObject.getString("value").equalsIgnoreCase("none")) {

                    } else {
                        jsonObject.put("value", "₹ " + GeneralUtility.removeZeroesDecimal(jsonObject.getString("value")));
                    }
                } else {
                    jsonObject.put("value", "");

                }
                // A valid date is passed through DateReverse.reverseDateyyyytodd; empty, "null",
                // "none" or missing dates become "".
                if (jsonObject.has("date")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("date")) && !jsonObject.getString("date").equalsIgnoreCase("null") && !jsonObject.getString("date").equalsIgnoreCase("none")) {
                        jsonObject.put("date", DateReverse.reverseDateyyyytodd(jsonObject.getString("date")));
                    } else {

                        jsonObject.put("date", "");

                    }
                } else {
                    jsonObject.put("date", "");

                }


                // Same counts handling as pattern_two: "3" out of "10" becomes "3/10" with
                // count_fontsize 14, and an invalid outof blanks counts.
                if (jsonObject.has("outof")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("outof")) && !jsonObject.getString("outof").equalsIgnoreCase("null") && !jsonObject.getString("outof").equalsIgnoreCase("none")) {

                        if (!TextUtils.isEmpty(jsonObject.getString("counts")) && !jsonObject.getString("counts").equalsIgnoreCase("null") && !jsonObject.getString("counts").equalsIgnoreCase("none")) {
                            if (!jsonObject.getString("outof").equalsIgnoreCase("0")) {
                                jsonObject.put("count_fontsize", 14);
                                jsonObject.put("counts", jsonObject.getString("counts") + "/" + jsonObject.getString("outof"));
                            } else {

                                jsonObject.put("counts", jsonObject.getString("counts"));
                            }
                        }

                    } else {

                        jsonObject.put("counts", "");
                    }
                }

                return "done";

            }


        } else {
            // An item without a pattern is tagged 4 and its other fields are left untouched.
            jsonObject.put("pattern_int", 4);

        }
        return "done";

    }


    // Normalises an item of a "linear_approve" control for the adapter
    private String setLinearApprove(JSONObject jsonObject) throws JSONException {

        // Normalises one item of a linear_approve control in place on an io thread and returns
        // "done" from every branch. pattern_one maps to 1 and pattern_three to 3. Every other
        // pattern, pattern_two included, maps to 2 with the pattern_two field handling, and a
        // missing pattern maps to 2 with no other changes.
        if (jsonObject.has("pattern")) {

            if (jsonObject.getString("pattern").equalsIgnoreCase("pattern_one")) {
                // Same counts rule as in setLastLinear: counts "5" with outof "8" becomes "5/8"
                // and count_fontsize 14, and outof "0" keeps "5".
                jsonObject.put("pattern_int", 1);


                if (jsonObject.has("counts")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("counts")) && !jsonObject.getString("counts").equalsIgnoreCase("null") && !jsonObject.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(jsonObject.getString("outof")) && !jsonObject.getString("outof").equalsIgnoreCase("null") && !jsonObject.getString("outof").equalsIgnoreCase("none")) {
                        // not an empty string or null string or none string
                        if (!jsonObject.getString("outof").equalsIgnoreCase("0")) {
                            jsonObject.put("count_fontsize", 14);
                            jsonObject.put("counts", jsonObject.getString("counts") + "/" + jsonObject.getString("outof"));
                        } else {
                            jsonObject.put("counts", jsonObject.getString("counts"));
                        }
                    }
                }

                return "done";

            } else if (jsonObject.getString("pattern").equalsIgnoreCase("pattern_three")) {
                jsonObject.put("pattern_int", 3);
                System.out.println("Three " + jsonObject.getString("pattern"));

                if (jsonObject.has("counts")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("counts")) && !jsonObject.getString("counts").equalsIgnoreCase("null") && !jsonObject.getString("counts").equalsIgnoreCase("none") && !TextUtils.isEmpty(jsonObject.getString("outof")) && !jsonObject.getString("outof").equalsIgnoreCase("null") && !jsonObject.getString("outof").equalsIgnoreCase("none")) {
                        // not an empty string or null string or none string
                        if (!jsonObject.getString("outof").equalsIgnoreCase("0")) {
                            jsonObject.put("count_fontsize", 14);
                            jsonObject.put("counts", jsonObject.getString("counts") + "/" + jsonObject.getString("outof"));
                        } else {
                            jsonObject.put("counts", jsonObject.getString("counts"));
                        }
                    }
                }
                if (jsonObject.has("value")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("value")) && !jsonObject.getString("value").equalsIgnoreCase("null") && !jsonObject.getString("value").equalsIgnoreCase("none")) {
                        // A valid value is passed through removeZeroesDecimal and prefixed with "₹
                        // "; otherwise value becomes "".
                        jsonObject.put("value", "₹ " + GeneralUtility.removeZeroesDecimal(jsonObject.getString("value")));
                    } else {
                        jsonObject.put("value", "");
                    }
                } else {
                    jsonObject.put("value", "");
                }

                return "done";
            } else {
                // Unlike setLastLinear, no pattern here falls through to 4, so an unknown pattern
                // is laid out as pattern two.
                jsonObject.put("pattern_int", 2);


                if (jsonObject.has("mini_label")) {
                    if (TextUtils.isEmpty(jsonObject.getString("mini_label")) || jsonObject.getString("mini_label").equalsIgnoreCase("null") || jsonObject.getString("mini_label").equalsIgnoreCase("none")) {
                        jsonObject.put("mini_label", "");
                    }
                } else {
                    jsonObject.put("mini_label", "");
                }

                if (jsonObject.has("label")) {
                    if (TextUtils.isEmpty(jsonObject.getString("label")) || jsonObject.getString("label").equalsIgnoreCase("null") || jsonObject.getString("label").equalsIgnoreCase("none")) {
                        jsonObject.put("label", "");
                    }
                } else {
                    jsonObject.put("label", "");
                }


                if (jsonObject.has("value")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("value")) && !jsonObject.getString("value").equalsIgnoreCase("null") && !jsonObject.getString("value").equalsIgnoreCase("none")) {
                        // Prefixed only, without removeZeroesDecimal, the same as pattern_two in
                        // setLastLinear.
                        jsonObject.put("value", "₹ " + jsonObject.getString("value"));
                    } else {
                        jsonObject.put("value", "");
                    }
                } else {
                    jsonObject.put("value", "");
                }

                // Counts are rewritten only when outof exists. An invalid outof blanks counts, and
                // a valid outof with counts missing throws.
                if (jsonObject.has("outof")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("outof")) && !jsonObject.getString("outof").equalsIgnoreCase("null") && !jsonObject.getString("outof").equalsIgnoreCase("none")) {

                        if (!TextUtils.isEmpty(jsonObject.getString("counts")) && !jsonObject.getString("counts").equalsIgnoreCase("null") && !jsonObject.getString("counts").equalsIgnoreCase("none")) {
                            if (!jsonObject.getString("outof").equalsIgnoreCase("0")) {
                                jsonObject.put("count_fontsize", 14);
                                jsonObject.put("counts", jsonObject.getString("counts") + "/" + jsonObject.getString("outof"));
                            } else {

                                jsonObject.put("counts", jsonObject.getString("counts"));
                            }

                        }

                    } else {

                        jsonObject.put("counts", "");
                    }
                }

                return "done";
            }


        } else {
            // Without a pattern the item is tagged 2, and labels, value and counts are left as
            // received.
            jsonObject.put("pattern_int", 2);

        }
        return "done";

    }


    // Normalises an item of a "Box" control
    private String setBoxLayout(JSONObject jsonObject) throws JSONException {


        // Blanks box_no when it is exactly "0" or missing, so "0" becomes "" and "12" stays "12".
        // Other zero forms such as "00" are kept. The method returns "done" unless getString
        // throws.
        if (jsonObject.has("box_no")) {
            if (jsonObject.getString("box_no").equalsIgnoreCase("0")) {
                jsonObject.put("box_no", "");
            }
        } else {
            jsonObject.put("box_no", "");
        }

        return "done";

    }


    /**
     * Needs the hosting activity, because it reads the preferences from the application cast to
     * MyApplicationClass; getActivity() is non-null while onCreate runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences2 = ((MyApplicationClass) getActivity().getApplication()).getSharedPreferences();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onRefresh() {
        // setDataFromJsonArray builds nothing while dynamicLayout still has children, so a
        // successful reply removes the old views before the refreshed data is built.
        dataLoaded = false;
        dataRequested = false;
        // The swipe indicator is stopped at once and the progress bar is hidden too, so nothing
        // shows while the new request is in flight.
        swipeRefresh.setRefreshing(false);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // A fresh request is sent even when the rows came from the cache. Only a res_code "1"
        // reply replaces the rows and the cached entry.
        setData();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
