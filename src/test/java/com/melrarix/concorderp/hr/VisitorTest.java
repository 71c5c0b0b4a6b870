package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.EnterMobileNumberActivity;
import com.melrarix.concorderp.activities.MeetingPersonsList;
import com.melrarix.concorderp.activities.VisitedMe;
import com.melrarix.concorderp.activities.VisitorEntryForm;
import com.melrarix.concorderp.activities.VisitorList;
import com.melrarix.concorderp.activities.VisitorListForDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Visitors: registering a visit, the visitor log and out time, and deciding on the visitors who came to meet me. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    ErpServer server;

    @Before
    public void start() throws Exception {
        server = ErpServer.start(0);
        Hr.login(server, "1", "12345");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void rejectingAVisitorNeedsAReason() throws Exception {
        VisitedMe me = Hr.open(VisitedMe.class);
        RecyclerView rows = me.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        Hr.row(rows, 1).findViewById(R.id.cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.okbutton).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.remark)).setText("Not expected today");
        ask.findViewById(R.id.okbutton).performClick();
        // The list reopens with fresh data.
        Hr.started(me, VisitedMe.class);
        assertEquals("REJECTED", server.db.first("visitors", "id", "2").getString("appr_status"));
        assertEquals("Not expected today", server.db.first("visitors", "id", "2").getString("remark"));
    }

    /** Types a mobile number on the screen's keyboard field; at ten digits the lookup opens the entry form. */
    static Intent enterMobile(String mobile) throws Exception {
        EnterMobileNumberActivity enter = Hr.open(EnterMobileNumberActivity.class);
        ((EditText) enter.findViewById(R.id.mobile_no)).setText(mobile);
        return Hr.started(enter, VisitorEntryForm.class);
    }

    @Test
    public void aNewMobileOpensABlankForm() throws Exception {
        Intent form = enterMobile("9333333333");
        VisitorEntryForm f = Hr.open(VisitorEntryForm.class, form);
        assertEquals("9333333333", ((EditText) f.findViewById(R.id.contact)).getText().toString());
        assertEquals("", ((EditText) f.findViewById(R.id.first_name)).getText().toString());
        // Nothing is sent without the visitor's photo.
        Hr.touch(f.findViewById(R.id.submit), MotionEvent.ACTION_UP);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.first_click_visitor_picture), ShadowToast.getTextOfLatestToast());
    }

    /** Fills the entry form: the visitor's photo, the first visitor type and the second row of the list it opens, and the reason for coming. */
    private static void fillVisit(VisitorEntryForm f) throws Exception {
        Hr.touch(f.findViewById(R.id.framlayout), MotionEvent.ACTION_UP);
        Hr.pick(f, CaptureImageActivity.class, cam -> cam.findViewById(R.id.capture).performClick());
        // The visitor type opens the industries of that type.
        RecyclerView types = f.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 3);
        Hr.row(types, 0).findViewById(R.id.name).performClick();
        Hr.pick(f, MeetingPersonsList.class, list -> {
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
            Hr.row(rows, 1).findViewById(R.id.name).performClick();
        });
        ((EditText) f.findViewById(R.id.comefrom)).setText("Steel delivery");
    }

    @Test
    public void aKnownVisitorComesAgain() throws Exception {
        VisitorEntryForm f = Hr.open(VisitorEntryForm.class, enterMobile("9222222222"));
        assertEquals("Nikhil", ((EditText) f.findViewById(R.id.first_name)).getText().toString());
        fillVisit(f);
        Hr.touch(f.findViewById(R.id.submit), MotionEvent.ACTION_UP);
        Hr.waitFor(f::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.visitor_added_successfully), ShadowToast.getTextOfLatestToast());
        org.json.JSONObject v = server.db.find("visitors", "tel_mob", "9222222222").get(1);
        assertEquals("Steel delivery", v.getString("reason_for_coming"));
        assertEquals("2", v.getString("industry"));
        assertEquals("201", v.getString("contact_person_id"));
        assertFalse(v.getString("visitor_img").isEmpty());
    }

    @Test
    public void aVisitSentWithoutNetworkKeepsTheForm() throws Exception {
        VisitorEntryForm f = Hr.open(VisitorEntryForm.class, enterMobile("9222222222"));
        fillVisit(f);
        server.stop();
        Hr.touch(f.findViewById(R.id.submit), MotionEvent.ACTION_UP);
        Hr.waitFor(() -> ShadowToast.showedToast("Unable to submit. Please check your connection and try again."));
        assertFalse(f.isFinishing());
    }

    @Test
    public void theVisitorLogMarksAnOpenVisitOut() throws Exception {
        VisitorList log = Hr.open(VisitorList.class);
        RecyclerView people = log.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 2);
        Hr.row(people, 1).findViewById(R.id.relative).performClick();
        VisitorListForDetail visits = Hr.open(VisitorListForDetail.class, Hr.started(log, VisitorListForDetail.class));
        RecyclerView rows = visits.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The open visit is swiped left.
        Hr.swipe(rows, 0);
        Hr.started(visits, VisitorListForDetail.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.out_time_updated), ShadowToast.getTextOfLatestToast());
        assertFalse(server.db.first("visitors", "id", "2").getString("departure_date").isEmpty());
    }
}
