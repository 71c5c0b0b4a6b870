package com.melrarix.concorderp.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.MyPaymentRequisitionActivity;
import com.melrarix.concorderp.activities.PaymentDetailsActivity;
import com.melrarix.concorderp.activities.PaymentRequisitionActivity;
import com.melrarix.concorderp.activities.PaymentRequisitionApproveRejectSlip;
import com.melrarix.concorderp.activities.PaymentRequisitionConfirmActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import erpserver.ErpServer;

/** Pending payment requisitions: review, approve by swipe, approve / hold / reject one, my requisitions. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequisitionTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JSONObject requisition(String id) {
        return server.db.first("payment_requisitions", "pay_req_id", id);
    }

    private PaymentRequisitionActivity pendingList() throws Exception {
        PaymentRequisitionActivity list = Session.start(PaymentRequisitionActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Session.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        return list;
    }

    private RecyclerView rows(android.app.Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    @Test
    public void pendingRequisitionsWithApproversOfTheirLevel() throws Exception {
        Session.login(server, "1", "12345");
        requisition("8").put("pend_lvl", "2");
        PaymentRequisitionActivity list = pendingList();
        String first = Session.text(Session.row(rows(list), 0)), second = Session.text(Session.row(rows(list), 1));
        assertTrue(first, first.contains("Highway Site A") && first.contains("12000"));
        assertTrue(second, second.contains("Head Office") && second.contains("25000"));
        Session.row(rows(list), 1).findViewById(R.id.pend_lvl).performClick();
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Session.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Meena Shah"));
        // The sheet, closed and reopened for PR-8 at level 2, dials the approver it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        Session.row(rows(list), 0).findViewById(R.id.pend_lvl).performClick();
        Session.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView level2 = ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet);
        assertTrue(Session.text(level2.getAdapter().getView(0, null, level2)).contains("Asha Rao"));
        level2.performItemClick(level2.getAdapter().getView(0, null, level2), 0, 0);
        assertEquals("tel:9000000001", shadowOf(list).getNextStartedActivity().getDataString());
    }

    /** With no network the pending requisitions and my requisitions cannot load; a tap on the filter then leaves each screen as it is. */
    @Test
    public void filterWhileTheListsCouldNotLoad() throws Exception {
        Session.login(server, "1", "12345");
        server.stop();
        PaymentRequisitionActivity list = Session.start(PaymentRequisitionActivity.class);
        Session.waitFor(() -> Session.text(list).contains("Network Error"));
        list.findViewById(R.id.filter).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        MyPaymentRequisitionActivity mine = Session.start(MyPaymentRequisitionActivity.class);
        Session.waitFor(() -> Session.text(mine).contains("Network Error"));
        mine.findViewById(R.id.filter).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(null, shadowOf(mine).getNextStartedActivity());
    }

    /** A left swipe approves every row of PR-7 (20000 + 5000). */
    @Test
    public void swipeApproveWithAdviserAndPayMode() throws Exception {
        Session.login(server, "1", "12345");
        PaymentRequisitionActivity list = pendingList();
        // PR-7 is the second row: scrolled into the screen first, as a person would, so that the
        // window's own layout keeps the swiped row while the swipe runs.
        rows(list).scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.swipe(rows(list), rows(list).findViewHolderForAdapterPosition(1).itemView, true);
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okbutton) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.okbutton).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.remark)).setText("Cement needed this week");
        ask.findViewById(R.id.okbutton).performClick();

        PaymentRequisitionConfirmActivity confirm = Session.next(list, PaymentRequisitionConfirmActivity.class);
        Session.click(confirm.findViewById(R.id.confirmButton));
        Session.pick(confirm, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog payMode = ShadowDialog.getLatestDialog();
        Session.click(payMode.findViewById(R.id.btn_confirm));
        assertEquals("Please select Pay Mode to Continue", ShadowToast.getTextOfLatestToast());
        ((RadioButton) payMode.findViewById(R.id.rtgs)).setChecked(true);
        Session.click(payMode.findViewById(R.id.btn_confirm));
        Session.started(confirm, PaymentRequisitionActivity.class);
        assertEquals("Record updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("approved", requisition("7").getString("status"));
        assertEquals("RTGS", requisition("7").getString("paymode"));
        assertEquals("203", requisition("7").getString("advice_by"));
        assertEquals("25000.00", requisition("7").getString("app_amt"));
    }

    /** The lines of the requisition whose swipe opened the confirm screen. */
    private String swipedLines(android.app.Activity list) throws Exception {
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okbutton) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.remark)).setText("Checked");
        ask.findViewById(R.id.okbutton).performClick();
        return Session.started(list, PaymentRequisitionConfirmActivity.class).getStringExtra("jsonArray");
    }

    /** PR-7 found by search is the requisition its swipe opens. */
    @Test
    public void swipeAfterSearchDecidesTheRowShown() throws Exception {
        Session.login(server, "1", "12345");
        PaymentRequisitionActivity list = pendingList();
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("PR-7", true);
        Session.waitFor(() -> rows(list).getAdapter().getItemCount() == 1);
        Screens.swipe(rows(list), Session.row(rows(list), 0), true);
        String lines = swipedLines(list);
        assertTrue(lines, lines.contains("Cement advance"));
    }

    /** Of Ravi's two pending requisitions, the one found by search is the one his swipe opens. */
    @Test
    public void mySwipeAfterSearchDecidesTheRowShown() throws Exception {
        server.db.first("users", "user_id", "2").put("cpin", "11223");
        requisition("6").put("status", "pending").put("pend_lvl", "2");
        Session.login(server, "2", "11223");
        MyPaymentRequisitionActivity mine = Session.start(MyPaymentRequisitionActivity.class);
        Session.waitFor(() -> rows(mine).getAdapter() != null && rows(mine).getAdapter().getItemCount() == 2);
        // The approvers' sheet, opened for PR-7 at level 1, closed and reopened for PR-6 at level 2, dials the approver it shows.
        Session.row(rows(mine), 0).findViewById(R.id.pend_lvl).performClick();
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet) != null);
        assertTrue(Session.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Meena Shah"));
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        Session.row(rows(mine), 1).findViewById(R.id.pend_lvl).performClick();
        Session.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet) != null);
        android.widget.ListView level2 = ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet);
        assertTrue(Session.text(level2.getAdapter().getView(0, null, level2)).contains("Asha Rao"));
        level2.performItemClick(level2.getAdapter().getView(0, null, level2), 0, 0);
        assertEquals("tel:9000000001", shadowOf(mine).getNextStartedActivity().getDataString());
        ((SearchView) mine.findViewById(R.id.searchbox)).setQuery("PR-6", true);
        Session.waitFor(() -> rows(mine).getAdapter().getItemCount() == 1);
        Screens.swipe(rows(mine), Session.row(rows(mine), 0), true);
        String lines = swipedLines(mine);
        assertTrue(lines, lines.contains("Excavator hire"));
    }

    /** Approves the row PR-7's details show (with its account's company balance) with the amount. */
    private PaymentRequisitionApproveRejectSlip approveShownRow(String row, String balance, String amount) throws Exception {
        PaymentRequisitionActivity list = pendingList();
        Session.row(rows(list), 1).findViewById(R.id.cardView).performClick();
        PaymentDetailsActivity details = Session.next(list, PaymentDetailsActivity.class);
        Session.waitFor(() -> Session.text(details).contains(row));
        assertTrue(Session.text(details), Session.text(details).contains("Company: " + balance));
        ((EditText) details.findViewById(R.id.reqAmount)).setText(amount);
        ((RadioButton) details.findViewById(R.id.approve)).setChecked(true);
        Session.pick(details, 0);
        Dialog payMode = ShadowDialog.getLatestDialog();
        ((RadioButton) payMode.findViewById(R.id.neft)).setChecked(true);
        ((EditText) payMode.findViewById(R.id.remark)).setText("Part now");
        Session.click(payMode.findViewById(R.id.btn_confirm));
        return Session.next(details, PaymentRequisitionApproveRejectSlip.class);
    }

    /** Each row of PR-7 in turn; with both approved it moves to level 2. */
    @Test
    public void firstLevelApprovalFromDetailsMovesItToTheNextLevel() throws Exception {
        Session.login(server, "3", "54321");
        approveShownRow("Cement advance", "62000.00 Cr", "20000");
        assertEquals("1", requisition("7").getString("pend_lvl"));
        PaymentRequisitionApproveRejectSlip slip = approveShownRow("Cement unloading", "92000.00 Dr", "5000");
        assertTrue(Session.text(slip).contains("PR-7"));
        Session.click(slip.findViewById(R.id.share));
        Intent[] chooser = new Intent[1];
        Session.waitFor(() -> (chooser[0] = shadowOf(slip).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertEquals("25000.00", requisition("7").getString("app_amt"));
        assertEquals("pending", requisition("7").getString("status"));
        assertEquals("2", requisition("7").getString("pend_lvl"));
        assertEquals("Meena Shah", requisition("7").getJSONObject("level1").getString("by"));

        // level 2 is Asha's: Meena may no longer act on it
        PaymentRequisitionActivity again = pendingList();
        Session.row(rows(again), 1).findViewById(R.id.cardView).performClick();
        PaymentDetailsActivity refused = Session.next(again, PaymentDetailsActivity.class);
        assertEquals(android.view.View.GONE, refused.findViewById(R.id.radioGroup).getVisibility());
    }

    @Test
    public void holdToADateThenRejectFromDetails() throws Exception {
        Session.login(server, "1", "12345");
        PaymentRequisitionActivity list = pendingList();
        Session.row(rows(list), 0).findViewById(R.id.cardView).performClick();
        PaymentDetailsActivity details = Session.next(list, PaymentDetailsActivity.class);
        Session.waitFor(() -> Session.text(details).contains("Diesel for excavators"));
        ((RadioButton) details.findViewById(R.id.hold)).setChecked(true);
        details.onDaySelected(new Date(System.currentTimeMillis() + 5 * 86400000L));
        Session.pick(details, 0);
        Session.next(details, PaymentRequisitionApproveRejectSlip.class);
        assertEquals("hold", requisition("8").getString("status"));

        PaymentRequisitionActivity held = pendingList();
        Session.row(rows(held), 0).findViewById(R.id.cardView).performClick();
        PaymentDetailsActivity again = Session.next(held, PaymentDetailsActivity.class);
        Session.waitFor(() -> Session.text(again).contains("Diesel for excavators"));
        ((RadioButton) again.findViewById(R.id.reject)).setChecked(true);
        Session.pick(again, 0);
        Session.next(again, PaymentRequisitionApproveRejectSlip.class);
        assertEquals("rejected", requisition("8").getString("status"));
    }

    @Test
    public void zeroApprovalAmountIsRefusedAndExpiredSessionAsksForCpin() throws Exception {
        Session.login(server, "1", "12345");
        PaymentRequisitionActivity list = pendingList();
        Session.row(rows(list), 0).findViewById(R.id.cardView).performClick();
        PaymentDetailsActivity details = Session.next(list, PaymentDetailsActivity.class);
        Session.waitFor(() -> Session.text(details).contains("Diesel for excavators"));
        ((EditText) details.findViewById(R.id.reqAmount)).setText("0");
        ((RadioButton) details.findViewById(R.id.approve)).setChecked(true);
        Session.pick(details, 0);
        Dialog payMode = ShadowDialog.getLatestDialog();
        ((RadioButton) payMode.findViewById(R.id.cash)).setChecked(true);
        Session.click(payMode.findViewById(R.id.btn_confirm));
        Session.waitFor(() -> "Amount can't be zero".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pending", requisition("8").getString("status"));

        server.expireSessions();
        ((EditText) details.findViewById(R.id.reqAmount)).setText("100");
        Session.click(payMode.findViewById(R.id.btn_confirm));
        Session.started(details, EnterCpin.class);
    }

    @Test
    public void myRequisitionsOpenTheirDetails() throws Exception {
        Session.login(server, "1", "12345");
        MyPaymentRequisitionActivity mine = Session.start(MyPaymentRequisitionActivity.class);
        Session.waitFor(() -> rows(mine).getAdapter() != null && rows(mine).getAdapter().getItemCount() > 0);
        assertEquals(1, rows(mine).getAdapter().getItemCount());
        assertTrue(Session.text(Session.row(rows(mine), 0)).contains("12000"));
        Session.row(rows(mine), 0).findViewById(R.id.cardView).performClick();
        PaymentDetailsActivity details = Session.next(mine, PaymentDetailsActivity.class);
        Session.waitFor(() -> Session.text(details).contains("Diesel for excavators"));
        Screens.leave(mine);
    }
}
