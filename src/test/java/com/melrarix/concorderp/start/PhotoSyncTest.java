package com.melrarix.concorderp.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreExpenseActivity;
import com.melrarix.concorderp.activities.AttendanceActivity;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ExpenseEntry;
import com.melrarix.concorderp.activities.NewAttendanceActivityWithMap;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.location.LocationInstance;
import com.melrarix.concorderp.services.ImageUploadIntentService;
import com.savvi.rangedatepicker.CalendarPickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import erpserver.ErpServer;

/**
 * Photos and files sent after their record: the attendance photo (sync work and the map screen's
 * upload service) and an expense line's files (sync work). Delayed work runs when WorkManager's
 * JobScheduler job is started, as the system does once its delay is over.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSyncTest {

    ErpServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Flow.unlock(server, "1", "12345");
        Flow.workManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The camera screen the caller opened takes its picture and hands the file back. */
    private static String photo(Activity caller) throws Exception {
        Intent capture = Flow.started(caller);
        CaptureImageActivity camera = Robolectric.buildActivity(CaptureImageActivity.class, capture).setup().get();
        camera.findViewById(R.id.capture).performClick();
        Flow.waitFor(camera::isFinishing);
        shadowOf(caller).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return shadowOf(camera).getResultIntent().getStringExtra("file_path");
    }

    @Test
    public void attendancePhotoFollowsItsPunch() throws Exception {
        AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class, new Intent().putExtra("type", "self")).setup().get();
        // Play services' location-settings check can't answer here: its success handler is called.
        screen.startService();
        Robolectric.buildService(LocationInstance.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        String path = photo(screen);
        Flow.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject punch = server.db.first("punches", "entered_by", "1");
        assertFalse(punch.has("file"));

        Flow.waitFor(() -> {
            Flow.runScheduledJobs();
            return OfflineEntries.getAppDatabase(app).selfAttendanceDao().getAttendanceOfflineData().isEmpty();
        });
        assertTrue(server.db.files.containsKey(punch.getString("file")));
        assertFalse(new File(path).exists());
        // The screen authorises with the photo store, but asks for the plain upload ("0"): nothing goes to the store.
        Flow.waitFor(() -> !Flow.prefs().getString("uploadUrl", "").isEmpty());
        assertTrue(server.db.all("photo_store_files").isEmpty());
    }

    /** The server can't be reached when the photo's sync runs: the photo stays as taken, for the next run. */
    @Test
    public void attendancePhotoStaysAsTakenWhileItCannotBeSent() throws Exception {
        AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class, new Intent().putExtra("type", "self")).setup().get();
        screen.startService();
        Robolectric.buildService(LocationInstance.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        String path = photo(screen);
        Flow.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        byte[] taken = java.nio.file.Files.readAllBytes(new File(path).toPath());
        server.stop();
        Flow.waitFor(() -> {
            Flow.runScheduledJobs();
            for (androidx.work.WorkInfo work : androidx.work.WorkManager.getInstance(app).getWorkInfosForUniqueWork("offlineAttendace").get()) {
                if (!work.getState().isFinished()) return false;
            }
            return true;
        });
        assertEquals(1, OfflineEntries.getAppDatabase(app).selfAttendanceDao().getAttendanceOfflineData().size());
        assertArrayEquals(taken, java.nio.file.Files.readAllBytes(new File(path).toPath()));
    }

    /** The labour-contract client (36379) punches with the screen's own camera: the screen lives on and the photo follows. */
    @Test
    public void hiddenCameraPunchPhotoFollowsItsPunch() throws Exception {
        Flow.prefs().edit().putString("client_id", "36379").commit();
        AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class, new Intent().putExtra("type", "self")).setup().get();
        screen.startService();
        Robolectric.buildService(LocationInstance.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        screen.findViewById(R.id.punch).performClick();
        Flow.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Flow.waitFor(() -> {
            Flow.runScheduledJobs();
            return OfflineEntries.getAppDatabase(app).selfAttendanceDao().getAttendanceOfflineData().isEmpty();
        });
        assertTrue(server.db.files.containsKey(server.db.first("punches", "entered_by", "1").getString("file")));
    }

    @Test
    public void mapPunchPhotoIsAttachedToThatPunch() throws Exception {
        NewAttendanceActivityWithMap screen = Robolectric.buildActivity(NewAttendanceActivityWithMap.class, new Intent()).setup().get();
        // The location-settings check can't answer here: the screen goes on as when settings were turned on.
        shadowOf(screen).callOnActivityResult(300, Activity.RESULT_OK, new Intent());
        photo(screen);
        Flow.waitFor(() -> "Punched Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.db.find("punches", "entered_by", "1").size());

        Intent upload = shadowOf(screen).getNextStartedService();
        assertEquals(ImageUploadIntentService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(ImageUploadIntentService.class, upload).create().handleIntent();
        JSONObject punch = server.db.first("punches", "entered_by", "1");
        Flow.waitFor(() -> punch.has("file"));
        assertEquals(1, server.db.find("punches", "entered_by", "1").size());
        assertTrue(server.db.files.containsKey(punch.getString("file")));
    }

    @Test
    public void expenseLineFilesFollowTheLine() throws Exception {
        ExpenseEntry entry = Robolectric.buildActivity(ExpenseEntry.class).setup().get();
        entry.findViewById(R.id.select_date).performClick();
        Flow.waitFor(() -> entry.getSupportFragmentManager().findFragmentByTag("concord_calendar") != null);
        CalendarPickerView picker = ((DialogFragment) entry.getSupportFragmentManager().findFragmentByTag("concord_calendar")).getDialog()
                .findViewById(R.id.calendar_view);
        Calendar today = Calendar.getInstance();
        java.util.Date day = new java.util.GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTime();
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            Calendar shown = (Calendar) picker.getAdapter().getItem(i);
            if (shown.get(Calendar.YEAR) == today.get(Calendar.YEAR) && shown.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                picker.getAdapter().getView(i, null, picker).findViewWithTag(day).performClick();
            }
        }
        ((android.view.ViewGroup) entry.findViewById(R.id.continue_btn)).getChildAt(0).performClick();

        entry.findViewById(R.id.add_button).performClick();
        Intent lineAsked = Flow.started(entry);
        AddMoreExpenseActivity line = Robolectric.buildActivity(AddMoreExpenseActivity.class, lineAsked).setup().get();
        line.findViewById(R.id.account_name_in).performClick();
        Intent accountsAsked = Flow.started(line);
        CommonSelectedList accounts = Robolectric.buildActivity(CommonSelectedList.class, accountsAsked).setup().get();
        RecyclerView rows = accounts.findViewById(R.id.recyclerView);
        Flow.waitFor(() -> Flow.find(Flow.rows(rows), "Site Food") != null);
        Flow.tap(rows, "Site Food");
        shadowOf(line).receiveResult(accountsAsked, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        ((EditText) line.findViewById(R.id.amount)).setText("350");
        line.findViewById(R.id.attachments).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String bill = photo(line);
        line.findViewById(R.id.save).performClick();
        android.app.Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.editText2)).setText("Tea for labour");
        remark.findViewById(R.id.submit).performClick();
        shadowOf(entry).receiveResult(lineAsked, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        ((android.view.ViewGroup) entry.findViewById(R.id.continue_btn)).getChildAt(0).performClick();
        Flow.waitFor(entry::isFinishing);

        Flow.waitFor(() -> {
            Flow.runScheduledJobs();
            return OfflineEntries.getAppDatabase(app).expenseEntryAccountDetailsDao().getAccountDetailsAttachmentData().isEmpty()
                    && OfflineEntries.getAppDatabase(app).expenseEntryAccountDetailsDao().getAccountDetailsTextData().isEmpty();
        });
        JSONObject saved = server.db.first("expense_lines", "Remarks", "Tea for labour");
        assertEquals(1, saved.getJSONArray("attachment").length());
        assertTrue(server.db.files.containsKey(saved.getJSONArray("attachment").getJSONObject(0).getString("file_name")));
        assertFalse(new File(bill).exists());
    }
}
