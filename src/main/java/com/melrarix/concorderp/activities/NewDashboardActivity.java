package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.DashboardFragmentAdapter;
import com.melrarix.concorderp.fragments.dashboard_fragments.Accounts;
import com.melrarix.concorderp.fragments.dashboard_fragments.ApprovalsDashboardFragment;
import com.melrarix.concorderp.fragments.dashboard_fragments.CommonFragment2;
import com.melrarix.concorderp.fragments.dashboard_fragments.Dashboard;
import com.melrarix.concorderp.fragments.dashboard_fragments.HRFragment;
import com.melrarix.concorderp.fragments.dashboard_fragments.MyTaskFragment;
import com.melrarix.concorderp.fragments.dashboard_fragments.PMFragment;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Home screen after the cPin: the task list, the home dashboard, the module dashboards and one
 * page per dashboard tab the server names (s=dashboard_tabs), with the bottom bar tasks /
 * dashboard / approval. The statics are read by the dashboard fragments.
 */
public class NewDashboardActivity extends CommonBaseActivity {
    private static final String TAG = "NewDashboardActivity";

    public static int pos = 1;
    public static String main_url, token, user_id, logo_url;
    public static SharedPreferences sharedPrefsaveddata;
    public static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
    public static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    ViewPager viewPager;
    TabLayout tabLayout;
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> moduleNames = new ArrayList<>();
    DashboardFragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWithLayout(savedInstanceState, R.layout.activity_new_dashboard);
        main_url = getSharedPreferences().getString("main_url", "");
        token = getSharedPreferences().getString("token", "");
        user_id = getSharedPreferences().getString("user_id", "");
        logo_url = getSharedPreferences().getString("logo_url", "");
        sharedPrefsaveddata = getSharedPreferences("dashboard_saved_data", Context.MODE_PRIVATE);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tablayout);
        addPage(new MyTaskFragment(), getString(R.string.my_task));
        addPage(new Dashboard(), "Dashboard");
        addPage(new HRFragment(), "HR");
        addPage(new Accounts(), "Accounts");
        addPage(new PMFragment(), "Projects");
        addPage(new ApprovalsDashboardFragment(), "Approvals");
        pagerAdapter = new DashboardFragmentAdapter(getSupportFragmentManager(), fragments, moduleNames);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(pos);

        ((RadioGroup) findViewById(R.id.bottomview)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.tasks:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.dashboard:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.approval:
                        startActivity(new Intent(NewDashboardActivity.this, ApprovalsActivity.class));
                        break;
                }
            }
        });
        getTabs();
    }

    private void addPage(Fragment fragment, String name) {
        fragments.add(fragment);
        moduleNames.add(name);
    }

    private void getTabs() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", token);
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, main_url + "/app/api.php?s=dashboard_tabs", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resCode = jsonObject.getString("res_code");
                    if (resCode.equals("1")) {
                        JSONArray tabs = jsonObject.getJSONArray("tabs");
                        for (int i = 0; i < tabs.length(); i++) {
                            addPage(new CommonFragment2(tabs.getJSONObject(i)), tabs.getJSONObject(i).getString("title"));
                        }
                        pagerAdapter.notifyDataSetChanged();
                    } else if (resCode.equals("3")) {
                        sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                        startActivity(new Intent(NewDashboardActivity.this, EnterCpin.class));
                    } else {
                        Toast.makeText(NewDashboardActivity.this, jsonObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(TAG, response, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralUtility.showError(error, NewDashboardActivity.this);
            }
        });
        request.setmParams(params);
        request.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
