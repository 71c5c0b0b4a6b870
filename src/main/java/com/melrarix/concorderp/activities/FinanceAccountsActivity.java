/*
 * Shows the finance and accounts list in a vertical RecyclerView backed by
 * RecyclerViewAdapterFinanceActivity, and opens FinanceAndAccounts2 when gotofinanceaccount2 is
 * called.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterFinanceActivity;

public class FinanceAccountsActivity extends CommonBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_accounts);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerViewAdapterFinanceActivity adapter = new RecyclerViewAdapterFinanceActivity(this);
        LinearLayoutManager ln=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(ln);
        recyclerView.setAdapter(adapter);
    }
    RecyclerView recyclerView;

    /**
     * Public with a single View parameter, the form Android requires for a method named in a
     * layout's onClick attribute; it starts FinanceAndAccounts2 without finishing this screen.
     */
    public void gotofinanceaccount2(View view) {
        startActivity(new Intent(this,FinanceAndAccounts2.class));

    }



}
