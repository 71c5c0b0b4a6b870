package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrarix.concorderp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown after a material request is saved: the request number ("mr_no"), the site ("site_name")
 * and one line per requested item from "mr_items" (the saved item rows as JSON array text). Done
 * and back both go to the dashboard, so the finished wizard cannot be reopened.
 */
public class MREntrySuccessfull extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_successfull_summary);

        ((TextView) findViewById(R.id.req_no)).setText(String.format("Material Request No. %s", getIntent().getStringExtra("mr_no")));
        ((TextView) findViewById(R.id.site_name)).setText(String.format("Site Name: %s", getIntent().getStringExtra("site_name")));

        // For example {"item_name":"Cement","mat_req_qty":"10","munit_name":"Bag"} shows as
        // "Cement  10 Bag".
        ArrayList<String> lines = new ArrayList<>();
        if (getIntent().getStringExtra("mr_items") != null) {
            try {
                JSONArray items = new JSONArray(getIntent().getStringExtra("mr_items"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    lines.add(String.format("%s  %s %s", item.optString("item_name"), item.optString("mat_req_qty"), item.optString("munit_name")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ((ListView) findViewById(R.id.items)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, NewDashboardActivity.class));
        finish();
    }
}
