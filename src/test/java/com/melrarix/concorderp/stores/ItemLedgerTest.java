package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertTrue;

import com.melrarix.concorderp.activities.DynamicFilterPage;
import com.melrarix.concorderp.activities.ItemLedgerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

/** The item ledger of the Stores tab: receipts and issues per item with running balance and totals. */
@RunWith(RobolectricTestRunner.class)
public class ItemLedgerTest {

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
    public void ledgerShowsReceiptsIssuesAndBalance() throws Exception {
        ItemLedgerActivity ledger = Robolectric.buildActivity(ItemLedgerActivity.class).setup().get();
        Stores.waitFor(() -> Stores.shown(ledger).contains("OPC Cement 53 Grade"));
        String shown = Stores.shown(ledger);
        assertTrue(shown, shown.contains("GRN/11-7") && shown.contains("MI/11-3") && shown.contains("120"));
        // The server sent its filter controls: the screen opens the filter page with them.
        Stores.started(ledger, DynamicFilterPage.class);
    }
}
