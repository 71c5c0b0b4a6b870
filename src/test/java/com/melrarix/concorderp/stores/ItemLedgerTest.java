package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;

import com.melrarix.concorderp.activities.DynamicFilterPage;
import com.melrarix.concorderp.activities.GrnItemSearch;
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

    /**
     * The "Account Ledger" tile opens GrnItemSearch: each account with what was ordered from it,
     * received and rejected, and what is pending or in excess.
     */
    @Test
    public void accountLedgerTileListsReceiptsByAccount() throws Exception {
        GrnItemSearch ledger = Stores.tile("Stores", "Account Ledger", GrnItemSearch.class);
        RecyclerView list = ledger.findViewById(R.id.recyclerView);
        Stores.waitFor(() -> Stores.row(list, "Patil Earthmovers") != null);
        // PO/161: 205 ordered, 1 received before; nothing on a GRN yet.
        assertEquals("Patil Earthmovers\n204.0\n0\n0\n204.0\n", Stores.text(Stores.row(list, "Patil Earthmovers")));
        // GRN/11-7 took 40 bags from a supplier with no order: all in excess.
        assertEquals("Shree Cement Suppliers\n0.0\n40.0\n40\n0\n0\n", Stores.text(Stores.row(list, "Shree Cement Suppliers")));
    }
}
