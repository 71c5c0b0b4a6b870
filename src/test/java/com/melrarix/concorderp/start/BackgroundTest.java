package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;


import com.google.firebase.messaging.RemoteMessage;
import com.melrarix.concorderp.FirebaseNotificationsServices.FirebaseMessaging;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.DynamicListActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.ProjectManagementActivity;
import com.melrarix.concorderp.dao.GpsDataDao;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.services.LocationUpdatesService;
import com.melrarix.concorderp.utility_classes.BackBlazeAuthenticationManager;
import com.melrarix.concorderp.services.JSONExceptionReportingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import erpserver.ErpServer;

/** Work the app does off screen: error reports, push messages, tracking and uploads. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void jsonErrorIsReportedWithTheDeviceInfo() throws Exception {
        Flow.unlock(server, "1", "12345");
        // A project without an account head: its row lacks account_head_name, which the report's search reads.
        server.db.add("projects", "id", new JSONObject().put("project_name", "Depot shed").put("site_id", "12").put("start_date", "2025-07-01")
                .put("finish_date", "2025-12-31").put("completed_percent", "5").put("status", "pending"));
        ProjectManagementActivity projects = Robolectric.buildActivity(ProjectManagementActivity.class).setup().get();
        ((android.view.ViewGroup) projects.findViewById(R.id.project_completion_report)).getChildAt(0).performClick();
        DynamicListActivity screen = Flow.next(projects, DynamicListActivity.class);
        Flow.waitFor(() -> Flow.text(screen).contains("NH-48 widening"));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((androidx.appcompat.widget.SearchView) screen.findViewById(R.id.searchbox)).setQuery("NH", false);
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(JSONExceptionReportingService.class.getName(), report.getComponent().getClassName());
        Robolectric.buildIntentService(JSONExceptionReportingService.class, report).create().handleIntent();
        Flow.waitFor(() -> !server.db.all("error_logs").isEmpty());
        JSONObject log = server.db.all("error_logs").get(0);
        assertTrue(log.getString("error").contains("No value for account_head_name"));
        assertTrue(log.getString("deviceinfo").contains("SERIAL"));
    }

    @Test
    public void pushMessageIsShown() {
        FirebaseMessaging service = Robolectric.buildService(FirebaseMessaging.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("erp@fcm").addData("title", "New task")
                .addData("body", "Pour slab assigned by Asha Rao").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New task", shadowOf(shown).getContentTitle().toString());
        assertEquals("Pour slab assigned by Asha Rao", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void failedFixIsQueuedAndResentBySync() throws Exception {
        Flow.unlock(server, "1", "12345");
        Flow.workManager();
        Robolectric.buildActivity(NewDashboardActivity.class).setup();
        Intent tracking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationUpdatesService.class.getName(), tracking.getComponent().getClassName());
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class, tracking).create().startCommand(0, 1).get();
        Flow.prefs().edit().putString("main_url", "http://127.0.0.1:1").commit();
        Location fix = new Location("fused");
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        fix.setAccuracy(20);
        service.onLocationChanged(fix);
        GpsDataDao queue = OfflineEntries.getAppDatabase(RuntimeEnvironment.getApplication()).gpsDataDao();
        Flow.waitFor(() -> queue.getGpsItems().size() == 1);
        assertTrue(server.db.find("gps_tracking", "user_id", "1").isEmpty());

        Flow.prefs().edit().putString("main_url", server.url()).commit();
        // The service's periodic SyncOfflineLocationData runs when its JobScheduler job starts.
        Flow.waitFor(() -> {
            Flow.runScheduledJobs();
            return queue.getGpsItems().isEmpty();
        });
        assertEquals("19.07", server.db.find("gps_tracking", "user_id", "1").get(0).getString("latitude"));
    }

    @Test
    public void photoStoreAuthorisationIsKept() throws Exception {
        Flow.unlock(server, "1", "12345");
        new BackBlazeAuthenticationManager(RuntimeEnvironment.getApplication()).syncAuthToken();
        Flow.waitFor(() -> !Flow.prefs().getString("uploadUrl", "").isEmpty());
        assertEquals(server.url() + "/b2/upload", Flow.prefs().getString("uploadUrl", ""));
        assertEquals(server.db.first("photo_store_tokens", "user_id", "1").getString("token"), Flow.prefs().getString("authorizationToken", ""));
    }
}
