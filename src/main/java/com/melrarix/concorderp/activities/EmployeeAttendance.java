/*
 * Shows attendance items in a vertical RecyclerView, backed by a list that starts empty and is not
 * filled anywhere in this class.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterEmployeeAttendance;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmployeeAttendance extends CommonBaseActivity implements View.OnTouchListener {

    ArrayList<JSONObject> items;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_attendance);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmployeeAttendance.this.onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        items = new ArrayList<>();
        setRecyclerView();
    }

    /**
     * Returns true for every event, so any view this listener is attached to consumes all touches.
     * The action is read but not used.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return true;
    }

    /**
     * Called once from onCreate after items is created, so the adapter is given an empty list
     * rather than null.
     */
    private void setRecyclerView() {
        RecyclerviewAdapterEmployeeAttendance adapter = new RecyclerviewAdapterEmployeeAttendance(this, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
