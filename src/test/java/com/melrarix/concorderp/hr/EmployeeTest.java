package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.DocViewer;
import com.melrarix.concorderp.activities.EmployeeSearchActivity;
import com.melrarix.concorderp.activities.HumanResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import erpserver.ErpServer;

/** The HR hub's tiles by the department's rights, and an employee's profile document. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A superadmin sees every tile with its pending counts. (For other users the tiles follow
     * app_chk_page_rights, which the finance module's handler also answers, with its own keys.)
     */
    @Test
    public void hubShowsThePendingCounts() throws Exception {
        Hr.login(server, "1", "12345");
        HumanResource hub = Hr.open(HumanResource.class);
        TextView leave = hub.findViewById(R.id.countpo), salaries = hub.findViewById(R.id.salarycountapproval);
        // One leave application waits; one company month of salaries waits.
        Hr.waitFor(() -> "1".equals(leave.getText().toString()) && "1".equals(salaries.getText().toString()));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.attendance_linear).getVisibility());
        Hr.tap(hub.findViewById(R.id.salary_linear));
        Hr.started(hub, com.melrarix.concorderp.activities.SalaryDetails.class);
        Screens.leave(hub);
    }

    /** A user whose department may approve salaries (not leave) sees the salary tile with its pending count. */
    @Test
    public void salaryApproverSeesThePendingSalaryCount() throws Exception {
        Hr.login(server, "3", "54321");
        HumanResource hub = Hr.open(HumanResource.class);
        TextView salaries = hub.findViewById(R.id.salarycountapproval);
        Hr.waitFor(() -> "1".equals(salaries.getText().toString()));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.salary_linear).getVisibility());
    }

    @Test
    public void searchAnEmployeeAndOpenTheProfile() throws Exception {
        Hr.login(server, "1", "12345");
        EmployeeSearchActivity search = Hr.open(EmployeeSearchActivity.class);
        RecyclerView rows = search.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        TextView first = Hr.row(rows, 0).findViewById(R.id.radio);
        String name = first.getText().toString();
        first.performClick();
        Intent doc = Hr.started(search, DocViewer.class);
        Hr.open(DocViewer.class, doc);
        String url = doc.getStringExtra("file_url"), file = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(new String(server.db.files.get(file), StandardCharsets.UTF_8).contains("<h3>" + name + "</h3>"));
    }
}
