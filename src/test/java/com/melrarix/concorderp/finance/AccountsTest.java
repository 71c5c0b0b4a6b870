package com.melrarix.concorderp.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AmountDebitCredit;
import com.melrarix.concorderp.activities.BankCashActivity;
import com.melrarix.concorderp.activities.CashAccountActivity;
import com.melrarix.concorderp.activities.CashActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.FinanceAccountsActivity;
import com.melrarix.concorderp.activities.FinanceAndAccounts2;
import com.melrarix.concorderp.activities.LedgerActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Finance menu, balances, ledgers and account statements. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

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

    @Test
    public void financeMenuShowsButtonsByRightsWithPendingCounts() throws Exception {
        FinanceAccountsActivity tile = Session.start(FinanceAccountsActivity.class);
        tile.findViewById(R.id.finance_menu).performClick();
        FinanceAndAccounts2 menu = Session.next(tile, FinanceAndAccounts2.class);
        Session.waitFor(() -> "2\n".equals(Session.text(menu.findViewById(R.id.purchase_count)))
                && "2\n".equals(Session.text(menu.findViewById(R.id.payreqcount))));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.showexpenses).getVisibility());
        Session.click(menu.findViewById(R.id.ledger));
        Session.started(menu, LedgerActivity.class);
        Screens.leave(menu);
    }

    @Test
    public void accountsDepartmentSeesItsRightsOnly() throws Exception {
        Session.login(server, "3", "54321");
        FinanceAndAccounts2 menu = Session.start(FinanceAndAccounts2.class);
        Session.waitFor(() -> menu.findViewById(R.id.ledger).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.showexpenses).getVisibility());
        // meena heads level 1 of Head Office requisitions: PR-7 waits for her
        Session.waitFor(() -> "1\n".equals(Session.text(menu.findViewById(R.id.payreqcount))));
    }

    @Test
    public void dashboardBankBalanceOpensPerBankBalances() throws Exception {
        NewDashboardActivity dashboard = Session.start(NewDashboardActivity.class);
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        pages.setCurrentItem(3);
        Session.waitFor(() -> dashboard.findViewById(R.id.bankbal) != null);
        View bank = dashboard.findViewById(R.id.bankbal);
        bank.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = Session.text(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("State Bank - Current") && shown.contains("210000 Dr"));
        assertTrue(shown, shown.contains("City Bank - OD") && shown.contains("-20000 Cr"));
    }

    @Test
    public void bankAccountOpensItsStatementForTheYear() throws Exception {
        BankCashActivity banks = Session.start(BankCashActivity.class);
        RecyclerView list = banks.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter() != null);
        assertTrue(Session.text(Session.row(list, 0)).contains("State Bank - Current"));
        Session.row(list, 0).performClick();
        Intent opened = Session.started(banks, CashAccountActivity.class);
        assertEquals("2025-04-01", opened.getStringExtra("fromdate"));
        assertEquals("2026-03-31", opened.getStringExtra("todate"));
        CashAccountActivity statement = org.robolectric.Robolectric.buildActivity(CashAccountActivity.class, opened).setup().get();
        RecyclerView vouchers = statement.findViewById(R.id.recyclerView);
        Session.waitFor(() -> vouchers.getAdapter() != null);
        assertEquals(1, vouchers.getAdapter().getItemCount());
        assertTrue(Session.text(Session.row(vouchers, 0)).contains("RV-0"));
        // the voucher's breakdown: the other side of the receipt
        Session.row(vouchers, 0).findViewById(R.id.primary_row).performClick();
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String sheet = Session.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(sheet, sheet.contains("NHAI Contract Receipts") && sheet.contains("40000.00 Cr"));
        Screens.leave(banks);
    }

    /** Leaving the bank balances while they load and coming back: they load then. */
    @Test
    public void bankBalancesLoadAfterLeavingWhileLoading() throws Exception {
        BankCashActivity banks = Screens.leftWhileLoading(Robolectric.buildActivity(BankCashActivity.class), server);
        RecyclerView list = banks.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter() != null);
        assertTrue(Session.text(Session.row(list, 0)).contains("State Bank - Current"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cashAccountsListWithClosingBalance() throws Exception {
        CashActivity cash = Session.start(CashActivity.class);
        RecyclerView list = cash.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        String row = Session.text(Session.row(list, 0));
        assertTrue(row, row.contains("Cash - Head Office") && row.contains("8000 Dr"));
        Session.row(list, 0).performClick();
        assertEquals("503", Session.started(cash, CashAccountActivity.class).getStringExtra("acc_id"));
        Screens.leave(cash);
    }

    /** Leaving the cash balances while they load and coming back: they load then. */
    @Test
    public void cashBalancesLoadAfterLeavingWhileLoading() throws Exception {
        CashActivity cash = Screens.leftWhileLoading(Robolectric.buildActivity(CashActivity.class), server);
        RecyclerView list = cash.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter() != null);
        assertTrue(Session.text(Session.row(list, 0)).contains("Cash - Head Office"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ledgerHeadsSearchAndOpenStatementWithFilterDates() throws Exception {
        LedgerActivity ledger = Session.start(LedgerActivity.class);
        RecyclerView list = ledger.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5);
        ((SearchView) ledger.findViewById(R.id.searchbox)).setQuery("fuel", false);
        assertEquals(1, list.getAdapter().getItemCount());
        String row = Session.text(Session.row(list, 0));
        assertTrue(row, row.contains("Fuel Expenses") && row.contains("1500.00"));
        Session.click(Session.row(list, 0).findViewById(R.id.custom_detail));
        Intent opened = Session.started(ledger, CashAccountActivity.class);
        assertEquals("603", opened.getStringExtra("acc_id"));
        assertEquals("2025-04-01", opened.getStringExtra("fromdate"));
        assertEquals("0", opened.getStringExtra("site_ids"));
        Screens.leave(ledger);
    }

    @Test
    public void debitCreditBalancesByHead() throws Exception {
        AmountDebitCredit tree = Session.start(AmountDebitCredit.class);
        RecyclerView list = tree.findViewById(R.id.recyclerView);
        Session.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        String shown = Session.text(Session.row(list, 0));
        assertTrue(shown, shown.contains("ASSETS") && shown.contains("Cls Dr 218000"));
        // the Bank Accounts group's credit
        assertEquals("Cls Cr 20000", ((android.widget.TextView) Session.row(list, 0).findViewById(R.id.close_cr)).getText().toString());
    }

    @Test
    public void expiredSessionGoesBackToCpin() throws Exception {
        server.expireSessions();
        BankCashActivity banks = Session.start(BankCashActivity.class);
        Session.started(banks, EnterCpin.class);
        assertEquals("Session expired, please enter your cPIN", ShadowToast.getTextOfLatestToast());
        Session.waitFor(banks::isFinishing);
    }
}
