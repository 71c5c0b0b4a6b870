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
 * Shown after items of a material request are approved or rejected: the request number
 * ("mr_no"), the site ("site_name") and one line per decided item from "mr_items" (the sent rows as
 * JSON array text, each with its "status"). Done and back both go to the dashboard.
 */
public class MRApprovalSuccessfull extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_successfull_summary);

        ((TextView) findViewById(R.id.req_no)).setText(String.format("Material Request No. %s", getIntent().getStringExtra("mr_no")));
        ((TextView) findViewById(R.id.site_name)).setText(String.format("Site Name: %s", getIntent().getStringExtra("site_name")));

        // status "1" is an approval, "2" a rejection and "0" left pending. For example
        // {"item_name":"Cement","sanction_qty":"8","short_name":"Bag","status":"1"} shows as
        // "Cement  8 Bag  Approved".
        ArrayList<String> lines = new ArrayList<>();
        if (getIntent().getStringExtra("mr_items") != null) {
            try {
                JSONArray items = new JSONArray(getIntent().getStringExtra("mr_items"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    lines.add(String.format("%s  %s %s  %s", item.optString("item_name"), item.optString("sanction_qty"), item.optString("short_name"),
                            item.optString("status").equals("1") ? "Approved" : item.optString("status").equals("2") ? "Rejected" : "Pending"));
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
