/*
 * Shows a read-only list of leave history passed in as a JSON string extra. onCreate copies each
 * object of the extra's "data_history" array into historyList and hands it to
 * RecyclerviewAdapterLeaveHistoryDetails; nothing is fetched from the network. Without the extra,
 * or when parsing fails, the list is left empty.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterLeaveHistoryDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveHistoryActivity extends CommonBaseActivity implements View.OnTouchListener {


    ArrayList<JSONObject> historyList;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_history);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveHistoryActivity.this.onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Without this extra no adapter is set, so the list stays blank.
        if (getIntent().hasExtra("jsonObject")) {
            try {
                historyList = new ArrayList<>();
                String jsonArrayData = getIntent().getStringExtra("jsonObject");
                JSONObject jsonObjects = new JSONObject(jsonArrayData);
                JSONArray jsonArray = jsonObjects.getJSONArray("data_history");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    historyList.add(jsonObject);
                }

                // Reached only when every element parsed; a JSONException skips it and leaves the
                // list empty.
                setRecyclerView();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();

        return true;
    }


    private void setRecyclerView() {

        // Shows the rows in a vertical list.
        RecyclerviewAdapterLeaveHistoryDetails recyclerviewAdapter = new RecyclerviewAdapterLeaveHistoryDetails(LeaveHistoryActivity.this, historyList);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(LeaveHistoryActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager1);
        recyclerView.setAdapter(recyclerviewAdapter);


    }
}
