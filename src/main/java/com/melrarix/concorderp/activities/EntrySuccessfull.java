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
 * Result screen of a saved entry: its number, a place and one line per item of the JSON array text
 * in the extra named by itemsExtra(). Done and back both go to the dashboard, so the finished wizard
 * cannot be reopened.
 */
public abstract class EntrySuccessfull extends CommonBaseActivity {

    protected abstract String numberText();

    protected abstract String placeText();

    protected abstract String itemsExtra();

    protected abstract String itemLine(JSONObject item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_successfull_summary);

        ((TextView) findViewById(R.id.req_no)).setText(numberText());
        ((TextView) findViewById(R.id.site_name)).setText(placeText());

        ArrayList<String> lines = new ArrayList<>();
        if (getIntent().getStringExtra(itemsExtra()) != null) {
            try {
                JSONArray items = new JSONArray(getIntent().getStringExtra(itemsExtra()));
                for (int i = 0; i < items.length(); i++) {
                    lines.add(itemLine(items.getJSONObject(i)));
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
