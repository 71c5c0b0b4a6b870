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
 * Shown after a purchase order is created from indents: the order number ("vno"), the vendor
 * ("vendor") and one line per ordered item from "items" (the sent item rows as JSON array text).
 * Done and back both go to the dashboard.
 */
public class IndentToPoEntrySuccessfull extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_successfull_summary);

        ((TextView) findViewById(R.id.req_no)).setText(String.format("PO No. %s", getIntent().getStringExtra("vno")));
        ((TextView) findViewById(R.id.site_name)).setText(String.format("Vendor: %s", getIntent().getStringExtra("vendor")));

        // For example {"item_name":"Cement","rec_qty":"10","rec_qty_unit_name":"Bag",
        // "unit_rate":"350","total_amount":"3500"} shows as "Cement  10 Bag x 350 = 3500".
        ArrayList<String> lines = new ArrayList<>();
        if (getIntent().getStringExtra("items") != null) {
            try {
                JSONArray items = new JSONArray(getIntent().getStringExtra("items"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    lines.add(String.format("%s  %s %s x %s = %s", item.optString("item_name"), item.optString("rec_qty"), item.optString("rec_qty_unit_name"),
                            item.optString("unit_rate"), item.optString("total_amount")));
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
