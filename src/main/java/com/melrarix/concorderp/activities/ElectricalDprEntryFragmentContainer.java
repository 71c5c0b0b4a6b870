/*
 * Loads a single electrical DPR entry page into a tabbed ViewPager and lets the user add or remove
 * more entry pages of the same kind. The session values come from shared preferences, and the item
 * being entered comes from the launching intent. On submit, the shared row list is cleared and an
 * ExpensesSubmitEvent is posted on the default EventBus. The rows now in the list are checked, and
 * if all are filled they are wrapped into the item JSON. That JSON is added to the request params,
 * which are forwarded to TransportEntryForDPR.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.AddActivityCommonPagerAdapter;
import com.melrarix.concorderp.events.ExpensesSubmitEvent;
import com.melrarix.concorderp.fragments.expense_entry.FragmentElectricalDPREntry;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricalDprEntryFragmentContainer extends CommonBaseActivity {
    public static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    public static DateFormat serverdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * These are static, so they are reachable without an instance of this activity, and each
     * onCreate overwrites the session values from shared preferences. A key that is absent there
     * becomes an empty string.
     */
    public static String main_url;
    public static String user_id;
    public static String token;
    public static String client_id;
    public static String item_id;
    public static String item_name;
    public static String unit_rate;
    /**
     * These are the rows gathered for one submit. The submit handler clears this list, and then
     * validateFields and the payload read it, so it holds only what was added after that clear.
     */
    public static ArrayList<JSONObject> arrayList;
    public static ArrayList<JSONObject> itemarrayList;
    TextView titleView;
    HashMap<String, String> params;
    TabLayout tabLayout;

    ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private AddActivityCommonPagerAdapter pagerAdapter;
    MaterialRippleLayout submitButton;
    TextView deleteTaskView;
    /**
     * This is the simple class name, and onStop cancels queued requests carrying this tag.
     */
    String requestTag = getClass().getSimpleName();
    JSONObject itemJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_entry);
        fragments = new ArrayList<>();
        arrayList = new ArrayList<>();
        itemarrayList = new ArrayList<>();
        main_url = getSharedPreferences().getString("main_url", "");
        user_id = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        client_id = getSharedPreferences().getString("client_id", "");
        // The pager starts with exactly one entry page. addTab and deleteTab grow and shrink this
        // same list, which is the one handed to the adapter.
        fragments.add(new FragmentElectricalDPREntry());
        pagerAdapter = new AddActivityCommonPagerAdapter(getSupportFragmentManager(), fragments);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.container);
        submitButton = findViewById(R.id.submit);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        deleteTaskView = findViewById(R.id.delete_task);
        titleView = findViewById(R.id.title);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Extras are read only when item_id is present. Otherwise params and itemJson keep their
        // default null values.
        if (getIntent().hasExtra("item_id")) {
            try {
                params = new HashMap<>();
                titleView.setText(getIntent().getStringExtra("title"));
                params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
                item_id = getIntent().getStringExtra("item_id");
                item_name = getIntent().getStringExtra("item_name");
                unit_rate = getIntent().getStringExtra("unit_rate");
                // If the jsonObject extra does not parse, the error is only printed, and itemJson
                // stays unset while the earlier extras are already applied.
                itemJson = new JSONObject(getIntent().getStringExtra("jsonObject"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied before the event is posted, so rows from an earlier tap are
                // not sent twice.
                if (arrayList != null) {
                    arrayList.clear();
                }
                // validateFields runs as soon as post returns, so it only sees the rows that are
                // in arrayList by then.
                EventBus.getDefault().post(new ExpensesSubmitEvent());
                System.out.println("data" + arrayList.toString());
                if (validateFields()) {
                    try {
                        // The rows are stored as the text of the list, not as a nested JSON array.
                        // Two rows give a string like "[{...}, {...}]".
                        itemJson.put("recipe", arrayList.toString());
                        itemarrayList.clear();
                        itemarrayList.add(itemJson);
                        params.put("token", token);
                        params.put("user_id", user_id);
                        params.put("survey_type", titleView.getText().toString());
                        // itemarrayList always holds just itemJson at this point, so jsondata is
                        // the text of a one-element array, "[{...}]".
                        params.put("jsondata", itemarrayList.toString());
                        System.out.println("Params :- " + params);
                        Intent intent = new Intent(ElectricalDprEntryFragmentContainer.this, TransportEntryForDPR.class);
                        intent.putExtra("params", params);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Returns false at the first row whose item_id, estimate_qty, quantity or amount is empty. A
     * null or empty list passes. For example, with rows 0 and 1 where only row 1 has amount "",
     * the loop reaches i = 1, shows page 1 and returns false.
     */
    private boolean validateFields() {
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                JSONObject row = arrayList.get(i);
                try {
                    String s = row.getString("item_id");
                    boolean isEmpty = TextUtils.isEmpty(s);
                    isEmpty |= TextUtils.isEmpty(row.getString("estimate_qty"));
                    isEmpty |= TextUtils.isEmpty(row.getString("quantity"));
                    isEmpty |= TextUtils.isEmpty(row.getString("amount"));
                    if (isEmpty) {
                        // The row index is used as the page index, so this assumes rows are in the
                        // same order as the pages.
                        viewPager.setCurrentItem(i);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * Appends another entry page and jumps to it. The delete control is shown as soon as more than
     * the first page can exist.
     */
    public void addTab(View view) {
        if (fragments == null || pagerAdapter == null) {
            return;
        }
        if (deleteTaskView.getVisibility() == View.GONE) {
            deleteTaskView.setVisibility(View.VISIBLE);
        }
        fragments.add(new FragmentElectricalDPREntry());
        pagerAdapter.notifyDataSetChanged();
        // The off-screen limit is raised to the page count so no entry page is destroyed while the
        // user moves between them. With 3 pages the limit becomes 3 and page 2 is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(fragments.size() - 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending network requests tagged with this class name are dropped once the activity is no
        // longer visible.
        MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    /**
     * Removes the page currently shown, but only when at least two pages exist, so the last page
     * can never be deleted. With a single page nothing happens.
     */
    public void deleteTab(View view) {
        if (fragments != null && fragments.size() == 0) {
            Toast.makeText(this, "Nothing to delete", Toast.LENGTH_SHORT).show();
        } else {
            if (this.fragments != null && fragments.size() > 1) {
                // Going from 2 pages to 1 leaves nothing deletable, so the delete control is
                // hidden before the removal.
                if (fragments.size() == 2) {
                    deleteTaskView.setVisibility(View.GONE);
                }
                fragments.remove(viewPager.getCurrentItem());
                pagerAdapter.notifyDataSetChanged();
                // After the removal, this steps back one page from the current position. For
                // example, deleting page 2 of 3 ends on page 1.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }

        }
    }
}
