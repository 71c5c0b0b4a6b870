/*
 * Shows a read-only detail screen for one job sheet, filled entirely from the launching Intent's
 * extras: title, machine number, service type, amount, date, and a JSON-array string of line
 * items. The item array is parsed and handed to an adapter that backs a vertical list.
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
import com.melrarix.concorderp.adapters.RecyclerviewAdapterJobsheetItemDetails;

import org.json.JSONArray;
import org.json.JSONException;

public class JobSheetDetail extends CommonBaseActivity {

    TextView pageTitleView, jobcardDoneView, machineNoView, serviceTypeView, dateView,  totalQuantityView, totalAmountView;
    RecyclerView recyclerView;
    private String grn_id;
    RecyclerviewAdapterJobsheetItemDetails itemDetailsAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcard_detail);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The adapter is created before any views are looked up so it can be attached to the
        // RecyclerView as soon as that view is found.
        itemDetailsAdapter = new RecyclerviewAdapterJobsheetItemDetails(this);
        pageTitleView = (TextView) findViewById(R.id.pagetitle);
        machineNoView = (TextView) findViewById(R.id.machine_no);
        dateView = (TextView) findViewById(R.id.date);
        jobcardDoneView = (TextView) findViewById(R.id.jobcard_done);
        serviceTypeView = (TextView) findViewById(R.id.service_type);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(itemDetailsAdapter);
        totalAmountView = (TextView) findViewById(R.id.totalAmountAfterDiscount);
        totalQuantityView = (TextView) findViewById(R.id.total_quantity);
        pageTitleView.setText(getIntent().getStringExtra("title"));
        machineNoView.setText(getIntent().getStringExtra("machine_no"));
        // Service type and amount go through Html.fromHtml, so any markup in those extras is shown
        // as styled text instead of raw tags.
        serviceTypeView.setText(Html.fromHtml(getIntent().getStringExtra("servicetype")));
        // The job-card-done indicator is always hidden on this screen.
        jobcardDoneView.setVisibility(View.GONE);
        totalAmountView.setText(Html.fromHtml(getIntent().getStringExtra("amount")));
        dateView.setText(getIntent().getStringExtra("date"));
        // If the "jobsheet_detail" extra is missing or is not valid JSON, the exception is only
        // printed and the adapter receives a null array.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(getIntent().getStringExtra("jobsheet_detail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        itemDetailsAdapter.updateList(jsonArray);
    }
}
