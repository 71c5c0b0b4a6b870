package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.HrmDprEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** HRM DPR: project, task, type from the bundled list, hours, done or pending. */
@RunWith(RobolectricTestRunner.class)
public class HrmDprTest {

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

    private HrmDprEntryActivity open() throws Exception {
        AddTasksActivity tasks = Ui.tile("Hrm Dpr Entry");
        return Ui.next(tasks, HrmDprEntryActivity.class);
    }

    @Test
    public void hrmDprIsSaved() throws Exception {
        HrmDprEntryActivity dpr = open();
        dpr.findViewById(R.id.acceptButton).performClick();
        assertEquals("Select Project Name", ShadowToast.getTextOfLatestToast());

        dpr.findViewById(R.id.selectedproname).performClick();
        Ui.pick(dpr, "ERP rollout");
        ((EditText) dpr.findViewById(R.id.taskdetail)).setText("Vendor master import");
        dpr.findViewById(R.id.tasktype).performClick();
        Ui.pick(dpr, "Office Work");
        dpr.findViewById(R.id.workinghours).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dpr.findViewById(R.id.done).performClick();
        dpr.findViewById(R.id.acceptButton).performClick();
        Ui.waitFor(dpr::isFinishing);
        assertEquals("DPR Added Successfully", ShadowToast.getTextOfLatestToast());

        JSONObject saved = server.db.all("hrm_dprs").get(0);
        assertEquals("401", saved.getString("project_id"));
        assertEquals("2", saved.getString("task_type"));
        assertEquals("7.05", saved.getString("work_time"));
        assertEquals("Done", saved.getString("status"));
        assertEquals("201", saved.getString("employee_id"));
    }

    @Test
    public void expiredSessionAsksForTheCpin() throws Exception {
        HrmDprEntryActivity dpr = open();
        dpr.findViewById(R.id.selectedproname).performClick();
        Ui.pick(dpr, "ERP rollout");
        ((EditText) dpr.findViewById(R.id.taskdetail)).setText("Vendor master import");
        dpr.findViewById(R.id.tasktype).performClick();
        Ui.pick(dpr, "Office Work");
        dpr.findViewById(R.id.workinghours).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        server.expireSessions();
        dpr.findViewById(R.id.acceptButton).performClick();
        assertTrue(Ui.started(dpr).getComponent().getClassName().equals(EnterCpin.class.getName()));
        assertTrue(server.db.all("hrm_dprs").isEmpty());
    }
}
