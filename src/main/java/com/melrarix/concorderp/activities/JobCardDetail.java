/*
 * Shows one job card's details, all taken from the launching Intent's extras. Title, machine
 * number and date appear as plain text; service type, closed status and total amount are rendered
 * from HTML. A JSON array string of line items is parsed and handed to the RecyclerView adapter.
 * Nothing is fetched here; the screen shows only what the caller passed in.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterJobcardItemDetails;

import org.json.JSONArray;
import org.json.JSONException;

public class JobCardDetail extends CommonBaseActivity {
    RecyclerView recyclerView;
    RecyclerviewAdapterJobcardItemDetails jobCardItemsAdapter;
    TextView titleView;
    private String grn_id;
    TextView dateView, machineNoView, jobCardDoneView, serviceTypeView, totalAmountView, totalQuantityView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcard_detail);
        // The toolbar back icon behaves like the system Back key.
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter is attached before its data exists; updateList at the end supplies the rows.
        jobCardItemsAdapter = new RecyclerviewAdapterJobcardItemDetails(JobCardDetail.this);
        titleView = findViewById(R.id.pagetitle);
        machineNoView = findViewById(R.id.machine_no);
        dateView = findViewById(R.id.date);
        jobCardDoneView = findViewById(R.id.jobcard_done);
        serviceTypeView = findViewById(R.id.service_type);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(JobCardDetail.this));
        recyclerView.setAdapter(jobCardItemsAdapter);
        totalAmountView = findViewById(R.id.totalAmountAfterDiscount);
        totalQuantityView = findViewById(R.id.total_quantity);
        titleView.setText(getIntent().getStringExtra("title"));
        machineNoView.setText(getIntent().getStringExtra("machine_no"));
        // These three extras go through Html.fromHtml, so markup in them is rendered instead of
        // shown as text.
        serviceTypeView.setText(Html.fromHtml(getIntent().getStringExtra("servicetype")));
        jobCardDoneView.setText(Html.fromHtml(getIntent().getStringExtra("is_closed")));
        totalAmountView.setText(Html.fromHtml(getIntent().getStringExtra("totalamount")));
        dateView.setText(getIntent().getStringExtra("date"));
        String jobcard_arrYStr = getIntent().getStringExtra("jobcard_detail");
        // jobCardArray stays null if the extra is not valid JSON array text; the catch only prints
        // the trace, so updateList then receives null.
        JSONArray jobCardArray = null;
        try {
            jobCardArray = new JSONArray(jobcard_arrYStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jobCardItemsAdapter.updateList(jobCardArray);
    }
}
