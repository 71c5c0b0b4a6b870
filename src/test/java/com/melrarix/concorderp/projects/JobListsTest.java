package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.melrarix.concorderp.R;

import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.JobCardDetail;
import com.melrarix.concorderp.activities.JobSheetDetail;
import com.melrarix.concorderp.activities.JobcardListActivity;
import com.melrarix.concorderp.activities.JobsheetListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

/** Browsing the site's job cards and job sheets and opening one. */
@RunWith(RobolectricTestRunner.class)
public class JobListsTest {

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
    public void jobCardsOfTheSiteAndOneCardsLines() throws Exception {
        JobcardListActivity list = Ui.dashboardTile("Job Cards", JobcardListActivity.class);
        Ui.waitFor(() -> Ui.shows(list, "JC-14"));
        assertTrue(Ui.shows(list, "JC-15"));
        Ui.click(list, "JC-14");
        JobCardDetail card = Ui.next(list, JobCardDetail.class);
        assertTrue(Ui.shows(card, "Jobcard No.-JC-14"));
        assertTrue(Ui.text(card).contains("Hydraulic oil"));
        assertTrue(Ui.text(card).contains("JCB 3DX - MH12AB1234"));
    }

    @Test
    public void jobSheetsOfTheSiteAndOneSheetsLines() throws Exception {
        AddTasksActivity tasks = Ui.tile("Upload offline data");
        JobsheetListActivity list = Ui.next(tasks, JobsheetListActivity.class);
        Ui.waitFor(() -> Ui.shows(list, "JCB 3DX - MH12AB1234"));
        Ui.click(list, "JCB 3DX - MH12AB1234");
        JobSheetDetail sheet = Ui.next(list, JobSheetDetail.class);
        assertTrue(Ui.text(sheet).contains("Bucket teeth"));
        Screens.leave(list);
    }

    /** The server offers no filters for job cards or job sheets: a tap on either list's filter opens nothing. */
    @Test
    public void filterOfJobCardsAndJobSheets() throws Exception {
        JobcardListActivity cards = Ui.dashboardTile("Job Cards", JobcardListActivity.class);
        Ui.waitFor(() -> Ui.shows(cards, "JC-14"));
        cards.findViewById(R.id.filter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(shadowOf(cards).getNextStartedActivity());
        JobsheetListActivity sheets = Ui.next(Ui.tile("Upload offline data"), JobsheetListActivity.class);
        Ui.waitFor(() -> Ui.shows(sheets, "JCB 3DX - MH12AB1234"));
        sheets.findViewById(R.id.filter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(shadowOf(sheets).getNextStartedActivity());
    }

    @Test
    public void anotherSitesCardsAreNotListed() throws Exception {
        Ui.prefs().edit().putString("lastsiteid", "12").commit();
        JobcardListActivity list = Ui.dashboardTile("Job Cards", JobcardListActivity.class);
        Ui.waitFor(() -> Ui.text(list).contains("found") || Ui.text(list).contains("No"));
        assertFalse(Ui.shows(list, "JC-14"));
    }
}
