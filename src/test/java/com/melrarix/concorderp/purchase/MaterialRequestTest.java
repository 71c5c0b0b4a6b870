package com.melrarix.concorderp.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.MRApprovalSuccessfull;
import com.melrarix.concorderp.activities.MaterialRequestConfirActivityNew;
import com.melrarix.concorderp.activities.MaterialRequestDetail;
import com.melrarix.concorderp.activities.MaterialRequestList;
import com.melrarix.concorderp.activities.MyMaterialRequestDetail;
import com.melrarix.concorderp.activities.MyMaterialRequestList;
import com.melrarix.concorderp.activities.NewDashboardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Material requests: the pending list, its approvers, decisions by swipe and per item, my requests. */
@RunWith(RobolectricTestRunner.class)
public class MaterialRequestTest extends Session {

    private JSONObject mr(String id) {
        return server.db.first("material_requests", "id", id);
    }

    /** Pending requests of my site, search, approvers of a level, the date filter. */
    @Test
    public void listSearchApproversAndFilter() throws Exception {
        ActivityController<MaterialRequestList> screen = Robolectric.buildActivity(MaterialRequestList.class).setup();
        MaterialRequestList list = screen.get();
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        String first = Ui.text(Ui.row(rows, 0));
        assertTrue(first, first.contains("MR-22") || first.contains("22"));

        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("21", true);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("", true);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 2);

        Ui.rows(list, R.id.recyclerView, 2);
        Ui.row(rows, 1).findViewById(R.id.level1).performClick();
        ListView names = Ui.sheetList();
        assertEquals(1, names.getAdapter().getCount());
        assertTrue(Ui.text(names.getAdapter().getView(0, null, names)).contains("Ravi Kumar"));
        // The sheet, closed and reopened for level 2, dials the approver it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        Ui.row(rows, 1).findViewById(R.id.level2).performClick();
        assertEquals("tel:9000000001", Ui.dialFirst(list, "Asha Rao"));

