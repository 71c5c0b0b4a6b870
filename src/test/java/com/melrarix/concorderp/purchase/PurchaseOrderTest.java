package com.melrarix.concorderp.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddGrnActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.PDFViewer;
import com.melrarix.concorderp.activities.PaymentRequisitionEntry;
import com.melrarix.concorderp.activities.PurchaseOrder;
import com.melrarix.concorderp.activities.PurchaseOrderDetail;
import com.melrarix.concorderp.activities.VendorPo;
import com.melrarix.concorderp.activities.VendorPoDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Purchase orders: pending list, PDF, decisions by swipe and on the order, orders to receive. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest extends Session {

    private JSONObject po(String id) {
        return server.db.first("purchase_orders", "id", id);
    }

    /** Pending orders, approvers of a level, the order's PDF, a searched order approved by a left swipe. */
    @Test
    public void listPdfApproversAndSwipeApproves() throws Exception {
        PurchaseOrder list = Ui.open(PurchaseOrder.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        assertEquals(2, rows.getAdapter().getItemCount());
        int p61 = Ui.text(Ui.row(rows, 0)).contains("PO/61") ? 0 : 1;

        Ui.row(rows, p61).findViewById(R.id.pend_lvl).performClick();
        ListView names = Ui.sheetList();
        assertTrue(Ui.text(names.getAdapter().getView(0, null, names)).contains("Asha Rao"));

        Ui.row(rows, p61).findViewById(R.id.req_no).performClick();
        Intent pdf = Ui.started(list, PDFViewer.class);
        assertEquals(server.url() + "/upload_vchrdoc/po_61.pdf", pdf.getStringExtra("pdf_link"));
        File dir = new File(Environment.getExternalStorageDirectory(), "com.melrarix.concorderp");
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, pdf).setup().get();
        Intent view = Ui.started(viewer, null);
        assertEquals("application/pdf", view.getType());
        String saved = new String(Files.readAllBytes(new File(dir, "show.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(saved.startsWith("%PDF") && saved.contains("OPC Cement 53 Grade"));

        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("61", false);
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        Ui.swipe(Ui.rows(list, R.id.recyclerView, 1), 0, true);
        Dialog remark = Ui.dialogWith(R.id.remark);
        ((EditText) remark.findViewById(R.id.remark)).setText("Rates as quoted");
        remark.findViewById(R.id.okbutton).performClick();
        Ui.pick(list, "Meena Shah");
        Ui.started(list, PurchaseOrder.class);
        assertEquals("approved", po("61").getString("status"));
        assertEquals("Rates as quoted", po("61").getString("remark1"));
        assertEquals(1, server.db.find("notifications", "user_id", "3", "title", "Purchase order").size());
    }

    /** With PO/62 at level 2, the approvers' sheet opened for PO/61 and then for PO/62 dials the approver it shows. */
    @Test
    public void approversSheetOfAnotherLevelDialsItsApprover() throws Exception {
        po("62").put("pend_lvl", "2");
        server.db.all("approval_heads").add(new JSONObject().put("site_id", "0").put("approval_type", "Purchase Order Approval")
                .put("level", "lev2").put("employee_id", "203"));
        PurchaseOrder list = Ui.open(PurchaseOrder.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        int p61 = Ui.text(Ui.row(rows, 0)).contains("PO/61") ? 0 : 1;
        Ui.row(rows, p61).findViewById(R.id.pend_lvl).performClick();
        Ui.sheetList();
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
        Ui.row(rows, 1 - p61).findViewById(R.id.pend_lvl).performClick();
        assertEquals("tel:9000000003", Ui.dialFirst(list, "Meena Shah"));
    }

    /** With no network the pending orders cannot load; a tap on the filter then leaves the screen as it is. */
    @Test
    public void filterWhileTheListCouldNotLoad() throws Exception {
        server.stop();
        PurchaseOrder list = Ui.open(PurchaseOrder.class);
        Ui.waitFor(() -> Ui.text(list.getWindow().getDecorView()).contains("Network Error"));
        Ui.touch(list.findViewById(R.id.filter));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    private PurchaseOrderDetail openOrder(String no) throws Exception {
        PurchaseOrder list = Ui.open(PurchaseOrder.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 2);
        int i = Ui.text(Ui.row(rows, 0)).contains(no) ? 0 : 1;
        Ui.row(rows, i).findViewById(R.id.cardView).performClick();
        return Ui.next(list, PurchaseOrderDetail.class);
    }

    /** Decides the order with a remark (approve or reject button, then the advice-by picker). */
    private static void decide(PurchaseOrderDetail detail, int button, String remark) throws Exception {
        Ui.click(detail, button);
        Ui.pick(detail, "Ravi Kumar");
        Dialog d = Ui.dialogWith(R.id.ablum_name);
        ((EditText) d.findViewById(R.id.ablum_name)).setText(remark);
        d.findViewById(R.id.create).performClick();
        Ui.waitFor(() -> detail.findViewById(R.id.buttons2).getVisibility() == View.VISIBLE);
    }

    /** An order reviewed with its quotation and approved; then an advance payment is asked for. */
    @Test
    public void reviewApprovesAndOffersAnAdvancePayment() throws Exception {
        PurchaseOrderDetail detail = openOrder("PO/61");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttons).getVisibility());
        Ui.waitFor(() -> Ui.text(detail.findViewById(R.id.recyclerview)).contains("OPC Cement 53 Grade"));
        Dialog quotation = Ui.dialogWith(R.id.quotation_number);
        assertEquals("QT-81", ((TextView) quotation.findViewById(R.id.quotation_number)).getText().toString());
        quotation.dismiss();

        decide(detail, R.id.acceptButton, "Approved as quoted");
        assertEquals("approved", po("61").getString("status"));
        assertEquals("Approved as quoted", po("61").getString("remark1"));

        Ui.click(detail, R.id.create_payment_request);
        Dialog sheet = Ui.dialogWith(R.id.btn_confirm);
        sheet.findViewById(R.id.yes).performClick();
        Ui.tap(sheet.findViewById(R.id.btn_confirm));
        Intent advance = Ui.started(detail, PaymentRequisitionEntry.class);
        assertTrue(advance.getBooleanExtra("advance_against_po", false));
        assertEquals("61", advance.getStringExtra("po_id"));
        assertEquals("651", advance.getStringExtra("acc_id"));
    }

    /** Closing the remark dialog decides nothing; an order rejected, its attachment downloaded, the order shared, then home. */
    @Test
    public void rejectDownloadShareAndGoHome() throws Exception {
        PurchaseOrderDetail detail = openOrder("PO/62");
        Ui.waitFor(() -> Ui.text(detail.findViewById(R.id.recyclerview)).contains("TMT Bar 12mm"));
        detail.findViewById(R.id.documents).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(server.url() + "/upload_vchrdoc/po_62_drawing.pdf", Ui.lastDownload(detail));

        Ui.click(detail, R.id.rejectButton);
        Ui.pick(detail, "Ravi Kumar");
        Dialog d = Ui.dialogWith(R.id.ablum_name);
        d.findViewById(R.id.create).performClick();
        assertEquals(detail.getString(R.string.remark_cant_empty), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.cancel).performClick();
        decide(detail, R.id.rejectButton, "Rate too high");
        assertEquals("rejected", po("62").getString("status"));
        assertEquals("Rate too high", po("62").getString("remark1"));

        Ui.click(detail, R.id.share);
        Intent chooser = Ui.started(detail, null);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("PO_APPROVAL_PO-62", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        Ui.click(detail, R.id.create_payment_request);
        Dialog sheet = Ui.dialogWith(R.id.btn_confirm);
        sheet.findViewById(R.id.no).performClick();
        Ui.tap(sheet.findViewById(R.id.btn_confirm));
        Ui.started(detail, NewDashboardActivity.class);
    }

    /** An approved order of a vendor found by search, picked to receive its goods (on to the GRN entry). */
    @Test
    public void vendorOrderLeadsToGoodsReceipt() throws Exception {
        VendorPo list = Ui.open(VendorPo.class);
        RecyclerView rows = Ui.rows(list, R.id.recyclerView, 1);
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("shree", false);
        assertEquals(1, rows.getAdapter().getItemCount());
        Ui.rows(list, R.id.recyclerView, 1);
        assertTrue(Ui.text(Ui.row(rows, 0)).contains("PO/63"));
        Ui.row(rows, 0).performClick();
        VendorPoDetails detail = Ui.next(list, VendorPoDetails.class);
        assertEquals("Shree Cement Traders", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("1 Items due", ((TextView) detail.findViewById(R.id.items_due)).getText().toString());
        String item = Ui.text(Ui.rows(detail, R.id.recyclerView, 1));
        assertTrue(item, item.contains("OPC Cement 53 Grade") && item.contains("Pending 50.0"));
        Ui.click(detail, R.id.continuebutton);
        assertEquals("651", Ui.started(detail, AddGrnActivity.class).getStringExtra("vendor_id"));
    }

    /** A date range on the filter page in which no order was raised empties the orders to receive. */
    @Test
    public void filterNarrowsVendorOrders() throws Exception {
        ActivityController<VendorPo> screen = Robolectric.buildActivity(VendorPo.class).setup();
        RecyclerView rows = Ui.rows(screen.get(), R.id.recyclerView, 1);
        Ui.filter(screen, Ui.day(-30), Ui.day(-20));
        Ui.waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }
}
