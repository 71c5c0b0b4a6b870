package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddDprActivity;
import com.melrarix.concorderp.activities.AddMoreDprMachinaryItemsActivity;
import com.melrarix.concorderp.activities.AddMoreLaboutActualItemsActivity;
import com.melrarix.concorderp.activities.AddMoreMaterialActualItemsActivity;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.CommonGroupedListActivity;
import com.melrarix.concorderp.activities.ProjectManagementActivity;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.CounterViewWithoutSpinner;
import com.melrarix.concorderp.fragments.add_dpr.LabourActual;
import com.melrarix.concorderp.fragments.add_dpr.Machinary;
import com.melrarix.concorderp.fragments.add_dpr.MaterialActual;

import androidx.fragment.app.Fragment;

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
        ProjectManagementActivity hub = Ui.dashboardTile("Project Management", ProjectManagementActivity.class);
        TextView count = hub.findViewById(R.id.runingcountbill);
        Ui.waitFor(() -> count.getText().toString().equals("2"));

        server.db.first("ra_bills", "bill_id", "31").put("status", "approved");
        hub.onRefresh();
        Ui.waitFor(() -> count.getText().toString().equals("1"));
        Screens.leave(hub);
    }

    /** The figures of the task picked before go when the next task's figures cannot be fetched. */
    @Test
    public void unreachableServerClearsTheEarlierTasksFigures() throws Exception {
        AddDprActivity dpr = Ui.next(Ui.tile("DPR Entry"), AddDprActivity.class);
        TextView pending = pccAtSiteA(dpr);

        dpr.findViewById(R.id.task_in).performClick();
        Intent open = Ui.started(dpr);
        Activity picker = Robolectric.buildActivity(CommonGroupedListActivity.class, open).setup().get();
        for (String row : new String[]{"Civil works", "Brick masonry"}) {
            Ui.waitFor(() -> Ui.find(picker.getWindow().getDecorView(), row) != null);
            Ui.click(picker, row);
        }
        Ui.waitFor(picker::isFinishing);
        server.stop();
        shadowOf(dpr).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("NoConnectionError"));
        assertEquals("", pending.getText().toString());
        assertEquals("", ((TextView) dpr.findViewById(R.id.total_value)).getText().toString());
    }

    /** Picks Site A Yard and its PCC task; returns the pending figure once it shows 120 cum. */
    private static TextView pccAtSiteA(AddDprActivity dpr) throws Exception {
        dpr.findViewById(R.id.location_in).performClick();
        Ui.pick(dpr, "Site A Yard");
        dpr.findViewById(R.id.task_in).performClick();
        Ui.pick(dpr, "Civil works > PCC for footing");
        TextView pending = dpr.findViewById(R.id.pending_value);
        Ui.waitFor(() -> pending.getText().toString().equals("120 cum"));
        return pending;
    }

    /** Taps the add button of the DPR step showing now. */
    private static void add(AddDprActivity dpr, Class<?> step) {
        for (Fragment f : dpr.getSupportFragmentManager().getFragments()) {
            if (step.isInstance(f)) f.getView().findViewById(R.id.add_button).performClick();
        }
    }

    /** The line screen's "bill to sub-contract": Yes, and the work order from the app's bill list. */
    private static void billTo(Activity line) throws Exception {
        line.findViewById(R.id.yes).performClick();
        line.findViewById(R.id.bill_to_sub_contract).performClick();
        Ui.pick(line, "WO-81 Sai Infra (masonry)");
    }

    @Test
    public void constructionDprWithMaterialLabourAndMachinery() throws Exception {
        AddTasksActivity tasks = Ui.tile("DPR Entry");
        AddDprActivity dpr = Ui.next(tasks, AddDprActivity.class);

        Ui.tap(dpr, R.id.continue_btn);
        assertEquals("Please select location", ShadowToast.getTextOfLatestToast());
        TextView pending = pccAtSiteA(dpr);
        Ui.tap(dpr, R.id.continue_btn);

        CounterViewWithoutSpinner nos = dpr.findViewById(R.id.nos);
        nos.setQty(0);
        Ui.tap(dpr, R.id.continue_btn);
        assertTrue(Ui.snackbar(dpr, "Please enter number"));
        nos.setQty(1);
        Ui.tap(dpr, R.id.continue_btn);
        assertEquals("No dimension Entered", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) dpr.findViewById(R.id.add)).performClick();
        ((CounterViewWithoutSpinner) dpr.findViewById(R.id.length)).setQty(4);
        ((CounterViewWithoutSpinner) dpr.findViewById(R.id.breadth)).setQty(2);
        ((CounterViewWithoutSpinner) dpr.findViewById(R.id.depth)).setQty(0.5);
        ((EditText) dpr.findViewById(R.id.description)).setText("Footings F1-F4 cast");
        assertEquals("4.0", ((TextView) dpr.findViewById(R.id.actual_quantity)).getText().toString());
        Ui.tap(dpr, R.id.continue_btn);

        add(dpr, MaterialActual.class);
        AddMoreMaterialActualItemsActivity material = Ui.next(dpr, AddMoreMaterialActualItemsActivity.class);
        material.findViewById(R.id.item_group_in).performClick();
        Ui.pick(material, "Cement");
        material.findViewById(R.id.item_name_in).performClick();
        Ui.pick(material, "OPC Cement 53 Grade");
        EditText rate = material.findViewById(R.id.rate_amt);
        Ui.waitFor(() -> rate.getText().length() > 0);
        rate.setText("350");
        ((CounterView) material.findViewById(R.id.rec_qty)).setQty(10);
        Ui.tap(material, R.id.save);
        Ui.back(dpr, material);
        assertTrue(Ui.text(dpr).contains("OPC Cement 53 Grade"));
        Ui.tap(dpr, R.id.continue_btn);

        add(dpr, LabourActual.class);
        AddMoreLaboutActualItemsActivity labour = Ui.next(dpr, AddMoreLaboutActualItemsActivity.class);
        labour.findViewById(R.id.labour_category_in).performClick();
        Ui.pick(labour, "Mason");
        billTo(labour);
        ((CounterViewWithoutSpinner) labour.findViewById(R.id.number_of_labours)).setQty(6);
        ((CounterViewWithoutSpinner) labour.findViewById(R.id.number_of_shifts)).setQty(1);
        ((EditText) labour.findViewById(R.id.rate_amt)).setText("700");
        Ui.tap(labour, R.id.save);
        Ui.remark("Shuttering gang");
        Ui.back(dpr, labour);
        Ui.tap(dpr, R.id.continue_btn);

        add(dpr, Machinary.class);
        AddMoreDprMachinaryItemsActivity machine = Ui.next(dpr, AddMoreDprMachinaryItemsActivity.class);
        machine.findViewById(R.id.machine_in).performClick();
        Ui.pick(machine, "EX-200 - MH12EF1001");
        billTo(machine);
        ((CounterViewWithoutSpinner) machine.findViewById(R.id.day_hours_trip)).setQty(8);
        ((EditText) machine.findViewById(R.id.rate_amt)).setText("1500");
        Ui.tap(machine, R.id.save);
        Ui.back(dpr, machine);
        Ui.tap(dpr, R.id.continue_btn);
        Ui.waitFor(dpr::isFinishing);
        assertEquals("DPR Saved successfully", ShadowToast.getTextOfLatestToast());

        JSONObject saved = server.db.all("dprs").get(0);
        assertEquals("72", saved.getString("cost_id"));
        assertEquals("42", saved.getString("location_id"));
        assertEquals("4.0", saved.getString("total"));
        assertEquals("301", saved.getJSONArray("material_actual").getJSONObject(0).getString("item_id"));
        JSONObject gang = saved.getJSONArray("labour_actual").getJSONObject(0);
        assertEquals("81", gang.getString("labour_wo_id"));
        assertEquals("91", gang.getString("labour_category_id"));
        JSONObject excavator = saved.getJSONArray("Machinary").getJSONObject(0);
        assertEquals("81", excavator.getString("machine_wo_id"));
        assertEquals("85", excavator.getString("mcn_machine_id"));
    }
}
