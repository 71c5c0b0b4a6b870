package com.melrarix.concorderp.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.PartyBillApproval;
import com.melrarix.concorderp.activities.PartyBillApprovalConfirm;
import com.melrarix.concorderp.activities.PurchaseAndContractBill;
import com.melrarix.concorderp.activities.PurchaseandContractBillDetail1;
import com.melrarix.concorderp.activities.RuningBills;
import com.melrarix.concorderp.activities.RuningBillsSeeMoreDetailsActivity;
import com.melrarix.concorderp.activities.RunningBillsDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Bills passed for payment per party, their approval, and running (RA) bills. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Session.login(server, "1", "12345");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static RecyclerView list(android.app.Activity a, int id) throws Exception {
        RecyclerView list = a.findViewById(id);
        Session.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static void tapUp(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void partyBillsApprovedForPaymentWithRemark() throws Exception {
        PurchaseAndContractBill parties = Session.start(PurchaseAndContractBill.class);
        RecyclerView partyList = list(parties, R.id.recyclerView);
        assertEquals(2, partyList.getAdapter().getItemCount());
        String party = Session.text(Session.row(partyList, 0));
        assertTrue(party, party.contains("Shree Cement Suppliers") && party.contains("Highway Site A"));
        Session.row(partyList, 0).findViewById(R.id.cardView).performClick();
        PurchaseandContractBillDetail1 bills = Session.next(parties, PurchaseandContractBillDetail1.class);
        RecyclerView billList = list(bills, R.id.recyclerView);
        assertTrue(Session.text(Session.row(billList, 0)).contains("PB-1"));
        Session.row(billList, 0).findViewById(R.id.cardView).performClick();

        PartyBillApproval approve = Session.next(bills, PartyBillApproval.class);
        RecyclerView toPay = list(approve, R.id.recyclerview);
        // both of the party's bills show its company balance
        assertEquals(2, toPay.getAdapter().getItemCount());
        assertTrue(Session.text(Session.row(toPay, 0)).contains("62000.00 Cr") && Session.text(Session.row(toPay, 1)).contains("62000.00 Cr"));
        View bill = Session.row(toPay, 0);
        assertEquals("50000", ((EditText) bill.findViewById(R.id.payamount)).getText().toString());
        CheckBox box = bill.findViewById(R.id.checkBox);
        // a cancelled remark unchecks the bill
        box.setChecked(true);
        tapUp(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Session.waitFor(() -> !box.isChecked());
        box.setChecked(true);
        Dialog remark = ShadowDialog.getLatestDialog();
        tapUp(remark.findViewById(R.id.create));
        assertEquals(approve.getString(R.string.remark_cant_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.ablum_name)).setText("Pay balance of SC/114");
        tapUp(remark.findViewById(R.id.create));
        // an amount typed again asks no new remark
        ((EditText) bill.findViewById(R.id.payamount)).setText("50000");
        assertSame(remark, ShadowDialog.getLatestDialog());
        Session.click(approve.findViewById(R.id.acceptButton));

        PartyBillApprovalConfirm confirm = Session.next(approve, PartyBillApprovalConfirm.class);
        Session.click(confirm.findViewById(R.id.createpaymentrequest));
        Session.started(confirm, NewDashboardActivity.class);
        Screens.leave(confirm);
        JSONObject stored = server.db.first("bills", "id", "1");
        assertEquals("approved_for_pay", stored.getString("status"));
        assertEquals("50000.00", stored.getString("pay_amt"));
        assertEquals("Pay balance of SC/114", stored.getString("remark"));
    }

    /** The first party's bills to approve, opened from its first bill. */
    private PartyBillApproval billsOfTheFirstParty() throws Exception {
        PurchaseAndContractBill parties = Session.start(PurchaseAndContractBill.class);
        Session.row(list(parties, R.id.recyclerView), 0).findViewById(R.id.cardView).performClick();
        PurchaseandContractBillDetail1 bills = Session.next(parties, PurchaseandContractBillDetail1.class);
        Session.row(list(bills, R.id.recyclerView), 0).findViewById(R.id.cardView).performClick();
        PartyBillApproval approve = Session.next(bills, PartyBillApproval.class);
        return approve;
    }

    /** A second bill checked and its pay amount cleared: the confirmation opens and totals the first alone. */
    @Test
    public void clearedPayAmountIsLeftOutOfTheTotal() throws Exception {
        PartyBillApproval approve = billsOfTheFirstParty();
        RecyclerView toPay = list(approve, R.id.recyclerview);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) Session.row(toPay, i).findViewById(R.id.checkBox)).setChecked(true);
            Dialog remark = ShadowDialog.getLatestDialog();
            ((EditText) remark.findViewById(R.id.ablum_name)).setText("Pay");
            tapUp(remark.findViewById(R.id.create));
        }
        ((EditText) Session.row(toPay, 1).findViewById(R.id.payamount)).setText("");
        Session.click(approve.findViewById(R.id.acceptButton));

        PartyBillApprovalConfirm confirm = Session.next(approve, PartyBillApprovalConfirm.class);
        assertEquals("50000", ((TextView) confirm.findViewById(R.id.totalappramt)).getText().toString());
        assertTrue(Session.text(Session.row(confirm.findViewById(R.id.recyclerView), 0)).contains("50000"));
    }

    /** Leaving the confirmation while its approval is sent and coming back: the wait ends. */
    @Test
    public void leavingWhileTheApprovalIsSent() throws Exception {
        PartyBillApproval approve = billsOfTheFirstParty();
        ((CheckBox) Session.row(list(approve, R.id.recyclerview), 0).findViewById(R.id.checkBox)).setChecked(true);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.ablum_name)).setText("Pay");
        tapUp(remark.findViewById(R.id.create));
        Session.click(approve.findViewById(R.id.acceptButton));

        ActivityController<PartyBillApprovalConfirm> screen = Robolectric.buildActivity(PartyBillApprovalConfirm.class, Session.started(approve, PartyBillApprovalConfirm.class)).setup();
        synchronized (server) {
            Session.click(screen.get().findViewById(R.id.createpaymentrequest));
            screen.pause().stop();
        }
        screen.restart().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void runningBillDetailSummaryAndApproval() throws Exception {
        RuningBills ra = Session.start(RuningBills.class);
        RecyclerView raList = list(ra, R.id.recyclerView);
        String row = Session.text(Session.row(raList, 0));
        assertTrue(row, row.contains("RA-31") && row.contains("185000"));
        Session.row(raList, 0).findViewById(R.id.cardView).performClick();
        RunningBillsDetailActivity detail = Session.next(ra, RunningBillsDetailActivity.class);
        TextView net = detail.findViewById(R.id.netbillamount);
        Session.waitFor(() -> net.getText().toString().contains("185000"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttons).getVisibility());
        assertEquals("Earthwork in excavation\nEmbankment filling\nCulvert excavation", ((TextView) detail.findViewById(R.id.nameofwork)).getText().toString());

        detail.findViewById(R.id.see_more).performClick();
        RuningBillsSeeMoreDetailsActivity summary = Session.next(detail, RuningBillsSeeMoreDetailsActivity.class);
        RecyclerView subProjects = list(summary, R.id.recyclerview);
        String carriageway = Session.text(Session.row(subProjects, 0));
        assertTrue(carriageway, carriageway.contains("Carriageway") && carriageway.contains("150000"));
        Screens.leave(summary);

        Session.click(detail.findViewById(R.id.acceptButton));
        Session.started(detail, NewDashboardActivity.class);
        assertEquals("RA bill RA-31 approved", ShadowToast.getTextOfLatestToast());
        assertEquals("approved", server.db.first("ra_bills", "bill_id", "31").getString("status"));
    }

    /** Leaving a running bill's summary while it loads and coming back: it loads then. */
    @Test
    public void runningBillSummaryLoadsAfterLeavingWhileLoading() throws Exception {
        RuningBills ra = Session.start(RuningBills.class);
        Session.row(list(ra, R.id.recyclerView), 0).findViewById(R.id.cardView).performClick();
        RunningBillsDetailActivity detail = Session.next(ra, RunningBillsDetailActivity.class);
        detail.findViewById(R.id.see_more).performClick();
        Intent seeMore = Session.started(detail, RuningBillsSeeMoreDetailsActivity.class);
        RuningBillsSeeMoreDetailsActivity summary = Screens.leftWhileLoading(Robolectric.buildActivity(RuningBillsSeeMoreDetailsActivity.class, seeMore), server);
        assertTrue(Session.text(Session.row(list(summary, R.id.recyclerview), 0)).contains("Carriageway"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The RA list offers no filters (filter_record "none"): touching its filter icon opens nothing. */
    @Test
    public void filterIconOfRunningBillsWithoutFilters() throws Exception {
        RuningBills ra = Session.start(RuningBills.class);
        list(ra, R.id.recyclerView);
        View filter = ra.findViewById(R.id.filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(shadowOf(ra).getNextStartedActivity());
    }

    @Test
    public void usersWithoutRightsAreRefusedAndARejectedBillLeavesTheList() throws Exception {
        server.db.first("users", "user_id", "2").put("cpin", "11223");
        Session.login(server, "2", "11223");
        RuningBills ra = Session.start(RuningBills.class);
        Session.row(list(ra, R.id.recyclerView), 0).findViewById(R.id.cardView).performClick();
        RunningBillsDetailActivity detail = Session.next(ra, RunningBillsDetailActivity.class);
        Session.click(detail.findViewById(R.id.acceptButton));
        Session.waitFor(() -> "You can not approve RA bills".equals(ShadowToast.getTextOfLatestToast()));

        Session.login(server, "1", "12345");
        RuningBills adminList = Session.start(RuningBills.class);
        Session.row(list(adminList, R.id.recyclerView), 0).findViewById(R.id.cardView).performClick();
        RunningBillsDetailActivity admin = Session.next(adminList, RunningBillsDetailActivity.class);
        Session.click(admin.findViewById(R.id.rejectButton));
        Session.started(admin, NewDashboardActivity.class);
        assertEquals("rejected", server.db.first("ra_bills", "bill_id", "31").getString("status"));
        RuningBills after = Session.start(RuningBills.class);
        Session.waitFor(() -> list(after, R.id.recyclerView).getAdapter().getItemCount() == 1);
    }
}
