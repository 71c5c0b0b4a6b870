package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.AssignToForTask;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.TaskAddEntryActivity;
import com.melrarix.concorderp.activities.TaskAddEntryActivity2;
import com.melrarix.concorderp.activities.TaskList;
import com.melrarix.concorderp.fragments.MyTaskListFragment;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import erpserver.ErpServer;

/** My tasks and their status, tasks assigned by me, a new task, the quick-action menu. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The class runs in a time zone in which it is about half past three in the afternoon. */
    @BeforeClass
    public static void afternoon() {
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (55800000L - System.currentTimeMillis() % 86400000L), "afternoon"));
    }

    private static void shows(Activity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(root);
            return Flow.find(root, text) != null;
        });
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The dashboard after the cPIN, on its server tab with this title. */
    private NewDashboardActivity dashboard(String userId, String cpin, String tab) throws Exception {
        NewDashboardActivity dashboard = Flow.next(Flow.unlock(server, userId, cpin), NewDashboardActivity.class);
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        Flow.waitFor(() -> pages.getAdapter().getCount() > 6);
        for (int i = 6; i < pages.getAdapter().getCount(); i++) {
            if (tab.equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) {
                pages.setCurrentItem(i);
            }
        }
        return dashboard;
    }

    /** Unlocks as user 3 and opens the dashboard's task list, which shows "Close March vouchers". */
    private NewDashboardActivity myTasks() throws Exception {
        NewDashboardActivity dashboard = Flow.next(Flow.unlock(server, "3", "54321"), NewDashboardActivity.class);
        dashboard.findViewById(R.id.tasks).performClick();
        shows(dashboard, "Close March vouchers");
        return dashboard;
    }

    @Test
    public void myTaskMovesToCompletedWithARemark() throws Exception {
        NewDashboardActivity dashboard = myTasks();
        dashboard.getWindow().getDecorView().findViewById(R.id.open_alert).performClick();
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog close = ShadowDialog.getLatestDialog();
        close.findViewById(R.id.completed).performClick();
        close.findViewById(R.id.submit).performClick();
        assertEquals("WIP", server.db.first("tasks", "id", "3").getString("status"));
        ((EditText) close.findViewById(R.id.remark)).setText("Vouchers closed");
        close.findViewById(R.id.submit).performClick();
        Flow.waitFor(() -> "Task Update Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("COMPLETED", server.db.first("tasks", "id", "3").getString("status"));
        assertEquals("Vouchers closed", server.db.first("tasks", "id", "3").getString("remark"));
    }

    private static <F extends Fragment> F fragment(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            F inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Pulling the task list again before the last pull has answered still lists each task once. */
    @Test
    public void secondPullWhileLoadingListsEachTaskOnce() throws Exception {
        NewDashboardActivity dashboard = myTasks();
        MyTaskListFragment mine = fragment(dashboard.getSupportFragmentManager(), MyTaskListFragment.class);
        RecyclerView list = mine.getView().findViewById(R.id.recyclerView);
        int listed = list.getAdapter().getItemCount();
        AtomicInteger answered = new AtomicInteger();
        MyApplicationClass.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("s=app_task_list")) answered.incrementAndGet();
        });
        mine.onRefresh();
        mine.onRefresh();
        Flow.waitFor(() -> answered.get() == 2);
        assertEquals(listed, list.getAdapter().getItemCount());
    }

    @Test
    public void tasksAssignedByMe() throws Exception {
        NewDashboardActivity dashboard = dashboard("1", "12345", "Home");
        shows(dashboard, "Task Report");
        dashboard.findViewById(R.id.other_pendancy).performClick();
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(sheet);
            return Flow.find(sheet, "Tasks I assigned") != null;
        });
        Flow.tap(sheet, "Tasks I assigned");
        TaskList tasks = Flow.next(dashboard, TaskList.class);
        ((ViewPager) tasks.findViewById(R.id.viewPager)).setCurrentItem(1);
        shows(tasks, "Verify cement stock");
        assertTrue(Flow.text(tasks).contains("Close March vouchers"));
    }

    private static void date(Activity screen, int layout, int day) {
        touch(screen.findViewById(layout));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, day);
        picker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void createATaskForPickedAssignees() throws Exception {
        Flow.unlock(server, "1", "12345");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TaskAddEntryActivity add = Robolectric.buildActivity(TaskAddEntryActivity.class).setup().get();
        touch(add.findViewById(R.id.save));
        assertEquals(0, server.db.find("tasks", "task", "Pour slab").size());

        touch(add.findViewById(R.id.assign));
        Intent request = Flow.started(add);
        CommonSelectedList users = Robolectric.buildActivity(CommonSelectedList.class, request).setup().get();
        shows(users, "Meena Shah");
        Flow.tap(users.getWindow().getDecorView(), "Ravi Kumar");
        Flow.tap(users.getWindow().getDecorView(), "Meena Shah");
        users.findViewById(R.id.done).performClick();
        shadowOf(add).receiveResult(request, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        ((EditText) add.findViewById(R.id.title)).setText("Pour slab");
        ((EditText) add.findViewById(R.id.description)).setText("Level 2 slab");
        date(add, R.id.begin_on, 1);
        date(add, R.id.end_on, 5);
        date(add, R.id.lead_on, 4);
        touch(add.findViewById(R.id.save));
        Flow.next(add, NewDashboardActivity.class);
        assertEquals(2, server.db.find("tasks", "task", "Pour slab").size());
        assertEquals("15", server.db.first("tasks", "task", "Pour slab").getString("taskdate").substring(11, 13));
        assertEquals("New task", server.db.find("notifications", "user_id", "2").get(1).getString("title"));
    }

    /** Unlocks as user 1 with storage allowed and opens TaskAddEntryActivity2 from the "Add Task" quick action. */
    private TaskAddEntryActivity2 openAddTask() throws Exception {
        Flow.unlock(server, "1", "12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AddTasksActivity menu = Robolectric.buildActivity(AddTasksActivity.class).setup().get();
        shows(menu, "Add Task");
        Flow.tap(menu.getWindow().getDecorView(), "Add Task");
        Intent open = Flow.started(menu);
        while (!open.getComponent().getClassName().equals(TaskAddEntryActivity2.class.getName())) {
            open = Flow.started(menu);
        }
        return Robolectric.buildActivity(TaskAddEntryActivity2.class, open).setup().get();
    }

    @Test
    public void createATaskWithAPhotoAndAPickedFile() throws Exception {
        TaskAddEntryActivity2 add = openAddTask();

        touch(add.findViewById(R.id.ammountdebitcredit));
        Intent request = Flow.started(add);
        CommonSelectedList users = Robolectric.buildActivity(CommonSelectedList.class, request).setup().get();
        shows(users, "Ravi Kumar");
        Flow.tap(users.getWindow().getDecorView(), "Ravi Kumar");
        users.findViewById(R.id.done).performClick();
        shadowOf(add).receiveResult(request, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        ((EditText) add.findViewById(R.id.title)).setText("Check shuttering");
        ((EditText) add.findViewById(R.id.description)).setText("Photos of level 3");
        date(add, R.id.begin_on, 1);
        date(add, R.id.end_on, 3);
        date(add, R.id.lead_on, 2);

        add.findViewById(R.id.attach_document).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = Flow.started(add);
        com.melrarix.concorderp.activities.CaptureImageActivity camera =
                Robolectric.buildActivity(com.melrarix.concorderp.activities.CaptureImageActivity.class, capture).setup().get();
        camera.findViewById(R.id.capture).performClick();
        Flow.waitFor(camera::isFinishing);
        shadowOf(add).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        add.findViewById(R.id.attach_document).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = Flow.started(add);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.File plan = new java.io.File(add.getCacheDir(), "site-plan.pdf");
        java.nio.file.Files.write(plan.toPath(), "%PDF-1.4 plan".getBytes("UTF-8"));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(plan)));

        touch(add.findViewById(R.id.save));
        Flow.waitFor(add::isFinishing);
        JSONObject task = server.db.first("tasks", "task", "Check shuttering");
        assertEquals("2", task.getString("to_user_id"));
        assertEquals("15", task.getString("deaddate").substring(11, 13));
        assertEquals(2, task.getJSONArray("files").length());
        assertTrue(task.getJSONArray("files").getString(1).endsWith("site-plan.pdf"));
    }

    @Test
    public void backingOutOfTheCameraKeepsTheTask() throws Exception {
        TaskAddEntryActivity2 add = openAddTask();

        add.findViewById(R.id.attach_document).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = Flow.started(add);
        com.melrarix.concorderp.activities.CaptureImageActivity camera =
                Robolectric.buildActivity(com.melrarix.concorderp.activities.CaptureImageActivity.class, capture).setup().get();
        camera.onBackPressed();
        shadowOf(add).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertFalse(add.isFinishing());
    }

    /** AssignToForTask has no caller in the app (a server tile may name it): checked users come back as uid/uname. */
    @Test
    public void pickAssigneesReturnsTheCheckedUsers() throws Exception {
        Flow.unlock(server, "1", "12345");
        AssignToForTask pick = Robolectric.buildActivity(AssignToForTask.class).setup().get();
        shows(pick, "Meena Shah");
        Flow.tap(pick.getWindow().getDecorView(), "Meena Shah");
        Flow.tap(pick.getWindow().getDecorView(), "Ravi Kumar");
        pick.findViewById(R.id.done).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("3,2", shadowOf(pick).getResultIntent().getStringExtra("uid"));
        assertEquals("Meena Shah,Ravi Kumar", shadowOf(pick).getResultIntent().getStringExtra("uname"));
    }

    @Test
    public void quickActionMenuOpensTheEntryScreen() throws Exception {
        NewDashboardActivity dashboard = dashboard("3", "54321", "Approvals");
        shows(dashboard, "Quick actions");
        Flow.tap(dashboard.getWindow().getDecorView(), "Quick actions");
        AddTasksActivity menu = Flow.next(dashboard, AddTasksActivity.class);
        shows(menu, "Payment requisition");
        Flow.tap(menu.getWindow().getDecorView(), "Payment requisition");
        assertEquals(com.melrarix.concorderp.activities.PaymentRequisitionEntry.class.getName(), Flow.started(menu).getComponent().getClassName());
    }
}
