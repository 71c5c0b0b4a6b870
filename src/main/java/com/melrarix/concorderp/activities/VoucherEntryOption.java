/*
 * Menu screen that offers two voucher types. Each choice starts its own entry activity with a
 * slide animation, and leaving this screen plays the opposite slide.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrarix.concorderp.R;

public class VoucherEntryOption extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_entry);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Payment option: opens PaymentVoucherEntry, with the new screen sliding in from the left.
        findViewById(R.id.payment_voucher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VoucherEntryOption.this, PaymentVoucherEntry.class));
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        // Receipt option: opens ReciptVoucherEntry with the same slide.
        findViewById(R.id.recipt_voucher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VoucherEntryOption.this, ReciptVoucherEntry.class));
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing transition uses this reversed slide
        // instead of the default one.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
