package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ExceptionReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import erpserver.ErpServer;

/** A crash goes through the app's crash handler to the crash screen, which sends it and the device's details to elog.php. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashReportTest.ProcessStays.class)
public class CrashReportTest {

    /** The crash handler ends the process once the crash screen is started; here the test's JVM goes on. */
    @Implements(CustomActivityOnCrash.class)
    public static class ProcessStays {
        @Implementation
        protected static void killCurrentProcess() {
        }
    }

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
    public void crashIsReported() throws Exception {
        Flow.next(Flow.unlock(server, "1", "12345"), com.melrarix.concorderp.activities.NewDashboardActivity.class);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionReporter.class.getName(), crash.getComponent().getClassName());
        Robolectric.buildActivity(ExceptionReporter.class, crash).setup();
        Flow.waitFor(() -> "Error reporting successfull".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject log = server.db.all("error_logs").get(0);
        assertTrue(log.getString("error"), log.getString("error").contains("boom"));
        assertEquals("1", log.getString("user_id"));
    }

    @Test
    public void crashIsReportedOnceWhenTheScreenComesBack() throws Exception {
        Flow.next(Flow.unlock(server, "1", "12345"), com.melrarix.concorderp.activities.NewDashboardActivity.class);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ExceptionReporter> screen = Robolectric.buildActivity(ExceptionReporter.class, crash).setup();
        Flow.waitFor(() -> "Error reporting successfull".equals(ShadowToast.getTextOfLatestToast()));
        screen.pause().stop().restart().start().resume();
        Thread.sleep(1000);
        assertEquals(1, server.db.all("error_logs").size());
        assertEquals(View.GONE, screen.get().findViewById(R.id.progress).getVisibility());
    }
}
