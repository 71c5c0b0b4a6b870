package com.melrarix.concorderp.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.DocumentEntryActivity;

/**
 * The "Documents Entry" task. Opens the ZXing scanner at once (and again on a tap of the scan
 * image) and hands the scanned text, as a Barcode's displayValue, to DocumentEntryActivity's
 * barcodeDetected, which reads the QR's JSON and goes on to the photo upload or the multiple
 * documents screen. Every other result goes to DocumentEntryActivity.
 */
public class BarcodeCaptureActivity extends DocumentEntryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentIntegrator(BarcodeCaptureActivity.this).initiateScan();
            }
        });
        // A recreated screen keeps its scan; only a fresh start opens the scanner.
        if (savedInstanceState == null)
            new IntentIntegrator(this).initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null for results that did not come from the scanner.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            } else {
                Barcode barcode = new Barcode();
                barcode.rawValue = result.getContents();
                barcode.displayValue = result.getContents();
                barcodeDetected(barcode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
