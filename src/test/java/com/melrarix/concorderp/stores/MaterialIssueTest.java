package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreMaterialIssue;
import com.melrarix.concorderp.activities.MaterialIssueActivity;
import com.melrarix.concorderp.activities.MaterialIssueDetail;
import com.melrarix.concorderp.activities.MaterialIssueListActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.start.CrashReportTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Material issue from the "Material issue" quick action, and the list of issues with one issue's items. */
@RunWith(RobolectricTestRunner.class)
public class MaterialIssueTest {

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

    /** Picks each issue-from in turn, then the store and receiver on the details page, and goes on to the items page. */
    private MaterialIssueActivity details(String... issueFrom) throws Exception {
        MaterialIssueActivity issue = (MaterialIssueActivity) Stores.quickAction("Material issue", MaterialIssueActivity.class);
        for (String from : issueFrom) {
            issue.findViewById(R.id.issue_from_in).performClick();
            Stores.pick(issue, from);
        }
        issue.findViewById(R.id.issue_location_in).performClick();
        Stores.pick(issue, "Main Store");
        issue.findViewById(R.id.received_by_in).performClick();
        Stores.pick(issue, "Ravi Kumar");
        Stores.click(issue.findViewById(R.id.continue_btn));
        return issue;
    }

    /** The intent that opened AddMoreMaterialIssue last. */
    private static Intent open;

    /** Opens AddMoreMaterialIssue from the items page and picks the item's group and name, unsaved. */
    private static AddMoreMaterialIssue fillItem(MaterialIssueActivity issue, String group, String item) throws Exception {
        Stores.click(issue.findViewById(R.id.add_button));
        open = Stores.started(issue, AddMoreMaterialIssue.class);
        AddMoreMaterialIssue form = Robolectric.buildActivity(AddMoreMaterialIssue.class, open).setup().get();
        form.findViewById(R.id.item_group_in).performClick();
        Stores.pick(form, group);
        form.findViewById(R.id.item_name_in).performClick();
        Stores.pick(form, item);
        Stores.waitFor(() -> Stores.shown(form).contains("Bag"));
        return form;
    }

