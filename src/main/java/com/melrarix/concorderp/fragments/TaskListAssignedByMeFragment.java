package com.melrarix.concorderp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMyTask;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Second tab beside MyTaskListFragment: the tasks the user gave to others (app_task_list with
 * onlevel_chk "1"), read only.
 */
public class TaskListAssignedByMeFragment extends BaseCommonFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "TaskListAssignedByMe";

    RecyclerviewAdapterMyTask adapter;
    SwipeRefreshLayout swipeRefresh;
    TextView countsView, layerView, foundView;
    SharedPreferences prefs;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_for_recyclerview;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeView);
        countsView = rootView.findViewById(R.id.counts);
        layerView = rootView.findViewById(R.id.layer);
        foundView = rootView.findViewById(R.id.found);
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        prefs = getActivity().getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        swipeRefresh.setOnRefreshListener(this);
        adapter = new RecyclerviewAdapterMyTask(getActivity(), "true");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        getJsonData();
    }

    public void getJsonData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("token", ""));
        params.put("onlevel_chk", "1");
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, prefs.getString("main_url", "") + "/app/api.php?s=app_task_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String resCode = jo.getString("res_code");
                    if (resCode.equals("1")) {
                        JSONArray data = jo.getJSONArray("data");
                        ArrayList<JSONObject> tasks = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            tasks.add(data.getJSONObject(i));
                        }
                        foundView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
                        layerView.setText("Tasks Assigned By Me");
                        countsView.setText(String.valueOf(tasks.size()));
                        adapter.updateList(tasks);
                    } else if (resCode.equals("3")) {
                        getActivity().sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                        startActivity(new Intent(getActivity(), EnterCpin.class));
                    } else {
                        Toast.makeText(getActivity(), jo.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer(response, e, getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralUtility.showError(error, getActivity());
            }
        });
        request.setmParams(params);
        request.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
        getJsonData();
    }
}
