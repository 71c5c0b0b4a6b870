package com.melrarix.concorderp.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddMoreExpenseActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ExpenseDetailslActivity;
import com.melrarix.concorderp.activities.ExpenseEntry;
import com.melrarix.concorderp.activities.ExpenseListlActivity;
import com.melrarix.concorderp.activities.ExpenseReimbursementList;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.fragments.expense_entry.FragmentExpenseEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Expenses: a travel claim; site expenses: entering one with its lines, the list of a site's entries and approving their lines. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {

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
    public void approveOneLineOfASiteExpense() throws Exception {
        ExpenseListlActivity list = Hr.open(ExpenseListlActivity.class);
        // The first load asks for the user's own entries: none.
        Hr.waitFor(() -> "No expenses found".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) list.findViewById(R.id.site)).setChecked(true);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(Hr.text(list).contains("EXP-501"));
        // The entry's date: Done with no day picked changes nothing; a day picked becomes its date.
        Hr.row(rows, 0).findViewById(R.id.edit_date_time).performClick();
        Hr.calendar(list).findViewById(R.id.done).performClick();
        assertEquals("No dates selected", ShadowToast.getTextOfLatestToast());
        Hr.row(rows, 0).findViewById(R.id.edit_date_time).performClick();
        java.time.LocalDate day = java.time.LocalDate.now().minusDays(2);
        android.app.Dialog calendar = Hr.calendar(list);
        Hr.pickDay(calendar, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        calendar.findViewById(R.id.done).performClick();
        Hr.waitFor(() -> server.db.first("expenses", "seid", "501").getString("creationDate").startsWith(day.toString()));
        Hr.row(rows, 0).performClick();
        ExpenseDetailslActivity lines = Hr.open(ExpenseDetailslActivity.class, Hr.started(list, ExpenseDetailslActivity.class));
        RecyclerView items = lines.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> items.getAdapter().getItemCount() == 2);
        lines.findViewById(R.id.acceptButton).performClick();
        assertEquals("No change detected", ShadowToast.getTextOfLatestToast());

        ((CheckBox) Hr.row(items, 0).findViewById(R.id.checkBox)).setChecked(true);
        lines.findViewById(R.id.acceptButton).performClick();
        Hr.waitFor(lines::isFinishing);
        assertEquals("1", server.db.first("expense_lines", "sedid", "511").getString("Approved"));
        assertEquals("0", server.db.first("expense_lines", "sedid", "512").getString("Approved"));
        Screens.leave(list);
    }

    /** After a load with no entries, the site's entries show without the no-records message. */
    @Test
    public void noRecordsMessageGoesOnceEntriesLoad() throws Exception {
        ExpenseListlActivity list = Hr.open(ExpenseListlActivity.class);
        Hr.waitFor(() -> "No expenses found".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) list.findViewById(R.id.site)).setChecked(true);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertFalse(list.findViewById(R.id.found).isShown());
    }

    /** A line checked before another line is edited shows unchecked once the list reloads; checking it then approves it. */
    @Test
    public void approveALineCheckedBeforeAnotherLineIsEdited() throws Exception {
        ExpenseListlActivity list = Hr.open(ExpenseListlActivity.class);
        Hr.waitFor(() -> "No expenses found".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) list.findViewById(R.id.site)).setChecked(true);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Hr.row(rows, 0).performClick();
        ExpenseDetailslActivity lines = Hr.open(ExpenseDetailslActivity.class, Hr.started(list, ExpenseDetailslActivity.class));
        RecyclerView items = lines.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> items.getAdapter().getItemCount() == 2);
        Hr.row(items, 0).findViewById(R.id.checkBox).performClick();

        Hr.row(items, 1).findViewById(R.id.edit).performClick();
        Hr.pick(lines, AddMoreExpenseActivity.class, line -> {
            ((EditText) line.findViewById(R.id.amount)).setText("500");
            line.findViewById(R.id.save).performClick();
            android.app.Dialog remark = ShadowDialog.getLatestDialog();
            ((EditText) remark.findViewById(R.id.editText2)).setText("Lunch");
            remark.findViewById(R.id.submit).performClick();
        });
        Hr.waitFor(() -> Hr.text(Hr.row(items, 1)).contains("500"));
        Hr.row(items, 0).findViewById(R.id.checkBox).performClick();
        lines.findViewById(R.id.acceptButton).performClick();
        Hr.waitFor(lines::isFinishing);
        assertEquals("1", server.db.first("expense_lines", "sedid", "511").getString("Approved"));
    }

    /** Two lines, each with a bill photo; once synced, each line's bill icon lists its own bill. */
    @Test
    public void enterASiteExpenseWithTwoBilledLines() throws Exception {
        Hr.workManager();
        ExpenseEntry entry = Hr.open(ExpenseEntry.class);
        entry.findViewById(R.id.select_date).performClick();
        java.util.Calendar today = java.util.Calendar.getInstance();
        Hr.pickDay(Hr.calendar(entry), today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH));
        Hr.tap(entry.findViewById(R.id.continue_btn));
        // Without a line the entry is refused.
        Hr.tap(entry.findViewById(R.id.continue_btn));
        assertEquals("Please select atleast one account", ShadowToast.getTextOfLatestToast());

        for (String account : new String[]{"Site Food", "Travel"}) {
            entry.findViewById(R.id.add_button).performClick();
            Hr.pick(entry, AddMoreExpenseActivity.class, line -> {
                line.findViewById(R.id.account_name_in).performClick();
                Hr.pick(line, CommonSelectedList.class, accounts -> Hr.choose(accounts.findViewById(R.id.recyclerView), account));
                ((EditText) line.findViewById(R.id.amount)).setText("350");
                line.findViewById(R.id.attachments).performClick();
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                Hr.pick(line, com.melrarix.concorderp.activities.CaptureImageActivity.class, cam -> cam.findViewById(R.id.capture).performClick());
                line.findViewById(R.id.save).performClick();
                android.app.Dialog remark = ShadowDialog.getLatestDialog();
                ((EditText) remark.findViewById(R.id.editText2)).setText("Tea for labour");
                remark.findViewById(R.id.submit).performClick();
            });
        }
        Hr.tap(entry.findViewById(R.id.continue_btn));
        Hr.waitFor(entry::isFinishing);
        assertEquals("Expense Saved", ShadowToast.getTextOfLatestToast());
        // The header is stored at once; the lines and their bills follow through the sync work.
        String seid = server.db.find("expenses", "user_id", "1").get(0).getString("seid");
        Hr.waitFor(() -> {
            Hr.runScheduledJobs();
            return server.db.find("expense_lines", "seid", seid).stream().filter(l -> l.optJSONArray("attachment").length() == 1).count() == 2;
        });
        java.util.List<org.json.JSONObject> saved = server.db.find("expense_lines", "seid", seid);
        assertEquals(server.db.first("expense_accounts", "account_name", "Site Food").getString("account_id"), saved.get(0).getString("account_id"));
        assertEquals(350.0, saved.get(0).getDouble("expenseAmount"), 0.001);

        ExpenseListlActivity list = Hr.open(ExpenseListlActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        Hr.row(rows, 0).performClick();
        ExpenseDetailslActivity review = Hr.open(ExpenseDetailslActivity.class, Hr.started(list, ExpenseDetailslActivity.class));
        RecyclerView items = review.findViewById(R.id.recyclerView);
        Hr.waitFor(() -> items.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            Hr.row(items, i).findViewById(R.id.attachments).performClick();
            android.widget.ListView bills = ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet);
            assertEquals(1, bills.getAdapter().getCount());
            assertEquals(saved.get(i).getJSONArray("attachment").getJSONObject(0).getString("file_name"),
                    ((android.widget.TextView) bills.getAdapter().getView(0, null, bills).findViewById(R.id.file_name)).getText().toString());
        }
    }

    /** Today's entry with one Travel line of 350, "Bus fare", not yet saved. */
    private static ExpenseEntry entryWithABusFare() throws Exception {
        ExpenseEntry entry = Hr.open(ExpenseEntry.class);
        entry.findViewById(R.id.select_date).performClick();
        java.util.Calendar today = java.util.Calendar.getInstance();
        Hr.pickDay(Hr.calendar(entry), today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH));
        Hr.tap(entry.findViewById(R.id.continue_btn));
        entry.findViewById(R.id.add_button).performClick();
        Hr.pick(entry, AddMoreExpenseActivity.class, line -> {
            line.findViewById(R.id.account_name_in).performClick();
            Hr.pick(line, CommonSelectedList.class, accounts -> Hr.choose(accounts.findViewById(R.id.recyclerView), "Travel"));
            ((EditText) line.findViewById(R.id.amount)).setText("350");
            line.findViewById(R.id.save).performClick();
            android.app.Dialog remark = ShadowDialog.getLatestDialog();
            ((EditText) remark.findViewById(R.id.editText2)).setText("Bus fare");
            remark.findViewById(R.id.submit).performClick();
        });
        return entry;
    }

    /** A sync of the expense chain cancelled earlier doesn't keep the next saved entry's line from the server. */
    @Test
    public void lineSyncsAfterAnEarlierSyncWasCancelled() throws Exception {
        Hr.workManager();
        Hr.cancelledChain("offlineExpenseEntry", com.melrarix.concorderp.works.TextExpenseEntrySync.class);
        ExpenseEntry entry = entryWithABusFare();
        Hr.tap(entry.findViewById(R.id.continue_btn));
        Hr.waitFor(entry::isFinishing);
        String seid = server.db.find("expenses", "user_id", "1").get(0).getString("seid");
        Hr.waitFor(() -> server.db.find("expense_lines", "seid", seid).size() == 1);
    }

    /** A line's delete tapped twice in a row removes the line once, and the entry goes on. */
    @Test
    public void deleteTappedTwiceRemovesTheLineOnce() throws Exception {
        ExpenseEntry entry = entryWithABusFare();
        android.view.View delete = Hr.row(entry.findViewById(R.id.recyclerView), 0).findViewById(R.id.delete);
        delete.performClick();
        delete.performClick();
        Hr.tap(entry.findViewById(R.id.continue_btn));
        assertEquals("Please select atleast one account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void claimATravelExpense() throws Exception {
        ExpenseReimbursementList claim = Hr.open(ExpenseReimbursementList.class);
        claim.findViewById(R.id.add_task).performClick();
        String project = server.db.all("projects").get(0).getString("project_name");
        Hr.pick(claim, FragmentExpenseEntry.class, entry -> {
            // Project, category and amount are needed.
            entry.findViewById(R.id.save).performClick();
            assertFalse(entry.isFinishing());
            entry.findViewById(R.id.project_in).performClick();
            Hr.pick(entry, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), project));
            entry.findViewById(R.id.category_in).performClick();
            Hr.pick(entry, CommonSelectedList.class, list -> Hr.choose(list.findViewById(R.id.recyclerView), "Two wheeler"));
            ((EditText) entry.findViewById(R.id.total_km_in)).setText("42");
            ((EditText) entry.findViewById(R.id.amount_in)).setText("420");
            entry.findViewById(R.id.date_in).performClick();
            android.app.DatePickerDialog day = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            day.updateDate(2025, 11, 5);
            day.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Hr.waitFor(() -> "5-12-2025".equals(((android.widget.TextView) entry.findViewById(R.id.date_in)).getText().toString()));
            entry.findViewById(R.id.save).performClick();
        });
        ((EditText) claim.findViewById(R.id.less_advance)).setText("100");
        claim.findViewById(R.id.submit).performClick();
        Hr.started(claim, NewDashboardActivity.class);
        org.json.JSONObject kept = server.db.all("reimbursements").get(0);
        assertEquals("Two wheeler", kept.getString("tour_type"));
        assertEquals(project, kept.getString("project_name"));
        assertEquals("420", kept.getString("exp_amt"));
        assertEquals("100", kept.getString("less_cash"));
        assertEquals("2025-12-05", kept.getString("date"));
    }
}