    /** Saves a filled line and hands it back to the items page. */
    private static void saveItem(MaterialIssueActivity issue, AddMoreMaterialIssue form) {
        Stores.click(form.findViewById(R.id.save));
        shadowOf(issue).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    /** Adds one line through AddMoreMaterialIssue and hands it back to the items page. */
    private static void addItem(MaterialIssueActivity issue, String group, String item, String qty) throws Exception {
        AddMoreMaterialIssue form = fillItem(issue, group, item);
        ((EditText) form.findViewById(R.id.issue_quantity_in)).setText(qty);
        saveItem(issue, form);
    }

    @Test
    public void issueMaterialForConsumption() throws Exception {
        // "Self" picked back after a party makes the issue the site's own again
        MaterialIssueActivity issue = details("Sai Civil Contractors", "Self");
        addItem(issue, "Cement", "OPC Cement 53 Grade", "15");
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.started(issue, NewDashboardActivity.class);
        assertEquals("Data successfully added.", ShadowToast.getTextOfLatestToast());
        JSONObject saved = server.db.first("material_issues", "mr_sno", "4", "site_id", "11");
        assertEquals("0", saved.getString("supplierid"));
        assertTrue(saved.isNull("account_name"));
        assertEquals("Main Store", saved.getString("location_name"));
        assertEquals("Ravi Kumar", saved.getString("employee_name"));
        assertEquals("105", server.db.first("stock", "item_id", "301", "site_id", "11").getString("qty"));
    }

    /** A line issued to "other" and opened again from the items page keeps its target and remark. */
    @Test
    public void editedLineKeepsItsTargetAndRemark() throws Exception {
        MaterialIssueActivity issue = details();
        AddMoreMaterialIssue form = fillItem(issue, "Cement", "OPC Cement 53 Grade");
        form.findViewById(R.id.other).performClick();
        ((EditText) form.findViewById(R.id.issue_to_text_in)).setText("Site canteen");
        ((EditText) form.findViewById(R.id.issue_quantity_in)).setText("5");
        ((EditText) form.findViewById(R.id.remark)).setText("For repairs");
        saveItem(issue, form);

        Stores.tap(issue.findViewById(R.id.recyclerView), "OPC Cement 53 Grade");
        Intent edit = Stores.started(issue, AddMoreMaterialIssue.class);
        AddMoreMaterialIssue again = Robolectric.buildActivity(AddMoreMaterialIssue.class, edit).setup().get();
        Stores.waitFor(() -> Stores.shown(again).contains("Bag"));
        Stores.click(again.findViewById(R.id.save));
        shadowOf(issue).receiveResult(edit, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.started(issue, NewDashboardActivity.class);
        JSONObject line = server.db.first("material_issues", "mr_sno", "4", "site_id", "11").getJSONArray("items").getJSONObject(0);
        assertEquals("OTHER", line.getString("issto"));
        assertEquals("For repairs", line.getString("remark"));
    }

    @Test
    public void transferWantsATargetStoreAndWaitsThereForAGrn() throws Exception {
        MaterialIssueActivity issue = (MaterialIssueActivity) Stores.quickAction("Material issue", MaterialIssueActivity.class);
        issue.findViewById(R.id.issue_location_in).performClick();
        Stores.pick(issue, "Main Store");
        issue.findViewById(R.id.received_by_in).performClick();
        Stores.pick(issue, "Ravi Kumar");
        issue.findViewById(R.id.transfer).performClick();
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.snackbar(issue, "Please select Transfer Location");
        issue.findViewById(R.id.transfer_to_location).performClick();
        Stores.pick(issue, "Site A Yard");
        Stores.click(issue.findViewById(R.id.continue_btn));
        addItem(issue, "Cement", "OPC Cement 53 Grade", "15");
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.started(issue, NewDashboardActivity.class);
        java.util.List<JSONObject> transfers = server.db.find("material_issues", "v_type", "TRN");
        JSONObject saved = transfers.get(transfers.size() - 1);
        assertEquals("Site A Yard", saved.getString("location_name2"));
        assertEquals("pending", saved.getString("grn_status"));
    }

    @Test
    public void noStoreNoItemsAndTooMuchAreRefused() throws Exception {
        MaterialIssueActivity issue = (MaterialIssueActivity) Stores.quickAction("Material issue", MaterialIssueActivity.class);
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.snackbar(issue, "Please select Location");

        issue = details();
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.snackbar(issue, "Please add atleast one item");
        addItem(issue, "Cement", "OPC Cement 53 Grade", "500");
        Stores.click(issue.findViewById(R.id.continue_btn));
        Stores.waitFor(() -> "Only 120 Bag of OPC Cement 53 Grade in stock".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("120", server.db.first("stock", "item_id", "301", "site_id", "11").getString("qty"));
    }

    @Test
    public void browseIssuesAndViewOne() throws Exception {
        MaterialIssueListActivity list = Robolectric.buildActivity(MaterialIssueListActivity.class).setup().get();
        Stores.tap(list.findViewById(R.id.recyclerView), "MI/11-3");
        MaterialIssueDetail detail = Stores.next(list, MaterialIssueDetail.class);
        Stores.waitFor(() -> Stores.shown(detail).contains("OPC Cement 53 Grade"));
        assertTrue(Stores.shown(detail), Stores.shown(detail).contains("Ravi Kumar") && Stores.shown(detail).contains("3800"));
    }

    /** With no network the list cannot load; a search typed then leaves the screen as it is. */
    @Test
    @Config(shadows = CrashReportTest.ProcessStays.class)
    public void searchWhileTheListCouldNotLoad() throws Exception {
        server.stop();
        MaterialIssueListActivity list = Robolectric.buildActivity(MaterialIssueListActivity.class).setup().get();
        Stores.snackbar(list, "Network Error");
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("MI/11", false);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** With no network the list cannot load; a tap on the filter then opens nothing. */
    @Test
    public void filterWhileTheListCouldNotLoad() throws Exception {
        server.stop();
        MaterialIssueListActivity list = Robolectric.buildActivity(MaterialIssueListActivity.class).setup().get();
        Stores.snackbar(list, "Network Error");
        list.findViewById(R.id.filter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
