package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melrarix.concorderp.activities.ExceptionReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** The crash screen sends the crash and the device's details to elog.php. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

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
        Flow.unlock(server, "1", "12345");
        Intent crash = new Intent(RuntimeEnvironment.getApplication(), ExceptionReporter.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom\n\tat Demo.run(Demo.java:1)");
        Robolectric.buildActivity(ExceptionReporter.class, crash).setup();
        Flow.waitFor(() -> "Error reporting successfull".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject log = server.db.all("error_logs").get(0);
        assertTrue(log.getString("error"), log.getString("error").contains("boom"));
        assertEquals("1", log.getString("user_id"));
    }
}
