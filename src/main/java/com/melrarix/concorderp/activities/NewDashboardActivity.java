package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;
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
import com.melrarix.concorderp.services.LocationUpdatesService;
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
 * dashboard / approval. The statics are read by the dashboard fragments. The toolbar shows the
 * session's company, site and year; a tap on it switches them (ChangeCmpSiteYear).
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

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getSharedPreferences().getString("company_name", ""));
        toolbar.setSubtitle(getSharedPreferences().getString("site_name", "") + " / " + getSharedPreferences().getString("login_year", ""));
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change("none");
            }
        });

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
        // GPS tracking runs while the session lasts.
        startService(new Intent(this, LocationUpdatesService.class));
    }

    /**
     * Request 1 (ChangeCmpSiteYear from the toolbar): entries 0, 1 and 2 of the returned filter
     * hold company, site and year; they become the session's and are applied on the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            try {
                JSONArray filter = new JSONArray(data.getStringExtra("filter"));
                String[][] keys = {{"lastcompanyid", "company_name"}, {"lastsiteid", "site_name"}, {"lastfinyearid", "login_year"}};
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                for (int i = 0; i < keys.length; i++) {
                    editor.putString(keys[i][0], filter.getJSONObject(i).getString("default"));
                    editor.putString(keys[i][1], filter.getJSONObject(i).getString("default_str"));
                }
                editor.commit();
                ((Toolbar) findViewById(R.id.toolbar)).setTitle(filter.getJSONObject(0).getString("default_str"));
                ((Toolbar) findViewById(R.id.toolbar)).setSubtitle(filter.getJSONObject(1).getString("default_str") + " / " + filter.getJSONObject(2).getString("default_str"));
                changeWithFilter(filter.toString(), "1");
            } catch (JSONException e) {
                sendJsonErrorToServer(TAG, data.getStringExtra("filter"), e.toString());
            }
        }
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
