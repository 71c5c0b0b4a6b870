package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ReturnChallanActivity;
import com.melrarix.concorderp.activities.SaleChallanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Sale challan ("Sales Challan" quick action) and return challan (Stores tab): scanned codes become tags. */
@RunWith(RobolectricTestRunner.class)
public class ChallanTest {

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

    /** Taps the scan field and answers the scanner with the code (null: the scan was cancelled). */
    private static void scan(Activity challan, String code) {
        challan.findViewById(R.id.scan_code).performClick();
        Intent scanner = shadowOf(challan).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(challan).receiveResult(scanner, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void scannedCodesBecomeTags() throws Exception {
        SaleChallanActivity sale = (SaleChallanActivity) Stores.quickAction("Sales Challan", SaleChallanActivity.class);
        scan(sale, "CH-1001");
        scan(sale, "CH-1002");
        String shown = Stores.shown(sale);
        assertTrue(shown, shown.contains("CH-1001") && shown.contains("CH-1002"));

        ReturnChallanActivity ret = Robolectric.buildActivity(ReturnChallanActivity.class).setup().get();
        scan(ret, "RT-7");
        assertTrue(Stores.shown(ret).contains("RT-7"));
    }

    @Test
    public void aCancelledScanAddsNothing() throws Exception {
        SaleChallanActivity sale = (SaleChallanActivity) Stores.quickAction("Sales Challan", SaleChallanActivity.class);
        scan(sale, null);
        assertEquals(sale.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());
    }
}
