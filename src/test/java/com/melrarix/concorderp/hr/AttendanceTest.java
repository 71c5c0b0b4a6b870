package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AttendanceActivity;
import com.melrarix.concorderp.activities.AttendanceHistory;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedListWithImage;
import com.melrarix.concorderp.activities.MonthlyAttendanceActivity;
import com.melrarix.concorderp.activities.OfflineAttendanceActivity;
import com.melrarix.concorderp.activities.OfflineItemsActivity;
import com.melrarix.concorderp.activities.EnterCpin;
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

/** Punching attendance (self, offline, for another employee), its history, an employee's month and the attendance lists. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
        Hr.login(server, "1", "12345");
        Hr.workManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens the punch screen; Play services' location-settings check can't answer on this host, so
     * its success handler (startService) is called, and the location service it starts gives the fix.
     */
    static AttendanceActivity open(String type) {
        AttendanceActivity a = Hr.open(AttendanceActivity.class, new Intent().putExtra("type", type));
        a.startService();
        Robolectric.buildService(LocationInstance.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        return a;
    }

    /** Takes the selfie in the capture screen the punch screen opened and hands it back. */
    static void selfie(AttendanceActivity a) throws Exception {
        Intent capture = Hr.started(a, CaptureImageActivity.class);
        CaptureImageActivity cam = Hr.open(CaptureImageActivity.class, capture);
        cam.findViewById(R.id.capture).performClick();
        Hr.waitFor(cam::isFinishing);
        shadowOf(a).receiveResult(capture, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    }

    @Test
    public void selfPunchShowsTimesAndKeepsThePunch() throws Exception {
        AttendanceActivity a = open("self");
        selfie(a);
        Hr.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject punch = server.db.first("punches", "employee_id", "201");
        assertEquals("18.52", punch.getString("latitude"));
        // The day's seeded first punch is at 00:01: this punch is the day's in or out time, and the screen shows it there.
        String made = java.time.LocalDateTime.parse(punch.getString("time_in_date").replace(' ', 'T')).format(java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US));
        boolean out = punch.getString("time_in_date").equals(server.db.first("attendance", "employee_id", "201", "att_date", Db.day(0)).getString("out_time"));
        assertEquals(made, ((TextView) a.findViewById(out ? R.id.outtime : R.id.intime)).getText().toString());

        // The history screen behind the bottom bar lists this month's days and today's punches; its month toggle loads last month.
        a.findViewById(R.id.bottombar).performClick();
        AttendanceHistory h = Hr.open(AttendanceHistory.class, Hr.started(a, AttendanceHistory.class));
        Hr.waitFor(() -> Hr.text(h).contains(made));
        assertEquals(View_VISIBLE, h.findViewById(R.id.current_day_pending_records).getVisibility());
        java.time.LocalDate last = java.time.LocalDate.now().minusMonths(1).withDayOfMonth(1);
        server.db.add("attendance", "id", new JSONObject().put("employee_id", "201").put("att_date", last.toString()).put("in_time", last + " 09:15:00").put("out_time", last + " 18:20:00"));
        h.findViewById(R.id.bottombar).performClick();
        String lastDay = last.format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yy", java.util.Locale.US));
        Hr.waitFor(() -> Hr.text(h.findViewById(R.id.recyclerView)).contains(lastDay));
        assertEquals("Previous Month", ((TextView) h.findViewById(R.id.record_type)).getText().toString());
        // Going home and back reloads the month under the title: last month's days come again.
        android.app.Instrumentation home = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        home.callActivityOnPause(h);
        home.callActivityOnStop(h);
        home.callActivityOnRestart(h);
        home.callActivityOnStart(h);
        home.callActivityOnResume(h);
        Hr.waitFor(() -> Hr.text(h.findViewById(R.id.recyclerView)).contains(lastDay));
        // Back to this month with the server gone: the load fails, and last month's days don't stay under this month's title.
        server.stop();
        h.findViewById(R.id.bottombar).performClick();
        Hr.waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Current Month", ((TextView) h.findViewById(R.id.record_type)).getText().toString());
        assertFalse(Hr.text(h.findViewById(R.id.recyclerView)).contains(lastDay));
        Screens.leave(h);
    }

    static final int View_VISIBLE = android.view.View.VISIBLE;

    /** In the history a day whose out time comes as midnight shows as not punched out, as a midnight in time does. */
    @Test
    public void historyShowsAMidnightOutTimeAsNotPunched() throws Exception {
        server.db.first("attendance", "employee_id", "201", "att_date", Db.day(0)).put("out_time", Db.day(0) + " 00:00:00");
        AttendanceActivity a = open("self");
        a.findViewById(R.id.bottombar).performClick();
        AttendanceHistory h = Hr.open(AttendanceHistory.class, Hr.started(a, AttendanceHistory.class));
        RecyclerView rows = h.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals(h.getString(R.string.not_punched), ((TextView) Hr.row(rows, 0).findViewById(R.id.out_time)).getText().toString());
    }

    /** A sync of this chain cancelled earlier doesn't keep an online punch's photo from the server. */
    @Test
    public void punchPhotoIsSentAfterAnEarlierSyncWasCancelled() throws Exception {
        Hr.cancelledChain("offlineAttendace", com.melrarix.concorderp.works.ImagesAttendanceSync.class);
        AttendanceActivity a = open("self");
        selfie(a);
        Hr.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        Hr.waitFor(() -> {
            Hr.runScheduledJobs();
            return !server.db.first("punches", "employee_id", "201").optString("file").isEmpty();
        });
    }

    @Test
    public void offlinePunchIsSyncedByTheWorker() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        server.db.all("attendance").clear();
        AttendanceActivity a = open("self");
        selfie(a);
        Hr.waitFor(() -> "Attendance punched. Syncing data".equals(ShadowToast.getTextOfLatestToast()));
        // The text worker sent the stored punch with its own time; the row now waits for its photo upload.
        Hr.waitFor(() -> server.db.first("attendance", "employee_id", "201") != null);
        List<SelfAttendanceOfflineEntry> rows = OfflineEntries.getAppDatabase(a).selfAttendanceDao().getListForImageData();
        String id = server.db.first("punches", "employee_id", "201").getString("punch_app_id");
        assertTrue(rows.stream().anyMatch(row -> id.equals(row.getPunch_app_id())));
        // Once its delay is over the photo worker sends it: it becomes the day's in photo.
        Hr.waitFor(() -> {
            Hr.runScheduledJobs();
            return OfflineEntries.getAppDatabase(a).selfAttendanceDao().getListForImageData().isEmpty();
        });
        String photo = server.db.first("punches", "punch_app_id", id).getString("file");
        assertEquals(photo, server.db.first("attendance", "employee_id", "201").getString("thumbnail"));
    }

    @Test
    public void offlineMenuPunchIsSentWithItsPhotoWhenTheNetworkReturns() throws Exception {
        MusterTest.network(false);
        OfflineItemsActivity menu = Hr.open(OfflineItemsActivity.class);
        Hr.tap(menu.findViewById(R.id.self_attendance));
        OfflineAttendanceActivity off = Hr.open(OfflineAttendanceActivity.class, Hr.started(menu, OfflineAttendanceActivity.class));
        off.findViewById(R.id.punch).performClick();
        MusterTest.selfie(off);
        assertTrue(((android.widget.ListView) off.findViewById(R.id.entries)).getAdapter().getItem(0).toString().endsWith("Self  Waiting to sync"));
        assertTrue(server.db.all("punches").isEmpty());

        MusterTest.network(true);
        Hr.waitFor(() -> {
            Hr.runScheduledJobs();
            return OfflineEntries.getAppDatabase(off).selfAttendanceDao().getAttendanceOfflineData().isEmpty();
        });
        JSONObject punch = server.db.first("punches", "employee_id", "201");
        assertEquals("18.52", punch.getString("latitude"));
        assertTrue(server.db.files.containsKey(punch.getString("file")));
    }

    @Test
    public void supervisorPunchesAnEmployeeOfTheSite() throws Exception {
        AttendanceActivity a = open("supervisor");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> list.getAdapter().getItemCount() == 2);
        Hr.row(list, 0).findViewById(R.id.radio).performClick();
        selfie(a);
        Hr.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha Rao", ((TextView) a.findViewById(R.id.emp_name)).getText().toString());
        assertEquals("In:12:01 AM", ((TextView) a.findViewById(R.id.intime)).getText().toString());
        assertEquals("1", server.db.first("punches", "employee_id", "201").getString("entered_by"));
    }

    @Test
    public void expiredSessionOpensEnterCpin() throws Exception {
        AttendanceActivity a = open("self");
        server.expireSessions();
        selfie(a);
        Hr.started(a, EnterCpin.class);
        assertTrue(server.db.all("punches").isEmpty());
    }

    @Test
    public void monthlyAttendanceOfAnEmployee() throws Exception {
        MonthlyAttendanceActivity month = Hr.open(MonthlyAttendanceActivity.class);
        // The employee picker opens at start.
        Hr.pick(month, CommonSelectedListWithImage.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Asha Rao"));
        assertEquals("Asha Rao", ((TextView) month.findViewById(R.id.emp_name)).getText().toString());
        String thisMonth = Db.day(0).substring(0, 8);
        long days = server.db.find("attendance", "employee_id", "201").stream().filter(a -> a.optString("att_date").startsWith(thisMonth)).count();
        RecyclerView rows = month.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == days || days == 0 && month.findViewById(R.id.found).isShown());
    }

    /** A month with no days shows the no-records text; the current month's days then hide it again. */
    @Test
    public void noRecordsTextGoesWhenAMonthWithDaysLoads() throws Exception {
        MonthlyAttendanceActivity month = Hr.open(MonthlyAttendanceActivity.class);
        Hr.pick(month, CommonSelectedListWithImage.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Asha Rao"));
        RecyclerView rows = month.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        int now = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH);
        for (int pick : new int[]{(now + 6) % 12, now}) {
            month.findViewById(R.id.month).performClick();
            android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            Hr.row(picker.findViewById(R.id.month_recyclerview), pick).performClick();
            picker.findViewById(R.id.done).performClick();
            Hr.waitFor(() -> rows.getAdapter() != null && (rows.getAdapter().getItemCount() > 0) == (pick == now));
        }
        assertFalse(month.findViewById(R.id.found).isShown());
    }

    /** A month tapped twice in the picker is picked once, and Done shows it. */
    @Test
    public void monthTappedTwiceInThePicker() throws Exception {
        MonthlyAttendanceActivity month = Hr.open(MonthlyAttendanceActivity.class);
        month.findViewById(R.id.month).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View january = Hr.row(picker.findViewById(R.id.month_recyclerview), 0);
        january.performClick();
        january.performClick();
        picker.findViewById(R.id.done).performClick();
        assertTrue(((TextView) month.findViewById(R.id.month)).getText().toString().startsWith("JANUARY"));
    }
}
