package com.melrarix.concorderp.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AccountMaster;
import com.melrarix.concorderp.activities.AddMoreAccountActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.DebitCreditEntrySuccessfull;
import com.melrarix.concorderp.activities.DebitCreditNoteEntry;
import com.melrarix.concorderp.activities.DebitCreditOption;
import com.melrarix.concorderp.activities.DebitCreditStepwiseEntry;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.PaymentVoucherEntry;
import com.melrarix.concorderp.activities.ReciptVoucherEntry;
import com.melrarix.concorderp.activities.VoucherEntryOption;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import erpserver.ErpServer;

/** Payment and receipt vouchers, debit / credit notes, and the account master screen. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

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

    /** Picks the account with this name in the app_fill_account list the caller opened; returns the picked row. */
    private static JSONObject pickAccount(Activity caller, String name) throws Exception {
        Intent request = Session.started(caller, CommonSelectedList.class);
        CommonSelectedList picker = Robolectric.buildActivity(CommonSelectedList.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (Session.text(Session.row(list, i)).contains(name)) {
                Session.row(list, i).findViewById(R.id.radio).performClick();
                break;
            }
        }
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue("app_fill_account does not list " + name, result != null);
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(result.getStringExtra("jsonObject"));
    }

    /** A voucher row through AddMoreAccountActivity: the account, its amount, and optionally all of it against the first bill. */
    private static void addRow(Activity voucher, String account, String amount, boolean againstBill) throws Exception {
        voucher.findViewById(R.id.add_button).performClick();
        Intent request = Session.started(voucher, AddMoreAccountActivity.class);
        AddMoreAccountActivity row = Robolectric.buildActivity(AddMoreAccountActivity.class, request).setup().get();
        row.findViewById(R.id.account_name_in).performClick();
        JSONObject picked = pickAccount(row, account);
        assertTrue("app_fill_account gives no nature", picked.has("nature"));
        Session.waitFor(() -> Session.text(row).contains("Rs. "));
        EditText side = row.findViewById(picked.getString("nature").equals("ASSETS") ? R.id.credit : R.id.debit);
        side.setText(amount);
        if (againstBill) {
            RecyclerView bills = row.findViewById(R.id.bill_recyclerView);
            Session.waitFor(() -> row.findViewById(R.id.viewDisableLayout).getVisibility() == View.GONE && bills.getAdapter().getItemCount() > 0);
            Session.row(bills, 0).findViewById(R.id.checkBox).performClick();
            Session.waitFor(() -> ((EditText) Session.row(bills, 0).findViewById(R.id.debit)).getText().toString().equals(amount + ".0"));
        }
        row.findViewById(R.id.save).performClick();
        shadowOf(voucher).receiveResult(request, shadowOf(row).getResultCode(), shadowOf(row).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(Activity a) {
        Session.click(a.findViewById(R.id.continue_btn));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submitWithRemark(String remark) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText2)).setText(remark);
        dialog.findViewById(R.id.submit).performClick();
    }

    private List<JSONObject> entries(String voucherno) {
        return server.db.find("ledger_entries", "voucherno", voucherno);
    }

    /** A payment by NEFT for the Roads division: supplier Dr against its bill, bank Cr. */
    @Test
    public void paymentVoucherSettlesABill() throws Exception {
        VoucherEntryOption option = Session.start(VoucherEntryOption.class);
        option.findViewById(R.id.payment_voucher).performClick();
        PaymentVoucherEntry voucher = Session.next(option, PaymentVoucherEntry.class);
        ((EditText) voucher.findViewById(R.id.part_no_in)).setText("UTR-5521");
        voucher.findViewById(R.id.neft).performClick();
        voucher.findViewById(R.id.select_division).performClick();
        Session.pick(voucher, 0);
        next(voucher);
        addRow(voucher, "Shree Cement Traders", "30000", true);
        addRow(voucher, "State Bank - Current", "30000", false);
        next(voucher);
        submitWithRemark("Part payment of STC/051");
        Session.waitFor(voucher::isFinishing);
        JSONObject saved = server.db.first("vouchers", "ref_no", "UTR-5521");
        assertEquals("NEFT", saved.getString("pay_mode"));
        assertEquals("1", saved.getString("division"));
        assertEquals("Payment voucher " + saved.getString("voucherno") + " saved", ShadowToast.getTextOfLatestToast());
        assertEquals(2, entries(saved.getString("voucherno")).size());
        assertEquals("30000.00", server.db.first("bills", "id", "3").getString("adjamt"));
    }

    /** A receipt closing an FDR for the Bridges division: Dr income, Cr bank (the screen credits assets). */
    @Test
    public void receiptVoucherClosesAnFdr() throws Exception {
        VoucherEntryOption option = Session.start(VoucherEntryOption.class);
        option.findViewById(R.id.recipt_voucher).performClick();
        ReciptVoucherEntry voucher = Session.next(option, ReciptVoucherEntry.class);
        ((EditText) voucher.findViewById(R.id.part_no_in)).setText("FDR-7 maturity");
        voucher.findViewById(R.id.select_division).performClick();
        Session.pick(voucher, 1);
        next(voucher);
        voucher.findViewById(R.id.select_fdr).performClick();
        Session.pick(voucher, 0);
        addRow(voucher, "NHAI Contract Receipts", "25000", false);
        addRow(voucher, "State Bank - Current", "25000", false);
        next(voucher);
        submitWithRemark("FDR matured");
        Session.waitFor(voucher::isFinishing);
        JSONObject saved = server.db.first("vouchers", "ref_no", "FDR-7 maturity");
        assertEquals("[\"7\"]", saved.getJSONArray("fdr_ids").toString());
        assertEquals("2", saved.getString("division"));
        assertEquals("closed", server.db.first("fdrs", "fdr_id", "7").getString("status"));
        assertEquals(2, entries(saved.getString("voucherno")).size());
        Screens.leave(voucher);
    }

    /** The voucher is refused before it leaves the screen when Dr and Cr totals differ. */
    @Test
    public void unbalancedVoucherIsRefused() throws Exception {
        PaymentVoucherEntry voucher = Session.start(PaymentVoucherEntry.class);
        next(voucher);
        next(voucher);
        assertEquals("Please select atleast one account", ShadowToast.getTextOfLatestToast());
        addRow(voucher, "Shree Cement Traders", "30000", false);
        addRow(voucher, "State Bank - Current", "20000", false);
        next(voucher);
        assertEquals("Debit and credit amounts must be same", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.db.all("vouchers").size());
    }

    /** A payment whose Cr rows have paise and a double sum that is not exactly the Dr row (1200.70 + 299.60 against 1500.30). */
    @Test
    public void paymentVoucherWithPaiseOverTwoRows() throws Exception {
        VoucherEntryOption option = Session.start(VoucherEntryOption.class);
        option.findViewById(R.id.payment_voucher).performClick();
        PaymentVoucherEntry voucher = Session.next(option, PaymentVoucherEntry.class);
        ((EditText) voucher.findViewById(R.id.part_no_in)).setText("UTR-6120");
        next(voucher);
        addRow(voucher, "Shree Cement Traders", "1500.30", false);
        addRow(voucher, "State Bank - Current", "1200.70", false);
        addRow(voucher, "Cash - Head Office", "299.60", false);
        next(voucher);
        submitWithRemark("Paid from bank and cash");
        Session.waitFor(voucher::isFinishing);
        assertEquals("1500.30", server.db.first("vouchers", "ref_no", "UTR-6120").getString("amount"));
    }

    /** A receipt whose Cr rows have paise and a double sum that is not exactly the Dr row (1200.70 + 299.60 against 1500.30). */
    @Test
    public void receiptVoucherWithPaiseOverTwoRows() throws Exception {
        VoucherEntryOption option = Session.start(VoucherEntryOption.class);
        option.findViewById(R.id.recipt_voucher).performClick();
        ReciptVoucherEntry voucher = Session.next(option, ReciptVoucherEntry.class);
        ((EditText) voucher.findViewById(R.id.part_no_in)).setText("RA-9 receipt");
        next(voucher);
        addRow(voucher, "NHAI Contract Receipts", "1500.30", false);
        addRow(voucher, "State Bank - Current", "1200.70", false);
        addRow(voucher, "Cash - Head Office", "299.60", false);
        next(voucher);
        submitWithRemark("Received in bank and cash");
        Session.waitFor(voucher::isFinishing);
        assertEquals("1500.30", server.db.first("vouchers", "ref_no", "RA-9 receipt").getString("amount"));
        Screens.leave(voucher);
    }

    /** A debtor (an ASSETS account, so its row and its invoices are on the Cr side) with invoices of 40000 and 15000; returns the first. */
    private JSONObject debtorWithTwoInvoices() throws Exception {
        server.db.all("accounts").add(new JSONObject().put("account_id", "661").put("account_name", "Metro Rail Corporation").put("nature", "ASSETS").put("company_id", "1").put("opening", "0"));
        JSONObject first = server.db.add("bills", "id", new JSONObject().put("account_id", "661").put("bill_no", "INV/301").put("billamt", "40000").put("adjamt", "0").put("status", "booked"));
        server.db.add("bills", "id", new JSONObject().put("account_id", "661").put("bill_no", "INV/302").put("billamt", "15000").put("adjamt", "0").put("status", "booked"));
        return first;
    }

    /** A receipt of 50000 from the debtor, 25000 of it typed against its first invoice once ticked; scrollAway scrolls that invoice out of the list and back before the row is saved. */
    private void receiptFromTheDebtor(boolean scrollAway) throws Exception {
        VoucherEntryOption option = Session.start(VoucherEntryOption.class);
        option.findViewById(R.id.recipt_voucher).performClick();
        ReciptVoucherEntry voucher = Session.next(option, ReciptVoucherEntry.class);
        ((EditText) voucher.findViewById(R.id.part_no_in)).setText("MRC receipt");
        next(voucher);
        addRow(voucher, "NHAI Contract Receipts", "50000", false);
        voucher.findViewById(R.id.add_button).performClick();
        Intent request = Session.started(voucher, AddMoreAccountActivity.class);
        AddMoreAccountActivity row = Robolectric.buildActivity(AddMoreAccountActivity.class, request).setup().get();
        row.findViewById(R.id.account_name_in).performClick();
        pickAccount(row, "Metro Rail Corporation");
        Session.waitFor(() -> Session.text(row).contains("Rs. "));
        ((EditText) row.findViewById(R.id.credit)).setText("50000");
        RecyclerView bills = row.findViewById(R.id.bill_recyclerView);
        Session.waitFor(() -> row.findViewById(R.id.viewDisableLayout).getVisibility() == View.GONE && bills.getAdapter().getItemCount() == 2);
        Session.row(bills, 0).findViewById(R.id.checkBox).performClick();
        ((EditText) Session.row(bills, 0).findViewById(R.id.credit)).setText("25000");
        Session.waitFor(() -> ((EditText) Session.row(bills, 0).findViewById(R.id.debit)).getText().toString().equals("25000.0"));
        if (scrollAway) {
            int height = Session.row(bills, 0).getHeight();
            bills.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            bills.layout(0, 0, 1080, height);
            bills.scrollBy(0, height);
            bills.scrollBy(0, -height);
            Session.waitFor(() -> ((EditText) Session.row(bills, 0).findViewById(R.id.credit)).getText().toString().equals("25000.0"));
        }
        row.findViewById(R.id.save).performClick();
        shadowOf(voucher).receiveResult(request, shadowOf(row).getResultCode(), shadowOf(row).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        next(voucher);
        submitWithRemark("Part of INV/301");
        Session.waitFor(voucher::isFinishing);
    }

    /** The debtor's invoice is settled by the amount typed against it. */
    @Test
    public void receiptFromADebtorSettlesItsInvoice() throws Exception {
        JSONObject invoice = debtorWithTwoInvoices();
        receiptFromTheDebtor(false);
        assertEquals("25000.00", server.db.first("bills", "id", invoice.getString("id")).getString("adjamt"));
    }

    /** The invoice scrolled out of the list and back shows and keeps the amount typed against it, not its full amount. */
    @Test
    public void debtorInvoiceKeepsItsAmountWhenScrolledBack() throws Exception {
        JSONObject invoice = debtorWithTwoInvoices();
        receiptFromTheDebtor(true);
        assertEquals("25000.00", server.db.first("bills", "id", invoice.getString("id")).getString("adjamt"));
    }

    /** A credit note, stepwise: the party credited against its bill, the counter account debited. */
    @Test
    public void creditNoteStepwise() throws Exception {
        DebitCreditOption option = Session.start(DebitCreditOption.class);
        option.findViewById(R.id.credit_note_entry).performClick();
        DebitCreditStepwiseEntry note = Session.next(option, DebitCreditStepwiseEntry.class);
        note.findViewById(R.id.account1_in).performClick();
        pickAccount(note, "Shree Cement Traders");
        ((EditText) note.findViewById(R.id.creditac1)).setText("2000");
        Session.waitFor(() -> ((android.view.ViewGroup) note.findViewById(R.id.dynamic_linear)).getChildCount() == 1);
        ((EditText) ((android.view.ViewGroup) note.findViewById(R.id.dynamic_linear)).getChildAt(0).findViewById(R.id.credit)).setText("2000");
        next(note);
        View counter = note.getSupportFragmentManager().getFragments().get(1).getView();
        counter.findViewById(R.id.account2_in).performClick();
        pickAccount(note, "Bharat Steel Suppliers");
        ((EditText) counter.findViewById(R.id.debitac2)).setText("2000");
        counter.findViewById(R.id.add_task).performClick();
        next(note);
        DebitCreditEntrySuccessfull done = Session.next(note, DebitCreditEntrySuccessfull.class);
        String vch = done.getIntent().getStringExtra("vchrno");
        assertTrue(vch, vch.startsWith("CDN-") && Session.text(done).contains(vch));
        assertEquals("2000.00", server.db.first("ledger_entries", "voucherno", vch, "account_id", "651").getString("cramt"));
        assertEquals("2000.00", server.db.first("ledger_entries", "voucherno", vch, "account_id", "652").getString("dramt"));
        assertEquals("2000.00", server.db.first("bills", "id", "3").getString("adjamt"));
        Screens.leave(note);
    }

    /** A debit note, stepwise, on an account without bills, with paise over two counter rows whose double sum is not exactly the amount (1200.70 + 299.60 against 1500.30). */
    @Test
    public void debitNoteStepwiseWithPaiseOverTwoRows() throws Exception {
        DebitCreditOption option = Session.start(DebitCreditOption.class);
        option.findViewById(R.id.debit_note_entry).performClick();
        DebitCreditStepwiseEntry note = Session.next(option, DebitCreditStepwiseEntry.class);
        note.findViewById(R.id.account1_in).performClick();
        pickAccount(note, "Sai Civil Contractors");
        ((EditText) note.findViewById(R.id.debitac1)).setText("1500.30");
        next(note);
        View counter = note.getSupportFragmentManager().getFragments().get(1).getView();
        for (String rowAmount : new String[]{"1200.70", "299.60"}) {
            counter.findViewById(R.id.account2_in).performClick();
            pickAccount(note, "Bharat Steel Suppliers");
            ((EditText) counter.findViewById(R.id.creditac2)).setText(rowAmount);
            counter.findViewById(R.id.add_task).performClick();
        }
        next(note);
        String vch = Session.next(note, DebitCreditEntrySuccessfull.class).getIntent().getStringExtra("vchrno");
        assertEquals("1500.30", server.db.first("ledger_entries", "voucherno", vch, "account_id", "653").getString("dramt"));
    }

    /** A debit note on the single screen: the main account debited by amount, the counter account credited by one row per rowAmounts entry. */
    private DebitCreditNoteEntry singleScreen(String main, String counter, String amount, String... rowAmounts) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebitCreditNoteEntry.class).putExtra("entry_type", "dr");
        DebitCreditNoteEntry note = Robolectric.buildActivity(DebitCreditNoteEntry.class, intent).setup().get();
        note.findViewById(R.id.account1_in).performClick();
        pickAccount(note, main);
        ((EditText) note.findViewById(R.id.debitac1)).setText(amount);
        note.findViewById(R.id.account2_in).performClick();
        pickAccount(note, counter);
        for (String rowAmount : rowAmounts) {
            ((EditText) note.findViewById(R.id.creditac2)).setText(rowAmount);
            note.findViewById(R.id.add_task).performClick();
        }
        note.findViewById(R.id.buttons).performClick();
        return note;
    }

    /** A debit note on the single screen (opened with entry_type as DebitCreditOption gives it; nothing in the app opens it). */
    @Test
    public void debitNoteSingleScreen() throws Exception {
        DebitCreditNoteEntry note = singleScreen("Shree Cement Traders", "Sai Civil Contractors", "1500", "1500");
        DebitCreditEntrySuccessfull done = Session.next(note, DebitCreditEntrySuccessfull.class);
        String vch = done.getIntent().getStringExtra("vchrno");
        assertTrue(vch, vch.startsWith("DBN-"));
        assertEquals("1500.00", server.db.first("ledger_entries", "voucherno", vch, "account_id", "651").getString("dramt"));
        assertEquals("1500.00", server.db.first("ledger_entries", "voucherno", vch, "account_id", "653").getString("cramt"));
    }

    /** Rows with paise whose double sum is not exactly the main amount (1200.70 + 299.60 against 1500.30). */
    @Test
    public void debitNoteWithPaiseOverTwoRows() throws Exception {
        DebitCreditNoteEntry note = singleScreen("Shree Cement Traders", "Sai Civil Contractors", "1500.30", "1200.70", "299.60");
        String vch = Session.next(note, DebitCreditEntrySuccessfull.class).getIntent().getStringExtra("vchrno");
        assertEquals("1500.30", server.db.first("ledger_entries", "voucherno", vch, "account_id", "651").getString("dramt"));
    }

    /** The server's refusal (res_code 0) is shown and nothing is posted. */
    @Test
    public void noteToItsOwnAccountIsRefused() throws Exception {
        singleScreen("Shree Cement Traders", "Shree Cement Traders", "1500", "1500");
        Session.waitFor(() -> "The note can not go to its own account".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.db.all("vouchers").size());
    }

    /** The Finance tab's tile opens the account master screen (a placeholder layout). */
    @Test
    public void accountMasterOpensFromItsTile() throws Exception {
        NewDashboardActivity dashboard = Session.start(NewDashboardActivity.class);
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        Session.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 6);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            if ("Finance".equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) {
                pages.setCurrentItem(i);
            }
        }
        View[] tile = new View[1];
        Session.waitFor(() -> {
            View root = dashboard.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return (tile[0] = find(dashboard.getWindow().getDecorView(), "Account master")) != null;
        });
        for (View v = tile[0]; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        AccountMaster master = Session.next(dashboard, AccountMaster.class);
        assertTrue(!master.isFinishing());
    }

    private static View find(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
