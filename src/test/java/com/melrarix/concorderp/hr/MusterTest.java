package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddContractorDialogActivity;
import com.melrarix.concorderp.activities.AddLeaderDialogActivity;
import com.melrarix.concorderp.activities.AddMusterCategory;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.MonthlyMusterAttendanceReport;
import com.melrarix.concorderp.activities.MusterAttendanceActivity;
import com.melrarix.concorderp.activities.MusterEmployeeEntry;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.OfflineItemsActivity;
import com.melrarix.concorderp.activities.OfflineMusterAttendanceActivity;
import com.melrarix.concorderp.beans.MusterAttendanceOfflineEntry;
import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.location.LocationInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import erpserver.Db;
import erpserver.ErpServer;

/**
 * Muster (labour) attendance, online and offline, registering a muster employee, creating a
 * category with its contractor and leader, and the monthly muster report; signed in as the site
 * supervisor of the labour-contract client (36379), whose muster labour works at site 12.
 */
@RunWith(RobolectricTestRunner.class)
public class MusterTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
        // VerifyOTP kept the login's client id; the category picker offers "add" to this client only.
        Hr.prefs().edit().putString("client_id", "36379").commit();
        Hr.login(server, "9", "13579");
        Hr.workManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.61);
        fix.setLongitude(73.78);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The quick action "Muster Attendance" past the location check (as AttendanceTest.open), a category's labour listed. */
    static MusterAttendanceActivity punchScreen(String category) throws Exception {
        MusterAttendanceActivity a = Hr.open(MusterAttendanceActivity.class, Hr.quickAction("Muster Attendance", MusterAttendanceActivity.class));
        a.startService();
        Robolectric.buildService(LocationInstance.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        Hr.waitFor(() -> a.findViewById(R.id.category_in) != null);
        a.findViewById(R.id.category_in).performClick();
        Hr.pick(a, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), category));
        return a;
    }

    static void selfie(Activity a) throws Exception {
        Hr.pick(a, CaptureImageActivity.class, cam -> cam.findViewById(R.id.capture).performClick());
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        if (up) {
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // The network callbacks hear of it; WorkManager's network constraint follows them.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void punchMusterAttendance() throws Exception {
        MusterAttendanceActivity a = punchScreen("ALL");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ((SearchView) a.findViewById(R.id.searchbox)).setQuery("sun", false);
        Hr.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Hr.choose(list, "Sunil Pawar");
        selfie(a);
        Hr.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sunil Pawar", ((TextView) a.findViewById(R.id.emp_name)).getText().toString());
        assertEquals("Out time:Not punched", ((TextView) a.findViewById(R.id.outtime)).getText().toString());
        JSONObject day = server.db.first("muster_attendance", "employee_id", "902", "att_date", Db.day(0));
        JSONObject punch = server.db.first("punches", "employee_id", "902");
        assertEquals(day.getString("in_time"), punch.getString("time_in_date"));
        assertEquals("18.61", punch.getString("latitude"));
        // The photo waits in the sync table under the server's ids, for the muster photo endpoint.
        List<SelfAttendanceOfflineEntry> queued = OfflineEntries.getAppDatabase(a).selfAttendanceDao().getListForImageData();
        assertEquals(punch.getString("punch_app_id"), queued.get(0).getPunch_app_id());
        assertTrue(queued.get(0).getApi_url().endsWith("/app/offline_hrm_muster_attendance.php"));
        // Once its delay is over the photo worker sends it: it becomes the day's in photo.
        Hr.waitFor(() -> {
            Hr.runScheduledJobs();
            return OfflineEntries.getAppDatabase(a).selfAttendanceDao().getListForImageData().isEmpty();
        });
        String photo = server.db.first("punches", "employee_id", "902").getString("file");
        assertTrue(server.db.files.containsKey(photo));
        assertEquals(photo, day.getString("file_in"));
    }

    @Test
    public void offlineMusterPunchIsSentWhenTheNetworkReturns() throws Exception {
        RecyclerView online = punchScreen("ALL").findViewById(R.id.recyclerView);
        Hr.waitFor(() -> online.getAdapter().getItemCount() == 2);  // the listed labour is kept for offline use
        network(false);
        OfflineItemsActivity menu = Hr.open(OfflineItemsActivity.class);
        Hr.tap(menu.findViewById(R.id.muster_attendance));
        OfflineMusterAttendanceActivity off = Hr.open(OfflineMusterAttendanceActivity.class, Hr.started(menu, OfflineMusterAttendanceActivity.class));
        Hr.choose(off.findViewById(R.id.employees), "Raju Yadav");
        selfie(off);
        assertEquals("Attendance punched. Syncing data", ShadowToast.getTextOfLatestToast());
        assertTrue(((android.widget.ListView) off.findViewById(R.id.entries)).getAdapter().getItem(0).toString().endsWith("Raju Yadav  Waiting to sync"));
        assertNull(server.db.first("punches", "employee_id", "901"));

        network(true);
        // The system starts the sync jobs once the network is back (the photo's after its delay).
        Hr.waitFor(() -> {
            Hr.runScheduledJobs();
            JSONObject sent = server.db.first("punches", "employee_id", "901");
            return sent != null && sent.has("file");
        });
        MusterAttendanceOfflineEntry row = OfflineEntries.getAppDatabase(off).musterAttendanceDao().getAttendance().get(0);
        JSONObject punch = server.db.first("punches", "employee_id", "901");
        assertEquals(row.getDate_time() + ":00", punch.getString("time_in_date"));
        assertEquals(punch.getString("punch_app_id"), row.getPunch_app_id());
        assertTrue(server.db.files.containsKey(punch.getString("file")));
    }

    @Test
    public void punchIsRefusedForLabourNoLongerOnTheMuster() throws Exception {
        MusterAttendanceActivity a = punchScreen("Helper");
        Hr.choose(a.findViewById(R.id.recyclerView), "Sunil Pawar");
        server.db.all("muster_employees").remove(server.db.first("muster_employees", "employee_id", "902"));
        selfie(a);
        Hr.waitFor(() -> "Muster employee not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(OfflineEntries.getAppDatabase(a).selfAttendanceDao().getListForImageData().isEmpty());
    }

    @Test
    public void expiredSessionDuringAPunchOpensEnterCpin() throws Exception {
        MusterAttendanceActivity a = punchScreen("Mason");
        Hr.choose(a.findViewById(R.id.recyclerView), "Raju Yadav");
        server.expireSessions();
        selfie(a);
        Hr.started(a, EnterCpin.class);
        assertNull(server.db.first("punches", "employee_id", "901"));
    }

    static MusterEmployeeEntry entryScreen() throws Exception {
        MusterEmployeeEntry entry = Hr.open(MusterEmployeeEntry.class, Hr.quickAction("Muster Employee Entry", MusterEmployeeEntry.class));
        Hr.waitFor(() -> entry.findViewById(R.id.muster_category_in) != null);
        return entry;
    }

    static void next(MusterEmployeeEntry entry) throws Exception {
        Hr.tap(entry.findViewById(R.id.continue_btn));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerAMusterEmployeeInThreeSteps() throws Exception {
        MusterEmployeeEntry entry = entryScreen();
        // The site and company of the session come filled in; the shift is the first of the list.
        assertEquals("Highway Site A", ((TextView) entry.findViewById(R.id.branch_name_in)).getText().toString());
        assertEquals("General Shift", ((TextView) entry.findViewById(R.id.shift_name_in)).getText().toString());
        entry.findViewById(R.id.muster_category_in).performClick();
        Hr.pick(entry, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Mason"));
        nameAndPost(entry);
        next(entry);

        // Step 2: hours come from the category; pay and calculation modes default to the first.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) entry.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("8", ((TextView) entry.findViewById(R.id.twhours_in)).getText().toString());
        type(entry, R.id.salary_rate_in, "650");
        next(entry);

        type(entry, R.id.father_name_in, "Ramrao Jadhav");
        type(entry, R.id.mobile_in, "9800000011");
        next(entry);
        Hr.started(entry, NewDashboardActivity.class);
        assertEquals("Muster Employee added Successfully", ShadowToast.getTextOfLatestToast());
        JSONObject added = server.db.first("muster_employees", "employee_name", "Ganesh Jadhav");
        assertEquals("803", added.getString("muster_category_id"));
        assertEquals("12", added.getString("branch_id"));
        assertEquals("2", added.getString("department_id"));
        assertEquals("2", added.getString("designation_id"));
        assertEquals("650", added.getString("salary_rate"));
        assertEquals("1", added.getString("shift_id"));
    }

    @Test
    public void stepOneWantsAName() throws Exception {
        MusterEmployeeEntry entry = entryScreen();
        entry.findViewById(R.id.muster_category_in).performClick();
        Hr.pick(entry, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Mason"));
        next(entry);
        Hr.waitFor(() -> Hr.text(entry).contains("Please Enter Employee name"));
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) entry.findViewById(R.id.pager)).getCurrentItem());
    }

    /** Step one's name, department and designation. */
    private static void nameAndPost(MusterEmployeeEntry entry) throws Exception {
        type(entry, R.id.employee_name_in, "Ganesh Jadhav");
        entry.findViewById(R.id.department_name_in).performClick();
        Hr.pick(entry, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Projects"));
        entry.findViewById(R.id.designation_name_in).performClick();
        Hr.pick(entry, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Site Engineer"));
    }

    @Test
    public void stepOneWantsAMusterCategory() throws Exception {
        MusterEmployeeEntry entry = entryScreen();
        nameAndPost(entry);
        next(entry);
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) entry.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * The picker's "add" screen answers the picker's caller (FLAG_ACTIVITY_FORWARD_RESULT). The
     * answer goes back under the picker's request code: pickers' intents differ only in extras,
     * which Robolectric's request-code lookup by intent does not tell apart.
     */
    static <T extends Activity> void addThrough(Activity caller, Class<T> screen, Hr.Act<T> act) throws Exception {
        Intent asked = Hr.started(caller, CommonSelectedList.class);
        int code = shadowOf(caller).getNextStartedActivityForResult().requestCode;  // the latest first
        CommonSelectedList picker = Hr.open(CommonSelectedList.class, asked);
        picker.findViewById(R.id.add).performClick();
        T add = Hr.open(screen, Hr.started(picker, screen));
        act.on(add);
        Hr.waitFor(add::isFinishing);
        shadowOf(caller).callOnActivityResult(code, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void createACategoryWithItsContractorAndLeader() throws Exception {
        MusterEmployeeEntry entry = entryScreen();
        entry.findViewById(R.id.muster_category_in).performClick();
        addThrough(entry, AddMusterCategory.class, category -> {
            category.findViewById(R.id.leader_in).performClick();
            Hr.waitFor(() -> Hr.text(category).contains("Please select Contractor first"));
            category.findViewById(R.id.contractor_in).performClick();
            addThrough(category, AddContractorDialogActivity.class, dialog -> {
                type(dialog, R.id.editText2, "Patil Labour Co");
                dialog.findViewById(R.id.submit).performClick();
            });
            category.findViewById(R.id.leader_in).performClick();
            addThrough(category, AddLeaderDialogActivity.class, dialog -> {
                type(dialog, R.id.editText2, "Gang of Suresh");
                dialog.findViewById(R.id.submit).performClick();
            });
            type(category, R.id.team_name_in, "Bar Bender");
            type(category, R.id.team_rate_in, "700");
            type(category, R.id.working_hours_in, "9");
            Hr.tap(category.findViewById(R.id.bottombar));
        });
        assertEquals("Bar Bender", ((TextView) entry.findViewById(R.id.muster_category_in)).getText().toString());
        JSONObject contractor = server.db.first("muster_categories", "emp_cat_name", "Patil Labour Co");
        JSONObject leader = server.db.first("muster_categories", "emp_cat_name", "Gang of Suresh");
        JSONObject team = server.db.first("muster_categories", "emp_cat_name", "Bar Bender");
        assertEquals("N", contractor.getString("status"));
        assertEquals(contractor.getString("emp_cat_id"), leader.getString("emp_cat_parent"));
        assertEquals(leader.getString("emp_cat_id"), team.getString("emp_cat_parent"));
        assertEquals("S", team.getString("status"));
        assertEquals("700", team.getString("rate_cat"));
    }

    @Test
    public void monthlyMusterAttendanceOfALabourer() throws Exception {
        MonthlyMusterAttendanceReport report = Hr.open(MonthlyMusterAttendanceReport.class,
                Hr.quickAction("Muster Monthly Attendance Report", MonthlyMusterAttendanceReport.class));
        // The labour picker (this site's muster) opens at start.
        Hr.pick(report, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Raju Yadav"));
        Hr.waitFor(() -> Hr.text(report).contains("08:10 AM"));
        assertTrue(Hr.text(report).contains("05:40 PM"));
        assertEquals("Raju Yadav", ((TextView) report.findViewById(R.id.emp_name)).getText().toString());
        Screens.leave(report);
    }

    /** A month with no days shows the no-records text; the current month's days then hide it again. */
    @Test
    public void noRecordsTextGoesWhenAMonthWithDaysLoads() throws Exception {
        MonthlyMusterAttendanceReport report = Hr.open(MonthlyMusterAttendanceReport.class,
                Hr.quickAction("Muster Monthly Attendance Report", MonthlyMusterAttendanceReport.class));
        Hr.pick(report, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Raju Yadav"));
        RecyclerView rows = report.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        int now = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH);
        for (int pick : new int[]{(now + 6) % 12, now}) {
            report.findViewById(R.id.month).performClick();
            android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            Hr.row(picker.findViewById(R.id.month_recyclerview), pick).performClick();
            picker.findViewById(R.id.done).performClick();
            Hr.waitFor(() -> (rows.getAdapter().getItemCount() > 0) == (pick == now));
        }
        assertFalse(report.findViewById(R.id.found).isShown());
    }
}
