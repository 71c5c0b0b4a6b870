package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddMoreDirectGrnEntry;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.DirectGRNEntrySuccessfull;
import com.melrarix.concorderp.activities.DirectGrnEntry;
import com.melrarix.concorderp.activities.GrnActivity;
import com.melrarix.concorderp.activities.MaterialIssueActivity;
import com.melrarix.concorderp.activities.OfflineGRNListActivity;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.fragments.direct_grn.BillDetailsSecondStep;
import com.melrarix.concorderp.services.CommonImageUploadIntentServiceForAll;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import erpserver.ErpServer;

/** Direct GRN without a PO (with an attachment), a material issue from it, and the offline queue. */
@RunWith(RobolectricTestRunner.class)
public class DirectGrnTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Stores.login(server);
    }

    /** Lets this test's snackbars time out, so the next test's can show. */
    @After
    public void stopServer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        server.stop();
    }

    private static void next(DirectGrnEntry wizard) {
        Stores.click(wizard.findViewById(R.id.continue_btn));
    }

    /** Steps 1-2: vendor, receiver, store and slip; bill details left as they are. */
    private static DirectGrnEntry details() throws Exception {
        GrnActivity menu = (GrnActivity) Stores.quickAction("GRN Entry", GrnActivity.class);
        menu.findViewById(R.id.direct_grn).performClick();
        Screens.leave(menu);
        DirectGrnEntry wizard = Stores.next(menu, DirectGrnEntry.class);
        wizard.findViewById(R.id.vendor_in).performClick();
        Stores.pick(wizard, "Shree Cement Traders");
        wizard.findViewById(R.id.recvd_by_in).performClick();
        Stores.pick(wizard, "Asha Rao");
        wizard.findViewById(R.id.recvd_location_in).performClick();
        Stores.pick(wizard, "Main Store");
        ((EditText) wizard.findViewById(R.id.slip_no_in)).setText("S-9");
        next(wizard);
        next(wizard);
        return wizard;
    }

    /** The intent that opened the item form last. */
    private static Intent open;

    /** Opens the item form of step 3 and fills it, unsaved; item null leaves no item picked, qty null leaves the received quantity at 0. */
    private static AddMoreDirectGrnEntry fillItem(DirectGrnEntry wizard, String item, String qty) throws Exception {
        Stores.click(wizard.findViewById(R.id.add_button));
        open = Stores.started(wizard, AddMoreDirectGrnEntry.class);
        AddMoreDirectGrnEntry form = Robolectric.buildActivity(AddMoreDirectGrnEntry.class, open).setup().get();
        if (item != null) {
            form.findViewById(R.id.item_group_in).performClick();
            Stores.pick(form, "Cement");
            form.findViewById(R.id.item_name_in).performClick();
            Stores.pick(form, item);
            Stores.waitFor(() -> Stores.shown(form).contains("Bag"));
        }
        if (qty != null) {
            ((EditText) form.findViewById(R.id.rec_qty).findViewById(R.id.cv_counter_qty)).setText(qty);
        }
        return form;
    }

    /** Opens and fills the item form of step 3, then presses Save on it. */
    private static AddMoreDirectGrnEntry itemForm(DirectGrnEntry wizard, String item, String qty) throws Exception {
        AddMoreDirectGrnEntry form = fillItem(wizard, item, qty);
        Stores.click(form.findViewById(R.id.save));
        return form;
    }

    /** Saves a filled item form and hands its line back to step 3. */
    private static void saveItem(DirectGrnEntry wizard, AddMoreDirectGrnEntry form) {
        Stores.click(form.findViewById(R.id.save));
        shadowOf(wizard).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    private static void addItem(DirectGrnEntry wizard, String item, String qty) throws Exception {
        saveItem(wizard, fillItem(wizard, item, qty));
    }

    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State s = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, s));
        }
    }

    @Test
    public void directGrnWithAnAttachmentThenIssueFromIt() throws Exception {
        DirectGrnEntry wizard = details();
        addItem(wizard, "OPC Cement 53 Grade", "20.01");
        next(wizard);
        wizard.findViewById(R.id.hide_show_details).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = Stores.started(wizard, CaptureImageActivity.class);
        File photo = File.createTempFile("bill", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(wizard).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getPath()));
        next(wizard);
        next(wizard);

        DirectGRNEntrySuccessfull success = Stores.next(wizard, DirectGRNEntrySuccessfull.class);
        assertTrue(Stores.shown(success), Stores.shown(success).contains("GRN/11-8") && Stores.shown(success).contains("Shree Cement Traders"));
        JSONObject grn = server.db.first("grns", "grnsrno", "8");
        assertEquals("DIRECT", grn.getString("type"));
        assertEquals("Main Store", grn.getString("location_name"));
        assertEquals("7604.00", grn.getString("amount"));
        assertEquals("140.01", server.db.first("stock", "item_id", "301", "site_id", "11").getString("qty"));

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(CommonImageUploadIntentServiceForAll.class.getName())).findFirst().get();
        Robolectric.buildIntentService(CommonImageUploadIntentServiceForAll.class, upload).create().handleIntent();
        Stores.waitFor(() -> grn.optJSONArray("files") != null);

        success.findViewById(R.id.create_material_issue).performClick();
        MaterialIssueActivity issue = Stores.next(success, MaterialIssueActivity.class);
        issue.findViewById(R.id.issue_location_in).performClick();
        Stores.pick(issue, "Main Store");
        issue.findViewById(R.id.received_by_in).performClick();
        Stores.pick(issue, "Ravi Kumar");
        Stores.click(issue.findViewById(R.id.continue_btn));
        assertTrue(Stores.shown(issue).contains("OPC Cement 53 Grade"));
    }

    /** A tax worked out by value, then the tax basis switched to weight: the by-value tax is not kept. */
    @Test
    public void weightTaxBasisReplacesTheValueTax() throws Exception {
        DirectGrnEntry wizard = details();
        AddMoreDirectGrnEntry form = fillItem(wizard, "OPC Cement 53 Grade", "10");
        form.findViewById(R.id.tax_gst_in).performClick();
        Stores.pick(form, "GST-18");
        ((RadioButton) ((RadioGroup) form.findViewById(R.id.tax_types)).getChildAt(2)).performClick();
        saveItem(wizard, form);
        next(wizard);
        next(wizard);
        next(wizard);
        Stores.next(wizard, DirectGRNEntrySuccessfull.class);
        assertEquals("3800.00", server.db.first("grns", "grnsrno", "8").getString("amount"));
    }

    /** Back on the bill step, the date cleared and a party bill typed: the bill still reaches the saved GRN. */
    @Test
    public void aClearedBillDateKeepsThePartyBill() throws Exception {
        DirectGrnEntry wizard = details();
        Stores.click(wizard.findViewById(R.id.previous));
        View step = ((BillDetailsSecondStep) wizard.getSupportFragmentManager().getFragments().get(1)).getView();
        ((EditText) step.findViewById(R.id.date_in)).setText("");
        ((EditText) step.findViewById(R.id.p_bill_amt_in)).setText("1900");
        ((EditText) step.findViewById(R.id.p_bill_num_in)).setText("PB-77");
        next(wizard);
        addItem(wizard, "OPC Cement 53 Grade", "5");
        next(wizard);
        next(wizard);
        next(wizard);
        Stores.next(wizard, DirectGRNEntrySuccessfull.class);
        JSONObject grn = server.db.first("grns", "grnsrno", "8");
        assertEquals("PB-77", grn.getString("bill_no"));
        assertEquals("1900", grn.getString("bill_amount"));
    }

    /** Only WhatsApp Business installed: the review step's screenshot goes to it as a content Uri. */
    @Test
    public void reviewScreenshotIsSharedWithWhatsAppBusiness() throws Exception {
        DirectGrnEntry wizard = details();
        addItem(wizard, "OPC Cement 53 Grade", "5");
        next(wizard);
        next(wizard);
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(business);
        wizard.findViewById(R.id.save_screenshot).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        Intent share = shadowOf(wizard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.w4b", share.getPackage());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
    }

    @Test
    public void itemAndItemListAreRequired() throws Exception {
        DirectGrnEntry wizard = details();
        next(wizard);
        Stores.snackbar(wizard, "Please Add Atleast One Item");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AddMoreDirectGrnEntry form = itemForm(wizard, null, null);
        Stores.snackbar(form, "Please select an item");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        form = itemForm(wizard, "OPC Cement 53 Grade", null);
        Stores.snackbar(form, "Please Enter Received Quantity");
    }

    @Test
    public void offlineGrnIsQueuedThenUploaded() throws Exception {
        network(false);
        DirectGrnEntry wizard = details();
        addItem(wizard, "OPC Cement 53 Grade", "5");
        next(wizard);
        next(wizard);
        next(wizard);
        assertEquals("GRN Saved Locally", ShadowToast.getTextOfLatestToast());
        assertTrue(wizard.isFinishing());
        assertEquals(null, server.db.first("grns", "grnsrno", "8"));

        network(true);
        OfflineGRNListActivity queue = (OfflineGRNListActivity) Stores.quickAction("Material Return", OfflineGRNListActivity.class);
        // A search keeps the GRNs whose vendor matches it.
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        Stores.waitFor(() -> Stores.row(list, "Shree Cement Traders") != null);
        ((SearchView) queue.findViewById(R.id.searchbox)).setQuery("steel", false);
        Stores.waitFor(() -> Stores.row(list, "Shree Cement Traders") == null);
        ((SearchView) queue.findViewById(R.id.searchbox)).setQuery("shree", false);
        Stores.waitFor(() -> Stores.row(list, "Shree Cement Traders") != null);
        Stores.tap(list, "Shree Cement Traders");
        DirectGRNEntrySuccessfull success = Stores.next(queue, DirectGRNEntrySuccessfull.class);
        assertTrue(Stores.shown(success), Stores.shown(success).contains("GRN/11-8"));
        assertEquals("125", server.db.first("stock", "item_id", "301", "site_id", "11").getString("qty"));
        assertEquals(0, OfflineEntries.getAppDatabase(queue).directGrnAccess().getAllOfflineGrnList().size());
    }
}
