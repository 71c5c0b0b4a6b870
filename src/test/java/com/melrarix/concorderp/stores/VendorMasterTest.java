package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.VendorMasterEntry;
import com.melrarix.concorderp.fragments.vendor_master.ThirdStep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

/** The vendor master form of the Stores tab: its steps page through (it saves nothing). */
@RunWith(RobolectricTestRunner.class)
public class VendorMasterTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Stores.login(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void vendorMasterStepsPageThrough() throws Exception {
        VendorMasterEntry entry = Stores.tile("Stores", "Vendor Master", VendorMasterEntry.class);
        ViewPager pager = entry.findViewById(R.id.pager);
        Stores.click(entry.findViewById(R.id.continue_btn));
        Stores.click(entry.findViewById(R.id.continue_btn));
        Stores.click(entry.findViewById(R.id.continue_btn));
        assertEquals(2, pager.getCurrentItem());
        // The last step (tax and bank details) is laid out once it is shown.
        View bank = entry.getSupportFragmentManager().getFragments().get(2).getView();
        assertTrue(entry.getSupportFragmentManager().getFragments().get(2) instanceof ThirdStep);
        assertTrue(hasHint(bank, "GSTIN") && hasHint(bank, "IFSC code"));
        Stores.click(entry.findViewById(R.id.previous));
        assertEquals(1, pager.getCurrentItem());
    }

    private static boolean hasHint(View v, String hint) {
        // A TextInputLayout takes the hint of its field.
        if (v instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) v).getHint()))) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasHint(((ViewGroup) v).getChildAt(i), hint)) {
                return true;
            }
        }
        return false;
    }
}
