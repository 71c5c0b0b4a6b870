package com.melrarix.concorderp.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddMoreIndentToPOItem;
import com.melrarix.concorderp.activities.AddMoreIndenttoPOItemsManually;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.IndentActivity;
import com.melrarix.concorderp.activities.IndentConfirmActivity;
import com.melrarix.concorderp.activities.IndentDetails;
import com.melrarix.concorderp.activities.IndentToPoEntry;
import com.melrarix.concorderp.activities.IndentToPoEntrySuccessfull;
import com.melrarix.concorderp.activities.MaterialToIndent;
import com.melrarix.concorderp.activities.MrtoIndentSuccessfull;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.TermsConditionIndentToPOList;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.custom_views.EdittextWithRadioButtons;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Indents: from approved request items, their approval, and purchase orders made from them. */
@RunWith(RobolectricTestRunner.class)
public class IndentTest extends Session {

    private JSONObject last(String coll) {
        List<JSONObject> all = server.db.all(coll);
        return all.get(all.size() - 1);
    }

    /** Approved request items become an indent for a store location. */
    @Test
    public void approvedRequestItemsBecomeAnIndent() throws Exception {
        AddTasksActivity tasks = Ui.quickAction("MR to Indent");
        MaterialToIndent wizard = Ui.next(tasks, MaterialToIndent.class);
        RecyclerView items = Ui.rows(wizard, R.id.recyclerView, 3);
        Ui.click(wizard, R.id.continue_btn);
        assertEquals("Please select atleast one item", ShadowToast.getTextOfLatestToast());
        toTheAttachmentStep(wizard, items);
        Ui.click(wizard, R.id.continue_btn);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.editText2)).setText("Order this week");
        remark.findViewById(R.id.submit).performClick();
        MrtoIndentSuccessfull done = Ui.next(wizard, MrtoIndentSuccessfull.class);

        JSONObject indent = last("indents"), line = indent.getJSONArray("items").getJSONObject(0);
        assertTrue(Ui.text(done.getWindow().getDecorView()).contains("IND-" + indent.getString("id")));
        assertEquals(1, indent.getJSONArray("items").length());
        assertEquals("41", indent.getString("location_id"));
        assertEquals("Tower B slab", indent.getString("indent_for"));
        assertEquals("Order this week", indent.getString("remark"));
        assertEquals("301", line.getString("item_id"));
        assertEquals("30", line.getString("indent_qty"));
        assertEquals(indent.getString("id"), server.db.first("material_requests", "id", "23").getJSONArray("items").getJSONObject(0).getString("indent_id"));
    }

    /** The wizard's OPC Cement items, for the Main Store, for "Tower B slab": on to the attachment step. */
    private static void toTheAttachmentStep(MaterialToIndent wizard, RecyclerView items) throws Exception {
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            if (Ui.text(Ui.row(items, i)).contains("OPC Cement")) Ui.find(Ui.row(items, i), CheckBox.class).performClick();
        }
        Ui.click(wizard, R.id.continue_btn);
        wizard.findViewById(R.id.location_in).performClick();
        Ui.pick(wizard, "Main Store");
        ((EditText) wizard.findViewById(R.id.indent_for_in)).setText("Tower B slab");
        Ui.click(wizard, R.id.continue_btn);
    }

    /** The attachment step's Docs option opens the document picker. */
    @Test
    public void docsOptionOfTheAttachmentStepOpensThePicker() throws Exception {
        MaterialToIndent wizard = Ui.next(Ui.quickAction("MR to Indent"), MaterialToIndent.class);
        RecyclerView items = Ui.rows(wizard, R.id.recyclerView, 3);
        toTheAttachmentStep(wizard, items);
        wizard.findViewById(R.id.hide_show_details).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_GET_CONTENT, Ui.started(wizard, null).getAction());
    }

    /** Pending indents, the approvers of each level, and a whole indent found by search rejected by swipe. */
    @Test
    public void listApproversAndSwipeRejectsAWholeIndent() throws Exception {
        server.db.all("approval_heads").add(new JSONObject().put("site_id", "0").put("approval_type", "Purchase Indent Approval")
                .put("level", "lev2").put("employee_id", "202"));
        IndentActivity list = Ui.open(IndentActivity.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        Ui.row(rows, 0).findViewById(R.id.level1).performClick();
        ListView names = Ui.sheetList();
        assertTrue(Ui.text(names.getAdapter().getView(0, null, names)).contains("Asha Rao"));
        // The sheet, closed and reopened for level 2, dials the approver it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        Ui.row(rows, 0).findViewById(R.id.level2).performClick();
        assertEquals("tel:9000000002", Ui.dialFirst(list, "Ravi Kumar"));

        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("53", false);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Ui.swipe(Ui.rows(list, R.id.recyclerView, 1), 0, false);
        Dialog remark = Ui.dialogWith(R.id.remark);
        remark.findViewById(R.id.okbutton).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.remark)).setText("Not in budget");
        remark.findViewById(R.id.okbutton).performClick();
        IndentConfirmActivity confirm = Ui.next(list, IndentConfirmActivity.class);
        Ui.click(confirm, R.id.confirmButton);
        Ui.pick(confirm, "Ravi Kumar");
        Ui.started(confirm, NewDashboardActivity.class);
        assertEquals("Record Updated Successfully", ShadowToast.getTextOfLatestToast());
        JSONObject indent = server.db.first("indents", "id", "53");
        assertEquals("rejected", indent.getString("status"));
        assertEquals("Not in budget", indent.getJSONArray("items").getJSONObject(0).getString("remark"));
        assertEquals("pending", server.db.first("indents", "id", "51").getString("status"));
    }

    /** A date range on the filter page in which no indent was raised empties the list. */
    @Test
    public void filterNarrowsPendingIndents() throws Exception {
        ActivityController<IndentActivity> screen = Robolectric.buildActivity(IndentActivity.class).setup();
        RecyclerView rows = Ui.rows(screen.get(), R.id.recyclerView, 1);
        Ui.filter(screen, Ui.day(-30), Ui.day(-20));
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 0 && screen.get().findViewById(R.id.no_records_available).getVisibility() == View.VISIBLE);
        Screens.leave(screen.get());
    }

    /** With no network the pending indents cannot load; a tap on the filter then leaves the screen as it is. */
    @Test
    public void filterWhileTheListCouldNotLoad() throws Exception {
        server.stop();
        IndentActivity list = Ui.open(IndentActivity.class);
        Ui.waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        Ui.touch(list.findViewById(R.id.filter));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** One indent reviewed item by item: more than indented is refused, then approve one, reject one. */
    @Test
    public void reviewDecidesEachItem() throws Exception {
        IndentActivity list = Ui.open(IndentActivity.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 1);
        Ui.tap(Ui.row(rows, 0).findViewById(R.id.ripple));
        IndentDetails detail = Ui.next(list, IndentDetails.class);
        RecyclerView items = Ui.rows(detail, R.id.recyclerview_indent, 2);
        Ui.click(detail, R.id.acceptButton);
        assertEquals(detail.getString(R.string.no_items_selected_for_approval), ShadowToast.getTextOfLatestToast());

        ((EditText) Ui.row(items, 0).findViewById(R.id.sanctionqtytext)).setText("5");
        assertEquals(detail.getString(R.string.sanction_quantity_is_greater_than_indent), ShadowToast.getTextOfLatestToast());
        ((EditText) Ui.row(items, 0).findViewById(R.id.sanctionqtytext)).setText("1");
        EditText qty = Ui.row(items, 0).findViewById(R.id.sanctionqtytext);
        qty.setText("");
        qty.getText().insert(qty.getSelectionStart(), "1");
        decide(Ui.row(items, 0).findViewById(R.id.approve), "One MT now");
        decide(Ui.row(items, 1).findViewById(R.id.reject), "Cement from stock");
        Ui.click(detail, R.id.acceptButton);
        IndentConfirmActivity confirm = Ui.next(detail, IndentConfirmActivity.class);
        Ui.click(confirm, R.id.confirmButton);
        Ui.pick(confirm, "Ravi Kumar");
        Ui.started(confirm, NewDashboardActivity.class);

        JSONObject indent = server.db.first("indents", "id", "51");
        JSONObject steel = indent.getJSONArray("items").getJSONObject(0), cement = indent.getJSONArray("items").getJSONObject(1);
        assertEquals("approved", indent.getString("status"));
        assertEquals("APPROVED", steel.getString("sanction_status"));
        assertEquals("1", steel.getString("sanction_qty"));
        assertEquals("One MT now", steel.getString("remark"));
        assertEquals("REJECTED", cement.getString("sanction_status"));
        Screens.leave(detail);
        Screens.leave(confirm);
    }

    /** With the server gone once the list has shown, the indent's items fail to load and the loading dialog closes. */
    @Test
    public void indentDialogClosesWhenTheServerIsOutOfReach() throws Exception {
        IndentActivity list = Ui.open(IndentActivity.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 1);
        Ui.tap(Ui.row(rows, 0).findViewById(R.id.ripple));
        server.stop();
        IndentDetails detail = Ui.next(list, IndentDetails.class);
        Ui.waitFor(() -> Ui.viewWithText(detail.getWindow().getDecorView(), "Try Again") != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Checks the item's decision and answers its remark dialog. */
    private static void decide(View button, String remark) {
        button.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ablum_name)).setText(remark);
        View ok = d.findViewById(R.id.create);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Approved indent items ordered from a vendor through the wizard. */
    @Test
    public void indentItemsBecomeAPurchaseOrder() throws Exception {
        AddTasksActivity tasks = Ui.quickAction("Indent to PO");
        IndentToPoEntry wizard = Ui.next(tasks, IndentToPoEntry.class);
        ViewPager pager = wizard.findViewById(R.id.pager);
        RecyclerView indentItems = Ui.rows(wizard, R.id.recyclerView, 1);
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.continue_btn);
        assertEquals("no line: the items step stays", 1, pager.getCurrentItem());
        Ui.click(wizard, R.id.previous);
        Ui.find(Ui.row(indentItems, 0), CheckBox.class).performClick();
        Ui.click(wizard, R.id.continue_btn);

        ViewGroup fab = wizard.findViewById(R.id.fabSpeedDial);
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        Ui.viewWithText(fab, "Add Item Manually").performClick();
        Intent add = Ui.started(wizard, AddMoreIndentToPOItem.class);
        AddMoreIndentToPOItem line = Robolectric.buildActivity(AddMoreIndentToPOItem.class, add).setup().get();
        line.findViewById(R.id.item_group_in).performClick();
        Ui.pick(line, "Steel");
        line.findViewById(R.id.item_name_in).performClick();
        Ui.pick(line, "TMT Bar 12mm");
        Ui.waitFor(() -> "62000".equals(((EdittextWithRadioButtons) line.findViewById(R.id.rate_amt)).getValue()));
        ((CounterView) line.findViewById(R.id.rec_qty)).setQty(2);
        line.findViewById(R.id.tax_gst_in).performClick();
        Ui.pick(line, "GST-18");
        Ui.click(line, R.id.save);
        shadowOf(wizard).receiveResult(add, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.continue_btn);
        assertEquals("no vendor: the vendor step stays", 2, pager.getCurrentItem());
        wizard.findViewById(R.id.vendor_in).performClick();
        Ui.pick(wizard, "Shree Cement Traders");
        Ui.click(wizard, R.id.continue_btn);

        wizard.findViewById(R.id.terms).performClick();
        Intent request = Ui.started(wizard, TermsConditionIndentToPOList.class);
        TermsConditionIndentToPOList terms = Robolectric.buildActivity(TermsConditionIndentToPOList.class, request).setup().get();
        RecyclerView termRows = Ui.rows(terms, R.id.recyclerView, 3);
        int i = 0;
        while (!Ui.text(Ui.row(termRows, i)).contains("Payment")) i++;
        Ui.find(Ui.row(termRows, i), CompoundButton.class).performClick();
        ((EditText) terms.findViewById(R.id.terms_title)).setText("Retention");
        Ui.click(terms, R.id.done);
        assertEquals("Please Enter Discription", ShadowToast.getTextOfLatestToast());
        ((EditText) terms.findViewById(R.id.terms_condition)).setText("5% retained till handover");
        Ui.click(terms, R.id.done);
        shadowOf(wizard).receiveResult(request, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        wizard.findViewById(R.id.hide_show_details).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String photo = Ui.photo(wizard);
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.continue_btn);
        IndentToPoEntrySuccessfull done = Ui.next(wizard, IndentToPoEntrySuccessfull.class);
        JSONObject po = last("purchase_orders"), cement = po.getJSONArray("items").getJSONObject(0), steel = po.getJSONArray("items").getJSONObject(1);
        String shown = Ui.text(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("PO No. PO-" + po.getString("id")) && shown.contains("Shree Cement Traders"));
        assertTrue(shown, shown.contains("OPC Cement 53 Grade  100 Bag x 380 = 38000.0") && shown.contains("TMT Bar 12mm  2.0 MT x 62000 = 124000\n"));
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), server.db.files.get(po.getJSONArray("files").getString(0)));

        assertEquals("651", po.getString("vendor_id"));
        assertEquals("pending", po.getString("status"));
        assertEquals("301", cement.getString("item_id"));
        assertEquals("100", cement.getString("po_qty"));
        assertEquals("0", steel.getString("indent_detail_id"));
        assertEquals("2", steel.getString("po_qty"));
        assertEquals("146320.00", steel.getString("total_amount"));
        assertEquals(2, po.getJSONArray("terms").length());
        assertEquals("Retention", po.getJSONArray("terms").getJSONObject(1).getString("pur_order_tc_title"));
        assertEquals("100", server.db.first("indents", "id", "52").getJSONArray("items").getJSONObject(0).getString("ordered_qty"));
    }

    /**
     * The purchase order wizard's second manual-line screen, which nothing opens: started as the
     * wizard starts its line editor, it hands back a priced and taxed line.
     */
    @Test
    public void manualLineScreenReturnsATaxedLine() throws Exception {
        AddMoreIndenttoPOItemsManually line = Ui.open(AddMoreIndenttoPOItemsManually.class);
        Ui.click(line, R.id.save);
        assertEquals("no item: nothing is handed back", null, shadowOf(line).getResultIntent());
        line.findViewById(R.id.item_group_in).performClick();
        Ui.pick(line, "Steel");
        line.findViewById(R.id.item_name_in).performClick();
        Ui.pick(line, "TMT Bar 12mm");
        Ui.waitFor(() -> "62000".equals(((EdittextWithRadioButtons) line.findViewById(R.id.rate_amt)).getValue()));
        ((CounterView) line.findViewById(R.id.rec_qty)).setQty(2);
        line.findViewById(R.id.tax_gst_in).performClick();
        Ui.pick(line, "GST-18");
        Ui.click(line, R.id.save);
        JSONObject saved = new JSONObject(shadowOf(line).getResultIntent().getStringExtra("item_details"));
        assertEquals("302", saved.getString("itemid"));
        assertEquals("2.0", saved.getString("rec_qty"));
        assertEquals("146320", saved.getString("total_taxable_amount"));
    }
}
