/*
 * Shows the QR scanning layout and creates an empty map and list; the FragmentResumeFragment
 * callback it implements does nothing here.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.FragmentResumeFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanQRCodeActivity extends AppCompatActivity implements FragmentResumeFragment {
    private HashMap hashMap;
    private ArrayList arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        hashMap = new HashMap();
        arrayList = new ArrayList();
    }

    /**
     * Empty body, so resume notices from fragments are accepted and ignored.
     */
    @Override
    public void onFragmentResume(boolean from_manual, int t) {
    }
}
