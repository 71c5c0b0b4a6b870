package com.melrarix.concorderp.fragments.vendor_master;

import android.os.Bundle;
import android.view.View;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

/**
 * Second step of vendor master entry: the vendor's address and contact details. VendorMasterEntry
 * only pages through its steps and saves nothing, so nothing reads the fields back.
 */
public class SecondStep extends BaseCommonFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.vendor_master_second_step;
    }

    @Override
    protected void onContentReady(View v, Bundle savedInstanceState) {
    }
}
