package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.ElectricalDPRItemWise;
import com.melrarix.concorderp.activities.ElectricalDprEntryFragmentContainer;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.ProjectSelectForElectricalDpr;
import com.melrarix.concorderp.activities.TransportEntryForDPR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** The electrical DPR of the one client (36379) whose DPR Entry asks which DPR to open. */
@RunWith(RobolectricTestRunner.class)
public class ElectricalDprTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Ui.login(server, "41", "36379", "24680");
    }

    @After
    public void stopServer() {
        server.stop();
        // This client's user sees other tiles: leave no cached tile list of theirs to later tests.
        Ui.forgetTiles();
    }

    /** DPR Entry, "Electrical DPR", and the header of a day's work on a line section. */
    private ProjectSelectForElectricalDpr header() throws Exception {
        AddTasksActivity tasks = Ui.tile("DPR Entry");
        Ui.clickInDialog("Electrical DPR");
        ProjectSelectForElectricalDpr head = Ui.next(tasks, ProjectSelectForElectricalDpr.class);
        head.findViewById(R.id.state_name).performClick();
        Ui.pick(head, "Maharashtra");
        head.findViewById(R.id.project_name).performClick();
        Ui.pick(head, "11 kV feeder Baramati");
        head.findViewById(R.id.section_no).performClick();
        Ui.pick(head, "S-1 Baramati-Jejuri");
        head.findViewById(R.id.zone_no).performClick();
        Ui.pick(head, "Pune rural");
        ((EditText) head.findViewById(R.id.chainagenumber)).setText("12");
        ((EditText) head.findViewById(R.id.fromchainagenumber)).setText("11.5");
        ((EditText) head.findViewById(R.id.tochainagenumber)).setText("12.5");
        return head;
    }

    /** The item picked on the header screen, then its page: estimate, working, work quantity and amount. */
    private ElectricalDPRItemWise item(String name, String estimate, String workQty, String workAmount) throws Exception {
        ProjectSelectForElectricalDpr head = header();
        head.findViewById(R.id.item_name).performClick();
        Ui.pick(head, name);
        head.findViewById(R.id.next_btn).performClick();
        ElectricalDPRItemWise item = Ui.next(head, ElectricalDPRItemWise.class);
        ((EditText) item.findViewById(R.id.estimate_qty)).setText(estimate);
        item.findViewById(R.id.working).performClick();
        ((EditText) item.findViewById(R.id.work_qty)).setText(workQty);
        ((EditText) item.findViewById(R.id.work_amount)).setText(workAmount);
        item.findViewById(R.id.next_btn).performClick();
        return item;
    }

    @Test
    public void itemWithoutRecipeThenTransport() throws Exception {
        ElectricalDPRItemWise item = item("Pole erection", "20", "6", "9000");

        JSONObject saved = transport(item, server);
        assertEquals("501", saved.getString("project_id"));
        assertEquals("511", saved.getString("DPR_item_master_id"));
        assertEquals("S-1 Baramati-Jejuri", saved.getString("section_no"));
        assertEquals("541", saved.getString("energy_zone_id"));
        assertEquals("1200", saved.getString("transportcharge"));
        assertEquals("Tipper - MH12GH2002", saved.getString("vehicle_no"));
        JSONObject work = saved.getJSONArray("jsondata").getJSONObject(0);
        assertEquals("Working", work.getString("status"));
        assertEquals("6", work.getString("work_qty"));
        assertEquals(0, work.getJSONArray("recipe").length());
        assertEquals(1, saved.getJSONArray("jsondata").length());
    }

    /** Transport: the vehicle and its charge, then the save. */
    private static JSONObject transport(android.app.Activity from, ErpServer server) throws Exception {
        TransportEntryForDPR transport = Ui.next(from, TransportEntryForDPR.class);
        transport.findViewById(R.id.companyname).performClick();
        Ui.pick(transport, "Tipper - MH12GH2002");
        ((EditText) transport.findViewById(R.id.vehicleRate)).setText("1200");
        transport.findViewById(R.id.next_btn).performClick();
        Ui.next(transport, NewDashboardActivity.class);
        assertTrue(ShadowToast.showedToast("Data Saved Successfully"));
        return server.db.all("energy_dprs").get(0);
    }

    @Test
    public void itemWithTwoRecipePages() throws Exception {
        ElectricalDPRItemWise item = item("Conductor stringing", "4", "1.5", "63000");

        ElectricalDprEntryFragmentContainer pages = Ui.next(item, ElectricalDprEntryFragmentContainer.class);
        String[][] lines = {{"ACSR Dog conductor", "4.65", "41850"}, {"Disc insulator", "18", "6300"}};
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) Ui.tap(pages, R.id.add_task);
            android.view.View page = pages.getSupportFragmentManager().getFragments().get(i).getView();
            page.findViewById(R.id.selected_item).performClick();
            Ui.pick(pages, lines[i][0]);
            ((EditText) page.findViewById(R.id.estimate_qty)).setText("20");
            page.findViewById(R.id.working).performClick();
            ((EditText) page.findViewById(R.id.work_qty)).setText(lines[i][1]);
            ((EditText) page.findViewById(R.id.work_amount)).setText(lines[i][2]);
        }
        // A team leader count and rate on the first page: their amount goes out with its line.
        android.view.View first = pages.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) first.findViewById(R.id.totalteamleader)).setText("4");
        ((EditText) first.findViewById(R.id.rateteamleader)).setText("350");
        Ui.tap(pages, R.id.submit);

        JSONObject saved = transport(pages, server);
        assertEquals("Electrical DPR", saved.getString("survey_type"));
        assertEquals(1, saved.getJSONArray("jsondata").length());
        JSONObject work = saved.getJSONArray("jsondata").getJSONObject(0);
        assertEquals("1.5", work.getString("work_qty"));
        org.json.JSONArray recipe = work.getJSONArray("recipe");
        assertEquals(2, recipe.length());
        for (int i = 0; i < lines.length; i++) {
            assertEquals(String.valueOf(521 + i), recipe.getJSONObject(i).getString("item_id"));
            assertEquals("Working", recipe.getJSONObject(i).getString("status"));
            assertEquals(lines[i][1], recipe.getJSONObject(i).getString("work_qty"));
            assertEquals(lines[i][2], recipe.getJSONObject(i).getString("work_amount"));
        }
        assertEquals("1400", recipe.getJSONObject(0).getString("labour_total_rate"));
    }

    @Test
    public void nextTappedAgainSendsTheItemOnce() throws Exception {
        ElectricalDPRItemWise item = item("Pole erection", "20", "6", "9000");
        Ui.next(item, TransportEntryForDPR.class);
        item.findViewById(R.id.next_btn).performClick();
        assertEquals(1, transport(item, server).getJSONArray("jsondata").length());
    }

    @Test
    public void theHeaderNeedsAnItem() throws Exception {
        // The header screen checks its state, project and item: without an item Next stays there.
        ProjectSelectForElectricalDpr head = header();
        head.findViewById(R.id.next_btn).performClick();
        assertTrue(Ui.snackbar(head, "Please Select Item"));
        assertNull(shadowOf(head).getNextStartedActivity());
    }
}
