package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertTrue;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.GRNDetail;
import com.melrarix.concorderp.activities.GRNListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

/** The GRN list of the Stores tab tile (opened by name, without extras) and one GRN's items. */
@RunWith(RobolectricTestRunner.class)
public class GrnListTest {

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
    public void browseGrnsAndOpenOne() throws Exception {
        GRNListActivity list = Robolectric.buildActivity(GRNListActivity.class).setup().get();
        Stores.tap(list.findViewById(R.id.recyclerView), "GRN/11-7");
        GRNDetail detail = Stores.next(list, GRNDetail.class);
        Stores.waitFor(() -> Stores.shown(detail).contains("OPC Cement 53 Grade (Cement)"));
        String shown = Stores.shown(detail);
        assertTrue(shown, shown.contains("Shree Cement Traders") && shown.contains("Main Store") && shown.contains("40 Bag"));
    }

    @Test
    public void anExpiredSessionAsksForTheCpin() throws Exception {
        server.expireSessions();
        GRNListActivity list = Robolectric.buildActivity(GRNListActivity.class).setup().get();
        Stores.started(list, EnterCpin.class);
    }
}
