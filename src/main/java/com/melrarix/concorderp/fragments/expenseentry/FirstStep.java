package com.melrarix.concorderp.fragments.expenseentry;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ExpenseEntry;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterAccountDebitCredit;
import com.melrarix.concorderp.custom_views.ConcordCalenderview;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.SelectItemClickLayout;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class FirstStep extends BaseCommonFragment implements RecyclerViewAdapterAccountDebitCredit.ClickListener, ConcordCalenderview.EventHandler {

    private SelectItemClickLayout selectDate;
    private SelectItemClickLayout selectSite;
    ConcordEdittext expenseTitle, entryDate;
    private ConcordCalenderview concordCalenderview;

    /**
     * Request code for the site picker, matched in onActivityResult; being final with a literal
     * initializer makes it a constant, so it can serve as a switch case label.
     */
    final int siteRequestCode = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_expense_entry;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        findViews(view);
    }

    private void findViews(View view) {
        expenseTitle = view.findViewById(R.id.expense_title);
        entryDate = view.findViewById(R.id.entry_date);
        selectSite = view.findViewById(R.id.select_site);
        selectSite.setTitle(getSite_name());
        // The title is fixed display text, and goForward sends whatever this field holds, so the
        // host receives this placeholder.
        expenseTitle.setEnabled(false);
        expenseTitle.setText("Auto Generated");
        selectDate = view.findViewById(R.id.select_date);
        concordCalenderview = new ConcordCalenderview(mContext);
        concordCalenderview.setRange_allowed(false);
        concordCalenderview.setEventHandler(this);
        // One Calendar sets both bounds: the current moment becomes the maximum, then the same
        // instance moves back four days for the minimum. The window is therefore today plus the
        // four days before it, so if today is the 10th the earliest day is the 6th.
        final Calendar calendar = Calendar.getInstance();
        // The shown date starts as today in dd-MM-yyyy, but the host only gets a date once
        // onDaySelected runs.
        entryDate.setText(getUi_date_format("dd-MM-yyyy").format(calendar.getTime()));
        selectDate.setTitle(getUi_date_format("dd-MM-yyyy").format(calendar.getTime()));
        concordCalenderview.setmaxDate(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -4);
        concordCalenderview.setMinDate(calendar.getTime());
        selectDate.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                concordCalenderview.show();
            }
        });
        selectSite.setItemClickListener(new SelectItemClickLayout.ItemClickListener() {
            @Override
            public void onClicked() {
                // Opens the list screen with the site endpoint for the current company and the
                // user's id and token as params; the "id" and "name" keys set here are the ones
                // read back from the result in onActivityResult.
                Intent siteIntent = new Intent(mContext, CommonSelectedList.class);
                final HashMap<String, String> siteParams = new HashMap<>();
                siteParams.put("user_id", getUser_id());
                siteParams.put("token", getToken());
                siteIntent.putExtra("api", getMain_url()+"/app/api.php?s=app_fill_site&company_id="+getCompany_id());
                siteIntent.putExtra("params", siteParams);
                siteIntent.putExtra("id_key", "id");
                siteIntent.putExtra("ismulti", false);
                siteIntent.putExtra("id_name", "name");
                siteIntent.putExtra("title", "Select Site");
                startActivityForResult(siteIntent, siteRequestCode);
            }
        });
    }

    @Override
    public void onDayLongPress(Date date) {

    }

    @Override
    public void onRangeSelected(Date start_date, Date end_date) {

    }

    @Override
    public void onDaySelected(Date date) {
    // The label uses dd-MM-yyyy while the host receives yyyy-MM-dd, so the same day yields two
    // strings in different orders.
    selectDate.setTitle(getUi_date_format("dd-MM-yyyy").format(date));
        ((ExpenseEntry)getActivity()).setDate(getUi_date_format("yyyy-MM-dd").format(date));
        concordCalenderview.hideDialog();
    }

    public void goForward() {
        if (getActivity()!=null)
        ((ExpenseEntry)getActivity()).setSite_ExpenseName(String.valueOf(expenseTitle.getText()));
    }

    @Override
    public void onItemClicked(int position, JSONObject jsonObject) {

    }

    @Override
    public void onDeleteClicked(int position, JSONObject jsonObject) {

    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, or one without data, leaves the current site unchanged.
        if (resultCode== Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case siteRequestCode:
                    ((ExpenseEntry)getActivity()).setSite_id(data.getStringExtra("id"));
                    ((ExpenseEntry)getActivity()).setSite_name(data.getStringExtra("name"));
                    selectSite.setTitle(data.getStringExtra("name"));
            }
        }
    }

}
