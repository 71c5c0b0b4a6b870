/*
 * Home dashboard screen that loads approvals and tasks from the server and shows them in two
 * lists, with a circular-reveal panel and a company logo read from disk. Each onResume and each
 * swipe-to-refresh calls setData. setData hands null to both adapters, posts one tagged Volley
 * request and, on success, fills approvalList and taskList before passing them to the adapters.
 * The reveal panel's open and close handlers share the hidden flag, and the bottom layer opens the
 * panel only while that flag is true. Once the content view exists, the logo is loaded from a
 * saved file path, or a download service is started when that file is missing.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.HideShowDashboardItems;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterDashboardApprovals;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterDashboardEvents;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.services.DownloadCompanyLogoService;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;
import com.melrarix.concorderp.utility_classes.QueryDatabase;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView eventsRecycler, approvalRecycler;
    View view;
    SwipeRefreshLayout swipeRefresh;
    /**
     * mainUrl is re-read from the app's shared preferences in setData and again when the logo
     * download starts. userId is read in setData, but the request body takes the user id from
     * getUser_id() instead.
     */
    String userId, mainUrl;
    /**
     * Both lists are replaced with new empty lists at the start of each setData. The adapters
     * receive them only after a successful response has filled them.
     */
    ArrayList<JSONObject> taskList;
    ArrayList<JSONObject> approvalList;
    SharedPreferences preferences;
    private View reveal_item;
    ImageView companyLogo;
    RelativeLayout bottomLayer;
    ImageView closeDialogImg;
    CardView cardView;
    ProgressBar progressBar;
    RecyclerViewAdapterDashboardEvents eventsAdapter;
    RecyclerViewAdapterDashboardApprovals approvalAdapter;
    TextView customizeText;
    /**
     * Tag for the dashboard request. setData and onStop cancel by it, so a new fetch replaces any
     * request still pending.
     */
    String TAG = Dashboard.class.getSimpleName();
    TextView countsText;

    /**
     * True while the reveal panel is closed. It starts true, is set false by the bottom layer when
     * opening, and is set back to true at the end of the close animation or in hideRevealView.
     */
    private boolean hidden = true;
    Context context;

    private QueryDatabase queryDatabase;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are built before the view exists. context is already set here because
        // onAttach runs before onCreate.
        approvalAdapter = new RecyclerViewAdapterDashboardApprovals(context);
        eventsAdapter = new RecyclerViewAdapterDashboardEvents(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dashboard_layout;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        approvalRecycler = view.findViewById(R.id.recyclerviewApproval);
        swipeRefresh = view.findViewById(R.id.swipeView);
        customizeText = view.findViewById(R.id.customize);
        preferences = getSharedPreferences();
        // Approvals are laid out as a three-column grid; events use a vertical list below.
        approvalRecycler.setAdapter(approvalAdapter);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        approvalRecycler.setLayoutManager(manager);
        eventsRecycler = view.findViewById(R.id.recyclerviewEvents);
        eventsRecycler.setAdapter(eventsAdapter);
        eventsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        closeDialogImg = view.findViewById(R.id.closeDialogImg);
        progressBar = view.findViewById(R.id.progressbar);
        cardView=view.findViewById(R.id.card_view);
        companyLogo = view.findViewById(R.id.companyLogo);

        countsText = view.findViewById(R.id.counts);
        bottomLayer = view.findViewById(R.id.bottmlayer);
        reveal_item = view.findViewById(R.id.reveal_item);
        view.findViewById(R.id.customize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HideShowDashboardItems.class);

                startActivity(intent);
            }
        });

        // The reveal panel starts GONE. The bottom layer makes it VISIBLE when opening, and the
        // close animation leaves it INVISIBLE.
        reveal_item.setVisibility(View.GONE);

        swipeRefresh.setOnRefreshListener(this);

        closeDialogImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // view is the content root passed to onContentReady, not the clicked image. The
                // reveal centre x is the sum of its left and right edges and y is its bottom. The
                // radius is its larger side, e.g. 1080x1920 gives 1920.
                int cx = (view.getLeft() + view.getRight());
                int cy = view.getBottom();
                int finalRadius = Math.max(view.getWidth(), view.getHeight());
                // Before Lollipop the support animator is built expanding from 0 to finalRadius,
                // and reverse() returns the shrinking animator that is actually started.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    SupportAnimator anim = ViewAnimationUtils.createCircularReveal(reveal_item, cx, cy, 0, finalRadius);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(400);
                    SupportAnimator animator = anim.reverse();
                    animator.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            // The panel is hidden and the flag reset only after the shrink
                            // finishes, so a tap on the bottom layer mid-animation still sees
                            // hidden as false and does nothing.
                            reveal_item.setVisibility(View.INVISIBLE);
                            hidden = true;
                        }

                        @Override
                        public void onAnimationCancel() {

                        }

                        @Override
                        public void onAnimationRepeat() {

                        }
                    });
                    animator.start();
                } else {
                    // On Lollipop and later the platform animator shrinks directly from
                    // finalRadius to 0.
                    Animator anim = android.view.ViewAnimationUtils.createCircularReveal(reveal_item, cx, cy, finalRadius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            reveal_item.setVisibility(View.INVISIBLE);
                            hidden = true;
                        }
                    });
                    anim.start();
                }
            }

        });
        bottomLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int cx = (view.getLeft() + view.getRight());
                int cy = view.getBottom();
                int finalRadius = Math.max(view.getWidth(), view.getHeight());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    SupportAnimator anim = ViewAnimationUtils.createCircularReveal(reveal_item, cx, cy, 0, finalRadius);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(400);
                    anim.reverse();
                    // Opening is skipped while the panel already shows, so repeated taps do not
                    // restart the reveal.
                    if (hidden) {
                        reveal_item.setVisibility(View.VISIBLE);
                        anim.start();
                        hidden = false;
                    }

                } else {
                    if (hidden) {
                        // The panel is made VISIBLE before the 0 to finalRadius reveal starts, so
                        // the expansion is drawn.
                        Animator anim = android.view.ViewAnimationUtils.createCircularReveal(reveal_item, cx, cy, 0, finalRadius);
                        reveal_item.setVisibility(View.VISIBLE);
                        anim.start();
                        hidden = false;
                    }

                }
            }

        });
        // logo_url is a file name that is joined to main_url only when the saved logo file is
        // missing.
        String logoURL = preferences.getString("logo_url", "");

        // The logo is touched only when a non-empty company_logo_path is saved and the ImageView
        // has no drawable yet.
        if (getSharedPreferences().contains("company_logo_path")
                && !TextUtils.isEmpty(getSharedPreferences().getString("company_logo_path", ""))) {
            if (companyLogo != null && companyLogo.getDrawable() == null) {
                File file = new File(getSharedPreferences().getString("company_logo_path", ""));
                // An existing file is loaded with Picasso. Otherwise DownloadCompanyLogoService
                // gets the full URL, e.g. main_url "M" and logo_url "a.png" give
                // "M/upload_vchrdoc/a.png".
                if (file.exists()) {
                    Picasso.with(mContext).load(file).into(companyLogo);
                } else {
                    Intent intent = new Intent(mContext, DownloadCompanyLogoService.class);
                    mainUrl = context.getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE).getString("main_url", "");
                    intent.putExtra("logo_url", mainUrl + "/upload_vchrdoc/" + logoURL);
                    mContext.startService(intent);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Collapses the reveal panel at once, with no animation, and resets hidden. It does this only
     * if the panel is currently VISIBLE.
     */
    private void hideRevealView() {
        if (reveal_item.getVisibility() == View.VISIBLE) {

            reveal_item.setVisibility(View.GONE);
            hidden = true;

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setData();

    }

    /**
     * Reloads the whole dashboard. It runs from onResume and onRefresh, so returning to the screen
     * or pulling down always refetches.
     */
    private void setData() {
        if (approvalAdapter == null) {
            approvalAdapter = new RecyclerViewAdapterDashboardApprovals(context);
        }
        if (eventsAdapter == null) {
            eventsAdapter = new RecyclerViewAdapterDashboardEvents(context);
        }
        // Both adapters are given null before the request is sent; the filled lists reach them
        // only in the success branch.
        approvalAdapter.updateList(null);
        eventsAdapter.updateList(null);


        SharedPreferences pref = context.getSharedPreferences(
                getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = pref.getString("main_url", "");
        userId = pref.getString("user_id", "");

        // progressBar is set only once onContentReady has run, hence the null checks here and in
        // both callbacks.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        approvalList = new ArrayList<>();


        taskList = new ArrayList<>();

        String url = mainUrl + "/app/api.php?s=dashboard1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Refreshing is stopped before parsing, so the swipe spinner ends even for a
                    // body that is not valid JSON. The progress bar is hidden after parsing, which
                    // is why the catch block hides it too.
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    JSONObject obj = new JSONObject(response);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // res_code and res_msg are required: a missing key throws into the catch
                    // block. Codes other than 1, 0 and 3 fall through with no action.
                    String resultCode = obj.getString("res_code");
                    String resultMessage = obj.getString("res_msg");

                    switch (resultCode) {

                        case "1":
                            // Only approvals whose status is 1 are kept. Entries without a status
                            // field, or with any other value, are skipped.
                            if (obj.has("approval")) {
                                JSONArray jsonArray = obj.getJSONArray("approval");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj1 = jsonArray.getJSONObject(i);
                                    if (obj1.has("status")) {
                                        if (obj1.getInt("status") == 1) {
                                            approvalList.add(obj1);
                                        }
                                    }

                                }
                            }


                            // tasks is required on success. The badge caps at 99+ (150 tasks show
                            // "99+", 42 show "42"), yet every task is still added to taskList.
                            JSONArray jsonArray1 = obj.getJSONArray("tasks");
                            if (jsonArray1.length() > 99) {
                                countsText.setText("99+");
                            } else {
                                countsText.setText(String.valueOf(jsonArray1.length()));
                            }
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject obj1 = jsonArray1.getJSONObject(i);
                                taskList.add(obj1);
                            }


                            setApprovalRecyclerView();

                            setEventsRecyclerview();

                            break;
                        case "0":
                            Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
                            break;
                        // Code 3 shows the message and broadcasts ACTION_SESSION_EXPIRED. It then
                        // opens EnterCpin only if the fragment is still added to an activity.
                        case "3":
                            if (context != null) {
                                Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                context.sendBroadcast(intent);
                                if (getActivity() != null && isAdded()) {
                                    Intent intent1 = new Intent(context, EnterCpin.class);
                                    startActivity(intent1);
                                }
                            }
                            break;
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(e);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors are reported and both spinners stop; the adapters are
                // not updated.
                sendJsonErrorToServer(volleyError);
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", getUser_id());
                params.put("type", "all");
                params.put("token", getToken());
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(TAG);
        // 30 second timeout with one retry and Volley's default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Any earlier request queued under the same tag is cancelled first, so only the latest
        // reply fills the lists.
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley does not deliver responses for cancelled requests, so after onStop no callback
        // updates the views.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(TAG);
        }
    }

    private void setEventsRecyclerview() {

        eventsAdapter.updateList(taskList);


    }

    private void setApprovalRecyclerView() {

        approvalAdapter.updateList(approvalList);
    }

    @Override
    public void onRefresh() {
        setData();

    }
}
