package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.events.ExpensesSubmitEvent;
import com.melrarix.concorderp.fragments.expense_entry.FragmentBillOfquantityEntry;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recipe pages for one bill-of-quantity line whose item has a recipe. BillOfQuantityOfSurvey
 * opens it with "item_detail_id", the line as "jsonObject" text and the location "params". Each
 * pager page is a FragmentBillOfquantityEntry; submit collects one row per page into arrayList,
 * puts them on the line as "recipe" and saves the line with servey_BOQ_entry.
 */
public class BillofQuantityReciepeEntery extends CommonBaseActivity {
    String tag = getClass().getSimpleName();
    /**
     * Read by the hosted pages. These static fields are overwritten on every onCreate, so they
     * hold the values of the last created instance.
     */
    public static String main_url, user_id, token, item_detail_id;
    public static ArrayList<JSONObject> arrayList;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    public static SimpleDateFormat serverdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private ArrayList<Fragment> fragments;
    private AddActivityCommonPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView deleteTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_of_quantity_recipe_entry);
        arrayList = new ArrayList<>();
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        item_detail_id = getIntent().getStringExtra("item_detail_id");

        fragments = new ArrayList<>();
        fragments.add(new FragmentBillOfquantityEntry());
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);
        deleteTaskView = findViewById(R.id.delete_task);
        ((TextView) findViewById(R.id.title)).setText("Recipe Entry");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.add_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTab();
            }
        });
        deleteTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTab();
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every started page appends its row while the event is posted.
                arrayList.clear();
                EventBus.getDefault().post(new ExpensesSubmitEvent());
                if (validateFields())
                    sendData();
            }
        });
    }

    /**
     * A page without a recipe or unit is shown and blocks the save.
     */
    private boolean validateFields() {
        for (int i = 0; i < arrayList.size(); i++) {
            if (TextUtils.isEmpty(arrayList.get(i).optString("item_id")) || TextUtils.isEmpty(arrayList.get(i).optString("unit"))) {
                viewPager.setCurrentItem(i);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the line as BillOfQuantityOfSurvey does, with the recipe rows as the list's text in
     * "recipe" and jsondata holding the one line. "1" closes the screen for the next line.
     */
    private void sendData() {
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        if (params == null)
            params = new HashMap<>();
        try {
            JSONObject surveyJson = new JSONObject(getIntent().getStringExtra("jsonObject"));
            surveyJson.put("recipe", arrayList.toString());
            ArrayList<JSONObject> surveyItems = new ArrayList<>();
            surveyItems.add(surveyJson);
            params.put("jsondata", surveyItems.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return;
        }
        params.put("token", token);
        params.put("user_id", user_id);
        params.put("survey_type", "Survey Sheet");

        showProgressDialog("Please wait...Sending data");
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, main_url + "/app/api.php?s=servey_BOQ_entry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    if (new JSONObject(response).getString("res_code").equalsIgnoreCase("1")) {
                        Toast.makeText(BillofQuantityReciepeEntery.this, "Data Saved Successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(BillofQuantityReciepeEntery.this, "Data saving failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendJsonErrorToServer(tag, response, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendData();
                    }
                });
            }
        });
        request.setmParams(params);
        request.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    /**
     * Every page is kept alive, so each one is registered for the submit event.
     */
    private void addTab() {
        deleteTaskView.setVisibility(View.VISIBLE);
        fragments.add(new FragmentBillOfquantityEntry());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(fragments.size() - 1);
    }

    /**
     * At least one page always remains.
     */
    private void deleteTab() {
        if (fragments.size() > 1) {
            if (fragments.size() == 2)
                deleteTaskView.setVisibility(View.GONE);
            fragments.remove(viewPager.getCurrentItem());
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
