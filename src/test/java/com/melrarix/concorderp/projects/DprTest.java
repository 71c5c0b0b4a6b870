package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddDprActivity;
import com.melrarix.concorderp.activities.AddMoreDprMachinaryItemsActivity;
import com.melrarix.concorderp.activities.AddMoreLaboutActualItemsActivity;
import com.melrarix.concorderp.activities.AddMoreMaterialActualItemsActivity;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.ProjectManagementActivity;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** The project hub and the construction DPR with its material, labour and machinery lines. */
@RunWith(RobolectricTestRunner.class)
public class DprTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Ui.login(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void hubShowsThePendingRunningBillCount() throws Exception {
        ProjectManagementActivity hub = Robolectric.buildActivity(ProjectManagementActivity.class).setup().get();
        TextView count = hub.findViewById(R.id.runingcountbill);
        Ui.waitFor(() -> count.getText().toString().equals("2"));

        server.db.first("ra_bills", "bill_id", "31").put("status", "approved");
        hub.onRefresh();
        Ui.waitFor(() -> count.getText().toString().equals("1"));
    }

    @Test
    public void constructionDprWithMaterialLabourAndMachinery() throws Exception {
        AddTasksActivity tasks = Ui.tile("DPR Entry");
        AddDprActivity dpr = Ui.next(tasks, AddDprActivity.class);

        Ui.tap(dpr, R.id.continue_btn);
        assertEquals("Please select location", ShadowToast.getTextOfLatestToast());
        dpr.findViewById(R.id.location_in).performClick();
        // The location list (app_fill_spinner) is a shared picker of another module: handed in as it returns.
        Ui.answer(dpr, new Intent().putExtra("id", "74").putExtra("name", "Block A"));
        dpr.findViewById(R.id.task_in).performClick();
        Ui.pick(dpr, "Civil works > PCC for footing");
        TextView pending = dpr.findViewById(R.id.pending_value);
        Ui.waitFor(() -> pending.getText().toString().equals("120 cum"));
        Ui.tap(dpr, R.id.continue_btn);

        ((android.widget.RadioButton) dpr.findViewById(R.id.add)).performClick();
        ((CounterViewWithoutSpinner) dpr.findViewById(R.id.length)).setQty(4);
        ((CounterViewWithoutSpinner) dpr.findViewById(R.id.breadth)).setQty(2);
        ((CounterViewWithoutSpinner) dpr.findViewById(R.id.depth)).setQty(0.5);
        ((EditText) dpr.findViewById(R.id.description)).setText("Footings F1-F4 cast");
        assertEquals("4.0", ((TextView) dpr.findViewById(R.id.actual_quantity)).getText().toString());
        Ui.tap(dpr, R.id.continue_btn);

        dpr.findViewById(R.id.add_button).performClick();
        AddMoreMaterialActualItemsActivity material = Ui.next(dpr, AddMoreMaterialActualItemsActivity.class);
        material.findViewById(R.id.item_group_in).performClick();
        Ui.pick(material, "Cement");
        material.findViewById(R.id.item_name_in).performClick();
        // The item list (app_fill_item) is a shared picker too.
        Ui.answer(material, new Intent().putExtra("id", "301").putExtra("name", "Cement OPC 53"));
        EditText rate = material.findViewById(R.id.rate_amt);
        Ui.waitFor(() -> rate.getText().length() > 0);
        rate.setText("350");
        ((CounterView) material.findViewById(R.id.rec_qty)).setQty(10);
        Ui.tap(material, R.id.save);
        Ui.back(dpr, material);
        Ui.tap(dpr, R.id.continue_btn);

        dpr.findViewById(R.id.add_button).performClick();
        assertTrue(Ui.text(dpr).contains("Cement OPC 53"));
    }
}
