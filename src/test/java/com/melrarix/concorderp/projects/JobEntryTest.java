package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreItemJobCardEntry;
import com.melrarix.concorderp.activities.AddMoreItemJobSheetEntry;
import com.melrarix.concorderp.activities.JobCardEntryActivity;
import com.melrarix.concorderp.activities.JobCardSavedSlip;
import com.melrarix.concorderp.activities.JobSheetEntryActivity;
import com.melrarix.concorderp.activities.JobsheetSavedSlip;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.EdittextWithRadioButtons;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Job card and job sheet entry: four steps, an item line, the saved slip. */
@RunWith(RobolectricTestRunner.class)
public class JobEntryTest {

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

    /** Step one of both screens: category, machine and what the job is for (a local list). */
    private static void machine(android.app.Activity entry, String jobFor) throws Exception {
        entry.findViewById(R.id.machine_category).performClick();
        Ui.pick(entry, "Excavator");
        entry.findViewById(R.id.machine).performClick();
        Ui.pick(entry, "EX-200 - MH12EF1001");
        entry.findViewById(R.id.jobsheet_for).performClick();
        Ui.pick(entry, jobFor);
        Ui.tap(entry, R.id.continue_btn);
    }

    /** The add-a-line screen of step three: 10 bags of cement at its rate, and a service; saved once the extras are set. */
    private static <T extends android.app.Activity> T cementLine(android.app.Activity entry, Class<T> screen) throws Exception {
        entry.findViewById(R.id.add_button).performClick();
        T line = Ui.next(entry, screen);
        line.findViewById(R.id.item_group_in).performClick();
        Ui.pick(line, "Cement");
        line.findViewById(R.id.item_name_in).performClick();
        Ui.pick(line, "OPC Cement 53 Grade");
        EditText rate = line.findViewById(R.id.rate_amt);
        Ui.waitFor(() -> rate.getText().toString().equals("380"));
        ((CounterView) line.findViewById(R.id.rec_qty)).setQty(10);
        line.findViewById(R.id.service_name).performClick();
        Ui.pick(line, "Engine overhaul");
        return line;
    }

    private static void save(android.app.Activity entry, android.app.Activity line) throws Exception {
        Ui.tap(line, R.id.save);
        Ui.back(entry, line);
    }

    /** A job card through its machine, driver and reading steps, at the step of its lines. */
    private static JobCardEntryActivity cardAtItsLines() throws Exception {
        JobCardEntryActivity card = Ui.task("Job Card Entry", JobCardEntryActivity.class);
        machine(card, "Breakdown");
        card.findViewById(R.id.driver_operator).performClick();
        Ui.pick(card, "Suresh Patil");
        ((EditText) card.findViewById(R.id.tacho_reading)).setText("1520");
        Ui.tap(card, R.id.continue_btn);
        return card;
    }

    /** A job card filled up to its remark: machine, driver and reading, one line; the last step's Continue. */
    private static JobCardEntryActivity filledCard() throws Exception {
        JobCardEntryActivity card = cardAtItsLines();

        Ui.tap(card, R.id.continue_btn);
        assertEquals("Please select  atleast one  Service name  or  partname!", ShadowToast.getTextOfLatestToast());
        AddMoreItemJobCardEntry line = cementLine(card, AddMoreItemJobCardEntry.class);
        // A lone decimal point, as typed before the digits of the rate, leaves the total as it was.
        EditText rate = line.findViewById(R.id.rate_amt);
        rate.setText(".");
        ((EdittextWithRadioButtons) line.findViewById(R.id.disc)).setValue("10");
        rate.setText("380");
        line.findViewById(R.id.tax_gst_in).performClick();
        Ui.pick(line, "GST-12");
        assertEquals("3830.4", ((TextView) line.findViewById(R.id.totalSaveButton)).getText().toString());
        save(card, line);
        assertTrue(Ui.text(card).contains("OPC Cement 53 Grade"));
        Ui.tap(card, R.id.continue_btn);

        Ui.tap(card, R.id.continue_btn);
        return card;
    }

