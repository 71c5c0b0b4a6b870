package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.DieselIssueActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Diesel issued to a vehicle from the "Issue Diesel" quick action, the first time after login, retried after a refused quantity. */
@RunWith(RobolectricTestRunner.class)
public class DieselIssueTest {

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
    public void issueDieselToAVehicle() throws Exception {
        DieselIssueActivity issue = (DieselIssueActivity) Stores.quickAction("Issue Diesel", DieselIssueActivity.class);
        Stores.waitFor(() -> "391".equals(Stores.pref("diesel_item_id")));
        issue.findViewById(R.id.issue_location_in).performClick();
        Stores.pick(issue, "Main Store");
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.waitFor(() -> Stores.shown(issue).contains("500 Ltr"));
        ((RadioGroup) issue.findViewById(R.id.rdg_req_priority)).check(R.id.vehicle);
        issue.findViewById(R.id.vehicle_party_in).performClick();
        Stores.pick(issue, "Tipper - MH12GH2002");
        ((EditText) issue.findViewById(R.id.issue_quantity_in)).setText("600");
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.waitFor(() -> "Only 500 Ltr of High Speed Diesel in stock".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) issue.findViewById(R.id.issue_quantity_in)).setText("37");
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.started(issue, NewDashboardActivity.class);
        assertEquals("Data successfully added.", ShadowToast.getTextOfLatestToast());
        assertEquals("463", server.db.first("stock", "item_id", "391", "site_id", "11").getString("qty"));
        JSONObject line = server.db.first("material_issues", "mr_sno", "4", "site_id", "11").getJSONArray("items").getJSONObject(0);
        assertEquals("VEH", line.getString("issto"));
    }
}
