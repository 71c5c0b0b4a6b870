package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddGrnActivity;
import com.melrarix.concorderp.activities.GRNStepWiseEntryActivity;
import com.melrarix.concorderp.activities.GrnConfirmActivity;
import com.melrarix.concorderp.activities.GrnActivity;
import com.melrarix.concorderp.activities.EditGrnFromTransferItemActivity;
import com.melrarix.concorderp.activities.GrnFromTransferActivity;
import com.melrarix.concorderp.activities.GrnSuccessActivity;
import com.melrarix.concorderp.activities.VendorPo;
import com.melrarix.concorderp.activities.VendorPoDetails;
import com.melrarix.concorderp.custom_views.CounterView;
import com.melrarix.concorderp.fragments.grn_entry.SecondStep;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import erpserver.ErpServer;

/** GRN against a pending purchase order, reached from the "GRN Entry" quick action. */
@RunWith(RobolectricTestRunner.class)
public class GrnEntryTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Stores.login(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void next(GRNStepWiseEntryActivity wizard) {
        Stores.click(wizard.findViewById(R.id.continue_btn));
    }

    /** PO/63 from the vendor's pending orders, 40 bags of cement received: the older path's details page. */
    private static AddGrnActivity receiveFromAVendorOrder() throws Exception {
        VendorPo orders = Stores.tile("Purchase", "Receive Goods", VendorPo.class);
        Stores.tap(orders.findViewById(R.id.recyclerView), "PO/63");
        VendorPoDetails order = Stores.next(orders, VendorPoDetails.class);
        ((CounterView) Stores.row(order.findViewById(R.id.recyclerView), "OPC Cement 53 Grade").findViewById(R.id.rec_qty)).setQty(40);
        Stores.click(order.findViewById(R.id.continuebutton));
        AddGrnActivity details = Stores.next(order, AddGrnActivity.class);
        return details;
    }

    private static void date(AddGrnActivity details, int touch, int year, int month, int day) {
        Stores.click(details.findViewById(touch));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiveGoodsAgainstAPendingPo() throws Exception {
        GrnActivity menu = (GrnActivity) Stores.quickAction("GRN Entry", GrnActivity.class);
        menu.findViewById(R.id.po_list).performClick();
        GRNStepWiseEntryActivity wizard = Stores.next(menu, GRNStepWiseEntryActivity.class);

        Stores.waitFor(() -> Stores.shown(wizard).contains("PO/161"));
        Stores.tap(wizard.findViewById(R.id.recyclerView), "PO/161");
        Stores.waitFor(() -> Stores.shown(wizard).contains("TMT Bar 12mm"));
        View step = ((SecondStep) wizard.getSupportFragmentManager().getFragments().get(1)).getView();
        RecyclerView lines = step.findViewById(R.id.recyclerView);
        ((CounterView) Stores.row(lines, "TMT Bar 12mm").findViewById(R.id.rec_qty)).setQty(3);
        // A line found through the search box takes the quantity typed on its row.
        ((SearchView) step.findViewById(R.id.searchbox)).setQuery("cement", false);
        ((CounterView) Stores.row(lines, "OPC Cement 53 Grade").findViewById(R.id.rec_qty)).setQty(137);
        next(wizard);
        wizard.findViewById(R.id.rec_location_in).performClick();
        Stores.pick(wizard, "Main Store");
        wizard.findViewById(R.id.rec_by_in).performClick();
        Stores.pick(wizard, "Asha Rao");
        ((EditText) wizard.findViewById(R.id.billno)).setText("B-77");
        ((EditText) wizard.findViewById(R.id.vehicle_no)).setText("MH12ZZ1111");
        next(wizard);
        next(wizard);
        next(wizard);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.ablum_name)).setText("All bags dry");
        remark.findViewById(R.id.create).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        GrnSuccessActivity success = Stores.next(wizard, GrnSuccessActivity.class);
        String shown = Stores.text(success.getWindow().getDecorView());
        assertTrue(shown, shown.contains("GRN/11-8"));
        JSONObject grn = server.db.first("grns", "grnsrno", "8");
        assertEquals("140", grn.getString("qty"));
        assertEquals("280911.00", grn.getString("amount"));
        assertEquals("Main Store", grn.getString("location_name"));
        JSONArray items = server.db.first("purchase_orders", "id", "161").getJSONArray("items");
        assertEquals("4", items.getJSONObject(0).getString("received_qty"));
        assertEquals("137", items.getJSONObject(1).getString("received_qty"));
    }

    /**
     * The older path from a vendor's pending order: bill, LR and challan details, the review and its
     * upload, which saves the GRN with the quantity received in the order's row.
     */
    @Test
    public void olderPathFromAVendorOrder() throws Exception {
        AddGrnActivity details = receiveFromAVendorOrder();
        assertEquals("Shree Cement Traders", ((EditText) details.findViewById(R.id.site_name)).getText().toString());
        ((EditText) details.findViewById(R.id.billno)).setText("SCT-4410");
        ((EditText) details.findViewById(R.id.amount)).setText("22420");
        ((EditText) details.findViewById(R.id.lr_no)).setText("LR-55");
        date(details, R.id.bill_no_date_touch, 2025, 2, 14);
        date(details, R.id.lr_date_touch, 2025, 2, 15);
        ((EditText) details.findViewById(R.id.transport_driver)).setText("Ramesh Roadways");
        Stores.click(details.findViewById(R.id.submit));

        GrnConfirmActivity review = Stores.next(details, GrnConfirmActivity.class);
        String shown = Stores.shown(review);
        assertTrue(shown, shown.contains("SCT-4410") && shown.contains("LR-55") && shown.contains("OPC Cement 53 Grade"));
        review.findViewById(R.id.continuebutton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        GrnSuccessActivity success = Stores.next(review, GrnSuccessActivity.class);
        JSONObject grn = server.db.first("grns", "bill_no", "SCT-4410");
        assertEquals("40", grn.getJSONArray("items").getJSONObject(0).getString("qty"));
        assertEquals("2025-3-14", grn.getString("bill_date"));
        assertTrue(Stores.shown(success).contains("GRN No. " + grn.getString("grnno") + "-" + grn.getString("grnsrno")));
    }

    /** The review's upload with the server out of reach says so, and the review stays. */
    @Test
    public void reviewUploadWithoutNetworkSaysSo() throws Exception {
        AddGrnActivity details = receiveFromAVendorOrder();
        Stores.click(details.findViewById(R.id.submit));
        GrnConfirmActivity review = Stores.next(details, GrnConfirmActivity.class);
        server.stop();
        review.findViewById(R.id.continuebutton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Stores.waitFor(() -> "Data uploading failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    /** Back on the review after a saved GRN, an upload that gets no answer is not shown as saved. */
    @Test
    public void aFailedUploadAfterASavedOneIsNotShownAsSaved() throws Exception {
        AddGrnActivity details = receiveFromAVendorOrder();
        Stores.click(details.findViewById(R.id.submit));
        GrnConfirmActivity review = Stores.next(details, GrnConfirmActivity.class);
        review.findViewById(R.id.continuebutton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Stores.next(review, GrnSuccessActivity.class).findViewById(R.id.close).performClick();
        server.stop();
        review.findViewById(R.id.continuebutton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Stores.waitFor(() -> "Data uploading failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    /** No filter list reaches a vendor order's items: touching its filter icon opens nothing. */
    @Test
    public void filterIconOfAVendorOrder() throws Exception {
        VendorPo orders = Stores.tile("Purchase", "Receive Goods", VendorPo.class);
        Stores.tap(orders.findViewById(R.id.recyclerView), "PO/63");
        VendorPoDetails order = Stores.next(orders, VendorPoDetails.class);
        order.findViewById(R.id.filter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    /** A bill number needs its date. */
    @Test
    public void billNumberNeedsItsDate() throws Exception {
        AddGrnActivity details = receiveFromAVendorOrder();
        ((EditText) details.findViewById(R.id.billno)).setText("SCT-4411");
        Stores.click(details.findViewById(R.id.submit));
        assertEquals("Enter date for bill number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grnFromAStoreTransfer() throws Exception {
        GrnActivity menu = (GrnActivity) Stores.quickAction("GRN Entry", GrnActivity.class);
        menu.findViewById(R.id.trnasfer_grn).performClick();
        GrnFromTransferActivity transfers = Stores.next(menu, GrnFromTransferActivity.class);
        Stores.click(transfers.findViewById(R.id.save));
        assertEquals("No items selected", ShadowToast.getTextOfLatestToast());

        for (String item : new String[]{"Crushed Stone 20mm", "OPC Cement 53 Grade"}) {
            Stores.waitFor(() -> Stores.row(transfers.findViewById(R.id.recyclerView), item) != null);
            ((CheckBox) Stores.row(transfers.findViewById(R.id.recyclerView), item).findViewById(R.id.check_item)).setChecked(true);
            Intent open = Stores.started(transfers, EditGrnFromTransferItemActivity.class);
            EditGrnFromTransferItemActivity edit = Robolectric.buildActivity(EditGrnFromTransferItemActivity.class, open).setup().get();
            Stores.click(edit.findViewById(R.id.save));
            shadowOf(transfers).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
            Screens.leave(edit);
        }
        Stores.click(transfers.findViewById(R.id.save));
        Stores.waitFor(transfers::isFinishing);
        assertEquals("Grn Saves successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("received", server.db.first("material_issues", "mr_id", "182").getString("grn_status"));
        assertEquals("6", server.db.first("stock", "item_id", "303", "site_id", "11").getString("qty"));
        assertEquals("26", server.db.first("grns", "mr_id", "182").getString("qty"));
    }

    /** A receipt day picked for a transfer row is sent as the transfer's own date is, yyyy-MM-dd HH:mm:ss. */
    @Test
    public void pickedReceiptDayOfATransfer() throws Exception {
        GrnActivity menu = (GrnActivity) Stores.quickAction("GRN Entry", GrnActivity.class);
        menu.findViewById(R.id.trnasfer_grn).performClick();
        GrnFromTransferActivity transfers = Stores.next(menu, GrnFromTransferActivity.class);
        Stores.waitFor(() -> Stores.row(transfers.findViewById(R.id.recyclerView), "OPC Cement 53 Grade") != null);
        ((CheckBox) Stores.row(transfers.findViewById(R.id.recyclerView), "OPC Cement 53 Grade").findViewById(R.id.check_item)).setChecked(true);
        Intent open = Stores.started(transfers, EditGrnFromTransferItemActivity.class);
        EditGrnFromTransferItemActivity edit = Robolectric.buildActivity(EditGrnFromTransferItemActivity.class, open).setup().get();
        Stores.click(edit.findViewById(R.id.select_date));
        Dialog calendar = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("concord_calendar")).getDialog();
        Calendar today = Calendar.getInstance();
        Date day = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTime();
        GrnListTest.pickDay(calendar, day);
        calendar.findViewById(R.id.done).performClick();
        Stores.click(edit.findViewById(R.id.save));
        shadowOf(transfers).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Stores.click(transfers.findViewById(R.id.save));
        Stores.waitFor(transfers::isFinishing);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day) + " 00:00:00", server.db.first("grns", "mr_id", "182").getString("rec_date"));
    }
}
