package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.CompanyEmployeeSalaryDetails;
import com.melrarix.concorderp.activities.CompanySalaryDetails;
import com.melrarix.concorderp.activities.DocViewer;
import com.melrarix.concorderp.activities.GenerateSalarySlipActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.SalaryDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Monthly salaries by company and site, and approving a site's salaries. */
@RunWith(RobolectricTestRunner.class)
public class SalaryTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
        Hr.login(server, "1", "12345");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits for the list's first row and taps its view of this id. */
    static void tapFirst(RecyclerView list, int id) throws Exception {
        Hr.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Hr.tap(Hr.row(list, 0).findViewById(id));
    }

    @Test
    public void approveTheSalariesOfASite() throws Exception {
        SalaryDetails months = Hr.open(SalaryDetails.class);
        tapFirst(months.findViewById(R.id.recyclerView), R.id.cardView);
        CompanySalaryDetails sites = Hr.open(CompanySalaryDetails.class, Hr.started(months, CompanySalaryDetails.class));
        RecyclerView siteRows = sites.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> siteRows.getAdapter() != null && siteRows.getAdapter().getItemCount() == 2);
        tapFirst(siteRows, R.id.ripple);
        android.content.Intent site = Hr.started(sites, CompanyEmployeeSalaryDetails.class);
        assertEquals("11", site.getStringExtra("employee_department_id"));
        CompanyEmployeeSalaryDetails staff = Hr.open(CompanyEmployeeSalaryDetails.class, site);
        RecyclerView rows = staff.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertTrue(Hr.text(rows).contains("Ms. Asha Rao"));
        // Asha Rao's row, found by a search, is swiped out: her salary is left out of the decision.
        ((androidx.appcompat.widget.SearchView) staff.findViewById(R.id.searchbox)).setQuery("asha", false);
        Hr.swipe(rows, 0);

        // The cancel icon drops the decision: nothing is sent, and the next tap asks again.
        Hr.tap(staff.findViewById(R.id.acceptButton));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Hr.tap(staff.findViewById(R.id.acceptButton));
        Dialog remark = ShadowDialog.getLatestDialog();
        assertTrue(remark.isShowing() && remark.findViewById(R.id.ablum_name) != null);
        remark.findViewById(R.id.create).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.remark_cant_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.ablum_name)).setText("Checked");
        remark.findViewById(R.id.create).performClick();
        Hr.started(staff, NewDashboardActivity.class);
        // Meena Shah's salary is approved; Asha Rao's and the other site's still wait.
        assertEquals("approved", server.db.first("salaries", "sal_id", "4").getString("status"));
        assertEquals("Checked", server.db.first("salaries", "sal_id", "4").getString("remark"));
        assertEquals(2, server.db.find("salaries", "status", "pending").size());
        Screens.leave(staff);
        Screens.leave(sites);
    }

    /** An employee's own slip: today alone has no salary; the last two months of 2025 give the slip document. */
    @Test
    public void generateOwnSalarySlip() throws Exception {
        Hr.login(server, "3", "54321");
        GenerateSalarySlipActivity slip = Hr.open(GenerateSalarySlipActivity.class);
        Hr.waitFor(() -> "No salary found for this period".equals(ShadowToast.getTextOfLatestToast()));
        slip.findViewById(R.id.linear_date).performClick();
        Dialog calendar = Hr.calendar(slip);
        Hr.pickDay(calendar, 2025, 11, 1);
        Hr.pickDay(calendar, 2025, 12, 31);
        calendar.findViewById(R.id.done).performClick();
        slip.findViewById(R.id.generate_slip).performClick();
        android.content.Intent doc = Hr.started(slip, DocViewer.class);
        DocViewer viewer = Hr.open(DocViewer.class, doc);
        String url = doc.getStringExtra("file_url");
        assertTrue(url, url.startsWith(server.url() + "/upload_vchrdoc/"));
        assertTrue(viewer.findViewById(R.id.webview).getVisibility() == android.view.View.VISIBLE);
        Screens.leave(slip);
    }

    /** A slip asked for while the server can't be reached says so. */
    @Test
    public void salarySlipWithTheServerOutOfReach() throws Exception {
        Hr.login(server, "3", "54321");
        GenerateSalarySlipActivity slip = Hr.open(GenerateSalarySlipActivity.class);
        Hr.waitFor(() -> "No salary found for this period".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        slip.findViewById(R.id.generate_slip).performClick();
        Hr.waitFor(() -> Hr.text(slip).contains("Network Error"));
    }
}
