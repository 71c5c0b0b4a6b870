/*
 * Menu screen that starts one of four goods-receipt entry flows and closes itself when an
 * ACTION_GRN_SAVED broadcast arrives. Two buttons open GRNStepWiseEntryActivity with the vendorpo
 * extra set to "po" or "vendor", and the others open DirectGrnEntry and GrnFromTransferActivity.
 * Each launch, and the back press, uses a slide animation.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.melrarix.concorderp.R;

public class GrnActivity extends CommonBaseActivity {
    BroadcastReceiver broadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grn);

        // Any ACTION_GRN_SAVED broadcast finishes this menu; the receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("ACTION_GRN_SAVED");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.po_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both list buttons open the same activity; only the vendorpo value, "po" here and
                // "vendor" below, tells it which list to start from.
                startActivity(new Intent(GrnActivity.this,GRNStepWiseEntryActivity.class).putExtra("vendorpo","po"));
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });

        findViewById(R.id.vendor_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GrnActivity.this,GRNStepWiseEntryActivity.class).putExtra("vendorpo","vendor"));
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });

        findViewById(R.id.direct_grn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GrnActivity.this, DirectGrnEntry.class));
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });
        findViewById(R.id.trnasfer_grn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GrnActivity.this, GrnFromTransferActivity.class));
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set after super.onBackPressed and reverses the slide used when the
        // entry screens open.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    }
}