    @Test
    public void jobCardIsSavedAndListed() throws Exception {
        JobCardEntryActivity card = filledCard();
        Ui.remark("Hose replaced");
        JobCardSavedSlip slip = Ui.next(card, JobCardSavedSlip.class);
        assertEquals("JC-16", ((TextView) slip.findViewById(R.id.req_no)).getText().toString());

        JSONObject saved = server.db.first("job_cards", "serviceno", "16");
        assertEquals("3830.40", saved.getString("totalamount"));
        assertEquals("BD", saved.getString("servicetype"));
        JSONObject info = saved.getJSONObject("arr_serviceinfo");
        assertEquals("231", info.getString("txtoperator"));
        assertEquals("1520", info.getString("odometer"));
        assertEquals("Hose replaced", info.getString("txtremarks"));
        JSONObject line = saved.getJSONArray("data_arr").getJSONObject(0);
        assertEquals("22", line.getString("cmbserviceitem"));
        assertEquals("380", line.getString("disc_amt"));
        assertEquals("3830.4", line.getString("txtsubtotal"));
    }

    /** A tax whose name carries no rate, picked after GST-12, leaves the line without tax. */
    @Test
    public void aTaxWithoutARateReplacesTheEarlierOne() throws Exception {
        server.db.all("taxes").add(0, new JSONObject().put("tax_id", "70").put("tax_name", "Exempt"));
        JobCardEntryActivity card = cardAtItsLines();
        AddMoreItemJobCardEntry line = cementLine(card, AddMoreItemJobCardEntry.class);
        TextView total = line.findViewById(R.id.totalSaveButton);
        line.findViewById(R.id.tax_gst_in).performClick();
        Ui.pick(line, "GST-12");
        assertEquals("4256.0", total.getText().toString());
        line.findViewById(R.id.tax_gst_in).performClick();
        Ui.pick(line, "Exempt");
        assertEquals("3800.0", total.getText().toString());
        save(card, line);
        assertEquals(3800.0, card.getService_item_details().get(0).getDouble("txtsubtotal"), 0);
        assertEquals(0.0, card.getService_item_details().get(0).getDouble("tax_amount"), 0);
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        JobCardEntryActivity card = filledCard();
        server.db.all("machines").clear();
        Ui.remark("Hose replaced");
        Ui.waitFor(() -> "Please Select Machine".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!card.isFinishing());
        assertEquals(2, server.db.all("job_cards").size());
    }

    @Test
    public void jobCardNeedsAMachine() throws Exception {
        JobCardEntryActivity card = Ui.task("Job Card Entry", JobCardEntryActivity.class);
        Ui.tap(card, R.id.continue_btn);
        assertEquals("Please Select Machine", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) card.findViewById(R.id.pager)).getCurrentItem());

        // a new category drops the machine picked before
        card.findViewById(R.id.machine_category).performClick();
        Ui.pick(card, "Excavator");
        card.findViewById(R.id.machine).performClick();
        Ui.pick(card, "EX-200 - MH12EF1001");
        card.findViewById(R.id.machine_category).performClick();
        Ui.pick(card, "Tipper");
        ShadowToast.reset();
        Ui.tap(card, R.id.continue_btn);
        assertEquals("Please Select Machine", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) card.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void jobSheetIsSaved() throws Exception {
        JobSheetEntryActivity sheet = Ui.task("Job Sheet Entry", JobSheetEntryActivity.class);
        Ui.tap(sheet, R.id.continue_btn);
        assertEquals("Please Select Machine", ShadowToast.getTextOfLatestToast());
        machine(sheet, "Service Schedule");
        sheet.findViewById(R.id.driver_operator).performClick();
        Ui.pick(sheet, "Suresh Patil");
        Ui.tap(sheet, R.id.continue_btn);

        AddMoreItemJobSheetEntry line = cementLine(sheet, AddMoreItemJobSheetEntry.class);
        line.findViewById(R.id.mechanic).performClick();
        Ui.pick(line, "Manoj Shinde");
        save(sheet, line);
        Ui.tap(sheet, R.id.continue_btn);
        Ui.tap(sheet, R.id.continue_btn);
        Ui.remark("Monthly service");
        JobsheetSavedSlip slip = Ui.next(sheet, JobsheetSavedSlip.class);
        assertEquals("JS-9", ((TextView) slip.findViewById(R.id.req_no)).getText().toString());
        JSONObject saved = server.db.first("job_sheets", "js_sno", "9");
        assertEquals("3800.00", saved.getString("amount"));
        assertEquals("2", saved.getString("js_for"));
        assertEquals("231", saved.getJSONObject("arr_serviceinfo").getString("driver_id"));
        assertEquals("233", saved.getJSONArray("service_item_details").getJSONObject(0).getString("txtmechanicid"));
    }
}
