package com.melrarix.concorderp.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.EnquiryListActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.PDFViewer;
import com.melrarix.concorderp.activities.PurchaseOrderListView;
import com.melrarix.concorderp.activities.QuotationListActivity;
import com.melrarix.concorderp.activities.WorkOrderApproval;
import com.melrarix.concorderp.activities.WorkOrderApprovalDetails;
import com.melrarix.concorderp.start.CrashReportTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** New orders, quotations, enquiries and work orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListsTest extends Session {

    /** The Purchase tab's "New" box lists the new (pending) orders, read only, with the approvers of their levels; an order's number opens its PDF. */
    @Test
    public void newOrdersAreListed() throws Exception {
        server.db.first("purchase_orders", "id", "62").put("pend_lvl", "2");
        server.db.all("approval_heads").add(new JSONObject().put("site_id", "0").put("approval_type", "Purchase Order Approval")
                .put("level", "lev2").put("employee_id", "203"));
        NewDashboardActivity dashboard = Ui.open(NewDashboardActivity.class);
        TabLayout tabs = dashboard.findViewById(R.id.tablayout);
        View root = dashboard.getWindow().getDecorView();
        View[] box = new View[1];
        Ui.waitFor(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) if ("Purchase".equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return (box[0] = Ui.viewWithText(root, "New")) != null;
        });
        while (!box[0].hasOnClickListeners()) box[0] = (View) box[0].getParent();
        box[0].performClick();
        PurchaseOrderListView list = Ui.next(dashboard, PurchaseOrderListView.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(Ui.text(rows).contains("Bharat Steel Suppliers"));
        int p61 = Ui.text(Ui.row(rows, 0)).contains("PO/61") ? 0 : 1;
        Ui.row(rows, p61).findViewById(R.id.pend_lvl).performClick();
        ListView names = Ui.sheetList();
        assertTrue(Ui.text(names.getAdapter().getView(0, null, names)).contains("Asha Rao"));
        // The sheet, closed and reopened for PO/62 at level 2, dials the approver it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        Ui.row(rows, 1 - p61).findViewById(R.id.pend_lvl).performClick();
        assertEquals("tel:9000000003", Ui.dialFirst(list, "Meena Shah"));
        Ui.row(rows, p61).findViewById(R.id.req_no).performClick();
        assertEquals(server.url() + "/upload_vchrdoc/po_61.pdf", Ui.started(list, PDFViewer.class).getStringExtra("pdf_link"));
        Screens.leave(list);
    }

    /** Quotations, searched by number; a quotation's PDF opens. */
    @Test
    public void quotationsSearchAndPdf() throws Exception {
        QuotationListActivity list = Ui.open(QuotationListActivity.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        assertTrue(Ui.text(rows).contains("Vendor Not Selected"));
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("81", false);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Ui.rows(list, R.id.recyclerView, 1);
        Ui.row(rows, 0).performClick();
        Intent pdf = Ui.started(list, PDFViewer.class);
        assertEquals(server.url() + "/upload_vchrdoc/quotation_81.pdf", pdf.getStringExtra("pdf_link"));
        String text = new String(server.db.files.get("quotation_81.pdf"), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("Shree Cement Traders"));
        Screens.leave(list);
    }

    /** With no network the quotations cannot load; a search typed or a tap on the filter then leaves the screen as it is. */
    @Test
    @Config(shadows = CrashReportTest.ProcessStays.class)
    public void quotationSearchWhileTheListCouldNotLoad() throws Exception {
        server.stop();
        QuotationListActivity list = Ui.open(QuotationListActivity.class);
        Ui.waitFor(() -> Ui.text(list.getWindow().getDecorView()).contains("Network Error"));
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("81", false);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Ui.touch(list.findViewById(R.id.filter));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** With no network the new orders cannot load; a tap on the filter then leaves the screen as it is. */
    @Test
    public void newOrdersFilterWhileTheListCouldNotLoad() throws Exception {
        server.stop();
        PurchaseOrderListView list = Ui.open(PurchaseOrderListView.class);
        Ui.waitFor(() -> Ui.text(list.getWindow().getDecorView()).contains("Network Error"));
        Ui.touch(list.findViewById(R.id.filter));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** Purchase enquiries. */
    @Test
    public void enquiriesAreListed() throws Exception {
        EnquiryListActivity list = Ui.open(EnquiryListActivity.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 1);
        String row = Ui.text(Ui.row(rows, 0));
        assertTrue(row, row.contains("ENQ-91") && row.contains("Cement for tower B slab"));
        Screens.leave(list);
    }

    /** Leaving the enquiries while they load and coming back: they load then. */
    @Test
    public void enquiriesLoadAfterLeavingWhileLoading() throws Exception {
        EnquiryListActivity list = Screens.leftWhileLoading(Robolectric.buildActivity(EnquiryListActivity.class), server);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 1);
        assertTrue(Ui.text(Ui.row(rows, 0)).contains("ENQ-91"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** With the server out of reach, the loading dialog closes and leaves the snackbar's Try Again to the user. */
    @Test
    public void enquiriesOfferTryAgainWhenTheServerIsOutOfReach() throws Exception {
        server.stop();
        EnquiryListActivity list = Ui.open(EnquiryListActivity.class);
        Ui.waitFor(() -> Ui.viewWithText(list.getWindow().getDecorView(), "Try Again") != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A work order found by search approved by a left swipe with a remark. */
    @Test
    public void swipeApprovesAWorkOrder() throws Exception {
        WorkOrderApproval list = Ui.open(WorkOrderApproval.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("95", false);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Ui.swipe(Ui.rows(list, R.id.recyclerView, 1), 0, true);
        Dialog remark = Ui.dialogWith(R.id.remark);
        remark.findViewById(R.id.okbutton).performClick();
        assertEquals(list.getString(R.string.enter_remark_here), ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.remark)).setText("Start Monday");
        remark.findViewById(R.id.okbutton).performClick();
        Ui.started(list, WorkOrderApproval.class);
        assertEquals("APPROVED", server.db.first("work_orders", "id", "95").getString("status"));
        assertEquals("Start Monday", server.db.first("work_orders", "id", "95").getString("remark"));
        assertEquals("PENDING", server.db.first("work_orders", "id", "96").getString("status"));
    }

    /** A work order found by search, reviewed and rejected (closing the remark dialog decides nothing); a decided order is refused. */
    @Test
    public void reviewRejectsAWorkOrder() throws Exception {
        WorkOrderApproval list = Ui.open(WorkOrderApproval.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("95", false);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Ui.rows(list, R.id.recyclerView, 1);
        Ui.row(rows, 0).findViewById(R.id.cardView).performClick();
        WorkOrderApprovalDetails detail = Ui.next(list, WorkOrderApprovalDetails.class);
        RecyclerView items = Ui.rows(detail, R.id.recyclerview, 1);
        assertTrue(Ui.text(items).contains("Excavation"));
        Ui.click(detail, R.id.rejectButton);
        Ui.dialogWith(R.id.ablum_name).findViewById(R.id.cancel).performClick();
        Ui.click(detail, R.id.rejectButton);
        Dialog remark = Ui.dialogWith(R.id.ablum_name);
        ((EditText) remark.findViewById(R.id.ablum_name)).setText("Revise the rate");
        remark.findViewById(R.id.create).performClick();
        Ui.started(detail, NewDashboardActivity.class);
        assertEquals("REJECTED", server.db.first("work_orders", "id", "95").getString("status"));
        assertEquals("Revise the rate", server.db.first("work_orders", "id", "95").getString("remark"));

        Ui.click(detail, R.id.rejectButton);
        remark = Ui.dialogWith(R.id.ablum_name);
        ((EditText) remark.findViewById(R.id.ablum_name)).setText("Again");
        remark.findViewById(R.id.create).performClick();
        Ui.waitFor(() -> "Work order already rejected".equals(ShadowToast.getTextOfLatestToast()));
        Screens.leave(detail);
        Screens.leave(list);
    }
}
