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
 * Shown after approved material request items are turned into an indent: the indent number
 * ("indent_no"), the location ("location_name") and one line per item from "indent_items" (the
 * sent rows as JSON array text). Done and back both go to the dashboard.
 */
public class MrtoIndentSuccessfull extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_successfull_summary);

        ((TextView) findViewById(R.id.req_no)).setText(String.format("Indent No. %s", getIntent().getStringExtra("indent_no")));
        ((TextView) findViewById(R.id.site_name)).setText(String.format("Location: %s", getIntent().getStringExtra("location_name")));

        // The quantity is the one sent, sanction_qty_changed. For example {"mat_req_no":"12",
        // "item_name":"Cement","sanction_qty_changed":"8","unit1":"Bag"} shows as
        // "MR 12  Cement  8 Bag".
        ArrayList<String> lines = new ArrayList<>();
        if (getIntent().getStringExtra("indent_items") != null) {
            try {
                JSONArray items = new JSONArray(getIntent().getStringExtra("indent_items"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    lines.add(String.format("MR %s  %s  %s %s", item.optString("mat_req_no"), item.optString("item_name"), item.optString("sanction_qty_changed"), item.optString("unit1")));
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
