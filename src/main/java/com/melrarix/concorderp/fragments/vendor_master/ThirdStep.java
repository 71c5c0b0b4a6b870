package com.melrarix.concorderp.fragments.vendor_master;

import android.os.Bundle;
import android.view.View;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

/**
 * Third step of vendor master entry: the vendor's tax registration and bank details.
 * VendorMasterEntry only pages through its steps and saves nothing, so nothing reads the fields
 * back.
 */
public class ThirdStep extends BaseCommonFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.vendor_master_third_step;
    }

    @Override
    protected void onContentReady(View v, Bundle savedInstanceState) {
    }
}
