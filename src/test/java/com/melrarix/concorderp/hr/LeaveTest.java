package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.LeaveApproval;
import com.melrarix.concorderp.activities.LeaveConfirmation;
import com.melrarix.concorderp.activities.LeaveHistoryActivity;
import com.melrarix.concorderp.activities.MyLeaveDetailsActivity;
import com.melrarix.concorderp.activities.LeaveDetailsActivity;
import com.melrarix.concorderp.activities.LeaveEnteryActivity;
import com.melrarix.concorderp.activities.LeaveMultiDayEnteryForm;
import com.melrarix.concorderp.activities.WorkPassForLeave;
import com.melrarix.concorderp.activities.NewDashboardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import erpserver.Db;
import erpserver.ErpServer;

/** Applying for leave, and deciding a pending application day by day. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** These screens act on touch down (or up), not on click. */
    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    /** Opens the leave line form from the application form and picks the first leave type for 29-30 Dec 2025. */
    private static LeaveMultiDayEnteryForm addRange(LeaveEnteryActivity form) throws Exception {
        touch(form.findViewById(R.id.add_leave), MotionEvent.ACTION_DOWN);
        LeaveMultiDayEnteryForm add = Hr.open(LeaveMultiDayEnteryForm.class, Hr.started(form, LeaveMultiDayEnteryForm.class));
        RecyclerView types = add.findViewById(R.id.recyclerViewtype);
        Hr.waitFor(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 3);
        Hr.row(types, 0).findViewById(R.id.name).performClick();
        ((android.widget.RadioButton) add.findViewById(R.id.multiple_date)).setChecked(true);
        add.findViewById(R.id.select_multiple_date_view).performClick();
        android.app.Dialog calendar = Hr.calendar(add);
        Hr.pickDay(calendar, 2025, 12, 29);
        Hr.pickDay(calendar, 2025, 12, 30);
        calendar.findViewById(R.id.done).performClick();
        return add;
    }

    /** A single date picked after a range gives that one day; once its line is deleted the application is refused. */
    @Test
    public void applyingWithoutALeaveLineIsRefused() throws Exception {
        Hr.login(server, "3", "54321");
        LeaveEnteryActivity form = Hr.open(LeaveEnteryActivity.class);
        LeaveMultiDayEnteryForm add = addRange(form);
        ((android.widget.RadioButton) add.findViewById(R.id.single_date)).setChecked(true);
        add.findViewById(R.id.select_date).performClick();
        android.app.Dialog calendar = Hr.calendar(add);
        Hr.pickDay(calendar, 2025, 12, 31);
        calendar.findViewById(R.id.done).performClick();
        touch(add.findViewById(R.id.next_btn), MotionEvent.ACTION_DOWN);
        shadowOf(form).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("1.0 Day Leave", ((android.widget.TextView) form.findViewById(R.id.total_leave)).getText().toString());
        RecyclerView lines = form.findViewById(R.id.recyclerView);
        assertEquals(1, lines.getAdapter().getItemCount());
        Hr.row(lines, 0).findViewById(R.id.delete).performClick();
        touch(form.findViewById(R.id.save), MotionEvent.ACTION_DOWN);
        assertEquals("Click On Add Leave Button and Add Leave.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyForTwoDaysWithAWorkPass() throws Exception {
        Hr.login(server, "3", "54321");
        LeaveEnteryActivity form = Hr.open(LeaveEnteryActivity.class);
        LeaveMultiDayEnteryForm add = addRange(form);
        touch(add.findViewById(R.id.next_btn), MotionEvent.ACTION_DOWN);
        shadowOf(form).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("2.0 Day Leave", ((android.widget.TextView) form.findViewById(R.id.total_leave)).getText().toString());

        // The work pass goes to a colleague picked from the employee list.
        passOnToTheFirstColleague(form);
        ((android.widget.EditText) form.findViewById(R.id.reason)).setText("Family function");
        touch(form.findViewById(R.id.save), MotionEvent.ACTION_DOWN);
        Hr.started(form, NewDashboardActivity.class);
        org.json.JSONObject asked = server.db.first("leave_requests", "employee_id", "203", "status", "pending");
        assertEquals("2.0", asked.getString("total_day"));
        assertEquals("201", asked.getString("employee_id_passed_on"));
        assertEquals("Family function", asked.getJSONArray("days").getJSONObject(1).getString("remark"));
    }

    /** The work pass, from the form's work pass button, goes to the first colleague the list shows. */
    private static void passOnToTheFirstColleague(LeaveEnteryActivity form) throws Exception {
        touch(form.findViewById(R.id.workpass), MotionEvent.ACTION_DOWN);
        Intent passIntent = Hr.started(form, WorkPassForLeave.class);
        WorkPassForLeave pass = Hr.open(WorkPassForLeave.class, passIntent);
        RecyclerView people = pass.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> people.getAdapter() != null && people.getAdapter().getItemCount() > 0);
        Hr.tap(Hr.row(people, 0).findViewById(R.id.linear));
        shadowOf(form).receiveResult(passIntent, shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
    }

    /** Applying with the server out of reach says so, and the form stays open. */
    @Test
    public void applyingWithoutNetworkSaysSo() throws Exception {
        Hr.login(server, "3", "54321");
        LeaveEnteryActivity form = Hr.open(LeaveEnteryActivity.class);
        LeaveMultiDayEnteryForm add = addRange(form);
        touch(add.findViewById(R.id.next_btn), MotionEvent.ACTION_DOWN);
        shadowOf(form).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        passOnToTheFirstColleague(form);
        ((android.widget.EditText) form.findViewById(R.id.reason)).setText("Family function");
        server.stop();
        touch(form.findViewById(R.id.save), MotionEvent.ACTION_DOWN);
        Hr.waitFor(() -> "Data uploading failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    /** Leaving the form for a leave line while the balances load: they load on return. */
    @Test
    public void balancesLoadAfterLeavingWhileLoading() throws Exception {
        Hr.login(server, "3", "54321");
        ActivityController<LeaveEnteryActivity> screen = Robolectric.buildActivity(LeaveEnteryActivity.class);
        // the stand-in handles requests under its own lock: it answers only once the screen has stopped
        synchronized (server) {
            screen.setup();
            touch(screen.get().findViewById(R.id.add_leave), MotionEvent.ACTION_DOWN);
            screen.pause().stop();
        }
        Hr.started(screen.get(), LeaveMultiDayEnteryForm.class);
        screen.restart().resume();
        RecyclerView balances = screen.get().findViewById(R.id.recyclerViewtype);
        Hr.waitFor(() -> balances.getAdapter() != null && balances.getAdapter().getItemCount() == 3);
    }

    /** An image picked from an app that gives no file for it is not attached, and the form stays open. */
    @Test
    public void aPickedImageWithoutAFileIsNotAttached() throws Exception {
        Hr.login(server, "3", "54321");
        LeaveEnteryActivity form = Hr.open(LeaveEnteryActivity.class, Hr.quickAction("Add Leave", LeaveEnteryActivity.class));
        Uri picked = Uri.parse("content://com.example.files/shared/leave.jpg");
        RoboCursor answer = new RoboCursor();
        answer.setColumnNames(java.util.Arrays.asList(OpenableColumns.DISPLAY_NAME));
        answer.setResults(new Object[][]{{"leave.jpg"}});
        shadowOf(form.getContentResolver()).setCursor(picked, answer);
        touch(form.findViewById(R.id.attachment), MotionEvent.ACTION_DOWN);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(form).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("", ((android.widget.TextView) form.findViewById(R.id.attachment)).getText().toString());
        assertTrue(!form.isFinishing());
    }

    /** Opens the pending list as an approver and the one pending application (Ravi Kumar's). */
    static LeaveApproval openPending() throws Exception {
        LeaveDetailsActivity list = Hr.open(LeaveDetailsActivity.class, new Intent().putExtra("show_alert", "0"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        String card = Hr.text(Hr.row(rows, 0));
        assertTrue(card, card.contains("Ravi Kumar") && !card.contains("Test") && !card.contains("Indentqty"));
        Hr.row(rows, 0).performClick();
        LeaveApproval approval = Hr.open(LeaveApproval.class, Hr.started(list, LeaveApproval.class));
        Hr.waitFor(() -> Hr.text(approval).contains("Ravi Kumar"));
        return approval;
    }

    /** An application approved from the pending list; its applicant's balance of half a day shows as 0.5. */
    @Test
    public void approveAPendingApplicationFromTheList() throws Exception {
        Hr.login(server, "1", "12345");
        for (JSONObject type : server.db.all("leave_types")) type.put("quota", type.getString("leave_id").equals("1") ? "0.5" : "0");
        LeaveApproval approval = openPending();
        assertEquals("0.5", ((android.widget.TextView) approval.findViewById(R.id.balanceleave)).getText().toString());
        View more = approval.findViewById(R.id.seemoredetails);
        Hr.waitFor(() -> {
            touch(more, MotionEvent.ACTION_UP);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) sheet.findViewById(R.id.approve)).setChecked(true);
        sheet.findViewById(R.id.done).performClick();
        Hr.started(approval, NewDashboardActivity.class);
        assertEquals("approved", server.db.first("leave_requests", "id", "3").getString("status"));
        assertEquals(0, server.db.find("leave_requests", "status", "pending").size());
    }

    /** Leaving an application while its days load, and again while its approval is sent: on return the days load and the wait ends. */
    @Test
    public void leavingWhileTheDaysLoadOrTheApprovalIsSent() throws Exception {
        Hr.login(server, "1", "12345");
        LeaveDetailsActivity list = Hr.open(LeaveDetailsActivity.class, new Intent().putExtra("show_alert", "0"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        Hr.row(rows, 0).performClick();
        ActivityController<LeaveApproval> screen = Robolectric.buildActivity(LeaveApproval.class, Hr.started(list, LeaveApproval.class));
        View more = Screens.leftWhileLoading(screen, server).findViewById(R.id.seemoredetails);
        Hr.waitFor(() -> {
            touch(more, MotionEvent.ACTION_UP);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) sheet.findViewById(R.id.approve)).setChecked(true);
        synchronized (server) {
            sheet.findViewById(R.id.done).performClick();
            screen.pause().stop();
        }
        screen.restart().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The confirmation screen (opened by nothing in the app) shows leave_pend_det day rows, decided, by tab and sends them for the open application. */
    @Test
    public void confirmDecisionsFromTheTabs() throws Exception {
        Hr.login(server, "1", "12345");
        openPending();
        JSONArray days = server.db.first("leave_requests", "id", "3").getJSONArray("days"), decided = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            decided.put(new JSONObject(days.getJSONObject(i).toString()).put("leave_name", "Casual Leave").put("is_half", "1")
                    .put("status", i == 0 ? "1" : "2").put("remark", ""));
        }
        LeaveConfirmation confirm = Hr.open(LeaveConfirmation.class, new Intent().putExtra("jsonArray", decided.toString()));
        for (androidx.fragment.app.Fragment tab : confirm.getSupportFragmentManager().getFragments()) {
            assertEquals(1, ((android.widget.ListView) tab.getView().findViewById(R.id.listView)).getAdapter().getCount());
        }
        Hr.tap(confirm.findViewById(R.id.confirmButton));
        Hr.waitFor(() -> "approved".equals(server.db.first("leave_requests", "id", "3").getString("status")));
        assertEquals("2", days.getJSONObject(1).getString("appr_status"));
    }

    /** Confirming with no day decided says so, and the screen is not left waiting. */
    @Test
    public void confirmingNoDaysSaysSo() throws Exception {
        Hr.login(server, "1", "12345");
        LeaveConfirmation confirm = Hr.open(LeaveConfirmation.class, new Intent().putExtra("jsonArray", "[]"));
        Hr.tap(confirm.findViewById(R.id.confirmButton));
        assertEquals("Please select atleast one option", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The wait ends when the server answers, and when it cannot be reached. */
    @Test
    public void theWaitEndsOnAnAnswerAndOnANetworkError() throws Exception {
        Hr.login(server, "1", "12345");
        openPending();
        LeaveConfirmation confirm = Hr.open(LeaveConfirmation.class, new Intent().putExtra("jsonArray", "[{\"status\":\"1\"}]"));
        Hr.tap(confirm.findViewById(R.id.confirmButton));
        Hr.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.stop();
        Hr.tap(confirm.findViewById(R.id.confirmButton));
        Hr.waitFor(() -> Hr.text(confirm).contains("Network Error"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownApplicationsAndTheApplicantsHistory() throws Exception {
        Hr.login(server, "3", "54321");
        server.db.add("leave_requests", "id", new JSONObject().put("employee_id", "203").put("from_date", Db.day(-20)).put("to_date", Db.day(-20)).put("status", "approved").put("leave_reason", "Wedding"));
        server.db.add("leave_requests", "id", new JSONObject().put("employee_id", "203").put("from_date", Db.day(5)).put("to_date", Db.day(6)).put("status", "pending").put("leave_reason", "Fever"));
        MyLeaveDetailsActivity mine = Hr.open(MyLeaveDetailsActivity.class);
        RecyclerView rows = mine.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        Hr.row(rows, 0).performClick();
        LeaveApproval own = Hr.open(LeaveApproval.class, Hr.started(mine, LeaveApproval.class));
        View history = own.findViewById(R.id.viewleavehistory);
        Hr.waitFor(() -> {
            touch(history, MotionEvent.ACTION_DOWN);
            return shadowOf(own).peekNextStartedActivity() != null;
        });
        LeaveHistoryActivity h = Hr.open(LeaveHistoryActivity.class, Hr.started(own, LeaveHistoryActivity.class));
        assertTrue(Hr.text(h).contains("Wedding"));
        assertTrue(Hr.text(h).contains("Fever"));
        Screens.leave(own);
    }
}
