/*
 * Loads the user's pending tasks from the server, shows them in a list, and lets the user update
 * one task's status with a remark. onContentReady reads the server base URL, user id and token
 * from shared preferences, sets up the list and calls getJsonData. getJsonData posts to the
 * task-list endpoint and passes the parsed rows to the adapter, and a swipe refresh repeats the
 * same call. While the fragment is between onStart and onStop, an ApproveTaskEvent opens a dialog
 * that collects a status and a remark, and setdata posts them to the task-detail endpoint. Both
 * requests are tagged with the class name, so onStop cancels any that are still pending. If either
 * endpoint returns res_code "3", the fragment broadcasts a session-expired action and opens
 * EnterCpin.
 */
package com.melrarix.concorderp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMyTask;
import com.melrarix.concorderp.events.ApproveTaskEvent;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskListFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    String mainUrl = "", userId, token;
    ProgressBar progressBar;
    SharedPreferences prefs;
    private boolean isStarted;
    private boolean isLoaded;
    private boolean isVisible;
    private View view;
    private RecyclerviewAdapterMyTask taskAdapter;
    SwipeRefreshLayout swipeRefresh;
    boolean isReady = true;
    /**
     * Used both as the Volley request tag and as the source name in error reports.
     */
    String tag = getClass().getSimpleName();
    TextView layerView, countsView, foundView;
    /**
     * Rebuilt from scratch on every load, then handed to the adapter.
     */
    ArrayList<JSONObject> tasks;
    Context context;
    /**
     * Set by the radio listener and read in setdata's getParams, which runs when the request body
     * is built.
     */
    private String status;

    public MyTaskListFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_for_recyclerview;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        countsView = (TextView) rootView.findViewById(R.id.counts);
        layerView = (TextView) rootView.findViewById(R.id.layer);
        foundView = (TextView) rootView.findViewById(R.id.found);
        // Reads the connection values once per view. The dialog's submit handler reads them again
        // before calling setdata.
        prefs = getActivity().getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = prefs.getString("main_url", "");
        userId = prefs.getString("user_id", "");
        token = prefs.getString("token", "");
        swipeRefresh.setOnRefreshListener(this);
        taskAdapter = new RecyclerviewAdapterMyTask(getActivity(), "false");
        recyclerView.setAdapter(taskAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Every time the content view is ready, a fresh list load starts.
        getJsonData();
    }


    public void getJsonData() {

        String url = mainUrl + "/app/api.php?s=app_task_list";
        // Cleared before the request is sent. Only a res_code "1" response fills it again.
        tasks = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress bar is hidden on every response, whatever its code.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jo = new JSONObject(response);
                            String res_code = jo.getString("res_code");
                            String res_msg = jo.getString("res_msg");
                            // The code handles res_code "1" (data), "0" (message only) and "3"
                            // (session expired). Any other code changes nothing on screen.
                            if (res_code.equals("1")) {
                                JSONArray jsonArray = jo.getJSONArray("data");
                                // With an empty data array, the "not found" view is shown and the
                                // count reads 0.
                                if (jsonArray.length() == 0)
                                    foundView.setVisibility(View.VISIBLE);
                                else
                                    foundView.setVisibility(View.GONE);
                                layerView.setText("Your Pending Task");
                                countsView.setText(String.valueOf(jsonArray.length()));
                                tasks = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    tasks.add(jsonObject);
                                }
                                if (jo.has("filter_record")) {
                                    if (!jo.getString("filter_record").equalsIgnoreCase("none")) {
                                        jsonArray = jo.getJSONArray("filter_record");
                                        jsonArray.length();
                                    }
                                }
                                // The adapter is updated only on success, so a failed load leaves
                                // the old rows on screen.
                                setRecyclerLayout();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                getActivity().sendBroadcast(intent);
                                Intent intent4 = new Intent(getActivity(), EnterCpin.class);
                                startActivity(intent4);
                            }

                        } catch (JSONException e) {
                            // This also covers a response that is missing res_code or res_msg,
                            // because getString throws in that case.
                            GeneralUtility.sendErrorReportToServer(tag, e, getActivity());
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        GeneralUtility.sendErrorReportToServer(tag, error, getActivity());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                // The token is read again when the body is built, so a token stored after
                // onContentReady is still sent.
                token = prefs.getString("token", "");
                params.put("token", token);
                params.put("onlevel_chk", "2");
                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        // 30 s timeout with one retry. The backoff multiplier of 1.0 adds the current timeout to
        // itself, so the retry waits up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    private void setRecyclerLayout() {
        if (taskAdapter != null)
            taskAdapter.updateList(tasks);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once, and the reload runs in the background without it.
        swipeRefresh.setRefreshing(false);
        getJsonData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the dialog and the setdata callbacks have a Context to build views, show toasts
        // and start activities.
        this.context = context;
    }

    /**
     * This is a sticky subscriber delivered on the main thread. The list adapter posts the event
     * with post(), not postSticky(), so nothing is kept for the next register in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApproveTaskEvent event) {
        // The event carries one task row, and its "id" field is sent when the user submits.
        JSONObject jsonObject = event.getJsonObject();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.layout_for_alert_dialog_closetask, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        // A transparent window background lets the dialog layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be closed by back or an outside tap. It closes only through Cancel or
        // a valid submit.
        alertDialog.setCancelable(false);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView submit = (TextView) dialogView.findViewById(R.id.submit);
        EditText remarkInput = (EditText) dialogView.findViewById(R.id.remark);
        RadioGroup rgroup = (RadioGroup) dialogView.findViewById(R.id.rgroup);
        RadioButton wip = (RadioButton) dialogView.findViewById(R.id.wip);

        TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(R.id.edit);
        // The button is checked before the listener is attached, so the listener does not see this
        // change. The next step sets status to "wip" by hand.
        wip.setChecked(true);

        if (wip.isChecked()) {
            status = "wip";
        }
        // Only the wip and completed ids change status. Any other id keeps the previous value.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.wip) {
                    status = "wip";
                }
                if (checkedId == R.id.completed) {
                    status = "completed";
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reloads the URL, user id and token so that setdata uses the current values.
                    prefs = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
                    mainUrl = prefs.getString("main_url", "");
                    userId = prefs.getString("user_id", "");
                    token = prefs.getString("token", "");
                    String id = jsonObject.getString("id");
                    String remark = remarkInput.getText().toString();
                    // A remark that is empty or the literal "null" in any letter case shows an
                    // error and keeps the dialog open.
                    if (remark.equalsIgnoreCase("null") || TextUtils.isEmpty(remark))
                        textInputLayout.setError("Enter Remark");
                    else {
                        // The dialog closes as soon as the request is queued. The outcome is shown
                        // later as a toast.
                        setdata(id, remark);
                        alertDialog.cancel();
                    }
                } catch (Exception e) {
                    // If the task row has no "id", the exception is printed and the dialog stays
                    // open.
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber is registered twice, so registration only
        // happens if it is not already registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here means events posted while the fragment is stopped never open the
        // dialog. Cancelling by tag stops Volley from delivering responses to views that are no
        // longer visible.
        EventBus.getDefault().unregister(this);
        super.onStop();
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    public void setdata(String id, String remark) {
        // id and remark are captured as finals. status is read from the field when Volley builds
        // the body.
        String url = mainUrl + "/app/api.php?s=app_task_detail";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jo = new JSONObject(response);
                            String res_code = jo.getString("res_code");
                            String res_msg = jo.getString("res_msg");
                            // On success the dashboard activity is started from the stored
                            // Context.
                            if (res_code.equalsIgnoreCase("1")) {
                                Toast.makeText(context, "Task Update Successfully.", Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent(context, NewDashboardActivity.class);
                                context.startActivity(intent1);

                            } else if (res_code.equals("3")) {
                                Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                context.sendBroadcast(intent);
                                Intent intent4 = new Intent(context, EnterCpin.class);
                                context.startActivity(intent4);
                            }
                            else{

                                // Any code other than "1" or "3", including "0", shows only the
                                // server's message.
                                Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();}
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A response that cannot be parsed hides the progress bar and shows
                            // nothing else.
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId == null ? "" : userId);
                token = prefs.getString("token", "");
                params.put("token", token);
                params.put("task_id", id);
                // Sends "wip" or "completed", whichever was last set by the dialog.
                params.put("status", status);
                params.put("remark", remark);

                return GeneralUtility.filterParams(params);
            }
        };
        stringRequest.setTag(tag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }
}
