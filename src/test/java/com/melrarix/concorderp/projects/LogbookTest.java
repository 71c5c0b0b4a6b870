package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.LogbookEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** The machine logbook: machine, readings opening where the last log closed, trip, operator. */
@RunWith(RobolectricTestRunner.class)
public class LogbookTest {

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

    @Test
    public void dayLogOfAMachine() throws Exception {
        LogbookEntry log = Ui.task("Logbook Entry", LogbookEntry.class);
        Ui.tap(log, R.id.continue_btn);
        assertTrue(Ui.snackbar(log, "Please select Machine Category"));
        log.findViewById(R.id.machine_cat_in).performClick();
        Ui.pick(log, "Excavator");
        Ui.tap(log, R.id.continue_btn);
        assertTrue(Ui.snackbar(log, "Please select Machine"));
        log.findViewById(R.id.machine_in).performClick();
        Ui.pick(log, "EX-200 - MH12EF1001");
        log.findViewById(R.id.shift_in).performClick();
        Ui.pick(log, "Day shift");
        Ui.tap(log, R.id.continue_btn);

        EditText opening = log.findViewById(R.id.tacho_opening_in);
        Ui.waitFor(() -> opening.getText().toString().equals("1200"));
        // A lone decimal point, as typed before the digits, leaves the total as it was.
        ((EditText) log.findViewById(R.id.tacho_closing_in)).setText(".");
        ((EditText) log.findViewById(R.id.tacho_closing_in)).setText("1250");
        ((EditText) log.findViewById(R.id.fuel_issue_in)).setText(".");
        ((EditText) log.findViewById(R.id.fuel_issue_in)).setText("10");
        ((EditText) log.findViewById(R.id.fuel_closing_in)).setText(".");
        ((EditText) log.findViewById(R.id.fuel_closing_in)).setText("25");
        Ui.tap(log, R.id.continue_btn);

        ((EditText) log.findViewById(R.id.place_from_in)).setText("Quarry");
        log.findViewById(R.id.trip_type_in).performClick();
        Ui.pick(log, "Round Trip");
        Ui.tap(log, R.id.continue_btn);

        log.findViewById(R.id.driver_in).performClick();
        Ui.pick(log, "Suresh Patil");
        Ui.tap(log, R.id.continue_btn);
        // No work type: refused on the screen ("Please Enter Work Type"), nothing sent.
        assertEquals(1, server.db.all("logbooks").size());
        ((EditText) log.findViewById(R.id.work_type)).setText("Excavation");
        Ui.tap(log, R.id.continue_btn);
        Ui.waitFor(log::isFinishing);
        assertEquals("Data Added Successfully", ShadowToast.getTextOfLatestToast());

        JSONObject saved = server.db.all("logbooks").get(1);
        assertEquals("85", saved.getString("txtmachine"));
        assertEquals("1", saved.getString("shift_id"));
        assertEquals("1200", saved.getString("techometer_open_reading"));
        assertEquals("50.0", saved.getString("txtotaldistance"));
        assertEquals("Quarry", saved.getString("location_from"));
        assertEquals("2", saved.getString("trip_type"));
        assertEquals("231", saved.getString("driver_operator_name"));
    }

    @Test
    public void expiredSessionAsksForTheCpin() throws Exception {
        LogbookEntry log = Ui.task("Logbook Entry", LogbookEntry.class);
        log.findViewById(R.id.machine_cat_in).performClick();
        Ui.pick(log, "Tipper");
        log.findViewById(R.id.machine_in).performClick();
        Ui.pick(log, "Tipper - MH12GH2002");
        for (int i = 0; i < 3; i++) Ui.tap(log, R.id.continue_btn);
        ((EditText) log.findViewById(R.id.work_type)).setText("Haulage");
        server.expireSessions();
        Ui.tap(log, R.id.continue_btn);
        assertEquals(com.melrarix.concorderp.activities.EnterCpin.class.getName(), Ui.started(log).getComponent().getClassName());
        assertEquals(1, server.db.all("logbooks").size());
    }

    /** Turning the phone with the date picker open closes the picker; the date can be picked again. */
    @Test
    public void turningThePhoneWithTheDatePickerOpen() throws Exception {
        ActivityController<LogbookEntry> log = Robolectric.buildActivity(LogbookEntry.class, Ui.started(Ui.tile("Logbook Entry"))).setup();
        Ui.tap(log.get(), R.id.date_in);
        log.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(log.get().getSupportFragmentManager().findFragmentByTag("concord_calendar"));
        Ui.tap(log.get(), R.id.date_in);
        assertNotNull(log.get().getSupportFragmentManager().findFragmentByTag("concord_calendar"));
    }
}