        // Yesterday to today on the filter page: the request of two days ago drops out.
        Ui.filter(screen, Ui.day(-1), Ui.day(0));
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
    }

    /** A request found by search is approved by a swipe: every item passes level 1; the chosen employee is told. */
    @Test
    public void swipeApprovesAWholeRequest() throws Exception {
        MaterialRequestList list = Ui.open(MaterialRequestList.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("21", true);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Ui.swipe(Ui.rows(list, R.id.recyclerView, 1), 0, true);
        Dialog remark = Ui.dialogWith(R.id.remark);
        remark.findViewById(R.id.okbutton).performClick();
        assertEquals(list.getString(R.string.enter_remark_here), ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.remark)).setText("Needed for PCC");
        remark.findViewById(R.id.okbutton).performClick();

        MaterialRequestConfirActivityNew confirm = Ui.next(list, MaterialRequestConfirActivityNew.class);
        Ui.click(confirm, R.id.confirmButton);
        Ui.pick(confirm, "Ravi Kumar");
        Ui.started(confirm, NewDashboardActivity.class);
        assertEquals("Record updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("2", mr("21").getString("pend_lvl"));
        assertEquals("Needed for PCC", mr("21").getJSONArray("items").getJSONObject(0).getString("remark"));
        assertEquals("pending", mr("22").getString("status"));
        assertEquals(1, server.db.find("notifications", "user_id", "2", "title", "Approval").size());
        Screens.leave(list);
    }

    /** With no network the pending requests and my requests cannot load; a tap on the filter then leaves each screen as it is. */
    @Test
    public void filterWhileTheListsCouldNotLoad() throws Exception {
        server.stop();
        MaterialRequestList list = Ui.open(MaterialRequestList.class);
        Ui.waitFor(() -> Ui.text(list.getWindow().getDecorView()).contains("Network Error"));
        Ui.touch(list.findViewById(R.id.filter));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        MyMaterialRequestList mine = Ui.open(MyMaterialRequestList.class);
        Ui.waitFor(() -> Ui.text(mine.getWindow().getDecorView()).contains("Network Error"));
        Ui.touch(mine.findViewById(R.id.filter));
        assertEquals(null, shadowOf(mine).getNextStartedActivity());
    }

    /** One request reviewed item by item; its document is downloaded from the server. */
    @Test
    public void reviewDecidesEachItemAndDownloadsTheDocument() throws Exception {
        MaterialRequestList list = Ui.open(MaterialRequestList.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        Ui.tap(Ui.row(rows, 1).findViewById(R.id.ripple));
        MaterialRequestDetail detail = Ui.next(list, MaterialRequestDetail.class);
        assertEquals("MR-21", ((TextView) detail.findViewById(R.id.toolbarText)).getText().toString());
        RecyclerView items = Ui.rows(detail, R.id.recyclerview_indent, 2);
        assertEquals(View.GONE, detail.findViewById(R.id.documents).getVisibility());

        Ui.click(detail, R.id.acceptButton);
        assertEquals("Change Atleast One Item Status", ShadowToast.getTextOfLatestToast());
        Ui.row(items, 0).findViewById(R.id.approve).performClick();
        Ui.row(items, 1).findViewById(R.id.reject).performClick();
        ((EditText) Ui.row(items, 1).findViewById(R.id.remark_in)).setText("Enough steel at site");
        long typed = System.currentTimeMillis();
        Ui.waitFor(() -> System.currentTimeMillis() > typed + 600); // the remark is taken after a 400 ms pause
        Ui.click(detail, R.id.acceptButton);
        Ui.pick(detail, "Meena Shah");
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        MRApprovalSuccessfull done = Ui.next(detail, MRApprovalSuccessfull.class);
        assertTrue(Ui.text(done.getWindow().getDecorView()).contains("MR-21"));
        Screens.leave(detail);

        // Level 1 passed: the approved item waits at level 2, the rejected one is settled.
        JSONObject mr = mr("21");
        assertEquals("2", mr.getString("pend_lvl"));
        assertEquals("PENDING", mr.getJSONArray("items").getJSONObject(0).getString("sanction_status"));
        assertEquals("REJECTED", mr.getJSONArray("items").getJSONObject(1).getString("sanction_status"));
        assertEquals("Enough steel at site", mr.getJSONArray("items").getJSONObject(1).getString("remark"));

        rows = Ui.rows(list, R.id.recyclerView, 2);
        Ui.tap(Ui.row(rows, 0).findViewById(R.id.ripple));
        detail = Ui.next(list, MaterialRequestDetail.class);
        View document = detail.findViewById(R.id.documents);
        Ui.waitFor(() -> document.getVisibility() == View.VISIBLE);
        Ui.tap(document);
        assertEquals(server.url() + "/upload_vchrdoc/mr_22_boq.pdf", Ui.lastDownload(detail));
        assertTrue(server.db.files.containsKey("mr_22_boq.pdf"));
    }

    /** Leaving a request while its items load, and again while its decision is sent: on return the items load and the wait ends. */
    @Test
    public void leavingWhileTheItemsLoadOrTheDecisionIsSent() throws Exception {
        MaterialRequestList list = Ui.open(MaterialRequestList.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        Ui.tap(Ui.row(rows, 1).findViewById(R.id.ripple));
        ActivityController<MaterialRequestDetail> screen = Robolectric.buildActivity(MaterialRequestDetail.class, Ui.started(list, MaterialRequestDetail.class));
        MaterialRequestDetail detail = Screens.leftWhileLoading(screen, server);
        RecyclerView items = Ui.rows(detail, R.id.recyclerview_indent, 2);
        Ui.row(items, 0).findViewById(R.id.approve).performClick();
        Ui.click(detail, R.id.acceptButton);
        Ui.pick(detail, "Meena Shah");
        // the decision is queued by an AsyncTask: run it at once, so it is queued before the screen stops
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        synchronized (server) {
            ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
            screen.pause().stop();
        }
        screen.restart().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** My own requests; an approver-only decision is not offered to their author. */
    @Test
    public void myRequestsOpenReadOnlyForTheirAuthor() throws Exception {
        Ui.login(server, "3", "54321");
        MyMaterialRequestList list = Ui.open(MyMaterialRequestList.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        Ui.tap(Ui.row(rows, 0).findViewById(R.id.ripple));
        MyMaterialRequestDetail detail = Ui.next(list, MyMaterialRequestDetail.class);
        assertEquals("MR-22", ((TextView) detail.findViewById(R.id.toolbarText)).getText().toString());
        RecyclerView items = Ui.rows(detail, R.id.recyclerview_indent, 1);
        assertTrue(Ui.text(Ui.row(items, 0)).contains("Crushed Stone 20mm"));
        assertEquals(View.GONE, detail.findViewById(R.id.buttons).getVisibility());
        Screens.leave(list);
        Screens.leave(detail);
    }

    /** Of my two requests, the one found by search is the one a swipe decides. */
    @Test
    public void mySwipeAfterSearchDecidesTheRowShown() throws Exception {
        mr("21").put("user_id", "3");
        Ui.login(server, "3", "54321");
        MyMaterialRequestList list = Ui.open(MyMaterialRequestList.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        // MR-21's approvers' sheet, closed and reopened for its level 2, dials the approver it shows.
        Ui.row(rows, 1).findViewById(R.id.level1).performClick();
        ListView names = Ui.sheetList();
        assertTrue(Ui.text(names.getAdapter().getView(0, null, names)).contains("Ravi Kumar"));
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        Ui.row(rows, 1).findViewById(R.id.level2).performClick();
        assertEquals("tel:9000000001", Ui.dialFirst(list, "Asha Rao"));
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("21", true);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Ui.swipe(Ui.rows(list, R.id.recyclerView, 1), 0, true);
        Dialog remark = Ui.dialogWith(R.id.remark);
        ((EditText) remark.findViewById(R.id.remark)).setText("Needed for PCC");
        remark.findViewById(R.id.okbutton).performClick();
        assertEquals("MR 21", Ui.started(list, MaterialRequestConfirActivityNew.class).getStringExtra("title"));
    }
}
