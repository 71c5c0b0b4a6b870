package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AbsentPresentListActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EmployeeAttendance;
import com.melrarix.concorderp.activities.EmployeeTransferActivity;
import com.melrarix.concorderp.activities.LeaveEnteryActivity;
import com.melrarix.concorderp.activities.LeaveMultiDayEnteryForm;
import com.melrarix.concorderp.activities.ListActivitySupervisorAttendance;
import com.melrarix.concorderp.activities.MonthlyWiseExpanses;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.PaymentRequisitionEntry;
import com.melrarix.concorderp.activities.SelectEmployeeName;
import com.melrarix.concorderp.activities.VisitorApproveReject;
import com.melrarix.concorderp.activities.VisitorOutTimeEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import erpserver.ErpServer;

/** Present/absent lists, moving an employee, the advice-by picker, leave today and the fixed-content screens. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The view of the tree showing exactly this text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps an option of the dashboard's HR tab (the option's row listens for the tap). */
    static AbsentPresentListActivity counter(NewDashboardActivity dashboard, String label) throws Exception {
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        Hr.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 6);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) if ("HR".equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) pages.setCurrentItem(i);
        View root = dashboard.getWindow().getDecorView();
        Hr.waitFor(() -> {
            Hr.text(root);
            return find(root, label) != null;
        });
        View v = find(root, label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        return Hr.open(AbsentPresentListActivity.class, Hr.started(dashboard, AbsentPresentListActivity.class));
    }

    @Test
    public void presentAndAbsentListsFromTheHrCounters() throws Exception {
        Hr.login(server, "1", "12345");
        NewDashboardActivity dashboard = Hr.open(NewDashboardActivity.class);
        AbsentPresentListActivity absent = counter(dashboard, "Absent");
        RecyclerView rows = absent.findViewById(R.id.recyclerView);
        // Two of the four employees have punched today.
        Hr.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Absent Employees List", ((TextView) absent.findViewById(R.id.title_name)).getText().toString());
        ((SearchView) absent.findViewById(R.id.searchbox)).setQuery("e204", false);
        Hr.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(Hr.text(rows).contains("Suresh Patil"));

        AbsentPresentListActivity yesterday = counter(dashboard, "Yesterday");
        RecyclerView present = yesterday.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> present.getAdapter().getItemCount() == 3);
        assertEquals("Yesterday Total Present Employee List", ((TextView) yesterday.findViewById(R.id.title_name)).getText().toString());
        assertTrue(Hr.text(present).contains("09:30 AM"));
    }

    @Test
    public void moveAnEmployeeToAnotherSite() throws Exception {
        Hr.login(server, "1", "12345");
        EmployeeTransferActivity move = Hr.open(EmployeeTransferActivity.class, Hr.quickAction("Employee Branch Shift", EmployeeTransferActivity.class));
        move.findViewById(R.id.save).performClick();
        assertEquals("Please select Employee", String.valueOf(((com.google.android.material.textfield.TextInputLayout) move.findViewById(R.id.emp_name_out)).getError()));
        move.findViewById(R.id.emp_name_in).performClick();
        Hr.pick(move, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Meena Shah"));
        // Her postings come up in a sheet; the form takes her current one.
        Hr.waitFor(() -> ShadowDialog.getLatestDialog() != null && Hr.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Meena Shah Branch History"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Accountant", ((TextView) move.findViewById(R.id.designation_in)).getText().toString());
        move.findViewById(R.id.site_in).performClick();
        Hr.pick(move, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Highway Site A"));
        move.findViewById(R.id.last_work_date).performClick();
        android.app.Dialog calendar = Hr.calendar(move);
        Hr.pickDay(calendar, 2025, 12, 1);
        calendar.findViewById(R.id.done).performClick();
        move.findViewById(R.id.save).performClick();
        Hr.waitFor(move::isFinishing);
        assertEquals("Data updated Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("12", server.db.first("employees", "employee_id", "203").getString("site_id"));
        JSONObject now = server.db.first("employee_branches", "employee_id", "203", "to_date", "2038-01-01 23:59:00");
        assertEquals("12", now.getString("site_id"));
        assertEquals("3", now.getString("designation_id"));
        // The move starts on the Update Date; her earlier posting ends the day before.
        assertEquals("2025-12-01 00:00:00", now.getString("from_date"));
        assertEquals("2025-11-30 23:59:00", server.db.first("employee_branches", "emp_branch_id", "601").getString("to_date"));
    }

    /** The payment requisition's "advice by" field is filled from the employee picker (searched by name). */
    @Test
    public void adviceByIsPickedFromTheEmployees() throws Exception {
        Hr.login(server, "1", "12345");
        PaymentRequisitionEntry entry = Hr.open(PaymentRequisitionEntry.class);
        entry.findViewById(R.id.advice_by).performClick();
        Hr.pick(entry, SelectEmployeeName.class, list -> {
            RecyclerView people = list.findViewById(R.id.recyclerView);
            Hr.waitFor(() -> people.getAdapter().getItemCount() == 4);
            ((SearchView) list.findViewById(R.id.searchbox)).setQuery("sur", false);
            assertEquals(1, people.getAdapter().getItemCount());
            Hr.choose(people, "Suresh Patil");
        });
        assertEquals("Suresh Patil", ((TextView) entry.findViewById(R.id.advice_by)).getText().toString());
    }

    /** A screen that gives the calendar no bounds still offers today (the picker runs to the end of the current year). */
    @Test
    public void leaveCanBeAskedForToday() throws Exception {
        Hr.login(server, "3", "54321");
        LeaveEnteryActivity form = Hr.open(LeaveEnteryActivity.class);
        Hr.touch(form.findViewById(R.id.add_leave), MotionEvent.ACTION_DOWN);
        Intent addIntent = Hr.started(form, LeaveMultiDayEnteryForm.class);
        LeaveMultiDayEnteryForm add = Hr.open(LeaveMultiDayEnteryForm.class, addIntent);
        RecyclerView types = add.findViewById(R.id.recyclerViewtype);
        Hr.waitFor(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 3);
        Hr.row(types, 0).findViewById(R.id.name).performClick();
        ((android.widget.RadioButton) add.findViewById(R.id.single_date)).setChecked(true);
        add.findViewById(R.id.select_date).performClick();
        android.app.Dialog calendar = Hr.calendar(add);
        Calendar today = Calendar.getInstance();
        Hr.pickDay(calendar, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        calendar.findViewById(R.id.done).performClick();
        Hr.touch(add.findViewById(R.id.next_btn), MotionEvent.ACTION_DOWN);
        JSONObject line = new JSONObject(shadowOf(add).getResultIntent().getStringExtra("jsonObject"));
        assertEquals(erpserver.Db.day(0), line.getString("leave_date").substring(0, 10));
        shadowOf(form).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("1.0 Day Leave", ((TextView) form.findViewById(R.id.total_leave)).getText().toString());
    }

    /** Screens with fixed content (nothing in the app opens them) open and show it. */
    @Test
    public void fixedContentScreensOpen() throws Exception {
        Hr.login(server, "1", "12345");
        EmployeeAttendance days = Hr.open(EmployeeAttendance.class);
        RecyclerView rows = days.findViewById(R.id.recyclerview);
        assertEquals(10, rows.getAdapter().getItemCount());
        assertTrue(Hr.text(Hr.row(rows, 0)).contains("01-01-2017\n07:41 PM\n09:53 AM"));
        assertTrue(Hr.text(Hr.open(VisitorApproveReject.class)).contains("Visitor name"));
        assertTrue(Hr.open(ListActivitySupervisorAttendance.class).findViewById(R.id.tablayout).isShown());
        // The layout-only screens show their own layout, which holds nothing.
        for (android.app.Activity blank : new android.app.Activity[]{Hr.open(MonthlyWiseExpanses.class), Hr.open(VisitorOutTimeEntry.class)}) {
            ViewGroup content = blank.findViewById(android.R.id.content);
            assertTrue(content.getChildCount() == 1 && ((ViewGroup) content.getChildAt(0)).getChildCount() == 0);
        }
    }
}
