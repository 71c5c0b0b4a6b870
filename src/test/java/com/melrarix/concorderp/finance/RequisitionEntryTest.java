package com.melrarix.concorderp.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.FinanceAndAccounts2;
import com.melrarix.concorderp.activities.PaymentRequisitionAddSuccessfull;
import com.melrarix.concorderp.activities.PaymentRequisitionEntry;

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
import java.nio.file.Files;

import erpserver.ErpServer;

/** Creating payment requisitions: the wizard from the finance menu, an advance against a purchase order. */
@RunWith(RobolectricTestRunner.class)
public class RequisitionEntryTest {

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

    private static void next(Activity entry) {
        Session.click(entry.findViewById(R.id.continue_btn));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void amount(Activity entry, String amount, String description) throws Exception {
        EditText amt = entry.findViewById(R.id.amountdetails);
        Session.waitFor(() -> Session.text(entry).contains("Rs. "));
        amt.setText(amount);
        if (description != null) {
            ((EditText) entry.findViewById(R.id.description)).setText(description);
        }
    }

    private JSONObject stored(String prNo) {
        return server.db.first("payment_requisitions", "pay_req_no", prNo);
    }

    /** A requisition from the finance menu's add button: details, party, amount, an attachment and an e-mail, review, save. */
    @Test
    public void createRequisitionWithAttachmentAndMail() throws Exception {
        FinanceAndAccounts2 menu = Session.start(FinanceAndAccounts2.class);
        Session.click(menu.findViewById(R.id.addpaymentrequisition));
        PaymentRequisitionEntry entry = Session.next(menu, PaymentRequisitionEntry.class);
        next(entry);
        assertEquals("Please select Payment Mode", Session.snackbar(entry));
        entry.findViewById(R.id.cash).performClick();
        entry.findViewById(R.id.select_division).performClick();
        Session.pick(entry, 1);
        next(entry);

        ListView parties = entry.findViewById(R.id.listView);
        Session.waitFor(() -> parties.getAdapter() != null && parties.getAdapter().getCount() > 2);
        parties.getAdapter().getView(2, null, parties).performClick();
        next(entry);
        amount(entry, "15000", "Shuttering work advance");
        next(entry);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        entry.findViewById(R.id.attach_document).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pickFile = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pickFile.getAction());
        File bill = File.createTempFile("work_bill", ".pdf");
        Files.write(bill.toPath(), "%PDF-1.4 bill".getBytes("UTF-8"));
        shadowOf(entry).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bill)));
        RecyclerView mails = entry.findViewById(R.id.email_recyclerview);
        Session.waitFor(() -> mails.getAdapter().getItemCount() > 2);
        assertTrue(Session.text(Session.row(mails, 2)).contains("meena.shah@example.com"));
        Session.row(mails, 2).findViewById(R.id.checkbox).performClick();
        next(entry);

        String review = Session.text(entry.findViewById(R.id.selected_date).getRootView());
        assertTrue(review, review.contains("Sai Civil Contractors") && review.contains("15000") && review.contains("cash"));
        next(entry);
        PaymentRequisitionAddSuccessfull slip = Session.next(entry, PaymentRequisitionAddSuccessfull.class);
        String no = ((android.widget.TextView) slip.findViewById(R.id.req_no)).getText().toString().replaceAll(".*(PR-\\d+).*", "$1");
        JSONObject pr = stored(no);
        assertEquals("15000.00", pr.getString("req_amt"));
        assertEquals("cash", pr.getString("paymode"));
        assertEquals("2", pr.getString("division_id"));
        assertEquals("203", pr.getString("email_ids"));
        assertEquals(1, pr.getJSONArray("files").length());
        assertEquals("653", server.db.first("pay_req_details", "pay_req_id", pr.getString("pay_req_id")).getString("account_id"));
    }

    /** Rules of the wizard: no party picked; amount and description needed on the amount step. */
    @Test
    public void wizardRefusesMissingPartyAndAmount() throws Exception {
        PaymentRequisitionEntry entry = Session.start(PaymentRequisitionEntry.class);
        entry.findViewById(R.id.bank).performClick();
        next(entry);
        next(entry);
        assertEquals("Please select an item from list", Session.snackbar(entry));
        ListView parties = entry.findViewById(R.id.listView);
        Session.waitFor(() -> parties.getAdapter() != null && parties.getAdapter().getCount() > 0);
        parties.getAdapter().getView(0, null, parties).performClick();
        next(entry);
        amount(entry, "", null);
        next(entry);
        assertEquals("Please enter Amount first", Session.snackbar(entry));
        amount(entry, "500", "");
        next(entry);
        assertEquals("Please enter Description first", Session.snackbar(entry));
    }

    /** Typing a party's name into the party step's search box narrows the list to that party. */
    @Test
    public void partySearchFindsTypedName() throws Exception {
        PaymentRequisitionEntry entry = Session.start(PaymentRequisitionEntry.class);
        entry.findViewById(R.id.bank).performClick();
        next(entry);
        ListView parties = entry.findViewById(R.id.listView);
        Session.waitFor(() -> parties.getAdapter() != null && parties.getAdapter().getCount() > 2);
        ((EditText) entry.findViewById(R.id.search_src_text)).append("Sai Civil");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, parties.getAdapter().getCount());
        assertTrue(Session.text(parties.getAdapter().getView(0, null, parties)).contains("Sai Civil Contractors"));
    }

    private PaymentRequisitionEntry advance(String total) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentRequisitionEntry.class)
                .putExtra("advance_against_po", true).putExtra("acc_id", "651").putExtra("site_id", "11").putExtra("po_id", "61")
                .putExtra("site_name", "Head Office").putExtra("acc_name", "Shree Cement Traders").putExtra("total", total)
                .putExtra("pur_order_no", "PO/61");
        return Robolectric.buildActivity(PaymentRequisitionEntry.class, intent).setup().get();
    }

    /** An advance against PO/61 as PurchaseOrderDetail opens it; amount and description come from the order. */
    @Test
    public void advanceAgainstPurchaseOrder() throws Exception {
        PaymentRequisitionEntry entry = advance("20000");
        entry.findViewById(R.id.bank).performClick();
        next(entry);
        Session.waitFor(() -> Session.text(entry).contains("Rs. "));
        assertEquals("Advance payment against PO/61", ((EditText) entry.findViewById(R.id.description)).getText().toString());
        next(entry);
        next(entry);
        next(entry);
        Session.next(entry, PaymentRequisitionAddSuccessfull.class);
        JSONObject pr = server.db.first("payment_requisitions", "po_id", "61");
        assertEquals("20000.00", pr.getString("req_amt"));
        assertEquals("11", pr.getString("site_id"));
    }

    /** A requisition date picked in the first step is the one the requisition is saved with. */
    @Test
    public void pickedRequisitionDateIsSaved() throws Exception {
        PaymentRequisitionEntry entry = advance("20000");
        entry.findViewById(R.id.bank).performClick();
        entry.findViewById(R.id.date).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 10, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        next(entry);
        Session.waitFor(() -> Session.text(entry).contains("Rs. "));
        next(entry);
        next(entry);
        next(entry);
        Session.next(entry, PaymentRequisitionAddSuccessfull.class);
        String date = server.db.first("payment_requisitions", "po_id", "61").getString("pay_req_date");
        assertTrue(date, date.startsWith("2026-11-02"));
    }

    /** The server keeps advances within the order amount (46340.00): res_code 0 is shown. */
    @Test
    public void advanceAboveTheOrderIsRefused() throws Exception {
        PaymentRequisitionEntry entry = advance("50000");
        entry.findViewById(R.id.bank).performClick();
        next(entry);
        Session.waitFor(() -> Session.text(entry).contains("Rs. "));
        next(entry);
        next(entry);
        next(entry);
        Session.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Advance is more than the order balance of Rs. 46340.00", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.db.first("payment_requisitions", "po_id", "61"));
    }
}
